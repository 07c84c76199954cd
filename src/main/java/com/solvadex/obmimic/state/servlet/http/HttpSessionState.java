/*
 * Holds the mutable state behind a mimic HTTP session: its id, status, creation and last-request
 * times, timeout, its servlet and session contexts, its attributes and its own listener sets. A
 * new instance takes a fresh default id from a shared counter, the current time for both times,
 * and the default servlet context. The "all listeners" accessors put the servlet context's
 * listeners ahead of the session's own. The timeout helpers fall back from the web app
 * configuration to the global ObMimic default and convert minutes to seconds. No method here
 * synchronizes.
 */
package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionContextMimic;
import com.solvadex.obmimic.state.servlet.AbstractServletMimicState;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionAttributeListeners;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionListeners;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionListener;

public class HttpSessionState extends AbstractServletMimicState {

    /**
     * Shared by all instances, so each default id is unique across the JVM until
     * resetDefaultSessionId is called.
     */
    private static AtomicInteger defaultSessionId = new AtomicInteger(0);

    protected static String allocateDefaultSessionId() {
        // Joins the HttpSession class name from ClassUtilities.getClassName, a hyphen, and the
        // next counter value. The first call after start or a reset ends in "-1", the next in
        // "-2".
        return ClassUtilities.getClassName(HttpSession.class) + "-" + defaultSessionId.incrementAndGet();
    }

    protected static final void resetDefaultSessionId() {
        // Sets the counter to 0, so the next default id ends in "-1" again and test runs get
        // repeatable ids.
        defaultSessionId.set(0);
    }

    private String sessionId;
    private HttpSessionStatusEnum status;
    /**
     * The two Date fields are final and are only ever changed with setTime. Their setters copy the
     * incoming time and their getters return new Dates, so callers never hold the internal
     * objects.
     */
    private final Date creationTime;
    private boolean clientJoined;
    /**
     * A null value means no interval has been set for this session.
     */
    private Integer maxInactiveInterval;
    private final Date lastClientRequestTime;

    private ServletContext servletContext;
    private HttpSessionContext sessionContext;

    private final Attributes attributes;
    private final HttpSessionListeners sessionListeners;
    private final HttpSessionAttributeListeners sessionAttributeListeners;

    public HttpSessionState() {
        this.sessionId = allocateDefaultSessionId();
        this.status = HttpSessionStatusEnum.NOT_YET_CREATED;
        // Both times start at the same instant taken from SystemUtilities.getCurrentTime.
        this.creationTime = new Date();
        this.creationTime.setTime(SystemUtilities.getCurrentTime());
        this.clientJoined = false;
        this.maxInactiveInterval = null;
        this.lastClientRequestTime = new Date();
        this.lastClientRequestTime.setTime(this.creationTime.getTime());

        // Each new session starts in the default servlet context, and that context decides the
        // default timeout and the context-level listeners used further down.
        this.servletContext = ServletContextMimicFactory.getDefaultServletContext();
        this.sessionContext = new HttpSessionContextMimic();

        this.attributes = new Attributes();
        this.sessionListeners = new HttpSessionListeners();
        this.sessionAttributeListeners = new HttpSessionAttributeListeners();
    }

    public void clear() {
        copyFrom(new HttpSessionState());
    }

    @Override public void copyFrom(MimicState mimicState) {
        // The argument is validated before the self-check, so a bad argument fails even when no
        // copy would happen.
        validateCopyFromArgument(mimicState);
        if (mimicState != this) {
            super.copyFrom(mimicState);
            final HttpSessionState that = ClassUtilities.castKnownInstance(HttpSessionState.class, mimicState);
            this.sessionId = that.getSessionId();
            this.status = that.getStatus();
            // Times are copied as millisecond values into this state's own Date objects.
            this.creationTime.setTime(that.getCreationTime().getTime());
            this.clientJoined = that.hasClientJoined();
            this.maxInactiveInterval = that.getMaxInactiveInterval();
            this.lastClientRequestTime.setTime(that.getLastClientRequestTime().getTime());

            // The servlet and session contexts are shared by reference. Attributes and the two
            // listener sets are final, so they are filled through their own copyFrom.
            this.servletContext = that.getServletContext();
            this.sessionContext = that.getSessionContext();
            this.attributes.copyFrom(that.getAttributes());
            this.sessionListeners.copyFrom(that.getSessionListeners());
            this.sessionAttributeListeners.copyFrom(that.getSessionAttributeListeners());
        }
    }

