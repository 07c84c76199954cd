package com.solvadex.obcommon.io;

/**
 * A runtime exception indicating that an object's close operation has failed
 * (for example due to an earlier error).
 * <p>
 * This exception is a runtime exception because there is typically nothing
 * that can be done to recover from this situation, and in the case where the
 * program is exiting anyway (due to an earlier error) then a runtime
 * exception avoids needing to handle yet another exception and returning
 * failure for the close operation (where this would then be ignored
 * regardless).
 * @threadSafety This class is immutable.
 */
public class FailedCloseException extends RuntimeException
{

    /**
     * This is the serialization version; change it only if the serialized form becomes
     * incompatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a failed close exception with no message and no underlying
     * cause.
     */
    public FailedCloseException()
    {
        super();
    }

    /**
     * Constructs a failed close exception with a message but with no
     * underlying cause.
     * @param message the exception's message.
     */
    public FailedCloseException(final String message)
    {
        super(message);
    }

    /**
     * Constructs a failed close exception with a message and an underlying
     * cause.
     * @param message the exception's message.
     * @param cause the underlying cause.
     */
    public FailedCloseException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructs a failed close exception with an underlying cause but with
     * no message.
     * @param cause the underlying cause.
     */
    public FailedCloseException(final Throwable cause)
    {
        super(cause);
    }
}
