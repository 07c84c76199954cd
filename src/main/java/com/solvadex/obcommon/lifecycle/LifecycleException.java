package com.solvadex.obcommon.lifecycle;

/**
 * The common base class for failures of object lifecycle management (resource injection, initialization and destruction).
 *
 * @see Exception
 */
public class LifecycleException extends Exception {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a {@code LifecycleException} with no detail message.
     */
    public LifecycleException() {
    }

    /**
     * Constructs a {@code LifecycleException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public LifecycleException(String detailMessage) {
        // The cause stays unset here, so initCause may still supply it, a single time.
        super(detailMessage);
    }

    /**
     * Constructs a {@code LifecycleException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public LifecycleException(String detailMessage, Throwable cause) {
        // The cause is fixed by this constructor, even when null, so initCause afterwards throws
        // IllegalStateException.
        super(detailMessage, cause);
    }

    /**
     * Constructs a {@code LifecycleException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public LifecycleException(Throwable cause) {
        // The detail message is cause.toString(), or null when no cause is given.
        super(cause);
    }

}
