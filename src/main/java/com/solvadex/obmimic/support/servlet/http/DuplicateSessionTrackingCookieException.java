package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**************************************************************************
 * <p>
 * An exception which represents a situation where an HTTP request carries
 * more than one session tracking ("JSESSIONID") cookie.
 * </p>
 *
 **************************************************************************/
public class DuplicateSessionTrackingCookieException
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
     * Creates a DuplicateSessionTrackingCookieException.
     *
     **************************************************************************/
    public DuplicateSessionTrackingCookieException()
    {
    }

    /**************************************************************************
     * Creates a DuplicateSessionTrackingCookieException with a specified
     * detail message.
     *
     * @param message the detail message for the exception (this may be null).
     *
     **************************************************************************/
    public DuplicateSessionTrackingCookieException(final String message)
    {
        // The message is passed on unchecked, so a null message is allowed as documented.
        super(message);
    }

    /**************************************************************************
     * Creates a DuplicateSessionTrackingCookieException caused by a specified
     * <code>Throwable</code>.
     *
     * @param cause the <code>Throwable</code> which caused this exception
     *     (this may be null).
     *
     **************************************************************************/
    public DuplicateSessionTrackingCookieException(final Throwable cause)
    {
        // The cause is passed on unchecked, so a null cause is allowed as documented.
        super(cause);
    }

    /**************************************************************************
     * Creates a DuplicateSessionTrackingCookieException with a specified
     * detail message and an underlying cause.
     *
     * @param message the detail message for the exception (this may be null).
     * @param cause the <code>Throwable</code> which caused the exception (this
     *     may be null).
     *
     **************************************************************************/
    public DuplicateSessionTrackingCookieException(
        final String message,
        final Throwable cause)
    {
        // Both arguments are passed on unchecked, so either may be null.
        super(message, cause);
    }

}
