package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Indicates that a mimic's web application configuration is internally 
 * inconsistent.
 * 
 * @see ObMimicRuntimeException
 */
public class InconsistentWebAppConfigException
    extends ObMimicRuntimeException {

    //---------- Private Class Fields -------------------------------------

    private static final long serialVersionUID = 1L;

    //---------- Constructors ---------------------------------------------

    /**
     * Creates an <code>InconsistentWebAppConfigException</code> with a stack 
     * trace and no message.
     */
    public InconsistentWebAppConfigException() {
        // These constructors only pass their arguments to the superclass; the exception adds no
        // state of its own.
        super();
    }

    /**
     * Creates an <code>InconsistentWebAppConfigException</code> with a stack 
     * trace, the specified message and no cause.
     * @param message the message (maybe <code>null</code>)
     */
    public InconsistentWebAppConfigException(
        final String message) {

        super(message);
    }

    /**
     * Creates an <code>InconsistentWebAppConfigException</code> with a stack 
     * trace, the specified message and cause.
     * @param message the message (maybe <code>null</code>)
     * @param cause the cause (maybe <code>null</code>) of this 
     *   <code>InconsistentWebAppConfigException</code>
     */
    public InconsistentWebAppConfigException(
        final String message,
        final Throwable cause) {

        // The cause is kept for chaining, so the underlying failure stays visible when this
        // exception is reported.
        super(message, cause);
    }

    /**
     * Creates an <code>InconsistentWebAppConfigException</code> with a stack 
     * trace, no message and the specified cause.
     * @param cause the cause (maybe <code>null</code>) of this 
     *   <code>InconsistentWebAppConfigException</code>
     */
    public InconsistentWebAppConfigException(
        final Throwable cause) {

        super(cause);
    }
}
