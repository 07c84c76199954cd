package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Wraps the exception that is thrown when web application component
 * destruction fails.
 * <p>
 * The wrapped exception is the exception thrown by the component that
 * caused the failure.
 * <p>
 * Being a runtime exception, it can be thrown from methods that do not
 * declare checked exceptions.
 *
 * @see AbstractWebAppComponentLifecycleManager#destroy()
 * @see WebAppComponentLifecycleManager#destroy()
 * @see WebComponentInitializationException
 */
public class WebComponentDestructionException
extends ObMimicRuntimeException {

    /** Serialization version. */
    private static final long serialVersionUID = 1L;

    /** Constructs a {@code WebComponentDestructionException}. */
    public
    WebComponentDestructionException()
    {
        // Neither a message nor a cause is set.
        super();
    }

    /**
     * Constructs a {@code WebComponentDestructionException} with a
     * message.
     *
     * @param message the message
     */
    public
    WebComponentDestructionException(
        final String message
    )
    {
        super(message);
    }

    /**
     * Constructs a {@code WebComponentDestructionException}, with a
     * message and wrapped exception.
     *
     * @param message the message, or {@code null} for no message
     * @param cause   the Throwable being wrapped
     */
    public
    WebComponentDestructionException(
        final String message,
        final Throwable cause
    )
    {
        // The unload methods of ServletContextMimicManager pass here the cause of a caught
        // instance, so the chain stays one level deep.
        super(message, cause);
    }

    /**
     * Constructs a {@code WebComponentDestructionException} with a
     * wrapped exception.
     *
     * @param cause the Throwable being wrapped
     */
    public
    WebComponentDestructionException(
        final Throwable cause
    )
    {
        super(cause);
    }
}
