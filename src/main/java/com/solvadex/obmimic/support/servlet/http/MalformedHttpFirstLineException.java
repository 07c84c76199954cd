package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obmimic.base.ObMimicCheckedException;

/**
 * A checked exception thrown when a string cannot be parsed as an HTTP request first line.
 *
 * @see ObMimicCheckedException
 */
public class MalformedHttpFirstLineException extends ObMimicCheckedException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a {@code MalformedHttpFirstLineException} with no detail message.
     */
    public MalformedHttpFirstLineException() {
    }

    /**
     * Constructs a {@code MalformedHttpFirstLineException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public MalformedHttpFirstLineException(String detailMessage) {
        // Adds no state; the message and cause are held by ObMimicCheckedException. The class
        // exists as a distinct type that callers can catch.
        super(detailMessage);
    }

    /**
     * Constructs a {@code MalformedHttpFirstLineException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public MalformedHttpFirstLineException(String detailMessage, Throwable cause) {
        // Pass the underlying failure as the cause so that its stack trace stays attached.
        super(detailMessage, cause);
    }

    /**
     * Constructs a {@code MalformedHttpFirstLineException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public MalformedHttpFirstLineException(Throwable cause) {
        // For a failure that has nothing to add beyond the cause itself.
        super(cause);
    }

}
