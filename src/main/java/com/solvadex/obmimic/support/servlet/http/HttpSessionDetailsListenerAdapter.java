package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>HttpSessionDetailsListener</code>.
 */
public class HttpSessionDetailsListenerAdapter
        implements HttpSessionDetailsListener {

    /**
     * @throws NullArgumentException if event is null.
     */
    public void sessionTrackingChanged(HttpSessionDetailsChangedEvent event) {
        // Does nothing except reject a null event, so subclasses override only what they need.
        if (event == null) {
            // The null check is the only behaviour here. An override that does not call
            // super.sessionTrackingChanged also skips it.
            NullArgumentException exception =
                    new NullArgumentException("event");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

}
