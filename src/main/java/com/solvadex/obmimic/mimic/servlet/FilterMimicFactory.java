/*
 * Creates FilterMimic instances that are empty, set to pass calls to a chained filter, or
 * initialized through FilterManager with a supplied FilterConfig. Initialization requires a config
 * whose servlet context is non-null, while its filter name may be null. The one-argument
 * initializing method catches any WebComponentInitializationException and rethrows it as
 * InternalThrowableNotPossibleException, keeping the original as the cause. The two-argument
 * method does not catch, so such an exception from initialize reaches the caller.
 */
package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obmimic.core.InternalThrowableNotPossibleException;
import com.solvadex.obmimic.lifecycle.servlet.FilterManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;

import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;

/**
 * A factory to create instances of FilterMimic.
 * 
 * <p>
 * This factory can be used to create instances of
 * <a href="FilterMimic.html"><code>FilterMimic</code></a>, in various states.
 * For further information, see the FilterMimic class.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class FilterMimicFactory {

    /**
     * Supplies the message text for the internal exception thrown when initializing an empty mimic
     * fails.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(FilterMimicFactory.class);

    /**
     * Only static factory methods are offered, so the private constructor blocks instances.
     */
    private FilterMimicFactory() {
        // No instances.
    }

    // Constructor Wrappers

    /**
     * Creates an empty and uninitialized instance of FilterMimic, equivalent to
     * using the FilterMimic constructor.
     * 
     * @return The created object.
     */
    public static FilterMimic createFilterMimic() {
        return new FilterMimic();
    }

    // Other Methods

    public static FilterMimic createInitializedFilterMimic(FilterConfig filterConfig) {

        // Argument checks run before any mimic is created, so a rejected call creates nothing.
        if (filterConfig == null) {
            NullArgumentException ae = new NullArgumentException("filterConfig");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // The config is asked for its servlet context directly, so any FilterConfig implementation
        // must give a non-null context here or the call fails.
        if (filterConfig.getServletContext() == null) {
            NullArgumentElementException ae = new NullArgumentElementException("filterConfig", "servletContext");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // Note that filterConfig.getFilterName() can be null.

        FilterMimic result = new FilterMimic();
        try {
            FilterManager manager = new FilterManager(result);
            manager.initialize(filterConfig);
            TestUtilities.allowTestingOfSpecifiedThrowable(0,
                                                           new WebComponentInitializationException());
            return result;
        } catch (WebComponentInitializationException wcxe) {
            // The failure is logged as caught, then wrapped with its cause kept, so the stack
            // trace still shows the original initialization error.
            LoggingUtilities.logCatch(wcxe, Level.FINE);
            // Not expected for an empty filter mimic.
            String message = MESSAGES.getMessage("INTERNAL_FILTER_MIMIC_FACTORY_EXCEPTION");
            InternalThrowableNotPossibleException exc =
                new InternalThrowableNotPossibleException(message, wcxe);
            LoggingUtilities.logThrow(exc, Level.FINE);
            throw exc;
        }
    }

    public static FilterMimic createFilterMimic(Filter chainedFilter) {

        if (chainedFilter == null) {
            NullArgumentException ae = new NullArgumentException("chainedFilter");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        FilterMimic result = new FilterMimic();
        // The chained filter is stored in the mimic's state and is not initialized, so callers
        // needing init must use the initializing method.
        result.getMimicState().setChainedFilter(chainedFilter);
        return result;
    }

    public static FilterMimic createInitializedFilterMimic(Filter chainedFilter,
                                                           FilterConfig filterConfig) {

        if (chainedFilter == null) {
            NullArgumentException ae = new NullArgumentException("chainedFilter");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        if (filterConfig == null) {
            NullArgumentException ae = new NullArgumentException("filterConfig");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        if (filterConfig.getServletContext() == null) {
            NullArgumentElementException ae = new NullArgumentElementException("filterConfig", "servletContext");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // Note that filterConfig.getFilterName() can be null.

        FilterMimic result = new FilterMimic();
        // The chained filter is set before the manager is created, so it is already in the state
        // when initialize runs with the config.
        result.getMimicState().setChainedFilter(chainedFilter);
        FilterManager manager = new FilterManager(result);
        manager.initialize(filterConfig);
        return result;
    }
}
