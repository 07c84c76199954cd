package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.http.HttpSessionBindingListenerBody;
import com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface;
import com.solvadex.obmimic.state.servlet.http.HttpSessionBindingListenerState;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A mimic of {@link javax.servlet.http.HttpSessionBindingListener}.
 * 
 * @see HttpSessionBindingListenerState */
public class HttpSessionBindingListenerMimic
    extends AbstractMimicForServletInterface
    implements HttpSessionBindingListener {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code HttpSessionBindingListenerBody} class and initializes the Mimic
     * using that object and the {@code ApiEnum.SERVLET} API type. */
    public HttpSessionBindingListenerMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // HttpSessionBindingListener interface.
        initialize(
            new HttpSessionBindingListenerBody(this),
            ApiEnum.SERVLET, HttpSessionBindingListener.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code HttpSessionBindingListenerState}. */
    @Override
    public synchronized HttpSessionBindingListenerState getMimicState() {
        // The cast relies on the constructor's body supplying a HttpSessionBindingListenerState.
        return (HttpSessionBindingListenerState)super.getMimicState();
    }

    /** Get the {@code HttpSessionBindingListener} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code HttpSessionBindingListener} in a safe
     * manner.</p>
     * 
     * @return The {@code HttpSessionBindingListener} implementation. */
    protected HttpSessionBindingListener getHttpSessionBindingListenerImpl() {

        // Every callback goes through the proxy, so a chained listener or the body handles it.
        return ClassUtilities.castKnownInstance(HttpSessionBindingListener.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code valueBound} on the
     * {@code HttpSessionBindingListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void valueBound(HttpSessionBindingEvent event) {
        // The event is passed on unchecked; exceptions from the target reach the caller.
        getHttpSessionBindingListenerImpl().valueBound(event);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code valueUnbound} on the
     * {@code HttpSessionBindingListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void valueUnbound(HttpSessionBindingEvent event) {
        // This mirrors valueBound: the event goes to the proxy target unchecked. Any exception
        // from the body or a chained listener goes back to the caller unchanged.
        getHttpSessionBindingListenerImpl().valueUnbound(event);
    }
}
