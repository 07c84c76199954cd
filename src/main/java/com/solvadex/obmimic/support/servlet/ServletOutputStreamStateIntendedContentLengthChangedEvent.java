package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.state.servlet.ServletOutputStreamState;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates that the intended content length has changed.
 */
public class ServletOutputStreamStateIntendedContentLengthChangedEvent
        extends EventObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new
     * <code>ServletOutputStreamStateIntendedContentLengthChangedEvent</code>.
     * 
     * @param source the <code>ServletOutputStreamState</code> object.
     *               Must not be null.
     * 
     * @throws NullArgumentException if source is null.
     */
    public ServletOutputStreamStateIntendedContentLengthChangedEvent(
            ServletOutputStreamState source) {
        // The source is validated before EventObject receives it, because the superclass
        // constructor must come first and rejects null with its own exception.
        super(validateSource(source));
    }
    
    /**
     * Returns the <code>ServletOutputStreamState</code> object.
     * 
     * @return the <code>ServletOutputStreamState</code> object.
     */
    public ServletOutputStreamState getServletOutputStreamState() {
        // The cast is safe because only a ServletOutputStreamState can become the source.
        return (ServletOutputStreamState) getSource();
    }
    
    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static ServletOutputStreamState
    validateSource(ServletOutputStreamState source) {
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

}
