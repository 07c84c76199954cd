package com.solvadex.obcommon.lang;

import java.util.EventListener;

/**
 * Used to receive method exited notifications.
 *
 * @see MethodExitListenerAdapter
 */
public interface MethodExitListener extends EventListener {
    /**
     * Invoked when a method is exited.
     *
     * @param event exited notification.
     */
    void methodExited(MethodExitedEvent event);
}
