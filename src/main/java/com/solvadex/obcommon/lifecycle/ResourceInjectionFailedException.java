package com.solvadex.obcommon.lifecycle;

/**
 * Thrown to indicate that a resource injection failed.
 */
public class ResourceInjectionFailedException
        extends LifecycleException {
    /**
     * The version of the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@link ResourceInjectionFailedException}.
     */
    public ResourceInjectionFailedException() {
    }

    /**
     * Constructs a new {@link ResourceInjectionFailedException} with a detail
     * message.
     * 
     * @param message
     *            the detail message explaining what resource injection target
     *            failed, or <code>null</code> if no message is specified.
     */
    public ResourceInjectionFailedException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link ResourceInjectionFailedException} with a detail
     * message and the cause.
     * 
     * @param message
     *            the detail message explaining what resource injection target
     *            failed, or <code>null</code> if no message is specified.
     * @param cause
     *            the cause. May be <code>null</code> to indicate an unknown or
     *            non-existent cause.
     */
    public ResourceInjectionFailedException(final String message,
            final Throwable cause) {
        // The message is passed alone and the cause is attached afterwards, so the detail message
        // stays exactly as given rather than being derived from the cause.
        super(message);
        // initCause may be called only once per throwable; calling it again on this instance would
        // throw IllegalStateException.
        initCause(cause);
    }

    /**
     * Constructs a new {@link ResourceInjectionFailedException} with the
     * cause.
     * 
     * @param cause
     *            the cause. May be <code>null</code> to indicate an unknown or
     *            non-existent cause.
     */
    public ResourceInjectionFailedException(final Throwable cause) {
        // A null cause leaves the message null; otherwise the message is the cause's toString,
        // matching the convention of the standard Throwable(Throwable) constructor.
        super((cause == null ? null : cause.toString()));
        initCause(cause);
    }
}
