package com.solvadex.obmimic.support.servlet;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an attempt to use a
 * complete relative path has failed because of an invalid value.
 * </p>
 *
 **************************************************************************/
public class InvalidCompleteRelativePathException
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
     * Creates an InvalidCompleteRelativePathException.
     *
     **************************************************************************/
    public InvalidCompleteRelativePathException()
    {
    }

    /**************************************************************************
     * Creates an InvalidCompleteRelativePathException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public InvalidCompleteRelativePathException(final String message)
    {
        // The message is passed straight through to the superclass, so the detail message and
        // cause behave just as InvalidRelativePathException defines them.
        super(message);
    }

    /**************************************************************************
     * Creates an InvalidCompleteRelativePathException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public InvalidCompleteRelativePathException(final Throwable cause)
    {
        // The cause is handed to the superclass unchanged. When it is null, the exception simply
        // has no cause.
        super(cause);
    }

    /**************************************************************************
     * Creates an InvalidCompleteRelativePathException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public InvalidCompleteRelativePathException(
        final String message,
        final Throwable cause)
    {
        // The message and cause are both forwarded, so a catch block for
        // InvalidRelativePathException also catches this more specific type.
        super(message, cause);
    }

}
