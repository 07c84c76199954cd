package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.http.HttpServletRequestBody;
import com.solvadex.obmimic.body.servlet.http.HttpServletRequestBody30;
import com.solvadex.obmimic.body.servlet.http.HttpServletRequestBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletRequest30;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletRequestPre30;
import com.solvadex.obmimic.core.InvalidMimicProxyClassCastException;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletRequestState;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * An ObMimic mimic of an {@link HttpServletRequest} object.
 */
public class HttpServletRequestMimic
        extends ServletRequestMimic
        implements HttpServletRequest {

    /**
     * Message bundle for the text of the proxy-cast exceptions thrown when a Servlet API level is
     * absent.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(HttpServletRequestMimic.class);

    /**
     * Creates an uninitialized {@link HttpServletRequestMimic}.
     * <p>
     * This constructor should be invoked indirectly via a call to {@code
     * super()} by any constructor implemented by a subclass.</p>
     * <p>
     * This constructor uses the best supported version of the Servlet API
     * (3.1, 3.0 or earlier) that is available in the Java Classpath.</p>
     */
    public HttpServletRequestMimic() {
        super();

        // Declared as the pre-3.0 body type, so each of the three body classes chosen below must
        // be assignable to it.
        final HttpServletRequestBodyPre30 body;
        // Collects the interfaces the proxy will implement. A set drops duplicates; its iteration
        // order is not fixed, so nothing may depend on interface order.
        final Set<Class<?>> supportedInterfaces = new HashSet<Class<?>>();

        // Call initialize() with a body for the best supported Servlet API.
        if (ServletApiVersionEnum.isServlet31ApiPresent()) {
            // Versions are tested newest first and the first match wins. The 3.1 test must
            // therefore stay ahead of the 3.0 test.
            body = new HttpServletRequestBody(this);
            // The Servlet 3.1 body also supports the 3.0 and pre-3.0 interfaces.
            supportedInterfaces.add(HttpServletRequestPre30.class);
            supportedInterfaces.add(HttpServletRequest30.class);
            // The full HttpServletRequest interface is added only on the 3.1 branch.
            // getHttpServletRequest31Impl() casts the proxy to it, and that cast holds only when
            // this branch was taken.
            supportedInterfaces.add(HttpServletRequest.class);
        } else if (ServletApiVersionEnum.isServlet30ApiPresent()) {
            // With 3.0 but not 3.1, the proxy implements only the pre-3.0 and 3.0 interfaces.
            body = new HttpServletRequestBody30(this);
            supportedInterfaces.add(HttpServletRequestPre30.class);
            supportedInterfaces.add(HttpServletRequest30.class);
        } else {
            // With neither 3.0 nor 3.1, only the pre-3.0 interface is supported.
            body = new HttpServletRequestBodyPre30(this);
            // Every branch adds HttpServletRequestPre30, so getHttpServletRequestPre30Impl() can
            // cast without a version check.
            supportedInterfaces.add(HttpServletRequestPre30.class);
        }

        // The array is sized from the set, so toArray fills it in place.
        initialize(
                body,
                ApiEnum.SERVLET,
                supportedInterfaces.toArray(new Class<?>[supportedInterfaces.size()]));
    }

    /**
     * Returns the mimic state for the current {@link HttpServletRequestMimic}.
     *
     * @return the mimic state.
     */
    @Override // To override the return type.
    public synchronized HttpServletRequestState getMimicState() {
        // Assumes the chosen body reports an HttpServletRequestState; any other state type throws
        // ClassCastException.
        return (HttpServletRequestState) super.getMimicState();
    }

    /**
     * Returns the object from the Proxy cast to {@link HttpServletRequestPre30}.
     * @return the {@link HttpServletRequestPre30} object for the Proxy.
     */
    protected HttpServletRequestPre30 getHttpServletRequestPre30Impl() {
        return ClassUtilities.castKnownInstance(
                HttpServletRequestPre30.class,
                getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link HttpServletRequest30}.
     * @return the {@link HttpServletRequest30} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    protected HttpServletRequest30 getHttpServletRequest30Impl() {
        // Without Servlet 3.0 the proxy does not implement HttpServletRequest30. This guard throws
        // a named mimic exception instead of leaving the cast to fail.
        if (ServletApiVersionEnum.isServlet30ApiPresent() == false) {

            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_0_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            // The message includes the runtime class name, so a subclass is reported by its own
            // name.
            throw e;

        } else {
            return ClassUtilities.castKnownInstance(
                    HttpServletRequest30.class,
                    super.getProxy());
        }
    }

    /**
     * Returns the object from the Proxy cast to {@link HttpServletRequest}.
     * @return the {@link HttpServletRequest} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.1 is not
     *  present.
     */
    protected HttpServletRequest getHttpServletRequest31Impl() {
        // Without Servlet 3.1 the proxy does not implement HttpServletRequest. This guard throws a
        // named mimic exception instead of leaving the cast to fail.
        if (ServletApiVersionEnum.isServlet31ApiPresent() == false) {

            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_1_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        } else {
            return ClassUtilities.castKnownInstance(
                    HttpServletRequest.class,
                    super.getProxy());
        }
    }

    /**
     * Returns the result of the mimic {@code getAuthType()} method of the
     * object implementing this mimic.
     *
     * @return the authentication scheme.
     */
    public String getAuthType() {
        // Pre-3.0 methods need no version check because every constructor branch adds
        // HttpServletRequestPre30.
        return getHttpServletRequestPre30Impl().getAuthType();
    }

    /**
     * Returns the result of the mimic {@code getCookies()} method of the
     * object implementing this mimic.
     *
     * @return the request's {@link Cookie} objects.
     */
    public Cookie[] getCookies() {
        return getHttpServletRequestPre30Impl().getCookies();
    }

    /**
     * Returns the result of the mimic {@code getDateHeader(String)} method of
     * the object implementing this mimic.
     *
     * @param name the request header name.
     * @return the value of the specified request header as a date value.
     */
    public long getDateHeader(String name) {
        return getHttpServletRequestPre30Impl().getDateHeader(name);
    }

    /**
     * Returns the result of the mimic {@code getHeader(String)} method of the
     * object implementing this mimic.
     *
     * @param name the name of the header requested.
     * @return the value of the specified request header.
     */
    public String getHeader(String name) {
        return getHttpServletRequestPre30Impl().getHeader(name);
    }

    /**
     * Returns the result of the mimic {@code getHeaders(String)} method of the
     * object implementing this mimic.
     *
     * @param name the name of the header requested.
     * @return an {@link Enumeration} of the values of the requested header.
     */
    public Enumeration<String> getHeaders(String name) {
        return getHttpServletRequestPre30Impl().getHeaders(name);
    }

    /**
     * Returns the result of the mimic {@code getHeaderNames()} method of the
     * object implementing this mimic.
     *
     * @return an {@link Enumeration} of the header names.
     */
    public Enumeration<String> getHeaderNames() {
        return getHttpServletRequestPre30Impl().getHeaderNames();
    }

    /**
     * Returns the result of the mimic {@code getIntHeader(String)} method of
     * the object implementing this mimic.
     *
     * @param name the name of the header requested.
     * @return the header value as an {@code int}.
     */
    public int getIntHeader(String name) {
        return getHttpServletRequestPre30Impl().getIntHeader(name);
    }

    /**
     * Returns the result of the mimic {@code getMethod()} method of the object
     * implementing this mimic.
     *
     * @return the HTTP method.
     */
    public String getMethod() {
        return getHttpServletRequestPre30Impl().getMethod();
    }

    /**
     * Returns the result of the mimic {@code getPathInfo()} method of the
     * object implementing this mimic.
     *
     * @return the path info.
     */
    public String getPathInfo() {
        return getHttpServletRequestPre30Impl().getPathInfo();
    }

    /**
     * Returns the result of the mimic {@code getPathTranslated()} method of
     * the object implementing this mimic.
     *
     * @return the translated path.
     */
    public String getPathTranslated() {
        return getHttpServletRequestPre30Impl().getPathTranslated();
    }

    /**
     * Returns the result of the mimic {@code getContextPath()} method of the
     * object implementing this mimic.
     *
     * @return the context path.
     */
    public String getContextPath() {
        return getHttpServletRequestPre30Impl().getContextPath();
    }

    /**
     * Returns the result of the mimic {@code getQueryString()} method of the
     * object implementing this mimic.
     *
     * @return the query string.
     */
    public String getQueryString() {
        return getHttpServletRequestPre30Impl().getQueryString();
    }

    /**
     * Returns the result of the mimic {@code getRemoteUser()} method of the
     * object implementing this mimic.
     *
     * @return the remote user.
     */
    public String getRemoteUser() {
        return getHttpServletRequestPre30Impl().getRemoteUser();
    }

    /**
     * Returns the result of the mimic {@code isUserInRole(String)} method of
     * the object implementing this mimic.
     *
     * @param role the role name.
     * @return whether the user is in the given role.
     */
    public boolean isUserInRole(String role) {
        return getHttpServletRequestPre30Impl().isUserInRole(role);
    }

    /**
     * Returns the result of the mimic {@code getUserPrincipal()} method of the
     * object implementing this mimic.
     *
     * @return the user {@link Principal}.
     */
    public Principal getUserPrincipal() {
        return getHttpServletRequestPre30Impl().getUserPrincipal();
    }

    /**
     * Returns the result of the mimic {@code getRequestedSessionId()} method
     * of the object implementing this mimic.
     *
     * @return the requested session id.
     */
    public String getRequestedSessionId() {
        return getHttpServletRequestPre30Impl().getRequestedSessionId();
    }

    /**
     * Returns the result of the mimic {@code getRequestURI()} method of the
     * object implementing this mimic.
     *
     * @return the request URI.
     */
    public String getRequestURI() {
        return getHttpServletRequestPre30Impl().getRequestURI();
    }

    /**
     * Returns the result of the mimic {@code getRequestURL()} method of the
     * object implementing this mimic.
     *
     * @return the request URL.
     */
    public StringBuffer getRequestURL() {
        return getHttpServletRequestPre30Impl().getRequestURL();
    }

    /**
     * Returns the result of the mimic {@code getServletPath()} method of the
     * object implementing this mimic.
     *
     * @return the servlet path.
     */
    public String getServletPath() {
        return getHttpServletRequestPre30Impl().getServletPath();
    }

    /**
     * Returns the result of the mimic {@code getSession(boolean)} method of
     * the object implementing this mimic.
     *
     * @param create {@code true} to create a new {@link HttpSession} for this
     *  {@link HttpServletRequest} object if necessary, or {@code false} to
     *  return {@code null} if one does not exist.
     * @return the {@link HttpSession}.
     */
    public HttpSession getSession(boolean create) {
        return getHttpServletRequestPre30Impl().getSession(create);
    }

    /**
     * Returns the result of the mimic {@code getSession()} method of the
     * object implementing this mimic.
     *
     * @return the {@link HttpSession}.
     */
    public HttpSession getSession() {
        return getHttpServletRequestPre30Impl().getSession();
    }

    /**
     * Returns the result of the mimic {@code isRequestedSessionIdValid()}
     * method of the object implementing this mimic.
     *
     * @return whether the requested session id is valid.
     */
    public boolean isRequestedSessionIdValid() {
        return getHttpServletRequestPre30Impl().isRequestedSessionIdValid();
    }

    /**
     * Returns the result of the mimic {@code isRequestedSessionIdFromCookie()}
     * method of the object implementing this mimic.
     *
     * @return whether the requested session id came from a cookie.
     */
    public boolean isRequestedSessionIdFromCookie() {
        return getHttpServletRequestPre30Impl().isRequestedSessionIdFromCookie();
    }

    /**
     * Returns the result of the mimic {@code isRequestedSessionIdFromURL()}
     * method of the object implementing this mimic.
     *
     * @return whether the requested session id came from the URL.
     */
    public boolean isRequestedSessionIdFromURL() {
        return getHttpServletRequestPre30Impl().isRequestedSessionIdFromURL();
    }

    /**
     * Returns the result of the mimic {@code isRequestedSessionIdFromUrl()}
     * method of the object implementing this mimic.
     *
     * @return whether the requested session id came from the URL.
     */
    public boolean isRequestedSessionIdFromUrl() {
        // This spelling and isRequestedSessionIdFromURL are both declared by the interface, so
        // both are delegated.
        return getHttpServletRequestPre30Impl().isRequestedSessionIdFromUrl();
    }

    /**
     * Returns the result of the mimic {@code authenticate(HttpServletResponse)}
     * method of the object implementing this mimic.
     *
     * @return the authentication result.
     * @throws IOException {@inheritDoc}
     * @throws ServletException {@inheritDoc}
     */
    public boolean authenticate(HttpServletResponse response)
            throws IOException, ServletException {

        // The API level is checked first, naming the interface and method. The guard in
        // getHttpServletRequest30Impl() then backs it up.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "authenticate");

        return getHttpServletRequest30Impl().authenticate(response);
    }

    /**
     * Calls the mimic {@code login(String, String)} method of the object
     * implementing this mimic.
     * @throws ServletException {@inheritDoc}
     */
    public void login(String username, String password)
            throws ServletException {

        // The same 3.0 check as authenticate, naming login as the unsupported method.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "login");

        getHttpServletRequest30Impl().login(username, password);
    }

    /**
     * Calls the mimic {@code logout()} method of the object implementing this
     * mimic.
     * @throws ServletException {@inheritDoc}
     */
    public void logout()
            throws ServletException {

        // The same 3.0 check as authenticate, naming logout as the unsupported method.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "logout");

        getHttpServletRequest30Impl().logout();
    }

    /**
     * Returns the result of the mimic {@code getParts()} method of the object
     * implementing this mimic.
     *
     * @return the request's {@link Part}s.
     * @throws IOException {@inheritDoc}
     * @throws ServletException {@inheritDoc}
     */
    public Collection<Part> getParts()
            throws IOException, ServletException {

        // The same 3.0 check as authenticate, naming getParts as the unsupported method.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "getParts");

        return getHttpServletRequest30Impl().getParts();
    }

    /**
     * Returns the result of the mimic {@code getPart(String)} method of the
     * object implementing this mimic.
     *
     * @param name the given part name.
     * @return the {@link Part} with the given name.
     * @throws IOException {@inheritDoc}
     * @throws ServletException {@inheritDoc}
     *
     * @see #getParts()
     */
    public Part getPart(String name)
            throws IOException, ServletException {

        // The same 3.0 check as authenticate, naming getPart as the unsupported method.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "getPart");

        return getHttpServletRequest30Impl().getPart(name);
    }

    /**
     * Returns the result of the mimic {@code changeSessionId()} method of the
     * object implementing this mimic.
     *
     * @return the new session id.
     */
    public String changeSessionId() {

        // changeSessionId and upgrade need the 3.1 level, not 3.0. They are served through the
        // full HttpServletRequest interface that only the 3.1 body adds.
        ServletApiVersionEnum.checkServlet31ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "changeSessionId");

        return getHttpServletRequest31Impl().changeSessionId();
    }

    /**
     * Returns the result of the mimic {@code upgrade(Class)} method of the
     * object implementing this mimic.
     *
     * @param <T> extends {@code HttpUpgradeHandler}.
     * @param handlerClass the {@link HttpUpgradeHandler} class to use.
     * @return the {@link HttpUpgradeHandler} instance.
     * @throws IOException {@inheritDoc}
     * @throws ServletException {@inheritDoc}
     */
    public <T extends HttpUpgradeHandler> T upgrade(final Class<T> handlerClass)
            throws IOException, ServletException {

        // The same 3.1 check as changeSessionId, naming upgrade as the unsupported method.
        ServletApiVersionEnum.checkServlet31ApiPresent(
                HttpServletRequest.class.getSimpleName(),
                "upgrade");

        return getHttpServletRequest31Impl().upgrade(handlerClass);
    }
}
