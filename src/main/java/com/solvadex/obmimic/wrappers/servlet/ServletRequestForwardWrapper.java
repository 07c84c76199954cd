package com.solvadex.obmimic.wrappers.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.UnsupportedStandardCharsetException;
import com.solvadex.obcommon.util.ArrayUtilities;
import com.solvadex.obmimic.substate.servlet.RequestParameters;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.support.servlet.InvalidURLEncodedStringException;
import com.solvadex.obmimic.support.servlet.URLEncodedRequestParameters;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;

/**
 * A wrapper for a {@link ServletRequest} that wraps the original servlet
 * request for forwarding with additional request parameters added.
 * 
 * <p>During automatic delegation, all standard {@link ServletRequest} methods
 * called on the wrapper are delegated to the wrapped request.</p>
 * 
 * <p>However, the wrapper also wraps the wrapped request with
 * additional {@link #getInsertedRequestParameters() insertedRequestParameters}
 * explicitly added to a forwarded request.</p>
 */
public class ServletRequestForwardWrapper
extends ServletRequestWrapper {

    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ServletRequestForwardWrapper.class);

    /**
     * The {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded.
     */
    private final ServletContext targetContext;

    /**
     * The servlet name to be used to obtain the {@link RequestDispatcher}
     * which identifies the Servlet to which the current request is forwarded.
     */
    private final String targetServletName;

    /**
     * The {@link ServletRequestRelativeURI} to be used to obtain the
     * {@link RequestDispatcher} which identifies the Servlet to which the
     * current request is forwarded.
     */
    private final ServletRequestRelativeURI targetURI;

    /**
     * The query string (in its encoded form) to be included in addition to any
     * query string in the {@link #targetURI}, or {@code null} if none.
     */
    private final String targetQueryString;

    /**
     * The request parameters which are between this wrapper and the wrapped
     * {@link ServletRequest}.
     */
    private final RequestParameters insertedRequestParameters;

    /**
     * Constructs a {@link ServletRequestForwardWrapper} wrapping the given
     * {@link ServletRequest} for forwarding, with servlet name the target.
     * 
     * @param request the {@link ServletRequest} to be wrapped for forwarding,
     * which must not be {@code null}.
     * @param targetContext the {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded, which must not be {@code null}.
     * @param targetServletName the servlet name to be used to obtain the
     * {@link RequestDispatcher} which identifies the Servlet to which the
     * current request is forwarded, which must not be {@code null}.
     * @throws NullArgumentException if any parameter is {@code null}.
     */
    public ServletRequestForwardWrapper(
        ServletRequest request,
        ServletContext targetContext, String targetServletName
    ) {
        // validateRequest runs inside the super call because nothing may run before it, and
        // ServletRequestWrapper would otherwise be handed a null request.
        super(validateRequest(request));

        if (targetContext == null) {
            final NullArgumentException cause = new NullArgumentException("targetContext");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        if (targetServletName == null) {
            final NullArgumentException cause = new NullArgumentException("targetServletName");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }

        this.targetContext = targetContext;
        this.targetServletName = targetServletName;

        // Exactly one of targetServletName and targetURI is non-null. getTargetURI relies on this
        // to report a name-based target by returning null.
        this.targetURI = null;
        this.targetQueryString = null;

        // A name-based target has no query string, so no parameters are inserted and every
        // parameter call falls through to the wrapped request.
        insertedRequestParameters = new RequestParameters();
    }

    /**
     * Constructs a {@link ServletRequestForwardWrapper} wrapping the given
     * {@link ServletRequest} for forwarding, with the request URI and query
     * string the target.
     * 
     * @param request the {@link ServletRequest} to be wrapped for forwarding,
     * which must not be {@code null}.
     * @param targetContext the {@link ServletContext} to be used to obtain the
     * {@link RequestDispatcher} to which the current servlet request is
     * forwarded, which must not be {@code null}.
     * @param targetURI the {@link ServletRequestRelativeURI} to be used to
     * obtain the {@link RequestDispatcher} which identifies the Servlet to
     * which the current request is forwarded, which must not be {@code null}.
     * @param encodedQueryString the query string (in its encoded form) to be
     * included in addition to any query string in the {@code targetURI}, or
     * {@code null} if none. If present, then the parameters are parsed and
     * inserted between the wrapper and the wrapped {@link ServletRequest}.
     * @throws NullArgumentException if any parameter, except
     * {@code encodedQueryString}, is {@code null}.
     * @throws IllegalArgumentException if {@code encodedQueryString} is
     * invalid.
     * @throws UnsupportedStandardCharsetException if the "US-ASCII" character
     * set is not available and {@code encodedQueryString} is not {@code null}.
     */
    public ServletRequestForwardWrapper(
        ServletRequest request,
        ServletContext targetContext, ServletRequestRelativeURI targetURI,
        String encodedQueryString
    ) {
        super(validateRequest(request));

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

        this.targetContext = targetContext;

        this.targetServletName = null;
        // A private copy is kept so later changes to the caller's targetURI object cannot alter
        // this wrapper's target.
        this.targetURI = new ServletRequestRelativeURI();
        this.targetURI.copyFrom(targetURI);
        // The raw encoded string is kept as given, while its parsed form goes into
        // insertedRequestParameters.
        this.targetQueryString = encodedQueryString;

        insertedRequestParameters = new RequestParameters();

        if (encodedQueryString != null) {
            // Parsing happens at construction, so an invalid query string fails here as an
            // IllegalArgumentException rather than on a later parameter lookup.
            insertedRequestParameters.append(interpretQueryString(encodedQueryString));
        }
    }

    /**
     * Checks that the given {@link ServletRequest} is not {@code null}.
     *
     * @param request the servlet request to validate, which must not be
     * {@code null}.
     * @return {@code request}
     * @throws NullArgumentException {@code request} is {@code null}.
     */
    private static ServletRequest validateRequest(ServletRequest request) {
        if (request == null) {
            final NullArgumentException cause = new NullArgumentException("request");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }

        return request;
    }

    /**
     * Parses the given query string as an
     * application/x-www-form-urlencoded string.
     * 
     * @param encodedQueryString the query string (in its encoded form) to be
     * parsed. Must not be {@code null}.
     * @return the parsed request parameters, which are decoded with the
     * "US-ASCII" character set.
     * @throws NullArgumentException if {@code encodedQueryString} is
     * {@code null}.
     * @throws IllegalArgumentException if {@code encodedQueryString} is
     * invalid.
     * @throws UnsupportedStandardCharsetException if the "US-ASCII" character
     * set is not available.
     */
    protected URLEncodedRequestParameters interpretQueryString(String encodedQueryString) {
        if (encodedQueryString == null) {
            final NullArgumentException cause = new NullArgumentException("encodedQueryString");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        try {
            // The parser is asked for "US-ASCII", so its checked UnsupportedEncodingException is
            // turned into the unchecked UnsupportedStandardCharsetException below.
            return new URLEncodedRequestParameters(encodedQueryString, "US-ASCII");
        } catch (IllegalArgumentException exception) {
            // rethrow with a message identifying the invalid query string
            LoggingUtilities.logCatch(exception, Level.FINE);
            // Both parse failures are reported as the same IllegalArgumentException carrying the
            // query string, with the original kept as the cause.
            final String message = MESSAGES.getMessage("REQUEST_DISPATCHER_INVALID_QUERY_STRING", encodedQueryString);
            final IllegalArgumentException cause = new IllegalArgumentException(message, exception);
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        } catch (InvalidURLEncodedStringException exception) {
            // rethrow as an IllegalArgumentException identifying the invalid
            // query string
            LoggingUtilities.logCatch(exception, Level.FINE);
            final String message = MESSAGES.getMessage("REQUEST_DISPATCHER_INVALID_QUERY_STRING", encodedQueryString);
            final IllegalArgumentException cause = new IllegalArgumentException(message, exception);
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        } catch (UnsupportedEncodingException exception) {
            LoggingUtilities.logCatch(exception, Level.FINE);
            final UnsupportedStandardCharsetException cause = new UnsupportedStandardCharsetException("US-ASCII", exception);
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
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
     * Gets the servlet name to be used to obtain the {@link RequestDispatcher}
     * which identifies the Servlet to which the current request is forwarded.
     *
     * @return the servlet name (if any), otherwise {@code null}.
     */
    protected String getTargetServletName() {
        return targetServletName;
    }

    /**
     * Gets the {@link ServletRequestRelativeURI} to be used to obtain the
     * {@link RequestDispatcher} which identifies the Servlet to which the
     * current request is forwarded.
     *
     * @return a copy of the {@link ServletRequestRelativeURI} (if any),
     * otherwise {@code null}.
     */
    protected ServletRequestRelativeURI getTargetURI() {
        // a URI is present if a servlet name is not present
        if (targetURI == null) {
            return null;
        } else {
            final ServletRequestRelativeURI uri = new ServletRequestRelativeURI();
            uri.copyFrom(targetURI);
            return uri;
        }
    }

    /**
     * Gets the query string (in its encoded form) which is included in
     * addition to any query string in the {@link #getTargetURI() targetURI}.
     *
     * <p>This may be {@code null}.</p>
     *
     * @return the query string (if any), otherwise {@code null}.
     */
    protected String getTargetQueryString() {
        return targetQueryString;
    }

    /**
     * Gets the request parameters parsed from the query string which are
     * between this wrapper and the wrapped {@link ServletRequest}.
     *
     * <p>Note: This method does not need to be overridden by subclasses. It
     * provides access to the {@link RequestParameters} parsed from the query
     * string by the constructor.</p>
     *
     * @return a copy of the request parameters.
     */
    protected final RequestParameters getInsertedRequestParameters() {
        final RequestParameters parameters = new RequestParameters();
        parameters.copyFrom(insertedRequestParameters);
        return parameters;
    }

    @Override
    public String getParameter(String name) {
        // An inserted name always wins. For example, inserted a=1 with wrapped a=2 returns "1",
        // the first inserted value.
        String value = super.getParameter(name);
        if (insertedRequestParameters.contains(name)) {
            // return the first inserted request parameter value
            value = (insertedRequestParameters.get(name))[0];
        }
        return value;
    }

    @Override
    public Enumeration<String> getParameterNames() {
        final Enumeration<String> names = super.getParameterNames();
        final Set<String> names2 = new HashSet<String>();
        // A set is used so names that are both inserted and in the wrapped request are listed
        // once, in no fixed order.
        names2.addAll(insertedRequestParameters.getNames());
        names2.addAll(Collections.list(names));
        return Collections.enumeration(names2);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] superValues = super.getParameterValues(name);
        if (superValues == null) {
            // A missing wrapped value is treated as empty so the concatenation has two arrays to
            // join.
            superValues = new String[0];
        }
        // prepend any inserted request parameter values to those of the wrapped request
        final String[] values = ArrayUtilities.concatenateArrays(insertedRequestParameters.get(name), superValues);
        // Null is returned when neither layer has the name, as getParameterValues does for an
        // absent parameter. For example, inserted a=1 with wrapped a=2,3 gives ["1","2","3"].
        return (values.length > 0) ? values : null;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        final Map<String, String[]> superParameters = super.getParameterMap();

        // merge the inserted request parameters into the combined request parameters
        final RequestParameters allParameters = new RequestParameters();
        allParameters.copyFrom(insertedRequestParameters);
        for (Map.Entry<String, String[]> superParameter : superParameters.entrySet()) {
            // the wrapped request's values follow any inserted values
            allParameters.append(superParameter.getKey(), superParameter.getValue());
        }

        final Map<String, String[]> map = new HashMap<String, String[]>();
        for (String name : allParameters.getNames()) {
            map.put(name, allParameters.get(name));
        }
        // The result is a fresh read-only map. The arrays in it come from allParameters, which is
        // a merged copy built only for this call.
        return Collections.unmodifiableMap(map);
    }

}
