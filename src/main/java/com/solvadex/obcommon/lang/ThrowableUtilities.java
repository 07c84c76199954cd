/*
 * Helpers for Throwables: rendering a stack trace into a String, and attaching a cause without the
 * IllegalStateException that Throwable.initCause can raise. Null arguments and self-causation are
 * rejected with logged exceptions, and a cause is only attached when getCause reports none yet.
 */
package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

public final class ThrowableUtilities {

    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(ThrowableUtilities.class);

    private ThrowableUtilities() {
    }

    /**
     * Gets the stack trace of a Throwable as a string.
     *
     * This method simply calls {@link Throwable#printStackTrace(PrintWriter)}.
     *
     * @param throwable The throwable whose stack trace to return.
     *
     * @return the stack trace as a string.
     *
     * @throws NullArgumentException if throwable is null.
     */
    public static String getStackTraceAsString(Throwable throwable) {
        if (throwable == null) {
            NullArgumentException exception
                    = new NullArgumentException("throwable");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        // The PrintWriter is closed in finally even if printStackTrace throws; the text is read
        // from stringWriter only after the print writer has been flushed and closed.
        try {
            throwable.printStackTrace(printWriter);
            printWriter.flush();
        } finally {
            printWriter.close();
        }
        return stringWriter.toString();
    }

    public static void safeInitCause(Throwable throwable, Throwable cause) {
        if (throwable == null) {
            NullArgumentException exception
                    = new NullArgumentException("throwable");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Checked here so self-causation always ends in a logged IllegalArgumentException with an
        // identity-based message, rather than reaching initCause.
        if (cause == throwable) {
            String message = MESSAGES.getMessage(
                    "THROWABLE_SELF_CAUSATION",
                    ObjectUtilities.getObjectIdentityToString(cause));
            IllegalArgumentException exception
                    = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // A Throwable built with an explicit cause argument, even a null one, already counts as
        // initialized, so initCause throws IllegalStateException although getCause is null; that
        // exception is swallowed and the existing state is kept.
        if (throwable.getCause() == null) {
            try {
                throwable.initCause(cause);
            } catch (IllegalStateException e) {
                SystemUtilities.ignoreException(e);
            }
        }
    }

}
