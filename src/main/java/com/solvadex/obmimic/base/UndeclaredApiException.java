package com.solvadex.obmimic.base;

/**
 * Thrown when a constructor or method invoked by client code propagates
 * an exception that is not declared in the API.
 *
 * @see ObMimicRuntimeException
 */
public class UndeclaredApiException extends ObMimicRuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@code UndeclaredApiException} with no detail message.
     */
    public UndeclaredApiException() {
    }

    /**
     * Constructs an {@code UndeclaredApiException} with a detail message.
     *
     * @param detailMessage the detail message.
     */
    public UndeclaredApiException(String detailMessage) {
        // Used when client-invoked code lets through an exception the API does not declare; the
        // message should say what happened.
        super(detailMessage);
    }

    /**
     * Constructs an {@code UndeclaredApiException} with a detail message and
     * linked to a cause.
     *
     * @param detailMessage the detail message.
     * @param cause the cause.
     */
    public UndeclaredApiException(String detailMessage, Throwable cause) {
        // Keeps the undeclared exception as the cause, so its type and stack trace are not lost.
        super(detailMessage, cause);
    }

    /**
     * Constructs an {@code UndeclaredApiException} linked to a cause.
     *
     * @param cause the cause.
     */
    public UndeclaredApiException(Throwable cause) {
        // Wraps the undeclared exception alone; the message is taken from the cause.
        super(cause);
    }

}
