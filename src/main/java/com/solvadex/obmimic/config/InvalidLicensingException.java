package com.solvadex.obmimic.config;

/**
 * Thrown if an ObMimic installation's licensing is invalid.
 * 
 */
public class InvalidLicensingException extends LicensingException {

    /**
     * The serial version UID for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new invalid licensing exception.
     * 
     * 
     * @see LicensingException#LicensingException()
     * 
     */
    public InvalidLicensingException() {
    }

    /**
     * Creates a new invalid licensing exception.
     * 
     * 
     * @param message
     *            is the detail message for this invalid licensing exception.
     * 
     * @see LicensingException#LicensingException(java.lang.String)
     * 
     */
    public InvalidLicensingException(final String message) {
        // The message is passed unchanged to LicensingException.
        super(message);
    }

    /**
     * Creates a new invalid licensing exception.
     * 
     * 
     * @param message
     *            is the detail message for this invalid licensing exception.
     * @param cause
     *            is the cause of this invalid licensing exception.
     * 
     * @see LicensingException#LicensingException(java.lang.String,
     *      java.lang.Throwable)
     * 
     */
    public InvalidLicensingException(final String message, final Throwable cause) {
        // Keeps the cause so the first failure stays in the stack trace.
        super(message, cause);
    }

    /**
     * Creates a new invalid licensing exception.
     * 
     * 
     * @param cause
     *            is the cause of this invalid licensing exception.
     * 
     * @see LicensingException#LicensingException(java.lang.Throwable)
     * 
     */
    public InvalidLicensingException(final Throwable cause) {
        // Only the cause is given; any detail message comes from the superclass.
        super(cause);
    }

}
