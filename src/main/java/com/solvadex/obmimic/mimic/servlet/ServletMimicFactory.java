package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obmimic.core.InternalThrowableNotPossibleException;
import com.solvadex.obmimic.lifecycle.servlet.ServletManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;

import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

/**
 * A factory for creating {@link ServletMimic ServletMimic} objects. */
public final class ServletMimicFactory {

    /** The {@code ResourceBundle} messages wrapper. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            ServletMimicFactory.class);

    /** Private constructor to prevent instantiation of this class. */
    private ServletMimicFactory() {
    }

    /** Create a new {@code ServletMimic}.
     * 
     * <p>This method simply calls the zero-argument {@code ServletMimic}
     * constructor.</p>
     * 
     * @return The new Mimic.
     * @see #createInitializedServletMimic(ServletConfig) */
    public static ServletMimic createServletMimic() {
        return new ServletMimic();
    }

    /** Create an initialized {@code ServletMimic}.
     * 
     * <p>This is a convenience method that creates a new Mimic and then
     * initializes it with a {@link ServletManager}.</p>
     * 
     * @param servletConfig The configuration to use when initializing the
     *   new Mimic, with a non-{@code null} {@code ServletContext}.
     * @return The new Mimic.
     * @throws NullArgumentException if {@code servletConfig} is
     *   {@code null}.
     * @throws NullArgumentElementException if the {@code ServletConfig} has no
     *   {@code ServletContext}.
     * @throws InternalThrowableNotPossibleException if the initialization
     *   fails with a {@code WebComponentInitializationException}. */
    public static ServletMimic createInitializedServletMimic(
        ServletConfig servletConfig) {

        // Both null checks run before any Mimic is built, so bad input never leaves a
        // half-initialized Mimic behind.
        if (servletConfig == null) {
            NullArgumentException e = new NullArgumentException("servletConfig");
            // Each thrown exception is logged at FINE before it is thrown, as throughout this
            // factory.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A config that is present but has no context is rejected with its own exception type,
        // naming the missing element.
        if (servletConfig.getServletContext() == null) {
            NullArgumentElementException e = new NullArgumentElementException(
                "servletConfig", "servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        ServletMimic servletMimic = new ServletMimic();

        try {
            // The Manager performs the Servlet initialization; the Mimic is returned only if this
            // completes.
            new ServletManager(servletMimic).initialize(servletConfig);

            // Lets tests force the WebComponentInitializationException path, which otherwise is
            // not expected to occur here.
            TestUtilities.allowTestingOfSpecifiedThrowable(0,
                new WebComponentInitializationException());

        } catch (WebComponentInitializationException e) {
            // The checked exception is caught here and wrapped as an internal unchecked one, so
            // callers need not declare it.
            LoggingUtilities.logCatch(e, Level.FINE);

            String message = MESSAGES.getMessage(
                "INTERNAL_SERVLET_MIMIC_FACTORY_EXCEPTION");

            // The original exception is kept as the cause so the failure stays traceable.
            InternalThrowableNotPossibleException e0 =
                new InternalThrowableNotPossibleException(message, e);

            LoggingUtilities.logThrow(e0, Level.FINE);
            throw e0;
        }

        return servletMimic;
    }

    /** Create a {@code ServletMimic} with a chained {@code Servlet}.
     * 
     * <p>This method simply calls the zero-argument {@code ServletMimic}
     * constructor and then sets the provided chained {@code Servlet} in the
     * Mimic {@code state}.</p>
     * 
     * @param chainedServlet The {@code Servlet} that will be chained to the
     *   new Mimic.
     * @return The new Mimic.
     * @throws NullArgumentException if {@code chainedServlet} is {@code null}. */
    public static ServletMimic createServletMimic(
        Servlet chainedServlet) {

        if (chainedServlet == null) {
            NullArgumentException e = new NullArgumentException(
                "chainedServlet");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        ServletMimic servletMimic = new ServletMimic();
        // The chained Servlet is set straight on the state, so later calls reach it through the
        // proxy.
        servletMimic.getMimicState().setChainedServlet(chainedServlet);

        return servletMimic;
    }

    /** Create an initialized {@code ServletMimic} with a chained
     * {@code Servlet}.
     * 
     * <p>This is a convenience method that creates a new Mimic, sets the
     * provided chained {@code Servlet} in the Mimic {@code state}, and then
     * initializes the new Mimic with a {@link ServletManager}.</p>
     * 
     * @param chainedServlet The {@code Servlet} that will be chained to the
     *   new Mimic.
     * @param servletConfig The configuration to use when initializing the
     *   new Mimic, with a non-{@code null} {@code ServletContext}.
     * @return The new Mimic.
     * @throws NullArgumentException if {@code chainedServlet} or
     *   {@code servletConfig} is {@code null}.
     * @throws NullArgumentElementException if the {@code ServletConfig} has no
     *   {@code ServletContext}. */
    public static ServletMimic createInitializedServletMimic(
        Servlet chainedServlet, ServletConfig servletConfig) {

        // Checks run in the order chainedServlet, servletConfig, then context, so with several bad
        // arguments the first one is the one reported.
        if (chainedServlet == null) {
            NullArgumentException e = new NullArgumentException(
                "chainedServlet");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (servletConfig == null) {
            NullArgumentException e = new NullArgumentException("servletConfig");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (servletConfig.getServletContext() == null) {
            NullArgumentElementException e = new NullArgumentElementException(
                "servletConfig", "servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        ServletMimic servletMimic = new ServletMimic();
        // The chained Servlet must be set before initialization so that the Manager's init call
        // can reach it.
        servletMimic.getMimicState().setChainedServlet(chainedServlet);

        // Unlike the single-argument variant, nothing here wraps a
        // WebComponentInitializationException; this line relies on it reaching the caller
        // unchecked.
        new ServletManager(servletMimic).initialize(servletConfig);

        return servletMimic;
    }
}
