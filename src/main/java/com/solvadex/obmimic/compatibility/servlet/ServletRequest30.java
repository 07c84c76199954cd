package com.solvadex.obmimic.compatibility.servlet;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A ServletRequest30 interface which extends the {@link ServletRequestPre30}
 * interface with methods added in Java EE Servlet 3.0.
 * <p>
 * A ServletRequest30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Obfuscation:</b> All methods, fields and annotations in an API's
 * ServletRequest30 interface are protected from obfuscation.
 * </p>
 * <p>
 * <b>Console:</b> A ServletRequest30 interface is provided for all consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see ServletRequestPre30
 */
public interface ServletRequest30 extends ServletRequestPre30 {
    /**
     * Returns the servlet context associated with the request.
     * 
     * @return the servlet context for the request
     */
    public ServletContext getServletContext();

    /**
     * Starts asynchronous processing for this request, using the request and response passed to
     * the servlet. Throws IllegalStateException when asynchronous processing is not allowed at
     * this point.
     */
    public AsyncContext startAsync() throws IllegalStateException;

    /**
     * Same as the no-argument form, except that the given request and response objects are the
     * ones associated with the asynchronous processing.
     */
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) throws IllegalStateException;

    /**
     * True once startAsync has been called for this request.
     */
    public boolean isAsyncStarted();

    public boolean isAsyncSupported();

    public AsyncContext getAsyncContext();

    /**
     * Tells how the request was dispatched, for example as a forward, an include or an initial
     * request.
     */
    public DispatcherType getDispatcherType();
}
