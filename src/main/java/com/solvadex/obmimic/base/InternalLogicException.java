package com.solvadex.obmimic.base;

/**
 * The base class for internal exceptions that indicate a bug or broken invariant in the\n * <span class="projectName">ObMimic</span> code itself.
 *
 * @see ObMimicRuntimeException
 */
public class InternalLogicException extends ObMimicRuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code InternalLogicException} with no detail message.
     */
    public InternalLogicException() {
    }

    /**
     * Constructs an {@code InternalLogicException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public InternalLogicException(String detailMessage) {
        // Throwing this signals that the ObMimic code itself is wrong, not that a caller passed
        // bad input. Subclasses such as InternalIOException inherit that meaning.
        super(detailMessage);
    }

    /**
     * Constructs an {@code InternalLogicException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public InternalLogicException(String detailMessage, Throwable cause) {
        // The cause is kept so that getCause and the printed stack trace show the failure that
        // exposed the broken invariant.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code InternalLogicException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public InternalLogicException(Throwable cause) {
        super(cause);
    }

}
