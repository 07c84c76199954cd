package com.solvadex.obcommon.lifecycle;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;

/**
 * Thrown to indicate that a <code>@PreDestroy</code> method failed and threw
 * an exception.
 */
public class PreDestroyMethodFailedException
        extends LifecycleException {
    /**
     * The version of the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The messages used when creating messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(PreDestroyMethodFailedException.class);

    /**
     * Constructs a new {@link PreDestroyMethodFailedException}.
     * 
     * @param targetObject
     *            the object on which the {@code @PreDestroy} method failed, or
     *            <code>null</code> if not known.
     * @param failedMethodDescription
     *            a description of the {@code @PreDestroy} method that failed
     *            (e.g. <code>"java.util.Map
     *            com.example.TheServlet.preDestroy()"</code>), or
     *            <code>null</code> if not known.
     * @param cause
     *            the cause, which is typically the exception thrown by the
     *            {@code @PreDestroy} method. May be <code>null</code> to
     *            indicate an unknown cause.
     */
    public PreDestroyMethodFailedException(final Object targetObject,
            final String failedMethodDescription, final Throwable cause) {
        // The message is built in a static helper because nothing may run before the super call;
        // the cause is passed straight through.
        super(constructDetailedMessage(targetObject, failedMethodDescription),
                cause);
    }

    /**
     * Generates a detailed message for the exception based on the parameters
     * passed to the {@linkplain #PreDestroyMethodFailedException(Object,
     * String, Throwable) constructor}.
     * 
     * @param targetObject
     *            the object on which the {@code @PreDestroy} method failed, or
     *            <code>null</code> if not known.
     * @param failedMethodDescription
     *            a description of the {@code @PreDestroy} method that failed
     *            (e.g. <code>"java.util.Map
     *            com.example.TheServlet.theDestroyMethod()"</code>), or
     *            <code>null</code> if not known.
     * @return A detailed message for the exception that includes the object on
     *         which the {@code @PreDestroy} method failed.
     */
    protected static String constructDetailedMessage(
            final Object targetObject, final String failedMethodDescription) {
        // Both unknown target and unknown method are reported with the same placeholder text, so
        // the message template always receives two non-null arguments.
        final String unknown = "(unknown)";
        final String targetDescription;
        if (targetObject == null) {
            targetDescription = unknown;
        } else {
            targetDescription = targetObject.toString();
        }
        final String methodDescription;
        // A blank description carries no more information than null, so both fall back to the
        // placeholder instead of printing empty quotes.
        if (failedMethodDescription == null
                || StringUtilities.isEmptyOrBlank(failedMethodDescription)) {
            methodDescription = unknown;
        } else {
            // Quoting keeps a method signature containing spaces readable as a single item within
            // the surrounding message.
            methodDescription = TextUtilities
                    .wrapStringWithQuotes(failedMethodDescription);
        }
        // The argument order is method first, then target; the message template's placeholders
        // must follow this order.
        return MESSAGES.getMessage("PRE_DESTROY_FAILED", methodDescription,
                targetDescription);
    }
}
