package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;

/**
 * The state of a
 * {@link com.solvadex.obmimic.mimic.servlet.ServletContextAttributeListenerMimic
 * ServletContextAttributeListenerMimic}. It records the servlet context the
 * listener belongs to, the current attributes of that context as seen from the
 * events received, and an optional chained listener to which each event is
 * passed on.
 *
 * <h3>Concurrency</h3>
 * <p>The individual methods are thread-safe, ensuring a consistent view of the
 * state. However another thread may modify the state between method calls.
 * (This does not apply to the {@link #copyFrom(MimicState) copyFrom} method
 * which uses locking to ensure a consistent view of both states being copied.)
 * </p>
 *
 * <h3>Mutability</h3>
 * <p>This class is mutable.</p>
 *
 * @see ServletContextAttributeListener
 */
public class ServletContextAttributeListenerState
    extends AbstractServletMimicState {

    /**
     * The servlet context in which the listener was configured, or null if
     * not set.
     */
    private ServletContext servletContext = null;

    /**
     * The current attributes of the servlet context, as recorded from the
     * events received.
     */
    private final Map<String, Object> attributes =
        new HashMap<String, Object>();

    /**
     * The listener to which each received event is passed on, or null.
     */
    private ServletContextAttributeListener chainedListener = null;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // Copying from a fresh instance restores the initializer defaults, including an empty
        // attribute map and no chained listener, and resets the inherited state.
        copyFrom(new ServletContextAttributeListenerState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The servlet context and the chained listener are copied by
     * reference; the recorded attributes are copied into this state's own
     * map.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        // Returning early is required here. Otherwise attributes.clear() would empty the very map
        // that putAll then reads, and the record would be lost.
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final ServletContextAttributeListenerState state =
            ClassUtilities.castKnownInstance(
                ServletContextAttributeListenerState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                // The inherited fields are copied under both locks, so they come from the same
                // view as the attributes.
                super.copyFrom(other);
                servletContext = state.getServletContext();
                // Clearing before putAll makes the map an exact copy. Names held here but absent
                // from the other state are dropped.
                attributes.clear();
                // The other map is read directly rather than through getCurrentAttributes, which
                // avoids a second snapshot. The other state's lock is already held.
                attributes.putAll(state.attributes);
                chainedListener = state.getChainedListener();
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean internalEquals(Object other) {
        validateInternalEqualsArgument(other);
        final ServletContextAttributeListenerState state =
            (ServletContextAttributeListenerState) other;
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                synchronized (this) {
                    synchronized (state) {
                        if (!super.internalEquals(other)) {
                            return false;
                        }
                        // Context and listener are compared by identity, matching copyFrom.
                        if (servletContext != state.servletContext) {
                            return false;
                        }
                        // Attributes are compared entry by entry using each value's equals, unlike
                        // the context and listener.
                        if (!attributes.equals(state.attributes)) {
                            return false;
                        }
                        if (chainedListener != state.chainedListener) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Returns a hash code for the state.
     *
     * @return a hash code for the state.
     */
    @Override
    public synchronized int hashCode() {
        // The map is mutable, so a snapshot copy is hashed.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            System.identityHashCode(servletContext),
            new HashMap<String, Object>(attributes),
            System.identityHashCode(chainedListener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        // Overridden only to hold this object's lock while the inherited text is built.
        return super.toString();
    }

    /**
     * Sets the servlet context in which the listener was configured.
     *
     * @param newServletContext the servlet context, or null to unset it.
     */
    public synchronized void setServletContext(
            ServletContext newServletContext) {
        servletContext = newServletContext;
    }

    /**
     * Returns the servlet context in which the listener was configured.
     *
     * @return the servlet context, or null if not set.
     */
    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Records an {@code attributeAdded} event: the attribute is recorded with
     * the event's value. The event is then passed on to any chained listener.
     *
     * @param event the received event, or null. A null event records
     * nothing but is still passed on.
     */
    public synchronized void attributeAdded(
            ServletContextAttributeEvent event) {
        // The event is recorded before it is passed on. A chained listener that reads this state
        // therefore already sees the change. It runs while this state's lock is held.
        if (event != null) {
            // HashMap accepts null keys and values, so an event with a null name or value is
            // recorded as it stands.
            attributes.put(event.getName(), event.getValue());
        }
        if (chainedListener != null) {
            chainedListener.attributeAdded(event);
        }
    }

    /**
     * Records an {@code attributeReplaced} event. The event carries the old
     * value, so the new value is read from the event's servlet context; if
     * the event has no servlet context, or the context no longer holds the
     * attribute, the event's value is recorded. The event is then passed on to
     * any chained listener.
     *
     * @param event the received event, or null. A null event records
     * nothing but is still passed on.
     */
    public synchronized void attributeReplaced(
            ServletContextAttributeEvent event) {
        if (event != null) {
            final String name = event.getName();
            // If no lookup below finds a value, the event's own value is recorded instead.
            Object newValue = null;
            // A mimic context's attributes are read from its state, so that recording an event
            // neither initialises the context nor meets its lifecycle checks.
            final ServletContextState contextState =
                ServletContextUtilities.getMimicState(event.getServletContext());
            // With a null name neither lookup is tried, and the event's value is stored under the
            // null key.
            if ((name != null) && (contextState != null)) {
                newValue = contextState.getAttributes().get(name);
            } else if ((name != null) && (event.getServletContext() != null)) {
                newValue = event.getServletContext().getAttribute(name);
            }
            // A null from the context means the attribute is missing or holds null. For example,
            // when "a" is replaced from 1 to 2, the context holds 2 and 2 is recorded. If "a" has
            // already been removed from the context, the event's 1 is recorded.
            attributes.put(name,
                (newValue == null) ? event.getValue() : newValue);
        }
        if (chainedListener != null) {
            chainedListener.attributeReplaced(event);
        }
    }

    /**
     * Records an {@code attributeRemoved} event: the attribute is dropped from
     * the record. The event is then passed on to any chained listener.
     *
     * @param event the received event, or null. A null event records
     * nothing but is still passed on.
     */
    public synchronized void attributeRemoved(
            ServletContextAttributeEvent event) {
        if (event != null) {
            // Removing a name that was never recorded leaves the map unchanged.
            attributes.remove(event.getName());
        }
        if (chainedListener != null) {
            chainedListener.attributeRemoved(event);
        }
    }

    /**
     * Returns an unmodifiable snapshot of the attributes currently recorded.
     *
     * @return the recorded attributes, which may be empty. Never null.
     */
    public synchronized Map<String, Object> getCurrentAttributes() {
        // The copy keeps later events out of the returned map. Together with the unmodifiable
        // wrapper, it stops callers from changing the record.
        return Collections.unmodifiableMap(
            new HashMap<String, Object>(attributes));
    }

    /**
     * Sets the listener to which each received event is passed on.
     *
     * @param newChainedListener the chained listener, or null for none.
     */
    public synchronized void setChainedListener(
            ServletContextAttributeListener newChainedListener) {
        chainedListener = newChainedListener;
    }

    /**
     * Returns the listener to which each received event is passed on.
     *
     * @return the chained listener, or null if not set.
     */
    public synchronized ServletContextAttributeListener getChainedListener() {
        return chainedListener;
    }
}
