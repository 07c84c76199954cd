package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.Arrays;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Lifecycle management of a Servlet filter managed object.
 * <p>
 * This combines the initialize/destroy operations with calls to a filter's
 * {@link Filter#init(FilterConfig)} and {@link Filter#destroy()} methods.
 *
 * <p>
 * See {@link AbstractObjectLifecycleManager} for general information about
 * an <code>ObjectLifecycleManager</code>.
 *
 * @see #initialize(Object[])
 * @see Filter
 * @see AbstractObjectLifecycleManager
 * @see WebComponentInitializationException
 * @see WebComponentDestructionException
 */
public class FilterManager
extends AbstractWebAppComponentLifecycleManager<Filter> {

    /** The resource bundle for this class's messages. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(FilterManager.class);

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified Servlet filter instance.
     *
     * @param managedFilter the Servlet filter instance to manage
     */
    public
    FilterManager(
        final Filter managedFilter
    )
    {
        super(managedFilter);
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: methods overriding AbstractObjectLifecycleManager methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     *
     * <p>
     * {@code FilterManager}'s implementation calls the managed filter's
     * {@link Filter#init(FilterConfig)} method passing a
     * {@link FilterConfig} instance as its only argument.
     *
     * @throws NullArgumentException if {@code initializationArguments} is
     *     {@code null}
     * @throws IllegalArgumentException if {@code initializationArguments}
     *     does not satisfy the requirements stated above
     */
    @Override
    protected void
    customInitialize(
        final Object... initializationArguments
    )
        throws
            ServletException
    {
        // Exactly one argument is accepted, and it must be a non-null FilterConfig. No arguments,
        // extra arguments, a null element or any other type all end in IllegalArgumentException.
        if (initializationArguments == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("initializationArguments");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        } else if (
            (initializationArguments.length == 1)
            && (initializationArguments[0] != null)
            && (initializationArguments[0] instanceof FilterConfig)
        ) {
            final FilterConfig filterConfig =
                (FilterConfig)initializationArguments[0];
            // A ServletException from the filter's init propagates out of this method unchanged.
            this.getManagedObject().init(filterConfig);
        } else {
            // The message lists the arguments through Arrays.toString, so two arguments appear as
            // "[a, b]" and none as "[]".
            final IllegalArgumentException logThrowable =
                new IllegalArgumentException(
                    MESSAGES.getMessage(
                        "FILTER_MANAGER_INIT_ARGS_INVALID",
                        Arrays.toString(initializationArguments)));
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * {@code FilterManager}'s implementation calls the managed filter's
     * {@link Filter#destroy()} method.
     */
    @Override
    protected void
    customDestroy()
    {
        // There are no checks here; anything the filter's destroy throws propagates to the caller.
        this.getManagedObject().destroy();
    }
}
