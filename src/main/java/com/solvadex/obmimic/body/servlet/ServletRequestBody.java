package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestState;

import javax.servlet.ServletRequest;

/**
 * The mimic body for {@code ServletRequest}-mimic objects.
 *
 * @see ServletRequestState
 * @see ServletRequestMimic
 */
public class ServletRequestBody extends ServletRequestBody30 implements
		ServletRequest {

	/**
	 * Create a new body object for the given mimic object and with
	 * {@link ServletRequestState} mimic state.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 */
	public ServletRequestBody(final ServletRequestMimic owningMimic) {
		// Every body built this way gets its own new state object; subclasses needing another
		// state type use the protected constructor.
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
	protected ServletRequestBody(final ServletRequestMimic owningMimic,
			final ServletRequestState mimicState) {
		super(owningMimic, mimicState);
	}

	/**
	 * Mimic the {@code getContentLengthLong} method of the
	 * {@link ServletRequest} interface.
	 * <p>
	 * This mimic method does nothing other than reporting the method as
	 * unsupported.
	 *
	 * @return 0
	 *
	 * @see ServletRequest#getContentLengthLong
	 * @see MimicBodyUtilities#reportUnsupportedApiMethod
	 */
	@Override
	@Since(api = ApiEnum.SERVLET, since = "3.1")
	public long getContentLengthLong() {
		// The call is reported as an unsupported Servlet 3.1 method; no content length is derived
		// from the request.
		MimicBodyUtilities.reportUnsupportedApiMethod(
				ApiEnum.SERVLET,
				ServletApiVersionEnum.SERVLET_3_1,
				ServletRequest.class,
				"getContentLengthLong");
		// 0 is returned whatever the request holds, so a caller cannot tell it from a request with
		// an empty body.
		return 0;
	}
}
