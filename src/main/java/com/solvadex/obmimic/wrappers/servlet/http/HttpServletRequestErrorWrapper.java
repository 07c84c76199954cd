package com.solvadex.obmimic.wrappers.servlet.http;

import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.ServletRequestErrorWrapper;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * Wraps an HttpServletRequest while it is dispatched to an error page. The base class wraps the
 * request in an {@link HttpServletRequestForwardWrapper} for the error page's URI and inserts the
 * "javax.servlet.error." attributes; this class adds the HttpServletRequest methods, each of which
 * passes through to that forward wrapper, so the path getters report the error page's path.
 */
public class HttpServletRequestErrorWrapper extends ServletRequestErrorWrapper implements HttpServletRequest {

    /**
     * Creates a wrapper for an error dispatch caused by an exception.
     *
     * @param request the HttpServletRequest to be wrapped. Must not be null.
     * @param targetContext the ServletContext of the error page. Must not be null.
     * @param targetURI the URI of the error page. Must not be null.
     * @param exception the exception that caused the error. Must not be null.
     * @throws com.solvadex.obcommon.core.NullArgumentException if any argument is null.
     */
    public HttpServletRequestErrorWrapper(HttpServletRequest request, ServletContext targetContext, ServletRequestRelativeURI targetURI, Throwable exception) {
        // All argument checks, the forward wrapping and the error attributes come from the base
        // class. This class adds no state of its own.
        super(request, targetContext, targetURI, exception);
    }

    /**
     * Creates a wrapper for an error dispatch caused by an error status code.
     *
     * @param request the HttpServletRequest to be wrapped. Must not be null.
     * @param targetContext the ServletContext of the error page. Must not be null.
     * @param targetURI the URI of the error page. Must not be null.
     * @param statusCode the error status code. Must not be null.
     * @param errorMessage the error message. May be null.
     * @throws com.solvadex.obcommon.core.NullArgumentException if any argument other than
     * errorMessage is null.
     */
    public HttpServletRequestErrorWrapper(HttpServletRequest request, ServletContext targetContext, ServletRequestRelativeURI targetURI, Integer statusCode, String errorMessage) {
        // statusCode is a boxed Integer, so a null can reach the base class, which rejects it as
        // documented above. errorMessage alone may be null.
        super(request, targetContext, targetURI, statusCode, errorMessage);
    }

    /**
     * The return type is narrowed so the HttpServletRequest methods below can call HTTP-only
     * methods without a cast in each one.
     */
    @Override
    public HttpServletRequest getRequest() {
        // The base class always wraps an HttpServletRequest in an HttpServletRequestForwardWrapper,
        // so this cast is expected to hold.
        return (HttpServletRequest)super.getRequest();
    }

    // javax.servlet.http.HttpServletRequest interface methods:

    public String getAuthType() {
        return getRequest().getAuthType();
    }

    public Cookie[] getCookies() {
        return getRequest().getCookies();
    }

    public long getDateHeader(String name) {
        return getRequest().getDateHeader(name);
    }

    public String getHeader(String name) {
        return getRequest().getHeader(name);
    }

    public Enumeration<String> getHeaders(String name) {
        return getRequest().getHeaders(name);
    }

    public Enumeration<String> getHeaderNames() {
        return getRequest().getHeaderNames();
    }

    public int getIntHeader(String name) {
        return getRequest().getIntHeader(name);
    }

    public String getMethod() {
        return getRequest().getMethod();
    }

    /**
     * The path and URI getters read from the forward wrapper, not from the original request.
     * Delegating straight to the original request would report the originally requested path
     * during the error dispatch.
     */
    public String getPathInfo() {
        return getRequest().getPathInfo();
    }

    public String getPathTranslated() {
        return getRequest().getPathTranslated();
    }

    public String getContextPath() {
        return getRequest().getContextPath();
    }

    public String getQueryString() {
        return getRequest().getQueryString();
    }

    public String getRemoteUser() {
        return getRequest().getRemoteUser();
    }

    public boolean isUserInRole(String role) {
        return getRequest().isUserInRole(role);
    }

    public Principal getUserPrincipal() {
        return getRequest().getUserPrincipal();
    }

    public String getRequestedSessionId() {
        return getRequest().getRequestedSessionId();
    }

    public String getRequestURI() {
        return getRequest().getRequestURI();
    }

    public StringBuffer getRequestURL() {
        return getRequest().getRequestURL();
    }

    public String getServletPath() {
        return getRequest().getServletPath();
    }

    /**
     * Session calls go through the same forward wrapper, so the error page sees whatever session
     * that wrapper exposes.
     */
    public HttpSession getSession(boolean create) {
        return getRequest().getSession(create);
    }

    public HttpSession getSession() {
        return getRequest().getSession();
    }

    public boolean isRequestedSessionIdValid() {
        return getRequest().isRequestedSessionIdValid();
    }

    public boolean isRequestedSessionIdFromCookie() {
        return getRequest().isRequestedSessionIdFromCookie();
    }

    public boolean isRequestedSessionIdFromURL() {
        return getRequest().isRequestedSessionIdFromURL();
    }

    /**
     * This deprecated spelling is still part of HttpServletRequest, so it must be implemented. It
     * delegates like its camel-case twin above.
     */
    public boolean isRequestedSessionIdFromUrl() {
        return getRequest().isRequestedSessionIdFromUrl();
    }

    public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
        // Each Servlet 3.0 method runs the API-presence check before delegating; changeSessionId
        // and upgrade below check for 3.1.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletRequest.class.getSimpleName(), "authenticate");
        return getRequest().authenticate(response);
    }

    public void login(String username, String password) throws ServletException {
        // As in authenticate, the version check precedes the delegated call in each Servlet 3.0
        // method.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletRequest.class.getSimpleName(), "login");
        getRequest().login(username, password);
    }

    public void logout() throws ServletException {
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletRequest.class.getSimpleName(), "logout");
        getRequest().logout();
    }

    public Collection<Part> getParts() throws IOException, ServletException {
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletRequest.class.getSimpleName(), "getParts");
        return getRequest().getParts();
    }

    public Part getPart(String name) throws IOException, ServletException {
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletRequest.class.getSimpleName(), "getPart");
        return getRequest().getPart(name);
    }

    public String changeSessionId() {
        ServletApiVersionEnum.checkServlet31ApiPresent(HttpServletRequest.class.getSimpleName(), "changeSessionId");
        return getRequest().changeSessionId();
    }

    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
        ServletApiVersionEnum.checkServlet31ApiPresent(HttpServletRequest.class.getSimpleName(), "upgrade");
        return getRequest().upgrade(handlerClass);
    }

}
