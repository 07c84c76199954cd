/*
 * Tracks, for each session, the attribute names and values reported by attribute-added, -replaced
 * and -removed events, plus a ServletContext reference and an optional chained listener. Each
 * event handler first records the event, creating a session's map the first time that session
 * appears in any event, and then passes the event to the chained listener if one is set. A session
 * seen only through a removal still appears in getCurrentHttpSessions with an empty map. copyFrom
 * gives each session its own new map, and equality compares the context, each session's attributes
 * and the chained listener. The two states' locks are taken in the order given by
 * sortIntoLockOrder.
 */
package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionMimic;
import com.solvadex.obmimic.state.servlet.AbstractServletMimicState;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * The {@link MimicState} for <span class="emphasis">Object Brace</span> mimic
 * listeners.
 *
 *<p>Specifically, this class is the state for a listener which implements the
 * {@link javax.servlet.http.HttpSessionAttributeListener} interface.</p>
 *
 * <p>All the methods of this class synchronize on the instance.</p>
 *
 */
public class HttpSessionAttributeListenerState
        extends AbstractServletMimicState {

    //
    // private data
    //
    private ServletContext servletContext = null;
    /**
     * Per session, keyed by identity: attribute name to the value from the latest added or
     * replaced event.
     */
    private final IdentityHashMap<HttpSession, Map<String, Object>> attributes =
            new IdentityHashMap<HttpSession, Map<String, Object>>();
    /**
     * When this is non-null, all three handlers forward every event to it after recording,
     * including a null event; equality compares it by reference.
     */
    private HttpSessionAttributeListener chainedListener = null;

    //
    // clear()
    //
    public synchronized void clear() {
        // Copying from a fresh instance empties the attribute maps, resets the context and the
        // superclass state, and drops the chained listener.
        copyFrom(new HttpSessionAttributeListenerState());

        return;
    }

    //
    // copyFrom(MimicState)
    //
    @Override
    public void copyFrom(MimicState source) {
        if (source != this) {
            validateCopyFromArgument(source);
            HttpSessionAttributeListenerState sourceState = ClassUtilities
                    .castKnownInstance(
                            HttpSessionAttributeListenerState.class, source);
            AbstractMimicState[] orderedStates = sortIntoLockOrder(this,
                    sourceState);
                // Get two locks and perform the copy below, but avoid
                // deadlock by getting the locks in a known order.

            synchronized (orderedStates[0]) {
                synchronized (orderedStates[1]) {
                    super.copyFrom(source);
                    servletContext = sourceState.getServletContext();
                    // Each session gets a new HashMap filled from the source's map, so later
                    // events on either state do not leak into the other; the attribute values
                    // themselves are shared.
                    attributes.clear();
                    for (HttpSession session : sourceState.attributes
                            .keySet()) {
                        attributes.put(session, new HashMap<String, Object>());
                        attributes.get(session).putAll(
                                sourceState.attributes.get(session));
                    }
                    // Only the reference is copied, so both states then forward to the same
                    // listener.
                    chainedListener = sourceState.getChainedListener();
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
            }
        }

        return;
    }

    //
    // internalEquals(Object)
    //
    @Override
    protected boolean internalEquals(Object another) {
        validateInternalEqualsArgument(another);
        HttpSessionAttributeListenerState anotherState =
                (HttpSessionAttributeListenerState)another;

        AbstractMimicState[] orderedStates = sortIntoLockOrder(this,
                anotherState);
            // Get two locks and compare the states below, but avoid deadlock
            // by getting the locks in a known order.

        synchronized (orderedStates[0]) {
            synchronized (orderedStates[1]) {
                synchronized (this) {
                    synchronized (anotherState) {
                        if (!super.internalEquals(another)) {
                            return false;
                        }
                        if (servletContext != anotherState.servletContext) {
                            return false;
                        }
                        // HashSet equality uses the sessions' own equals, while
                        // getCurrentAttributes below looks sessions up by identity.
                        Set<HttpSession> sessions = getCurrentHttpSessions();
                        if (!sessions.equals(
                                anotherState.getCurrentHttpSessions())) {
                            return false;
                        }
                        Iterator<HttpSession> iterator = sessions.iterator();
                        while (iterator.hasNext()) {
                            HttpSession session = iterator.next();
                            // Each side returns a copied map, and Map.equals compares the values
                            // with their own equals.
                            if (!getCurrentAttributes(session).equals(
                                    anotherState.getCurrentAttributes(
                                    session))) {
                                return false;
                            }
                        }
                        if (chainedListener != anotherState.chainedListener) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(
                                0);
                        return true;
                    }
                }
            }
        }
    }

    //
    // hashCode()
    //
    @Override
    public synchronized int hashCode() {
        int result;
        // Copied into a HashMap so the hash uses the sessions' own hashCode, matching the set
        // comparison in internalEquals.
        HashMap<HttpSession, Map<String, Object>> attributesMap =
                new HashMap<HttpSession, Map<String, Object>>(attributes);
        result = ObjectUtilities.calculateStandardHashCode(
                super.hashCode(),
                servletContext,
                attributesMap,
                chainedListener);

        return result;
    }

    //
    // toString()
    //
    @Override
    public synchronized String toString() {
        String result = super.toString();
        return result;
    }

    //
    // setServletContext(ServletContext)
    //
    public synchronized void setServletContext(ServletContext newContext) {
        servletContext = newContext;

        return;
    }

    //
    // getServletContext()
    //
    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    //
    // attributeAdded(HttpSessionBindingEvent)
    //
    public synchronized void attributeAdded(HttpSessionBindingEvent event) {
        if (event != null) {
            HttpSession session = event.getSession();
            if (!attributes.containsKey(session)) {
                attributes.put(session, new HashMap<String, Object>());
            }
            // A later add with the same name overwrites the earlier value in this session's map.
            attributes.get(session).put(event.getName(), event.getValue());
        }
        // Forwarding sits outside the null check, so a null event is also passed on, and the call
        // is made while this state's lock is held.
        if (chainedListener != null) {
            chainedListener.attributeAdded(event);
        }

        return;
    }

    //
    // attributeReplaced(HttpSessionBindingEvent)
    //
    public synchronized void attributeReplaced(HttpSessionBindingEvent event) {
        if (event != null) {
            HttpSession session = event.getSession();
            // Replace and remove events also create a map for a session first seen this way.
            if (!attributes.containsKey(session)) {
                attributes.put(session, new HashMap<String, Object>());
            }
            // The event carries the old value, so the new value is read from a mimic session's
            // state (or else the session itself); if there is none, the event's value is recorded.
            Object newValue = null;
            if (session instanceof HttpSessionMimic) {
                newValue = ((HttpSessionMimic) session).getMimicState().getAttributes()
                    .get(event.getName());
            } else if (session != null) {
                newValue = session.getAttribute(event.getName());
            }
            // For example, if an event for name "a" carries "x" and the session now holds "y",
            // then "y" is recorded; if the lookup gives null, "x" is recorded.
            attributes.get(session).put(event.getName(),
                (newValue == null) ? event.getValue() : newValue);
        }
        if (chainedListener != null) {
            chainedListener.attributeReplaced(event);
        }

        return;
    }

    //
    // attributeRemoved(HttpSessionBindingEvent)
    //
    public synchronized void attributeRemoved(HttpSessionBindingEvent event) {
        if (event != null) {
            HttpSession session = event.getSession();
            if (!attributes.containsKey(session)) {
                attributes.put(session, new HashMap<String, Object>());
            }
            // Removing a name that was never recorded changes nothing, but the session still keeps
            // the empty map created above.
            attributes.get(session).remove(event.getName());
        }
        if (chainedListener != null) {
            chainedListener.attributeRemoved(event);
        }

        return;
    }

    //
    // getCurrentHttpSessions()
    //
    public synchronized Set<HttpSession> getCurrentHttpSessions() {
        Set<HttpSession> results = new HashSet<HttpSession>(
                attributes.keySet());

        // The result is a copy wrapped as unmodifiable, so later events do not alter it; distinct
        // sessions that compare equal collapse into a single element.
        return Collections.unmodifiableSet(results);
    }

    //
    // removeHttpSession(javax.servlet.http.HttpSession)
    //
    public synchronized void removeHttpSession(HttpSession session) {
        // If another event arrives for the same session, a new empty map is created for it.
        attributes.remove(session);

        return;
    }

    //
    // getCurrentAttributes(HttpSession)
    //
    public synchronized Map<String, Object> getCurrentAttributes(
            HttpSession session) {
        Map<String, Object> sessionAttributes;
        // An unknown session gives an empty map. Known sessions are copied before wrapping, so
        // callers cannot change the stored map and later events do not show in the returned one.
        if (attributes.containsKey(session)) {
            sessionAttributes = attributes.get(session);
        } else {
            sessionAttributes = new HashMap<String, Object>();
        }

        return Collections.unmodifiableMap(
                new HashMap<String, Object>(sessionAttributes));
    }

    //
    // setChainedListener(HttpSessionAttributeListener)
    //
    public synchronized void setChainedListener(
            HttpSessionAttributeListener listener) {
        // Passing null stops forwarding for all three event handlers.
        chainedListener = listener;

        return;
    }

    //
    // getChainedListener()
    //
    public synchronized HttpSessionAttributeListener getChainedListener() {
        return chainedListener;
    }
}
