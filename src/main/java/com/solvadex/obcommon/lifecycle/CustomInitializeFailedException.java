package com.solvadex.obcommon.lifecycle;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * Thrown when a call to the custom {@code initialize} method for an
 * {@link ObjectLifecycleManager ObjectLifecycleManager} fails.
 * <p>
 * When using an {@link ObjectLifecycleManager ObjectLifecycleManager} support
 * for using common annotations is optional: Resource injection, PostConstruct
 * methods and PreDestroy methods. A developer can still make use of
 * the custom {@link ObjectLifecycleManager#initialize(Object[]) initialize}
 * and {@link ObjectLifecycleManager#destroy() destroy} methods without using
 * common annotations.
 *
 * @see CustomDestroyFailedException
 * @see ObjectLifecycleManager#initialize(Object...)
 */
public class CustomInitializeFailedException
extends LifecycleException
{
    private static final long serialVersionUID = 1L;
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
        CustomInitializeFailedException.class);
    /**
     * Constructs a new {@code CustomInitializeFailedException} with the
     * specified target object and cause.
     *
     * @param targetObject The object that this {@code
     * CustomInitializeFailedException} relates to. In some cases there may be
     * no such object available when the exception is thrown in which case the
     * {@code targetObject} parameter can be {@code null}.
     * @param cause The cause.
     */
    public CustomInitializeFailedException(final Object targetObject,
    final Throwable cause)
    {
        // The message is built in a static helper, because nothing can run before the super call.
        super(constructDetailedMessage(targetObject), cause);
    }
    /**
     * Constructs a detailed message for a {@code CustomInitializeFailedException}
     * exception based on a target object.
     *
     * @param targetObject Object that the exception relates to.
     *
     * @return Detailed message for the {@code CustomInitializeFailedException}
     *         exception.
     */
    protected static String constructDetailedMessage(
    final Object targetObject)
    {
        String targetDescription;
        final String unknown = "(unknown)";
        // A null target gives "(unknown)"; otherwise the target's toString is used, and that runs
        // code of the managed object.
        if (targetObject == null) {
            targetDescription = unknown;
        }
        else {
            targetDescription = targetObject.toString();
        }
        return MESSAGES.getMessage("OBJECT_INIT_METHOD_FAILED",
            targetDescription);
    }
}
