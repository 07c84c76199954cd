package com.solvadex.obmimic.ambiguity;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * <code>ObMimicRuntimeException</code> indicating that an invalid
 * {@link AmbiguityType} value was specified.
 */
public class InvalidAmbiguityTypeException extends ObMimicRuntimeException {

    /**
     * Creates a new <code>InvalidAmbiguityTypeException</code> with no detail
     * message.
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException()
     */
    public InvalidAmbiguityTypeException() {
        // This type adds no fields, so all meaning is in the class and the detail message. It is
        // unchecked, so throwing it needs no throws clause on callers.
        super();
    }

    /**
     * Creates a new <code>InvalidAmbiguityTypeException</code> with the
     * specified detail message.
     *
     * @param message
     *            the detail message.
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException(String)
     */
    public InvalidAmbiguityTypeException(final String message) {
        super(message);
    }

    /**
     * Creates a new <code>InvalidAmbiguityTypeException</code> with the
     * specified detail message and cause.
     *
     * @param message
     *            the detail message.
     * @param cause
     *            the cause of this <code>Throwable</code>.
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException(String, Throwable)
     */
    public InvalidAmbiguityTypeException(final String message,
            final Throwable cause) {
        // Use this form when the invalid AmbiguityType was detected through another exception, so
        // that exception stays available via getCause().
        super(message, cause);
    }

    /**
     * Creates a new <code>InvalidAmbiguityTypeException</code> with the
     * specified cause.
     *
     * @param cause
     *            the cause of this <code>Throwable</code>. This is stored and
     *            can be retrieved by invoking the {@link #getCause()} method.
     *            <em>This can be {@code null}, meaning that the cause is
     *            nonexistent or unknown.</em>
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException(Throwable)
     */
    public InvalidAmbiguityTypeException(final Throwable cause) {
        // The cause may be null, and it is passed on unchecked.
        super(cause);
    }

    /**
     * Serial version UID for this class.
     */
    private static final long serialVersionUID = 1L;
}
