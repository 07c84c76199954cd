package com.solvadex.obmimic.wrappers.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletResponseForwardWrapper;

import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * A wrapper for a servlet response for use when forwarding to a servlet as a
 * result of a servlet error (exception or HTTP error status code).
 * </p><p>
 * The original response is first wrapped in a forward wrapper for the target
 * context and URI, and this wrapper then wraps that forward wrapper.
 * </p>
 */
public class ServletResponseErrorWrapper extends ServletResponseWrapper {
    
    
    /**
     * <p>
     * Returns the response to wrap for forwarding.
     * </p><p>
     * This is a forward wrapper around the given response: an
     * <code>HttpServletResponseForwardWrapper</code> for
     * <code>HttpServletResponse</code> responses, otherwise a
     * <code>ServletResponseForwardWrapper</code>.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    private static ServletResponse getResponseWrappedForForwarding
            (ServletResponse response, ServletContext targetContext,
            ServletRequestRelativeURI targetURI) {
        // Check the response parameter value.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the targetContext parameter value.
        if (targetContext == null) {
            NullArgumentException exception
                    = new NullArgumentException("targetContext");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the targetURI parameter value.
        if (targetURI == null) {
            NullArgumentException exception
                    = new NullArgumentException("targetURI");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Return an HttpServletResponse forward wrapper
        // for HttpServletResponse responses.
        if (response instanceof HttpServletResponse) {
            // The HTTP forward wrapper is chosen here so that getResponse on this wrapper still
            // returns an HttpServletResponse for HTTP responses.
            return new HttpServletResponseForwardWrapper(
                    (HttpServletResponse)response, targetContext, targetURI);
        }
        // Return a ServletResponse forward wrapper for other responses.
        else {
            // A non-HTTP response gets the plain forward wrapper, so HTTP-only methods are never
            // reachable through this chain.
            return new ServletResponseForwardWrapper(response,
                    targetContext, targetURI);
        }
    }

    /**
     * <p>
     * The context of the target resource after forwarding.
     * </p>
     */
    private final ServletContext targetContext;
    
    /**
     * <p>
     * The relative URI of the target resource after forwarding.
     * </p>
     */
    private final ServletRequestRelativeURI targetURI;
    
    /**
     * <p>
     * The exception that caused the error.
     * </p><p>
     * <code>null</code> if this wrapper is a status code wrapper rather
     * than an exception wrapper.
     * </p>
     */
    private final Throwable exception;
    
    /**
     * <p>
     * The HTTP status code of the error.
     * </p><p>
     * <code>null</code> if this wrapper is an exception wrapper rather
     * than a status code wrapper.
     * </p>
     */
    private final Integer statusCode;
    
