package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.support.servlet.ServletRequestStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * Lifecycle management of a Servlet request mimic managed object.
 *
 * <p>
 * Initialization of the managed {@link ServletRequestMimic} sets the
 * <code>ServletRequestMimic</code>'s status to {@link
 * ServletRequestStatusEnum#NORMAL}.
 *
 * <p>
 * Destruction of the managed {@link ServletRequestMimic} sets the
 * <code>ServletRequestMimic</code>'s status to {@link
 * ServletRequestStatusEnum#DESTROYED} and removes its attributes.
 *
 * @see ServletContextMimicManager
 * @see ServletResponseMimicManager
 * @see Attributes
 */
public class ServletRequestMimicManager {

    /** The servlet request mimic to manage. */
    private final ServletRequestMimic request;

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified servlet request.
     *
     * @param request the servlet request to manage
     * @throws NullArgumentException if {@code request} is {@code null}
     */
    public
    ServletRequestMimicManager(
        final ServletRequestMimic request
    )
    {
        if (request == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("request");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        this.request = request;
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: trivial property getters
    ////////////////////////////////////////////////////////////////////////

    /**
     * Returns the servlet request to manage.
     *
     * @return the servlet request
     */
    public ServletRequestMimic
    getRequest()
    {
        return this.request;
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: request initialize and destroy
    ////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the managed servlet request mimic.
     *
     * <p>
     * The managed <code>ServletRequestMimic</code>'s status is set to
     * {@link ServletRequestStatusEnum#NORMAL}.
     *
     * <p>
     * See the class documentation for more information.
     */
    public void
    initializeRequest()
    {
        // The status is set whatever the API version; only the listener notification depends on
        // it.
        this.getRequest().getMimicState().setStatus(
            ServletRequestStatusEnum.NORMAL);
        // The request is "normal" before request listeners are notified.
        this.notifyRequestInitialized();
    }

    /**
     * Notifies the request listeners that the managed servlet request
     * mimic has been initialized.
     */
    protected void
    notifyRequestInitialized()
    {
        // Below Servlet 2.4 no request events are sent, though the status still changes.
        if (ObMimic.isServletApiVersionAtLeast(
            ServletApiVersionEnum.SERVLET_2_4)
        )
        {
            final List<ServletRequestListener> allRequestListeners =
                this.getRequest().getMimicState().getAllRequestListeners();
            // The event's context is the request's own servlet context.
            final ServletRequestEvent sre =
                new ServletRequestEvent(
                    this.getRequest().getMimicState().getServletContext(),
                    this.getRequest());
            for (final ServletRequestListener listener: allRequestListeners) {
                listener.requestInitialized(sre);
            }
        }
    }

    /**
     * Destroys the managed servlet request mimic.
     *
     * <p>
     * The managed <code>ServletRequestMimic</code>'s status is set to
     * {@link ServletRequestStatusEnum#DESTROYED}.
     *
     * <p>
     * See the class documentation for more information.
     *
     * @see Attributes
     */
    public void
    destroyRequest()
    {
        // Notify request listeners while still "normal".
        this.notifyRequestDestroyed();
        // The request is destroyed before its attributes are removed.
        this.getRequest().getMimicState().setStatus(
            ServletRequestStatusEnum.DESTROYED);
        // Remove request attributes.
        final Attributes attributes =
            this.getRequest().getMimicState().getAttributes();
        // Attributes are removed whatever the API version; removal events are sent only for
        // Servlet 2.4 or later. Each value is read before removal so the event carries it.
        for (final String attributeName: attributes.getNames()) {
            final Object attributeValue =
                attributes.get(attributeName);
            attributes.remove(attributeName);
            if (ObMimic.isServletApiVersionAtLeast(
                ServletApiVersionEnum.SERVLET_2_4)
            )
            {
                final ServletRequestAttributeEvent srae =
                    new ServletRequestAttributeEvent(
                        this.getRequest().getMimicState().getServletContext(),
                        this.getRequest(),
                        attributeName,
                        attributeValue);
                // The attribute listeners are fetched again for each attribute, and each gets one
                // event per removed attribute.
                for (final ServletRequestAttributeListener listener:
                    this.getRequest().getMimicState()
                        .getAllRequestAttributeListeners())
                {
                    listener.attributeRemoved(srae);
                }
            }
        }
    }

    /**
     * Notifies the request listeners that the managed servlet request
     * mimic has been destroyed.
     */
    protected void
    notifyRequestDestroyed()
    {
        if (ObMimic.isServletApiVersionAtLeast(
            ServletApiVersionEnum.SERVLET_2_4)
        )
        {
            final List<ServletRequestListener> allRequestListeners =
                this.getRequest().getMimicState().getAllRequestListeners();
            // notify in reverse order
            final List<ServletRequestListener> listeners =
                new ArrayList<ServletRequestListener>(allRequestListeners);
            Collections.reverse(listeners);
            final ServletRequestEvent sre =
                new ServletRequestEvent(
                    this.getRequest().getMimicState().getServletContext(),
                    this.getRequest());
            for (final ServletRequestListener listener: listeners) {
                listener.requestDestroyed(sre);
            }
        }
    }
}
