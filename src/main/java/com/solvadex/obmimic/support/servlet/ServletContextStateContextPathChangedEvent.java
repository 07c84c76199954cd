package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.state.servlet.ServletContextState;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates that the context path has changed.
 */
public class ServletContextStateContextPathChangedEvent
        extends EventObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new <code>ServletContextStateContextPathChangedEvent</code>.
     * 
     * @param source the <code>ServletContextState</code> object.  Must not
     *               be null.
     * 
     * @throws NullArgumentException if source is null.
     */
    public ServletContextStateContextPathChangedEvent(
            ServletContextState source) {
        // The source is checked inside the super call, because the superclass constructor must
        // come first and rejects null with its own exception.
        super(validateSource(source));
    }
    
    /**
     * Returns the <code>ServletContextState</code> object.
     * 
     * @return the <code>ServletContextState</code> object.
     */
    public ServletContextState getServletContextState() {
        // The cast is safe because only a ServletContextState can be passed to the constructor.
        return (ServletContextState) getSource();
    }
    
    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static ServletContextState
    validateSource(ServletContextState source) {
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

}
