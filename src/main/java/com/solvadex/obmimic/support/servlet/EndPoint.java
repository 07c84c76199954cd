package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectUtilities;

import java.util.logging.Level;

/****************************************************************************
 * <p>
 * This class represents one end point of a network connection, given by
 * its host name, address and port number.
 * </p>
 * <p>
 * This is an immutable support class.
 * </p>
 *
 **************************************************************************/
public class EndPoint
{
    //======================================================================
    // Private constants.
    //----------------------------------------------------------------------

    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(EndPoint.class);

    //======================================================================
    // Private final state variables.
    //----------------------------------------------------------------------

    /**************************************************************************
     * The host name. This may be null.
     *
     **************************************************************************/
    private final String hostName;

    /**************************************************************************
     * The address. This may be null.
     *
     **************************************************************************/
    private final String address;

    /**************************************************************************
     * The port number. This may be null.
     *
     **************************************************************************/
    private final Integer port;

    //======================================================================
    // Constructor.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Creates an end point.
     *
     * @param hostName the host name, or null if no host name is available.
     * @param address the address, or null if the address is unavailable.
     * @param port the port number, or null if the port number is unavailable.
     *
     * @throws IllegalArgumentException if the port number is negative.
     *
     **************************************************************************/
    public EndPoint(
        final String hostName,
        final String address,
        final Integer port)
    {
        //------------------------------------------------------------------
        // Check that the port number is valid (if it is specified).
        //------------------------------------------------------------------
        if (null != port)
        {
            // Zero is accepted, so only a negative port fails here. There is no upper bound check,
            // so a value such as 70000 is stored as given.
            if (port < 0)
            {
                IllegalArgumentException e;
                // The offending port value is passed into the message so that the log shows which
                // number was rejected.
                e = new IllegalArgumentException(MESSAGES.getMessage(
                    "NEGATIVE_PORT_NUMBER", port));
                // The exception is logged at FINE before it is thrown so the failure is traced
                // even if a caller swallows it.
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        //------------------------------------------------------------------
        // Store the supplied information.
        //------------------------------------------------------------------
        this.hostName = hostName;
        // Nothing here checks that the address and host name are consistent. Either one, or both,
        // may be null, and empty strings are stored unchanged.
        this.address = address;
        // The Integer is kept as given; since the class offers no setters, the stored values never
        // change after this.
        this.port = port;
        return;
    }

    //======================================================================
    // Public getter methods.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Returns the host name.
     *
     * @return the host name, or null if it is unknown.
     *
     **************************************************************************/
    public String getHostName()
    {
        return (hostName);
    }

    /**************************************************************************
     * Returns the address.
     *
     * @return the address, or null if it is unknown.
     *
     **************************************************************************/
    public String getAddress()
    {
        return (address);
    }

    /**************************************************************************
     * Returns the port number.
     *
     * @return the port number, or null if it is unknown.
     *
     **************************************************************************/
    public Integer getPort()
    {
        return (port);
    }

    //======================================================================
    // The equals() method (override).
    //----------------------------------------------------------------------

    /**************************************************************************
     * Determines if two EndPoint objects are equal.
     *
     * @param other the other object.
     *
     * @return true if and only if the two objects are equal.
     *
     **************************************************************************/
    @Override
    public boolean equals(final Object other)
    {
        //------------------------------------------------------------------
        // Start by checking if the objects are the same object.
        //------------------------------------------------------------------
        if (other == this) return (true);
        if (other == null) return (false);

        //------------------------------------------------------------------
        // Check that the other object is an object of this class.
        //------------------------------------------------------------------
        if (other.getClass() != this.getClass()) return (false);
        // The cast is safe only because of the exact class check above. That check also means a
        // subclass instance never equals a plain EndPoint, which keeps equals symmetric.
        final EndPoint otherEndPoint = (EndPoint)other;

        //------------------------------------------------------------------
        // Compare all the properties of this object with the other object's.
        //------------------------------------------------------------------
        // --> HOST NAME <--
        if (!ObjectUtilities.equals(this.hostName, otherEndPoint.hostName))
        {
            return (false);
        }

        // --> ADDRESS <--
        if (!ObjectUtilities.equals(this.address, otherEndPoint.address))
        {
            return (false);
        }

        // --> PORT NUMBER <--
        if (!ObjectUtilities.equals(this.port, otherEndPoint.port))
        {
            return (false);
        }

        //------------------------------------------------------------------
        // If we get here, the two objects are equal.
        //------------------------------------------------------------------
        return (true);
    }

    //======================================================================
    // The hashCode() method (override).
    //----------------------------------------------------------------------

    /**************************************************************************
     * Returns an appropriate hash code for this object.
     *
     * @return an appropriate hash code (consistent with equals()).
     *
     **************************************************************************/
    @Override public int hashCode()
    {
        //------------------------------------------------------------------
        // Use a code which takes all of the object's properties into account.
        //------------------------------------------------------------------
        return (ObjectUtilities.calculateStandardHashCode(0, hostName, address,
            port));
    }

    //======================================================================
    // The toString() method (override).
    //----------------------------------------------------------------------

    /**************************************************************************
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     *
     **************************************************************************/
    @Override public String toString()
    {
        StringBuilder sb;
        // super.toString() gives the class name and identity hash, so two equal end points still
        // print differently.
        sb = new StringBuilder(super.toString());
        sb.append('(');
        // Null values are appended as the text "null", so an end point with nothing known prints
        // as "(null/null:null)".
        sb.append(getHostName());
        sb.append('/');
        sb.append(getAddress());
        sb.append(':');
        sb.append(getPort());
        sb.append(')');
        return (sb.toString());
    }

    //======================================================================
    // Other public methods.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Returns this network end point "host string", as it would be used in
     * an absolute URL.
     * <p>
     * The host string consists of the host name (or, if there is no host
     * name, the address, if any), followed by ":" and the port number if
     * the port number is known.
     * </p>
     * <p>
     * The returned string does not contain any escape sequences. In particular
     * non-ASCII characters are NOT replaced by <code>%HH</code> sequences.
     * </p>
     *
     * @return this end point as it would be used in a URL.
     *
     **************************************************************************/
    public String toUrlHostString()
    {
        //------------------------------------------------------------------
        // Start building the host string.
        //------------------------------------------------------------------
        final StringBuilder sb = new StringBuilder();
        // The host name takes precedence: when it is present the address is ignored entirely, even
        // if it differs.
        if (getHostName() == null)
        {
            //--------------------------------------------------------------
            // No host name, so fall back to the address (if known).
            //--------------------------------------------------------------
            if (getAddress() != null)
            {
                // With neither host name nor address the result starts with the port part alone,
                // e.g. ":8080", or is empty when the port is also null.
                sb.append(getAddress());
            }
        }
        else
        {
            sb.append(getHostName());
        }

        // --> PORT NUMBER <--
        if (getPort() != null)
        {
            // The port is appended whenever it is known, including default ports. For example,
            // host "example.com" with port 80 gives "example.com:80".
            sb.append(':');
            sb.append(getPort().toString());
        }

        //------------------------------------------------------------------
        // Finish off and return the host string.
        //------------------------------------------------------------------
        return (sb.toString());
    }
}
