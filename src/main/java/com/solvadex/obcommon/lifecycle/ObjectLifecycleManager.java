package com.solvadex.obcommon.lifecycle;

/**
 * The interface provided by an <em>object lifecycle manager</em>.
 * 
 * <p>An object lifecycle manager manages the lifecycle of an object, from
 * initialization to destruction.
 * </p>
 * 
 * @param <T>
 *            The type of object managed by the object lifecycle manager.
 */
public interface ObjectLifecycleManager<T> {
    /**
     * Gets the object managed by the object lifecycle manager.
     * 
     * @return The managed object.
     */
    T getManagedObject();

    /**
     * Initializes the object lifecycle manager.
     * 
     * @param arguments
     *            the initialization arguments.
     * 
     * @throws Exception
     *             if initialization fails.
     */
    void initialize(Object... arguments) throws Exception;

    /**
     * Destroys the managed object and any internal resources used by the
     * object lifecycle manager.
     * 
     * @throws Exception
     *             if destruction fails.
     */
    void destroy() throws Exception;
}
