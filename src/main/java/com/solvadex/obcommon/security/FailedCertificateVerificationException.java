package com.solvadex.obcommon.security;

/**
 * Thrown if a certificate cannot be verified.
 */
public class FailedCertificateVerificationException extends RuntimeException {

    /**
     * This is a fixed value, so serialized instances stay compatible as long as the class shape
     * does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with {@code null} as its detail message.
     * The cause is not initialized, and may subsequently be initialized
     * by a call to {@link #initCause(Throwable)}.
     */
    public FailedCertificateVerificationException() {
        // Unchecked, so callers are not forced to declare or catch it; callers must handle the
        // case where the certificate fails verification, or it propagates.
        super();
    }

    /**
     * Constructs a new exception with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized
     * by a call to {@link #initCause(Throwable)}.
     *
     * @param   message the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     */
    public FailedCertificateVerificationException(final String message) {
        // The message may be null; it is passed on unchanged.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message
     * and cause.
     * <p>
     * Note that the detail message associated with {@code cause} is <i>not</i>
     * automatically incorporated into this exception's detail message.
     *
     * @param  message the detail message. The detail message is saved for
     *          later retrieval by the {@link #getMessage()} method.
     * @param  cause the cause (which is saved for later retrieval by the
     *          {@link #getCause()} method). (A {@code null} value is permitted,
     *          and indicates that the cause is nonexistent or unknown.)
     */
    public FailedCertificateVerificationException(final String message,
            final Throwable cause) {
        // Both arguments may be null; neither is checked here.
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of {@code cause}).
     *
     * @param  cause the cause (which is saved for later retrieval by the
     *          {@link #getCause()} method). (A {@code null} value is permitted,
     *          and indicates that the cause is nonexistent or unknown.)
     */
    public FailedCertificateVerificationException(final Throwable cause) {
        // This form is used when wrapping a lower-level failure, so that the cause's text becomes
        // the message.
        super(cause);
    }

}
