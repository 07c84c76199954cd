package com.solvadex.obmimic.base;

import java.io.UnsupportedEncodingException;

/**
 * Unchecked version of the standard
 * {@link UnsupportedEncodingException}.
 * <p>
 * Normally wraps the thrown {@code UnsupportedEncodingException}.
 * </p>
 *
 * @see ObMimicRuntimeException
 */
public class UncheckedUnsupportedEncodingException extends
        ObMimicRuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code UncheckedUnsupportedEncodingException} linked
     * to a cause.
     *
     * @param cause the {@code UnsupportedEncodingException} that caused this
     *              exception; contained by this exception.
     */
    public UncheckedUnsupportedEncodingException(
            UnsupportedEncodingException cause) {
        // The message is computed before super runs because a constructor may call only static
        // code before super; it copies the cause's message.
        super(constructDetailedMessage(cause), cause);
    }

    //
    // STATIC UTILITY METHODS (ALL PROTECTED)
    //

    /**
     * Constructs a detailed message for an
     * {@code UncheckedUnsupportedEncodingException} with an appropriate
     * detail message and linked to the specified cause.
     *
     * @param cause the {@code UnsupportedEncodingException} that caused the
     *              {@code UncheckedUnsupportedEncodingException} to be thrown.
     *
     * @return the detailed message for the exception.
     */
    protected static String constructDetailedMessage(
            UnsupportedEncodingException cause) {

        // A null cause gives a null message instead of a NullPointerException, so the constructor
        // still works when no cause is passed.
        return (cause == null ? null : cause.getMessage());

    }

}
