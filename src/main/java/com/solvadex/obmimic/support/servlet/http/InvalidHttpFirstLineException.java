package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * An exception thrown when a string is not a valid HTTP request first line (for example, when populating an HTTP request from an HTTP first line).
 *
 * @see ObMimicRuntimeException
 */
public class InvalidHttpFirstLineException extends ObMimicRuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code InvalidHttpFirstLineException} with no detail message.
     */
    public InvalidHttpFirstLineException() {
    }

    /**
     * Constructs an {@code InvalidHttpFirstLineException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public InvalidHttpFirstLineException(String detailMessage) {
        // Adds no state; the message and cause are held by ObMimicRuntimeException. The class
        // exists as a distinct type that callers can catch.
        super(detailMessage);
    }

    /**
     * Constructs an {@code InvalidHttpFirstLineException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public InvalidHttpFirstLineException(String detailMessage, Throwable cause) {
        // Pass the underlying failure as the cause so that its stack trace stays attached.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code InvalidHttpFirstLineException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public InvalidHttpFirstLineException(Throwable cause) {
        // For a failure that has nothing to add beyond the cause itself.
        super(cause);
    }

}
