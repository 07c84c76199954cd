/*
 * Records, for each session and by identity, the set of names under which the listener's object is
 * currently bound, as reported by valueBound and valueUnbound, plus a ServletContext reference. A
 * session gets an entry on its first event of either kind, and removeHttpSession forgets it.
 * getCurrentBindings and isBindingPresent answer from a copy of a session's name set. copyFrom
 * gives each session a new set, and internalEquals compares the context and each session's names,
 * taking both states' locks in sortIntoLockOrder's order.
 */
package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.AbstractServletMimicState;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * The {@link MimicState} for <span class="emphasis">Object Brace</span> mimic
 * listeners.
 *
 *<p>Specifically, this class is the state for a listener which implements the
 * {@link javax.servlet.http.HttpSessionBindingListener} interface.</p>
 *
 * <p>All the methods of this class synchronize on the instance.</p>
 *
 */
public class HttpSessionBindingListenerState
        extends AbstractServletMimicState {

    //
    // private data
    //
    private ServletContext servletContext = null;
    /**
     * Identity keys keep distinct session objects apart even if they compare equal.
     */
    private final IdentityHashMap<HttpSession, Set<String>> attributeNames =
            new IdentityHashMap<HttpSession, Set<String>>();

    //
    // HttpSessionBindingListenerState()
    //
    public HttpSessionBindingListenerState() {
        return;
    }

    //
    // clear()
    //
    public synchronized void clear() {
        // Copying from a fresh instance empties every name set and resets the context and the
        // superclass state.
        copyFrom(new HttpSessionBindingListenerState());

        return;
    }

    //
    // copyFrom(MimicState)
    //
    @Override
    public void copyFrom(MimicState source) {
        if (source != this) {
            validateCopyFromArgument(source);
            HttpSessionBindingListenerState sourceState = ClassUtilities
                    .castKnownInstance(HttpSessionBindingListenerState.class,
                    source);
            AbstractMimicState[] orderedStates = sortIntoLockOrder(this,
                    sourceState);
                // Get two locks and perform the copy below, but avoid
                // deadlock by getting the locks in a known order.

            synchronized (orderedStates[0]) {
                synchronized (orderedStates[1]) {
                    super.copyFrom(source);
                    servletContext = sourceState.getServletContext();
                    // The final map is cleared and refilled, with a new HashSet per session, so
                    // later events on either state do not affect the other.
                    attributeNames.clear();
                    for (HttpSession session : sourceState.attributeNames
                            .keySet()) {
                        attributeNames.put(session, new HashSet<String>());
                        attributeNames.get(session).addAll(
                                sourceState.attributeNames.get(session));
                    }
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
        HttpSessionBindingListenerState anotherState =
                (HttpSessionBindingListenerState)another;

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
                        // HashSet equality uses the sessions' own equals; the per-session lookups
                        // below use identity.
                        Set<HttpSession> sessions = getCurrentHttpSessions();
                        if (!sessions.equals(
                                anotherState.getCurrentHttpSessions())) {
                            return false;
                        }
                        Iterator<HttpSession> iterator = sessions.iterator();
                        while (iterator.hasNext()) {
                            HttpSession session = iterator.next();
                            // Both sides return copied name sets, compared with Set.equals.
                            if (!getCurrentBindings(session).equals(
                                    anotherState.getCurrentBindings(session))) {
                                return false;
                            }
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
        HashMap<HttpSession, Set<String>> sessionsAttributeNames =
                new HashMap<HttpSession, Set<String>>(attributeNames);
        result = ObjectUtilities.calculateStandardHashCode(
                super.hashCode(),
                servletContext,
                sessionsAttributeNames);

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
    // valueBound(HttpSessionBindingEvent)
    //
    public synchronized void valueBound(HttpSessionBindingEvent event) {
        // A null event is ignored. Binding "a", then "b", then unbinding "a" leaves {"b"}; binding
        // the same name twice keeps a single entry, so one unbind removes it.
        if (event != null) {
            HttpSession session = event.getSession();
            if (!attributeNames.containsKey(session)) {
                attributeNames.put(session, new HashSet<String>());
            }
            attributeNames.get(session).add(event.getName());
        }

        return;
    }

    //
    // valueUnbound(HttpSessionBindingEvent)
    //
    public synchronized void valueUnbound(HttpSessionBindingEvent event) {
        if (event != null) {
            HttpSession session = event.getSession();
            // An unbind for an unseen session still creates an empty set, so that session then
            // appears in getCurrentHttpSessions.
            if (!attributeNames.containsKey(session)) {
                attributeNames.put(session, new HashSet<String>());
            }
            attributeNames.get(session).remove(event.getName());
        }

        return;
    }

    //
    // getCurrentHttpSessions()
    //
    public synchronized Set<HttpSession> getCurrentHttpSessions() {
        Set<HttpSession> results = new HashSet<HttpSession>(
                attributeNames.keySet());

        // The result is a copy wrapped as unmodifiable, so later events do not alter it.
        return Collections.unmodifiableSet(results);
    }

    //
    // removeHttpSession(javax.servlet.http.HttpSession)
    //
    public synchronized void removeHttpSession(HttpSession session) {
        // A later event for this session starts it again with an empty set.
        attributeNames.remove(session);

        return;
    }

    //
    // getCurrentBindings(HttpSession)
    //
    public synchronized Set<String> getCurrentBindings(HttpSession session) {
        Set<String> sessionAttributeNames;
        // An unknown session gives an empty set. Known sessions are copied before wrapping, so
        // callers cannot change the stored set.
        if (attributeNames.containsKey(session)) {
            sessionAttributeNames = attributeNames.get(session);
        } else {
            sessionAttributeNames = new HashSet<String>();
        }

        return Collections.unmodifiableSet(
                new HashSet<String>(sessionAttributeNames));
    }

    //
    // isBindingPresent(HttpSession, String)
    //
    public synchronized boolean isBindingPresent(HttpSession session,
            String name) {
        // This is false for any session that has no recorded events.
        return getCurrentBindings(session).contains(name);
    }
}
