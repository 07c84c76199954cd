package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.http.HttpSessionListenerBody;
import com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface;
import com.solvadex.obmimic.state.servlet.http.HttpSessionListenerState;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * A mimic of {@link javax.servlet.http.HttpSessionListener}.
 * 
 * @see HttpSessionListenerState */
public class HttpSessionListenerMimic
    extends AbstractMimicForServletInterface
    implements HttpSessionListener {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code HttpSessionListenerBody} class and initializes the Mimic
     * using that object and the {@code ApiEnum.SERVLET} API type. */
    public HttpSessionListenerMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // HttpSessionListener interface.
        initialize(
            new HttpSessionListenerBody(this),
            ApiEnum.SERVLET, HttpSessionListener.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code HttpSessionListenerState}. */
    @Override
    public synchronized HttpSessionListenerState getMimicState() {
        // The cast relies on the constructor's body supplying a HttpSessionListenerState.
        return (HttpSessionListenerState)super.getMimicState();
    }

    /** Get the {@code HttpSessionListener} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code HttpSessionListener} in a safe
     * manner.</p>
     * 
     * @return The {@code HttpSessionListener} implementation. */
    protected HttpSessionListener getHttpSessionListenerImpl() {

        // Every callback goes through the proxy, so a chained listener or the body handles it.
        return ClassUtilities.castKnownInstance(HttpSessionListener.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code sessionCreated} on the
     * {@code HttpSessionListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void sessionCreated(HttpSessionEvent event) {
        // The event is passed on unchecked; exceptions from the target reach the caller.
        getHttpSessionListenerImpl().sessionCreated(event);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code sessionDestroyed} on the
     * {@code HttpSessionListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void sessionDestroyed(HttpSessionEvent event) {
        // This delegates like sessionCreated: the event is not checked, and nothing is caught. A
        // failure in the target propagates to the caller of sessionDestroyed.
        getHttpSessionListenerImpl().sessionDestroyed(event);
    }
}
