package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.ServletRequestListenerBody;
import com.solvadex.obmimic.state.servlet.ServletRequestListenerState;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * A mimic of {@link javax.servlet.ServletRequestListener}.
 * 
 * @see ServletRequestListenerState
 * @see ServletRequestListenerMimicFactory */
public class ServletRequestListenerMimic
    extends AbstractMimicForServletInterface
    implements ServletRequestListener {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code ServletRequestListenerBody} class and initializes the Mimic
     * using that object and the {@code ApiEnum.SERVLET} API type. */
    public ServletRequestListenerMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // ServletRequestListener interface.
        initialize(
            new ServletRequestListenerBody(this),
            ApiEnum.SERVLET, ServletRequestListener.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code ServletRequestListenerState}. */
    @Override
    public synchronized ServletRequestListenerState getMimicState() {
        // The cast relies on the constructor's body supplying a ServletRequestListenerState.
        return (ServletRequestListenerState)super.getMimicState();
    }

    /** Get the {@code ServletRequestListener} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code ServletRequestListener} in a safe
     * manner.</p>
     * 
     * @return The {@code ServletRequestListener} implementation. */
    protected ServletRequestListener getServletRequestListenerImpl() {

        // Both request events go through the proxy, so a chained listener or the body handles
        // them.
        return ClassUtilities.castKnownInstance(ServletRequestListener.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code requestDestroyed} on the
     * {@code ServletRequestListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void requestDestroyed(ServletRequestEvent sre) {
        // The event is passed on unchecked; exceptions from the target reach the caller.
        getServletRequestListenerImpl().requestDestroyed(sre);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code requestInitialized} on the
     * {@code ServletRequestListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void requestInitialized(ServletRequestEvent sre) {
        getServletRequestListenerImpl().requestInitialized(sre);
    }
}
