package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.substate.servlet.http.Cookies;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates a change to <code>Cookies</code>.
 */
public class CookiesChangedEvent extends EventObject {

    /**
     * EventObject is Serializable, and its source field is transient, so a deserialized event has
     * no Cookies. Changing this value breaks deserialization of previously serialized events.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>CookiesChangedEvent</code>.
     * 
     * @param source the <code>Cookies</code> object.  Must not be null.
     * 
     * @throws NullArgumentException if source is null.
     */
    public CookiesChangedEvent(Cookies source) {
        // The source is checked inside the super call, before EventObject can reject a null
        // source with its own exception.
        super(validateSource(source));
    }

    /**
     * Returns the <code>Cookies</code> object.
     * 
     * @return the <code>Cookies</code> object.
     */
    public Cookies getCookies() {
        // The constructor only accepts Cookies as the source, so the cast cannot fail.
        return (Cookies) getSource();
    }

    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static Cookies validateSource(Cookies source) {
        // Returning the source lets this check be used as the argument to the super call.
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

}
