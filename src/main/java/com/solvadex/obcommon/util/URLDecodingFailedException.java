package com.solvadex.obcommon.util;

/**
 * Thrown when a URL-encoded string cannot be decoded, for example because of a malformed %-escape.
 *
 * @see Exception
 */
public class URLDecodingFailedException extends Exception {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code URLDecodingFailedException} with no detail message.
     */
    public URLDecodingFailedException() {
    }

    /**
     * Constructs an {@code URLDecodingFailedException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public URLDecodingFailedException(String detailMessage) {
        // With no cause given, initCause can still attach one, though only once.
        super(detailMessage);
    }

    /**
     * Constructs an {@code URLDecodingFailedException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public URLDecodingFailedException(String detailMessage, Throwable cause) {
        // The cause is fixed here, including a null cause, so any later initCause throws
        // IllegalStateException.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code URLDecodingFailedException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public URLDecodingFailedException(Throwable cause) {
        // The detail message is set to cause.toString(), or left null when the cause is null.
        super(cause);
    }

}
