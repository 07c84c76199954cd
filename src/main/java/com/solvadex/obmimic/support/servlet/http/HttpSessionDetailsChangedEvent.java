package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionDetails;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates a change to the session tracking held by
 * <code>HttpSessionDetails</code>.
 */
public class HttpSessionDetailsChangedEvent extends EventObject {

    /**
     * Fixed serialization version. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>HttpSessionDetailsChangedEvent</code>.
     * 
     * @param source the <code>HttpSessionDetails</code> object.  Must not
     *               be null.
     * 
     * @throws NullArgumentException if source is null.
     */
    public HttpSessionDetailsChangedEvent(HttpSessionDetails source) {
        // The source is checked inside the super call, before EventObject can reject a null
        // source with its own exception.
        super(validateSource(source));
    }

    /**
     * Returns the <code>HttpSessionDetails</code> object.
     * 
     * @return the <code>HttpSessionDetails</code> object.
     */
    public HttpSessionDetails getHttpSessionDetails() {
        // The constructor only accepts HttpSessionDetails as the source, so the cast cannot fail.
        return (HttpSessionDetails) getSource();
    }

    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static HttpSessionDetails validateSource(HttpSessionDetails source) {
        // The exception is logged at FINE before it is thrown, so the rejection is recorded even
        // if a caller catches it.
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The source is returned unchanged so the call can serve directly as the argument to
        // super.
        return source;
    }

}
