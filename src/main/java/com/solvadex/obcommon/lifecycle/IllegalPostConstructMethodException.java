package com.solvadex.obcommon.lifecycle;

/**
 * Thrown when a method annotated as a {@code PostConstruct} method is found
 * to be an illegal {@code PostConstruct} method.
 * <p>
 * Possible reasons why a method can be an illegal {@code PostConstruct} method
 * include:
 * <ul>
 * <li>The method is {@code static}.</li>
 * <li>The method's return type is not a {@code void}.</li>
 * <li>The method has arguments.</li>
 * <li>The method throws an exception that can not be thrown by a
 * {@code PostConstruct} method.</li>
 * <li>There are multiple methods defined on one level of a class hierarchy that
 * are annotated as {@code PostConstruct} methods.</li>
 * </ul>
 *
 * @see javax.annotation.PostConstruct
 */
public class IllegalPostConstructMethodException
extends LifecycleException
{
    private static final long serialVersionUID = 1L;
    /**
     * Constructs a new {@code IllegalPostConstructMethodException}.
     */
    public IllegalPostConstructMethodException()
    {
        super();
    }
    /**
     * Constructs a new {@code IllegalPostConstructMethodException} with the
     * specified detail message.
     *
     * @param message The detailed message.
     */
    public IllegalPostConstructMethodException(final String message)
    {
        super(message);
    }
    /**
     * Constructs a new {@code IllegalPostConstructMethodException} with the
     * specified detail message and cause.
     *
     * @param message The detailed message.
     * @param cause The cause.
     */
    public IllegalPostConstructMethodException(final String message,
    final Throwable cause)
    {
        // The cause is attached with initCause after super(message), so only the message
        // constructor of the superclass is needed.
        super(message);
        initCause(cause);
    }
    /**
     * Constructs a new {@code IllegalPostConstructMethodException} with the
     * specified cause.
     * <p>
     * The detail message will be set to the {@code toString} method output from
     * the {@code cause}. If the {@code cause} is {@code null} then the detail
     * message will be set to {@code null}.
     *
     * @param cause The cause.
     */
    public IllegalPostConstructMethodException(final Throwable cause)
    {
        // A null cause also gives a null message; initCause(null) still leaves the cause set to
        // null.
        super(((cause == null) ? null : cause.toString()));
        initCause(cause);
    }
}
