package com.solvadex.obmimic.lifecycle.servlet;

import java.util.EventListener;

/**
 * Lifecycle management of a Servlet event listener managed object.
 *
 * <p>
 * See {@link AbstractObjectLifecycleManager} for general information about
 * an <code>ObjectLifecycleManager</code>.
 *
 * @see EventListener
 * @see AbstractObjectLifecycleManager
 */
public class ListenerManager
extends AbstractWebAppComponentLifecycleManager<EventListener> {

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified Servlet event listener instance.
     *
     * @param managedListener the Servlet event listener instance to manage
     */
    public
    ListenerManager(
        final EventListener managedListener
    )
    {
        // No custom initialize or destroy step is added here; listeners get only the inherited
        // lifecycle behaviour.
        super(managedListener);
    }
}
