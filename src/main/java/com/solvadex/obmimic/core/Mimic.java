package com.solvadex.obmimic.core;

import com.solvadex.obcommon.history.ObjectHistory;

/**
 * In this package, Mimic methods are reached through a proxy created by
 * MimicImplementationFactory, with MimicImpl holding the state.
 */
public interface Mimic {

    /**
     * Returns the state of this Mimic.
     */
    public MimicState getMimicState();

    /**
     * Returns the history of this Mimic object.
     */
    public ObjectHistory getMimicHistory();

    /**
     * In MimicImpl, this throws UnlicensedProFeatureException unless the Pro check passes.
     */
    public MimicListeners getMimicListeners();

    /**
     * Returns the name for this Mimic.
     * 
     * @return the name for this Mimic, or null if the Mimic hasn't been named.
     * @see #setMimicName(String)
     */
    public String getMimicName();

    /**
     * Sets the name for this Mimic.
     * 
     * @param newMimicName
     *            the name to use for this Mimic, or null to not name this
     *            Mimic. An empty or blank string value is replaced with a null
     *            value.
     * 
     * @see #getMimicName()
     */
    public void setMimicName(String newMimicName);

    /**
     * Returns the "mimic basic toString" value, plus the mimic name (if set) in
     * a {@code :name={mimic-name}} format.
     * 
     * @see #setMimicName(String)
     */
    public String toStringWithMimicName();

}
