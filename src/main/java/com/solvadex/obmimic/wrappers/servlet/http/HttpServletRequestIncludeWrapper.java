package com.solvadex.obmimic.wrappers.servlet.http;

import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.ServletRequestIncludeWrapper;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * Wraps an HttpServletRequest during an include. The path getters keep reporting the wrapped
 * request's paths. With a target URI, the "javax.servlet.include." attributes hold the included
 * target's request URI, context path, servlet path, path info and query string, replacing those of
 * any enclosing include. With only a target servlet name, no attributes are added. Every other
 * call passes through.
 */
public class HttpServletRequestIncludeWrapper extends ServletRequestIncludeWrapper implements HttpServletRequest {

    /**
     * Prefix of the request attributes that hold the included target's path details.
     */
    public static final String INCLUDE_PATH_ATTRIBUTES_PREFIX = "javax.servlet.include.";

    /**
     * Attributes added by this wrapper alone. They overlay the wrapped request's attributes and
     * are never written into it. It stays empty for a named-servlet include.
     */
    private final Attributes insertedRequestAttributes = new Attributes();

    /**
     * Include of a named servlet: no target URI, so there are no include attributes.
     *
     * @param request the HttpServletRequest to be wrapped. Must not be null.
     * @param targetContext the ServletContext of the target. Must not be null.
     * @param targetServletName the name of the included servlet. Must not be null.
     * @throws com.solvadex.obcommon.core.NullArgumentException if any argument is null.
     */
    public HttpServletRequestIncludeWrapper(HttpServletRequest request, ServletContext targetContext, String targetServletName) {
        // A named-servlet include adds no attributes, so the overlay stays empty and every
        // attribute call behaves as on the wrapped request.
        super(request, targetContext, targetServletName);
    }

    /**
     * Include of a URI: the include attributes describe the target.
     *
     * @param request the HttpServletRequest to be wrapped. Must not be null.
     * @param targetContext the ServletContext of the target. Must not be null.
     * @param targetURI the URI of the included target. Must not be null.
     * @param encodedQueryString the target's query string (encoded), or null if none.
     * @throws com.solvadex.obcommon.core.NullArgumentException if any argument other than
     * encodedQueryString is null.
     * @throws IllegalArgumentException if encodedQueryString is invalid.
     */
    public HttpServletRequestIncludeWrapper(HttpServletRequest request, ServletContext targetContext, ServletRequestRelativeURI targetURI, String encodedQueryString) {
        super(request, targetContext, targetURI, encodedQueryString);
        // This reads getTargetURI() rather than the targetURI argument, so the attributes describe
        // the URI the base class stored. The method is overridable and runs inside this
        // constructor, so an override runs before any field of its own subclass is initialised.
        populateIncludePathAttributes(insertedRequestAttributes, getTargetURI(), encodedQueryString);
    }

    // Protected implementation helper.
    protected void populateIncludePathAttributes(Attributes attributes, ServletRequestRelativeURI targetURI, String encodedQueryString) {
        // Record the included target's path details in the 'javax.servlet.include' request
        // attributes, in the same forms as the HttpServletRequest path getters report them.
        attributes.set("javax.servlet.include.request_uri", targetURI.getAsContainerRelativeURI());
        attributes.set("javax.servlet.include.context_path", targetURI.getContextPath());
        attributes.set("javax.servlet.include.servlet_path", targetURI.getUrlDecodedServletPath());
        attributes.set("javax.servlet.include.path_info", targetURI.getUrlDecodedPathInfo());
        // The query string is stored still encoded, while servlet path and path info are stored
        // decoded.
        attributes.set("javax.servlet.include.query_string", encodedQueryString);
    }

    /**
     * Both constructors accept only an HttpServletRequest, so the narrowed return type lets the
     * HTTP methods below delegate without a cast.
     */
    @Override
    public HttpServletRequest getRequest() {
        // Both constructors only take an HttpServletRequest, so this cast is expected to hold.
        return (HttpServletRequest)super.getRequest();
    }

    // Returns a copy of the attributes inserted by this wrapper.
    protected final Attributes getInsertedRequestAttributes() {
        // Changes made to the returned copy never reach this wrapper's overlay.
        Attributes attributes = new Attributes();
        // A copy is returned so that callers cannot change the overlay that getAttribute consults.
        attributes.copyFrom(insertedRequestAttributes);
        return attributes;
    }

    // javax.servlet.ServletRequest interface methods (overridden):

    @Override
    public Object getAttribute(String name) {
        // An inserted name wins over the wrapped request's value, even when it is null.
        Object value = super.getAttribute(name);
        if (insertedRequestAttributes.contains(name)) {
            value = insertedRequestAttributes.get(name);
        }
        return value;
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        // With wrapped names {a, javax.servlet.include.request_uri} and inserted
        // {javax.servlet.include.request_uri, javax.servlet.include.context_path}, three names
        // result. HashSet keeps no order, so the enumeration order is unspecified.
        Enumeration<String> attributeNames = super.getAttributeNames();
        // Merged through a set so that a name both inserted and wrapped appears once.
        Set<String> namesSet = new HashSet<String>();
        namesSet.addAll(insertedRequestAttributes.getNames());
        namesSet.addAll(Collections.list(attributeNames));
        return Collections.enumeration(namesSet);
    }

    @Override
    public void setAttribute(String name, Object object) {
        // Always written to the wrapped request; the overlay changes only for names it holds, and
        // null drops the name from it, as removeAttribute does.
        super.setAttribute(name, object);
        // Names the overlay does not hold are never added to it. For example, setting
        // "javax.servlet.include.servlet_path" to "/x" makes getAttribute return "/x". Setting it
        // to null instead lets the wrapped request's value show through again.
        if (insertedRequestAttributes.contains(name)) {
            if (object == null) {
                insertedRequestAttributes.remove(name);
            } else {
                insertedRequestAttributes.set(name, object);
            }
        }
    }

    @Override
    public void removeAttribute(String name) {
        // Removed from both places; otherwise an inserted value would keep shadowing the wrapped
        // one.
        super.removeAttribute(name);
        insertedRequestAttributes.remove(name);
    }

    // javax.servlet.http.HttpServletRequest interface methods (the paths are the wrapped
    // request's, as an include does not change them):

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
