package com.solvadex.obmimic.wrappers.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.InternalThrowableNotPossibleException;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * A utility class providing a number of general static methods for use with
 * servlet request and response wrapper objects.
 * </p>
 */
public final class WrapperUtilities {


    /**
     * <p>
     * Internationalized messages for exception messages
     * and log messages.
     * </p>
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            WrapperUtilities.class);

    /**
     * <p>
     * Private constructor to prevent instances from being constructed.
     * </p><p>
     * This class just provides some utility static methods.
     * </p>
     */
    private WrapperUtilities() {
    }

    /**
     * <p>
     * Unwraps a request by repeatedly calling <code>getRequest</code> on
     * consecutive request wrappers until the request returned is not a
     * <code>ServletRequestWrapper</code>.
     * </p>
     */
    public static ServletRequest unwrapRequest(ServletRequest request) {
        ServletRequest unwrappedRequest = request;
        while (unwrappedRequest instanceof ServletRequestWrapper) {
            unwrappedRequest =
                    ((ServletRequestWrapper)unwrappedRequest).getRequest();
        }
        return unwrappedRequest;
    }

    /**
     * <p>
     * Unwraps a response by repeatedly calling <code>getResponse</code> on
     * consecutive response wrappers, and extracting the wrapped response
     * from "NoBody" responses, until the response reached is neither a
     * <code>ServletResponseWrapper</code> nor an unwrappable "NoBody"
     * response.
     * </p>
     */
    public static ServletResponse unwrapResponse(ServletResponse response) {
        // Both wrapper chains and NoBody holders are peeled off, and they may be mixed in any
        // order; a null response is returned as null.
        ServletResponse unwrappedResponse = response;
        boolean responseUnwrapped = false;
        while (!responseUnwrapped) {
            if (unwrappedResponse instanceof ServletResponseWrapper) {
                unwrappedResponse = ((ServletResponseWrapper)unwrappedResponse)
                        .getResponse();
            }
            else if (isUnwrappableNoBodyResponse(unwrappedResponse)) {
                // The NoBody holder is opened only after the ServletResponseWrapper test fails, so
                // a subclass of ServletResponseWrapper is always unwrapped through getResponse.
                unwrappedResponse = unwrapNoBodyResponse(unwrappedResponse);
            }
            else {
                // The loop ends only at a response that is neither a wrapper nor an unwrappable
                // NoBody holder.
                responseUnwrapped = true;
            }
        }
        return unwrappedResponse;
    }

    /**
     * <p>
     * Checks if the <code>unwrapNoBodyResponse</code> method supports
     * unwrapping the passed response or not.
     * </p>
     */
    static boolean isUnwrappableNoBodyResponse(ServletResponse response) {
        // The class name must contain both "NoBody" and "Response".
        if (response == null) {
            return false;
        }
        String className = ClassUtilities.getClassName(response.getClass());
        // The class name is matched by substring, so any class whose name contains both words
        // qualifies, for example a class named NoBodyResponse.
        if (!className.contains("NoBody")) {
            return false;
        }
        if (!className.contains("Response")) {
            return false;
        }
        // The class is a good match.
        // Now check it has an HttpServletResponse field to extract.
        Field field = getDeclaredHttpServletResponseField(response);
        // The class must also declare exactly one HttpServletResponse field, or it is not treated
        // as unwrappable.
        if (field == null) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Unwraps a "NoBody" response by reading its single declared field of
     * type <code>HttpServletResponse</code>.
     * </p>
     */
    static ServletResponse unwrapNoBodyResponse(ServletResponse response) {
        // Check the response parameter value.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Get the HttpServletResponse field.
        final Field responseField = getDeclaredHttpServletResponseField(
                response);
        // A response that does not qualify is rejected with an IllegalArgumentException rather
        // than returned unchanged.
        if (responseField == null) {
            IllegalArgumentException exception = new IllegalArgumentException(
                    MESSAGES.getMessage("UNWRAPNOBODYRESPONSE_INVALID_RESPONSE",
                    response));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Make the field accessible.
        PrivilegedAction<Object> action = new PrivilegedAction<Object>() {
            public Object run() {
                // Access is granted inside doPrivileged so that reading the field can work when a
                // security manager is installed.
                responseField.setAccessible(true);
                return null;
            }
        };
        AccessController.doPrivileged(action);
        // Retrieve the field.
        try {
            // The field value may be null, and a null value is returned as it is.
            ServletResponse unwrappedResponse =
                    (ServletResponse)responseField.get(response);
            // This call exists only so tests can raise IllegalAccessException, which cannot happen
            // once the field has been made accessible.
            TestUtilities.allowTestingOfSpecifiedThrowable(0,
                    new IllegalAccessException());
            return unwrappedResponse;
        }
        catch (IllegalAccessException exception) {
            LoggingUtilities.logCatch(exception, Level.FINE);
            String message = MESSAGES.getMessage(
                    "INTERNAL_UNWRAPNOBODYRESPONSE_ILLEGAL_ACCESS_EXCEPTION");
            // The checked exception is wrapped in an internal exception, since after setAccessible
            // this path is not expected to be taken.
            InternalThrowableNotPossibleException exceptionToThrow =
                    new InternalThrowableNotPossibleException(message,
                    exception);
            LoggingUtilities.logThrow(exceptionToThrow, Level.FINE);
            throw exceptionToThrow;
        }
    }

    /**
     * <p>
     * Returns the declared <code>Field</code> object for the field of
     * type <code>HttpServletResponse</code> in the response's class, or
     * <code>null</code> if there is no such field or more than one.
     * </p>
     */
    static Field getDeclaredHttpServletResponseField(ServletResponse response) {
        // Check the response parameter value.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Search the declared fields of the object.
        Field field = null;
        // Only fields declared directly on the class are searched, so a field inherited from a
        // superclass is not found.
        for (Field field2 : response.getClass().getDeclaredFields()) {
            // The field type must be exactly HttpServletResponse, so a field declared as a subtype
            // or supertype does not count.
            if (HttpServletResponse.class.equals(field2.getType())) {
                if (field == null) {
                    field = field2;
                }
                else {
                    // A second matching field makes the choice unclear, so null is returned in
                    // that case.
                    return null;
                }
            }
        }
        return field;
    }

}
