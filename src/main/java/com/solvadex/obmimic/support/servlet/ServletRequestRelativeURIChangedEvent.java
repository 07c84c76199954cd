package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event that indicates a change to a <code>ServletRequestRelativeURI</code>.
 */
public class ServletRequestRelativeURIChangedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>ServletRequestRelativeURIChangedEvent</code>.
     *
     * @param source the <code>ServletRequestRelativeURI</code> object.  Must
     *               not be null.
     *
     * @throws NullArgumentException if source is null.
     */
    public ServletRequestRelativeURIChangedEvent(ServletRequestRelativeURI source) {
        // Because validation happens inside the super call, a null source raises
        // NullArgumentException instead of EventObject's own IllegalArgumentException.
        super(validateSource(source));
    }

    /**
     * Returns the <code>ServletRequestRelativeURI</code> object.
     *
     * @return the <code>ServletRequestRelativeURI</code> object.
     */
    public ServletRequestRelativeURI getServletRequestRelativeURI() {
        // The cast never fails, because the only constructor accepts nothing but a
        // ServletRequestRelativeURI as the source.
        return (ServletRequestRelativeURI) getSource();
    }

    /*
     * Validates the source argument of the constructor. (The source argument
     * cannot be validated in the constructor itself, as the EventObject
     * constructor is required to be the first statement in a constructor.)
     */
    private static ServletRequestRelativeURI validateSource(ServletRequestRelativeURI source) {
        if (source == null) {
            NullArgumentException exception =
                    new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

}
