package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obmimic.core.InternalThrowableNotPossibleException;
import com.solvadex.obmimic.lifecycle.servlet.ServletManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;

import java.util.logging.Level;

import javax.servlet.ServletConfig;

/**
 * A Factory for {@link HttpServletMimic HttpServletMimics}.
 */
public final class HttpServletMimicFactory {

    /**
     * Message bundle for the text of the wrapping exception thrown by
     * createInitializedHttpServletMimic.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(HttpServletMimicFactory.class);

    /**
     * The constructor is private to prevent instances of
     * {@link HttpServletMimicFactory} being created.
     */
    private HttpServletMimicFactory() {
        // This constructor is empty.
    }

    /**
     * Creates an uninitialized {@link HttpServletMimic}.
     * @return the {@link HttpServletMimic}.
     */
    public static HttpServletMimic createHttpServletMimic() {

        // The constructor already builds the proxy and state. "Uninitialized" here means only that
        // servlet init() has not been called.
        return new HttpServletMimic();
    }

    /**
     * Creates an initialized {@link HttpServletMimic}.
     * @param servletConfig a representative {@link ServletConfig} object.
     * @return the initialized {@link HttpServletMimic}.
     * @throws NullArgumentException if {@code servletConfig} is {@code null}.
     * @throws NullArgumentElementException if {@link
     *  ServletConfig#getServletContext() getServletContext()} on {@code
     *  servletConfig} returns {@code null}.
     * @throws InternalThrowableNotPossibleException if the initialization
     *  throws a {@link WebComponentInitializationException}.
     */
    public static HttpServletMimic createInitializedHttpServletMimic(
            ServletConfig servletConfig) {

        final HttpServletMimic mimic;

        // Check that the servletConfig is valid.
        if (servletConfig == null) {
            final NullArgumentException e
                    = new NullArgumentException("servletConfig");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        } else {
            // Checked up front so a config without a context fails with a clear argument error
            // before any mimic is created.
            if (servletConfig.getServletContext() == null) {
                final NullArgumentElementException e
                        = new NullArgumentElementException(
                                "servletConfig",
                                "servletContext");
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        // Create a new HttpServletMimic.
        mimic = createHttpServletMimic();

        // Initialize it.
        try {
            // Initialization goes through ServletManager rather than calling init() directly.
            new ServletManager(mimic).initialize(servletConfig);

            TestUtilities.allowTestingOfSpecifiedThrowable(
                    0,
                    new WebComponentInitializationException());

        } catch (WebComponentInitializationException e) {

            // The method declares no checked exceptions, so the checked exception is rethrown
            // below as an unchecked one with the original as its cause.
            LoggingUtilities.logCatch(e, Level.FINE);

            final String message
                    = MESSAGES.getMessage("INTERNAL_HTTP_SERVLET_MIMIC_FACTORY_EXCEPTION");
            final InternalThrowableNotPossibleException e2
                    = new InternalThrowableNotPossibleException(message, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }

        // Reached only if initialization completed without throwing.
        return mimic;
    }

}
