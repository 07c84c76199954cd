package com.solvadex.obmimic.base;

/**
 * The base class for unchecked exceptions thrown by the
 * <span class="projectName">ObMimic</span> API.
 *
 * @see RuntimeException
 */
public abstract class ObMimicRuntimeException extends RuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code ObMimicRuntimeException} with no detail message.
     */
    public ObMimicRuntimeException() {
    }

    /**
     * Constructs an {@code ObMimicRuntimeException} with a detail message.
     *
     * @param detailMessage the detail message.
     *
     * @see RuntimeException#RuntimeException(String)
     */
    public ObMimicRuntimeException(String detailMessage) {
        // Unchecked base for the API; subclasses need not be declared in throws clauses, so
        // callers may not expect them.
        super(detailMessage);
    }

    /**
     * Constructs an {@code ObMimicRuntimeException} with a detail message and
     * linked to a cause.
     *
     * @param detailMessage the detail message.
     * @param cause the cause.
     *
     * @see RuntimeException#RuntimeException(String, Throwable)
     */
    public ObMimicRuntimeException(String detailMessage, Throwable cause) {
        // Keeps both the message and the cause, so the wrapped failure remains visible to whoever
        // catches this.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code ObMimicRuntimeException} linked to a cause.
     *
     * @param cause the cause.
     *
     * @see RuntimeException#RuntimeException(Throwable)
     */
    public ObMimicRuntimeException(Throwable cause) {
        // Only the cause is given, so the message comes from RuntimeException's handling of the
        // cause.
        super(cause);
    }

}
