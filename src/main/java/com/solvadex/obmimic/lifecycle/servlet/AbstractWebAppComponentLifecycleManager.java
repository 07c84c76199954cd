package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lifecycle.AbstractObjectLifecycleManager;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;

import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Lifecycle management of a web application component managed object.
 *
 * @param <T> the type of the Java EE web application component's managed
 *     object
 */
public abstract
class AbstractWebAppComponentLifecycleManager<T>
extends AbstractObjectLifecycleManager<T>
implements WebAppComponentLifecycleManager<T> {

    /** The resource bundle for this class's messages. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(
                AbstractWebAppComponentLifecycleManager.class);

    ////////////////////////////////////////////////////////////////////////
    // SECTION: constructors and initializers
    ////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified web application component instance.
     *
     * @param managedObject the web application component instance to
     *     manage
     * @see AbstractObjectLifecycleManager#AbstractObjectLifecycleManager(
     *     Object)
     */
    public
    AbstractWebAppComponentLifecycleManager(
        final T managedObject
    )
    {
        super(managedObject);
    }

    /**
     * Initializes this instance's managed web application component.
     *
     * @throws NullArgumentException if {@code initializationArguments} is
     *     {@code null}
     * @throws WebComponentInitializationException if object
     *     initialization fails
     */
    @Override
    public void
    initialize(
        final Object... initializationArguments
    )
    {
        // This check sits outside the try, so a null argument escapes as NullArgumentException and
        // not as WebComponentInitializationException.
        if (initializationArguments == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("initializationArguments");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        // Any failure is wrapped so that this method only throws runtime
        // exceptions.
        try {
            // Every Exception from the superclass is wrapped, runtime ones included, such as a
            // subclass's IllegalArgumentException. Errors are not caught and pass through
            // unchanged.
            super.initialize(initializationArguments);
        } catch (final Exception e) {
            // Log the caught exception.
            LoggingUtilities.logCatch(e, Level.FINE);
            // Throw the wrapped exception.
            final String message =
                MESSAGES.getMessage(
                    "WEB_COMPONENT_INIT_FAILED", getManagedObject());
            // The original exception is kept as the cause so callers can unwrap it with getCause.
            final WebComponentInitializationException logThrowable =
                new WebComponentInitializationException(message, e);
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
    }

    /**
     * Destroys this instance's web application component.
     *
     * @throws WebComponentDestructionException if object destruction fails
     */
    @Override
    public void
    destroy()
    {
        // Any failure is wrapped so that this method only throws runtime
        // exceptions.
        try {
            // As in initialize: any Exception, runtime ones included, is wrapped with the original
            // as cause, and Errors pass through unwrapped.
            super.destroy();
        } catch (final Exception e) {
            // Log the caught exception.
            LoggingUtilities.logCatch(e, Level.FINE);
            // Throw the wrapped exception.
            final String message =
                MESSAGES.getMessage(
                    "WEB_COMPONENT_DESTROY_FAILED", getManagedObject());
            final WebComponentDestructionException logThrowable =
                new WebComponentDestructionException(message, e);
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: methods overriding AbstractObjectLifecycleManager methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     *
     * @return {@code true} if the effective ObMimic configuration Servlet
     *     API version is at least {@link ServletApiVersionEnum#SERVLET_2_5}
     */
    @Override
    protected boolean
    areCommonAnnotationsSupported()
    {
        // Evaluated on every call, so the answer follows the ObMimic configuration in effect at
        // that moment. Below Servlet 2.5 this gives false.
        return ObMimic.isServletApiVersionAtLeast(
            ServletApiVersionEnum.SERVLET_2_5);
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * ObMimic's implementation returns the resource from JNDI using the
     * name {@code "java:comp/env/" + name} for the JNDI lookup.
     */
    @Override
    protected Object
    obtainResourceForInjection(
        final String name
    )
        throws
            NamingException
    {
        // The name must be non-null and neither empty nor blank. Null gives NullArgumentException;
        // empty or blank gives EmptyStringArgumentException.
        if (name == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("name");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        } else if (StringUtilities.isEmptyOrBlank(name)) {
            final EmptyStringArgumentException logThrowable =
                new EmptyStringArgumentException("name");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        } else {
            // A new InitialContext is made on each call. The name is appended unchanged, so
            // "jdbc/Db" is looked up as "java:comp/env/jdbc/Db".
            final InitialContext initialContext = new InitialContext();
            return initialContext.lookup("java:comp/env/" + name);
        }
    }
}
