package com.solvadex.obmimic.support.servlet;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an attempt to use a
 * context path has failed because of an invalid value.
 * </p>
 *
 **************************************************************************/
public class InvalidContextPathException
  extends InvalidRelativePathException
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
     * Creates an InvalidContextPathException.
     *
     **************************************************************************/
    public InvalidContextPathException()
    {
    }

    /**************************************************************************
     * Creates an InvalidContextPathException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public InvalidContextPathException(final String message)
    {
        // The message goes to the superclass as given. Being a subclass of
        // InvalidRelativePathException lets callers handle context paths and other relative paths
        // in the same catch.
        super(message);
    }

    /**************************************************************************
     * Creates an InvalidContextPathException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public InvalidContextPathException(final Throwable cause)
    {
        // The cause is handed to the superclass unchanged, and it may be null.
        super(cause);
    }

    /**************************************************************************
     * Creates an InvalidContextPathException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public InvalidContextPathException(
        final String message,
        final Throwable cause)
    {
        // The message and cause are both forwarded unchanged, so catching the base relative path
        // exception also catches this context path case.
        super(message, cause);
    }

}
