package com.solvadex.obcommon.lifecycle;

/**
 * Thrown when a method annotated as a {@code PreDestroy} method is found to be
 * an illegal {@code PreDestroy} method.
 * <p>
 * Possible reasons why a method can be an illegal {@code PreDestroy} method
 * include:
 * <ul>
 * <li>The method is {@code static}.</li>
 * <li>The method's return type is not a {@code void}.</li>
 * <li>The method has arguments.</li>
 * <li>The method throws an exception that can not be thrown by a
 * {@code PreDestroy} method.</li>
 * <li>There are multiple methods defined on one level of a class hierarchy that
 * are annotated as {@code PreDestroy} methods.</li>
 * </ul>
 *
 * @see javax.annotation.PreDestroy
 */
public class IllegalPreDestroyMethodException
extends LifecycleException
{
    private static final long serialVersionUID = 1L;
    /**
     * Constructs a new {@code IllegalPreDestroyMethodException}.
     */
    public IllegalPreDestroyMethodException()
    {
        super();
    }
    /**
     * Constructs a new {@code IllegalPreDestroyMethodException} with the
     * specified detail message.
     *
     * @param message The detailed message.
     */
    public IllegalPreDestroyMethodException(final String message)
    {
        super(message);
    }
    /**
     * Constructs a new {@code IllegalPreDestroyMethodException} with the
     * specified detail message and cause.
     *
     * @param message The detailed message.
     * @param cause The cause.
     */
    public IllegalPreDestroyMethodException(final String message,
    final Throwable cause)
    {
        // The cause is attached with initCause after super(message), so the superclass needs no
        // constructor that takes a cause.
        super(message);
        initCause(cause);
    }
    /**
     * Constructs a new {@code IllegalPreDestroyMethodException} with the
     * specified cause.
     * <p>
     * The detail message will be set to the {@code toString} method output from
     * the {@code cause}. If the {@code cause} is {@code null} then the detail
     * message will be set to {@code null}.
     *
     * @param cause The cause.
     */
    public IllegalPreDestroyMethodException(final Throwable cause)
    {
        // The message copies cause.toString(), and a null cause leaves both the message and the
        // cause null.
        super(((cause == null) ? null : cause.toString()));
        initCause(cause);
    }
}
