package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.ServletContextBody;
import com.solvadex.obmimic.body.servlet.ServletContextBody30;
import com.solvadex.obmimic.body.servlet.ServletContextBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.ServletContext30;
import com.solvadex.obmimic.compatibility.servlet.ServletContextPre30;
import com.solvadex.obmimic.core.InvalidMimicProxyClassCastException;
import com.solvadex.obmimic.state.servlet.ServletContextState;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * An ObMimic mimic of a {@link ServletContext} object.
 *
 * @see ServletContextState
 * @see ServletContextMimicFactory
 */
public class ServletContextMimic
        extends AbstractMimicForServletInterface
        implements ServletContext {

    /**
     * Message bundle for the text of the proxy-cast exceptions thrown when a Servlet API level is
     * absent.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletContextMimic.class);

    /**
     * Creates a new {@link ServletContextMimic} with a new, empty
     * {@link ServletContextState}.
     * <p>
     * This constructor uses the best supported version of the Servlet API
     * (3.1, 3.0 or earlier) that is available in the Java Classpath.</p>
     */
    public ServletContextMimic() {
        super();

        // Each of the three body classes is assignable to the pre-3.0 body type.
        final ServletContextBodyPre30 body;
        // A set, so an interface added more than once is passed to initialize() only once.
        final Set<Class<?>> supportedInterfaces = new HashSet<Class<?>>();

        // Versions are tested newest first and the first match wins.
        if (ServletApiVersionEnum.isServlet31ApiPresent()) {
            // Used only when 3.1 is present. The pre-3.0 and 3.0 interfaces are added as well, so
            // the narrower Impl getters can still cast the proxy.
            body = new ServletContextBody(this);
            supportedInterfaces.add(ServletContextPre30.class);
            supportedInterfaces.add(ServletContext30.class);
            // Only on this branch does the proxy implement the full ServletContext interface,
            // which getServletContext31Impl() casts to.
            supportedInterfaces.add(ServletContext.class);
        } else if (ServletApiVersionEnum.isServlet30ApiPresent()) {
            // Reached when 3.0 is present but 3.1 is not, because the 3.1 test above runs first.
            body = new ServletContextBody30(this);
            supportedInterfaces.add(ServletContextPre30.class);
            supportedInterfaces.add(ServletContext30.class);
        } else {
            // Reached only when neither the 3.1 nor the 3.0 API is present.
            body = new ServletContextBodyPre30(this);
            // Every branch adds ServletContextPre30, so getServletContextPre30Impl() can cast
            // without a version check.
            supportedInterfaces.add(ServletContextPre30.class);
        }

        // The array is sized to the set, so toArray fills it instead of allocating another. Its
        // order follows the HashSet and is not fixed.
        initialize(
                body,
                ApiEnum.SERVLET,
                supportedInterfaces.toArray(new Class<?>[supportedInterfaces.size()]));
    }

    /**
     * Returns the mimic state for the current {@link ServletContextMimic}.
     *
     * @return the mimic state.
     */
    @Override // To override the return type.
    public synchronized ServletContextState getMimicState() {
        // Every body variant is constructed with a ServletContextState.
        return (ServletContextState) super.getMimicState();
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletContextPre30}.
     * @return the {@link ServletContextPre30} object for the Proxy.
     */
    protected ServletContextPre30 getServletContextPre30Impl() {
        // Every pre-3.0 method below goes through this getter, so those methods work at whichever
        // API level the constructor found.
        return ClassUtilities.castKnownInstance(
                ServletContextPre30.class,
                getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletContext30}.
     * @return the {@link ServletContext30} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    protected ServletContext30 getServletContext30Impl() {
        // Without Servlet 3.0 the proxy does not implement ServletContext30, so a named mimic
        // exception is thrown instead of leaving the cast to fail.
        if (ServletApiVersionEnum.isServlet30ApiPresent() == false) {

            // getClass().getName() gives the runtime class, so a subclass is named in the message
            // rather than this class.
            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_0_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            // Logged at FINE before the throw, as the other argument and version failures in this
            // code are.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        } else {
            // Reached only when 3.0 is present. Both the 3.1 and 3.0 constructor branches added
            // ServletContext30, so the cast matches the proxy.
            return ClassUtilities.castKnownInstance(
                    ServletContext30.class,
                    getProxy());
        }
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletContext}.
     * @return the {@link ServletContext} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.1 is not
     *  present.
     */
    protected ServletContext getServletContext31Impl() {
        // Without Servlet 3.1 the proxy does not implement ServletContext, so a named mimic
        // exception is thrown instead of leaving the cast to fail.
        if (ServletApiVersionEnum.isServlet31ApiPresent() == false) {

            // getClass().getName() gives the runtime class, so a subclass is named in the message.
            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_1_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        } else {
            // Only the constructor's 3.1 branch adds ServletContext itself, which is exactly the
            // case this test lets through.
            return ClassUtilities.castKnownInstance(
                    ServletContext.class,
                    getProxy());
        }
    }

    /**
     * Returns the result of the mimic {@code getContextPath} method of the
     * object implementing this mimic.
     *
     * @return the context path.
     */
    public String getContextPath() {
        // Pre-3.0 methods need no version check, since every API level the constructor accepts
        // provides them through ServletContextPre30.
        return getServletContextPre30Impl().getContextPath();
    }

    /**
     * Returns the result of the mimic {@code getContext} method of the
     * object implementing this mimic.
     *
     * @param uripath {@inheritDoc}
     * @return the servlet context for the context path, or null.
     */
    public ServletContext getContext(String uripath) {
        return getServletContextPre30Impl().getContext(uripath);
    }

    /**
     * Returns the result of the mimic {@code getMajorVersion} method of the
     * object implementing this mimic.
     *
     * @return the major version.
     */
    public int getMajorVersion() {
        return getServletContextPre30Impl().getMajorVersion();
    }

    /**
     * Returns the result of the mimic {@code getMinorVersion} method of the
     * object implementing this mimic.
     *
     * @return the minor version.
     */
    public int getMinorVersion() {
        return getServletContextPre30Impl().getMinorVersion();
    }

    /**
     * Returns the result of the mimic {@code getMimeType} method of the
     * object implementing this mimic.
     *
     * @param file {@inheritDoc}
     * @return the file's MIME type, or null.
     */
    public String getMimeType(String file) {
        return getServletContextPre30Impl().getMimeType(file);
    }

    /**
     * Returns the result of the mimic {@code getResourcePaths} method of the
     * object implementing this mimic.
     *
     * @param path {@inheritDoc}
     * @return the matching resource paths, or null.
     */
    public Set<String> getResourcePaths(String path) {
        return getServletContextPre30Impl().getResourcePaths(path);
    }

    /**
     * Returns the result of the mimic {@code getResource} method of the
     * object implementing this mimic.
     *
     * @param path {@inheritDoc}
     * @return the resource's URL, or null.
     * @throws MalformedURLException {@inheritDoc}
     */
    public URL getResource(String path) throws MalformedURLException {
        // MalformedURLException from the implementing object propagates unchanged, since nothing
        // here catches it.
        return getServletContextPre30Impl().getResource(path);
    }

    /**
     * Returns the result of the mimic {@code getResourceAsStream} method of the
     * object implementing this mimic.
     *
     * @param path {@inheritDoc}
     * @return the resource's content, or null.
     */
    public InputStream getResourceAsStream(String path) {
        return getServletContextPre30Impl().getResourceAsStream(path);
    }

    /**
     * Returns the result of the mimic {@code getRequestDispatcher} method of the
     * object implementing this mimic.
     *
     * @param path {@inheritDoc}
     * @return the request dispatcher, or null.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        return getServletContextPre30Impl().getRequestDispatcher(path);
    }

    /**
     * Returns the result of the mimic {@code getNamedDispatcher} method of the
     * object implementing this mimic.
     *
     * @param name {@inheritDoc}
     * @return the request dispatcher, or null.
     */
    public RequestDispatcher getNamedDispatcher(String name) {
        return getServletContextPre30Impl().getNamedDispatcher(name);
    }

    /**
     * Returns the result of the mimic {@code getServlet} method of the
     * object implementing this mimic.
     *
     * @param name {@inheritDoc}
     * @return null.
     * @throws ServletException {@inheritDoc}
     */
    public Servlet getServlet(String name) throws ServletException {
        return getServletContextPre30Impl().getServlet(name);
    }

    /**
     * Returns the result of the mimic {@code getServlets} method of the
     * object implementing this mimic.
     *
     * @return an empty {@code Enumeration}.
     */
    public Enumeration<Servlet> getServlets() {
        return getServletContextPre30Impl().getServlets();
    }

    /**
     * Returns the result of the mimic {@code getServletNames} method of the
     * object implementing this mimic.
     *
     * @return an empty {@code Enumeration}.
     */
    public Enumeration<String> getServletNames() {
        return getServletContextPre30Impl().getServletNames();
    }

    /**
     * Calls the mimic {@code log} method of the
     * object implementing this mimic.
     *
     * @param msg {@inheritDoc}
     */
    public void log(String msg) {
        // Each log overload forwards to the matching overload with its arguments in the same
        // order.
        getServletContextPre30Impl().log(msg);
    }

    /**
     * Calls the mimic {@code log} method of the
     * object implementing this mimic.
     *
     * @param exception {@inheritDoc}
     * @param msg {@inheritDoc}
     */
    public void log(Exception exception, String msg) {
        // Here the exception comes first, unlike log(String, Throwable) below. Both forward their
        // arguments unchanged.
        getServletContextPre30Impl().log(exception, msg);
    }

    /**
     * Calls the mimic {@code log} method of the
     * object implementing this mimic.
     *
     * @param message {@inheritDoc}
     * @param throwable {@inheritDoc}
     */
    public void log(String message, Throwable throwable) {
        getServletContextPre30Impl().log(message, throwable);
    }

    /**
     * Returns the result of the mimic {@code getRealPath} method of the
     * object implementing this mimic.
     *
     * @param path {@inheritDoc}
     * @return the real path, or null.
     */
    public String getRealPath(String path) {
        return getServletContextPre30Impl().getRealPath(path);
    }

    /**
     * Returns the result of the mimic {@code getServerInfo} method of the
     * object implementing this mimic.
     *
     * @return the server information.
     */
    public String getServerInfo() {
        return getServletContextPre30Impl().getServerInfo();
    }

    /**
     * Returns the result of the mimic {@code getInitParameter} method of the
     * object implementing this mimic.
     *
     * @param name {@inheritDoc}
     * @return the parameter's value, or null.
     */
    public String getInitParameter(String name) {
        return getServletContextPre30Impl().getInitParameter(name);
    }

    /**
     * Returns the result of the mimic {@code getInitParameterNames} method of the
     * object implementing this mimic.
     *
     * @return the parameter names.
     */
    public Enumeration<String> getInitParameterNames() {
        return getServletContextPre30Impl().getInitParameterNames();
    }

    /**
     * Returns the result of the mimic {@code getAttribute} method of the
     * object implementing this mimic.
     *
     * @param name {@inheritDoc}
     * @return the attribute's value, or null.
     */
    public Object getAttribute(String name) {
        return getServletContextPre30Impl().getAttribute(name);
    }

    /**
     * Returns the result of the mimic {@code getAttributeNames} method of the
     * object implementing this mimic.
     *
     * @return the attribute names.
     */
    public Enumeration<String> getAttributeNames() {
        return getServletContextPre30Impl().getAttributeNames();
    }

    /**
     * Calls the mimic {@code setAttribute} method of the
     * object implementing this mimic.
     *
     * @param name {@inheritDoc}
     * @param object {@inheritDoc}
     */
    public void setAttribute(String name, Object object) {
        // Name and value are passed as given, including null. Any rule about null values is left
        // to the implementing object.
        getServletContextPre30Impl().setAttribute(name, object);
    }

    /**
     * Calls the mimic {@code removeAttribute} method of the
     * object implementing this mimic.
     *
     * @param name {@inheritDoc}
     */
    public void removeAttribute(String name) {
        getServletContextPre30Impl().removeAttribute(name);
    }

    /**
     * Returns the result of the mimic {@code getServletContextName} method of the
     * object implementing this mimic.
     *
     * @return the web application's name, or null.
     */
    public String getServletContextName() {
        return getServletContextPre30Impl().getServletContextName();
    }

    /**
     * Returns the result of the mimic {@code getEffectiveMajorVersion} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the effective major version.
     */
    public int getEffectiveMajorVersion() {
        // This check runs before getServletContext30Impl() and names the interface and method. A
        // missing 3.0 API is then reported against this call rather than as the internal
        // proxy-cast exception. Every 3.0 method below follows the same order.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getEffectiveMajorVersion");

        // Once the check above has passed, the getter's own version test finds 3.0 present and
        // goes straight to the cast.
        return getServletContext30Impl().getEffectiveMajorVersion();
    }

    /**
     * Returns the result of the mimic {@code getEffectiveMinorVersion} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the effective minor version.
     */
    public int getEffectiveMinorVersion() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getEffectiveMinorVersion");

        return getServletContext30Impl().getEffectiveMinorVersion();
    }

    /**
     * Returns the result of the mimic {@code setInitParameter} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param name {@inheritDoc}
     * @param value {@inheritDoc}
     * @return true if the parameter was set.
     */
    public boolean setInitParameter(String name, String value) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "setInitParameter");

        return getServletContext30Impl().setInitParameter(name, value);
    }

    /**
     * Returns the result of the mimic {@code addServlet} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param servletName {@inheritDoc}
     * @param className {@inheritDoc}
     * @return the servlet's registration, or null.
     */
    public ServletRegistration.Dynamic addServlet(String servletName, String className) {
        // All three addServlet overloads pass the same method name, so the report does not say
        // which overload was called.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addServlet");

        return getServletContext30Impl().addServlet(servletName, className);
    }

    /**
     * Returns the result of the mimic {@code addServlet} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param servletName {@inheritDoc}
     * @param servlet {@inheritDoc}
     * @return the servlet's registration, or null.
     */
    public ServletRegistration.Dynamic addServlet(String servletName, Servlet servlet) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addServlet");

        return getServletContext30Impl().addServlet(servletName, servlet);
    }

    /**
     * Returns the result of the mimic {@code addServlet} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param servletName {@inheritDoc}
     * @param servletClass {@inheritDoc}
     * @return the servlet's registration, or null.
     */
    public ServletRegistration.Dynamic addServlet(String servletName, Class<? extends Servlet> servletClass) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addServlet");

        return getServletContext30Impl().addServlet(servletName, servletClass);
    }

    /**
     * Returns the result of the mimic {@code createServlet} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param clazz {@inheritDoc}
     * @param <T> {@inheritDoc}
     * @return the new servlet.
     * @throws ServletException {@inheritDoc}
     */
    public <T extends Servlet> T createServlet(Class<T> clazz) throws ServletException {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "createServlet");

        // ServletException from the implementing object propagates unchanged.
        return getServletContext30Impl().createServlet(clazz);
    }

    /**
     * Returns the result of the mimic {@code getServletRegistration} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param servletName {@inheritDoc}
     * @return the servlet's registration, or null.
     */
    public ServletRegistration getServletRegistration(String servletName) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getServletRegistration");

        return getServletContext30Impl().getServletRegistration(servletName);
    }

    /**
     * Returns the result of the mimic {@code getServletRegistrations} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the servlet registrations.
     */
    public Map<String, ? extends ServletRegistration> getServletRegistrations() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getServletRegistrations");

        // The map is returned as the implementing object gives it. No copy or unmodifiable wrapper
        // is added here.
        return getServletContext30Impl().getServletRegistrations();
    }

    /**
     * Returns the result of the mimic {@code addFilter} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param filterName {@inheritDoc}
     * @param className {@inheritDoc}
     * @return the filter's registration, or null.
     */
    public FilterRegistration.Dynamic addFilter(String filterName, String className) {
        // All three addFilter overloads pass the same method name, so the report does not say
        // which overload was called.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addFilter");

        return getServletContext30Impl().addFilter(filterName, className);
    }

    /**
     * Returns the result of the mimic {@code addFilter} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param filterName {@inheritDoc}
     * @param filter {@inheritDoc}
     * @return the filter's registration, or null.
     */
    public FilterRegistration.Dynamic addFilter(String filterName, Filter filter) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addFilter");

        return getServletContext30Impl().addFilter(filterName, filter);
    }

    /**
     * Returns the result of the mimic {@code addFilter} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param filterName {@inheritDoc}
     * @param filterClass {@inheritDoc}
     * @return the filter's registration, or null.
     */
    public FilterRegistration.Dynamic addFilter(String filterName, Class<? extends Filter> filterClass) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addFilter");

        return getServletContext30Impl().addFilter(filterName, filterClass);
    }

    /**
     * Returns the result of the mimic {@code createFilter} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param clazz {@inheritDoc}
     * @param <T> {@inheritDoc}
     * @return the new filter.
     * @throws ServletException {@inheritDoc}
     */
    public <T extends Filter> T createFilter(Class<T> clazz) throws ServletException {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "createFilter");

        // ServletException from the implementing object propagates unchanged.
        return getServletContext30Impl().createFilter(clazz);
    }

    /**
     * Returns the result of the mimic {@code getFilterRegistration} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param filterName {@inheritDoc}
     * @return the filter's registration, or null.
     */
    public FilterRegistration getFilterRegistration(String filterName) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getFilterRegistration");

        return getServletContext30Impl().getFilterRegistration(filterName);
    }

    /**
     * Returns the result of the mimic {@code getFilterRegistrations} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the filter registrations.
     */
    public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getFilterRegistrations");

        // The map is returned as the implementing object gives it. No copy or unmodifiable wrapper
        // is added here.
        return getServletContext30Impl().getFilterRegistrations();
    }

    /**
     * Returns the result of the mimic {@code getSessionCookieConfig} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the session cookie configuration.
     */
    public SessionCookieConfig getSessionCookieConfig() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getSessionCookieConfig");

        return getServletContext30Impl().getSessionCookieConfig();
    }

    /**
     * Calls the mimic {@code setSessionTrackingModes} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param sessionTrackingModes {@inheritDoc}
     */
    public void setSessionTrackingModes(Set<SessionTrackingMode> sessionTrackingModes) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "setSessionTrackingModes");

        // The caller's set is passed on as the same object and is not copied here, so later
        // changes to it are not isolated by this method.
        getServletContext30Impl().setSessionTrackingModes(sessionTrackingModes);
    }

    /**
     * Returns the result of the mimic {@code getDefaultSessionTrackingModes} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the default session tracking modes.
     */
    public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getDefaultSessionTrackingModes");

        return getServletContext30Impl().getDefaultSessionTrackingModes();
    }

    /**
     * Returns the result of the mimic {@code getEffectiveSessionTrackingModes} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the effective session tracking modes.
     */
    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getEffectiveSessionTrackingModes");

        return getServletContext30Impl().getEffectiveSessionTrackingModes();
    }

    /**
     * Calls the mimic {@code addListener} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param className {@inheritDoc}
     */
    public void addListener(String className) {
        // All three addListener overloads pass the same method name, so the report does not say
        // which overload was called.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addListener");

        getServletContext30Impl().addListener(className);
    }

    /**
     * Calls the mimic {@code addListener} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param t {@inheritDoc}
     * @param <T> {@inheritDoc}
     */
    public <T extends EventListener> void addListener(T t) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addListener");

        // The listener instance itself is forwarded, not a copy or a wrapper.
        getServletContext30Impl().addListener(t);
    }

    /**
     * Calls the mimic {@code addListener} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param listenerClass {@inheritDoc}
     */
    public void addListener(Class<? extends EventListener> listenerClass) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "addListener");

        getServletContext30Impl().addListener(listenerClass);
    }

    /**
     * Returns the result of the mimic {@code createListener} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param clazz {@inheritDoc}
     * @param <T> {@inheritDoc}
     * @return the new listener.
     * @throws ServletException {@inheritDoc}
     */
    public <T extends EventListener> T createListener(Class<T> clazz) throws ServletException {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "createListener");

        // ServletException from the implementing object propagates unchanged.
        return getServletContext30Impl().createListener(clazz);
    }

    /**
     * Returns the result of the mimic {@code getJspConfigDescriptor} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the JSP configuration, or null.
     */
    public JspConfigDescriptor getJspConfigDescriptor() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getJspConfigDescriptor");

        return getServletContext30Impl().getJspConfigDescriptor();
    }

    /**
     * Returns the result of the mimic {@code getClassLoader} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @return the class loader.
     */
    public ClassLoader getClassLoader() {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "getClassLoader");

        return getServletContext30Impl().getClassLoader();
    }

    /**
     * Calls the mimic {@code declareRoles} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.0 API is present.</p>
     *
     * @param roleNames {@inheritDoc}
     */
    public void declareRoles(String... roleNames) {
        ServletApiVersionEnum.checkServlet30ApiPresent(
                ServletContext.class.getSimpleName(),
                "declareRoles");

        // The varargs array is forwarded as the same array. A null array or null elements reach
        // the implementing object as given.
        getServletContext30Impl().declareRoles(roleNames);
    }

    /**
     * Returns the result of the mimic {@code getVirtualServerName} method of the
     * object implementing this mimic.
     * <p>
     * This implementation first checks that the Servlet 3.1 API is present.</p>
     *
     * @return the virtual server name.
     */
    public String getVirtualServerName() {
        // The only method here that needs 3.1. It checks 3.1 rather than 3.0, matching the test
        // inside getServletContext31Impl().
        ServletApiVersionEnum.checkServlet31ApiPresent(
                ServletContext.class.getSimpleName(),
                "getVirtualServerName");

        return getServletContext31Impl().getVirtualServerName();
    }
}
