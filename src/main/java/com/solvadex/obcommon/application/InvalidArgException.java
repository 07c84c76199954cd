package com.solvadex.obcommon.application;

/**
 * Thrown when command-line arguments cannot be parsed as named arguments.
 *
 * @see Exception
 */
public class InvalidArgException extends Exception {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code InvalidArgException} with no detail message.
     */
    public InvalidArgException() {
    }

    /**
     * Constructs an {@code InvalidArgException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public InvalidArgException(String detailMessage) {
        // The cause is left unset, so initCause can still attach one, but only once.
        super(detailMessage);
    }

    /**
     * Constructs an {@code InvalidArgException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public InvalidArgException(String detailMessage, Throwable cause) {
        // The cause is fixed here, even when it is null, so any later initCause call throws
        // IllegalStateException.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code InvalidArgException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public InvalidArgException(Throwable cause) {
        // The detail message becomes cause.toString(), or stays null when the cause is null.
        super(cause);
    }

}
