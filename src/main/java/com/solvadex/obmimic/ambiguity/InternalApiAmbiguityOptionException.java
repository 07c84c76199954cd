package com.solvadex.obmimic.ambiguity;

import com.solvadex.obmimic.base.InternalLogicException;

/**
 * <code>ObMimicRuntimeException</code> indicating that an internal logic error
 * has occurred related to a possible ambiguity option because a particular,
 * non-<code>null</code> option value is not recognized.
 */
public class InternalApiAmbiguityOptionException extends
        InternalLogicException {

    /**
     * Creates a new <code>InternalApiAmbiguityOptionException</code> with no
     * detail message.
     *
     * @see InternalLogicException#InternalLogicException()
     */
    public InternalApiAmbiguityOptionException() {
        // Every constructor only delegates to InternalLogicException, and this type adds no state.
        // Callers tell it apart by class alone, for an option value that is non-null but
        // unrecognized.
        super();
    }

    /**
     * Creates a new <code>InternalApiAmbiguityOptionException</code> with the
     * specified detail message.
     *
     * @param message
     *            the detail message.
     *
     * @see InternalLogicException#InternalLogicException(String)
     */
    public InternalApiAmbiguityOptionException(final String message) {
        super(message);
    }

    /**
     * Creates a new <code>InternalApiAmbiguityOptionException</code> with the
     * specified detail message and cause.
     *
     * @param message
     *            the detail message.
     * @param cause
     *            the cause of this <code>Throwable</code>.
     *
     * @see InternalLogicException#InternalLogicException(String, Throwable)
     */
    public InternalApiAmbiguityOptionException(final String message,
            final Throwable cause) {
        // Pass the cause when the unrecognized option was found while handling another exception,
        // so that exception stays attached as getCause().
        super(message, cause);
    }

    /**
     * Creates a new <code>InternalApiAmbiguityOptionException</code> with the
     * specified cause.
     *
     * @param cause
     *            the cause of this <code>Throwable</code>. This is stored and
     *            can be retrieved by invoking the {@link #getCause()} method.
     *            <em>This can be {@code null}, meaning that the cause is
     *            nonexistent or unknown.</em>
     *
     * @see InternalLogicException#InternalLogicException(Throwable)
     */
    public InternalApiAmbiguityOptionException(final Throwable cause) {
        // The cause may be null, as the parameter docs allow; it is handed on without any check
        // here.
        super(cause);
    }

    /**
     * Serial version UID for this class.
     */
    private static final long serialVersionUID = 1L;
}
