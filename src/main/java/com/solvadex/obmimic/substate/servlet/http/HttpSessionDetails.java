package com.solvadex.obmimic.substate.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.lifecycle.servlet.http.HttpSessionMimicManager;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionMimic;
import com.solvadex.obmimic.support.servlet.http.HttpSessionDetailsChangedEvent;
import com.solvadex.obmimic.support.servlet.http.HttpSessionDetailsListener;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;
import com.solvadex.obmimic.support.servlet.http.SessionTrackingMechanismEnum;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

import javax.servlet.ServletContext;

/**
 * Mimic state holding the session tracking details of an HTTP request: the
 * session ID requested by cookie and by URL, the servlet context, and the
 * request's current {@link HttpSessionMimic} (if any), from which follow
 * whether the response needs a session tracking cookie or URL rewriting.
 *
 * <p>Registered {@link HttpSessionDetailsListener}s are notified whenever
 * any of these change.</p>
 */
public class HttpSessionDetails extends AbstractMimicState {

    /**
     * The {@link HttpSessionDetailsListener}s registered with this object.
     */
    private final Set<HttpSessionDetailsListener> sessionDetailsListeners =
            new CopyOnWriteArraySet<HttpSessionDetailsListener>();

    /**
     * The servlet context in which sessions are found and created; never null.
     */
    private ServletContext servletContext;

    /**
     * The session ID requested by a session tracking cookie, or {@code null}.
     */
    private String sessionIdRequestedByCookie;

    /**
     * The session ID requested by URL rewriting, or {@code null}.
     */
    private String sessionIdRequestedByURL;

    /**
     * The request's session, or {@code null} if it has none.
     */
    private HttpSessionMimic session;

