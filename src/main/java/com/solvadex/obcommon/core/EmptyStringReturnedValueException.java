package com.solvadex.obcommon.core;

/**
 * Exception thrown when a method unexpectedly returns an empty String.
 * <p>
 * Use {@link NullReturnedValueException} if the returned value is null.
 * </p>
 * @see AbstractIllegalReturnedValueException
 * @see NullReturnedValueException
 */
public class EmptyStringReturnedValueException extends 
        AbstractIllegalReturnedValueException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                EmptyStringReturnedValueException.class);


    /**
     * Construct a new instance representing the specified method.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param methodIdentifier the name of the problem method. May be null or
     *     empty.
     */
    public EmptyStringReturnedValueException(String methodIdentifier) {
        // The message is computed statically because it must exist before the superclass
        // constructor runs.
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
        // A null or empty identifier reads "(unknown)". A missing or blank pattern for this key
        // raises MissingResourceException.
        return MESSAGES.getMessage("EMPTY_STRING_RETURNED_VALUE_EXCEPTION_DETAIL_MESSAGE",
                getMethodIdentifierCaption(methodIdentifier));
    }
}
