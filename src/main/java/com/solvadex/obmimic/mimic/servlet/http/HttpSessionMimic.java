package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.http.HttpSessionBody;
import com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface;
import com.solvadex.obmimic.state.servlet.http.HttpSessionState;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * A mimic of {@link javax.servlet.http.HttpSession}.
 * 
 * @see HttpSessionState */
@SuppressWarnings("deprecation")
public class HttpSessionMimic
    extends AbstractMimicForServletInterface
    implements HttpSession {

    /**
     * Every {@code HttpSessionMimic} constructed so far, oldest first, held weakly; this is where
     * a request finds the existing session that its requested session ID names.
     */
    private static final List<WeakReference<HttpSessionMimic>> SESSIONS =
        new ArrayList<WeakReference<HttpSessionMimic>>();

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code HttpSessionBody} class and initializes the Mimic using that
     * object and the {@code ApiEnum.SERVLET} API type. */
    public HttpSessionMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // HttpSession interface, which has no version split up to Servlet 3.1.
        initialize(
            new HttpSessionBody(this),
            ApiEnum.SERVLET, HttpSession.class);
        // The list is shared by every session and is pruned inside findSession, so adding must
        // hold the same lock. A weak reference lets a session nobody else holds be collected
        // despite being listed here.
        synchronized (SESSIONS) {
            SESSIONS.add(new WeakReference<HttpSessionMimic>(this));
        }
    }

    /** Find the most recently constructed session of the given servlet context
     * that has the given session ID and has not been invalidated.
     *
     * @param servletContext the servlet context (compared by identity).
     * @param sessionId the session ID; {@code null} finds nothing.
     * @return the session, or {@code null} if there is none. */
    public static HttpSessionMimic findSession(final ServletContext servletContext,
        final String sessionId) {
        // Strong references are copied out under the lock, which keeps every live session
        // reachable for the whole search while the lock is held only for the copy.
        final List<HttpSessionMimic> sessions = new ArrayList<HttpSessionMimic>();
        synchronized (SESSIONS) {
            for (final Iterator<WeakReference<HttpSessionMimic>> it = SESSIONS.iterator();
                it.hasNext();) {
                // get() returns null once the session has been collected. Such entries are removed
                // here, so the registry only shrinks when a lookup runs.
                final HttpSessionMimic session = it.next().get();
                if (session == null) {
                    it.remove();
                } else {
                    sessions.add(session);
                }
            }
        }
        // The registry is oldest first, so reversing makes the first match the newest. For
        // example, if sessions A and then B share the ID "x" and the context, B is returned.
        Collections.reverse(sessions);
        // The states are read outside the registry's lock, newest session first.
        for (final HttpSessionMimic session : sessions) {
            final HttpSessionState state = session.getMimicState();
            // An invalidated session is skipped rather than ending the search, so an older live
            // session with the same ID and context can still be found behind it. A null sessionId
            // never equals a stored ID.
            if ((state.getServletContext() == servletContext)
                && state.getSessionId().equals(sessionId)
                && (state.getStatus() != HttpSessionStatusEnum.INVALIDATED)) {
                return session;
            }
        }
        // Also reached when the registry is empty or every entry has been collected.
        return null;
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code HttpSessionState}. */
    @Override
    public synchronized HttpSessionState getMimicState() {
        // The cast relies on the constructor's body supplying a HttpSessionState.
        return (HttpSessionState)super.getMimicState();
    }

    /** Get the {@code HttpSession} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code HttpSession} in a safe manner.</p>
     * 
     * @return The {@code HttpSession} implementation. */
    protected HttpSession getHttpSessionImpl() {

        // Every session method goes through the proxy, so a chained object or the body handles
        // it.
        return ClassUtilities.castKnownInstance(HttpSession.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getCreationTime} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public long getCreationTime() {
        return getHttpSessionImpl().getCreationTime();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getId} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public String getId() {
        return getHttpSessionImpl().getId();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getLastAccessedTime} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public long getLastAccessedTime() {
        return getHttpSessionImpl().getLastAccessedTime();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getServletContext} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public ServletContext getServletContext() {
        return getHttpSessionImpl().getServletContext();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code setMaxInactiveInterval} on the
     * {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public void setMaxInactiveInterval(int interval) {
        getHttpSessionImpl().setMaxInactiveInterval(interval);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getMaxInactiveInterval} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public int getMaxInactiveInterval() {
        return getHttpSessionImpl().getMaxInactiveInterval();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getSessionContext} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public HttpSessionContext getSessionContext() {
        // HttpSessionContext and this method are deprecated in the servlet API. The class-level
        // @SuppressWarnings covers them.
        return getHttpSessionImpl().getSessionContext();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getAttribute} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public Object getAttribute(String name) {
        return getHttpSessionImpl().getAttribute(name);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getValue} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public Object getValue(String name) {
        // getValue is passed on as its own call, not rerouted to getAttribute, so the
        // implementation decides whether the two agree.
        return getHttpSessionImpl().getValue(name);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getAttributeNames} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public Enumeration<String> getAttributeNames() {
        return getHttpSessionImpl().getAttributeNames();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getValueNames} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public String[] getValueNames() {
        return getHttpSessionImpl().getValueNames();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code setAttribute} on the
     * {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public void setAttribute(String name, Object value) {
        getHttpSessionImpl().setAttribute(name, value);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code putValue} on the
     * {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public void putValue(String name, Object value) {
        // putValue is likewise forwarded as-is rather than turned into setAttribute.
        getHttpSessionImpl().putValue(name, value);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code removeAttribute} on the
     * {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public void removeAttribute(String name) {
        getHttpSessionImpl().removeAttribute(name);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code removeValue} on the
     * {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public void removeValue(String name) {
        getHttpSessionImpl().removeValue(name);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code invalidate} on the
     * {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public void invalidate() {
        getHttpSessionImpl().invalidate();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code isNew} on the {@code HttpSession} implementation. If an
     * exception occurs, the exception is rethrown by this method. */
    public boolean isNew() {
        return getHttpSessionImpl().isNew();
    }
}
