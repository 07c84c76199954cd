package com.solvadex.obmimic.support.servlet;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to a
 * <code>ServletRequestRelativeURI</code>.
 */
public interface ServletRequestRelativeURIListener extends EventListener {

    /**
     * Called when a <code>ServletRequestRelativeURI</code> has changed.
     *
     * @param event the event describing the change to the relative URI.
     */
    void servletRequestRelativeURIChanged(ServletRequestRelativeURIChangedEvent event);

}
