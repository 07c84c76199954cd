package com.solvadex.obmimic.core;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Thrown when a Mimic's Proxy is cast to an invalid class or interface.
 */
public class InvalidMimicProxyClassCastException extends ObMimicRuntimeException
{
    /**
     * The class is serializable through its runtime-exception superclass, so the fixed id keeps
     * serialized forms compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an InvalidMimicProxyClassCastException with no detail
     * message.
     */
    public InvalidMimicProxyClassCastException()
    {
        super();
    }

    /**
     * Constructs an InvalidMimicProxyClassCastException with the specified
     * detail message.
     * 
     * @param detailMessage
     *            the detail message.
     */
    public InvalidMimicProxyClassCastException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Constructs an InvalidMimicProxyClassCastException with the specified
     * detail message and cause.
     * 
     * @param detailMessage
     *            the detail message.
     * @param cause
     *            the cause.
     */
    public InvalidMimicProxyClassCastException(String detailMessage,
                                          Throwable cause)
    {
        super(detailMessage, cause);
    }

    /**
     * Constructs an InvalidMimicProxyClassCastException with the specified
     * cause.
     * 
     * @param cause
     *            the cause.
     */
    public InvalidMimicProxyClassCastException(Throwable cause)
    {
        super(cause);
    }
}
