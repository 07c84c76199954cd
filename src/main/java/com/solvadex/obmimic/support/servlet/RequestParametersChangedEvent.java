package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.substate.servlet.RequestParameters;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates a change to <code>RequestParameters</code>.
 */
public class RequestParametersChangedEvent extends EventObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new <code>RequestParametersChangedEvent</code>.
     * 
     * @param source the <code>RequestParameters</code> object.  Must not
     *               be null.
     * 
     * @throws NullArgumentException if source is null.
     */
    public RequestParametersChangedEvent(RequestParameters source) {
        // The source check runs inside the super call because EventObject would otherwise raise
        // its own exception for a null source.
        super(validateSource(source));
    }
    
    /**
     * Returns the <code>RequestParameters</code> object.
     * 
     * @return the <code>RequestParameters</code> object.
     */
    public RequestParameters getRequestParameters() {
        // The cast cannot fail, because the constructor only accepts RequestParameters as the
        // source.
        return (RequestParameters) getSource();
    }
    
    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static RequestParameters validateSource(RequestParameters source) {
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

}
