package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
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
 * Represents a set of attributes.
 * <p>
 * Each attribute comprises a name and a value. The name always has type
 * {@link String}. The value may be of any type.
 * </p><p>
 * Each instance of this class has its own set of attributes, distinct from
 * other instances. Access to the attributes is synchronized on the instance.
 * </p>
 */
public class Attributes
extends AbstractMimicState {

    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------

    /**
     * The attributes, with the names as the keys.
     */
    private final Map<String, Object> attributes;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    /**
     * Creates an object that contains no attributes.
     */
    public Attributes() {
	this.attributes = new HashMap<String, Object>();
    }

    /**
     * Creates an object with a shallow copy of the given map of attributes.
     * <p>
     * The map is synchronized on while it is being copied. The values
     * themselves are not copied.
     * </p>
     * @param initialAttributes
     * Attributes map.
     * @throws NullArgumentException
     * If {@code initialAttributes} is {@code null} (see {@link NullArgumentException} for
     * details).
     * @see #Attributes()
     */
    public Attributes(Map<String, Object> initialAttributes) {
	if (initialAttributes == null) {
	    NullArgumentException e = new NullArgumentException("attributes");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// Locking the source map keeps another thread that synchronizes on it from changing it
	// mid-copy. Unsynchronized writers are not held back.
	synchronized(initialAttributes) {
	    this.attributes = new HashMap<String, Object>(initialAttributes);
	    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
	}
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Remove all attributes.
     * <p>
     * This instance becomes the equivalent of a <em>newly created</em>
     * instance of this class, by means of {@link #copyFrom(MimicState)}
     * with a new instance of this class as the source.
     * </p>
     */
    public synchronized void clear() {
	// Resetting through copyFrom also resets any state held by the superclass, not just the map.
	this.copyFrom(new Attributes());
    }

    /**
     * Whether there are no attributes.
     * @return
     * {@code true} if there are no attributes.
     */
    public synchronized boolean isEmpty() {
	return attributes.isEmpty();
    }

    //--------------------------------------------------------------------------
    // Public methods that override methods in the superclass
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * <p>
     * This instance gets a copy of <em>{@code source}</em>'s attributes
     * (the values themselves are not copied). Both instances are locked,
     * in lock order, during the copy.
     * </p>
     * @see #clear()
     */
    @Override public void copyFrom(MimicState source) {
	// Copying from itself is skipped, so that path never takes the locks and never clears the map
	// before reading it.
	if (source != this) {
	    validateCopyFromArgument(source);
	    Attributes sourceAttributes =
		    ClassUtilities.castKnownInstance(Attributes.class, source);
	    // Both objects are locked in one consistent order, so two threads copying a into b and b
	    // into a cannot deadlock.
	    AbstractMimicState[] objectsInLockOrder =
		    sortIntoLockOrder(this, sourceAttributes);
	    synchronized(objectsInLockOrder[0]) {
		synchronized(objectsInLockOrder[1]) {
		    super.copyFrom(source);
		    // Clear comes before putAll, so names missing from the source do not survive the copy.
		    this.attributes.clear();
		    this.attributes.putAll(sourceAttributes.attributes);
		    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
		}
	    }
	}
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation compares the superclass using its implementation
     * and then compares the attributes, with both instances locked in lock order.
     * </p>
     * @see #equals(Object)
     */
    @Override protected boolean internalEquals(Object other) {
	// This validates the argument before the cast below, because this override does not call super
	// first.
	validateInternalEqualsArgument(other);
	Attributes that = (Attributes)other;

	// The same lock order as copyFrom is used, so an equals that runs against a concurrent copy
	// cannot deadlock.
	AbstractMimicState[] objectsInLockOrder = sortIntoLockOrder(this, that);
	synchronized(objectsInLockOrder[0]) {
	    synchronized(objectsInLockOrder[1]) {
		if (!super.internalEquals(other)) {
		    return false;
		}
		if (!this.attributes.equals(that.attributes)) {
		    return false;
		}
		TestUtilities.allowTestingOfExitDueToRuntimeException(0);
		return true;
	    }
	}
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation uses a standard hash code calculation
     * based on the superclass's hash code and the
     * attributes.
     * </p>
     * @return
     * {@inheritDoc}
     */
    @Override public synchronized int hashCode() {
	return ObjectUtilities.calculateStandardHashCode(
		super.hashCode(), attributes);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation shows the superclass's representation
     * followed by the attributes, each as a quoted name, an equals sign
     * and the value (quoted if it is a {@link String}), separated
     * by a comma and a space:
     * </p>
     * <pre>
     * ...{ "a"="x", "b"=2 }
     * </pre>
     * <p>
     * If there are no attributes then the contents appear as:
     * </p>
     * <pre>
     * ...{}
     * </pre>
     * @return
     * {@inheritDoc}
     */
    @Override public synchronized String toString() {
	StringBuilder list = new StringBuilder();
	// Lines 442 to 457 use the same layout as the listener list: "{}" when empty, otherwise spaces
	// inside the braces.
	if (size() > 0) {
	    list.append(' ');
	    // This iterates a snapshot of the names. The instance lock is already held, so the nested
	    // calls re-enter it.
	    for (String name: getNames()) {
		if (list.length() > 1) {
		    list.append(',');
		    list.append(' ');
		}
		list.append(TextUtilities.wrapStringWithQuotes(name));
		list.append('=');
		Object value = get(name);
		// A null value prints as the bare word null, while a string value "null" prints quoted.
		if (value == null) list.append("null");
		else if (value instanceof String)
		    list.append("\"" + (String)value + "\"");
		else list.append(value);
	    }
	    list.append(' ');
	}
	return super.toString() + "{" + list + "}";
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Get the number of attributes.
     * @return
     * Number of attributes.
     */
    public synchronized int size() {
        return attributes.size();
    }

    /**
     * Get the current attribute names.
     * @return
     * Unmodifiable copy of the attribute names (so, not a view).
     */
    public synchronized Set<String> getNames() {
        return Collections.unmodifiableSet(new HashSet<String>(attributes.keySet()));
    }

    /**
     * Set an attribute's value.
     * <p>
     * If there is an existing attribute with {@code name} then it is replaced by the new one.
     * </p>
     * @param name
     * Attribute name (validation is not currently performed).
     * @param value
     * Attribute value (validation is not currently performed).
     * @see #get(String)
     * @see #remove(String)
     */
    public synchronized void set(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * Whether an attribute exists.
     * @param name
     * Attribute name (validation is not currently performed).
     * @return
     * {@code true} if so, or {@code false} otherwise.
     */
    public synchronized boolean contains(String name) {
        return attributes.containsKey(name);
    }

    /**
     * Get the value of an attribute.
     * @param name
     * Attribute name (validation is not currently performed).
     * @return
     * Attribute value, or {@code null} if the attribute is not set.
     * @see #set(String, Object)
     */
    public synchronized Object get(String name) {
        // The containsKey check does not change the result, since a missing name and a null value
        // both give null.
        return (contains(name)) ? attributes.get(name) : null;
    }

    /**
     * Remove an attribute.
     * <p>
     * If there is no existing attribute with {@code name} then the state is not changed.
     * </p>
     * @param name
     * Attribute name (validation is not currently performed).
     * @see #set(String, Object)
     */
    public synchronized void remove(String name) {
        attributes.remove(name);
    }
}
