package com.solvadex.obmimic.support.servlet;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to a
 * <code>ServletContextState</code>.
 */
public interface ServletContextStateListener extends EventListener {
    
    /**
     * Called when the context path of a <code>ServletContextState</code>
     * object has changed.
     * 
     * @param event the event describing the change to the
     *              <code>ServletContextState</code>.
     */
    void contextPathChanged(ServletContextStateContextPathChangedEvent event);

}
