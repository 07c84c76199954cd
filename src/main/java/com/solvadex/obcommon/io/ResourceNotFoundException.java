package com.solvadex.obcommon.io;

import java.io.IOException;

/**
 * Thrown when a resource cannot be found or opened.
 *
 * @see IOException
 */
public class ResourceNotFoundException extends IOException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a {@code ResourceNotFoundException} with no detail message.
     */
    public ResourceNotFoundException() {
    }

    /**
     * Constructs a {@code ResourceNotFoundException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public ResourceNotFoundException(String detailMessage) {
        // No cause is set here, so initCause may attach one later, once. Any handler catching
        // IOException also catches this exception.
        super(detailMessage);
    }

    /**
     * Constructs a {@code ResourceNotFoundException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public ResourceNotFoundException(String detailMessage, Throwable cause) {
        // Setting the cause here, even to null, makes a later initCause call throw
        // IllegalStateException.
        super(detailMessage, cause);
    }

    /**
     * Constructs a {@code ResourceNotFoundException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public ResourceNotFoundException(Throwable cause) {
        // The message is taken from cause.toString(), and is null if the cause is null.
        super(cause);
    }

}
