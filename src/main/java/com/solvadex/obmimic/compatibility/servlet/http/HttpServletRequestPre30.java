package com.solvadex.obmimic.compatibility.servlet.http;

import com.solvadex.obmimic.compatibility.servlet.ServletRequestPre30;

import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

/**
 * An HttpServletRequestPre30 interface for specifying the HTTP-specific subset
 * of the methods (up to Java EE Servlet 2.5) available on real
 * {@link javax.servlet.http.HttpServletRequest HttpServletRequest} objects.
 * <p>
 * An HttpServletRequestPre30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 *
 * @see HttpServletRequest30
 * @see com.solvadex.obmimic.compatibility.servlet.ServletRequestPre30
 */
public interface HttpServletRequestPre30 extends ServletRequestPre30 {

    /**
     * Returns the name of the authentication scheme used to protect the
     * servlet, or null if the request was not authenticated.
     *
     * @return the authentication scheme name, or null.
     */
    public String getAuthType();

    /**
     * Returns the cookies sent with this request, or null if there are none.
     *
     * @return the request's cookies, or null.
     */
    public Cookie[] getCookies();

    /**
     * Returns the value of the specified request header as a date value (the
     * number of milliseconds since the epoch), or -1 if there is no such header.
     *
     * @param name the header name.
     * @return the header's date value, or -1.
     */
    public long getDateHeader(String name);

    /**
     * Returns the value of the specified request header, or null if there is
     * no such header.
     *
     * @param name the header name.
     * @return the header value, or null.
     */
    public String getHeader(String name);

    /**
     * Returns all the values of the specified request header.
     *
     * @param name the header name.
     * @return an enumeration of the header's values.
     */
    public Enumeration<String> getHeaders(String name);

    /**
     * Returns the names of all the request headers.
     *
     * @return an enumeration of the header names.
     */
    public Enumeration<String> getHeaderNames();

    /**
     * Returns the value of the specified request header as an int, or -1 if
     * there is no such header.
     *
     * @param name the header name.
     * @return the header's int value, or -1.
     */
    public int getIntHeader(String name);

    /**
     * Returns the name of the HTTP method of this request.
     *
     * @return the HTTP method name.
     */
    public String getMethod();

    /**
     * Returns the extra path information of the request URL, or null.
     *
     * @return the decoded path info, or null.
     */
    public String getPathInfo();

    /**
     * Returns the path info translated to a real path, or null.
     *
     * @return the translated path, or null.
     */
    public String getPathTranslated();

    /**
     * Returns the context path of the request URI.
     *
     * @return the context path.
     */
    public String getContextPath();

    /**
     * Returns the query string of the request URL, or null.
     *
     * @return the query string, or null.
     */
    public String getQueryString();

    /**
     * Returns the login of the authenticated user, or null.
     *
     * @return the remote user, or null.
     */
    public String getRemoteUser();

    /**
     * Returns whether the authenticated user is in the specified role.
     *
     * @param role the role name.
     * @return whether the user is in the role.
     */
    public boolean isUserInRole(String role);

    /**
     * Returns the principal of the authenticated user, or null.
     *
     * @return the user principal, or null.
     */
    public Principal getUserPrincipal();

    /**
     * Returns the session ID specified by the client, or null.
     *
     * @return the requested session ID, or null.
     */
    public String getRequestedSessionId();

    /**
     * Returns the part of the request URL from the protocol name up to the
     * query string.
     *
     * @return the request URI.
     */
    public String getRequestURI();

    /**
     * Reconstructs the URL the client used to make the request, without the
     * query string.
     *
     * @return the request URL.
     */
    public StringBuffer getRequestURL();

    /**
     * Returns the part of the request URL that calls the servlet.
     *
     * @return the decoded servlet path.
     */
    public String getServletPath();

    /**
     * Returns the current session of this request, creating one if
     * {@code create} is true and there is none.
     *
     * @param create whether to create a new session if there is none.
     * @return the session, or null.
     */
    public HttpSession getSession(boolean create);

    /**
     * Returns the current session of this request, creating one if there is
     * none.
     *
     * @return the session.
     */
    public HttpSession getSession();

    /**
     * Returns whether the requested session ID is still valid.
     *
     * @return whether the requested session ID is valid.
     */
    public boolean isRequestedSessionIdValid();

    /**
     * Returns whether the requested session ID came in as a cookie.
     *
     * @return whether the session ID came from a cookie.
     */
    public boolean isRequestedSessionIdFromCookie();

    /**
     * Returns whether the requested session ID came in as part of the request
     * URL.
     *
     * @return whether the session ID came from the URL.
     */
    public boolean isRequestedSessionIdFromURL();

    /**
     * Returns whether the requested session ID came in as part of the request
     * URL.
     *
     * @return whether the session ID came from the URL.
     * @deprecated As of Java Servlet API 2.1, use
     * {@link #isRequestedSessionIdFromURL()} instead.
     */
    @Deprecated
    public boolean isRequestedSessionIdFromUrl();
}
