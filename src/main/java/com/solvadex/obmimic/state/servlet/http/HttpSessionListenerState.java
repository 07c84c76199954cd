/*
 * Records how an HttpSessionListener is called during a test. For each session it counts
 * sessionCreated and sessionDestroyed events and keeps the status the latest event set, and it can
 * pass every event on to a chained listener. The three maps are keyed by session identity, so two
 * distinct session objects that compare equal are still tracked apart. Every public method except
 * copyFrom locks this instance. copyFrom and internalEquals also lock the other state, taking both
 * locks in the order sortIntoLockOrder returns. clear resets by copying from a fresh instance, so
 * the constructor defines the empty state.
 */
package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.AbstractServletMimicState;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class HttpSessionListenerState extends AbstractServletMimicState {

    private ServletContext servletContext;
    /**
     * Count of sessionCreated calls per session; a session that is absent reads as 0 through
     * getSessionCreatedCount.
     */
    private final IdentityHashMap<HttpSession, Integer> sessionCreatedCounts;
    private final IdentityHashMap<HttpSession, Integer> sessionDestroyedCounts;
    /**
     * Status set by the latest create or destroy event for each session; an absent session reads
     * as NOT_YET_CREATED.
     */
    private final IdentityHashMap<HttpSession, HttpSessionStatusEnum> sessionStatuses;
    /**
     * Receives each event after it has been recorded here; null means events go no further.
     */
    private HttpSessionListener chainedListener;

    public HttpSessionListenerState() {
        servletContext = null;
        sessionCreatedCounts = new IdentityHashMap<HttpSession, Integer>();
        sessionDestroyedCounts = new IdentityHashMap<HttpSession, Integer>();
        sessionStatuses = new IdentityHashMap<HttpSession, HttpSessionStatusEnum>();
        chainedListener = null;
    }

    /**
     * Resets to constructor defaults through copyFrom; locking this first is fine because Java
     * monitors are reentrant.
     */
    public synchronized void clear() {
        copyFrom(new HttpSessionListenerState());
    }

    @Override public void copyFrom(MimicState mimicState) {
        // Copying onto itself is skipped because clearing the maps below would also empty the
        // source before putAll could read it.
        if (mimicState != this) {
            validateCopyFromArgument(mimicState);
            final HttpSessionListenerState that = ClassUtilities.castKnownInstance(HttpSessionListenerState.class,
                mimicState);
            // Both monitors are held while this state's maps are replaced, so neither state can be
            // changed halfway through the copy.
            final AbstractMimicState[] sortedStates = sortIntoLockOrder(this, that);
            synchronized (sortedStates[0]) {
                synchronized (sortedStates[1]) {
                    super.copyFrom(mimicState);
                    this.servletContext = that.getServletContext();
                    // The maps are final, so their contents are replaced in place; the new entries
                    // refer to the same session objects as the source.
                    this.sessionCreatedCounts.clear();
                    this.sessionCreatedCounts.putAll(that.sessionCreatedCounts);
                    this.sessionDestroyedCounts.clear();
                    this.sessionDestroyedCounts.putAll(that.sessionDestroyedCounts);
                    this.sessionStatuses.clear();
                    this.sessionStatuses.putAll(that.sessionStatuses);
                    this.chainedListener = that.getChainedListener();
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
            }
        }
    }

    @Override protected boolean internalEquals(Object otherObject) {
        validateInternalEqualsArgument(otherObject);
        final HttpSessionListenerState that = (HttpSessionListenerState)otherObject;
        final AbstractMimicState[] sortedStates = sortIntoLockOrder(this, that);
        synchronized (sortedStates[0]) {
            synchronized (sortedStates[1]) {
                synchronized (this) {
                    synchronized (that) {
                        if (!super.internalEquals(that)) {
                            return false;
                        }

                        if (this.servletContext != that.servletContext) {
                            return false;
                        }

                        // Both session sets are HashSets built from the two count maps. They must
                        // match, and then each session's counts and status must match too. For
                        // example, a session created twice on one side but once on the other makes
                        // the states unequal.
                        final Set<HttpSession> thisSessions = getCurrentHttpSessions();
                        final Set<HttpSession> thatSessions = that.getCurrentHttpSessions();
                        if (!thisSessions.equals(thatSessions)) {
                            return false;
                        }

                        for (final HttpSession session : thisSessions) {
                            // The getters return int, so counts compare by value and not by
                            // Integer identity.
                            if (this.getSessionCreatedCount(session) != that.getSessionCreatedCount(session)) {
                                return false;
                            }

                            if (this.getSessionDestroyedCount(session) != that.getSessionDestroyedCount(session)) {
                                return false;
                            }

                            if (this.getSessionStatus(session) != that.getSessionStatus(session)) {
                                return false;
                            }
                        }

                        if (this.chainedListener != that.chainedListener) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                        return true;
                    }
                }
            }
        }
    }

    @Override public synchronized int hashCode() {
        // IdentityHashMap hashes its values by identity, so equal counts held in different Integer
        // objects would hash differently. Copying into HashMaps hashes the counts by value.
        // Statuses can stay as they are because each enum constant is a single object.
        final HashMap<HttpSession, Integer> createdCounts = new HashMap<HttpSession, Integer>(sessionCreatedCounts);
        final HashMap<HttpSession, Integer> destroyedCounts = new HashMap<HttpSession, Integer>(sessionDestroyedCounts);

        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            servletContext, createdCounts, destroyedCounts, sessionStatuses, chainedListener);
    }

    @Override public synchronized String toString() {
        return super.toString();
    }

    public synchronized void setServletContext(ServletContext newServletContext) {
        this.servletContext = newServletContext;
    }

    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Increments this session's creation count and marks it NORMAL. After two calls for one
     * session, its count is 2. A null event records nothing but is still passed to the chained
     * listener.
     */
    public synchronized void sessionCreated(HttpSessionEvent event) {
        if (event != null) {
            final HttpSession session = event.getSession();
            final int newCreatedCount = getSessionCreatedCount(session) + 1;
            sessionCreatedCounts.put(session, newCreatedCount);
            sessionStatuses.put(session, HttpSessionStatusEnum.NORMAL);
        }

        if (chainedListener != null) {
            chainedListener.sessionCreated(event);
        }
    }

    public synchronized int getSessionCreatedCount(HttpSession session) {
        Integer createdCount = sessionCreatedCounts.get(session);

        return (createdCount == null) ? 0 : createdCount;
    }

    /**
     * Same pattern as sessionCreated, but for the destroyed count and the INVALIDATED status; the
     * creation count is left alone. So create, destroy, create gives created 2, destroyed 1 and
     * status NORMAL.
     */
    public synchronized void sessionDestroyed(HttpSessionEvent event) {
        if (event != null) {
            final HttpSession session = event.getSession();
            final int newDestroyedCount = getSessionDestroyedCount(session) + 1;
            sessionDestroyedCounts.put(session, newDestroyedCount);
            sessionStatuses.put(session, HttpSessionStatusEnum.INVALIDATED);
        }

        if (chainedListener != null) {
            chainedListener.sessionDestroyed(event);
        }
    }

    public synchronized int getSessionDestroyedCount(HttpSession session) {
        Integer destroyedCount = sessionDestroyedCounts.get(session);

        return (destroyedCount == null) ? 0 : destroyedCount;
    }

    public synchronized HttpSessionStatusEnum getSessionStatus(HttpSession session) {
        // containsKey separates a session that was never recorded from any stored entry, so an
        // unknown session reports NOT_YET_CREATED.
        if (sessionStatuses.containsKey(session)) {
            return sessionStatuses.get(session);
        } else {
            return HttpSessionStatusEnum.NOT_YET_CREATED;
        }
    }

    /**
     * Returns a read-only snapshot that is the union of both count maps, so later events do not
     * change a set that has already been returned.
     */
    public synchronized Set<HttpSession> getCurrentHttpSessions() {
        final Set<HttpSession> sessions = new HashSet<HttpSession>();
        sessions.addAll(sessionCreatedCounts.keySet());
        sessions.addAll(sessionDestroyedCounts.keySet());

        return Collections.unmodifiableSet(sessions);
    }

    /**
     * Forgets the session completely: afterwards both counts read 0 and the status reads
     * NOT_YET_CREATED, just as for a session that was never seen.
     */
    public synchronized void removeHttpSession(HttpSession session) {
        sessionCreatedCounts.remove(session);
        sessionDestroyedCounts.remove(session);
        sessionStatuses.remove(session);
    }

    public synchronized void setChainedListener(HttpSessionListener listener) {
        this.chainedListener = listener;
    }

    public synchronized HttpSessionListener getChainedListener() {
        return chainedListener;
    }

}
