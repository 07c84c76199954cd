package com.solvadex.obmimic.support.servlet.http;

import java.util.EventListener;

/**
 * A listener that receives notification of changes to <code>Cookies</code>.
 */
public interface CookiesListener extends EventListener {

    /**
     * Called when <code>Cookies</code> have changed.
     * 
     * @param event the event describing the change(s) to the cookies.
     */
    void cookiesChanged(CookiesChangedEvent event);

}
