package com.solvadex.obmimic.support.servlet;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to a
 * <code>ServletOutputStreamState</code>.
 */
public interface ServletOutputStreamStateListener extends EventListener {
    
    /**
     * Called when the intended content length of a
     * <code>ServletOutputStreamState</code> object has changed.
     * 
     * @param event the event describing the change to the
     *              <code>ServletOutputStreamState</code>.
     */
    void
    intendedContentLengthChanged(
            ServletOutputStreamStateIntendedContentLengthChangedEvent event);
    
    /**
     * Called when the committed status of a <code>ServletOutputStreamState</code>
     * object has changed.
     * 
     * @param event the event describing the change to the
     *              <code>ServletOutputStreamState</code>.
     */
    void committedChanged(ServletOutputStreamStateCommittedChangedEvent event);

}
