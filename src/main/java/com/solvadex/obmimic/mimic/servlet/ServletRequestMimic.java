package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.ServletRequestBody;
import com.solvadex.obmimic.body.servlet.ServletRequestBody30;
import com.solvadex.obmimic.body.servlet.ServletRequestBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.ServletRequest30;
import com.solvadex.obmimic.compatibility.servlet.ServletRequestPre30;
import com.solvadex.obmimic.core.InvalidMimicProxyClassCastException;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * An ObMimic mimic of a {@link ServletRequest} object.
 *
 * @see ServletRequestState
 */
public class ServletRequestMimic
        extends AbstractMimicForServletInterface
        implements ServletRequest {

    /**
     * Message bundle for the text of the proxy-cast exceptions thrown when a Servlet API level is
     * absent.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletRequestMimic.class);

    /**
     * Creates a {@link ServletRequestMimic}.
     * <p>
     * This constructor uses the best supported version of the Servlet API
     * (3.1, 3.0 or earlier) that is available in the Java Classpath.</p>
     * <p>
     * An {@link HttpServletRequestMimic} initializes itself with its own body
     * after calling this constructor, so for such an instance no body, state
     * or proxy is created here.</p>
     */
    public ServletRequestMimic() {
        super();

        // instanceof tests the runtime class, so it is already true for an HttpServletRequestMimic
        // while this superclass constructor runs, before any subclass constructor code. As the
        // constructor note says, that subclass initializes itself, so nothing is built here for
        // it.
        if (!(this instanceof HttpServletRequestMimic)) {
            // Declared with the Pre30 body type so that any of the three bodies below can be
            // assigned to it.
            final ServletRequestBodyPre30 body;
            // A set, so the order of the interfaces handed to initialize is not fixed. Each branch
            // adds only distinct interfaces.
            final Set<Class<?>> supportedInterfaces = new HashSet<Class<?>>();

            // Versions are tested newest first and the first match wins.
            if (ServletApiVersionEnum.isServlet31ApiPresent()) {
                // This is the only branch that adds ServletRequest itself. getServletRequest31Impl
                // casts the proxy to that interface, so the cast can work only when this branch
                // was taken.
                body = new ServletRequestBody(this);
                supportedInterfaces.add(ServletRequestPre30.class);
                supportedInterfaces.add(ServletRequest30.class);
                supportedInterfaces.add(ServletRequest.class);
            } else if (ServletApiVersionEnum.isServlet30ApiPresent()) {
                // With Servlet 3.0 but not 3.1, the proxy offers only the Pre30 and 3.0 views, so
                // getContentLengthLong is rejected by its 3.1 checks.
                body = new ServletRequestBody30(this);
                supportedInterfaces.add(ServletRequestPre30.class);
                supportedInterfaces.add(ServletRequest30.class);
            } else {
                // Fallback when neither check passes. Only the Pre30 view exists, so every Servlet
                // 3.0 and 3.1 method is rejected by its version check before it reaches the proxy.
                body = new ServletRequestBodyPre30(this);
                supportedInterfaces.add(ServletRequestPre30.class);
            }

            // The array is sized from the set: three entries on the 3.1 branch, two on the 3.0
            // branch, one on the fallback.
            initialize(
                    body,
                    ApiEnum.SERVLET,
                    supportedInterfaces.toArray(new Class<?>[supportedInterfaces.size()]));
        }
    }

    /**
     * Returns the mimic state for the current {@link ServletRequestMimic}.
     *
     * @return the mimic state.
     */
    @Override // To override the return type.
    public synchronized ServletRequestState getMimicState() {
        // The cast holds only while every body passed to initialize reports a ServletRequestState.
        // Any other state type makes this throw ClassCastException.
        return (ServletRequestState) super.getMimicState();
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletRequestPre30}.
     * @return the {@link ServletRequestPre30} object for the Proxy.
     */
    protected ServletRequestPre30 getServletRequestPre30Impl() {
        // No version check is needed here, because every constructor branch adds
        // ServletRequestPre30 and this view therefore exists at every API level.
        return ClassUtilities.castKnownInstance(
                ServletRequestPre30.class,
                getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletRequest30}.
     * @return the {@link ServletRequest30} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    protected ServletRequest30 getServletRequest30Impl() {
        // This guard throws a named mimic exception instead of leaving the cast of the proxy to
        // fail. Its message uses the runtime class name, so a subclass reports its own name.
        if (!ServletApiVersionEnum.isServlet30ApiPresent()) {
            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_0_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            // The exception is logged at FINE before it is thrown, so the failure is recorded even
            // when a caller catches it.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return ClassUtilities.castKnownInstance(
                ServletRequest30.class,
                getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletRequest}.
     * @return the {@link ServletRequest} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.1 is not
     *  present.
     */
    protected ServletRequest getServletRequest31Impl() {
        // Same pattern as the 3.0 guard, but for the full ServletRequest interface, which only the
        // 3.1 constructor branch adds to the proxy.
        if (!ServletApiVersionEnum.isServlet31ApiPresent()) {
            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_1_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return ClassUtilities.castKnownInstance(
                ServletRequest.class,
                getProxy());
    }

    /**
     * Returns the result of the mimic {@code getAttribute(String)} method of the
     * object implementing this mimic.
     *
     * @param name the {@code name} argument.
     * @return the attribute's value, or {@code null}.
     */
    public Object getAttribute(final String name) {
        // Methods that exist before Servlet 3.0 all go through the Pre30 view and need no version
        // check. The mimicked method's result or exception passes straight through.
        return getServletRequestPre30Impl().getAttribute(name);
    }

    /**
     * Returns the result of the mimic {@code getAttributeNames()} method of the
     * object implementing this mimic.
     *
     * @return an enumeration of the attribute names.
     */
    public Enumeration<String> getAttributeNames() {
        return getServletRequestPre30Impl().getAttributeNames();
    }

    /**
     * Returns the result of the mimic {@code getCharacterEncoding()} method of the
     * object implementing this mimic.
     *
     * @return the character encoding, or {@code null}.
     */
    public String getCharacterEncoding() {
        return getServletRequestPre30Impl().getCharacterEncoding();
    }

    /**
     * Calls the mimic {@code setCharacterEncoding(String)} method of the
     * object implementing this mimic.
     *
     * @param env the {@code env} argument.
     * @throws UnsupportedEncodingException if the mimicked method throws it.
     */
    public void setCharacterEncoding(final String env) throws UnsupportedEncodingException {
        getServletRequestPre30Impl().setCharacterEncoding(env);
    }

    /**
     * Returns the result of the mimic {@code getContentLength()} method of the
     * object implementing this mimic.
     *
     * @return the content length, or -1.
     */
    public int getContentLength() {
        return getServletRequestPre30Impl().getContentLength();
    }

    /**
     * Returns the result of the mimic {@code getContentType()} method of the
     * object implementing this mimic.
     *
     * @return the content type, or {@code null}.
     */
    public String getContentType() {
        return getServletRequestPre30Impl().getContentType();
    }

    /**
     * Returns the result of the mimic {@code getInputStream()} method of the
     * object implementing this mimic.
     *
     * @return the request body as binary data.
     * @throws IOException if the mimicked method throws it.
     */
    public ServletInputStream getInputStream() throws IOException {
        return getServletRequestPre30Impl().getInputStream();
    }

    /**
     * Returns the result of the mimic {@code getParameter(String)} method of the
     * object implementing this mimic.
     *
     * @param name the {@code name} argument.
     * @return the first value of the parameter, or {@code null}.
     */
    public String getParameter(final String name) {
        return getServletRequestPre30Impl().getParameter(name);
    }

    /**
     * Returns the result of the mimic {@code getParameterNames()} method of the
     * object implementing this mimic.
     *
     * @return an enumeration of the parameter names.
     */
    public Enumeration<String> getParameterNames() {
        return getServletRequestPre30Impl().getParameterNames();
    }

    /**
     * Returns the result of the mimic {@code getParameterValues(String)} method of the
     * object implementing this mimic.
     *
     * @param name the {@code name} argument.
     * @return the values of the parameter, or {@code null}.
     */
    public String[] getParameterValues(final String name) {
        return getServletRequestPre30Impl().getParameterValues(name);
    }

    /**
     * Returns the result of the mimic {@code getParameterMap()} method of the
     * object implementing this mimic.
     *
     * @return an unmodifiable map of the parameters.
     */
    public Map<String, String[]> getParameterMap() {
        return getServletRequestPre30Impl().getParameterMap();
    }

    /**
     * Returns the result of the mimic {@code getProtocol()} method of the
     * object implementing this mimic.
     *
     * @return the protocol name and version.
     */
    public String getProtocol() {
        return getServletRequestPre30Impl().getProtocol();
    }

    /**
     * Returns the result of the mimic {@code getScheme()} method of the
     * object implementing this mimic.
     *
     * @return the scheme name.
     */
    public String getScheme() {
        return getServletRequestPre30Impl().getScheme();
    }

    /**
     * Returns the result of the mimic {@code getServerName()} method of the
     * object implementing this mimic.
     *
     * @return the server name.
     */
    public String getServerName() {
        return getServletRequestPre30Impl().getServerName();
    }

    /**
     * Returns the result of the mimic {@code getServerPort()} method of the
     * object implementing this mimic.
     *
     * @return the server port.
     */
    public int getServerPort() {
        return getServletRequestPre30Impl().getServerPort();
    }

    /**
     * Returns the result of the mimic {@code getReader()} method of the
     * object implementing this mimic.
     *
     * @return the request body as character data.
     * @throws IOException if the mimicked method throws it.
     */
    public BufferedReader getReader() throws IOException {
        return getServletRequestPre30Impl().getReader();
    }

    /**
     * Returns the result of the mimic {@code getRemoteAddr()} method of the
     * object implementing this mimic.
     *
     * @return the client's IP address.
     */
    public String getRemoteAddr() {
        return getServletRequestPre30Impl().getRemoteAddr();
    }

    /**
     * Returns the result of the mimic {@code getRemoteHost()} method of the
     * object implementing this mimic.
     *
     * @return the client's host name.
     */
    public String getRemoteHost() {
        return getServletRequestPre30Impl().getRemoteHost();
    }

    /**
     * Calls the mimic {@code setAttribute(String,Object)} method of the
     * object implementing this mimic.
     *
     * @param name the {@code name} argument.
     * @param o the {@code o} argument.
     */
    public void setAttribute(final String name, final Object o) {
        getServletRequestPre30Impl().setAttribute(name, o);
    }

    /**
     * Calls the mimic {@code removeAttribute(String)} method of the
     * object implementing this mimic.
     *
     * @param name the {@code name} argument.
     */
    public void removeAttribute(final String name) {
        getServletRequestPre30Impl().removeAttribute(name);
    }

    /**
     * Returns the result of the mimic {@code getLocale()} method of the
     * object implementing this mimic.
     *
     * @return the preferred locale.
     */
    public Locale getLocale() {
        return getServletRequestPre30Impl().getLocale();
    }

    /**
     * Returns the result of the mimic {@code getLocales()} method of the
     * object implementing this mimic.
     *
     * @return an enumeration of the preferred locales.
     */
    public Enumeration<Locale> getLocales() {
        return getServletRequestPre30Impl().getLocales();
    }

    /**
     * Returns the result of the mimic {@code isSecure()} method of the
     * object implementing this mimic.
     *
     * @return whether the request was made over a secure channel.
     */
    public boolean isSecure() {
        return getServletRequestPre30Impl().isSecure();
    }

    /**
     * Returns the result of the mimic {@code getRequestDispatcher(String)} method of the
     * object implementing this mimic.
     *
     * @param path the {@code path} argument.
     * @return a request dispatcher for the path, or {@code null}.
     */
    public RequestDispatcher getRequestDispatcher(final String path) {
        return getServletRequestPre30Impl().getRequestDispatcher(path);
    }

    /**
     * Returns the result of the mimic {@code getRealPath(String)} method of the
     * object implementing this mimic.
     *
     * @param path the {@code path} argument.
     * @return the real path, or {@code null}.
     */
    @Deprecated
    public String getRealPath(final String path) {
        return getServletRequestPre30Impl().getRealPath(path);
    }

    /**
     * Returns the result of the mimic {@code getRemotePort()} method of the
     * object implementing this mimic.
     *
     * @return the client's port.
     */
    public int getRemotePort() {
        return getServletRequestPre30Impl().getRemotePort();
    }

    /**
     * Returns the result of the mimic {@code getLocalName()} method of the
     * object implementing this mimic.
     *
     * @return the host name of the receiving interface.
     */
    public String getLocalName() {
        return getServletRequestPre30Impl().getLocalName();
    }

    /**
     * Returns the result of the mimic {@code getLocalAddr()} method of the
     * object implementing this mimic.
     *
     * @return the IP address of the receiving interface.
     */
    public String getLocalAddr() {
        return getServletRequestPre30Impl().getLocalAddr();
    }

    /**
     * Returns the result of the mimic {@code getLocalPort()} method of the
     * object implementing this mimic.
     *
     * @return the port of the receiving interface.
     */
    public int getLocalPort() {
        return getServletRequestPre30Impl().getLocalPort();
    }

    /**
     * Returns the result of the mimic {@code getServletContext()} method of the
     * object implementing this mimic.
     *
     * @return the servlet context of the request.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public ServletContext getServletContext() {
        // The public check runs first and names ServletRequest and the called method, so a missing
        // 3.0 API is reported against that method. The guard in getServletRequest30Impl stands
        // behind it as a second check. Every Servlet 3.0 method below follows the same two-step
        // order.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "getServletContext");

        return getServletRequest30Impl().getServletContext();
    }

    /**
     * Returns the result of the mimic {@code startAsync()} method of the
     * object implementing this mimic.
     *
     * @return the asynchronous context.
     * @throws IllegalStateException if the mimicked method throws it.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public AsyncContext startAsync() throws IllegalStateException {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "startAsync");

        return getServletRequest30Impl().startAsync();
    }

    /**
     * Returns the result of the mimic {@code startAsync(ServletRequest,ServletResponse)} method of the
     * object implementing this mimic.
     *
     * @param servletRequest the {@code servletRequest} argument.
     * @param servletResponse the {@code servletResponse} argument.
     * @return the asynchronous context.
     * @throws IllegalStateException if the mimicked method throws it.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public AsyncContext startAsync(final ServletRequest servletRequest, final ServletResponse servletResponse) throws IllegalStateException {
        // Both startAsync overloads report the same method name, so a failure does not say which
        // overload was called.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "startAsync");

        return getServletRequest30Impl().startAsync(servletRequest, servletResponse);
    }

    /**
     * Returns the result of the mimic {@code isAsyncStarted()} method of the
     * object implementing this mimic.
     *
     * @return whether asynchronous processing has started.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public boolean isAsyncStarted() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "isAsyncStarted");

        return getServletRequest30Impl().isAsyncStarted();
    }

    /**
     * Returns the result of the mimic {@code isAsyncSupported()} method of the
     * object implementing this mimic.
     *
     * @return whether asynchronous processing is supported.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public boolean isAsyncSupported() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "isAsyncSupported");

        return getServletRequest30Impl().isAsyncSupported();
    }

    /**
     * Returns the result of the mimic {@code getAsyncContext()} method of the
     * object implementing this mimic.
     *
     * @return the asynchronous context.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public AsyncContext getAsyncContext() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "getAsyncContext");

        return getServletRequest30Impl().getAsyncContext();
    }

    /**
     * Returns the result of the mimic {@code getDispatcherType()} method of the
     * object implementing this mimic.
     *
     * @return the dispatcher type.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    public DispatcherType getDispatcherType() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletRequest.class.getSimpleName(), "getDispatcherType");

        return getServletRequest30Impl().getDispatcherType();
    }

    /**
     * Returns the result of the mimic {@code getContentLengthLong()} method of the
     * object implementing this mimic.
     *
     * @return the content length, or -1.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.1 is not
     *  present.
     */
    public long getContentLengthLong() {
        // This method needs 3.1, not 3.0, because it is reached through the full ServletRequest
        // view that only the 3.1 branch provides.
        ServletApiVersionEnum.checkServlet31ApiPresent(
                ServletRequest.class.getSimpleName(), "getContentLengthLong");

        return getServletRequest31Impl().getContentLengthLong();
    }
}
