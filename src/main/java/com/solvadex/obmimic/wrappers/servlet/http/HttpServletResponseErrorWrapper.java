package com.solvadex.obmimic.wrappers.servlet.http;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.ServletResponseErrorWrapper;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * An implementation of {@link javax.servlet.http.HttpServletResponse HttpServletResponse} which
 * wraps a specified {@code HttpServletResponse} object during a container-generated error
 * dispatch. Calls to {@code sendError} are ignored, and calls to {@code setStatus} are only
 * passed through from Servlet 2.5 onwards.
 */
public class HttpServletResponseErrorWrapper extends ServletResponseErrorWrapper implements HttpServletResponse {

    // Construction.

    /**
     * Creates a new {@code HttpServletResponseErrorWrapper} object which wraps the specified
     * {@code HttpServletResponse} for an error dispatch caused by an exception.
     *
     * @param response a HttpServletResponse to be wrapped.
     * @param targetContext the wrapped response's associated ServletContext.
     * @param targetURI a ServletRequestRelativeURI holding information about the target (i.e.
     *   error page's) URI dispatched to by the container.
     * @param exception a Throwable specifying the cause of the error.
     */
    public HttpServletResponseErrorWrapper(HttpServletResponse response, ServletContext targetContext, ServletRequestRelativeURI targetURI, Throwable exception) {
        super(response, targetContext, targetURI, exception);
    }

    /**
     * Creates a new {@code HttpServletResponseErrorWrapper} object which wraps the specified
     * {@code HttpServletResponse} for an error dispatch caused by an error status code.
     *
     * @param response a HttpServletResponse to be wrapped.
     * @param targetContext the wrapped response's associated ServletContext.
     * @param targetURI a ServletRequestRelativeURI holding information about the target (i.e.
     *   error page's) URI dispatched to by the container.
     * @param statusCode the status code that caused the error dispatch.
     * @param errorMessage the error message supplied for the error dispatch.
     */
    public HttpServletResponseErrorWrapper(HttpServletResponse response, ServletContext targetContext, ServletRequestRelativeURI targetURI, Integer statusCode, String errorMessage) {
        super(response, targetContext, targetURI, statusCode, errorMessage);
    }

    // Public implementation helpers.

    @Override
    public HttpServletResponse getResponse() {
        // Both constructors only take an HttpServletResponse, so this cast is expected to hold.
        return (HttpServletResponse)super.getResponse();
    }

    // javax.servlet.http.HttpServletResponse interface methods (implementation):
    // The implementations are nearly all direct pass-throughs to the wrapped response.

    public void addCookie(Cookie cookie) {
        // Pass directly to the wrapped response.
        getResponse().addCookie(cookie);
    }

    /**
     * Header, cookie and URL-encoding calls are not filtered during an error dispatch.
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
     * Nothing reaches the wrapped response and no IOException is thrown, so its status and message
     * stay as they were before the error dispatch.
     */
    public void sendError(int sc, String msg) throws IOException {
        // Ignored during an error dispatch.
        SystemUtilities.ignoreArgumentValue(sc);
        SystemUtilities.ignoreArgumentValue(msg);
    }

    public void sendError(int sc) throws IOException {
        // Ignored during an error dispatch.
        SystemUtilities.ignoreArgumentValue(sc);
    }

    /**
     * Unlike sendError, a redirect still reaches the wrapped response.
     */
    public void sendRedirect(String location) throws IOException {
        // Pass directly to the wrapped response.
        getResponse().sendRedirect(location);
    }

    public void setDateHeader(String name, long date) {
        // Pass directly to the wrapped response.
        getResponse().setDateHeader(name, date);
    }

    public void addDateHeader(String name, long date) {
        // Pass directly to the wrapped response.
        getResponse().addDateHeader(name, date);
    }

    public void setHeader(String name, String value) {
        // Pass directly to the wrapped response.
        getResponse().setHeader(name, value);
    }

    public void addHeader(String name, String value) {
        // Pass directly to the wrapped response.
        getResponse().addHeader(name, value);
    }

    public void setIntHeader(String name, int value) {
        // Pass directly to the wrapped response.
        getResponse().setIntHeader(name, value);
    }

    public void addIntHeader(String name, int value) {
        // Pass directly to the wrapped response.
        getResponse().addIntHeader(name, value);
    }

    /**
     * Before 2.5 the status the error page sets is dropped, so the wrapped response keeps the
     * status it already has.
     */
    public void setStatus(int sc) {
        // Passed through from Servlet 2.5 onwards; ignored for earlier versions.
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5)) {
            getResponse().setStatus(sc);
        }
    }

    public void setStatus(int sc, String sm) {
        // Passed through from Servlet 2.5 onwards; ignored for earlier versions.
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5)) {
            // Same version rule as the one-argument form; the message goes through with the code.
            getResponse().setStatus(sc, sm);
        }
    }

    public int getStatus() {
        // Pass directly to the wrapped response.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletResponse.class.getSimpleName(), "getStatus");
        // Reads the wrapped response, so from 2.5 it reflects setStatus calls made through this
        // wrapper.
        return getResponse().getStatus();
    }

    public String getHeader(String name) {
        // Pass directly to the wrapped response.
        ServletApiVersionEnum.checkServlet30ApiPresent(HttpServletResponse.class.getSimpleName(), "getHeader");
        // The header getters run the Servlet 3.0 check and then read the wrapped response; they
        // see every header set through this wrapper, since none are filtered.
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

}
