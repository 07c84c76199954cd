/*
 * Gives ServletInputStreamStateListener a bodyContentChanged that ignores each non-null event and
 * throws NullArgumentException for null, so a subclass overriding it can call super to keep that
 * check.
 */
package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>ServletInputStreamStateListener</code>.
 */
public class ServletInputStreamStateListenerAdapter
        implements ServletInputStreamStateListener {
    
    /**
     * @throws NullArgumentException if event is null.
     */
    public void bodyContentChanged(
            ServletInputStreamStateBodyContentChangedEvent event) {
        if (event == null) {
            NullArgumentException exception =
                    new NullArgumentException("event");
            // The exception is logged at FINE level before it propagates.
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
    
}
