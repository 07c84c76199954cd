package com.solvadex.obmimic.support.servlet.http;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to the session tracking
 * held by <code>HttpSessionDetails</code>.
 */
public interface HttpSessionDetailsListener extends EventListener {

    /**
     * Called when the session tracking of <code>HttpSessionDetails</code> has
     * changed.
     * 
     * @param event the event describing the change(s) to the session
     *              tracking.
     */
    void sessionTrackingChanged(HttpSessionDetailsChangedEvent event);

}