    /**
     * <p>
     * The error message of the error.
     * </p><p>
     * <code>null</code> if not present.
     * </p><p>
     * <code>null</code> if this wrapper is an exception wrapper rather
     * than a status code wrapper.
     * </p>
     */
    private final String errorMessage;

    
    /**
     * <p>
     * Creates a <code>ServletResponseErrorWrapper</code> instance that wraps
     * a response for forwarding by exception.
     * </p>
     * 
     * @param response                              the response to wrap
     *                                              (within a forward
     *                                              wrapper).
     * 
     * @param targetContext                         the context of the target
     *                                              resource relative to which
     *                                              the relative
     *                                              <code>targetURI</code> is
     *                                              relative.
     * 
     * @param targetURI                             the relative URI of the
     *                                              target resource.
     * 
     * @param exception                             the exception that caused
     *                                              the error.
     *                                              This is also the exception
     *                                              returned by
     *                                              {@link #getException}.
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public ServletResponseErrorWrapper(ServletResponse response,
            ServletContext targetContext, ServletRequestRelativeURI targetURI,
            Throwable exception) {
        // The forward wrapper is built inside the super call because nothing may run before it, so
        // response, targetContext and targetURI are checked there, before the exception argument
        // is checked below.
        super(getResponseWrappedForForwarding(response, targetContext,
                targetURI));
        // Check the exception parameter value.
        if (exception == null) {
            NullArgumentException exceptionToThrow
                    = new NullArgumentException("exception");
            LoggingUtilities.logThrow(exceptionToThrow, Level.FINE);
            throw exceptionToThrow;
        }
        // Set the fields.
        this.targetContext = targetContext;
        // A private copy is stored so that later changes to the caller's URI object do not change
        // the target of this wrapper.
        this.targetURI = new ServletRequestRelativeURI();
        this.targetURI.copyFrom(targetURI);
        // Only one of exception and statusCode is ever set, and which one is non-null tells an
        // exception wrapper from a status code wrapper.
        this.exception = exception;
        // Left null so that getStatusCode reports this as an exception wrapper.
        statusCode = null;
        // An exception wrapper never carries a message, even if the exception has one.
        errorMessage = null;
    }

    /**
     * <p>
     * Creates a <code>ServletResponseErrorWrapper</code> instance that wraps
     * a response for forwarding by HTTP error.
     * </p>
     * 
     * @param response                              the response to wrap
     *                                              (within a forward
     *                                              wrapper).
     * 
     * @param targetContext                         the context of the target
     *                                              resource relative to which
     *                                              the relative
     *                                              <code>targetURI</code> is
     *                                              relative.
     * 
     * @param targetURI                             the relative URI of the
     *                                              target resource.
     * 
     * @param statusCode                            the HTTP status code of
     *                                              the error.
     *                                              This is also the status
     *                                              code returned by
     *                                              {@link #getStatusCode}.
     * 
     * @param errorMessage                          the error message, or
     *                                              <code>null</code>.
     *                                              This is also the error
     *                                              message returned by
     *                                              {@link #getErrorMessage}.
     * 
     * @throws NullArgumentException                if any argument other
     *                                              than
     *                                              <code>errorMessage</code>
     *                                              is <code>null</code>.
     */
    public ServletResponseErrorWrapper(ServletResponse response,
            ServletContext targetContext, ServletRequestRelativeURI targetURI,
            Integer statusCode, String errorMessage) {
        // As in the exception constructor, the three shared arguments are checked inside the super
        // call, so a null statusCode is reported only after they pass.
        super(getResponseWrappedForForwarding(response, targetContext,
                targetURI));
        // Check the statusCode parameter value.
        if (statusCode == null) {
            NullArgumentException exception
                    = new NullArgumentException("statusCode");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Set the fields.
        this.targetContext = targetContext;
        // The URI is copied for the same reason as in the exception constructor, so the caller
        // keeps ownership of its own object.
        this.targetURI = new ServletRequestRelativeURI();
        this.targetURI.copyFrom(targetURI);
        // Left null so that getException reports this as a status code wrapper.
        exception = null;
        this.statusCode = statusCode;
        // A null message is allowed and stored as it is, so getErrorMessage may return null even
        // for a status code wrapper.
        this.errorMessage = errorMessage;
    }
    
    /**
     * <p>
     * The context of the target resource after forwarding, relative to which
     * the relative <code>targetURI</code> is relative.
     * </p>
     */
    protected ServletContext getTargetContext() {
        return targetContext;
    }
    
    /**
     * <p>
     * The relative URI of the target resource after forwarding.
     * </p><p>
     * Can be modified without affecting the target URI of this
     * wrapper.
     * </p>
     */
    protected ServletRequestRelativeURI getTargetURI() {
        // Return a copy of the relative URI.
        ServletRequestRelativeURI targetURICopy
                = new ServletRequestRelativeURI();
        // Each call returns a fresh copy, so callers may change the result without touching the
        // stored target.
        targetURICopy.copyFrom(targetURI);
        return targetURICopy;
    }
    
    /**
     * <p>
     * The exception that caused the error, if this is an exception
     * wrapper.
     * </p>
     */
    protected Throwable getException() {
        return exception;
    }
    
    /**
     * <p>
     * The HTTP status code of the error, if this is a status code
     * wrapper.
     * </p>
     */
    protected Integer getStatusCode() {
        return statusCode;
    }
    
    /**
     * <p>
     * The error message of the error, if this is a status code wrapper
     * and a message is present.
     * </p>
     */
    protected String getErrorMessage() {
        return errorMessage;
    }

}
