package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.http.HttpSessionContextBody;
import com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface;
import com.solvadex.obmimic.state.servlet.http.HttpSessionContextState;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * A mimic of the deprecated {@link javax.servlet.http.HttpSessionContext}.
 * 
 * @see HttpSessionContextState */
@SuppressWarnings("deprecation")
public class HttpSessionContextMimic
    extends AbstractMimicForServletInterface
    implements HttpSessionContext {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of the
     * {@code HttpSessionContextBody} class and initializes the Mimic
     * using that object and the {@code ApiEnum.SERVLET} API type. */
    public HttpSessionContextMimic() {
        // The constructor binds a new body owned by this Mimic; the proxy exposes only the
        // HttpSessionContext interface.
        initialize(
            new HttpSessionContextBody(this),
            ApiEnum.SERVLET, HttpSessionContext.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the Mimic's
     * state as a {@code HttpSessionContextState}. */
    @Override
    public synchronized HttpSessionContextState getMimicState() {
        // The cast relies on the constructor's body supplying a HttpSessionContextState.
        return (HttpSessionContextState)super.getMimicState();
    }

    /** Get the {@code HttpSessionContext} implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code HttpSessionContext} in a safe
     * manner.</p>
     * 
     * @return The {@code HttpSessionContext} implementation. */
    protected HttpSessionContext getHttpSessionContextImpl() {

        // Both methods go through the proxy, so a chained object or the body handles them.
        return ClassUtilities.castKnownInstance(HttpSessionContext.class,
            super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getSession} on the {@code HttpSessionContext} implementation. If
     * an exception occurs, the exception is rethrown by this method. */
    public HttpSession getSession(String sessionId) {
        // The session id goes through the proxy unchanged, null included. The session the target
        // returns, possibly null, is passed back as received.
        return getHttpSessionContextImpl().getSession(sessionId);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling {@code getIds} on
     * the {@code HttpSessionContext} implementation. If an exception occurs,
     * the exception is rethrown by this method. */
    public Enumeration<String> getIds() {
        // The Enumeration is returned directly from the proxy target. Its contents, and whether it
        // can be empty, are decided by the body or a chained object, not by this mimic.
        return getHttpSessionContextImpl().getIds();
    }
}
