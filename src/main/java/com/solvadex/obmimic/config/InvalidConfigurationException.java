package com.solvadex.obmimic.config;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Thrown when <span class="projectName">ObMimic</span>'s configuration, licence or version information
 * is missing, unreadable, invalid or inconsistent, or fails its signature or certificate checks.
 *
 * @see ObMimicRuntimeException
 */
public class InvalidConfigurationException extends ObMimicRuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code InvalidConfigurationException} with no detail message.
     */
    public InvalidConfigurationException() {
    }

    /**
     * Constructs an {@code InvalidConfigurationException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public InvalidConfigurationException(String detailMessage) {
        // The message goes to the ObMimicRuntimeException constructor unchanged. This class adds
        // no state of its own, so serialVersionUID alone marks its serialized form.
        super(detailMessage);
    }

    /**
     * Constructs an {@code InvalidConfigurationException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public InvalidConfigurationException(String detailMessage, Throwable cause) {
        // Message and cause are handed on together. A wrapped read, parse or signature failure
        // then keeps both the text and the original exception.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code InvalidConfigurationException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public InvalidConfigurationException(Throwable cause) {
        // Only the cause is passed on. No message is supplied here.
        super(cause);
    }

}
