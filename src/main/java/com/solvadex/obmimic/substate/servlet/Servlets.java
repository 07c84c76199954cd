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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.Servlet;

/**
 * Allows {@link Servlet Servlet}s to be added and retrieved by name.
 * @see AbstractMimicState
 */
public class Servlets
    extends AbstractMimicState
    implements Iterable<Servlet> {

    //---------- Private Instance Fields ----------------------------------

    private final Map<String, Servlet> servlets = new HashMap<String, Servlet>();

    //---------- MimicState -----------------------------------------------

    public void clear() {
        // Copying a new empty instance resets the superclass state as well as the map.
        copyFrom(new Servlets());   // Just copy an empty state.
    }

    /**
     * Indicates whether or not any <code>Servlet</code>s have been added. 
     * @return <code>true</code> if there are no <code>Servlet</code>s, 
     *   otherwise <code>false</code>
     */
    public boolean isEmpty() {
        // Returns whether the map is empty, so this is true exactly when size() is 0.
        return servlets.isEmpty();
    }

    /**
     * Adds the given state's <code>Servlet</code>s under the same names.
     * <p>
     * <b>Note:</b> The <code>Servlet</code> instances themselves are not 
     * copied, so each of the {@link #get(String) returned} 
     * <code>Servlet</code>s is the same object as the given state's 
     * <code>Servlet</code> with that name.
     * </p>
     * @param other the object to copy from, not <code>null</code>
     * @throws NullPointerException if the given object is <code>null</code>
     * @throws IllegalArgumentException if the given object is not a compatible
     *   instance of this class
     * 
     * @see #size()
     */
    @Override
    public void copyFrom(
        final MimicState other) {

        // Validation comes before the identity check, so bad arguments are rejected even when
        // copying onto itself.
        validateCopyFromArgument(other);
        // Without this check the clear below would empty the map that putAll then copies from,
        // losing every servlet.
        if (other != this) {
            // The superclass state is copied before the servlets, so both parts are overwritten by
            // one call.
            super.copyFrom(other);

            // Add the same Servlets.
            Servlets state =
                ClassUtilities.castKnownInstance(Servlets.class, other);
            // Clearing first makes this a replacement, not a merge: names held here but absent
            // from the other state are dropped.
            servlets.clear();
            // Only the references are copied, so both states then share the same Servlet objects.
            servlets.putAll(state.servlets);
        }
    }

    /**
     * Equal instances have the same superclass state, the same names and the very same Servlet
     * object under each name. This matches hashCode, which hashes only the names.
     */
    @Override
    protected boolean internalEquals(
        final Object other) {

        if (!super.internalEquals(other)) {
            return false;
        }

        // This cast is reached only after the superclass check has passed; for any object that is
        // not a Servlets it would throw ClassCastException.
        Servlets state = (Servlets)other;
        // The same set of names is required first, so the loop below only has to compare values.
        if (!getNames().equals(state.getNames())) {
            return false;
        }
        // get(name) cannot return null here, because both states hold every name and set never
        // stores null.
        for (String name : getNames()) {
            // Servlets are compared by identity rather than equals, because the instances are
            // shared rather than copied and a Servlet's own equality is not relied on.
            if (get(name) != state.get(name)) {   // Identity!
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the names only, as the servlets are compared by identity and a Servlet's own hashCode
     * is not relied on.
     */
    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            servlets.keySet());
    }

    /**
     * Returns a string representation of this object. The returned value 
     * includes the names and contents of the <code>Servlet</code>s.
     * @return the string representation, not <code>null</code>
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        // An empty instance prints as "{}" with no inner spaces; a non-empty one is wrapped in
        // single spaces, as in "{ "a"=x, "b"=y }".
        if (size() > 0) {
            buffer.append(' ');
            // The names come from a HashSet, so the entry order in the string is not defined and
            // may differ between equal instances.
            for (String name : getNames()) {
                // Before the first entry the buffer holds only the leading space, so a length
                // above 1 means an entry has already been written and needs a separator.
                if (buffer.length() > 1) {
                    buffer.append(',');
                    buffer.append(' ');
                }
                buffer.append(TextUtilities.wrapStringWithQuotes(name));
                buffer.append('=');
                // get cannot return null here, because the name was just taken from the map and
                // set never stores null values.
                buffer.append(get(name).toString());
            }
            // This trailing space balances the leading one added before the loop.
            buffer.append(' ');
        }

        return super.toString() + "{" + buffer + "}";
    }

    //---------- New Instance Methods -------------------------------------

    /**
     * Returns the number of <code>Servlet</code>s that have been added. 
     * @return the number
     * @see #set(String, Servlet)
     */
    public int size() {
        return servlets.size();
    }

    /**
     * Returns the names of the <code>Servlet</code>s that have been added in 
     * undefined order.
     * <p>
     * The returned set is {@link Collections#unmodifiableSet(Set) unmodifiable}
     * and the {@link java.util.Set#size() size} of the returned set is the 
     * same as the size of this <code>Servlets</code>.
     * </p>
     * @return the names, not <code>null</code> and not containing 
     *   <code>null</code>
     * 
     * @see #set(String, Servlet)
     */
    public Set<String> getNames() {
        // The names are copied into a new set, so later additions or removals do not change a set
        // already returned.
        return Collections.unmodifiableSet(
            new HashSet<String>(servlets.keySet()));
    }

    /**
     * Adds the given <code>Servlet</code>, storing a reference to it using the 
     * given name. The name can be used to 
     * {@link #get(String) retrieve the Servlet} and 
     * {@link #getNames() list} the Servlets added using names.
     * @param name the name to store the <code>Servlet</code> using, not 
     *   <code>null</code>
     * @param servlet the <code>Servlet</code> to add, not <code>null</code>
     * @throws NullPointerException if the given name or <code>Servlet</code> 
     *   is <code>null</code>
     * 
     * @see #get(String)
     * @see #getNames()
     */
    public void set(
        final String name, 
        final Servlet servlet) {

        // The name is checked before the servlet, so when both are null the exception names
        // "name". Each rejected argument is logged at FINE before it is thrown.
        if (name == null) {
            NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (servlet == null) {
            NullArgumentException e = new NullArgumentException("servlet");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // An existing servlet under the same name is replaced without notice.
        servlets.put(name, servlet);
    }

    /**
     * Indicates whether or not a <code>Servlet</code> with the given name has 
     * been added.
     * 
     * @param name the name of a <code>Servlet</code> that has been added, not 
     *   <code>null</code>
     * @throws NullPointerException if the given name is <code>null</code>
     * @return <code>true</code> if a <code>Servlet</code> with the given name 
     *   has been added, otherwise <code>false</code>
     * @see #set(String, Servlet)
     * @see #getNames()
     */
    public boolean contains(
        final String name) {

        // A null name is rejected here rather than passed to the map, matching get, set and
        // remove.
        if (name == null) {
            NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return servlets.containsKey(name);
    }

    /**
     * Returns the <code>Servlet</code> with the given name.
     * @param name the name of the <code>Servlet</code> to get, not 
     *   <code>null</code>
     * @throws NullPointerException if the given name is <code>null</code>
     * @return the <code>Servlet</code> with the given name, otherwise 
     *   <code>null</code>
     * 
     * @see #set(String, Servlet)
     */
    public Servlet get(
        final String name) {

        // A null name is rejected before the lookup, so null is never used as a key.
        if (name == null) {
            NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Looking up via contains first makes the result null only for an absent name; set never
        // stores null values.
        return (contains(name) ? servlets.get(name) : null);
    }

    /**
     * Removes the <code>Servlet</code> with the given name.
     * @param name the name of the <code>Servlet</code> to remove, not 
     *   <code>null</code>
     * @throws NullPointerException if the given name is <code>null</code>
     * @see #set(String, Servlet)
     * @see #getNames()
     */
    public void remove(
        final String name) {

        // A null name is rejected even though removing an absent name would do nothing.
        if (name == null) {
            NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Removing a name that is absent does nothing.
        servlets.remove(name);
    }

    //---------- Iterable -------------------------------------------------

    /**
     * Returns an <code>Iterator</code> over the 
     * {@link #set(String, Servlet) set} <code>Servlet</code>s in undefined order.
     * <p>
     * The <code>Servlets</code> can be modified with no effect on the returned 
     * <code>Iterator</code>.
     * </p><p>
     * The <code>Iterator</code> 
     * {@link Iterator#remove() does not support removal}, so it cannot modify 
     * the <code>Servlets</code>.
     * </p>
     * @return the <code>Iterator</code>, not <code>null</code>
     */
    public Iterator<Servlet> iterator() {
        // Copying the values into a HashSet collapses a Servlet stored under several names into a
        // single element, so the iterator may yield fewer items than size().
        return Collections.unmodifiableSet(
            new HashSet<Servlet>(servlets.values())).iterator();
    }
}
