package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.UnsupportedStandardCharsetException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.util.URLDecodingFailedException;
import com.solvadex.obcommon.util.URLEncodingUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.core.UnsupportedMimicStateOperationException;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestState;
import com.solvadex.obmimic.substate.servlet.RequestParameters;
import com.solvadex.obmimic.substate.servlet.http.Cookies;
import com.solvadex.obmimic.substate.servlet.http.HttpHeaders;
import com.solvadex.obmimic.substate.servlet.http.HttpServletRequestAuthentication;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionDetails;
import com.solvadex.obmimic.support.servlet.EndPoint;
import com.solvadex.obmimic.support.servlet.InvalidURLEncodedStringException;
import com.solvadex.obmimic.support.servlet.ServletInputStreamStateBodyContentChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletInputStreamStateListenerAdapter;
import com.solvadex.obmimic.support.servlet.ServletRequestRelativeURIChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletRequestRelativeURIListenerAdapter;
import com.solvadex.obmimic.support.servlet.URLEncodedRequestParameters;
import com.solvadex.obmimic.support.servlet.http.CookiesChangedEvent;
import com.solvadex.obmimic.support.servlet.http.CookiesListenerAdapter;
import com.solvadex.obmimic.support.servlet.http.DuplicateSessionTrackingCookieException;
import com.solvadex.obmimic.support.servlet.http.HttpFirstLine;
import com.solvadex.obmimic.support.servlet.http.HttpSessionDetailsChangedEvent;
import com.solvadex.obmimic.support.servlet.http.HttpSessionDetailsListenerAdapter;
import com.solvadex.obmimic.support.servlet.http.InvalidHttpFirstLineException;
import com.solvadex.obmimic.support.servlet.http.MalformedHttpFirstLineException;
import com.solvadex.obmimic.support.servlet.mime.MimeUtilities;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * State of an HttpServletRequest mimic.
 */
public class HttpServletRequestState extends ServletRequestState {

    /** Messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    HttpServletRequestState.class);

    public static boolean z;

    // General request properties

    /**
     * The HTTP method name (e.g. "POST"). Defaults to "GET".
     */
    private String httpMethodName;

    /**
     * First line URL end-point. {@code null} if no host name is specified.
     */
    private EndPoint firstLineURLEndPoint;

    /**
     * The explicit HTTP first line query (i.e. everything after the '?').
     * {@code null} if no explicit HTTP first line query has been specified.
     */
    private String explicitQueryString;

    /**
     * The implied query string derived from the request parameters.
     * {@code null} if no implied query string has been derived. This field is
     * populated when {@link #ensureRequestParametersReady()} is called before
     * the request parameters have been accessed.
     */
    private String impliedQueryString;

    // Headers

    private final HttpHeaders headers;

    // Cookies

    /**
     * Cookies version supported. The value is either {@code null} (meaning no
     * version is explicitly supported), 0 or 1. When not {@code null}, a
     * "Cookie2" request header with this version is present.
     */
    private Integer supportedCookiesVersion;

    /**
     * Cookies version (0 or 1) used to generate the "Cookie" request header.
     * Defaults to zero.
     */
    private int cookiesVersion;

    private final Cookies cookies;

    // Session tracking

    private final HttpSessionDetails sessionDetails;

    // Authentication

    private final HttpServletRequestAuthentication authenticationDetails;

    // Special properties

    /**
     * The associated response, as set by
     * {@link #setAssociatedResponse(HttpServletResponse)}. This is
     * {@code null} by default.
     */
    private HttpServletResponse associatedResponse;

    /**
     * Explicit response committed override.
     */
    private Boolean explicitResponseCommitted;

