/*
 * Builds FilterChainMimic objects as linked chains, where each filter link holds a filter and the
 * next link, and the final link ends at a servlet. The array-based builder creates the
 * servlet-ended link first and then wraps it once per filter. The two context-based methods look
 * up a servlet and its filters in a ServletContextMimic through DispatchingUtilities, then pass
 * them to that builder. Rejected arguments are logged at FINE and then thrown.
 */
package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.support.servlet.DispatcherTypeEnum;
import com.solvadex.obmimic.support.servlet.DispatchingUtilities;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;

import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.Servlet;

/**
 * A factory to create instances of FilterChainMimic.
 * 
 * <p>
 * This factory can be used to create instances of
 * <a href="FilterChainMimic.html"><code>FilterChainMimic</code></a>, in various
 * states. For further information, see the FilterChainMimic class.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class FilterChainMimicFactory {

    /**
     * Only static factory methods are offered, so the private constructor blocks instances.
     */
    private FilterChainMimicFactory() {
        // No instances.
    }

    // Constructor Wrappers

    /**
     * Creates an empty instance of FilterChainMimic, equivalent to using
     * the FilterChainMimic constructor.
     * 
     * @return The created object.
     */
    public static FilterChainMimic createFilterChainMimic() {
        return new FilterChainMimic();
    }

    // Other Methods

    public static FilterChainMimic createFilterChainMimic(Servlet target) {

        // A chain with only an end link still needs a servlet to end at, so null is refused here.
        if (target == null) {
            NullArgumentException ae = new NullArgumentException("target");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        FilterChainMimic result = new FilterChainMimic();
        result.getMimicState().setAsEndOfChain(target);
        return result;
    }

    public static FilterChainMimic createFilterChainMimic(Filter[] filters,
                                                          Servlet target) {

        if (filters == null) {
            NullArgumentException ae = new NullArgumentException("filters");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // Each element is checked before any mimic is built, so a bad array never leaves a
        // half-built chain, and the exception names the index of the first null element.
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] == null) {
                NullArgumentElementException ae = new NullArgumentElementException("filters", i);
                LoggingUtilities.logThrow(ae, Level.FINE);
                throw ae;
            }
        }

        // The target is checked after the filters, so a call with both a null filter element and a
        // null target reports the filter first.
        if (target == null) {
            NullArgumentException ae = new NullArgumentException("target");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // The innermost link is built first, and every filter link wraps the link built just
        // before it.
        FilterChainMimic result = createFilterChainMimic();
        result.getMimicState().setAsEndOfChain(target);

        // The loop walks the array backwards so the returned link holds the first filter. For
        // filters {A, B} and target S: link0 ends at S; i=1 gives link1 holding B, next link0; i=0
        // gives link2 holding A, next link1; link2 is returned. An empty array skips the loop and
        // returns link0 alone.
        for (int i = filters.length - 1; i >= 0; i--) {
            FilterChainMimic nextInChain = result;
            result = createFilterChainMimic();
            result.getMimicState().setAsFilter(filters[i], nextInChain);
        }

        return result;
    }

    public static FilterChainMimic createFilterChainMimicForServletName(ServletContextMimic context,
                                                                        String servletName,
                                                                        DispatcherTypeEnum dispatcherType) {

        if (context == null) {
            NullArgumentException ae = new NullArgumentException("context");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        if (servletName == null) {
            NullArgumentException ae = new NullArgumentException("servletName");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        if (dispatcherType == null) {
            NullArgumentException ae = new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // An unknown servlet name yields null instead of an exception, so callers must handle a
        // null chain.
        Servlet servlet = DispatchingUtilities.getServletForServletName(context, servletName);
        if (servlet == null) return null;

        // The filters chosen depend on the dispatcher type as well as the servlet name.
        Filter[] filters = DispatchingUtilities.getFiltersForServletName(context,
                                                                         servletName,
                                                                         dispatcherType);

        return createFilterChainMimic(filters, servlet);
    }

    public static FilterChainMimic createFilterChainMimicForRelativePath(ServletContextMimic context,
                                                                         String contextRelativePath,
                                                                         DispatcherTypeEnum dispatcherType) {

        if (context == null) {
            NullArgumentException ae = new NullArgumentException("context");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        if (contextRelativePath == null) {
            NullArgumentException ae = new NullArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // The path is checked for null first, then for emptiness or blankness, then for its
        // format, so each failure gets its own exception type.
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException ae = new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        RelativePathUtilities.validateRelativePathArgument(contextRelativePath);

        if (dispatcherType == null) {
            NullArgumentException ae = new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // A path that resolves to no servlet yields null rather than an exception.
        Servlet servlet = DispatchingUtilities.getServletForRelativePath(context, contextRelativePath);
        if (servlet == null) return null;

        Filter[] filters = DispatchingUtilities.getFiltersForRelativePath(context,
                                                                          contextRelativePath,
                                                                          dispatcherType);

        return createFilterChainMimic(filters, servlet);
    }
}
