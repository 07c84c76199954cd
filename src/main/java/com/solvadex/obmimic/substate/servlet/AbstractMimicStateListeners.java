package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Base class for classes that present a list of listeners.
 * <p>
 * The implementation of the list is hidden from users of the class
 * (though not from extending classes). Listeners are distinguished
 * from one another using identity, and each listener appears in the
 * list at most once.
 * </p>
 */
public abstract class AbstractMimicStateListeners<T extends EventListener>
extends AbstractMimicState
implements Iterable<T> {

    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------

    /**
     * The list of listeners.
     */
    private final List<T> listeners = new ArrayList<T>();

    //--------------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------------

    /**
     * Get the internal list of listeners for use by extending classes.
     * @return
     * Listener list (the list itself, not a copy).
     */
    protected List<T> internalGetListeners() {
	// Callers that change this list directly bypass the identity check in add, so they must not
	// insert a listener that is already present or a null.
	return listeners;
    }

    //--------------------------------------------------------------------------
    // Protected methods that override methods in the superclass
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * <p>
     * This implementation compares the superclass using its implementation
     * and then compares the {@code listeners} field, requiring the same
     * listeners (by identity) in the same order.
     * </p>
     */
    @Override protected boolean internalEquals(Object other) {
	// The cast below relies on the superclass check having rejected objects of another class.
	if (!super.internalEquals(other)) return false;
	AbstractMimicStateListeners<?> that = (AbstractMimicStateListeners<?>)other;
	// A size check first means the paired loop below never calls next on an exhausted iterator.
	if (this.listeners.size() != that.listeners.size()) return false;
	Iterator<T> thisListeners = this.listeners.iterator();
	Iterator<?>thatListeners = that.listeners.iterator();
	while (thisListeners.hasNext()) {
	    // Listeners are compared with == rather than equals, so two equal but distinct listener
	    // objects make the states unequal, and order matters.
	    if (thisListeners.next() != thatListeners.next()) return false;
	}
	return true;
    }

    //--------------------------------------------------------------------------
    // Public methods that override methods in the superclass
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * <p>
     * This implementation uses a standard hash code calculation
     * based on the superclass's hash code and the
     * {@code listeners} field.
     * </p>
     * @return
     * {@inheritDoc}
     */
    @Override public int hashCode() {
	return ObjectUtilities.calculateStandardHashCode(
		super.hashCode(), listeners);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation shows the superclass's representation
     * followed by the {@link #toString()} representation of each
     * listener, separated by a comma and a space:
     * </p>
     * <pre>
     * ...{ listener0, listener1 }
     * </pre>
     * <p>
     * If there are no listeners then the list appears as:
     * </p>
     * <pre>
     * ...{}
     * </pre>
     * @return
     * {@inheritDoc}
     */
    @Override public String toString() {
	StringBuilder list = new StringBuilder();
	// An empty list yields "{}" with no inner spaces, whereas one listener yields "{ a }".
	if (size() > 0) {
	    list.append(' ');
	    for (T listener: this) {
		// The buffer holds only the leading space before the first listener, so a length above 1
		// means a separator is needed.
		if (list.length() > 1) {
		    list.append(',');
		    list.append(' ');
		}
		list.append(listener.toString());
	    }
	    list.append(' ');
	}
	return super.toString() + "{" + list + "}";
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * How many listeners there are.
     * @return
     * Number of listeners.
     */
    public int size() {
	return listeners.size();
    }

    /**
     * Whether there are any listeners.
     * @return
     * {@code true} if there are no listeners.
     */
    public boolean isEmpty() {
	return listeners.isEmpty();
    }

    /**
     * Add a listener.
     * <p>
     * Listeners are distinguished from one another using <em>identity</em>
     * (specifically the Java {@code ==} operator). If the specified listener
     * is already in the list, then the list is not changed.
     * </p>
     * @param listener
     * Listener to add.
     * @see #remove(EventListener)
     * @throws NullArgumentException
     * If {@code listener} is {@code null} (see {@link NullArgumentException} for
     * details).
     */
    public void add(T listener) {
	if (listener == null) {
	    NullArgumentException e = new NullArgumentException("listener");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// A duplicate add is silently ignored, which keeps each listener at most once in the list.
	if (!contains(listener)) {
	    listeners.add(listener);
	}
    }

    /**
     * Whether the list contains a listener (by identity).
     * @param listener
     * Listener to check for.
     * @throws NullArgumentException
     * If {@code listener} is {@code null}
     * (see {@link NullArgumentException} for details).
     * @return
     * {@code true} if {@code listener} is in the list,
     * or {@code false} if it is not.
     */
    public boolean contains(T listener) {
	if (listener == null) {
	    NullArgumentException e = new NullArgumentException("listener");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	for (EventListener l: listeners) {
	    // This is identity, not equals, and it matches the rule used by remove and internalEquals.
	    if (listener == l) return true;
	}
	return false;
    }

    /**
     * Remove a listener (by identity), if present.
     * @param listener
     * Listener to remove.
     * @throws NullArgumentException
     * If {@code listener} is {@code null}
     * (see {@link NullArgumentException} for details).
     */
    public void remove(T listener) {
	if (listener == null) {
	    NullArgumentException e = new NullArgumentException("listener");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	for (Iterator<T> i = listeners.iterator(); i.hasNext();) {
	    if (i.next() == listener) {
		i.remove();
		// Stopping after the first match is enough because add never stores a listener twice.
		break;
	    }
	}
    }

    /**
     * Get an unmodifiable copy of the list of listeners.
     * @return
     * Unmodifiable listener list.
     * @see Collections#unmodifiableList(List)
     */
    public List<T> getListeners() {
	// The copy lets callers iterate while listeners are added or removed, with no
	// ConcurrentModificationException.
	return Collections.unmodifiableList(new ArrayList<T>(listeners));
    }

    /**
     * Get an iterator over an unmodifiable copy of the list of listeners.
     * @return
     * Iterator over the listeners.
     * @see #getListeners()
     */
    @Override public Iterator<T> iterator() {
	// Iterating a snapshot means the iterator's remove is unsupported and later changes are not
	// seen.
	return this.getListeners().iterator();
    }
}
