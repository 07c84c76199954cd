package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.jndi.ObMimicJndi;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.FilterDefinition;
import com.solvadex.obmimic.substate.servlet.ListenerDefinition;
import com.solvadex.obmimic.substate.servlet.ServletDefinition;
import com.solvadex.obmimic.support.servlet.ServletContextStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

/**
 * Lifecycle management of a Servlet context mimic managed object.
 * <p>
 * It performs the work of initializing and destroying the servlet context
 * managed object and the listeners, servlets and filters it manages.
 *
 * <p>
 * Initialization of the managed {@link ServletContextMimic} sets the
 * <code>ServletContextMimic</code>'s status to {@link
 * ServletContextStatusEnum#NORMAL}.
 *
 * <p>
 * Destruction of the managed {@link ServletContextMimic} sets the
 * <code>ServletContextMimic</code>'s status to {@link
 * ServletContextStatusEnum#DESTROYED} and removes its attributes.
 *
 * @see ServletContextMimic
 * @see ServletContextState
 * @see ServletResponseMimicManager
 * @see Attributes
 */
public class ServletContextMimicManager {

    /** The resource bundle for this class's messages. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletContextMimicManager.class);

    /** The servlet context mimic to manage. */
    private final ServletContextMimic context;

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified servlet context mimic.
     *
     * @param context the servlet context mimic to manage
     * @throws NullArgumentException if {@code context} is {@code null}
     */
    public
    ServletContextMimicManager(
        final ServletContextMimic context
    )
    {
        if (context == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("context");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        this.context = context;
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: trivial property getters
    ////////////////////////////////////////////////////////////////////////

    /**
     * Returns the servlet context mimic to manage.
     *
     * @return the servlet context mimic
     */
    public ServletContextMimic
    getContext()
    {
        return this.context;
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: context initialize and destroy
    ////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the managed servlet context mimic.
     *
     * <p>
     * The managed <code>ServletContextMimic</code>'s status is set to
     * {@link ServletContextStatusEnum#NORMAL}.
     *
     * <p>
     * See the class documentation for more information.
     */
    public void
    initializeContext()
    {
        // Order matters here. Listeners are loaded before the status becomes NORMAL. Servlets,
        // then filters, are loaded only after contextInitialized has been sent, so context
        // listeners see a context with no servlets or filters.
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // The context is the current one for JNDI while its components are created, so that
        // their @Resource members are injected from its java:comp/env bindings.
        final ServletContext previousJndiContext = ObMimicJndi.getCurrentServletContext();
        ObMimicJndi.setCurrentServletContext(this.getContext());
        try {
            // loadServlets and loadFilters unload again themselves. These early calls make sure
            // no servlet or filter from an earlier run exists while context listeners are notified.
            this.unloadFilters(); // to be safe
            this.unloadServlets(); // to be safe
            this.loadListeners();
            mimicState.setStatus(ServletContextStatusEnum.NORMAL);
            // The context is "normal" before context listeners are notified.
            this.notifyContextInitialized();
            this.loadServlets();
            this.loadFilters();
        } finally {
            ObMimicJndi.setCurrentServletContext(previousJndiContext);
        }
    }

    /**
     * Destroys the managed servlet context mimic.
     *
     * <p>
     * The managed <code>ServletContextMimic</code>'s status is set to
     * {@link ServletContextStatusEnum#DESTROYED}.
     *
     * <p>
     * See the class documentation for more information.
     *
     * @see Attributes
     */
    public void
    destroyContext()
    {
        // Filters and servlets are destroyed before the listeners hear contextDestroyed. Listeners
        // are unloaded last, so attribute listeners still receive the removal events below.
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // The context is the current one for JNDI while its components are destroyed, so that
        // their lookups during shutdown see its java:comp/env bindings.
        final ServletContext previousJndiContext = ObMimicJndi.getCurrentServletContext();
        ObMimicJndi.setCurrentServletContext(this.getContext());
        try {
            this.unloadFilters();
            this.unloadServlets();
            this.notifyContextDestroyed();
            // The context is destroyed before its attributes are removed.
            mimicState.setStatus(ServletContextStatusEnum.DESTROYED);
            // Remove context attributes.
            final Attributes attributes = mimicState.getAttributes();
            // Each value is read before removal so the event carries the removed value. Each
            // removal sends one event to every context attribute listener.
            for (final String attributeName: attributes.getNames()) {
                final Object attributeValue =
                    attributes.get(attributeName);
                attributes.remove(attributeName);
                final ServletContextAttributeEvent event =
                    new ServletContextAttributeEvent(
                        this.getContext(),
                        attributeName,
                        attributeValue);
                // The listener collection is read again for each attribute.
                for (final ServletContextAttributeListener attributeListener:
                    mimicState.getContextAttributeListeners())
                {
                    attributeListener.attributeRemoved(event);
                }
            }
            this.unloadListeners();
        } finally {
            ObMimicJndi.setCurrentServletContext(previousJndiContext);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: load/unload sets of managed objects
    ////////////////////////////////////////////////////////////////////////

    /**
     * Loads the managed servlet context mimic's listeners.
     * <p>
     * This is done by:
     * <ul>
     * <li>unloading (destroying) the managed context's existing
     *     listeners</li>
     * <li>obtaining a newly initialized listener from each of the
     *     context's listener definitions</li>
     * <li>populating the context mimic's listener collections from these
     *     listeners</li>
     * </ul>
     */
    protected void
    loadListeners()
    {
        // Unloading first means a second call destroys and recreates the listeners instead of
        // adding duplicates.
        this.unloadListeners();
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // Get listeners in the order defined by their definitions.
        for (final ListenerDefinition definition:
            mimicState.getWebAppConfig().getListenerDefinitions())
        {
            // Each definition yields a fresh, already initialized instance.
            final EventListener listener =
                definition.obtainInitializedNewListenerInstance();
            // Add the listener to each collection whose type it implements.
            if (listener instanceof ServletContextListener) {
                mimicState.getContextListeners().add(
                    (ServletContextListener)listener);
            }
            if (listener instanceof ServletContextAttributeListener) {
                mimicState.getContextAttributeListeners().add(
                    (ServletContextAttributeListener)listener);
            }
            if (listener instanceof HttpSessionListener) {
                mimicState.getSessionListeners().add(
                    (HttpSessionListener)listener);
            }
            if (listener instanceof HttpSessionAttributeListener) {
                mimicState.getSessionAttributeListeners().add(
                    (HttpSessionAttributeListener)listener);
            }
            if (listener instanceof ServletRequestListener) {
                mimicState.getRequestListeners().add(
                    (ServletRequestListener)listener);
            }
            if (listener instanceof ServletRequestAttributeListener) {
                mimicState.getRequestAttributeListeners().add(
                    (ServletRequestAttributeListener)listener);
            }
        }
    }

    /**
     * Unloads the managed servlet context mimic's listeners.
     * <p>
     * This is done by:
     * <ul>
     * <li>unloading (destroying) the managed context's existing
     *     listeners</li>
     * <li>clearing the listener collections</li>
     * </ul>
     */
    protected void
    unloadListeners()
    {
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // Destroy each listener once only.
        final Set<EventListener> listenerSet = new HashSet<EventListener>();
        listenerSet.addAll(mimicState.getContextListeners().getListeners());
        listenerSet.addAll(
            mimicState.getContextAttributeListeners().getListeners());
        listenerSet.addAll(
            mimicState.getSessionListeners().getListeners());
        listenerSet.addAll(
            mimicState.getSessionAttributeListeners().getListeners());
        listenerSet.addAll(
            mimicState.getRequestListeners().getListeners());
        listenerSet.addAll(
            mimicState.getRequestAttributeListeners().getListeners());
        for (final EventListener listener: listenerSet) {
            // The first failure stops the loop. Remaining listeners are not destroyed and no
            // collection is cleared. The rethrown exception carries the original cause, not the
            // intermediate wrapper.
            try {
                new ListenerManager(listener).destroy();
            } catch (final WebComponentDestructionException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // Wrap the cause.
                final String message =
                    MESSAGES.getMessage(
                        "UNLOAD_LISTENERS_DESTROY_FAILED", listener);
                final WebComponentDestructionException wrapper =
                    new WebComponentDestructionException(
                        message, e.getCause());
                LoggingUtilities.logThrow(wrapper, Level.FINE);
                throw wrapper;
            }
        }
        // The collections are cleared only after every listener was destroyed without failure.
        mimicState.getContextListeners().clear();
        mimicState.getContextAttributeListeners().clear();
        mimicState.getSessionListeners().clear();
        mimicState.getSessionAttributeListeners().clear();
        mimicState.getRequestListeners().clear();
        mimicState.getRequestAttributeListeners().clear();
    }

    /**
     * Loads the managed servlet context mimic's servlets.
     * <p>
     * This is done by:
     * <ul>
     * <li>unloading (destroying) the managed context's existing
     *     servlets</li>
     * <li>obtaining a newly initialized servlet from each of the
     *     context's servlet definitions</li>
     * <li>populating the context mimic's servlet collection from these
     *     servlets</li>
     * </ul>
     */
    protected void
    loadServlets()
    {
        // If this is called twice without unloading, the servlets will
        // be destroyed then re-initialized.
        this.unloadServlets();
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // Get the servlets in the order in which to initialize them.
        for (final ServletDefinition definition:
            mimicState.getWebAppConfig().getServletDefinitions()
                .getDefinitionsInLoadOnStartupOrder())
        {
            // Servlets are initialized in load-on-startup order and stored under their servlet
            // names.
            mimicState.getServlets().set(
                definition.getServletName(),
                definition.obtainInitializedNewServletInstance(
                    this.getContext()));
        }
    }

    /**
     * Unloads the managed servlet context mimic's servlets.
     * <p>
     * This is done by:
     * <ul>
     * <li>unloading (destroying) the managed context's existing
     *     servlets</li>
     * <li>clearing the servlet collection</li>
     * </ul>
     */
    protected void
    unloadServlets()
    {
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // The first failing destroy stops the loop and leaves the collection uncleared. The
        // rethrown exception keeps the original cause.
        for (final Servlet servlet: mimicState.getServlets()) {
            try {
                new ServletManager(servlet).destroy();
            } catch (final WebComponentDestructionException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // Wrap the cause.
                final String message =
                    MESSAGES.getMessage(
                        "UNLOAD_SERVLETS_DESTROY_FAILED", servlet);
                final WebComponentDestructionException wrapper =
                    new WebComponentDestructionException(
                        message, e.getCause());
                LoggingUtilities.logThrow(wrapper, Level.FINE);
                throw wrapper;
            }
        }
        mimicState.getServlets().clear();
    }

    /**
     * Loads the managed servlet context mimic's filters.
     * <p>
     * This is done by:
     * <ul>
     * <li>unloading (destroying) the managed context's existing
     *     filters</li>
     * <li>obtaining a newly initialized filter from each of the
     *     context's filter definitions</li>
     * <li>populating the context mimic's filter collection from these
     *     filters</li>
     * </ul>
     */
    protected void
    loadFilters()
    {
        // If this is called twice without unloading, the filters will be
        // destroyed then re-initialized.
        this.unloadFilters();
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // Get the filters in the order defined by their definitions.
        for (final FilterDefinition definition:
            mimicState.getWebAppConfig().getFilterDefinitions())
        {
            mimicState.getFilters().set(
                definition.getFilterName(),
                definition.obtainInitializedNewFilterInstance(
                    this.getContext()));
        }
    }

    /**
     * Unloads the managed servlet context mimic's filters.
     * <p>
     * This is done by:
     * <ul>
     * <li>unloading (destroying) the managed context's existing
     *     filters</li>
     * <li>clearing the filter collection</li>
     * </ul>
     */
    protected void
    unloadFilters()
    {
        final ServletContextState mimicState =
            this.getContext().getMimicState();
        // The first failing destroy stops the loop and leaves the collection uncleared. The
        // rethrown exception keeps the original cause.
        for (final Filter filter: mimicState.getFilters()) {
            try {
                new FilterManager(filter).destroy();
            } catch (final WebComponentDestructionException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // Wrap the cause.
                final String message =
                    MESSAGES.getMessage(
                        "UNLOAD_FILTERS_DESTROY_FAILED", filter);
                final WebComponentDestructionException wrapper =
                    new WebComponentDestructionException(
                        message, e.getCause());
                LoggingUtilities.logThrow(wrapper, Level.FINE);
                throw wrapper;
            }
        }
        mimicState.getFilters().clear();
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: notify context listeners of changes to the context
    ////////////////////////////////////////////////////////////////////////

    /**
     * Notifies the context listeners that the managed servlet context
     * mimic has been initialized.
     */
    protected void
    notifyContextInitialized()
    {
        final List<ServletContextListener> copiedListeners =
            this.getContext().getMimicState().getContextListeners()
                .getListeners();
        final ServletContextEvent ce =
            new ServletContextEvent(this.getContext());
        // Listeners are notified in collection order, which loadListeners builds in definition
        // order.
        for (final ServletContextListener listener: copiedListeners) {
            listener.contextInitialized(ce);
        }
    }

    /**
     * Notifies the context listeners that the managed servlet context
     * mimic has been destroyed.
     */
    protected void
    notifyContextDestroyed()
    {
        // Listeners are copied into a new list so that reversing leaves the list from getListeners
        // unchanged.
        final List<ServletContextListener> copiedListeners =
            this.getContext().getMimicState().getContextListeners()
                .getListeners();
        // notify in reverse order
        final List<ServletContextListener> listeners =
            new ArrayList<ServletContextListener>(copiedListeners);
        // Listeners initialized as A, B, C are told of destruction as C, B, A.
        Collections.reverse(listeners);
        final ServletContextEvent ce =
            new ServletContextEvent(this.getContext());
        for (final ServletContextListener listener: listeners) {
            listener.contextDestroyed(ce);
        }
    }
}
