package com.solvadex.obmimic.base;

/**
 * The base class for checked exceptions thrown by the
 * <span class="projectName">ObMimic</span> API.
 *
 * @see Exception
 */
public abstract class ObMimicCheckedException extends Exception {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code ObMimicCheckedException} with no detail message.
     */
    public ObMimicCheckedException() {
    }

    /**
     * Constructs an {@code ObMimicCheckedException} with a detail message.
     *
     * @param detailMessage the detail message.
     *
     * @see Exception#Exception(String)
     */
    public ObMimicCheckedException(String detailMessage) {
        // Subclasses share this checked base, so callers can catch every ObMimic checked exception
        // with a single catch clause.
        super(detailMessage);
    }

    /**
     * Constructs an {@code ObMimicCheckedException} with a detail message and
     * linked to a cause.
     *
     * @param detailMessage the detail message.
     * @param cause the cause.
     *
     * @see Exception#Exception(String, Throwable)
     */
    public ObMimicCheckedException(String detailMessage, Throwable cause) {
        // Keeps both the message and the cause, so wrapped failures still show the underlying
        // exception.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code ObMimicCheckedException} linked to a cause.
     *
     * @param cause the cause.
     *
     * @see Exception#Exception(Throwable)
     */
    public ObMimicCheckedException(Throwable cause) {
        // Only the cause is given, so the detail message is taken from the Exception constructor's
        // handling of the cause.
        super(cause);
    }

}
