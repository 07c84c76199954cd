package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * State information about a set of initialization parameters.
 * @see AbstractMimicState
 */
public class InitParameters
    extends AbstractMimicState {

    //---------- Private Instance Fields ----------------------------------

    private final Map<String, String> initParameters =
        new HashMap<String, String>();

    //---------- Constructors ---------------------------------------------

    /**
     * Creates an empty set of initialization parameters.
     */
    public InitParameters() {
        // No code.
    }

    /**
     * Creates an <code>InitParameters</code> containing the given 
     * initialization parameters.
     * 
     * @param initParameters the initialization parameters, not 
     *   <code>null</code>
     * @throws NullPointerException if the parameters are <code>null</code>
     * @see #set(String, String)
     */
    public InitParameters(
        final Map<String, String> initParameters) {

        // Only the given map is checked here; its null keys or values are copied without any
        // check.
        if (initParameters == null) {
            NullArgumentException e = 
                new NullArgumentException("initParameters");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Copy the given parameters.
        this.initParameters.putAll(initParameters);
    }

    //---------- MimicState -----------------------------------------------

    /**
     * Indicates whether or not any initialization parameters have been set. 
     * @return <code>true</code> if there are no initialization parameters, 
     *   otherwise <code>false</code>
     */
    public boolean isEmpty() {
        return initParameters.isEmpty();
    }

    public void clear() {
        // Resetting by copying an empty instance also resets the superclass state.
        copyFrom(new InitParameters());   // Just copy an empty state.
    }

    @Override
    public void copyFrom(
        final MimicState other) {

        validateCopyFromArgument(other);
        // Without this check the clear below would empty the source before it is copied.
        if (other != this) {
            super.copyFrom(other);

            InitParameters state =
                ClassUtilities.castKnownInstance(InitParameters.class, other);
            initParameters.clear();
            initParameters.putAll(state.initParameters);
        }
    }

    @Override
    protected boolean internalEquals(
        final Object other) {

        if (!super.internalEquals(other)) {
            return false;
        }

        InitParameters state = (InitParameters)other;
        // Map equality compares names and values without regard to order.
        if (!initParameters.equals(state.initParameters)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            initParameters);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        if (size() > 0) {
            buffer.append(' ');
            // Names come from a HashSet, so the order in the string is not defined.
            for (String name : getNames()) {
                if (buffer.length() > 1) {
                    buffer.append(',');
                    buffer.append(' ');
                }
                buffer.append(TextUtilities.wrapStringWithQuotes(name));
                buffer.append('=');
                buffer.append(
                    TextUtilities.wrapStringWithQuotes(get(name)));
            }
            buffer.append(' ');
        }

        return super.toString() + "{" + buffer + "}";
    }

    //---------- New Instance Methods -------------------------------------

    /**
     * Returns the number of initialization parameters that have been set. 
     * @return the number
     * 
     * @see #set(String, String)
     */
    public int size() {
        return initParameters.size();
    }

    /**
     * Returns the names of the initialization parameters that have been set 
     * in undefined order.
     * <p>
     * The returned set is {@link Collections#unmodifiableSet(Set) unmodifiable}
     * and the {@link java.util.Set#size() size} of the returned set is the 
     * same as the size returned by {@link #size()}.
     * </p>
     * @return the names, not <code>null</code>
     * 
     * @see #set(String, String)
     */
    public Set<String> getNames() {
        return Collections.unmodifiableSet(
            new HashSet<String>(initParameters.keySet()));
    }

    /**
     * Sets an initialization parameter with the given name and value.  
     * 
     * @param name the parameter name
     * @param value the parameter value
     * 
     * @see #get(String)
     */
    public void set(
        final String name, 
        final String value) {

        // Unlike the other state classes, no null check is made here, so null names or values are
        // stored as given.
        initParameters.put(name, value);
    }

    /**
     * Indicates whether or not an initialization parameter with the given 
     * name has been set.
     * @param name the name of a parameter
     * @return <code>true</code> if a parameter with the given name has been 
     *   set, otherwise <code>false</code>
     * @see #set(String, String)
     * @see #getNames()
     */
    public boolean contains(
        final String name) {

        return initParameters.containsKey(name);
    }

    /**
     * Returns a parameter value using its name.
     * 
     * @param name the parameter name
     * 
     * @return the parameter value or <code>null</code> if no value has been 
     *   set for the given name
     *   
     * @see #set(String, String)
     */
    public String get(
        final String name) {

        // Going through contains first means a null result can stand for either an absent name or
        // a stored null value.
        return (contains(name) ? initParameters.get(name) : null);
    }

    /**
     * Removes the initialization parameter with the given name.
     * 
     * @param name the parameter name
     * @see #set(String, String)
     * @see #getNames()
     */
    public void remove(
        final String name) {

        // Removing a name that is absent does nothing.
        initParameters.remove(name);
    }
}
