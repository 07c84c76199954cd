package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.Arrays;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Lifecycle management of a Servlet managed object.
 * <p>
 * This combines the initialize/destroy operations with calls to a
 * servlet's {@link Servlet#init(ServletConfig)} and {@link Servlet#destroy
 * ()} methods.
 *
 * <p>
 * See {@link AbstractObjectLifecycleManager} for general information about
 * an <code>ObjectLifecycleManager</code>.
 *
 * @see #initialize(Object[])
 * @see Servlet
 * @see AbstractObjectLifecycleManager
 * @see WebComponentInitializationException
 * @see WebComponentDestructionException
 */
public class ServletManager
extends AbstractWebAppComponentLifecycleManager<Servlet> {

    /** The resource bundle for this class's messages. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletManager.class);

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified Servlet instance.
     *
     * @param managedServlet the Servlet instance to manage
     */
    public
    ServletManager(
        final Servlet managedServlet
    )
    {
        super(managedServlet);
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: methods overriding AbstractObjectLifecycleManager methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     *
     * <p>
     * {@code ServletManager}'s implementation calls the managed
     * servlet's {@link Servlet#init(ServletConfig)} method passing a
     * {@link ServletConfig} instance as its only argument.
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
        if (initializationArguments == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("initializationArguments");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        } else if (
            (initializationArguments.length == 1)
            && (initializationArguments[0] != null)
            && (initializationArguments[0] instanceof ServletConfig)
        ) {
            final ServletConfig servletConfig =
                (ServletConfig)initializationArguments[0];
            this.getManagedObject().init(servletConfig);
        } else {
            final IllegalArgumentException logThrowable =
                new IllegalArgumentException(
                    MESSAGES.getMessage(
                        "SERVLET_MANAGER_INIT_ARGS_INVALID",
                        Arrays.toString(initializationArguments)));
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * {@code ServletManager}'s implementation calls the managed
     * servlet's {@link Servlet#destroy()} method.
     */
    @Override
    protected void
    customDestroy()
    {
        this.getManagedObject().destroy();
    }
}
