package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.http.HttpSessionAttributeListenerBody;
import com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface;
import com.solvadex.obmimic.state.servlet.http.HttpSessionAttributeListenerState;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * A mimic of {@link javax.servlet.http.HttpSessionAttributeListener}.
 * 
 * @see HttpSessionAttributeListenerState */
public class HttpSessionAttributeListenerMimic
    extends AbstractMimicForServletInterface
    implements HttpSessionAttributeListener {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code HttpSessionAttributeListenerBody} class and initializes the Mimic
     * using that object and the {@code ApiEnum.SERVLET} API type. */
    public HttpSessionAttributeListenerMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // HttpSessionAttributeListener interface.
        initialize(
            new HttpSessionAttributeListenerBody(this),
            ApiEnum.SERVLET, HttpSessionAttributeListener.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code HttpSessionAttributeListenerState}. */
    @Override
    public synchronized HttpSessionAttributeListenerState getMimicState() {
        // The cast relies on the constructor's body supplying a HttpSessionAttributeListenerState.
        return (HttpSessionAttributeListenerState)super.getMimicState();
    }

    /** Get the {@code HttpSessionAttributeListener} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code HttpSessionAttributeListener} in a safe
     * manner.</p>
     * 
     * @return The {@code HttpSessionAttributeListener} implementation. */
    protected HttpSessionAttributeListener getHttpSessionAttributeListenerImpl() {

        // Every callback goes through the proxy, so a chained listener or the body handles it.
        return ClassUtilities.castKnownInstance(HttpSessionAttributeListener.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code attributeAdded} on the
     * {@code HttpSessionAttributeListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void attributeAdded(HttpSessionBindingEvent event) {
        // The event is passed on unchecked; exceptions from the target reach the caller.
        getHttpSessionAttributeListenerImpl().attributeAdded(event);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code attributeRemoved} on the
     * {@code HttpSessionAttributeListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void attributeRemoved(HttpSessionBindingEvent event) {
        // The event is handed over unchecked, as in attributeAdded. Nothing is caught, so an
        // exception from the body or a chained listener reaches the caller of attributeRemoved.
        getHttpSessionAttributeListenerImpl().attributeRemoved(event);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code attributeReplaced} on the
     * {@code HttpSessionAttributeListener} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public void attributeReplaced(HttpSessionBindingEvent event) {
        // This delegates through the proxy like the other two callbacks, with no null check and no
        // exception handling. The three callbacks stay independent, and none of them calls
        // another.
        getHttpSessionAttributeListenerImpl().attributeReplaced(event);
    }
}
