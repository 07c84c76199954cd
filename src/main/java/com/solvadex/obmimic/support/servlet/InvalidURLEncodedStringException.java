package com.solvadex.obmimic.support.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an attempt to
 * decode a URL-encoded string has failed.
 * </p>
 *
 **************************************************************************/
public class InvalidURLEncodedStringException
  extends ObMimicRuntimeException
{

    //======================================================================
    // Private constants.
    //----------------------------------------------------------------------

    /**************************************************************************
     * The serial version UID.
     *
     **************************************************************************/
    private static final long serialVersionUID = 1L;

    //======================================================================
    // Constructors.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Creates an InvalidURLEncodedStringException.
     *
     **************************************************************************/
    public InvalidURLEncodedStringException()
    {
    }

    /**************************************************************************
     * Creates an InvalidURLEncodedStringException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public InvalidURLEncodedStringException(final String message)
    {
        // This type extends ObMimicRuntimeException directly, not the relative path family, so
        // catching a relative path exception never catches a decoding failure.
        super(message);
    }

    /**************************************************************************
     * Creates an InvalidURLEncodedStringException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public InvalidURLEncodedStringException(final Throwable cause)
    {
        // The cause is kept as given, and it may be null, for example when no underlying decoding
        // error is available.
        super(cause);
    }

    /**************************************************************************
     * Creates an InvalidURLEncodedStringException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public InvalidURLEncodedStringException(
        final String message,
        final Throwable cause)
    {
        // The message and cause are both forwarded to ObMimicRuntimeException, and being unchecked
        // this exception needs no throws clause.
        super(message, cause);
    }

}
