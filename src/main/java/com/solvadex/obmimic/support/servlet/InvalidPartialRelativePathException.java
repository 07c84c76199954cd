package com.solvadex.obmimic.support.servlet;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an attempt to use a
 * partial relative path has failed because of an invalid value.
 * </p>
 *
 **************************************************************************/
public class InvalidPartialRelativePathException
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
     * Creates an InvalidPartialRelativePathException.
     *
     **************************************************************************/
    public InvalidPartialRelativePathException()
    {
    }

    /**************************************************************************
     * Creates an InvalidPartialRelativePathException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public InvalidPartialRelativePathException(final String message)
    {
        // The message goes to the superclass as given, so partial path failures can be caught
        // alongside other relative path failures.
        super(message);
    }

    /**************************************************************************
     * Creates an InvalidPartialRelativePathException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public InvalidPartialRelativePathException(final Throwable cause)
    {
        // The cause is handed to the superclass unchanged, and a null cause is allowed.
        super(cause);
    }

    /**************************************************************************
     * Creates an InvalidPartialRelativePathException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public InvalidPartialRelativePathException(
        final String message,
        final Throwable cause)
    {
        // The message and cause are both forwarded, so code that catches the base relative path
        // exception also receives this case.
        super(message, cause);
    }

}