    /**
     * Creates an HttpServletRequestState.
     */
    public HttpServletRequestState() {
        // Add a listener to the servlet parts of the relative URI to notify
        // any associated response of changes to the request URL.
        getRelativeURI().addServletRequestRelativeURIListener(
                new ServletRequestRelativeURIListenerAdapter() {
                    @Override
                    public void servletRequestRelativeURIChanged(
                            ServletRequestRelativeURIChangedEvent event) {
                        super.servletRequestRelativeURIChanged(event);
                        updateResponseRequestURL();
                    }
                });

        // Add a listener to the request input stream body content to update
        // the content length header.
        getInputStream().getMimicState().addServletInputStreamStateListener(
                new ServletInputStreamStateListenerAdapter() {
                    @Override
                    public void bodyContentChanged(
                            ServletInputStreamStateBodyContentChangedEvent event) {
                        super.bodyContentChanged(event);
                        updateContentLengthHeader();
                    }
                });

        // Set the HTTP method name.
        httpMethodName = "GET";

        // Set the first line URL end-point.
        firstLineURLEndPoint = null;
        explicitQueryString = null;
        impliedQueryString = null;

        // Initialize headers.
        headers = new HttpHeaders();

        // Set the Cookies version properties.
        supportedCookiesVersion = null;
        cookiesVersion = 0;

        // Initialize cookies.
        cookies = new Cookies();

        // Add a listener to cookies.
        cookies.addCookiesListener(new CookiesListenerAdapter() {
            @Override
            public void cookiesChanged(CookiesChangedEvent event) {
                super.cookiesChanged(event);
                updateCookieHeader();
                // The cookie header is rebuilt before the session ID is read from cookies, so the
                // header stays current even if a duplicate or undecodable JSESSIONID cookie makes
                // the second call throw.
                updateSessionIdFromCookie();
            }
        });

        // Initialize session tracking.
        sessionDetails = new HttpSessionDetails();
        // Set the servlet context for the Session Details.
        sessionDetails.setServletContext(super.getServletContext());

        // Add a listener to the Session Details to notify any associated
        // response of any session tracking changes.
        sessionDetails.addHttpSessionDetailsListener(
                new HttpSessionDetailsListenerAdapter() {
                    @Override
                    public void sessionTrackingChanged(
                            HttpSessionDetailsChangedEvent event) {
                        super.sessionTrackingChanged(event);
                        updateResponseSessionTracking();
                    }
                });

        // Initialize authentication details.
        authenticationDetails = new HttpServletRequestAuthentication();

        // Set other fields.
        associatedResponse = null;
        explicitResponseCommitted = null;

        // Set the initial host header, etc.
        updateHostHeader();
        updateContentTypeHeader();
        updateContentLengthHeader();
        updateAcceptLanguageHeader();
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        // Immediately clear the associated response...
        associatedResponse = null;
        // ...so that the call to copyFrom does not update it.
        copyFrom(new HttpServletRequestState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>Note that the associated response is not copied.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        validateCopyFromArgument(other);

        // A copy from itself is skipped, since copying sub-objects onto themselves could clear
        // them before they are read.
        if (other != this) {
            // Copy all properties from the ServletRequestState.
            super.copyFrom(other);

            HttpServletRequestState state = ClassUtilities.castKnownInstance(
                    HttpServletRequestState.class, other);

            // General request properties
            // * including HTTP method name, first line URL end-point and query
            httpMethodName = state.getHttpMethodName();
            firstLineURLEndPoint = state.getFirstLineURLEndPoint();
            explicitQueryString = state.getExplicitQueryString();
            impliedQueryString = state.getImpliedQueryString();

            // Cookies (dependent upon headers)
            // * including supported Cookies version and Cookies version
            supportedCookiesVersion = state.getSupportedCookiesVersion();
            cookiesVersion = state.getCookiesVersion();
            // Copying the cookies fires the cookies listener, which rebuilds the "Cookie" header
            // and can set the session ID requested by cookie; this happens before the session
            // details are copied, so that copy overwrites it.
            cookies.copyFrom(state.getCookies());

            // Session details (dependent upon headers and cookies)
            // * removeAll and copy all sub-contents
            sessionDetails.copyFrom(state.getSessionDetails());

            // Authentication details (dependent upon headers)
            // * removeAll and copy all sub-contents
            // * includes authentication type
            authenticationDetails.copyFrom(state.getAuthenticationDetails());

            // Special properties

            // Do not update the associated response.

            // Explicit response committed override
            explicitResponseCommitted = state.getExplicitResponseCommitted();

            // ServletRequest
            updateResponseRequestURL();

            // Headers (dependent upon the above, since the above update the
            // headers)
            // * i.e. headers must be copied last
            headers.copyFrom(state.getHeaders());
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Properties that are set with a default value are checked, so that
     * differences between explicitly set and default values are handled.</p>
     */
    @Override
    protected boolean internalEquals(Object other) {
        if (!super.internalEquals(other)) {
            return false;
        }

        // The superclass check has already confirmed that other is an instance of this class, so
        // this cast is safe.
        HttpServletRequestState state = (HttpServletRequestState) other;

        // General request properties
        // * including HTTP method name, first line URL end-point and query
        if (!ObjectUtilities.equals(httpMethodName, state.httpMethodName)) {
            return false;
        }
        if (!ObjectUtilities.equals(firstLineURLEndPoint,
                state.firstLineURLEndPoint)) {
            return false;
        }
        if (!ObjectUtilities.equals(explicitQueryString,
                state.explicitQueryString)) {
            return false;
        }
        if (!ObjectUtilities.equals(impliedQueryString,
                state.impliedQueryString)) {
            return false;
        }

        // Headers (dependent upon the above, since the above update the headers
        // but not vice-versa)
        // * see below, for the end

        // Cookies (dependent upon headers)
        // * including supported Cookies version and Cookies version
        if (!ObjectUtilities.equals(supportedCookiesVersion,
                state.supportedCookiesVersion)) {
            return false;
        }
        if (cookiesVersion != state.cookiesVersion) {
            return false;
        }
        if (!cookies.equals(state.cookies)) {
            return false;
        }

        // Session details (dependent upon headers and cookies)
        if (!sessionDetails.equals(state.sessionDetails)) {
            return false;
        }

        // Authentication details (dependent upon headers)
        // * includes authentication type
        if (!authenticationDetails.equals(state.authenticationDetails)) {
            return false;
        }

        // Special properties

        // Do not check the associated response.

        // Explicit response committed override
        if (!ObjectUtilities.equals(explicitResponseCommitted,
                state.explicitResponseCommitted)) {
            return false;
        }

        // Headers (dependent upon the above, since the above update the headers
        // but not vice-versa)
        if (!headers.equals(state.headers)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Properties that are set with a default value are checked, so that
     * differences between explicitly set and default values are handled.</p>
     */
    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                // General request properties
                httpMethodName,
                firstLineURLEndPoint,
                explicitQueryString,
                impliedQueryString,
                // Headers
                headers,
                // Cookies
                supportedCookiesVersion,
                cookiesVersion,
                cookies,
                // Session details
                sessionDetails,
                // Authentication details
                authenticationDetails,
                // Special properties
                // * associated response is ignored
                explicitResponseCommitted);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean useBodyContentAsRequestParameters() {
        Boolean specialTestOnlyUseBodyContentAsRequestParameters =
                getSpecialTestOnlyUseBodyContentAsRequestParameters();

        if (specialTestOnlyUseBodyContentAsRequestParameters != null) {
            return specialTestOnlyUseBodyContentAsRequestParameters;
        } else {
            // Body content is used as parameters only for a "POST" request whose MIME type is
            // application/x-www-form-urlencoded. The method name is matched case-sensitively and
            // the MIME type without regard to case; a test-only override, when set, takes
            // priority.
            boolean equals = "POST".equals(getHttpMethodName());
            boolean equalsIgnoreCase =
                    "application/x-www-form-urlencoded".equalsIgnoreCase(
                            MimeUtilities.extractMimeTypeName(
                                    getContentTypeMimeType()));
            return (equals && equalsIgnoreCase);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Initializes the request from the specified HTTP first line. This sets
     * the path, HTTP method name, scheme, first line URL end-point, session ID
     * requested by URL, explicit query string and protocol from the
     * {@code line}.
     *
     * @throws NullArgumentException if {@code line} is {@code null}.
     * @throws InvalidHttpFirstLineException if {@code line} is not a valid HTTP
     * first line.
     * @throws UnsupportedMimicStateOperationException if any of the request
     * parameters have already been accessed.
     * @throws UnsupportedMimicStateOperationException if the path from the
     * {@code line} cannot be set as the request URI.
     * @see HttpFirstLine
     */
    public void populateFromHttpFirstLine(String line) {
        if (line == null) {
            NullArgumentException e = new NullArgumentException("line");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Create an HttpFirstLine from the supplied line.
        HttpFirstLine firstLine;
        try {
            firstLine = new HttpFirstLine(line);
        } catch (MalformedHttpFirstLineException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            InvalidHttpFirstLineException invalidException =
                    new InvalidHttpFirstLineException(e.getMessage(), e);
            LoggingUtilities.logThrow(invalidException, Level.FINE);
            throw invalidException;
        }

        // Ensure that the request parameters have not already been accessed --
        // since part of the first line includes the query string (if any),
        // that is actually part of the request parameters.
        if (isRequestParametersAlreadyAccessed()) {
            String message = MESSAGES.getMessage(
                    "POPULATE_FROM_HTTP_LINE_AFTER_REQUEST_PARAMETERS_ACCESSED");
            UnsupportedMimicStateOperationException e =
                    new UnsupportedMimicStateOperationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Populate the URI.
        try {
            // A first line with no path, such as "GET * HTTP/1.1" or an authority-only form, still
            // sets the URI through an empty container-relative path.
            if (firstLine.getPath() == null) {
                // Set the default URI using an empty path.
                setURIFromEncodedContainerRelativePath("");
            } else {
                // Set the URI using the path from the first line.
                setURIFromEncodedContainerRelativePath(firstLine.getPath());
            }
        } catch (UnsupportedMimicStateOperationException e) {
            // Cannot determine the context path.
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage(
                    "POPULATE_FROM_HTTP_LINE_UNACCEPTABLE_FOR_CONTEXT", line);
            UnsupportedMimicStateOperationException unsupportedException =
                    new UnsupportedMimicStateOperationException(message, e);
            LoggingUtilities.logThrow(unsupportedException, Level.FINE);
            throw unsupportedException;
        }

        // Populate all other first line properties.

        setHttpMethodName(firstLine.getHttpMethod());

        // Set the first line scheme.
        setScheme(firstLine.getScheme());

        // Set request first line host.
        if (firstLine.getHost() == null) {
            // No host in the first line means the request URL falls back to the server end-point;
            // see getRequestURL.
            setFirstLineURLEndPoint(null);
        } else {
            setFirstLineURLEndPoint(new EndPoint(firstLine.getHost(),
                    null, firstLine.getPort()));
        }

        // Set only the session ID requested by URL (if any), and not the
        // session ID requested by cookie or current session ID.
        getSessionDetails().setSessionIdRequestedByURL(
                firstLine.getSessionId());

        // Set request first line query.
        setExplicitQueryString(firstLine.getQueryString());

        // Set HTTP first line protocol and version.
        setProtocol(firstLine.getProtocol());
    }

    /**
     * Sets the HTTP method name (e.g. "POST").
     *
     * @param newHttpMethodName the HTTP method name.
     */
    public void setHttpMethodName(String newHttpMethodName) {
        httpMethodName = newHttpMethodName;
    }

    /**
     * Returns the HTTP method name (e.g. "POST"). The HTTP method defaults to
     * "GET".
     *
     * @return the HTTP method name (see above).
     */
    public String getHttpMethodName() {
        return httpMethodName;
    }

    /**
     * Sets the first line URL end-point (i.e. host name and port). Use
     * {@code null} to indicate that no host name or port is explicitly
     * specified in the URL.
     *
     * <p>The {@link HttpServletResponse} associated with this request is
     * updated accordingly.</p>
     *
     * @param newFirstLineURLEndPoint the first line URL end-point (host name
     * and port) (may be {@code null}).
     * @see #getFirstLineURLEndPoint()
     */
    public void setFirstLineURLEndPoint(EndPoint newFirstLineURLEndPoint) {
        firstLineURLEndPoint = newFirstLineURLEndPoint;
        updateResponseRequestURL();
    }

    /**
     * Returns the URL end-point (i.e. host name and port) specified in the
     * first line of the HTTP request (if any).
     *
     * @return the URL end-point (host name and port) specified in the first
     * line of the HTTP request (or {@code null} if no host name or port is
     * explicitly specified in the request's first line).
     * @see #setFirstLineURLEndPoint(com.solvadex.obmimic.support.servlet.EndPoint)
     */
    public EndPoint getFirstLineURLEndPoint() {
        return firstLineURLEndPoint;
    }

    /**
     * Returns the URL as it would appear in the first line of the HTTP
     * request. In particular:
     *
     * <ul>
     * <li><p>If no first line URL end-point is set (i.e.
     * {@link #getFirstLineURLEndPoint() firstLineURLEndPoint} is
     * {@code null}), only the container-relative URI is returned.</p></li>
     * <li><p>Otherwise an absolute URL is returned, formed from the scheme
     * (an empty string if {@link #getScheme()} returns {@code null}), the
     * first line URL end-point and the container-relative URI.</p></li>
     * </ul>
     *
     * @return the first line URL (see above).
     * @see #getRequestURL()
     */
    public String getFirstLineURL() {
        EndPoint firstLineURLEndPoint = getFirstLineURLEndPoint();
        String asContainerRelativeURI =
                getRelativeURI().getAsContainerRelativeURI();

        if (firstLineURLEndPoint == null) {
            return asContainerRelativeURI;
        } else {
            StringBuilder builder = new StringBuilder();
            if (getScheme() != null) {
                builder.append(getScheme());
            }
            builder.append(':');
            builder.append('/');
            builder.append('/');
            builder.append(firstLineURLEndPoint.toUrlHostString());
            builder.append(asContainerRelativeURI);
            return builder.toString();
        }
    }

    /**
     * Returns an absolute URL based on the scheme, host and port, and URI.
     * Specifically, the scheme and URI are taken from {@link #getScheme()}
     * and {@link #getRelativeURI()}, and either the first line URL end-point or
     * the server end-point (respectively, if the former is specified, otherwise
     * the latter) is used to form the host and port component of the URL.
     *
     * @return an absolute URL based on the scheme, host and port, and URI.
     * @see #getFirstLineURL()
     * @see javax.servlet.http.HttpServletRequest#getRequestURL
     */
    public String getRequestURL() {
        StringBuilder builder = new StringBuilder();
        if (getScheme() != null) {
            builder.append(getScheme());
        }
        builder.append(':');
        builder.append('/');
        builder.append('/');
        if (getFirstLineURLEndPoint() == null) {
            builder.append(getServerEndPoint().toUrlHostString());
        } else {
            builder.append(getFirstLineURLEndPoint().toUrlHostString());
        }
        builder.append(getRelativeURI().getAsContainerRelativeURI());
        return builder.toString();
    }

    /**
     * Sets an explicit HTTP first line query (i.e. everything after the '?').
     * If {@code null}, there is no explicit query in the URL of the HTTP first
     * line and the request parameters are cleared.
     *
     * <p>Otherwise the request parameters are replaced by those decoded from
     * the string; if the string cannot be decoded, the request parameters are
     * left unchanged.</p>
     *
     * @param newExplicitQueryString the explicit HTTP first line query (may be
     * {@code null}).
     * @throws UnsupportedMimicStateOperationException if the request parameters
     * have already been {@link #isRequestParametersAlreadyAccessed()
     * accessed}.
     * @see #getExplicitQueryString()
     */
    public void setExplicitQueryString(String newExplicitQueryString) {
        if (isRequestParametersAlreadyAccessed()) {
            String message = MESSAGES.getMessage(
                    "SET_EXPLICIT_QUERY_STRING_AFTER_REQUEST_PARAMETERS_ACCESSED");
            UnsupportedMimicStateOperationException e =
                    new UnsupportedMimicStateOperationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        explicitQueryString = newExplicitQueryString;

        // A null query string clears all request parameters, even if they were set on their own.
        if (newExplicitQueryString == null) {
            // Clear all to represent nothing.
            getRequestParameters().clear();
        } else {
            URLEncodedRequestParameters parameters;
            // A query string that can't be decoded is still stored as the explicit query string,
            // but the request parameters keep their earlier values.
            try {
                parameters = new URLEncodedRequestParameters(
                        newExplicitQueryString, "US-ASCII");
            } catch (IllegalArgumentException e) {
                // Ignore errors decoding the string and leave the parameters.
                return;
            } catch (InvalidURLEncodedStringException e) {
                // Ignore errors decoding the string and leave the parameters.
                return;
            } catch (UnsupportedEncodingException e) {
                // Handle unexpected exception.
                LoggingUtilities.logCatch(e, Level.FINE);
                UnsupportedStandardCharsetException unsupportedException =
                        new UnsupportedStandardCharsetException("US-ASCII", e);
                LoggingUtilities.logThrow(unsupportedException, Level.FINE);
                throw unsupportedException;
            }

            // Copy parameters.
            getRequestParameters().clear();
            getRequestParameters().append(parameters);
        }
    }

    /**
     * Sets an explicit HTTP first line query (i.e. everything after the '?')
     * from the specified request parameters, and copies those parameters into
     * the request parameters.
     *
     * @param newRequestParameters the request parameters.
     * @throws NullArgumentException if {@code newRequestParameters} is
     * {@code null}.
     * @throws UnsupportedMimicStateOperationException if the request parameters
     * have already been {@link #isRequestParametersAlreadyAccessed()
     * accessed}.
     */
    public void setExplicitQueryString(
            RequestParameters newRequestParameters) {
        if (newRequestParameters == null) {
            NullArgumentException e =
                    new NullArgumentException("newRequestParameters");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (isRequestParametersAlreadyAccessed()) {
            String message = MESSAGES.getMessage(
                    "SET_EXPLICIT_QUERY_STRING_AFTER_REQUEST_PARAMETERS_ACCESSED");
            UnsupportedMimicStateOperationException e =
                    new UnsupportedMimicStateOperationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Convert the new request parameters to URL-encoded form.
        URLEncodedRequestParameters parameters;
        try {
            parameters = newRequestParameters.toURLEncodedRequestParameters(
                    "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            UnsupportedStandardCharsetException unsupportedException =
                    new UnsupportedStandardCharsetException("US-ASCII", e);
            LoggingUtilities.logThrow(unsupportedException, Level.FINE);
            throw unsupportedException;
        }

        // Set the explicit query string.
        explicitQueryString = parameters.getEncodedString();

        // Copy the new request parameters.
        getRequestParameters().copyFrom(newRequestParameters);
    }

    /**
     * Returns the explicitly specified HTTP first line query (i.e. everything
     * after the '?').
     *
     * @return the explicitly specified HTTP first line query, or {@code null}
     * if no HTTP first line query has been explicitly specified.
     * @see #setExplicitQueryString(java.lang.String)
     */
    public String getExplicitQueryString() {
        return explicitQueryString;
    }

    /** {@inheritDoc} */
    @Override
    public void ensureRequestParametersReady() {
        // The implied query string is captured only the first time, before the parameters are
        // fixed, so later calls keep the value from that moment.
        if (!isRequestParametersAlreadyAccessed()) {
            // Derive the implied query string for the current request
            // parameters.
            impliedQueryString = deriveQueryStringForCurrentRequestParameters();
        }
        super.ensureRequestParametersReady();
    }

    /**
     * Returns the implied query string derived from the
     * {@link #getRequestParameters() request parameters} when
     * {@link #ensureRequestParametersReady()} was called before the request
     * parameters were accessed.
     *
     * @return the implied query string, or {@code null} if none has been
     * derived or there were no request parameters.
     * @see #getExplicitQueryString()
     * @see #ensureRequestParametersReady()
     */
    public String getImpliedQueryString() {
        return impliedQueryString;
    }

    /**
     * Returns the query string for the HTTP request. This is the
     * {@link #getExplicitQueryString() explicit query string} if explicitly
     * set, otherwise the {@link #getImpliedQueryString() implied query string}
     * if the request parameters have been
     * {@link #isRequestParametersAlreadyAccessed() accessed}, and otherwise a
     * query string derived now from the current
     * {@link #getRequestParameters() request parameters} -- returning
     * {@code null} if there are no parameters.
     *
     * @return the query string (see above), in
     * application/x-www-form-urlencoded form (or {@code null} if none).
     */
    public String getQueryString() {
        // The explicit query string takes priority even if the request parameters have since been
        // changed by other means.
        if (getExplicitQueryString() != null) {
            return getExplicitQueryString();
        } else if (isRequestParametersAlreadyAccessed()) {
            return getImpliedQueryString();
        } else {
            // Before the parameters are accessed this is worked out on each call, so it reflects
            // any parameter changes made up to that point.
            return deriveQueryStringForCurrentRequestParameters();
        }
    }

    /**
     * Derives a query string for the current {@link #getRequestParameters()
     * request parameters}.
     *
     * @return a query string derived from the current request parameters, in
     * application/x-www-form-urlencoded form (or {@code null} if none).
     */
    protected String deriveQueryStringForCurrentRequestParameters() {
        // No parameters gives null rather than an empty string, which means "no query".
        if (getRequestParameters().isEmpty()) {
            return null;
        } else {
            // The following should never fail.
            try {
                return getRequestParameters().toURLEncodedRequestParameters(
                        "US-ASCII").getEncodedString();
            } catch (UnsupportedEncodingException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                UnsupportedStandardCharsetException unsupportedException =
                        new UnsupportedStandardCharsetException("US-ASCII", e);
                LoggingUtilities.logThrow(unsupportedException, Level.FINE);
                throw unsupportedException;
            }
        }
    }

    /**
     * Returns the HTTP headers for this request.
     *
     * @return the HTTP headers.
     */
    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Sets the supported cookies version. The "Cookie2" request header is
     * removed from the {@link #getHeaders() headers} and then added (if the
     * new version is not {@code null}) with the new version.
     *
     * @param newSupportedCookiesVersion the cookies version supported
     * ({@code null}, 0 or 1).
     * @throws IllegalArgumentException if {@code newSupportedCookiesVersion}
     * has a value other than {@code null}, 0 or 1.
     * @see #getSupportedCookiesVersion()
     */
    public void setSupportedCookiesVersion(Integer newSupportedCookiesVersion) {
        // The allowed values match the documented supported versions of null, 0 or 1; any other
        // value throws before the field or headers change.
        if ((newSupportedCookiesVersion != null)
                && (newSupportedCookiesVersion != 0)
                && (newSupportedCookiesVersion != 1)) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage(
                    "ILLEGAL_SUPPORTED_COOKIES_VERSION",
                    newSupportedCookiesVersion));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        supportedCookiesVersion = newSupportedCookiesVersion;

        // Update the HTTP request "Cookie2" header.
        getHeaders().remove("Cookie2");
        if (supportedCookiesVersion != null) {
            getHeaders().add("Cookie2",
                    "$Version=\"" + supportedCookiesVersion + "\"");
        }
    }

    /**
     * Returns the cookies version supported. A value of {@code null} means that
     * no particular cookies version is supported.
     *
     * @return the cookies version supported (see above).
     * @see #setSupportedCookiesVersion(java.lang.Integer)
     */
    public Integer getSupportedCookiesVersion() {
        return supportedCookiesVersion;
    }

    /**
     * Sets the cookies version used to generate the HTTP {@code Cookie}
     * request header. The default value for this property is zero.
     *
     * <p>If the cookies version is changed, the HTTP {@code Cookie} request
     * header is regenerated.</p>
     *
     * @param newCookiesVersion the new cookies version (0 or 1).
     * @throws IllegalArgumentException if {@code newCookiesVersion} is not 0 or
     * 1.
     * @see #getCookiesVersion()
     */
    public void setCookiesVersion(int newCookiesVersion) {
        if ((newCookiesVersion != 0) && (newCookiesVersion != 1)) {
            IllegalArgumentException e =
                    new IllegalArgumentException(MESSAGES.getMessage(
                    "ILLEGAL_COOKIES_VERSION", newCookiesVersion));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The header is rebuilt only when the version actually changes; setting the same value
        // does nothing.
        if (newCookiesVersion != cookiesVersion) {
            cookiesVersion = newCookiesVersion;
            updateCookieHeader();
        }
    }

    /**
     * Returns the cookies version used to generate the HTTP {@code Cookie}
     * request header.
     *
     * @return the cookies version (0 by default).
     * @see #setCookiesVersion(int)
     */
    public int getCookiesVersion() {
        return cookiesVersion;
    }

    /**
     * Returns the HTTP request cookies.
     *
     * <p>The {@link #getHeaders() HTTP request headers} are automatically
     * updated each time the cookies change (as is the session ID requested by
     * cookie in the {@link #getSessionDetails() session details}).</p>
     *
     * @return the HTTP request cookies.
     */
    public Cookies getCookies() {
        return cookies;
    }

    /**
     * Returns the session state of the request.
     *
     * @return the session state.
     */
    public HttpSessionDetails getSessionDetails() {
        return sessionDetails;
    }

    /**
     * Returns the HTTP authentication details of the request.
     *
     * @return the HTTP authentication details.
     */
    public HttpServletRequestAuthentication getAuthenticationDetails() {
        return authenticationDetails;
    }

    /**
     * Sets the associated response. The session tracking and request URL of
     * the response are updated accordingly.
     *
     * @param newAssociatedResponse the associated response (or {@code null}).
     * @see #getAssociatedResponse()
     */
    public void setAssociatedResponse(HttpServletResponse newAssociatedResponse) {
        associatedResponse = newAssociatedResponse;
        updateResponseSessionTracking();
        updateResponseRequestURL();
    }

    /**
     * Returns the response currently associated with this state. This is set by
     * {@link #setAssociatedResponse(HttpServletResponse)}.
     *
     * @return the associated response (or {@code null} if none).
     * @see #setAssociatedResponse(HttpServletResponse)
     */
    public HttpServletResponse getAssociatedResponse() {
        return associatedResponse;
    }

    /**
     * Sets an override for the return value of {@link #isResponseCommitted()}.
     *
     * @param newExplicitResponseCommitted the explicit response committed state
     * (may be {@code null} to indicate that the value of
     * {@link #getAssociatedResponse() associatedResponse}{@code .}
     * {@link HttpServletResponse#isCommitted() isCommitted()} should be used
     * instead).
     * @see #getExplicitResponseCommitted()
     */
    public void setExplicitResponseCommitted(Boolean newExplicitResponseCommitted) {
        explicitResponseCommitted = newExplicitResponseCommitted;
    }

    /**
     * Returns the explicit override for the return value of
     * {@link #isResponseCommitted()}.
     *
     * @return the explicit response committed state (may be {@code null}).
     * @see #setExplicitResponseCommitted(java.lang.Boolean)
     */
    public Boolean getExplicitResponseCommitted() {
        return explicitResponseCommitted;
    }

    /**
     * Returns an indication of whether any response associated with this state
     * is committed at the current point in time. The return value of this
     * method is based on {@link #getExplicitResponseCommitted()}, if set to
     * something other than {@code null}, and otherwise the return value of
     * {@link #getAssociatedResponse() associatedResponse}{@code .}
     * {@link HttpServletResponse#isCommitted() isCommitted()} if there is an
     * associated response, or {@code false} if there is no associated response.
     *
     * @return whether a response is committed (see above).
     * @see #setAssociatedResponse(HttpServletResponse)
     * @see #setExplicitResponseCommitted(Boolean)
     * @see HttpServletResponse#isCommitted()
     */
    public boolean isResponseCommitted() {
        // Use the explicitly set response committed state, if any.
        if (getExplicitResponseCommitted() != null) {
            // A non-null explicit override wins even when an associated response exists.
            return getExplicitResponseCommitted();
        }

        // If there is an associated response, obey that.
        if (getAssociatedResponse() != null) {
            // With no override and no associated response, the result is false.
            return getAssociatedResponse().isCommitted();
        }

        // By default, the response is not committed.
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The session details servlet context is also updated to the same
     * value.</p>
     */
    @Override
    public void setServletContext(ServletContext newServletContext) {
        super.setServletContext(newServletContext);
        // Update other servlet context.
        getSessionDetails().setServletContext(newServletContext);
    }

    /**
     * {@inheritDoc}
     *
     * <p>The associated response (if any) is updated accordingly.</p>
     */
    @Override
    public void setScheme(String newScheme) {
        super.setScheme(newScheme);
        updateResponseRequestURL();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The {@link #updateHostHeader() host header} is updated accordingly.</p>
     * <p>The associated response (if any) is updated accordingly.</p>
     */
    @Override
    public void setServerEndPoint(EndPoint newServerEndPoint) {
        super.setServerEndPoint(newServerEndPoint);
        // The "Host" header follows the server end-point, not the first-line end-point.
        updateHostHeader();
        updateResponseRequestURL();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The {@link #updateContentTypeHeader() content type header} is updated
     * accordingly.</p>
     */
    @Override
    public void setContentTypeMimeType(String newContentTypeMimeType) {
        super.setContentTypeMimeType(newContentTypeMimeType);
        updateContentTypeHeader();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The {@link #updateContentTypeHeader() content type header} is updated
     * accordingly.</p>
     */
    @Override
    public void setContentTypeCharacterEncoding(String newContentTypeCharacterEncoding) {
        super.setContentTypeCharacterEncoding(newContentTypeCharacterEncoding);
        updateContentTypeHeader();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The {@link #updateContentLengthHeader() content length header} is
     * updated accordingly.</p>
     */
    @Override
    public void setContentLength(boolean explicit, Integer length) {
        super.setContentLength(explicit, length);
        updateContentLengthHeader();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The {@link #updateAcceptLanguageHeader() accept-language header}
     * is updated accordingly.</p>
     */
    @Override
    public void setLocales(Locale... newLocales) {
        super.setLocales(newLocales);
        updateAcceptLanguageHeader();
    }

    /**
     * Updates any HTTP "Host" request header according to the server
     * end-point.
     */
    protected void updateHostHeader() {
        getHeaders().remove("Host");

        String hostName = getServerEndPoint().getHostName();
        // A missing or blank host name leaves no "Host" header at all; with host "example.com" and
        // port 8080 the value is "example.com:8080".
        if ((hostName != null)
                && !StringUtilities.isEmptyOrBlank(hostName)) {
            StringBuilder builder = new StringBuilder();
            builder.append(hostName);
            Integer port = getServerEndPoint().getPort();
            if (port != null) {
                builder.append(':');
                // The port is unboxed so that the number is appended as an int; it is never null
                // here.
                builder.append((int) port);
            }
            getHeaders().add("Host", builder.toString());
        }
    }

    /**
     * Updates any HTTP "Content-Type" request header according to the content
     * type attributes.
     */
    protected void updateContentTypeHeader() {
        getHeaders().remove("Content-Type");

        String contentTypeMimeType = getContentTypeMimeType();
        String contentTypeCharacterEncoding = getContentTypeCharacterEncoding();
        if (contentTypeMimeType != null) {
            StringBuilder builder = new StringBuilder();
            // Add the content type MIME type.
            builder.append(contentTypeMimeType.toLowerCase(Locale.US));

            // Add the content type character encoding.
            if (contentTypeCharacterEncoding != null) {
                builder.append("; charset=");
                builder.append(contentTypeCharacterEncoding.toUpperCase(
                        Locale.US));
            }

            // Set the HTTP header.
            getHeaders().add("Content-Type", builder.toString());
        }
    }

    /**
     * Updates any HTTP "Content-Length" request header according to the content
     * length.
     */
    protected void updateContentLengthHeader() {
        getHeaders().remove("Content-Length");

        Integer contentLength = getContentLength();
        if (contentLength != null) {
            getHeaders().add("Content-Length", contentLength.toString());
        }
    }

    /**
     * Updates any HTTP "Accept-Language" request header according to the
     * locales.
     */
    protected void updateAcceptLanguageHeader() {
        getHeaders().remove("Accept-Language");

        // Add all locales to an Accept-Language value.
        Locale[] locales = getLocales();
        StringBuilder builder = new StringBuilder();
        // Quality values start at 0.9 and drop by 0.1 for each locale that is written, stopping at
        // 0.1; three locales give q=0.9, q=0.8 and q=0.7, and every locale from the ninth on gets
        // q=0.1.
        int qualityValue = 9;
        for (Locale locale : locales) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();
            // Locales with an empty language are skipped and don't use up a quality value.
            if (language.length() > 0) {
                if (builder.length() > 0) {
                    // Add a locale separator.
                    builder.append(", ");
                }
                builder.append(language);
                if (country.length() > 0) {
                    builder.append('-');
                    builder.append(country);
                }
                if (!StringUtilities.isNullEmptyOrBlank(variant)) {
                    builder.append('-');
                    builder.append(variant);
                }

                // Add a quality value, reducing the value (down to 0.1) for
                // each subsequent locale.
                builder.append(";q=0.");
                builder.append(qualityValue);
                if (qualityValue > 1) {
                    qualityValue--;
                }
            }
        }

        // With no usable locale, the "Accept-Language" header is left out rather than sent empty.
        if (builder.length() > 0) {
            getHeaders().add("Accept-Language", builder.toString());
        }
    }

    /**
     * Updates the HTTP request "Cookie" header according to the HTTP request
     * Cookies.
     */
    protected void updateCookieHeader() {
        getHeaders().remove("Cookie");
        if (!getCookies().isEmpty()) {
            String cookieHeaderValue;
            // Any version other than 0 uses the version 1 format; the setter allows only 0 or 1.
            if (getCookiesVersion() == 0) {
                cookieHeaderValue =
                        getCookies().toVersionZeroCookieHeaderValue();
            } else {
                cookieHeaderValue =
                        getCookies().toVersionOneCookieHeaderValue();
            }
            getHeaders().add("Cookie", cookieHeaderValue);
        }
    }

    /**
     * Updates the HTTP session ID from Cookies, if a JSESSIONID Cookie is
     * present.
     */
    protected void updateSessionIdFromCookie() {
        Cookie[] cookies = getCookies().getCookies("JSESSIONID");

        // More than one JSESSIONID cookie is rejected. Because this runs inside the cookies
        // listener, the exception reaches whoever changed the cookies, after the "Cookie" header
        // has already been rebuilt.
        if (cookies.length > 1) {
            // There is more than one session tracking cookie.
            DuplicateSessionTrackingCookieException e =
                    new DuplicateSessionTrackingCookieException(MESSAGES.getMessage(
                    "DUPLICATE_SESSION_TRACKING_COOKIE"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A missing cookie or one with a null value leaves the session ID requested by cookie
        // unchanged rather than clearing it.
        if ((cookies.length > 0) && (cookies[0].getValue() != null)) {
            // We have the session ID cookie, so use it as the session ID
            // requested by cookie.
            String value = cookies[0].getValue();
            String sessionId;
            try {
                // The cookie value is URL-decoded as US-ASCII, so for example "abc%2Bdef" gives
                // "abc+def"; a value that can't be decoded throws.
                sessionId = URLEncodingUtilities.urlDecode(value, "US-ASCII");
            } catch (URLDecodingFailedException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                String message = MESSAGES.getMessage("JSESSIONID_DECODING_FAILED", value);
                InvalidURLEncodedStringException invalidException =
                        new InvalidURLEncodedStringException(message, e);
                LoggingUtilities.logThrow(invalidException, Level.FINE);
                throw invalidException;
            } catch (UnsupportedEncodingException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                UnsupportedStandardCharsetException unsupportedException =
                        new UnsupportedStandardCharsetException("US-ASCII", e);
                LoggingUtilities.logThrow(unsupportedException, Level.FINE);
                throw unsupportedException;
            }

            getSessionDetails().setSessionIdRequestedByCookie(sessionId);
        }
    }

    /**
     * Updates the associated response (if any) with the request URL (i.e.
     * {@link #getRequestURL()}).
     *
     * <p>For an HttpServletResponseMimic, the
     * {@link HttpServletResponseMimic#getMimicState()
     * HttpServletResponseState} is updated via its
     * {@link HttpServletResponseState#setExplicitRequestURL(java.lang.String)
     * setExplicitRequestURL} method.</p>
     */
    protected void updateResponseRequestURL() {
        HttpServletResponse associatedResponse = getAssociatedResponse();
        // Only mimic responses are updated; other HttpServletResponse types and null are ignored.
        if (associatedResponse instanceof HttpServletResponseMimic) {
            ((HttpServletResponseMimic) associatedResponse).getMimicState().
                    setExplicitRequestURL(getRequestURL());
        }
    }

    /**
     * Updates the associated response (if any) according to the session
     * tracking details.
     *
     * <p>For an HttpServletResponseMimic, the
     * {@link HttpServletResponseMimic#getMimicState()
     * HttpServletResponseState} is given the current session ID, whether a
     * session tracking cookie is required, and whether URL rewriting is
     * required, as determined by the {@link #getSessionDetails() session
     * details}.</p>
     *
     * @see HttpServletResponse#encodeRedirectURL(java.lang.String)
     * @see HttpServletResponse#encodeURL(java.lang.String)
     */
    protected void updateResponseSessionTracking() {
        HttpServletResponse associatedResponse = getAssociatedResponse();
        if (associatedResponse instanceof HttpServletResponseMimic) {
            HttpServletResponseState mimicState =
                    ((HttpServletResponseMimic) associatedResponse).getMimicState();
            // The response is given the session ID, whether a cookie is needed and whether URL
            // rewriting is needed, all taken from the current session details on every change, so
            // it always reflects the latest state.
            mimicState.setExplicitSessionId(
                    getSessionDetails().getCurrentSessionId());
            mimicState.setExplicitSessionTrackingCookieRequired(
                    getSessionDetails().useSessionTrackingCookieInResponse());
            mimicState.setExplicitUrlRewritingRequired(
                    getSessionDetails().useURLRewritingInResponse());
        }
    }
}