    /**
     * Construct an {@code HttpSessionDetails} with no requested session ID
     * and no session, for the default servlet context.
     */
    public HttpSessionDetails() {
        // Only the servlet context starts non-null; setServletContext refuses null, so afterwards
        // the field is only ever replaced by another context.
        servletContext = ServletContextMimicFactory.getDefaultServletContext();
        sessionIdRequestedByCookie = null;
        sessionIdRequestedByURL = null;
        session = null;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation resets the mimic state by copying a new
     * {@code HttpSessionDetails} object over it, so listeners are notified.</p>
     *
     * @see #copyFrom(MimicState)
     */
    public void clear() {
        // Copying from a fresh instance resets every field but keeps the registered listeners,
        // since copyFrom does not copy them, and it notifies them once.
        copyFrom(new HttpSessionDetails());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The session itself is shared, not copied. Listeners are not copied,
     * but they are notified once the copy is complete.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        // Unsuitable arguments are rejected before anything changes. Copying onto itself then
        // changes nothing and notifies no listener.
        validateCopyFromArgument(other);

        if (other == this) {
            return;
        }

        // The inherited state is copied before this class's fields.
        super.copyFrom(other);

        final HttpSessionDetails details = ClassUtilities.castKnownInstance(
                HttpSessionDetails.class, other);

        // The fields are assigned directly rather than through the setters, because each setter
        // would send its own notification.
        servletContext = details.getServletContext();
        sessionIdRequestedByCookie = details.getSessionIdRequestedByCookie();
        sessionIdRequestedByURL = details.getSessionIdRequestedByURL();
        // The field is copied directly, so an invalidated session is carried over as it is.
        session = details.session;

        // Listeners are notified once, after every field is set, so they never see a partly copied
        // state.
        notifySessionTrackingChanged();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean internalEquals(Object other) {
        // The cast below assumes that other has passed the superclass check.
        if (!super.internalEquals(other)) {
            return false;
        }

        final HttpSessionDetails details = (HttpSessionDetails) other;

        // The servlet context and the session are compared by identity.
        if (servletContext != details.servletContext) {
            return false;
        }
        if (!ObjectUtilities.equals(sessionIdRequestedByCookie,
                details.sessionIdRequestedByCookie)) {
            return false;
        }
        if (!ObjectUtilities.equals(sessionIdRequestedByURL,
                details.sessionIdRequestedByURL)) {
            return false;
        }
        // This compares the stored field, not getSession(), so two details holding the same
        // invalidated session are still equal.
        if (session != details.session) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Identity hash codes, consistent with the identity comparisons in internalEquals.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                System.identityHashCode(servletContext),
                sessionIdRequestedByCookie,
                sessionIdRequestedByURL,
                System.identityHashCode(session));
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The current ID comes from getSession(), so an invalidated session shows as
        // current="null".
        return super.toString() + "{ cookie=\"" + sessionIdRequestedByCookie
                + "\", url=\"" + sessionIdRequestedByURL
                + "\", current=\"" + getCurrentSessionId() + "\" }";
    }

    /**
     * Sets the servlet context in which sessions are found and created.
     *
     * @param newServletContext the servlet context.
     * @throws NullArgumentException if {@code newServletContext} is
     *  {@code null}.
     */
    public void setServletContext(ServletContext newServletContext) {
        // Unlike the other setters, changing the servlet context does not notify listeners.
        if (newServletContext == null) {
            final NullArgumentException e = new NullArgumentException("newServletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        servletContext = newServletContext;
    }

    /**
     * Returns the servlet context in which sessions are found and created.
     *
     * @return the servlet context.
     */
    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Sets the session ID requested by a session tracking cookie.
     *
     * @param newSessionId the session ID, or {@code null} for none.
     */
    public void setSessionIdRequestedByCookie(String newSessionId) {
        // Null clears the cookie ID. Listeners are notified even when the value is unchanged.
        sessionIdRequestedByCookie = newSessionId;
        notifySessionTrackingChanged();
    }

    /**
     * Returns the session ID requested by a session tracking cookie.
     *
     * @return the session ID, or {@code null} if none.
     */
    public String getSessionIdRequestedByCookie() {
        return sessionIdRequestedByCookie;
    }

    /**
     * Sets the session ID requested by URL rewriting.
     *
     * @param newSessionId the session ID, or {@code null} for none.
     */
    public void setSessionIdRequestedByURL(String newSessionId) {
        // Null clears the URL ID. Listeners are notified even when the value is unchanged.
        sessionIdRequestedByURL = newSessionId;
        notifySessionTrackingChanged();
    }

    /**
     * Returns the session ID requested by URL rewriting.
     *
     * @return the session ID, or {@code null} if none.
     */
    public String getSessionIdRequestedByURL() {
        return sessionIdRequestedByURL;
    }

    /**
     * Returns the requested session ID: the one requested by cookie if there
     * is one, otherwise the one requested by URL.
     *
     * @return the requested session ID, or {@code null} if none.
     */
    public String getRequestedSessionId() {
        // The cookie takes precedence. For example, cookie "A" and URL "B" give "A", and the URL
        // ID is ignored.
        if (sessionIdRequestedByCookie != null) {
            return sessionIdRequestedByCookie;
        }
        return sessionIdRequestedByURL;
    }

    /**
     * Returns how the {@link #getRequestedSessionId() requested session ID}
     * was supplied.
     *
     * @return {@link SessionTrackingMechanismEnum#COOKIE},
     *  {@link SessionTrackingMechanismEnum#URL_REWRITING}, or {@code null} if
     *  no session ID was requested.
     */
    public SessionTrackingMechanismEnum getRequestedSessionIdMechanism() {
        // This uses the same precedence as getRequestedSessionId, so the mechanism always matches
        // the ID returned there.
        if (sessionIdRequestedByCookie != null) {
            return SessionTrackingMechanismEnum.COOKIE;
        }
        if (sessionIdRequestedByURL != null) {
            return SessionTrackingMechanismEnum.URL_REWRITING;
        }
        return null;
    }

    /**
     * Returns whether the requested session ID names a valid session: the
     * request's current session if it has one, otherwise a session of the
     * servlet context that has not been invalidated.
     *
     * @return whether the requested session ID is valid.
     */
    public boolean isRequestedSessionIdValid() {
        final String requestedSessionId = getRequestedSessionId();
        // If there is a current session, only its own ID counts. For example, current "A" and
        // requested "B" give false, even if the context holds a session "B".
        if (getSession() != null) {
            return (requestedSessionId != null)
                    && requestedSessionId.equals(getCurrentSessionId());
        }
        return HttpSessionMimic.findSession(servletContext, requestedSessionId) != null;
    }

    /**
     * Sets the request's session.
     *
     * @param newSession the session, or {@code null} for none.
     */
    public void setSession(HttpSessionMimic newSession) {
        // Null removes the session. Listeners are notified even if the same session is set again.
        session = newSession;
        notifySessionTrackingChanged();
    }

    /**
     * Returns the request's current session. A session that has been
     * invalidated is no longer current, so {@code null} is returned for it.
     *
     * @return the current session, or {@code null} if none.
     */
    public HttpSessionMimic getSession() {
        // An invalidated session is treated as absent, although the field still holds it until
        // populateSession or setSession replaces it.
        if ((session == null)
                || (session.getMimicState().getStatus() == HttpSessionStatusEnum.INVALIDATED)) {
            return null;
        }
        return session;
    }

    /**
     * Returns the ID of the request's current session.
     *
     * @return the session ID, or {@code null} if there is no current session.
     */
    public String getCurrentSessionId() {
        final HttpSessionMimic currentSession = getSession();
        if (currentSession == null) {
            return null;
        }
        return currentSession.getMimicState().getSessionId();
    }

    /**
     * Ensures the request has a session if there is one to find or one is
     * wanted: when there is no current session, the session of the servlet
     * context that the requested session ID names (if any) becomes the
     * current session and the client joins it; otherwise, if {@code create}
     * is {@code true}, a new {@link HttpSessionMimic} is made and created for
     * the servlet context, telling its session listeners.
     *
     * @param create whether to create a new session if there is none.
     */
    public void populateSession(boolean create) {
        // If a current session exists, create has no effect and nothing is joined or created.
        if (getSession() != null) {
            return;
        }
        final HttpSessionMimic requestedSession =
                HttpSessionMimic.findSession(servletContext, getRequestedSessionId());
        if (requestedSession != null) {
            // The session is joined before it is set, so listeners are notified only after the
            // join is complete.
            new HttpSessionMimicManager(requestedSession).joinSession();
            setSession(requestedSession);
        } else if (create) {
            final HttpSessionMimic newSession = new HttpSessionMimic();
            // The context is set before createSession, so the new session is created within this
            // request's servlet context.
            newSession.getMimicState().setServletContext(servletContext);
            new HttpSessionMimicManager(newSession).createSession();
            setSession(newSession);
        }
    }

    /**
     * Removes the request's session, if any.
     */
    public void clearSession() {
        // Listeners are notified, as with setSession.
        setSession(null);
    }

    /**
     * Returns whether the response needs a session tracking cookie: there is
     * a current session, and the client did not send a cookie with its ID.
     *
     * @return whether a session tracking cookie is needed.
     */
    public boolean useSessionTrackingCookieInResponse() {
        // For current "A": cookie "A" needs no cookie, while cookie "B" or no cookie does. With no
        // current session, the answer is always false.
        final String currentSessionId = getCurrentSessionId();
        return (currentSessionId != null)
                && !currentSessionId.equals(sessionIdRequestedByCookie);
    }

    /**
     * Returns whether URLs in the response need URL rewriting: there is a
     * current session, and the client has not shown that it uses cookies (it
     * sent no session tracking cookie).
     *
     * @return whether URL rewriting is needed.
     */
    public boolean useURLRewritingInResponse() {
        // Any cookie, even one naming another ID, suppresses rewriting. For example, cookie "B"
        // and current "A" give a cookie but no rewriting.
        return (getCurrentSessionId() != null) && (sessionIdRequestedByCookie == null);
    }

    /**
     * Register an {@link HttpSessionDetailsListener} to be notified when the
     * session tracking changes.
     *
     * @param listener the listener. Must not be null.
     * @throws NullArgumentException if {@code listener} is {@code null}.
     * @see #removeHttpSessionDetailsListener(HttpSessionDetailsListener)
     */
    public void addHttpSessionDetailsListener(HttpSessionDetailsListener listener) {
        if (listener == null) {
            final NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Adding a listener that is already registered has no effect, so it is still notified only
        // once per change.
        sessionDetailsListeners.add(listener);
    }

    /**
     * Remove an {@link HttpSessionDetailsListener} previously added with
     * {@link #addHttpSessionDetailsListener(HttpSessionDetailsListener)}.
     *
     * @param listener the listener. Must not be null.
     * @throws NullArgumentException if {@code listener} is {@code null}.
     */
    public void removeHttpSessionDetailsListener(HttpSessionDetailsListener listener) {
        if (listener == null) {
            final NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Removing a listener that was never added does nothing.
        sessionDetailsListeners.remove(listener);
    }

    /**
     * Notify the registered {@link HttpSessionDetailsListener}s that the
     * session tracking has changed.
     */
    protected void notifySessionTrackingChanged() {
        // All listeners share one event. An exception from a listener propagates and skips the
        // remaining listeners.
        final HttpSessionDetailsChangedEvent event = new HttpSessionDetailsChangedEvent(this);

        // The listener set is copy-on-write, so a listener may add or remove listeners during a
        // callback without disturbing this loop.
        for (HttpSessionDetailsListener listener : sessionDetailsListeners) {
            listener.sessionTrackingChanged(event);
        }
    }
}
