package com.solvadex.obmimic.ambiguity;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * <code>ObMimicRuntimeException</code> indicating that an attempt has been made
 * to instantiate an API ambiguity type that cannot be instantiated.
 */
public class NonInstantiableApiAmbiguityException extends ObMimicRuntimeException {
    /**
     * Creates a new <code>NonInstantiableApiAmbiguityException</code> with no
     * detail message.
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException()
     */
    public NonInstantiableApiAmbiguityException() {
        // This type adds no state, so callers tell it apart by class alone. It is unchecked, so
        // callers need no throws clause.
        super();
    }

    /**
     * Creates a new <code>NonInstantiableApiAmbiguityException</code> with the
     * specified detail message.
     *
     * @param message
     *            the detail message.
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException(String)
     */
    public NonInstantiableApiAmbiguityException(final String message) {
        super(message);
    }

    /**
     * Creates a new <code>NonInstantiableApiAmbiguityException</code> with the
     * specified detail message and cause.
     *
     * @param message
     *            the detail message.
     * @param cause
     *            the cause of this <code>Throwable</code>.
     *
     * @see ObMimicRuntimeException#ObMimicRuntimeException(String, Throwable)
     */
    public NonInstantiableApiAmbiguityException(final String message,
            final Throwable cause) {
        // Use this form when the failed instantiation surfaced as another exception, so that
        // exception stays reachable through getCause().
        super(message, cause);
    }

    /**
     * Creates a new <code>NonInstantiableApiAmbiguityException</code> with the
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
    public NonInstantiableApiAmbiguityException(final Throwable cause) {
        // The cause may be null, and it is forwarded without checking.
        super(cause);
    }

    /**
     * Serial version UID for this class.
     */
    private static final long serialVersionUID = 1L;
}
