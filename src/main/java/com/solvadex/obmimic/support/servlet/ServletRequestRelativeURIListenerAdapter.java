package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An empty <code>ServletRequestRelativeURIListener</code>.
 */
public class ServletRequestRelativeURIListenerAdapter
        implements ServletRequestRelativeURIListener {

    /**
     * @throws NullArgumentException if event is null.
     */
    public void servletRequestRelativeURIChanged(ServletRequestRelativeURIChangedEvent event) {
        // The null check is this method's only behaviour. Subclasses that override it without
        // calling super lose the check.
        if (event == null) {
            NullArgumentException exception =
                    new NullArgumentException("event");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

}
