/*
 * Ignores each non-null request-parameters change and rejects a null event, so a subclass
 * overriding requestParametersChanged can call super to keep that check.
 */
package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>RequestParametersListener</code>.
 */
public class RequestParametersListenerAdapter
        implements RequestParametersListener {
    
    /**
     * @throws NullArgumentException if event is null.
     */
    public void requestParametersChanged(RequestParametersChangedEvent event) {
        if (event == null) {
            NullArgumentException exception =
                    new NullArgumentException("event");
            // The exception goes to logThrow at FINE level before it is thrown.
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

}
