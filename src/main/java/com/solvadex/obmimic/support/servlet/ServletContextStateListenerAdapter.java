/*
 * Gives ServletContextStateListener a contextPathChanged that does nothing beyond rejecting a null
 * event with NullArgumentException; a non-null event returns without being read.
 */
package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>ServletContextStateListener</code>.
 */
public class ServletContextStateListenerAdapter
        implements ServletContextStateListener {

    /**
     * @throws NullArgumentException if event is null.
     */
    public void contextPathChanged(
            ServletContextStateContextPathChangedEvent event) {
        // Null is the only case checked; the event's source is never examined here.
        if (event == null) {
            NullArgumentException exception =
                    new NullArgumentException("event");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

}
