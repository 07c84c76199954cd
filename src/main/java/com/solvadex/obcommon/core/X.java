package com.solvadex.obcommon.core;

/**
 * Runtime exception used to signal an exception that we want to throw from an
 * exit point.
 */
final class X extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Construct an <code>X</code> object.
     */
    public X() {
        // Carries no message; only its type is used as a signal.
        super();
    }
}
