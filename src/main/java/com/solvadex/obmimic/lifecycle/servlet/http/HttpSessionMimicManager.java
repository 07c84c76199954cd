package com.solvadex.obmimic.lifecycle.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionMimic;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Provides functionality for managing a {@link HttpSessionMimic HttpSessionMimic} object.
 * 
 * <p>
 * An instance of this class manages a HttpSessionMimic object through its lifecycle
 * phases: creation, joining, passivation, activation and destruction.
 * </p>
 */
@SuppressWarnings("javadoc")
public class HttpSessionMimicManager {

    /**
     * Fixed at construction and never null, so no method here needs to check it.
     */
    private final HttpSessionMimic session;

    /**
     * Creates a new HttpSession <CODE>Manager</CODE> with the specified HttpSession.
     * 
     * @param session
     *            The HttpSession for which to provide the management functionality.
     */
    public HttpSessionMimicManager(HttpSessionMimic session) {

        // Rejected up front, so every later call can use getSession() without a null check.
        if (session == null) {
            NullArgumentException ae = new NullArgumentException("session");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        this.session = session;
    }

    /**
     * Gets the HttpSession for which this Manager instance provides the functionality.
     * 
     * <p>
     * This method returns the HttpSessionMimic object specified when this instance
     * of <var>HttpSessionMimicManager</var> was created.
     * </p>
     * 
     * @return The HttpSession for which this Manager instance provides the functionality.
     */
    public HttpSessionMimic getSession() {
        return session;
    }

    /**
     * Creates the HttpSession.
     * 
     * <p>
     * Sets the session status to normal and notifies the session listeners.
     * </p>
     * 
     * @see javax.servlet.http.HttpSessionListener#sessionCreated(javax.servlet.http.HttpSessionEvent)
     */
    public void createSession() {

        // Status is set before the listeners run, so each listener already sees a NORMAL session.
        getSession().getMimicState().setStatus(HttpSessionStatusEnum.NORMAL);

        notifySessionCreated();
    }

    protected void notifySessionCreated() {

        for (HttpSessionListener listener : getSession().getMimicState().getAllSessionListeners()) {
            // Each listener gets its own event object, all with this session as source.
            listener.sessionCreated(new HttpSessionEvent(getSession()));
        }
    }

    /**
     * Joins the HttpSession.
     * 
     * <p>
     * Marks the HttpSession as joined by the client.
     * </p>
     */
    public void joinSession() {
        // Only sets the joined flag; the session status is left as it is.
        getSession().getMimicState().setClientJoined(true);
    }

    /**
     * Passivates the HttpSession.
     * 
     * <p>
     * Notifies the activation listeners held as session attributes, then sets
     * the session status to passivated.
     * </p>
     * 
     * @see javax.servlet.http.HttpSessionActivationListener#sessionWillPassivate(javax.servlet.http.HttpSessionEvent)
     */
    public void passivateSession() {

        // Listeners are told before the status changes, so they still see the session in its
        // current status. This is the reverse of activateSession.
        notifySessionWillPassivate();

        getSession().getMimicState().setStatus(HttpSessionStatusEnum.PASSIVATED);
    }

    @SuppressWarnings("unchecked")
    protected void notifySessionWillPassivate() {

        Attributes attributes = getSession().getMimicState().getAttributes();

        // Collect the listeners first, then notify them.
        Set<HttpSessionActivationListener> activationListeners = new HashSet<HttpSessionActivationListener>();
        // Listeners are gathered into a set first. A listener bound under several attribute names
        // is notified once, as judged by its equals and hashCode. Listener callbacks also run
        // outside the loop over attribute names. The order of notification is not defined.
        for (String attributeName : attributes.getNames()) {
            Object attributeValue = attributes.get(attributeName);
            if (attributeValue instanceof HttpSessionActivationListener) {
                activationListeners.add((HttpSessionActivationListener) attributeValue);
            }
        }

        for (HttpSessionActivationListener listener : activationListeners) {
            listener.sessionWillPassivate(new HttpSessionEvent(getSession()));
        }
    }

    /**
     * Activates the HttpSession.
     * 
     * <p>
     * Sets the session status to normal, then notifies the activation
     * listeners held as session attributes.
     * </p>
     * 
     * @see javax.servlet.http.HttpSessionActivationListener#sessionDidActivate(javax.servlet.http.HttpSessionEvent)
     */
    public void activateSession() {

        // Status is set back to NORMAL before the listeners run, so they see an active session.
        getSession().getMimicState().setStatus(HttpSessionStatusEnum.NORMAL);

        notifySessionDidActivate();
    }

    @SuppressWarnings("unchecked")
    protected void notifySessionDidActivate() {

        Attributes attributes = getSession().getMimicState().getAttributes();

        // Collect the listeners first, then notify them.
        Set<HttpSessionActivationListener> activationListeners = new HashSet<HttpSessionActivationListener>();
        // Same gathering as notifySessionWillPassivate: each distinct listener is notified once,
        // in no defined order.
        for (String attributeName : attributes.getNames()) {
            Object attributeValue = attributes.get(attributeName);
            if (attributeValue instanceof HttpSessionActivationListener) {
                activationListeners.add((HttpSessionActivationListener) attributeValue);
            }
        }

        for (HttpSessionActivationListener listener : activationListeners) {
            listener.sessionDidActivate(new HttpSessionEvent(getSession()));
        }
    }

    /**
     * Destroys the HttpSession.
     * 
     * <p>
     * Invalidates the HttpSession.
     * </p>
     * 
     * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
     */
    public void destroySession() {

        // Destruction is left entirely to invalidate(); this manager sends no events of its own
        // here.
        getSession().invalidate();
    }
}
