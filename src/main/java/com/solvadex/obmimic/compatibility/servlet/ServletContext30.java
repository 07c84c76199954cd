package com.solvadex.obmimic.compatibility.servlet;

import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * A ServletContext30 interface which extends the {@link ServletContextPre30}
 * interface with methods added in Java EE Servlet 3.0.
 * <p>
 * A ServletContext30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Obfuscation:</b> All methods, fields and annotations in an API's
 * ServletContext30 interface are protected from obfuscation.
 * </p>
 * <p>
 * <b>Console:</b> A ServletContext30 interface is provided for all consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see ServletContextPre30
 */
public interface ServletContext30 extends ServletContextPre30 {

    /**
     * Returns the major version of the Servlet API that the web application
     * is based on.
     * 
     * @return the effective major version
     */
    public int getEffectiveMajorVersion();

    /**
     * Returns the minor version of the Servlet API that the web application
     * is based on.
     * 
     * @return the effective minor version
     */
    public int getEffectiveMinorVersion();

    /**
     * Sets a context initialization parameter, if it is not already set.
     * 
     * @param name the name of the parameter
     * @param value the value of the parameter
     * @return true if the parameter was set, false if it already existed
     */
    public boolean setInitParameter(String name, String value);

    /**
     * Adds the servlet with the given name and class name.
     * 
     * @param servletName the name of the servlet
     * @param className the fully qualified class name of the servlet
     * @return a registration for further configuration, or null
     */
    public ServletRegistration.Dynamic addServlet(String servletName,
        String className);

    /**
     * Registers the given servlet instance under the given name.
     * 
     * @param servletName the name of the servlet
     * @param servlet the servlet instance
     * @return a registration for further configuration, or null
     */
    public ServletRegistration.Dynamic addServlet(String servletName,
        Servlet servlet);

    /**
     * Adds the servlet with the given name and class.
     * 
     * @param servletName the name of the servlet
     * @param servletClass the class of the servlet
     * @return a registration for further configuration, or null
     */
    public ServletRegistration.Dynamic addServlet(String servletName,
        Class<? extends Servlet> servletClass);

    /**
     * Instantiates the given servlet class.
     * 
     * @param <T> the class of the servlet
     * @param clazz the servlet class to instantiate
     * @return the new servlet instance
     * @throws ServletException if the class cannot be instantiated
     */
    public <T extends Servlet> T createServlet(Class<T> clazz)
        throws ServletException;

    /**
     * Returns the registration of the named servlet.
     * 
     * @param servletName the name of the servlet
     * @return the servlet's registration, or null
     */
    public ServletRegistration getServletRegistration(String servletName);

    /**
     * Returns the registrations of all servlets, keyed by servlet name.
     * 
     * @return the servlet registrations
     */
    public Map<String, ? extends ServletRegistration> getServletRegistrations();

    /**
     * Adds the filter with the given name and class name.
     * 
     * @param filterName the name of the filter
     * @param className the fully qualified class name of the filter
     * @return a registration for further configuration, or null
     */
    public FilterRegistration.Dynamic addFilter(String filterName,
        String className);

    /**
     * Registers the given filter instance under the given name.
     * 
     * @param filterName the name of the filter
     * @param filter the filter instance
     * @return a registration for further configuration, or null
     */
    public FilterRegistration.Dynamic addFilter(String filterName,
        Filter filter);

    /**
     * Adds the filter with the given name and class.
     * 
     * @param filterName the name of the filter
     * @param filterClass the class of the filter
     * @return a registration for further configuration, or null
     */
    public FilterRegistration.Dynamic addFilter(String filterName,
        Class<? extends Filter> filterClass);

    /**
     * Instantiates the given filter class.
     * 
     * @param <T> the class of the filter
     * @param clazz the filter class to instantiate
     * @return the new filter instance
     * @throws ServletException if the class cannot be instantiated
     */
    public <T extends Filter> T createFilter(Class<T> clazz)
        throws ServletException;

    /**
     * Returns the registration of the named filter.
     * 
     * @param filterName the name of the filter
     * @return the filter's registration, or null
     */
    public FilterRegistration getFilterRegistration(String filterName);

    /**
     * Returns the registrations of all filters, keyed by filter name.
     * 
     * @return the filter registrations
     */
    public Map<String, ? extends FilterRegistration> getFilterRegistrations();

    /**
     * Returns the configuration of the session tracking cookies.
     * 
     * @return the session cookie configuration
     */
    public SessionCookieConfig getSessionCookieConfig();

    /**
     * Sets the session tracking modes of the web application.
     * 
     * @param sessionTrackingModes the session tracking modes
     */
    public void setSessionTrackingModes(
        Set<SessionTrackingMode> sessionTrackingModes);

    /**
     * Returns the session tracking modes supported by default.
     * 
     * @return the default session tracking modes
     */
    public Set<SessionTrackingMode> getDefaultSessionTrackingModes();

    /**
     * Returns the session tracking modes in effect.
     * 
     * @return the effective session tracking modes
     */
    public Set<SessionTrackingMode> getEffectiveSessionTrackingModes();

    /**
     * Adds the listener with the given class name.
     * 
     * @param className the fully qualified class name of the listener
     */
    public void addListener(String className);

    /**
     * Adds the given listener instance.
     * 
     * @param <T> the class of the listener
     * @param t the listener
     */
    public <T extends EventListener> void addListener(T t);

    /**
     * Adds a listener of the given class.
     * 
     * @param listenerClass the class of the listener
     */
    public void addListener(Class<? extends EventListener> listenerClass);

    /**
     * Instantiates the given listener class.
     * 
     * @param <T> the class of the listener
     * @param clazz the listener class to instantiate
     * @return the new listener instance
     * @throws ServletException if the class cannot be instantiated
     */
    public <T extends EventListener> T createListener(Class<T> clazz)
        throws ServletException;

    /**
     * Returns the {@code <jsp-config>} related configuration.
     * 
     * @return the JSP configuration, or null
     */
    public JspConfigDescriptor getJspConfigDescriptor();

    /**
     * Returns the class loader of the web application.
     * 
     * @return the class loader
     */
    public ClassLoader getClassLoader();

    /**
     * Declares role names that are tested by {@code isUserInRole}.
     * 
     * @param roleNames the role names
     */
    public void declareRoles(String... roleNames);
}
