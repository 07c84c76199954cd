package com.solvadex.obmimic.support.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an attempt to use a
 * relative path (such as a context path or a path within a context) has
 * failed because of an invalid value.
 * </p>
 *
 **************************************************************************/
public class InvalidRelativePathException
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
     * Creates an InvalidRelativePathException.
     *
     **************************************************************************/
    public InvalidRelativePathException()
    {
    }

    /**************************************************************************
     * Creates an InvalidRelativePathException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public InvalidRelativePathException(final String message)
    {
        // This is the common base of the context-path and relative-path exceptions, so a catch
        // block for it catches all of them.
        super(message);
    }

    /**************************************************************************
     * Creates an InvalidRelativePathException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public InvalidRelativePathException(final Throwable cause)
    {
        // The cause is handed to the superclass unchanged, and it may be null.
        super(cause);
    }

    /**************************************************************************
     * Creates an InvalidRelativePathException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public InvalidRelativePathException(
        final String message,
        final Throwable cause)
    {
        // The message and cause are both forwarded, and being unchecked this exception needs no
        // throws clause.
        super(message, cause);
    }

}
