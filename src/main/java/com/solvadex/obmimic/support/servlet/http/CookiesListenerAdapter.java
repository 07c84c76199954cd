package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>CookiesListener</code>.
 */
public class CookiesListenerAdapter implements CookiesListener {

    /**
     * @throws NullArgumentException if event is null.
     */
    public void cookiesChanged(CookiesChangedEvent event) {
        // Does nothing except reject a null event, so subclasses override only what they need.
        if (event == null) {
            // A subclass that calls super.cookiesChanged still gets this null check.
            NullArgumentException exception =
                    new NullArgumentException("event");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

}
