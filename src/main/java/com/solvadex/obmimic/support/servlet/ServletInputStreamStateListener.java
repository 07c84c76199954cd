package com.solvadex.obmimic.support.servlet;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to a
 * <code>ServletInputStreamState</code>.
 */
public interface ServletInputStreamStateListener extends EventListener {
    
    /**
     * Called when the body content of a <code>ServletInputStreamState</code>
     * object has changed.
     * 
     * @param event the event describing the change to the
     *              <code>ServletInputStreamState</code>.
     */
    void
    bodyContentChanged(ServletInputStreamStateBodyContentChangedEvent event);

}
