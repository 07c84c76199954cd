package com.solvadex.obmimic.wrappers.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.ServletResponseIncludeWrapper;

import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * An implementation of {@link javax.servlet.http.HttpServletResponse HttpServletResponse} which
 * wraps a specified {@code HttpServletResponse} object during an include. Status, error,
 * redirect, date and int header changes are ignored. Cookies and string headers are only passed
 * through to the wrapped response when called from within a {@code getSession} call (from
 * Servlet 2.5 onwards), and are otherwise ignored.
 */
public class HttpServletResponseIncludeWrapper extends ServletResponseIncludeWrapper implements HttpServletResponse {

    // Constants.
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(HttpServletResponseIncludeWrapper.class);

    // Construction.

    /**
     * Creates a new {@code HttpServletResponseIncludeWrapper} object which wraps a specified
     * {@code HttpServletResponse} for an include of a named servlet.
     *
     * @param response a HttpServletResponse to be wrapped.
     * @param targetContext the wrapped response's associated ServletContext.
     * @param targetServletName the name of the target servlet (i.e. the included-servlet's name).
     */
    public HttpServletResponseIncludeWrapper(HttpServletResponse response, ServletContext targetContext, String targetServletName) {
        super(response, targetContext, targetServletName);
    }

    /**
     * Creates a new {@code HttpServletResponseIncludeWrapper} object which wraps a specified
     * {@code HttpServletResponse} for an include of a URI.
     *
     * @param response a HttpServletResponse to be wrapped.
     * @param targetContext the wrapped response's associated ServletContext.
     * @param targetURI a ServletRequestRelativeURI holding information about the target (i.e.
     * included-servlet's) URI dispatched to by the container.
     */
    public HttpServletResponseIncludeWrapper(HttpServletResponse response, ServletContext targetContext, ServletRequestRelativeURI targetURI) {
        super(response, targetContext, targetURI);
    }

    // Public implementation helpers.

    @Override
    public HttpServletResponse getResponse() {
        // Both constructors only take an HttpServletResponse, so this cast is expected to hold.
        return (HttpServletResponse)super.getResponse();
    }

    // javax.servlet.http.HttpServletResponse interface methods (implementation):

    public void addCookie(Cookie cookie) {
        // Only passed through from within getSession (Servlet 2.5 onwards).
        if (isBeingCalledFromWithinRequestGetSession() && ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5)) {
            // The commit check is made only on the getSession path. Outside getSession, or before
            // 2.5, the cookie is dropped without error even on a committed response.
            if (getResponse().isCommitted()) {
                // Error if already committed.
                String msg = MESSAGES.getMessage("GET_SESSION_WITHIN_INCLUDE_ALREADY_COMITTED", ObMimic.getApiVersion(ApiEnum.SERVLET));
                IllegalStateException e = new IllegalStateException(msg);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // Pass directly to the wrapped response.
            getResponse().addCookie(cookie);
        }
    }

    /**
     * Read-only and URL-encoding calls pass through during an include.
     */
    public boolean containsHeader(String name) {
        // Pass directly to the wrapped response.
        return getResponse().containsHeader(name);
    }

    public String encodeURL(String url) {
        // Pass directly to the wrapped response.
        return getResponse().encodeURL(url);
    }

    public String encodeRedirectURL(String url) {
        // Pass directly to the wrapped response.
        return getResponse().encodeRedirectURL(url);
    }

    public String encodeUrl(String url) {
        // Pass directly to the wrapped response.
        return getResponse().encodeUrl(url);
    }

    public String encodeRedirectUrl(String url) {
        // Pass directly to the wrapped response.
        return getResponse().encodeRedirectUrl(url);
    }

    /**
     * Ignored during an include. No status, message or exception reaches the wrapped response.
     */
    public void sendError(int sc, String msg) throws IOException {
        SystemUtilities.ignoreArgumentValue(sc);
        SystemUtilities.ignoreArgumentValue(msg);
    }

