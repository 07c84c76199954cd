package com.solvadex.obmimic.support.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an attempt to use a
 * URL pattern has failed because of an invalid value.
 * </p>
 *
 **************************************************************************/
public class InvalidURLPatternException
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
     * Creates an InvalidURLPatternException.
     *
     **************************************************************************/
    public InvalidURLPatternException()
    {
    }

    /**************************************************************************
     * Creates an InvalidURLPatternException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public InvalidURLPatternException(final String message)
    {
        // This type extends ObMimicRuntimeException directly, so a catch block for a relative path
        // exception does not catch an invalid URL pattern.
        super(message);
    }

    /**************************************************************************
     * Creates an InvalidURLPatternException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public InvalidURLPatternException(final Throwable cause)
    {
        // The cause is handed to the superclass unchanged, and it may be null.
        super(cause);
    }

    /**************************************************************************
     * Creates an InvalidURLPatternException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public InvalidURLPatternException(
        final String message,
        final Throwable cause)
    {
        // The message and cause are both forwarded, and being unchecked this exception needs no
        // throws clause.
        super(message, cause);
    }

}
