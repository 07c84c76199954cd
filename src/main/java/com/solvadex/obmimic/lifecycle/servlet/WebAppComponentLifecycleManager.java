package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.lifecycle.ObjectLifecycleManager;

/**
 * Generic lifecycle management of a web application component managed
 * object.
 * <p>
 * See {@link AbstractObjectLifecycleManager} for general information about
 * an <code>ObjectLifecycleManager</code>.
 *
 * @param <T> the type of the Java EE web application component's managed
 *     object
 * @see AbstractWebAppComponentLifecycleManager
 * @see WebComponentInitializationException
 * @see WebComponentDestructionException
 */
public interface
WebAppComponentLifecycleManager<T>
extends ObjectLifecycleManager<T> {

    /**
     * Initializes this instance's managed web application component.
     *
     * @param initializationArguments the arguments passed to the object's
     *     initialization or constructor methods.
     * @throws NullArgumentException if {@code initializationArguments} is
     *     {@code null}
     */
    public void
    initialize(
        Object... initializationArguments
    );

    /**
     * Destroys this instance's web application component.
     */
    public void
    destroy();
}
