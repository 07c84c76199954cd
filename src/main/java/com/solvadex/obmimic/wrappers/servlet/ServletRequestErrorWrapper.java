package com.solvadex.obmimic.wrappers.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletRequestForwardWrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;

/**
 * A wrapper for a {@link ServletRequest} that wraps the original servlet
 * request for automatic delegation with error attributes added.
 * 
 * <p>During automatic delegation, all standard {@link ServletRequest} methods
 * called on the wrapper are delegated to the wrapped request.</p>
 * 
 * <p>The original request is first wrapped for forwarding (with
 * {@link ServletRequestForwardWrapper} or
 * {@link HttpServletRequestForwardWrapper}), and the
 * {@link #getInsertedRequestAttributes() insertedRequestAttributes}
 * are inserted between this wrapper and that wrapped request.</p>
 */
public class ServletRequestErrorWrapper
extends ServletRequestWrapper {

    /**
     * The prefix used for error attribute names: <code>"javax.servlet.error."</code>.
     */
    public static final String ERROR_ATTRIBUTES_PREFIX = "javax.servlet.error.";

    /**
     * The {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded.
     */
    private final ServletContext targetContext;

    /**
     * The {@link ServletRequestRelativeURI} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded.
     */
    private final ServletRequestRelativeURI targetURI;

    /**
     * The exception for which the error attributes are inserted as request
     * attributes, or {@code null} if none.
     */
    private final Throwable exception;

    /**
     * The status code for which the error attributes are inserted as request
     * attributes, or {@code null} if none.
     */
    private final Integer statusCode;

    /**
     * The error message for which the error attributes are inserted as request
     * attributes, or {@code null} if none.
     */
    private final String errorMessage;

    /**
     * The error attributes which are inserted between this wrapper and the
     * wrapped {@link ServletRequest}.
     */
    private final Attributes insertedRequestAttributes;

    /**
     * Creates a {@link ServletRequestErrorWrapper} wrapping the given
     * {@link ServletRequest} for forwarding and automatic delegation, with
     * error attributes relating to the given exception inserted into it.
     * 
     * @param request the {@link ServletRequest} to be wrapped for forwarding,
     * which must not be {@code null}.
     * @param targetContext the {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded, which must not be {@code null}.
     * @param targetURI the {@link ServletRequestRelativeURI} to be used to
     * obtain the {@link RequestDispatcher} to which the current servlet
     * request is forwarded, which must not be {@code null}.
     * @param exception the relevant exception, which must not be {@code null}.
     * @throws NullArgumentException if any parameter is {@code null}.
     * @see #populateErrorAttributes(Attributes, ServletRequest, Throwable)
     */
    public ServletRequestErrorWrapper(
        ServletRequest request,
        ServletContext targetContext, ServletRequestRelativeURI targetURI,
        Throwable exception
    ) {
        // Wrapping happens inside the super call because nothing may run before it; that is also
        // why request, targetContext and targetURI are null-checked in the static helper rather
        // than here.
        super(getRequestWrappedForForwarding(request, targetContext, targetURI));

        // Only the exception is checked here, because the other arguments were already rejected by
        // getRequestWrappedForForwarding before this point.
        if (exception == null) {
            final NullArgumentException cause = new NullArgumentException("exception");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }

        this.targetContext = targetContext;
        // A private copy is kept so later changes to the caller's targetURI object cannot alter
        // this wrapper's target; getTargetURI hands out a further copy for the same reason.
        this.targetURI = new ServletRequestRelativeURI();
        this.targetURI.copyFrom(targetURI);
        this.exception = exception;
        this.statusCode = null;
        this.errorMessage = null;
        this.insertedRequestAttributes = new Attributes();
        // The original unwrapped request is passed, not the forward wrapper, so deriveRequestURI
        // unwraps from the caller's request. This is an overridable call made from the
        // constructor, so a subclass override runs before the subclass's own fields are set.
        populateErrorAttributes(insertedRequestAttributes, request, exception);
    }

    /**
     * Creates a {@link ServletRequestErrorWrapper} wrapping the given
     * {@link ServletRequest} for forwarding and automatic delegation, with
     * error attributes relating to the given status code and error message
     * inserted into it.
     * 
     * @param request the {@link ServletRequest} to be wrapped for forwarding,
     * which must not be {@code null}.
     * @param targetContext the {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded, which must not be {@code null}.
     * @param targetURI the {@link ServletRequestRelativeURI} to be used to
     * obtain the {@link RequestDispatcher} to which the current servlet
     * request is forwarded, which must not be {@code null}.
     * @param statusCode the relevant status code, which must not be
     * {@code null}.
     * @param errorMessage the relevant error message, which may be
     * {@code null}.
     * @throws NullArgumentException if any parameter, other than
     * {@code errorMessage}, is {@code null}.
     * @see #populateErrorAttributes(Attributes, ServletRequest, Integer, String)
     */
    public ServletRequestErrorWrapper(
        ServletRequest request,
        ServletContext targetContext, ServletRequestRelativeURI targetURI,
        Integer statusCode, String errorMessage
    ) {
        // As in the other constructor, the forward wrapping and its null checks happen inside the
        // super call.
        super(getRequestWrappedForForwarding(request, targetContext, targetURI));

        // errorMessage is not checked because it may be null; only the status code is required.
        if (statusCode == null) {
            final NullArgumentException cause = new NullArgumentException("statusCode");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }

        this.targetContext = targetContext;
        this.targetURI = new ServletRequestRelativeURI();
        this.targetURI.copyFrom(targetURI);
        this.exception = null;
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.insertedRequestAttributes = new Attributes();
        // The four-argument overload is chosen because statusCode is an Integer, so the
        // exception-based population is never used here.
        populateErrorAttributes(insertedRequestAttributes, request, statusCode, errorMessage);
    }

    /**
     * Gets the given {@link ServletRequest} wrapped for forwarding.
     * 
     * <p>An {@link HttpServletRequestForwardWrapper} is used as the wrapper if
     * the given <code>request</code> is an {@link HttpServletRequest},
     * otherwise a plain {@link ServletRequestForwardWrapper} is used.</p>
     * 
     * @param request the {@link ServletRequest} to be wrapped for forwarding,
     * which must not be {@code null}.
     * @param targetContext the {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded, which must not be {@code null}.
     * @param targetURI the {@link ServletRequestRelativeURI} to be used to
     * obtain the {@link RequestDispatcher} to which the current servlet
     * request is forwarded, which must not be {@code null}.
     * @return the wrapped request.
     * @throws NullArgumentException if any parameter is {@code null}.
     */
    private static ServletRequest getRequestWrappedForForwarding(ServletRequest request, ServletContext targetContext, ServletRequestRelativeURI targetURI) {
        if (request == null) {
            final NullArgumentException cause = new NullArgumentException("request");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (targetContext == null) {
            final NullArgumentException cause = new NullArgumentException("targetContext");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (targetURI == null) {
            final NullArgumentException cause = new NullArgumentException("targetURI");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // An HTTP request keeps an HTTP-typed wrapper so callers can still cast to
        // HttpServletRequest; any other request gets the plain forward wrapper.
        if (request instanceof HttpServletRequest) {
            // A null query string is passed, so the forward wrapper inserts no request parameters
            // and only the error attributes are added.
            return new HttpServletRequestForwardWrapper(
                (HttpServletRequest) request, targetContext, targetURI, null
            );
        } else {
            return new ServletRequestForwardWrapper(
                request, targetContext, targetURI, null
            );
        }
    }

    /**
     * Populates the error attributes relating to the given exception which are
     * inserted as request attributes by the specified
     * {@link ServletRequestErrorWrapper}.
     * 
     * <p>The exception corresponding to each error attribute is as follows:</p>
     * 
     * <ul>
     * <li><code>"javax.servlet.error.status_code"</code> 
     *  -- {@code null}</li>
     * 
     * <li><code>"javax.servlet.error.exception_type"</code> 
     *  -- <code>relevantException.</code>{@link Throwable#getClass() getClass}<code>()</code></li>
     * 
     * <li><code>"javax.servlet.error.message"</code> 
     *  -- <code>relevantException.</code>{@link Throwable#getMessage() getMessage}<code>()</code></li>
     * 
     * <li><code>"javax.servlet.error.exception"</code> 
     *  -- {@code relevantException} itself</li>
     * 
     * <li><code>"javax.servlet.error.request_uri"</code> 
     *  -- the request URI of the original servlet request that caused the
     *  error, derived from the given {@link ServletRequest} as described for
     *  {@link #deriveRequestURI(ServletRequest)}</li>
     * 
     * <li><code>"javax.servlet.error.servlet_name"</code> 
     *  -- {@code null}</li>
     * </ul>
     * 
     * <p>Note: This method may be overridden by a subclass to populate the
     * error attributes as required. The parameters should not be modified by
     * this method.</p>
     * 
     * @param attributes the error attributes which must not be {@code null}.
     * @param request the original {@link ServletRequest}, which must not be
     * {@code null}.
     * @param relevantException the relevant exception, which must not be
     * {@code null}.
     * @throws NullArgumentException if any parameter is {@code null}.
     */
    protected void populateErrorAttributes(
        Attributes attributes,
        ServletRequest request,
        Throwable relevantException
    ) {
        if (attributes == null) {
            final NullArgumentException cause = new NullArgumentException("attributes");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (request == null) {
            final NullArgumentException cause = new NullArgumentException("request");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (relevantException == null) {
            final NullArgumentException cause = new NullArgumentException("relevantException");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // All six attributes are always set, even to null, so each name exists in
        // insertedRequestAttributes. That makes getAttribute hide any value of the same name in
        // the wrapped request.
        attributes.set("javax.servlet.error.status_code", null);
        attributes.set("javax.servlet.error.exception_type", relevantException.getClass());
        attributes.set("javax.servlet.error.message", relevantException.getMessage());
        attributes.set("javax.servlet.error.exception", relevantException);
        // If the innermost request is not a ServletRequestMimic, the request_uri attribute is set
        // to null.
        attributes.set("javax.servlet.error.request_uri", deriveRequestURI(request));
        attributes.set("javax.servlet.error.servlet_name", null);
    }

    /**
     * Populates the error attributes relating to the given status code and
     * error message which are inserted as request attributes by the specified
     * {@link ServletRequestErrorWrapper}.
     * 
     * <p>The status code and error message corresponding to each error
     * attribute is as follows:</p>
     * 
     * <ul>
     * <li><code>"javax.servlet.error.status_code"</code> 
     *  -- {@code relevantStatusCode}</li>
     * 
     * <li><code>"javax.servlet.error.exception_type"</code> 
     *  -- {@code null}</li>
     * 
     * <li><code>"javax.servlet.error.message"</code> 
     *  -- {@code relevantErrorMessage}</li>
     * 
     * <li><code>"javax.servlet.error.exception"</code> 
     *  -- {@code null}</li>
     * 
     * <li><code>"javax.servlet.error.request_uri"</code> 
     *  -- the request URI of the original servlet request that caused the
     *  error, derived from the given {@link ServletRequest} as described for
     *  {@link #deriveRequestURI(ServletRequest)}</li>
     * 
     * <li><code>"javax.servlet.error.servlet_name"</code> 
     *  -- {@code null}</li>
     * </ul>
     * 
     * <p>Note: This method may be overridden by a subclass to populate the
     * error attributes as required. The parameters should not be modified by
     * this method.</p>
     * 
     * @param attributes the error attributes which must not be {@code null}.
     * @param request the original {@link ServletRequest}, which must not be
     * {@code null}.
     * @param relevantStatusCode the relevant status code, which must not be
     * {@code null}.
     * @param relevantErrorMessage the relevant error message, which may be
     * {@code null}.
     * @throws NullArgumentException if any parameter, other than
     * {@code relevantErrorMessage}, is {@code null}.
     */
    protected void populateErrorAttributes(
        Attributes attributes,
        ServletRequest request,
        Integer relevantStatusCode,
        String relevantErrorMessage
    ) {
        if (attributes == null) {
            final NullArgumentException cause = new NullArgumentException("attributes");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (request == null) {
            final NullArgumentException cause = new NullArgumentException("request");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (relevantStatusCode == null) {
            final NullArgumentException cause = new NullArgumentException("relevantStatusCode");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // The exception_type and exception entries are set to null rather than left unset, so any
        // values of those names from the wrapped request are hidden.
        attributes.set("javax.servlet.error.status_code", relevantStatusCode);
        attributes.set("javax.servlet.error.exception_type", null);
        attributes.set("javax.servlet.error.message", relevantErrorMessage);
        attributes.set("javax.servlet.error.exception", null);
        attributes.set("javax.servlet.error.request_uri", deriveRequestURI(request));
        attributes.set("javax.servlet.error.servlet_name", null);
    }

    /**
     * Gets the request URI of the original servlet request (if any) that caused
     * the error, derived from the given {@link ServletRequest}.
     * 
     * <p>The given <code>request</code> is unwrapped, and if the innermost
     * request is a {@link ServletRequestMimic}, its container-relative request
     * URI is returned. Otherwise {@code null} is returned.</p>
     * 
     * @param request the original {@link ServletRequest}, which must not be
     * {@code null}.
     * @return the request URI as described above, or {@code null} if not
     * available.
     * @throws NullArgumentException if {@code request} is {@code null}.
     */
    protected String deriveRequestURI(ServletRequest request) {
        if (request == null) {
            final NullArgumentException cause = new NullArgumentException("request");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        String requestURI = null;
        // The request is unwrapped all the way to the innermost request, so any number of wrapper
        // layers still reach the mimic.
        ServletRequest requestToCheck = WrapperUtilities.unwrapRequest(request);
        if (requestToCheck instanceof ServletRequestMimic) {
            requestURI = (((ServletRequestMimic) requestToCheck).getMimicState().getRelativeURI().getAsContainerRelativeURI());
        }
        return requestURI;
    }

    /**
     * Gets the {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the servlet request is forwarded.
     * 
     * @return the {@link ServletContext}.
     */
    protected ServletContext getTargetContext() {
        return targetContext;
    }

    /**
     * Gets the {@link ServletRequestRelativeURI} to be used to obtain the
     * {@link RequestDispatcher} to which the servlet request is forwarded.
     * 
     * @return a copy of the {@link ServletRequestRelativeURI}.
     */
    protected ServletRequestRelativeURI getTargetURI() {
        final ServletRequestRelativeURI uri = new ServletRequestRelativeURI();
        uri.copyFrom(targetURI);
        return uri;
    }

    /**
     * Gets the exception for which the error attributes are inserted as
     * request attributes.
     * 
     * <p>This may be {@code null}.</p>
     * 
     * @return the exception (if any), otherwise {@code null}.
     */
    protected Throwable getException() {
        return exception;
    }

    /**
     * Gets the status code for which the error attributes are inserted as
     * request attributes.
     * 
     * <p>This may be {@code null}.</p>
     * 
     * @return the status code (if any), otherwise {@code null}.
     */
    protected Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Gets the error message for which the error attributes are inserted as
     * request attributes.
     * 
     * <p>This may be {@code null}.</p>
     * 
     * @return the error message (if any), otherwise {@code null}.
     */
    protected String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Gets the error attributes which are inserted between the wrapper and the
     * wrapped {@link ServletRequest}.
     * 
     * <p>Note: This method does not need to be overridden by subclasses. It
     * provides access to the {@link Attributes} populated by
     * {@link #populateErrorAttributes(Attributes, ServletRequest, Throwable)}
     * or
     * {@link #populateErrorAttributes(Attributes, ServletRequest, Integer, String)}.</p>
     * 
     * @return a copy of the error attributes.
     */
    protected final Attributes getInsertedRequestAttributes() {
        final Attributes attributes = new Attributes();
        // A copy is returned so subclasses cannot change the live attributes through this method;
        // changes go only through setAttribute and removeAttribute.
        attributes.copyFrom(insertedRequestAttributes);
        return attributes;
    }

    @Override
    public Object getAttribute(String name) {
        // The wrapped request is still queried first, but an inserted name always wins, even when
        // its inserted value is null.
        Object value = super.getAttribute(name);
        if (insertedRequestAttributes.contains(name)) {
            value = insertedRequestAttributes.get(name);
        }
        return value;
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        Enumeration<String> names = super.getAttributeNames();
        // A set is used so a name present both inserted and in the wrapped request is listed once;
        // the order of names is not preserved.
        Set<String> names2 = new HashSet<String>();
        names2.addAll(insertedRequestAttributes.getNames());
        names2.addAll(Collections.list(names));
        return Collections.enumeration(names2);
    }

    @Override
    public void setAttribute(String name, Object value) {
        // The value is always passed to the wrapped request as well. For an inserted name it also
        // overrides the inserted value, so getAttribute returns what was just set.
        super.setAttribute(name, value);
        if (insertedRequestAttributes.contains(name)) {
            if (value == null) {
                // A null set on an inserted name removes it from the inserted layer, after which
                // getAttribute falls through to the wrapped request's value.
                insertedRequestAttributes.remove(name);
            } else {
                insertedRequestAttributes.set(name, value);
            }
        }
    }

    @Override
    public void removeAttribute(String name) {
        super.removeAttribute(name);
        // The name is removed from both layers. Without the second removal, an inserted error
        // attribute would keep being returned after removal.
        insertedRequestAttributes.remove(name);
    }

}
