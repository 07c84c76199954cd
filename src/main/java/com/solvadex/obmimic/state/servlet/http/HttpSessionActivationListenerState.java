/*
 * Records how a session-activation listener has been notified: for each session, how many
 * will-passivate and did-activate events arrived and whether its latest event left it passivated,
 * plus a ServletContext reference. The three per-session maps are keyed by identity and are
 * updated together by sessionWillPassivate and sessionDidActivate, and removeHttpSession drops a
 * session from all of them. getCurrentHttpSessions derives the known sessions from the two count
 * maps, and internalEquals compares session by session through the public getters, where a missing
 * entry reads as 0 or false. copyFrom, internalEquals and hashCode take both states' locks in the
 * order given by sortIntoLockOrder.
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
import javax.servlet.http.HttpSessionEvent;

/**
 * The {@link MimicState} for <span class="emphasis">Object Brace</span> mimic
 * listeners.
 *
 *<p>Specifically, this class is the state for a listener which implements the
 * {@link javax.servlet.http.HttpSessionActivationListener} interface.</p>
 *
 * <p>All the methods of this class synchronize on the instance.</p>
 *
 */
public class HttpSessionActivationListenerState
        extends AbstractServletMimicState {

    //
    // private data
    //
    private ServletContext servletContext = null;
    /**
     * Identity keys mean that two distinct session objects are tracked separately even if they
     * compare equal, and a session's own equals and hashCode are never used for lookups here.
     * Unlike sessionDidActivateCounts, this map is created in the constructor.
     */
    private final IdentityHashMap<HttpSession, Integer>
            sessionWillPassivateCounts;
    private final IdentityHashMap<HttpSession, Integer>
            sessionDidActivateCounts = new IdentityHashMap<HttpSession,
                    Integer>();
    /**
     * true after a will-passivate event and false after a did-activate event, so the latest event
     * wins; a session with no entry reads as not passivated.
     */
    private final IdentityHashMap<HttpSession, Boolean> sessionIsPassivated;

    //
    // HttpSessionActivationListenerState()
    //
    public HttpSessionActivationListenerState() {
        sessionWillPassivateCounts = new IdentityHashMap<HttpSession,
                Integer>();
        sessionIsPassivated = new IdentityHashMap<HttpSession, Boolean>();

        return;
    }

    //
    // clear()
    //
    public synchronized void clear() {
        // Copying from a fresh instance empties all three maps and resets the context and the
        // superclass state; the fresh instance is unshared, so holding this lock first cannot
        // deadlock.
        copyFrom(new HttpSessionActivationListenerState());

        return;
    }

    //
    // copyFrom(MimicState)
    //
    @Override
    public void copyFrom(MimicState source) {
        if (source != this) {
            validateCopyFromArgument(source);
            HttpSessionActivationListenerState sourceState = ClassUtilities
                    .castKnownInstance(HttpSessionActivationListenerState.class,
                    source);
            AbstractMimicState[] orderedStates = sortIntoLockOrder(this,
                    sourceState);
                // Get two locks and perform the copy below, but avoid
                // deadlock by getting the locks in a known order.

            synchronized (orderedStates[0]) {
                synchronized (orderedStates[1]) {
                    super.copyFrom(source);
                    servletContext = sourceState.getServletContext();
                    // The maps are final, so the copy clears and refills them; putAll copies the
                    // entries, so later changes to the source's maps do not show here, although
                    // the session keys themselves are shared.
                    sessionDidActivateCounts.clear();
                    sessionDidActivateCounts.putAll(
                            sourceState.sessionDidActivateCounts);
                    sessionWillPassivateCounts.clear();
                    sessionWillPassivateCounts.putAll(
                            sourceState.sessionWillPassivateCounts);
                    sessionIsPassivated.clear();
                    sessionIsPassivated.putAll(
                            sourceState.sessionIsPassivated);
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
        HttpSessionActivationListenerState anotherState =
                (HttpSessionActivationListenerState)another;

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
                        // The context is compared by reference, not with equals.
                        if (servletContext != anotherState.servletContext) {
                            return false;
                        }
                        // These sets are HashSets, so this comparison uses the sessions' own
                        // equals, while the lookups in the loop below use identity.
                        Set<HttpSession> sessions = getCurrentHttpSessions();
                        if (!sessions.equals(
                                anotherState.getCurrentHttpSessions())) {
                            return false;
                        }
                        // The loop walks only this side's sessions because the two sets have just
                        // been found equal.
                        Iterator<HttpSession> iterator = sessions.iterator();
                        while (iterator.hasNext()) {
                            HttpSession session = iterator.next();
                            if (getSessionDidActivateCount(session) !=
                                    anotherState.getSessionDidActivateCount(
                                    session)) {
                                return false;
                            }
                            if (getSessionWillPassivateCount(session) !=
                                    anotherState.getSessionWillPassivateCount(
                                    session)) {
                                return false;
                            }
                            if (isSessionPassivated(session) !=
                                    anotherState.isSessionPassivated(session)) {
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
        // The count maps are copied into HashMaps so that their hash uses the sessions' own
        // hashCode, matching the HashSet comparison in internalEquals.
        HashMap<HttpSession, Integer> didActivate =
                new HashMap<HttpSession, Integer>(sessionDidActivateCounts);
        HashMap<HttpSession, Integer> willPassivate =
                new HashMap<HttpSession, Integer>(sessionWillPassivateCounts);
        result = ObjectUtilities.calculateStandardHashCode(
                super.hashCode(),
                servletContext,
                didActivate,
                willPassivate,
                sessionIsPassivated);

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
    // sessionWillPassivate(HttpSessionEvent)
    //
    public synchronized void sessionWillPassivate(HttpSessionEvent event) {
        // A null event is ignored. For one session, two will-passivate events give a count of 2
        // and passivated true; a later did-activate event gives a did-activate count of 1 and
        // passivated false.
        if (event != null) {
            HttpSession session = event.getSession();
            // The getter yields 0 for an unseen session, so the first event stores 1.
            int count = getSessionWillPassivateCount(session) + 1;
            sessionWillPassivateCounts.put(session, count);
            sessionIsPassivated.put(session, true);
        }

        return;
    }

    //
    // getSessionWillPassivateCount(HttpSession)
    //
    public synchronized int getSessionWillPassivateCount(HttpSession session) {
        int result;
        // An absent session reads as 0, so callers never see null.
        Integer count = sessionWillPassivateCounts.get(session);
        if (count == null) {
            result = 0;
        } else {
            result = count;
        }

        return result;
    }

    //
    // sessionDidActivate(HttpSessionEvent)
    //
    public synchronized void sessionDidActivate(HttpSessionEvent event) {
        if (event != null) {
            HttpSession session = event.getSession();
            int count = getSessionDidActivateCount(session) + 1;
            sessionDidActivateCounts.put(session, count);
            sessionIsPassivated.put(session, false);
        }

        return;
    }

    //
    // getSessionDidActivateCount(HttpSession)
    //
    public synchronized int getSessionDidActivateCount(HttpSession session) {
        int result;
        Integer count = sessionDidActivateCounts.get(session);
        if (count == null) {
            result = 0;
        } else {
            result = count;
        }

        return result;
    }

    //
    // isSessionPassivated(HttpSession)
    //
    public synchronized boolean isSessionPassivated(HttpSession session) {
        boolean result;
        // containsKey is checked first so that an unknown session gives false instead of unboxing
        // a null.
        if (sessionIsPassivated.containsKey(session)) {
            result = sessionIsPassivated.get(session);
        } else {
            result = false;
        }

        return result;
    }

    //
    // getCurrentHttpSessions()
    //
    public synchronized Set<HttpSession> getCurrentHttpSessions() {
        // Every put into sessionIsPassivated comes with a put into one of the count maps, so the
        // union of these two key sets covers all tracked sessions. The result is a copy wrapped as
        // unmodifiable: callers cannot change it, and later events do not alter it. Distinct
        // sessions that compare equal collapse into a single element here.
        Set<HttpSession> results = new HashSet<HttpSession>();
        results.addAll(sessionDidActivateCounts.keySet());
        results.addAll(sessionWillPassivateCounts.keySet());

        return Collections.unmodifiableSet(results);
    }

    //
    // removeHttpSession(javax.servlet.http.HttpSession)
    //
    public synchronized void removeHttpSession(HttpSession session) {
        // Removing from all three maps makes the session vanish from getCurrentHttpSessions, and
        // its getters return to 0 and false.
        sessionDidActivateCounts.remove(session);
        sessionWillPassivateCounts.remove(session);
        sessionIsPassivated.remove(session);

        return;
    }
}
