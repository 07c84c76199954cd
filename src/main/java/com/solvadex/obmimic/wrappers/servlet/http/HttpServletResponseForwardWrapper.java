package com.solvadex.obmimic.wrappers.servlet.http;

import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.ServletResponseForwardWrapper;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps an HttpServletResponse during a forward. Every call passes through unchanged, including
 * sendError, sendRedirect and setStatus; the Servlet 3.0 getters run an API-presence check first.
 */
public class HttpServletResponseForwardWrapper extends ServletResponseForwardWrapper implements HttpServletResponse {

    // Construction.

    public HttpServletResponseForwardWrapper(HttpServletResponse response, ServletContext targetContext, String targetServletName) {
        // Forward to a named servlet, with no target URI.
        super(response, targetContext, targetServletName);
    }

    /**
     * Forward to a target URI.
     */
    public HttpServletResponseForwardWrapper(HttpServletResponse response, ServletContext targetContext, ServletRequestRelativeURI targetURI) {
        super(response, targetContext, targetURI);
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
     * Unlike the error and include wrappers, sendError is not suppressed here.
     */
    public void sendError(int sc, String msg) throws IOException {
        // Pass directly to the wrapped response.
        getResponse().sendError(sc, msg);
    }

    public void sendError(int sc) throws IOException {
        // Pass directly to the wrapped response.
        getResponse().sendError(sc);
    }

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
     * Status changes also pass through, with no version condition.
     */
    public void setStatus(int sc) {
        // Pass directly to the wrapped response.
        getResponse().setStatus(sc);
    }

    public void setStatus(int sc, String sm) {
        // Pass directly to the wrapped response.
        getResponse().setStatus(sc, sm);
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

}