    @Override protected boolean internalEquals(Object otherObject) {
        // Compares the id, status, both times, the client-joined flag, the timeout, the servlet
        // context (by identity) and the attributes. It does not compare the session context or the
        // listener sets, and hashCode uses the same fields, so equal states hash alike.
        if (!super.internalEquals(otherObject)) {
            return false;
        }

        final HttpSessionState that = (HttpSessionState)otherObject;

        // sessionId is never null here, because the constructor allocates one and setSessionId
        // rejects null.
        if (!this.sessionId.equals(that.sessionId)) {
            return false;
        }
        if (this.status != that.status) {
            return false;
        }
        if (!this.creationTime.equals(that.creationTime)) {
            return false;
        }
        if (this.clientJoined != that.clientJoined) {
            return false;
        }
        // ObjectUtilities.equals is used because maxInactiveInterval may be null on either side.
        if (!ObjectUtilities.equals(this.maxInactiveInterval, that.maxInactiveInterval)) {
            return false;
        }
        if (!this.lastClientRequestTime.equals(that.lastClientRequestTime)) {
            return false;
        }

        if (this.servletContext != that.servletContext) {
            return false;
        }
        if (!this.attributes.equals(that.attributes)) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            sessionId, status, creationTime, clientJoined, maxInactiveInterval, lastClientRequestTime,
            servletContext, attributes);
    }

    @Override public String toString() {
        // Appends the quoted session id to the superclass text.
        return super.toString() + "{ \"" + getSessionId() + "\" }";
    }

    public void setSessionId(String newSessionId) {
        // The id must not be null; the exception is logged at FINE and then thrown. The same
        // pattern guards the other required setters.
        if (newSessionId == null) {
            final NullArgumentException e = new NullArgumentException("newSessionId");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.sessionId = newSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setStatus(HttpSessionStatusEnum newStatus) {
        if (newStatus == null) {
            final NullArgumentException e = new NullArgumentException("newStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.status = newStatus;
    }

    public HttpSessionStatusEnum getStatus() {
        return status;
    }

    public void setCreationTime(Date newCreationTime) {
        if (newCreationTime == null) {
            final NullArgumentException e = new NullArgumentException("newCreationTime");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.creationTime.setTime(newCreationTime.getTime());
    }

    public Date getCreationTime() {
        return new Date(this.creationTime.getTime());
    }

    public void setClientJoined(boolean clientJoined) {
        this.clientJoined = clientJoined;
    }

    public boolean hasClientJoined() {
        return clientJoined;
    }

    /**
     * Unlike the required setters, this accepts null, which returns the session to having no
     * explicit interval.
     */
    public void setMaxInactiveInterval(Integer maxInactiveInterval) {
        this.maxInactiveInterval = maxInactiveInterval;
    }

    public Integer getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setLastClientRequestTime(Date newLastClientRequestTime) {
        if (newLastClientRequestTime == null) {
            final NullArgumentException e = new NullArgumentException("newLastClientRequestTime");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.lastClientRequestTime.setTime(newLastClientRequestTime.getTime());
    }

    public Date getLastClientRequestTime() {
        return new Date(this.lastClientRequestTime.getTime());
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setSessionContext(HttpSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public HttpSessionContext getSessionContext() {
        return sessionContext;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public HttpSessionListeners getSessionListeners() {
        return sessionListeners;
    }

    public List<HttpSessionListener> getAllSessionListeners() {
        // Return the listeners in a List, ordered with the ServletContext
        // listeners (if any) first followed by the session listeners. For each
        // group of listeners, the list contains a unique set of listeners in
        // the original order.

        final Set<HttpSessionListener> listenerSet = new LinkedHashSet<HttpSessionListener>();

        final ServletContextState servletContextState = ServletContextUtilities.getMimicState(getServletContext());
        // When no mimic state is found for the servlet context, the list holds only the session's
        // own listeners.
        if (servletContextState != null) {
            listenerSet.addAll(servletContextState.getSessionListeners().getListeners());
        }

        listenerSet.addAll(getSessionListeners().getListeners());

        return Collections.unmodifiableList(new ArrayList<HttpSessionListener>(listenerSet));
    }

    public HttpSessionAttributeListeners getSessionAttributeListeners() {
        return sessionAttributeListeners;
    }

    public List<HttpSessionAttributeListener> getAllSessionAttributeListeners() {
        // Return the listeners in a List, ordered with the ServletContext
        // listeners (if any) first followed by the session listeners. For each
        // group of listeners, the list contains a unique set of listeners in
        // the original order.

        final Set<HttpSessionAttributeListener> listenerSet = new LinkedHashSet<HttpSessionAttributeListener>();

        final ServletContextState servletContextState = ServletContextUtilities.getMimicState(getServletContext());
        if (servletContextState != null) {
            listenerSet.addAll(servletContextState.getSessionAttributeListeners().getListeners());
        }

        listenerSet.addAll(getSessionAttributeListeners().getListeners());

        return Collections.unmodifiableList(new ArrayList<HttpSessionAttributeListener>(listenerSet));
    }

    public int getDefaultMaxInactiveInterval() {
        // For example, a configured timeout of 30 minutes gives 1800 seconds.
        return convertSessionTimeoutToSeconds(getDefaultSessionTimeout());
    }

    public int getDefaultSessionTimeout() {
        // This returns the default session timeout in minutes. This is taken
        // from the web application's configuration (if present) or otherwise
        // from ObMimic.getDefaultSessionTimeout().

        Integer result = null;

        final ServletContextState servletContextState = ServletContextUtilities.getMimicState(getServletContext());
        // The web app configuration's timeout may be null; in that case the ObMimic global default
        // is used instead.
        if (servletContextState != null) {
            result = servletContextState.getWebAppConfig().getSessionTimeout();
        }

        if (result == null) {
            result = ObMimic.getDefaultSessionTimeout();
        }

        return result;
    }

    public static int convertSessionTimeoutToSeconds(int sessionTimeout) {
        int result;

        if (sessionTimeout > 0) {
            // A positive value means the session timeout in minutes.
            final long longValue = ((long)sessionTimeout) * 60L;
            if (longValue > Integer.MAX_VALUE) {
                result = Integer.MAX_VALUE;
            } else {
                result = (int)longValue;
            }
        } else {
            // Zero or negative means the session never times out.
            result = -1;
        }

        return result;
    }

}
