package com.solvadex.obcommon.lang;

import java.util.EventListener;

/**
 * Used to receive method invoked notifications.
 *
 * @see MethodInvocationListenerAdapter
 */
public interface MethodInvocationListener extends EventListener {
    /**
     * Invoked when a method is invoked.
     *
     * @param event invoked notification.
     */
    void methodInvoked(MethodInvokedEvent event);
}
