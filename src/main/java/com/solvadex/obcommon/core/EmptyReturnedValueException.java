package com.solvadex.obcommon.core;

/**
 * Exception thrown when a method unexpectedly returns an empty value.
 * <p>
 * This class should be used only for non-String return values. For
 * String return values &quot;blank&quot; is not the same as &quot;empty&quot;;
 * If the return value is a String, use {@link EmptyStringReturnedValueException}
 * instead.
 * </p>
 * @see AbstractIllegalReturnedValueException
 * @see EmptyStringReturnedValueException
 */
public class EmptyReturnedValueException extends 
        AbstractIllegalReturnedValueException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                EmptyReturnedValueException.class);


    /**
     * Construct a new instance representing the specified method.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param methodIdentifier the name of the problem method. May be null or
     *     empty.
     */
    public EmptyReturnedValueException(String methodIdentifier) {
        // The message must be built statically, since no instance code can run before the
        // superclass constructor.
        super(methodIdentifier, constructDetailedMessage(methodIdentifier));
    }


    /**
     * Construct the detailed exception message for the supplied method
     * identifier.
     * @param methodIdentifier the method identifier to be used. May be null
     *     or empty.
     * @return the detailed exception message.
     */
    protected static String constructDetailedMessage(
            String methodIdentifier) {
        // A null or empty identifier is shown as "(unknown)". A missing or blank pattern for this
        // key raises MissingResourceException from getMessage.
        return MESSAGES.getMessage("EMPTY_RETURNED_VALUE_EXCEPTION_DETAIL_MESSAGE",
                getMethodIdentifierCaption(methodIdentifier));
    }
}
