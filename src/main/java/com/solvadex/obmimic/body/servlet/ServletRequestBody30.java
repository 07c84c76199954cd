package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.compatibility.servlet.ServletRequest30;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestState;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The mimic body for {@code ServletRequest}-mimic objects, covering the
 * Servlet 3.0 methods.
 *
 * @see ServletRequestState
 * @see ServletRequestMimic
 */
public class ServletRequestBody30 extends ServletRequestBodyPre30 implements
		ServletRequest30 {

	/**
	 * Create a new body object for the given mimic object and with
	 * {@link ServletRequestState} mimic state.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 */
	public ServletRequestBody30(final ServletRequestMimic owningMimic) {
		// The public constructor always pairs the body with a new ServletRequestState; the
		// protected one takes a state of another type.
		super(owningMimic, new ServletRequestState());
	}

	/**
	 * Create a new body object for the given mimic object and mimic state.
	 * <p>
	 * This is a protected alternative constructor to allow an alternative
	 * mimic-state type to be used.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 * @param mimicState
	 *            the mimic state object to be managed by this body object. Not
	 *            {@code null}.
	 */
	protected ServletRequestBody30(final ServletRequestMimic owningMimic,
			final ServletRequestState mimicState) {
		super(owningMimic, mimicState);
	}

	/**
	 * Mimic the {@code getServletContext} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletRequest#getServletContext
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public ServletContext getServletContext() {
		// The call is only reported. Null is returned for every request, so callers must handle a
		// missing context.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "getServletContext");
		return null;
	}

	/**
	 * Mimic the {@code startAsync} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletRequest#startAsync
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public AsyncContext startAsync() throws IllegalStateException {
		// IllegalStateException is declared by the interface but never thrown here; the call is
		// only reported and null returned.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "startAsync()");
		return null;
	}

	/**
	 * Mimic the {@code startAsync} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletRequest#startAsync(ServletRequest, ServletResponse)
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public AsyncContext startAsync(final ServletRequest servletRequest,
			final ServletResponse servletResponse) throws IllegalStateException {
		// The arguments are not used.
		SystemUtilities.ignoreArgumentValue(servletRequest);
		// Both arguments are accepted and dropped; neither is checked for null or named in the
		// report.
		SystemUtilities.ignoreArgumentValue(servletResponse);

		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "startAsync(ServletRequest, ServletResponse)");
		return null;
	}

	/**
	 * Mimic the {@code isAsyncStarted} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code false}
	 *
	 * @see ServletRequest#isAsyncStarted
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public boolean isAsyncStarted() {
		// False matches startAsync returning null: asynchronous processing is never shown as
		// started.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "isAsyncStarted");
		return false;
	}

	/**
	 * Mimic the {@code isAsyncSupported} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code false}
	 *
	 * @see ServletRequest#isAsyncSupported
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public boolean isAsyncSupported() {
		// False here as well, so callers that test for support first never reach startAsync.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "isAsyncSupported");
		return false;
	}

	/**
	 * Mimic the {@code getAsyncContext} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletRequest#getAsyncContext
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public AsyncContext getAsyncContext() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "getAsyncContext");
		return null;
	}

	/**
	 * Mimic the {@code getDispatcherType} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return {@code null}
	 *
	 * @see ServletRequest#getDispatcherType
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.0")
	public DispatcherType getDispatcherType() {
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_0,
				ServletRequest.class, "getDispatcherType");
		// Callers get null rather than any DispatcherType, so code that switches on the result
		// must handle null first.
		return null;
	}
}
