package com.solvadex.obmimic.support.servlet;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to
 * <code>RequestParameters</code>.
 */
public interface RequestParametersListener extends EventListener {
    
    /**
     * Called when <code>RequestParameters</code> have changed.
     * 
     * @param event the event describing the change(s) to the request
     *              parameters.
     */
    void requestParametersChanged(RequestParametersChangedEvent event);

}
