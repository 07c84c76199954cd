package com.solvadex.obmimic.base;

/**
 * Internal exception to be thrown if an {@link java.io.IOException} occurs where it should not be possible.
 *
 * @see InternalLogicException
 */
public class InternalIOException extends InternalLogicException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code InternalIOException} with no detail message.
     */
    public InternalIOException() {
    }

    /**
     * Constructs an {@code InternalIOException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public InternalIOException(String detailMessage) {
        // Because this extends InternalLogicException, a handler for that type also catches this
        // one. The message is the only record of where the IOException was thought impossible.
        super(detailMessage);
    }

    /**
     * Constructs an {@code InternalIOException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public InternalIOException(String detailMessage, Throwable cause) {
        // Use this form when wrapping a caught IOException, so the original stack trace stays
        // reachable through getCause.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code InternalIOException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public InternalIOException(Throwable cause) {
        super(cause);
    }

}
