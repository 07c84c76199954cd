package com.solvadex.obmimic.core;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.config.ProFeature;
import com.solvadex.obmimic.config.ProToken;
import com.solvadex.obmimic.config.UnlicensedProFeatureException;

import java.util.logging.Level;

/**
 * The default (but not public) implementation class for the {@link Mimic}
 * interface.
 */
class MimicImpl implements Mimic {

    /**
     * The basic non-customizable toString() representation of a Mimic Proxy.
     */
    private final String mimicBasicToString;

    /** The modifiable state for this Mimic. */
    private final MimicState mimicState;

    /** The history of this Mimic object. */
    private final ObjectHistory mimicHistory;

    /** The listeners for this Mimic. */
    private final MimicListeners mimicListeners;

    /** The name for this Mimic. Null if not named. */
    private String mimicName = null;

    /**
     * Constructor.
     * 
     * @param mimicBasicToString
     *            the basic non-customizable toString() representation of a Mimic
     *            Proxy. Must be non-null and non-empty.
     * @param mimicState
     *            the modifiable state for this Mimic. Must be non-null.
     * @param mimicHistory
     *            the history of this Mimic object. Must be non-null.
     * @param mimicListeners
     *            the listeners for this Mimic. Must be non-null.
     * @throws NullArgumentException
     *             if {@code mimicBasicToString, mimicState}, {@code mimicHistory}
     *             or {@code mimicListeners} are null.
     * @throws EmptyStringArgumentException
     *             if {@code mimicBasicToString} is empty or blank.
     */
    public MimicImpl(final String mimicBasicToString,
            final MimicState mimicState, final ObjectHistory mimicHistory,
            final MimicListeners mimicListeners) {
        // Checks run in order, with null before empty for mimicBasicToString. Every failure is
        // logged at FINE before it is thrown.
        if (mimicBasicToString == null) {
            final NullArgumentException e = new NullArgumentException(
                    "mimicBasicToString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(mimicBasicToString)) {
            final EmptyStringArgumentException e =
                    new EmptyStringArgumentException("mimicBasicToString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicState == null) {
            final NullArgumentException e =
                    new NullArgumentException("mimicState");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicHistory == null) {
            final NullArgumentException e =
                    new NullArgumentException("mimicHistory");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicListeners == null) {
            final NullArgumentException e =
                    new NullArgumentException("mimicListeners");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.mimicBasicToString = mimicBasicToString;
        this.mimicState = mimicState;
        this.mimicHistory = mimicHistory;
        this.mimicListeners = mimicListeners;
    }

    /**
     * Returns the basic non-customizable toString() representation of a Mimic
     * Proxy. This is never null and never an empty or blank string.
     */
    protected String getmimicBasicToString() {
        return mimicBasicToString;
    }

    @Override // from Mimic
    public String getMimicName() {
        return mimicName;
    }

    @Override // from Mimic
    public void setMimicName(final String newMimicName) {
        // Null, empty and blank names are all stored as null, so getMimicName() never returns a
        // blank string.
        if ((newMimicName == null)
                || StringUtilities.isEmptyOrBlank(newMimicName)) {
            // "null" can be passed in, and treat blank as null also.
            mimicName = null;
        } else {
            mimicName = newMimicName;
        }
    }

    @Override // from Mimic
    public String toStringWithMimicName() {
        // For example, a basic string "X" with the name "a" gives "X:name=a", and with no name it
        // gives just "X".
        return mimicBasicToString
                + (getMimicName() == null ? "" : ":name=" + getMimicName());
    }

    /**
     * Returns the same as {@linkplain #toStringWithMimicName()}.
     */
    @Override // from Object
    public String toString() {
        return toStringWithMimicName();
    }

    @Override // from Mimic
    public MimicState getMimicState() {
        return mimicState;
    }

    @Override // from Mimic
    @Obfuscatable
    public ObjectHistory getMimicHistory() {
        // The flag toggling below has no effect on the result.
        final boolean interfaceFlag =
                AbstractMimicForInterface.interfaceFlag;
        // The history is returned only when isProLicensed() yields a ProToken. Any other value,
        // including null, leads to the exception below.
        if (ProToken.class.isInstance(ObMimic.isProLicensed())) {
            final ObjectHistory mimicHistory = this.mimicHistory;
            if (AbstractMimicState.stateFlag) {
                AbstractMimicForInterface.interfaceFlag = !interfaceFlag;
            }
            return mimicHistory;
        }
        final UnlicensedProFeatureException e =
                new UnlicensedProFeatureException(ProFeature.MIMIC_HISTORY);
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }

    @Override // from Mimic
    @Obfuscatable
    public MimicListeners getMimicListeners() {
        // The flag toggling below has no effect on the result.
        final boolean interfaceFlag =
                AbstractMimicForInterface.interfaceFlag;
        // The same licence gate as getMimicHistory(). Without a ProToken, the listeners are never
        // returned.
        if (ProToken.class.isInstance(ObMimic.isProLicensed())) {
            final MimicListeners mimicListeners = this.mimicListeners;
            if (interfaceFlag) {
                AbstractMimicState.stateFlag =
                        !AbstractMimicState.stateFlag;
            }
            return mimicListeners;
        }
        final UnlicensedProFeatureException e =
                new UnlicensedProFeatureException(ProFeature.MIMIC_LISTENERS);
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }

}
