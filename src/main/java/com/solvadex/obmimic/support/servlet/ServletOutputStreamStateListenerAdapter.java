/*
 * Implements both ServletOutputStreamStateListener callbacks so each ignores a non-null event and
 * throws NullArgumentException for null; overriding one leaves the other's behaviour unchanged.
 */
package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>ServletOutputStreamStateListener</code>.
 */
public class ServletOutputStreamStateListenerAdapter
        implements ServletOutputStreamStateListener {
    
    /**
     * @throws NullArgumentException if event is null.
     */
    public void
    intendedContentLengthChanged(
            ServletOutputStreamStateIntendedContentLengthChangedEvent event) {
        // A null event is rejected before anything else, and a valid event returns with no effect.
        if (event == null) {
            NullArgumentException exception =
                    new NullArgumentException("event");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
    
    /**
     * @throws NullArgumentException if event is null.
     */
    public void committedChanged(
            ServletOutputStreamStateCommittedChangedEvent event) {
        // This is the same null check as in intendedContentLengthChanged, with the same argument
        // name in the exception.
        if (event == null) {
            NullArgumentException exception =
                    new NullArgumentException("event");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
    
}
