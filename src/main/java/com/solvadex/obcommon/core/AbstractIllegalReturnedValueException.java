package com.solvadex.obcommon.core;

/**
 * Abstract exception thrown when the value returned by a method is
 * illegal in some way.
 * <p>
 * These problems are often diagnosed by the caller of the method when an
 * earlier Assertion is determined to have failed.
 * </p>
 * <p>
 * This class is intended to be extended by a family of exceptions
 * representing various returned value problems including the following:
 * <ul>
 * <li>Null or empty.</li>
 * <li>Null or empty string element in the returned array.</li>
 * <li>Any other illegal value.</li>
 * </ul>
 * The name of the problem method is made available via the
 * {@link #getMethodIdentifier()} method.
 * </p>
 */
public abstract class AbstractIllegalReturnedValueException
        extends RuntimeException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The caption to be used for any unknown method identifier.
     * <p>
     * This will never be null.
     * </p>
     */
    private static final String UNKNOWN_DETAIL = "(unknown)";

    /**
     * The identifier that was used to identify the problem method.
     * <p>
     * This may be null or empty.
     * </p>
     */
    private final String methodIdentifier;


    /**
     * Construct a new instance with the specified method identifier and
     * detailed message.
     * <p>
     * Typically the detailed message is automatically generated for the
     * specified method identifier.
     * </p>
     * @param methodIdentifier the name of the problem method. May be null
     *     or empty.
     * @param message the detailed message. May be null.
     */
    public AbstractIllegalReturnedValueException(
            String methodIdentifier, String message) {
        // The message is fixed here. Subclasses compute it statically because nothing in the
        // instance can run before this call.
        super(message);
        // Kept as given, even when null or empty. Only message text substitutes the caption.
        this.methodIdentifier = methodIdentifier;
    }


    /**
     * Return the method identifier that was used to identify the problem
     * method.
     * @return the name of the problem method. This may be null or empty.
     */
    public String getMethodIdentifier() {
        return methodIdentifier;
    }


    /**
     * Return the unknown method identifier unless an identifier has been
     * supplied.
     * <p>
     * This is expected to be used in constructing the detailed message for
     * subclass exceptions.
     * </p>
     * @param methodIdentifier the supplied method identifier string. May be
     *     null or of zero length.
     * @return the caption for the unknown method identifier string if the
     *     supplied string is null or of zero length; otherwise the supplied
     *     string.
     */
    protected static String getMethodIdentifierCaption(
            String methodIdentifier) {
        // Null and "" both become "(unknown)". Any non-empty identifier, even all spaces, is
        // returned unchanged, so messages never show an empty slot.
        if ((methodIdentifier == null) || (methodIdentifier.length() < 1)) {
            return UNKNOWN_DETAIL;
        } else {
            return methodIdentifier;
        }
    }
}
