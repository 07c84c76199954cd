/*
 * Wraps an HTTP request during a forward dispatch, so that path getters report the target URI's
 * values when one is present and every other call goes straight to the wrapped request. When built
 * with a target URI under Servlet 2.4 or later, it copies the wrapped request's request URI,
 * context path, servlet path, path info and query string into a private attribute set. It skips
 * that copy if the wrapped request already carries any attribute with the forward prefix. The
 * attribute methods lay that private set over the wrapped request's attributes: inserted values
 * win on reads, names are merged, and writes and removals keep both sides in step.
 */
package com.solvadex.obmimic.wrappers.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.ServletRequestForwardWrapper;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

public class HttpServletRequestForwardWrapper extends ServletRequestForwardWrapper implements HttpServletRequest {

    // Prefix of the request attributes that hold the original request's path details.
    public static final String ORIGINAL_PATH_ATTRIBUTES_PREFIX = "javax.servlet.forward.";

    /**
     * Holds the path values captured by the URI constructor. It stays empty for a forward by
     * servlet name, below Servlet 2.4, or when the wrapped request already has prefixed
     * attributes.
     */
    private final Attributes insertedRequestAttributes = new Attributes();

    /**
     * Forward by servlet name. This constructor inserts no path attributes, so the attribute
     * methods behave exactly like the wrapped request's.
     */
    public HttpServletRequestForwardWrapper(HttpServletRequest request, ServletContext targetContext, String targetServletName) {
        super(request, targetContext, targetServletName);
    }

    public HttpServletRequestForwardWrapper(HttpServletRequest request, ServletContext targetContext, ServletRequestRelativeURI targetURI, String encodedQueryString) {
        // The superclass is set up first, but the captured values are read from the original
        // request, not from this wrapper. They therefore describe the path before the forward. For
        // example, if the original reports request URI /shop/cart and query string id=7, those are
        // the values stored.
        super(request, targetContext, targetURI, encodedQueryString);
        // Only the outermost forward records the original path attributes - if such
        // attributes are already present, this forward doesn't insert them again:
        if (areOriginalPathAttributesSupported() && !areOriginalPathAttributesAlreadyPresent(request)) {
            // Populate original path info based on the original request:
            populateOriginalPathAttributes(insertedRequestAttributes, request);
        }
    }

