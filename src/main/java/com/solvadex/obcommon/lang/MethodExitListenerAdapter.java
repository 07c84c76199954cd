package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * A {@link MethodExitListener} implementation with method bodies that can be
 * overridden as needed.
 *
 * @see MethodExitListener
 */
public class MethodExitListenerAdapter implements MethodExitListener {
    /**
     * Empty method body.
     *
     * @param event exited notification.
     *
     * @throws NullArgumentException if {@code event} is null.
     */
    public void methodExited(final MethodExitedEvent event) {
        // Even the empty default rejects null, so subclasses that call super get the same check.
        if (event == null) {
            final NullArgumentException e
                    = new NullArgumentException("event");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
}
