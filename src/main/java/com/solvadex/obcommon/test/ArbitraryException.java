package com.solvadex.obcommon.test;

/**
 * This exception class has no special behaviour of its own. It is used by
 * tests when an example or arbitrary exception object is needed in some way,
 * for example when checking exception "cause" support.
 */
public class ArbitraryException extends Exception {

    /**
     * Private constant needed to prevent compiler warning.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new <code>ArbitraryException</code>.
     */
    public ArbitraryException() {
        // Delegates straight to Exception so the standard exception test cases see the exact
        // superclass behaviour: null message and null cause.
        super();
    }

    /**
     * Constructs a new <code>ArbitraryException</code> with the given
     * <code>message</code>.
     * 
     * @param message
     *        the message that describes the exception.
     */
    public ArbitraryException(final String message) {
        super(message);
    }

    /**
     * Constructs a new <code>ArbitraryException</code> with the given
     * <code>message</code> and <code>cause</code>.
     * 
     * @param message
     *        the message that describes the exception.
     * @param cause
     *        the <code>Throwable</code> that caused the exception.
     */
    public ArbitraryException(final String message, final Throwable cause) {
        // A null cause is accepted and simply leaves getCause() returning null.
        super(message, cause);
    }

    /**
     * Constructs a new <code>ArbitraryException</code> with the given
     * <code>cause</code>.
     * 
     * @param cause
     *        the <code>Throwable</code> that caused the exception.
     */
    public ArbitraryException(final Throwable cause) {
        // When cause is non-null, the superclass derives the message from cause.toString(); a null
        // cause gives a null message.
        super(cause);
    }

}
