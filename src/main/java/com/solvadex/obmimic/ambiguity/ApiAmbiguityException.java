package com.solvadex.obmimic.ambiguity;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Exception thrown when evaluation of an {@link ApiAmbiguity} results
 * in the {@link ApiAmbiguityOptionEnum#THROW_API_AMBIGUITY_EXCEPTION}
 * option.
 */
public class ApiAmbiguityException
                extends ObMimicRuntimeException {

    /** The default serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>ApiAmbiguityException</code>.
     */
    public ApiAmbiguityException() {

        // With no message, getMessage returns null.
        super();
    }

    /**
     * Creates a new <code>ApiAmbiguityException</code> with the
     * specified message.
     *
     * @param message the message for the <code>ApiAmbiguityException</code>.
     */
    public ApiAmbiguityException(String message) {

        super(message);
    }

    /**
     * Creates a new <code>ApiAmbiguityException</code> with the
     * specified message and cause.
     *
     * @param message the message for the <code>ApiAmbiguityException</code>.
     * @param cause the cause for the <code>ApiAmbiguityException</code>.
     */
    public ApiAmbiguityException(String message, Throwable cause) {

        // Keeps the original failure as the cause when rethrowing as this type.
        super(message, cause);
    }

    /**
     * Creates a new <code>ApiAmbiguityException</code> with the
     * specified cause.
     *
     * @param cause the cause for the <code>ApiAmbiguityException</code>.
     */
    public ApiAmbiguityException(Throwable cause) {

        super(cause);
    }
}
