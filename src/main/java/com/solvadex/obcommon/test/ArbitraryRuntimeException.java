package com.solvadex.obcommon.test;

/**
 * This exception class has no special behaviour of its own. It is used by
 * tests when an example or arbitrary exception object is needed in some way,
 * for example when checking exception &quot;cause&quot; support.
 */
public class ArbitraryRuntimeException extends RuntimeException {

    /**
     * Private constant needed to prevent compiler warning.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new <code>ArbitraryRuntimeException</code>.
     */
    public ArbitraryRuntimeException() {
        // Delegates straight to RuntimeException so instances match the standard null message and
        // null cause.
        super();
    }

    /**
     * Constructs a new <code>ArbitraryRuntimeException</code> with the given
     * <code>message</code>.
     * 
     * @param message
     *        the message that describes the exception.
     */
    public ArbitraryRuntimeException(final String message) {
        super(message);
    }

    /**
     * Constructs a new <code>ArbitraryRuntimeException</code> with the given
     * <code>message</code> and <code>cause</code>.
     * 
     * @param message
     *        the message that describes the exception.
     * @param cause
     *        the <code>Throwable</code> that caused the exception.
     */
    public ArbitraryRuntimeException(final String message,
            final Throwable cause) {
        // A null message or a null cause is passed through unchanged.
        super(message, cause);
    }

    /**
     * Constructs a new <code>ArbitraryRuntimeException</code> with the given
     * <code>cause</code>.
     * 
     * @param cause
     *        the <code>Throwable</code> that caused the exception.
     */
    public ArbitraryRuntimeException(final Throwable cause) {
        // A non-null cause makes getMessage() return cause.toString(); a null cause leaves the
        // message null.
        super(cause);
    }

}
