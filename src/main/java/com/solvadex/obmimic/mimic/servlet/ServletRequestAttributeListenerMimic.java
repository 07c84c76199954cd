package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.ServletRequestAttributeListenerBody;
import com.solvadex.obmimic.state.servlet.ServletRequestAttributeListenerState;

import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

/**
 * A mimic of {@link javax.servlet.ServletRequestAttributeListener}.
 * 
 * @see ServletRequestAttributeListenerState
 * @see ServletRequestAttributeListenerMimicFactory */
public class ServletRequestAttributeListenerMimic
    extends AbstractMimicForServletInterface
    implements ServletRequestAttributeListener {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code ServletRequestAttributeListenerBody} class and initializes the
     * Mimic using that object and the {@code ApiEnum.SERVLET} API type. */
    public ServletRequestAttributeListenerMimic() {
        // The body is built with this object as its owner and is bound to the proxy for this
        // Mimic's life; the proxy exposes only the ServletRequestAttributeListener interface.
        initialize(
            new ServletRequestAttributeListenerBody(this),
            ApiEnum.SERVLET, ServletRequestAttributeListener.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code ServletRequestAttributeListenerState}. */
    @Override
    public synchronized ServletRequestAttributeListenerState getMimicState() {
        // The cast holds only while the constructor's body supplies a
        // ServletRequestAttributeListenerState.
        return (ServletRequestAttributeListenerState)super.getMimicState();
    }

    /** Get the {@code ServletRequestAttributeListener} implementation from
     * the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code ServletRequestAttributeListener} in a
     * safe manner.</p>
     * 
     * @return The {@code ServletRequestAttributeListener} implementation. */
    protected ServletRequestAttributeListener
        getServletRequestAttributeListenerImpl() {

        // Listener events are routed through the proxy, so the mimic body or a chained listener
        // handles them.
        return ClassUtilities.castKnownInstance(
            ServletRequestAttributeListener.class, super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls
     * {@code attributeAdded(ServletRequestAttributeEvent)} on the
     * {@code ServletRequestAttributeListener} implementation. If an exception
     * occurs, the exception is rethrown by this method. */
    public void attributeAdded(ServletRequestAttributeEvent srae) {
        // The event is passed on unchecked, including null; any exception from the target reaches
        // the caller.
        getServletRequestAttributeListenerImpl().attributeAdded(srae);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls
     * {@code attributeRemoved(ServletRequestAttributeEvent)} on the
     * {@code ServletRequestAttributeListener} implementation. If an exception
     * occurs, the exception is rethrown by this method. */
    public void attributeRemoved(ServletRequestAttributeEvent srae) {
        getServletRequestAttributeListenerImpl().attributeRemoved(srae);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls
     * {@code attributeReplaced(ServletRequestAttributeEvent)} on the
     * {@code ServletRequestAttributeListener} implementation. If an exception
     * occurs, the exception is rethrown by this method. */
    public void attributeReplaced(ServletRequestAttributeEvent srae) {
        // Replaced events take the same path as added and removed; no handling is shared between
        // them here.
        getServletRequestAttributeListenerImpl().attributeReplaced(srae);
    }
}
