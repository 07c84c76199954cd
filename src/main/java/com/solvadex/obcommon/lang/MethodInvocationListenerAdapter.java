package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * A {@link MethodInvocationListener} implementation with method bodies that can
 * be overridden as needed.
 *
 * @see MethodInvocationListener
 */
public class MethodInvocationListenerAdapter
        implements MethodInvocationListener {
    /**
     * Empty method body.
     *
     * @param event invoked notification.
     *
     * @throws NullArgumentException if {@code event} is null.
     */
    public void methodInvoked(final MethodInvokedEvent event) {
        // Even the empty default rejects null, so subclasses that call super get the same check.
        if (event == null) {
            final NullArgumentException e
                    = new NullArgumentException("event");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
}
