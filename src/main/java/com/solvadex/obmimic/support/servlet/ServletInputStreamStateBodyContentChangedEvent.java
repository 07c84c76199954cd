package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.state.servlet.ServletInputStreamState;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates that the body content has changed.
 */
public class ServletInputStreamStateBodyContentChangedEvent
        extends EventObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new
     * <code>ServletInputStreamStateBodyContentChangedEvent</code>.
     * 
     * @param source the <code>ServletInputStreamState</code> object.
     *               Must not be null.
     * 
     * @throws NullArgumentException if source is null.
     */
    public ServletInputStreamStateBodyContentChangedEvent(
            ServletInputStreamState source) {
        // The source is checked before EventObject gets it, because the superclass constructor
        // must come first and rejects null with its own exception.
        super(validateSource(source));
    }
    
    /**
     * Returns the <code>ServletInputStreamState</code> object.
     * 
     * @return the <code>ServletInputStreamState</code> object.
     */
    public ServletInputStreamState getServletInputStreamState() {
        // The cast cannot fail, because only a ServletInputStreamState is accepted by the
        // constructor.
        return (ServletInputStreamState) getSource();
    }
    
    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static ServletInputStreamState
    validateSource(ServletInputStreamState source) {
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

}
