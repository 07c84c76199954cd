package com.solvadex.obcommon.security;

/**
 * Thrown when a digital signature cannot be created or checked.
 *
 * @see Exception
 */
public class SigningException extends Exception {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a {@code SigningException} with no detail message.
     */
    public SigningException() {
    }

    /**
     * Constructs a {@code SigningException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public SigningException(String detailMessage) {
        // No cause is recorded yet, so initCause can add one, but only once.
        super(detailMessage);
    }

    /**
     * Constructs a {@code SigningException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public SigningException(String detailMessage, Throwable cause) {
        // The cause is set here, even if null, so a later initCause throws IllegalStateException.
        super(detailMessage, cause);
    }

    /**
     * Constructs a {@code SigningException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public SigningException(Throwable cause) {
        // The message comes from cause.toString(), and is null for a null cause.
        super(cause);
    }

}
