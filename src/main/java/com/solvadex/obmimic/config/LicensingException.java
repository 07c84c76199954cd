package com.solvadex.obmimic.config;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * The common base class for licensing failures (invalid licensing and unlicensed features).
 *
 * @see ObMimicRuntimeException
 */
public abstract class LicensingException extends ObMimicRuntimeException {

    /**
     * The version ID for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a {@code LicensingException} with no detail message.
     */
    public LicensingException() {
    }

    /**
     * Constructs a {@code LicensingException} with a detail message.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     *
     * @see Throwable#getMessage()
     */
    public LicensingException(String detailMessage) {
        // The class is abstract, so these constructors run only through a subclass. The message
        // goes to ObMimicRuntimeException unchanged.
        super(detailMessage);
    }

    /**
     * Constructs a {@code LicensingException} with a detail message and linked
     * to a cause.
     *
     * @param detailMessage the message (as returned by
     *                      {@code Throwable.getMessage()}).
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     *
     * @see Throwable#getMessage()
     */
    public LicensingException(String detailMessage, Throwable cause) {
        // Subclasses that wrap a lower-level failure use this form to keep both the message and
        // the original cause.
        super(detailMessage, cause);
    }

    /**
     * Constructs a {@code LicensingException} linked to a cause.
     *
     * @param cause the cause, a {@code Throwable} that caused this exception;
     *              contained by this exception.
     */
    public LicensingException(Throwable cause) {
        // Only the cause is handed on. No message is supplied here.
        super(cause);
    }

}