    // Protected implementation helper.
    protected boolean areOriginalPathAttributesSupported() {
        // The original path request attributes only exist from Servlet 2.4 onwards.
        return ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4);
    }

    // Protected implementation helper.
    protected boolean areOriginalPathAttributesAlreadyPresent(HttpServletRequest request) {
        // Check the argument is valid.
        if (request == null) {
            // A null request is logged at FINE level and then thrown, not treated as having no
            // attributes.
            NullArgumentException e = new NullArgumentException("request");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Search for the presence of any original path info attributes in the request.
        final Enumeration attributeNames = request.getAttributeNames();
        // The scan stops at the first match, so the cost depends on where a prefixed name appears
        // in the enumeration.
        while (attributeNames.hasMoreElements()) {
            // Servlet attribute names are strings, so the cast matches what the raw enumeration
            // yields.
            final String name = (String)attributeNames.nextElement();
            // A single prefixed name is enough. For example, if an earlier forward left only
            // javax.servlet.forward.query_string, this returns true and no new values are
            // captured.
            if (name.startsWith(ORIGINAL_PATH_ATTRIBUTES_PREFIX)) {
                // Found an original path info attribute.
                return true;
            }
        }

        // Didn't find any original path info attributes in the request.
        return false;
    }

    // Protected implementation helper.
    protected void populateOriginalPathAttributes(Attributes attributes, HttpServletRequest request) {
        // Check the arguments are valid.
        if (attributes == null) {
            // Both arguments are checked before anything is written, so a null request never
            // leaves a partly filled attribute set.
            NullArgumentException e = new NullArgumentException("attributes");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (request == null) {
            NullArgumentException e = new NullArgumentException("request");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Record the original request's path details in the 'javax.servlet.forward'
        // request attributes.
        attributes.set("javax.servlet.forward.request_uri", request.getRequestURI());
        // These getters may return null (for example, when there is no path info); each result is
        // passed to set unchanged.
        attributes.set("javax.servlet.forward.context_path", request.getContextPath());
        attributes.set("javax.servlet.forward.servlet_path", request.getServletPath());
        attributes.set("javax.servlet.forward.path_info", request.getPathInfo());
        attributes.set("javax.servlet.forward.query_string", request.getQueryString());
    }

    @Override
    public HttpServletRequest getRequest() {
        // The constructors accept only an HttpServletRequest, so the cast matches the type handed
        // to the superclass.
        return (HttpServletRequest)super.getRequest();
    }

    // Returns a copy of the attributes inserted by this wrapper.
    protected final Attributes getInsertedRequestAttributes() {
        // A new Attributes object filled by copyFrom is returned. Adding or removing names on the
        // result does not change which names this wrapper inserts.
        Attributes attributes = new Attributes();
        attributes.copyFrom(insertedRequestAttributes);
        return attributes;
    }

    // javax.servlet.ServletRequest interface methods (overridden):

    @Override
    public Object getAttribute(String name) {
        // The wrapped request is always consulted first. Its value is replaced only when the name
        // is one this wrapper inserted, even if the inserted value differs.
        Object value = super.getAttribute(name);
        if (insertedRequestAttributes.contains(name)) {
            // Return the value of an attribute inserted by this wrapper in preference
            // to that of an attribute with the same name in the wrapped request:
            value = insertedRequestAttributes.get(name);
        }
        return value;
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        Enumeration attributeNames = super.getAttributeNames();
        // The HashSet drops duplicates, so a name held both here and in the wrapped request
        // appears once. The order of names is not kept.
        Set namesSet = new HashSet();
        namesSet.addAll(insertedRequestAttributes.getNames());
        namesSet.addAll(Collections.list(attributeNames));
        return Collections.enumeration(namesSet);
    }

    @Override
    public void setAttribute(String name, Object object) {
        // The wrapped request is always updated. A name not already inserted is stored only there,
        // so it never enters the inserted set.
        super.setAttribute(name, object);
        if (insertedRequestAttributes.contains(name)) {
            // Also alter the value of an attribute inserted by this wrapper:
            if (object == null) {
                // Passing null removes the inserted entry, so later reads fall back to whatever
                // the wrapped request now holds for that name.
                insertedRequestAttributes.remove(name);
            } else {
                insertedRequestAttributes.set(name, object);
            }
        }
    }

    @Override
    public void removeAttribute(String name) {
        super.removeAttribute(name);
        // Removing from both sides stops an inserted value from still showing after the wrapped
        // request has dropped the name.
        insertedRequestAttributes.remove(name);
    }

    // javax.servlet.http.HttpServletRequest interface methods:

    public String getAuthType() {
        // Authentication, cookie, header, method, user and session calls delegate unchanged; only
        // the path getters below can differ from the wrapped request.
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
        String pathInfo = getRequest().getPathInfo();
        // With no target URI, the wrapped request's value is returned as is.
        if(getTargetURI() == null) {
            return pathInfo;
        }
        // Use the target URI's url-decoded path info.
        return getTargetURI().getUrlDecodedPathInfo();
    }

    public String getPathTranslated() {
        String pathTranslated = getRequest().getPathTranslated();
        if(getTargetURI() == null) {
            return pathTranslated;
        }
        // Uses the target's url-decoded path info, as getPathInfo does, resolved against the target
        // context. No path info gives null rather than the wrapped request's value.
        String pathInfo = getTargetURI().getUrlDecodedPathInfo();
        if (pathInfo == null) {
            return null;
        } else {
            // getRealPath is resolved against the target context, not the wrapped request's
            // context, and may itself return null when no real path exists.
            return getTargetContext().getRealPath(pathInfo);
        }
    }

    public String getContextPath() {
        String contextPath = getRequest().getContextPath();
        if(getTargetURI() == null) {
            return contextPath;
        }
        // The target URI's context path is returned directly, with no url-decoding call, unlike
        // the servlet path and path info.
        return getTargetURI().getContextPath();
    }

    public String getQueryString() {
        String queryString = getRequest().getQueryString();
        if(getTargetURI() == null) {
            return queryString;
        }
        // The forwarded query string comes from the superclass, not from the target URI.
        return getTargetQueryString();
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
        // Without a target URI, the wrapped request's request-uri is returned.
        String requestUri = getRequest().getRequestURI();
        if(getTargetURI() == null) {
            return requestUri;
        }
        // The container-relative form of the target URI replaces the wrapped value.
        return getTargetURI().getAsContainerRelativeURI();
    }

    public StringBuffer getRequestURL() {
        // The request URL is not rebuilt from the target URI, so it can disagree with
        // getRequestURI during a URI forward.
        return getRequest().getRequestURL();
    }

    public String getServletPath() {
        String servletPath = getRequest().getServletPath();
        if(getTargetURI() == null) {
            return servletPath;
        }
        // Use the target URI's url-decoded servlet path.
        return getTargetURI().getUrlDecodedServletPath();
    }

    public HttpSession getSession(boolean create) {
        // Sessions belong to the wrapped request, so creation and lookup are the same before and
        // after the forward.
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
        // Each Servlet 3.0 method runs the presence check, passing the interface's simple name and
        // its own method name, before delegating.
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
        // changeSessionId and upgrade check for Servlet 3.1 rather than 3.0 before delegating.
        ServletApiVersionEnum.checkServlet31ApiPresent(HttpServletRequest.class.getSimpleName(), "changeSessionId");
        return getRequest().changeSessionId();
    }

    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
        ServletApiVersionEnum.checkServlet31ApiPresent(HttpServletRequest.class.getSimpleName(), "upgrade");
        return getRequest().upgrade(handlerClass);
    }

}
