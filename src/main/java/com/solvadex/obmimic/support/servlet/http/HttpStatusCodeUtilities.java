package com.solvadex.obmimic.support.servlet.http;

/**
 * Utilities for classifying HTTP status codes.
 *
 * <p>
 * Valid status codes are the three-digit codes 100 to 599 (RFC 2616 classes
 * 1xx to 5xx). Error codes are the client error (4xx) and server error (5xx)
 * codes; the others (1xx informational, 2xx success and 3xx redirection) are
 * non-error codes.
 * </p>
 */
public final class HttpStatusCodeUtilities {

    /**
     * The lowest valid status code.
     */
    private static final int LOWEST_CODE = 100;

    /**
     * The lowest error status code (the first client error code).
     */
    private static final int LOWEST_ERROR_CODE = 400;

    /**
     * The highest valid status code.
     */
    private static final int HIGHEST_CODE = 599;

    /**
     * Not instantiable.
     */
    private HttpStatusCodeUtilities() {
    }

    /**
     * Determines whether a status code is a valid HTTP status code (100 to
     * 599).
     *
     * @param code the status code.
     *
     * @return true if the code is a valid HTTP status code, false otherwise.
     */
    public static boolean isValidCode(final int code) {
        // Both bounds are inclusive: 100 and 599 pass, while 99 and 600 fail.
        return (code >= LOWEST_CODE) && (code <= HIGHEST_CODE);
    }

    /**
     * Determines whether a status code is a valid HTTP error status code (400
     * to 599).
     *
     * @param code the status code.
     *
     * @return true if the code is a valid HTTP error status code, false
     *         otherwise.
     */
    public static boolean isValidErrorCode(final int code) {
        // 400 passes and 399 fails. The upper bound is shared with isValidCode, so 600 fails here
        // too.
        return (code >= LOWEST_ERROR_CODE) && (code <= HIGHEST_CODE);
    }

    /**
     * Determines whether a status code is a valid HTTP status code that is not
     * an error code (100 to 399).
     *
     * @param code the status code.
     *
     * @return true if the code is a valid non-error HTTP status code, false
     *         otherwise.
     */
    public static boolean isValidNonErrorCode(final int code) {
        // The upper bound is exclusive, so 399 passes and 400 fails. For a valid code exactly one
        // of this method and isValidErrorCode is true; for an invalid code neither is.
        return (code >= LOWEST_CODE) && (code < LOWEST_ERROR_CODE);
    }
}
