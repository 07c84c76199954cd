package com.solvadex.obcommon.lifecycle;

/**
 * Thrown to indicate that one of the fields detected as a target of a resource
 * injection is illegal.
 */
public class IllegalResourceInjectionFieldException
        extends LifecycleException {
    /**
     * The version of the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@link IllegalResourceInjectionFieldException}.
     */
    public IllegalResourceInjectionFieldException() {
    }

    /**
     * Constructs a new {@link IllegalResourceInjectionFieldException} with a
     * detail message.
     * 
     * @param message
     *            the detail message explaining what is illegal about the field,
     *            or <code>null</code> if no message is specified.
     */
    public IllegalResourceInjectionFieldException(final String message) {
        super(message);
    }

    /**
     * Constructs a new {@link IllegalResourceInjectionFieldException} with a
     * detail message and the cause.
     * 
     * @param message
     *            the detail message explaining what is illegal about the field,
     *            or <code>null</code> if no message is specified.
     * @param cause
     *            the cause. May be <code>null</code> to indicate an unknown or
     *            non-existent cause.
     */
    public IllegalResourceInjectionFieldException(final String message,
            final Throwable cause) {
        // The message is passed alone and the cause is attached afterwards, so the detail message
        // stays exactly as given rather than being derived from the cause.
        super(message);
        // initCause may be called only once per throwable; calling it again on this instance would
        // throw IllegalStateException.
        initCause(cause);
    }

    /**
     * Constructs a new {@link IllegalResourceInjectionFieldException} with the
     * cause.
     * 
     * @param cause
     *            the cause. May be <code>null</code> to indicate an unknown or
     *            non-existent cause.
     */
    public IllegalResourceInjectionFieldException(final Throwable cause) {
        // A null cause leaves the message null; otherwise the message is the cause's toString,
        // matching the convention of the standard Throwable(Throwable) constructor.
        super((cause == null ? null : cause.toString()));
        // The cause is attached separately after the message is set, and like any initCause this
        // can happen only once per instance.
        initCause(cause);
    }
}