    public void sendError(int sc) throws IOException {
        // Ignored during an include.
        SystemUtilities.ignoreArgumentValue(sc);
    }

    /**
     * The redirect is discarded and nothing is written to the wrapped response.
     */
    public void sendRedirect(String location) throws IOException {
        SystemUtilities.ignoreArgumentValue(location);
    }

    /**
     * Date headers are dropped even from within getSession; only cookies and string headers can
     * pass then.
     */
    public void setDateHeader(String name, long date) {
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(date);
    }

    public void addDateHeader(String name, long date) {
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(date);
    }

    public void setHeader(String name, String value) {
        // Only passed through from within getSession (Servlet 2.5 onwards).
        if (isBeingCalledFromWithinRequestGetSession() && ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5)) {
            // A committed response can no longer take the session header, so this throws
            // IllegalStateException instead of dropping it.
            if (getResponse().isCommitted()) {
                // Error if already committed.
                String msg = MESSAGES.getMessage("GET_SESSION_WITHIN_INCLUDE_ALREADY_COMITTED", ObMimic.getApiVersion(ApiEnum.SERVLET));
                IllegalStateException e = new IllegalStateException(msg);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // Pass directly to the wrapped response.
            getResponse().setHeader(name, value);
        }
    }

    public void addHeader(String name, String value) {
        // Only passed through from within getSession (Servlet 2.5 onwards).
        if (isBeingCalledFromWithinRequestGetSession() && ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5)) {
            // Same rule as setHeader; a header added outside getSession is dropped silently.
            if (getResponse().isCommitted()) {
                // Error if already committed.
                String msg = MESSAGES.getMessage("GET_SESSION_WITHIN_INCLUDE_ALREADY_COMITTED", ObMimic.getApiVersion(ApiEnum.SERVLET));
                IllegalStateException e = new IllegalStateException(msg);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // Pass directly to the wrapped response.
            getResponse().addHeader(name, value);
        }
    }

    /**
     * Int headers are dropped even from within getSession.
     */
    public void setIntHeader(String name, int value) {
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(value);
    }

    public void addIntHeader(String name, int value) {
        SystemUtilities.ignoreArgumentValue(name);
        SystemUtilities.ignoreArgumentValue(value);
    }

    /**
     * getStatus still reads the wrapped response, so it never reflects a status set here.
     */
    public void setStatus(int sc) {
        // Ignored during an include.
        SystemUtilities.ignoreArgumentValue(sc);
    }

    public void setStatus(int sc, String sm) {
        // Ignored during an include.
        SystemUtilities.ignoreArgumentValue(sc);
        SystemUtilities.ignoreArgumentValue(sm);
    }

    public int getStatus() {
        // Pass directly to the wrapped response.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletResponse.class.getSimpleName(), "getStatus");
        // Only runs after the Servlet 3.0 API check succeeds.
        return getResponse().getStatus();
    }

    public String getHeader(String name) {
        // Pass directly to the wrapped response.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletResponse.class.getSimpleName(), "getHeader");
        return getResponse().getHeader(name);
    }

    public Collection<String> getHeaders(String name) {
        // Pass directly to the wrapped response.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletResponse.class.getSimpleName(), "getHeaders");
        return getResponse().getHeaders(name);
    }

    public Collection<String> getHeaderNames() {
        // Pass directly to the wrapped response.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletResponse.class.getSimpleName(), "getHeaderNames");
        return getResponse().getHeaderNames();
    }

    // Protected implementation helpers.

    /**
     * Determines if the current method is being called from within a method named
     * {@code getSession}, by searching the current thread's stack trace.
     *
     * @return {@code true} if any frame of the current thread's stack trace is a method named
     *   {@code getSession}; otherwise {@code false}.
     */
    protected boolean isBeingCalledFromWithinRequestGetSession() {
        // A full stack trace is built on every call to the cookie and string-header methods.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            // Only the method name is compared, so a getSession method in any class on the stack
            // counts, including an unrelated one.
            if ("getSession".equals(element.getMethodName())) {
                return true;
            }
        }
        return false;
    }

}
