package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.api.ApiEnum;

import java.util.logging.Level;

/**
 * A collection of standard utility methods which can be used by MimicBody
 * classes to make various minor common operations easier to use and understand.
 */
public final class MimicBodyUtilities {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    MimicBodyUtilities.class);

    /**
     * Test-only flag. When true, reportUnsupportedApiMethod() returns instead
     * of throwing an exception.
     */
    private static boolean suppressExceptions = false;

    /**
     * Static utilities only, so the class cannot be instantiated.
     */
    private MimicBodyUtilities() {
        // Do nothing.
    }

    /**
     * Reports a request for an unsupported API method by throwing an
     * UnsupportedOperationException, unless exceptions have been suppressed
     * for testing.
     * 
     * @param api
     *            The API currently being mimicked. Must be non-null.
     * @param apiVersion
     *            The version of the API currently being mimicked. Must be
     *            non-null.
     * @param apiClass
     *            The class that declares, or should declare, the method.
     *            However, this could be a sub-class of the class that really
     *            declares it. Must be non-null.
     * @param apiMethodIdentifier
     *            The API method identifier (e.g.
     *            {@code setGlobalValues(Object)}). Must be non-null, non-empty,
     *            and non-blank.
     * @throws UnsupportedOperationException
     *             Unless exceptions have been suppressed via
     *             {@link #setSpecialTestOnlySuppressExceptions(boolean)}.
     * @throws NullArgumentException
     *             If any argument is null.
     * @throws EmptyStringArgumentException
     *             If the {@code apiMethodIdentifier} argument is empty or
     *             blank.
     */
    public static synchronized void reportUnsupportedApiMethod(
            final ApiEnum api, final Enum<?> apiVersion,
            final Class<?> apiClass, final String apiMethodIdentifier) {
        // Arguments are checked in order, api, apiVersion, apiClass and then apiMethodIdentifier,
        // so the first bad argument decides which exception is thrown.
        if (api == null) {
            final NullArgumentException e =
                    new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiVersion == null) {
            final NullArgumentException e =
                    new NullArgumentException("apiVersion");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiClass == null) {
            final NullArgumentException e =
                    new NullArgumentException("apiClass");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiMethodIdentifier == null) {
            final NullArgumentException e =
                    new NullArgumentException("apiMethodIdentifier");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(apiMethodIdentifier)) {
            final EmptyStringArgumentException e =
                    new EmptyStringArgumentException("apiMethodIdentifier");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Suppression is tested only after validation, so invalid arguments still throw while
        // exceptions are suppressed. This method and the setter share the class lock, so the flag
        // is read consistently.
        if (suppressExceptions) {
            return;
        }

        final String message = MESSAGES.getMessage(
                "API_METHOD_NOT_YET_SUPPORTED", api, apiVersion.toString(),
                apiClass.getSimpleName(), apiMethodIdentifier);
        final UnsupportedOperationException e =
                new UnsupportedOperationException(message);
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }

    /**
     * Set the special {@code suppressExceptions} state.
     * <p>
     * This is a special test-only method.
     * <p>
     * See {@link #suppressExceptions} for details about this state.
     * 
     * @param newSuppressExceptions
     *            if true, calls to
     *            {@link #reportUnsupportedApiMethod(ApiEnum, Enum, Class, String)}
     *            will return rather than throwing an {@link Exception}.
     */
    @SuppressWarnings("javadoc")
    public static synchronized void setSpecialTestOnlySuppressExceptions(
            boolean newSuppressExceptions) {
        // Static state, so while it is true every caller in the JVM is affected, not only the test
        // that set it.
        suppressExceptions = newSuppressExceptions;
    }
}
