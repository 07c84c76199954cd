package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

/**
 * <p>ServletRequestAttributeListenerState is a {@link MimicState} that 
 * represents the state of a mimic 
 * {@link javax.servlet.ServletRequestAttributeListener 
 * ServletRequestAttributeListener}. This state tracks and returns the 
 * current listener-modifiable attributes of each servlet request the servlet 
 * request attribute listener has been notified about since the last time the 
 * state was cleared.</p>
 */
public class ServletRequestAttributeListenerState extends 
    AbstractServletMimicState {

    /**
     * <p>The servlet context is the servlet context in which the listener 
     * associated with this state was configured.</p>
     */
    private ServletContext servletContext = null;

    /**
     * <p>The attributes is the map of attribute maps, i.e. the map of current 
     * attributes for each notified servlet request, keyed by servlet request 
     * identity. The key is from the servlet attribute event's 
     * getServletRequest() (i.e. the servlet request that has been modified); 
     * the value is a map of that servlet request's attributes as recorded 
     * from the notified events.</p>
     */
    private final IdentityHashMap<ServletRequest, Map<String, Object>> 
        attributes = new IdentityHashMap<ServletRequest, Map<String, Object>>();

    /**
     * <p>The chained listener is the listener to which received events are 
     * also passed on.</p>
     */
    private ServletRequestAttributeListener chainedListener = null;

    /**
     * Copying from a new instance clears the context, the recorded requests and the chained
     * listener together.
     */
    public synchronized void clear() {
        copyFrom(new ServletRequestAttributeListenerState());
    }

    /**
     * <p>After calling this method, this ServletRequestAttributeListenerState 
     * will have the same values as <code>other</code>. More precisely, the 
     * values of its servlet context, notified servlet requests and attributes 
     * of each notified servlet request will be the same. The chained servlet 
     * request listener in this state will also be set to the same instance as 
     * the chained servlet request listener in other. The other state object 
     * will be unchanged.</p>
     */
    @Override
    public void copyFrom(MimicState other) {

        final ServletRequestAttributeListenerState castOther;

        // The identity check comes before validation, so copying a state onto itself returns at
        // once without locking or validating.
        if (other == this) {
            // There is no need to copy from this state to itself.
            return;
        } else {
            validateCopyFromArgument(other);
            castOther = 
                ClassUtilities.castKnownInstance(
                    ServletRequestAttributeListenerState.class, other);
        }

        // Both states are locked in one shared order so that two threads copying between the same
        // pair in opposite directions cannot deadlock. This method takes no lock of its own
        // beforehand, so both locks are taken only in the sorted order.
        final AbstractMimicState[] locks = 
            sortIntoLockOrder(this, castOther);
        final AbstractMimicState firstLock = locks[0];
        final AbstractMimicState secondLock = locks[1];

        /* Note: we explicitly acquire the locks of both states, in sorted 
         * order, so that the copy can execute without interference from 
         * other threads.
         */

        synchronized (firstLock) {
            synchronized (secondLock) {

                super.copyFrom(other);

                // The servlet context and the chained listener are shared by reference, not
                // copied.
                servletContext = castOther.getServletContext();

                // Copy across the attributes of each servlet request
                // that the other state knows about.
                attributes.clear();
                final Set<ServletRequest> notifiedServletRequests = 
                    castOther.attributes.keySet();
                // Each inner map is copied into a new HashMap, so later events recorded by either
                // state do not change the other. The request keys and attribute values themselves
                // are shared.
                for (ServletRequest request : notifiedServletRequests) {
                    attributes.put(request, new HashMap<String, Object>());
                    attributes.get(request).putAll(
                        castOther.attributes.get(request));
                }

                chainedListener = castOther.getChainedListener();
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }
    }

    @Override
    protected boolean internalEquals(Object other) {

        validateInternalEqualsArgument(other);

        final ServletRequestAttributeListenerState castOther = 
            (ServletRequestAttributeListenerState) other;

        // Both locks are taken in sorted order before comparing, so neither state can change
        // partway through. The further locks on this and castOther are re-entrant and add no new
        // ordering.
        final AbstractMimicState[] locks = sortIntoLockOrder(this, castOther);
        final AbstractMimicState firstLock = locks[0];
        final AbstractMimicState secondLock = locks[1];

        synchronized (firstLock) {
            synchronized (secondLock) {
                synchronized (this) {
                    synchronized (castOther) {

                        if (!super.internalEquals(other)) return false;

                        // The servlet context and chained listener are compared by identity,
                        // matching how copyFrom shares them by reference.
                        if (servletContext != castOther.servletContext) {
                            return false;
                        }

                        // The request sets are compared as HashSet copies, so two requests count
                        // as the same only if equals says so; once the sets match, each request's
                        // attributes must match too.
                        final Set<ServletRequest> servletRequests = 
                            getCurrentServletRequests();
                        final Set<ServletRequest> otherServletRequests = 
                            castOther.getCurrentServletRequests();
                        if (!servletRequests.equals(otherServletRequests)) {
                            return false;
                        }

                        for (ServletRequest request : servletRequests) {
                            final Map<String, Object> attributes = 
                                getCurrentAttributes(request);
                            final Map<String, Object> otherAttributes =
                                castOther.getCurrentAttributes(request);
                            if (!attributes.equals(otherAttributes)) {
                                return false;
                            }
                        }

                        if (chainedListener != castOther.chainedListener) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                        return true;
                    }
                }
            }
        }
    }

    @Override
    public synchronized int hashCode() {

        /* The attributes map is mutable, so the hash code is calculated from 
         * a snapshot copy of it.
         */
        final HashMap<ServletRequest, Map<String, Object>> snapshotAttributes = 
            new HashMap<ServletRequest, Map<String, Object>>(attributes);

        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), servletContext, snapshotAttributes, 
            chainedListener);
    }

    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * <p>This method sets the servlet context in which this listener was 
     * configured.</p>
     *
     * @param  newServletContext  The servlet context in which the listener 
     * was configured.
     */
    public synchronized void setServletContext(
        ServletContext newServletContext) {
        servletContext = newServletContext;
    }

    /**
     * This method returns the servlet context in which this listener was 
     * configured. If the servlet context has not been set, this method 
     * returns null.
     */
    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * This is the event-handling method for 
     * attributeAdded(ServletRequestAttributeEvent).
     *
     * @param  event  The event containing details of the servlet request 
     * attribute that has been added.
     */
    public synchronized void attributeAdded(ServletRequestAttributeEvent 
        event) {

        /* Following the event, store the servlet request attribute in the 
         * internal set of attributes. (Note: this does not affect the 
         * "chained" listener mentioned below, which is passed this event 
         * object unmodified.)
         */
        if (event != null) {
            // Requests are keyed by identity, so two distinct requests that compare equal are
            // tracked separately. A null event records nothing but is still passed to the chained
            // listener.
            final ServletRequest request = event.getServletRequest();
            // The first event seen for a request creates its map, so that request becomes known
            // even if no attribute remains afterwards.
            if (!attributes.containsKey(request)) {
                attributes.put(request, new HashMap<String, Object>());
            }
            // A later add with the same name overwrites the recorded value.
            attributes.get(request).put(event.getName(), event.getValue());
        }

        // Also call the chained listener, if applicable.
        if (chainedListener != null) {
            // The chained listener is called while this state's lock is held and receives the same
            // event object, including a null event.
            chainedListener.attributeAdded(event);
        }
    }

    /**
     * This is the event-handling method for 
     * attributeReplaced(ServletRequestAttributeEvent).
     *
     * @param  event  The event containing details of the servlet request 
     * attribute that has been replaced.
     */
    public synchronized void attributeReplaced(ServletRequestAttributeEvent 
        event) {

        /* Following the event, record the servlet request attribute's new 
         * value in the internal set of attributes. (Note: this does not 
         * affect the "chained" listener mentioned below, which is passed this 
         * event object unmodified.)
         */
        if (event != null) {
            final ServletRequest request = event.getServletRequest();
            if (!attributes.containsKey(request)) {
                attributes.put(request, new HashMap<String, Object>());
            }
            // The event carries the old value, so the new value is read from a mimic request's
            // state (or else the request itself); if there is none, the event's value is recorded.
            Object newValue = null;
            if (request instanceof ServletRequestMimic) {
                newValue = ((ServletRequestMimic) request).getMimicState().getAttributes()
                    .get(event.getName());
            } else if (request != null) {
                newValue = request.getAttribute(event.getName());
            }
            attributes.get(request).put(event.getName(),
                (newValue == null) ? event.getValue() : newValue);
        }

        // Also call the chained listener, if applicable.
        if (chainedListener != null) {
            chainedListener.attributeReplaced(event);
        }
    }

    /**
     * This is the event-handling method for 
     * attributeRemoved(ServletRequestAttributeEvent).
     *
     * @param  event  The event containing details of the servlet request 
     * attribute that has been removed.
     */
    public synchronized void attributeRemoved(ServletRequestAttributeEvent 
        event) {

        /* Following the event, remove the servlet request attribute from the 
         * internal set of attributes. (Note: this does not affect the 
         * "chained" listener mentioned below, which is passed this event 
         * object unmodified.)
         */
        if (event != null) {
            final ServletRequest request = event.getServletRequest();
            if (!attributes.containsKey(request)) {
                attributes.put(request, new HashMap<String, Object>());
            }
            // Removing a name that was never recorded has no effect, but the request still becomes
            // known.
            attributes.get(request).remove(event.getName());
        }

        // Also call the chained listener, if applicable.
        if (chainedListener != null) {
            chainedListener.attributeRemoved(event);
        }
    }

    /**
     * <p>This method returns an unmodifiable snapshot of the set of servlet 
     * requests that this state knows about.</p>
     * <p>A servlet request is known if it has been passed as part of an 
     * attribute event notification and 
     * {@link #removeServletRequest(ServletRequest) removeServletRequest} has 
     * not since been called for it.</p>
     * 
     * @return  An unmodifiable snapshot of the set of currently-known servlet 
     * requests.
     */
    public synchronized Set<ServletRequest> getCurrentServletRequests() {
        // The keys are copied into a HashSet, so later events or removals do not change a set
        // already returned.
        return Collections.unmodifiableSet(
            new HashSet<ServletRequest>(attributes.keySet()));
    }

    /**
     * <p>This method removes the given servlet request from the set of 
     * servlet requests known by the state. If the servlet request is not 
     * known to the state, this method has no effect.</p>
     * <p>Unlike the {@link #clear clear} method, this method does not reset 
     * the servlet context or the chained listener.</p>
     * 
     * @param  request  The servlet request object to remove from the 
     * internal state.
     */
    public synchronized void removeServletRequest(ServletRequest request) {
        // Only the request's record goes; the servlet context and chained listener are kept.
        attributes.remove(request);
    }

    /**
     * This method returns an unmodifiable snapshot of the attributes 
     * currently recorded by this state for the given request. If the listener 
     * has not been notified about the given request, then an empty map is 
     * returned.
     * 
     * @param  request  The servlet request whose current, known attributes 
     * are to be returned.
     * 
     * @return  An unmodifiable snapshot of the current attributes associated 
     * with request.
     */
    public synchronized Map<String, Object> getCurrentAttributes(
            ServletRequest request) {
        final Map<String, Object> attributesOfRequest;
        // An unknown request gives an empty map rather than null, and does not add the request to
        // the known set.
        if (attributes.containsKey(request)) {
            attributesOfRequest = attributes.get(request);
        } else {
            attributesOfRequest = new HashMap<String, Object>();
        }
        // The result is a copy, so later events do not show up in a map already returned.
        return Collections.unmodifiableMap(
            new HashMap<String, Object>(attributesOfRequest));
    }

    /**
     * This method sets the chained listener, which is an optional listener 
     * that is to be passed the events that arrive at our methods.
     *
     * @param  newChainedListener  The listener that should receive the same 
     * events this listener gets sent, or null for none.
     */
    public synchronized void setChainedListener(ServletRequestAttributeListener 
        newChainedListener) {
        chainedListener = newChainedListener;
    }

    /**
     * This method returns the chained listener, or null if there is none.
     */
    public synchronized ServletRequestAttributeListener getChainedListener() {
        return chainedListener;
    }
}
