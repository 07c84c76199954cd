package com.solvadex.obcommon.security;

/**
 * Thrown when the {@code RSA} {@code KeyFactory} algorithm is not supported by the Java platform.
 * <p>
 * This exception is thrown by the {@link SecurityUtilities} class when an {@code RSA} {@code KeyFactory} cannot be
 * obtained.
 */
public class RSAKeyFactoryNotSupportedException extends RuntimeException {

    /**
     * Fixed at 1 so that serialized instances stay compatible across rebuilds. This class declares
     * no fields of its own that could change that.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The default constructor.
     */
    public RSAKeyFactoryNotSupportedException() {

    }

    /**
     * Constructs an exception with the specified message.
     *
     * @param message refer to {@link Throwable#Throwable(String)}.
     */
    public RSAKeyFactoryNotSupportedException(String message) {

        super(message);
    }

    /**
     * Constructs an exception with the specified message and cause.
     *
     * @param message refer to {@link Throwable#Throwable(String, Throwable)}.
     * @param cause refer to {@link Throwable#Throwable(String, Throwable)}.
     */
    public RSAKeyFactoryNotSupportedException(String message, Throwable cause) {

        // getRSAKeyFactory uses this constructor, so the original NoSuchAlgorithmException stays
        // reachable through getCause.
        super(message, cause);
    }

    /**
     * Constructs an exception with the specified cause.
     *
     * @param cause refer to {@link Throwable#Throwable(Throwable)}.
     */
    public RSAKeyFactoryNotSupportedException(Throwable cause) {

        super(cause);
    }
}
