package com.solvadex.obcommon.lifecycle;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * Thrown when a call to the custom {@code destroy} method for an
 * {@link ObjectLifecycleManager ObjectLifecycleManager} fails.
 * <p>
 * When using an {@link ObjectLifecycleManager ObjectLifecycleManager} support
 * for using common annotations is optional: Resource injection, PostConstruct
 * methods and PreDestroy methods. A developer can still make use of
 * the custom {@link ObjectLifecycleManager#initialize(Object[]) initialize}
 * and {@link ObjectLifecycleManager#destroy() destroy} methods without using
 * common annotations.
 *
 * @see CustomInitializeFailedException
 * @see ObjectLifecycleManager#destroy()
 */
public class CustomDestroyFailedException
extends LifecycleException
{
    private static final long serialVersionUID = 1L;
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
        CustomDestroyFailedException.class);
    /**
     * Constructs a new {@code CustomDestroyFailedException} with the specified
     * target object and cause.
     *
     * @param targetObject The object that this {@code
     * CustomDestroyFailedException} relates to. In some cases there may be no
     * such object available when the exception is thrown in which case the
     * {@code targetObject} parameter can be {@code null}.
     * @param cause The cause.
     */
    public CustomDestroyFailedException(final Object targetObject,
    final Throwable cause)
    {
        // The message is built before the super call, because a constructor must call super first.
        super(constructDetailedMessage(targetObject), cause);
    }
    /**
     * Constructs a detailed message for a {@code CustomDestroyFailedException}
     * exception based on a target object.
     *
     * @param targetObject Object that the exception relates to.
     *
     * @return Detailed message for the {@code CustomDestroyFailedException}
     *         exception.
     */
    protected static String constructDetailedMessage(
    final Object targetObject)
    {
        // A null target gives the description "(unknown)", so building the message never fails on
        // a missing object.
        String targetDescription;
        final String unknown = "(unknown)";
        if (targetObject == null) {
            targetDescription = unknown;
        }
        else {
            targetDescription = targetObject.toString();
        }
        return MESSAGES.getMessage("OBJECT_DESTROY_METHOD_FAILED",
            targetDescription);
    }
}
