package com.solvadex.obcommon.naming;

import javax.naming.NamingException;

/**
 * Thrown to indicate that an attempt was made to call a method on a closed
 * naming context.
 */
public class ContextClosedException
        extends NamingException {
    /**
     * The version of the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@link ContextClosedException}.
     */
    public ContextClosedException() {
    }

    /**
     * Constructs a new {@link ContextClosedException} with a detail message.
     * 
     * @param message
     *            the detail message, ordinarily including a description of the
     *            method call that failed, or <code>null</code> if no message
     *            is specified. Calling {@link #getMessage()} returns the
     *            specified value.
     */
    public ContextClosedException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link ContextClosedException} with a detail message and
     * the cause.
     * 
     * @param message
     *            the detail message, ordinarily including a description of the
     *            method call that failed, or <code>null</code> if no message is
     *            specified. Calling {@link #getMessage()} returns the specified
     *            value.
     * @param cause
     *            the cause. May be <code>null</code> to indicate an unknown or
     *            non-existent cause.
     */
    public ContextClosedException(final String message, final Throwable cause) {
        // The message is passed alone and the cause is attached afterwards, because
        // NamingException has no constructor that takes a cause.
        super(message);
        // initCause may be called only once per throwable; calling it again on this instance would
        // throw IllegalStateException.
        this.initCause(cause);
    }

    /**
     * Constructs a new {@link ContextClosedException} with the cause.
     * 
     * @param cause
     *            the cause. May be <code>null</code> to indicate an unknown or
     *            non-existent cause. The value of the cause is returned by
     *            {@link #getCause()}. If the cause is <code>null</code> then
     *            {@link #getMessage()} will be <code>null</code>, otherwise it
     *            will be {@link Object#toString() cause.toString()}.
     */
    public ContextClosedException(final Throwable cause) {
        // A null cause leaves the message null; otherwise the message is the cause's toString.
        super((cause == null ? null : cause.toString()));
        // NamingException keeps its own root cause, and for Throwable the two are linked, so
        // getCause should return this value.
        this.initCause(cause);
    }
}
