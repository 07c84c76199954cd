package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.compatibility.servlet.ServletContext30;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;

import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * The mimic body for {@code ServletContext}-mimic objects, covering the
 * Servlet 3.0 methods.
 *
 * @see ServletContextState
 * @see ServletContextMimic
 */
public class ServletContextBody30 extends ServletContextBodyPre30 implements
		ServletContext30 {

	/**
	 * Create a new body object for the given mimic object and with
	 * {@link ServletContextState} mimic state.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 */
	public ServletContextBody30(final ServletContextMimic owningMimic) {
		// A new ServletContextState is created for each body built this way, so two such bodies
		// never share state. Subclasses needing a different state type use the protected
		// constructor instead.
		super(owningMimic, new ServletContextState());
	}

	/**
	 * Create a new body object for the given mimic object and mimic state.
	 * <p>
	 * This is a protected alternative constructor to allow an alternative
	 * mimic-state object to be used.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 * @param mimicState
	 *            the mimic state object to be managed by this body object. Not
	 *            {@code null}.
	 */
	protected ServletContextBody30(final ServletContextMimic owningMimic,
			final ServletContextState mimicState) {
		// None of the Servlet 3.0 methods in this class read or change the state passed here, so a
		// state subclass cannot alter their results.
		super(owningMimic, mimicState);
	}

	/**
	 * Mimic the {@code getEffectiveMajorVersion} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code 0}
	 *
	 * @see ServletContext#getEffectiveMajorVersion()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public int getEffectiveMajorVersion() {
		// Every Servlet 3.0 method here follows one pattern. It passes the API, the version that
		// introduced the method, the interface and a method label to reportUnsupportedApiMethod.
		// If that call returns normally, it then returns a fixed neutral value.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getEffectiveMajorVersion");
		// Zero is a placeholder, not a real Servlet version. It ignores the mimic state, so a
		// caller always sees 0 here.
		return 0;
	}

	/**
	 * Mimic the {@code getEffectiveMinorVersion} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code 0}
	 *
	 * @see ServletContext#getEffectiveMinorVersion()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public int getEffectiveMinorVersion() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getEffectiveMinorVersion");
		// Together with getEffectiveMajorVersion this always yields the pair 0.0.
		return 0;
	}

	/**
	 * Mimic the {@code setInitParameter} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param name ignored.
	 * @param value ignored.
	 * @return {@code false}
	 *
	 * @see ServletContext#setInitParameter(String, String)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public boolean setInitParameter(final String name,
			final String value) {
		// The name and value are only passed to ignoreArgumentValue. Neither is checked for null
		// or stored.
		SystemUtilities.ignoreArgumentValue(name);
		SystemUtilities.ignoreArgumentValue(value);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "setInitParameter");
		// False is returned for every name, including one not yet set, so the result never tells a
		// caller whether the parameter already existed.
		return false;
	}

	/**
	 * Mimic the {@code addServlet} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param servletName ignored.
	 * @param className ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#addServlet(String, String)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public ServletRegistration.Dynamic addServlet(final String servletName,
			final String className) {
		SystemUtilities.ignoreArgumentValue(servletName);
		SystemUtilities.ignoreArgumentValue(className);
		// Overloads get labels that include their parameter types, e.g. "addServlet(String,
		// String)" versus "addServlet(String, Servlet)", so the report tells them apart. A new
		// overload needs its own distinct label.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addServlet(String, String)");
		// Code that chains on the returned registration, such as calling addMapping on it, gets a
		// NullPointerException once this null comes back.
		return null;
	}

	/**
	 * Mimic the {@code addServlet} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param servletName ignored.
	 * @param servlet ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#addServlet(String, Servlet)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public ServletRegistration.Dynamic addServlet(final String servletName,
			final Servlet servlet) {
		SystemUtilities.ignoreArgumentValue(servletName);
		SystemUtilities.ignoreArgumentValue(servlet);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addServlet(String, Servlet)");
		return null;
	}

	/**
	 * Mimic the {@code addServlet} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param servletName ignored.
	 * @param servletClass ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#addServlet(String, Class)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public ServletRegistration.Dynamic addServlet(final String servletName,
			final Class<? extends Servlet> servletClass) {
		SystemUtilities.ignoreArgumentValue(servletName);
		SystemUtilities.ignoreArgumentValue(servletClass);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addServlet(String, Class)");
		return null;
	}

	/**
	 * Mimic the {@code createServlet} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param <T> the type of the object to be created.
	 * @param clazz ignored.
	 * @return {@code null}
	 * @throws ServletException never.
	 *
	 * @see ServletContext#createServlet(Class)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public <T extends Servlet> T createServlet(final Class<T> clazz) throws ServletException {
		// The throws clause matches the interface signature. This body never throws
		// ServletException itself and never instantiates the given class.
		SystemUtilities.ignoreArgumentValue(clazz);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "createServlet");
		return null;
	}

	/**
	 * Mimic the {@code getServletRegistration} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param servletName ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#getServletRegistration(String)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public ServletRegistration getServletRegistration(
			final String servletName) {
		SystemUtilities.ignoreArgumentValue(servletName);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getServletRegistration");
		return null;
	}

	/**
	 * Mimic the {@code getServletRegistrations} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getServletRegistrations()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public Map<String, ? extends ServletRegistration> getServletRegistrations() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getServletRegistrations");
		// This returns null rather than an empty map, so iterating the result or calling size on
		// it fails. Callers must test for null.
		return null;
	}

	/**
	 * Mimic the {@code addFilter} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param filterName ignored.
	 * @param className ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#addFilter(String, String)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public FilterRegistration.Dynamic addFilter(final String filterName,
			final String className) {
		SystemUtilities.ignoreArgumentValue(filterName);
		SystemUtilities.ignoreArgumentValue(className);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addFilter(String, String)");
		return null;
	}

	/**
	 * Mimic the {@code addFilter} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param filterName ignored.
	 * @param filter ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#addFilter(String, Filter)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public FilterRegistration.Dynamic addFilter(final String filterName,
			final Filter filter) {
		SystemUtilities.ignoreArgumentValue(filterName);
		SystemUtilities.ignoreArgumentValue(filter);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addFilter(String, Filter)");
		// As with the servlet overloads, the filter instance is not registered, so it never sees
		// any request.
		return null;
	}

	/**
	 * Mimic the {@code addFilter} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param filterName ignored.
	 * @param filterClass ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#addFilter(String, Class)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public FilterRegistration.Dynamic addFilter(final String filterName,
			final Class<? extends Filter> filterClass) {
		SystemUtilities.ignoreArgumentValue(filterName);
		SystemUtilities.ignoreArgumentValue(filterClass);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addFilter(String, Class)");
		return null;
	}

	/**
	 * Mimic the {@code createFilter} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param <T> the type of the object to be created.
	 * @param clazz ignored.
	 * @return {@code null}
	 * @throws ServletException never.
	 *
	 * @see ServletContext#createFilter(Class)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public <T extends Filter> T createFilter(final Class<T> clazz) throws ServletException {
		SystemUtilities.ignoreArgumentValue(clazz);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "createFilter");
		return null;
	}

	/**
	 * Mimic the {@code getFilterRegistration} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param filterName ignored.
	 * @return {@code null}
	 *
	 * @see ServletContext#getFilterRegistration(String)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public FilterRegistration getFilterRegistration(
			final String filterName) {
		SystemUtilities.ignoreArgumentValue(filterName);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getFilterRegistration");
		return null;
	}

	/**
	 * Mimic the {@code getFilterRegistrations} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getFilterRegistrations()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getFilterRegistrations");
		return null;
	}

	/**
	 * Mimic the {@code getSessionCookieConfig} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getSessionCookieConfig()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public SessionCookieConfig getSessionCookieConfig() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getSessionCookieConfig");
		// A caller that configures the session cookie through the result, such as setting its
		// name, fails here because no config object exists.
		return null;
	}

	/**
	 * Mimic the {@code setSessionTrackingModes} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param sessionTrackingModes ignored.
	 *
	 * @see ServletContext#setSessionTrackingModes(Set)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public void setSessionTrackingModes(
			final Set<SessionTrackingMode> sessionTrackingModes) {
		// The modes are discarded, so the default and effective tracking-mode methods below still
		// return null afterwards.
		SystemUtilities.ignoreArgumentValue(sessionTrackingModes);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "setSessionTrackingModes");
	}

	/**
	 * Mimic the {@code getDefaultSessionTrackingModes} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getDefaultSessionTrackingModes()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getDefaultSessionTrackingModes");
		// Like the other collection-returning methods here, this gives null, not an empty set.
		return null;
	}

	/**
	 * Mimic the {@code getEffectiveSessionTrackingModes} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getEffectiveSessionTrackingModes()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getEffectiveSessionTrackingModes");
		return null;
	}

	/**
	 * Mimic the {@code addListener} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param className ignored.
	 *
	 * @see ServletContext#addListener(String)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public void addListener(final String className) {
		// The three addListener overloads are labelled by parameter kind (String, EventListener,
		// Class) so each appears separately in the report. None of them registers a listener.
		SystemUtilities.ignoreArgumentValue(className);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addListener(String)");
	}

	/**
	 * Mimic the {@code addListener} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param <T> the type of the object to be created.
	 * @param t ignored.
	 *
	 * @see ServletContext#addListener(EventListener)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public <T extends EventListener> void addListener(final T t) {
		SystemUtilities.ignoreArgumentValue(t);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addListener(EventListener)");
	}

	/**
	 * Mimic the {@code addListener} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param listenerClass ignored.
	 *
	 * @see ServletContext#addListener(Class)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public void addListener(
			final Class<? extends EventListener> listenerClass) {
		SystemUtilities.ignoreArgumentValue(listenerClass);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "addListener(Class)");
	}

	/**
	 * Mimic the {@code createListener} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param <T> the type of the object to be created.
	 * @param clazz ignored.
	 * @return {@code null}
	 * @throws ServletException never.
	 *
	 * @see ServletContext#createListener(Class)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public <T extends EventListener> T createListener(final Class<T> clazz) throws ServletException {
		SystemUtilities.ignoreArgumentValue(clazz);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "createListener");
		// The class is never instantiated, even one with a public no-argument constructor, so the
		// null return holds for every argument.
		return null;
	}

	/**
	 * Mimic the {@code getJspConfigDescriptor} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getJspConfigDescriptor()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public JspConfigDescriptor getJspConfigDescriptor() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getJspConfigDescriptor");
		return null;
	}

	/**
	 * Mimic the {@code getClassLoader} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletContext#getClassLoader()
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public ClassLoader getClassLoader() {
		// This returns null, not the current thread's or this class's loader, so code that loads
		// resources through the context's class loader must cope with null.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "getClassLoader");
		return null;
	}

	/**
	 * Mimic the {@code declareRoles} method of the
	 * {@link ServletContext} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @param roleNames ignored.
	 *
	 * @see ServletContext#declareRoles(String[])
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public void declareRoles(final String... roleNames) {
		// An empty array, a null array and duplicate role names all behave the same here, because
		// the array is never read.
		SystemUtilities.ignoreArgumentValue(roleNames);
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletContext.class, "declareRoles");
	}
}
