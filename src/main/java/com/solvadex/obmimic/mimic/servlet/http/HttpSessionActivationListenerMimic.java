package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.http.HttpSessionActivationListenerBody;
import com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface;
import com.solvadex.obmimic.state.servlet.http.HttpSessionActivationListenerState;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * A mimic of {@link javax.servlet.http.HttpSessionActivationListener}.
 * 
 * @see HttpSessionActivationListenerState */
public class HttpSessionActivationListenerMimic
    extends AbstractMimicForServletInterface
    implements HttpSessionActivationListener {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code HttpSessionActivationListenerBody} class and initializes the Mimic
     * using that object and the {@code ApiEnum.SERVLET} API type. */
    public HttpSessionActivationListenerMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // HttpSessionActivationListener interface.
        initialize(
            new HttpSessionActivationListenerBody(this),
            ApiEnum.SERVLET, HttpSessionActivationListener.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code HttpSessionActivationListenerState}. */
    @Override
    public synchronized HttpSessionActivationListenerState getMimicState() {
        // The cast relies on the constructor's body supplying a HttpSessionActivationListenerState.
        return (HttpSessionActivationListenerState)super.getMimicState();
    }

    /** Get the {@code HttpSessionActivationListener} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code HttpSessionActivationListener} in a safe
     * manner.</p>
     * 
     * @return The {@code HttpSessionActivationListener} implementation. */
    protected HttpSessionActivationListener getHttpSessionActivationListenerImpl() {

        // Every callback goes through the proxy, so a chained listener or the body handles it.
        return ClassUtilities.castKnownInstance(HttpSessionActivationListener.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code sessionWillPassivate} on the
     * {@code HttpSessionActivationListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void sessionWillPassivate(HttpSessionEvent event) {
        // The event is passed on unchecked; exceptions from the target reach the caller.
        getHttpSessionActivationListenerImpl().sessionWillPassivate(event);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code sessionDidActivate} on the
     * {@code HttpSessionActivationListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void sessionDidActivate(HttpSessionEvent event) {
        // This follows sessionWillPassivate: the event goes to the target unchecked, null
        // included. Anything the target throws reaches the caller, because no exception is caught
        // here.
        getHttpSessionActivationListenerImpl().sessionDidActivate(event);
    }
}
