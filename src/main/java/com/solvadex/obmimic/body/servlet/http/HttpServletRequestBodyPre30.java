package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.util.ArrayUtilities;
import com.solvadex.obcommon.util.EmptyEnumeration;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.InvalidArgumentValueAmbiguity;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.ServletRequestBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletRequestPre30;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletRequestState;
import com.solvadex.obmimic.substate.servlet.ServletContainerBehaviour;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionDetails;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.ServletRequestStatusEnum;
import com.solvadex.obmimic.support.servlet.http.HttpDateFormats;
import com.solvadex.obmimic.support.servlet.http.HttpHeader;
import com.solvadex.obmimic.support.servlet.http.SessionTrackingMechanismEnum;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Request body for the HTTP request methods of the pre-3.0 servlet API. Each public method first
 * ensures the request is initialized, then checks whether the request has been destroyed, then
 * checks its arguments, and only then reads the mimic state. An ambiguity result of IGNORE_CALL
 * makes the method return a fixed default instead of going on.
 */
public class HttpServletRequestBodyPre30 extends ServletRequestBodyPre30
        implements HttpServletRequestPre30 {

	//
	// Private constants.
	//

	private static final ResourceBundleMessagesWrapper MESSAGES =
	        ResourceBundleMessagesWrapper
	                .getDefaultInstanceForClass(
	                        HttpServletRequestBodyPre30.class);

	// The recognised authentication types in Servlet API 2.3.
	private static final Map<String, String>
	        RECOGNISED_SERVLET_2_3_AUTH_TYPES =
	                new IdentityHashMap<String, String>();

	static {
        /*
         * Keys are compared by identity, and the values are null as only key
         * existence is checked.
         */
		RECOGNISED_SERVLET_2_3_AUTH_TYPES.put(
		        HttpServletRequest.BASIC_AUTH, null);
		RECOGNISED_SERVLET_2_3_AUTH_TYPES.put(
		        HttpServletRequest.CLIENT_CERT_AUTH, null);
		RECOGNISED_SERVLET_2_3_AUTH_TYPES.put(
		        HttpServletRequest.DIGEST_AUTH, null);
		RECOGNISED_SERVLET_2_3_AUTH_TYPES.put(
		        HttpServletRequest.FORM_AUTH, null);
	}

	//
	// Constructors.
	//

	public HttpServletRequestBodyPre30(
	        final HttpServletRequestMimic owningMimic) {
		// A new request starts with its own fresh HttpServletRequestState.
		super(owningMimic, new HttpServletRequestState());
	}

	// Constructor taking an existing mimic state.
	protected HttpServletRequestBodyPre30(
	        final HttpServletRequestMimic owningMimic,
	        final HttpServletRequestState mimicState) {
		super(owningMimic, mimicState);
	}

	//
	// Accessors.
	//

	@Override
	public HttpServletRequestMimic getOwningMimic() {
		// Both constructors only accept an HttpServletRequestMimic, and this cast relies on that.
		return (HttpServletRequestMimic)super.getOwningMimic();
	}

	@Override
	public HttpServletRequestState getMimicState() {
		// Both constructors pass an HttpServletRequestState (the public one creates a new one),
		// and this cast relies on that.
		return (HttpServletRequestState)super.getMimicState();
	}

	//
	// HttpServletRequest method implementations.
	//

	public String getAuthType() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			// Only IGNORE_CALL stops the call here. Any other result that comes back falls through
			// and the method runs as normal on the destroyed request.
			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getAuthType",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get the authentication type.
		final String ret = getMimicState().getAuthenticationDetails()
		        .getAuthType();

		// Before Servlet API 2.4, only the recognised authentication types are
		// valid, so throw an IllegalStateException for any other non-null
		// authentication type.
		if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
		        == false) {
			if (ret != null) {
				// The map compares keys with ==, so only the HttpServletRequest constant instances
				// count as recognised. A string with equal content built at run time, such as new
				// String("BASIC"), is rejected here. The message therefore includes the object's
				// identity as well as its text.
				if (RECOGNISED_SERVLET_2_3_AUTH_TYPES.containsKey(ret) == false) {
					final IllegalStateException ex =
					        new IllegalStateException(MESSAGES.getMessage(
					                "INVALID_AUTH_TYPE", ret,
					                ObjectUtilities.getObjectIdentityToString(
					                        ret),
					                ObMimic.getApiVersion(ApiEnum.SERVLET)));
					// The exception is logged at FINE before it is thrown, so the rejection can be
					// traced even if the caller swallows it.
					LoggingUtilities.logThrow(ex, Level.FINE);
					throw ex;
				}
			}
		}

		// From Servlet 2.4 on, any auth type, including an unrecognised one, is returned
		// unchanged.
		return ret;
	}

	public Cookie[] getCookies() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getCookies",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get and return the cookies, or null if there are none.
		if (getMimicState().getCookies().isEmpty()) {
			// An empty cookie collection gives null, not an empty array. Callers must check for
			// null.
			return null;
		}
		return getMimicState().getCookies().getCookies();
	}

	public long getDateHeader(
	        final String name) {

		// The same parameter array identifies getDateHeader(String) in every ambiguity raised by
		// this call.
		final Class<?>[] apiMethodParameters =
		        new Class<?>[] { String.class };

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getDateHeader",
			                apiMethodParameters);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {

				// -1 is the same value returned for an absent header, so an ignored call looks
				// like "no such header".
				return -1;
			}
		}

        // Check for a null or empty or blank name.
		ApiAmbiguity ambiguity =
		        ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

		// With IGNORE_AMBIGUITY the method goes on with the null, empty or blank name. The later
		// steps must therefore tolerate such a name.
		if (ambiguity != null) {

			ambiguity.setIdentity(HttpServletRequest.class, "getDateHeader",
			        apiMethodParameters);

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return -1;
			}
		}

		// Check for an invalid name.
		if ((name != null) &&
		        (StringUtilities.isEmptyOrBlank(name) == false) &&
		        (CharacterGroups.isAll(name,
		                HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS) ==
		                        false)) {

			final InvalidArgumentValueAmbiguity invalidNameAmbiguity =
			        new InvalidArgumentValueAmbiguity();

			invalidNameAmbiguity.setIdentity(HttpServletRequest.class,
			        "getDateHeader", apiMethodParameters);

			invalidNameAmbiguity.setValue(name);

			invalidNameAmbiguity.setAllowedResults(
			        ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result =
			        invalidNameAmbiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return -1;
			}
		}

        // Get the date header.
		if (name != null && getMimicState().getHeaders().contains(name)) {

			// A header with several values is read only through its first value. Later values are
			// never parsed.
			final String value = getMimicState().getHeaders().getValues(name)[0];

			// Parse and return the date.
			if (HttpDateFormats.RFC822_DATE_FORMAT.isValid(value)) {
				// The formats are tried in a fixed order, and the first one that accepts the value
				// parses it. Changing the order can change which format is used for a value that
				// more than one format accepts.
				return HttpDateFormats.RFC822_DATE_FORMAT.parse(value).getTime();
			}
			else if (HttpDateFormats.RFC850_DATE_FORMAT.isValid(value)) {
				return HttpDateFormats.RFC850_DATE_FORMAT.parse(value).getTime();
			}
			else if (HttpDateFormats.ASCTIME_DATE_FORMAT.isValid(value)) {
				return HttpDateFormats.ASCTIME_DATE_FORMAT.parse(value).getTime();
			}
			else {
				// An unparseable date is not an ambiguity. It always throws
				// IllegalArgumentException, naming both the header and its value.
				final IllegalArgumentException ex = new IllegalArgumentException(
				        MESSAGES.getMessage("GET_DATE_HEADER_INVALID_DATE",
				                name, value));
				LoggingUtilities.logThrow(ex, Level.FINE);
				throw ex;
			}
		}
		else {
			// Both a missing header and a null name that got past the ambiguity check give -1.
			return -1;
		}
	}

	public String getHeader(
	        final String name) {

		final Class<?>[] apiMethodParameters =
		        new Class<?>[] { String.class };

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getHeader",
			                apiMethodParameters);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// Check for a null or empty or blank name.
		ApiAmbiguity ambiguity =
		        ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

		if (ambiguity != null) {

			ambiguity.setIdentity(HttpServletRequest.class, "getHeader",
			        apiMethodParameters);

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// Check for an invalid name.
		if ((name != null) &&
		        (StringUtilities.isEmptyOrBlank(name) == false) &&
		        (CharacterGroups.isAll(name,
		                HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS) ==
		                        false)) {

			final InvalidArgumentValueAmbiguity invalidNameAmbiguity =
			        new InvalidArgumentValueAmbiguity();

			invalidNameAmbiguity.setIdentity(HttpServletRequest.class,
			        "getHeader", apiMethodParameters);

			invalidNameAmbiguity.setValue(name);

			invalidNameAmbiguity.setAllowedResults(
			        ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result =
			        invalidNameAmbiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get the header.
		if (name != null && getMimicState().getHeaders().contains(name)) {

	        // Return only the first value of a multi-valued header.
			return getMimicState().getHeaders().getValues(name)[0];
		}
		else {
			return null;
		}
	}

	public Enumeration<String> getHeaders(
	        final String name) {

		final Class<?>[] apiMethodParameters =
		        new Class<?>[] { String.class };

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getHeaders",
			                apiMethodParameters);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// Check for a null or empty or blank name.
		ApiAmbiguity ambiguity =
		        ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

		if (ambiguity != null) {

			ambiguity.setIdentity(HttpServletRequest.class, "getHeaders",
			        apiMethodParameters);

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// Check for an invalid name.
		if ((name != null) &&
		        (StringUtilities.isEmptyOrBlank(name) == false) &&
		        (CharacterGroups.isAll(name,
		                HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS) ==
		                        false)) {

			final InvalidArgumentValueAmbiguity invalidNameAmbiguity =
			        new InvalidArgumentValueAmbiguity();

			invalidNameAmbiguity.setIdentity(HttpServletRequest.class,
			        "getHeaders", apiMethodParameters);

			invalidNameAmbiguity.setValue(name);

			invalidNameAmbiguity.setAllowedResults(
			        ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result =
			        invalidNameAmbiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // If the getHeaders method is prohibited by the container emulated by
        // the servlet context, return null.
		final ServletContainerBehaviour servletContextBehaviour =
		        ServletContextUtilities.getBehaviour(
		                getMimicState().getServletContext());

		// A null behaviour means there are no container-specific rules, so the call goes ahead. A
		// container that prohibits this method makes it return null rather than an enumeration.
		if (servletContextBehaviour != null &&
		        servletContextBehaviour
		        .getHttpServletRequestGetHeadersProhibited()) {

			return null;
		}

        // Get the header values.
		if (name == null) {
			// A null name can only reach this point if its ambiguity was ignored. It gives an
			// empty enumeration instead of being passed to getValues.
			return new EmptyEnumeration<String>();
		}
		// Unlike getHeader, this returns every value of the header, in stored order.
		return ArrayUtilities.enumeration(
		        getMimicState().getHeaders().getValues(name));
	}

	public Enumeration<String> getHeaderNames() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getHeaderNames",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // If the getHeaderNames method is prohibited by the container emulated
        // by the servlet context, return null.
		final ServletContainerBehaviour servletContextBehaviour =
		        ServletContextUtilities.getBehaviour(
		                getMimicState().getServletContext());

		// The same container-specific prohibition as in getHeaders applies here, and it likewise
		// returns null.
		if (servletContextBehaviour != null &&
		        servletContextBehaviour
		        .getHttpServletRequestGetHeaderNamesProhibited()) {

			return null;
		}

        // Get and return the header names.
		return Collections
		        .enumeration(getMimicState().getHeaders().getNames());
	}

	public int getIntHeader(
	        final String name) {

		final Class<?>[] apiMethodParameters =
		        new Class<?>[] { String.class };

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getIntHeader",
			                apiMethodParameters);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {

				return -1;
			}
		}

		// Check for a null or empty or blank name.
		ApiAmbiguity ambiguity =
		        ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

		if (ambiguity != null) {

			ambiguity.setIdentity(HttpServletRequest.class, "getIntHeader",
			        apiMethodParameters);

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return -1;
			}
		}

		// Check for an invalid name.
		if ((name != null) &&
		        (StringUtilities.isEmptyOrBlank(name) == false) &&
		        (CharacterGroups.isAll(name,
		                HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS) ==
		                        false)) {

			final InvalidArgumentValueAmbiguity invalidNameAmbiguity =
			        new InvalidArgumentValueAmbiguity();

			invalidNameAmbiguity.setIdentity(HttpServletRequest.class,
			        "getIntHeader", apiMethodParameters);

			invalidNameAmbiguity.setValue(name);

			invalidNameAmbiguity.setAllowedResults(
			        ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result =
			        invalidNameAmbiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return -1;
			}
		}

        // Get the header.
		if (name != null && getMimicState().getHeaders().contains(name)) {

			final String value = getMimicState().getHeaders().getValues(name)[0];

			// Parse and return the integer.
			try {
				// Integer.parseInt accepts only a plain decimal int. Surrounding spaces, decimals
				// or values beyond the int range all throw.
				return Integer.parseInt(value);
			}
			catch (NumberFormatException ex) {
				LoggingUtilities.logCatch(ex, Level.FINE);
				// The parse failure is rethrown as a NumberFormatException whose message names the
				// header and its value, and the original exception is kept as the cause.
				final NumberFormatException ex2 = new NumberFormatException(
				        MESSAGES.getMessage("GET_INT_HEADER_INVALID_INT",
				                name, value));
				ex2.initCause(ex);
				LoggingUtilities.logThrow(ex2, Level.FINE);
				throw ex2;
			}
		}
		else {
			// A missing header gives -1. A header whose value is literally "-1" gives the same
			// result.
			return -1;
		}
	}

	public String getMethod() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getMethod",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get and return the HTTP method.
		return getMimicState().getHttpMethodName();
	}

	public String getPathInfo() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getPathInfo",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get and return the path info.
		return getMimicState().getRelativeURI().getUrlDecodedPathInfo();
	}

	public String getPathTranslated() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getPathTranslated",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// This uses the URL-decoded path info, the same form that getPathInfo returns. With no
		// path info, getRealPath is never called and null is returned.
		final String pathInfo = getMimicState().getRelativeURI().getUrlDecodedPathInfo();
		if (pathInfo == null) {
			return null;
		}
		else {
			return getMimicState().getServletContext().getRealPath(pathInfo);
		}
	}

	public String getContextPath() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getContextPath",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				// An ignored call on a destroyed request returns an empty string, not null. The
				// same holds for getRequestURI and getServletPath.
				return "";
			}
		}

	    // Get the context path, adjusted as required.
		return RelativePathUtilities.adjustContextPath(
		        getMimicState().getRelativeURI().getContextPath());
	}

	public String getQueryString() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getQueryString",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get and return the query string.
		return getMimicState().getQueryString();
	}

	public String getRemoteUser() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getRemoteUser",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get the principal.
		final Principal principal =
		        getMimicState().getAuthenticationDetails().getPrincipal();

		// Get and return the remote user.
		return principal == null ? null : principal.getName();
	}

	public boolean isUserInRole(
	        final String role) {

		final Class<?>[] apiMethodParameters =
		        new Class<?>[] { String.class };

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "isUserInRole",
			                apiMethodParameters);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return false;
			}
		}

        // Check for a null or empty or blank role.
		ApiAmbiguity ambiguity =
		        ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(role);

		// With IGNORE_AMBIGUITY, a null, empty or blank role is still passed on to the
		// authorization check.
		if (ambiguity != null) {

			ambiguity.setIdentity(HttpServletRequest.class, "isUserInRole",
			        apiMethodParameters);

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return false;
			}
		}

        // Determine whether the principal is authorized for the logical role in
        // the context of this request, and return the result.
		return getMimicState().getAuthenticationDetails()
		        .isPrincipalAuthorizedForLogicalRole(role);
	}

	public Principal getUserPrincipal() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getUserPrincipal",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get and return the principal.
		return getMimicState().getAuthenticationDetails().getPrincipal();
	}

	public String getRequestedSessionId() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getRequestedSessionId",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

        // Get and return the requested session ID.
		return getMimicState().getSessionDetails().getRequestedSessionId();
	}

	public String getRequestURI() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getRequestURI",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return "";
			}
		}

        // Get and return the request URI.
		return getMimicState().getRelativeURI().getAsContainerRelativeURI();
	}

	public StringBuffer getRequestURL() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getRequestURL",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				// An ignored call returns an empty buffer rather than null.
				return new StringBuffer();
			}
		}

        // Get and return the reconstructed request URL.
		return new StringBuffer(getMimicState().getRequestURL());
	}

	public String getServletPath() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class, "getServletPath",
			                new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return "";
			}
		}

        // Get and return the servlet path.
		return getMimicState().getRelativeURI().getUrlDecodedServletPath();
	}

	public HttpSession getSession(
	        final boolean create) {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			// Unlike the other methods, this builds the lifecycle ambiguity directly so that it
			// can set IGNORE_CALL and IGNORE_AMBIGUITY as the allowed results.
			final ObjectLifecycleAmbiguity ambiguity =
			        new ObjectLifecycleAmbiguity();

			ambiguity.setIdentity(HttpServletRequest.class, "getSession",
			        new Class<?>[] { boolean.class });

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// The destroyed check has to stay here because internalGetSession does not make it.
		return internalGetSession(create);
	}

	public HttpSession getSession() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ObjectLifecycleAmbiguity ambiguity =
			        new ObjectLifecycleAmbiguity();

			ambiguity.setIdentity(HttpServletRequest.class, "getSession",
			        new Class<?>[] { });

			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
			        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			final ApiAmbiguityOptionEnum result = ambiguity.evaluate();

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// The no-argument form always asks for a session to be created if there is none.
		return internalGetSession(true);
	}

	public boolean isRequestedSessionIdValid() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class,
			                "isRequestedSessionIdValid", new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return false;
			}
		}

        // Get the validity of the requested session ID.
		return getMimicState().getSessionDetails()
		        .isRequestedSessionIdValid();
	}

	public boolean isRequestedSessionIdFromCookie() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class,
			                "isRequestedSessionIdFromCookie", new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return false;
			}
		}

        // Return whether the session ID was provided by cookie.
		return (getMimicState().getSessionDetails()
		        .getRequestedSessionIdMechanism() ==
		        SessionTrackingMechanismEnum.COOKIE);
	}

	public boolean isRequestedSessionIdFromURL() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class,
			                "isRequestedSessionIdFromURL", new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return false;
			}
		}

        // Return whether the session ID was provided by URL rewriting.
		return (getMimicState().getSessionDetails()
		        .getRequestedSessionIdMechanism() ==
		        SessionTrackingMechanismEnum.URL_REWRITING);
	}

	/**
	 * This deprecated spelling behaves exactly like isRequestedSessionIdFromURL, so both must be
	 * kept in step.
	 */
	@com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.1")
	public boolean isRequestedSessionIdFromUrl() {

        // Ensure that the mimic state is initialized, at least in part.
		ensureRequestInitialized();

        // Check that the request has not been destroyed.
		if (getMimicState().getStatus() ==
		        ServletRequestStatusEnum.DESTROYED) {

			final ApiAmbiguityOptionEnum result =
			        ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
			                HttpServletRequest.class,
			                "isRequestedSessionIdFromUrl", new Class<?>[0]);

			if (result == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return false;
			}
		}

        // Return whether the session ID was provided by URL rewriting.
		return (getMimicState().getSessionDetails()
		        .getRequestedSessionIdMechanism() ==
		        SessionTrackingMechanismEnum.URL_REWRITING);
	}

	//
	// Protected methods.
	//

    /**
     * Internal method for getting and optionally creating the session
     * associated with this servlet request. This method returns null if there
     * is no current session associated with this servlet request and no new
     * session is created.
     *
     * This method does not check whether the request has been destroyed.
     *
     * @param create whether to create a new session if there is no existing
     *               session associated with this servlet request.
     * @return the current (and perhaps newly-created) session associated with
     *         this servlet request, or null if there is no current session and
     *         no new session has been created.
     *
     * @throws IllegalStateException if a newly-created session needs a session
     *             tracking cookie but the response has already been committed.
     */
	protected HttpSession internalGetSession(
	        final boolean create) {

        // Get the session.
		final HttpSessionDetails sessionDetails =
		        getMimicState().getSessionDetails();

		// An existing session is returned as it is. The committed-response check below applies
		// only when there was no session on entry.
		HttpSessionMimic session = sessionDetails.getSession();

		if (session == null) {

            // There is no current session associated with this servlet request,
            // so populate the session details, creating a new session if
            // requested.
			sessionDetails.populateSession(create);

            // Check whether a new session has been created.
			session = sessionDetails.getSession();
			// A session counts as new whenever its client has not yet joined, whether it was just
			// created or found while populating.
			boolean createdNewSession =
			        session != null && !session.getMimicState().hasClientJoined();

			// If a new session has been created and it needs to be tracked by a
			// cookie and the response has already been committed, we cannot
			// create the session tracking cookie, so throw an exception.
			if (createdNewSession &&
			        sessionDetails.useSessionTrackingCookieInResponse() &&
			        getMimicState().isResponseCommitted()) {

				// The session is cleared before throwing, so the request is not left holding a
				// session whose tracking cookie could not be sent. A later call starts again from
				// no session.
				sessionDetails.clearSession();
				final IllegalStateException ex =
				        new IllegalStateException(
				                MESSAGES.getMessage("CREATE_SESSION_COOKIE_ON_COMMITTED_RESPONSE",
				                        getOwningMimic()));
				LoggingUtilities.logThrow(ex, Level.FINE);
				throw ex;
			}
		}

		return session;
	}
}
