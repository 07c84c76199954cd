package com.solvadex.obmimic.base;

/**
 * Internal exception to be thrown if an {@link java.io.UnsupportedEncodingException}
 * is thrown when an encoding that is assumed to be supported is used.
 * <p>
 * Normally wraps the thrown {@code UnsupportedEncodingException}.
 * </p>
 *
 * @see InternalLogicException
 */
public class InternalUnsupportedEncodingException extends
        InternalLogicException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code InternalUnsupportedEncodingException} for which
     * an appropriate detail message has not been constructed.
     */
    public InternalUnsupportedEncodingException() {
    }

    /**
     * Constructs an {@code InternalUnsupportedEncodingException} with an
     * appropriate detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public InternalUnsupportedEncodingException(String detailMessage) {
        // The message is passed straight to the superclass, so getMessage returns it unchanged and
        // no cause is set.
        super(detailMessage);
    }

    /**
     * Constructs an {@code InternalUnsupportedEncodingException} with an
     * appropriate detail message and linked to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public InternalUnsupportedEncodingException(String detailMessage,
            Throwable cause) {
        // Both message and cause go to the superclass; the cause is kept so the original
        // UnsupportedEncodingException stays visible in stack traces.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code InternalUnsupportedEncodingException} linked to
     * a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public InternalUnsupportedEncodingException(Throwable cause) {
        // With only a cause, the superclass decides the detail message, so it may come from the
        // cause rather than being left empty.
        super(cause);
    }

}
