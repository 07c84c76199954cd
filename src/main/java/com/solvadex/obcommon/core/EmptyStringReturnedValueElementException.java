package com.solvadex.obcommon.core;

/**
 * Exception thrown when a returned String array element is unexpectedly 
 * empty (zero characters).
 * <p>
 * This exception is not used for null or blank String elements;
 * Use {@link NullReturnedValueElementException} for null elements
 * and {@link BlankStringReturnedValueElementException} for blank 
 * elements.
 * </p>
 * @see AbstractIllegalReturnedValueException
 * @see EmptyStringReturnedValueException
 * @see NullReturnedValueElementException
 * @see BlankStringReturnedValueElementException
 */
public class EmptyStringReturnedValueElementException 
        extends AbstractIllegalReturnedValueException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                EmptyStringReturnedValueElementException.class);

    /**
     * The superclass caption is private, so this copy stands in for a missing element identifier.
     */
    private static final String UNKNOWN = "(unknown)";

    /**
     * The identifier that was used to identify the illegal array
     * element.
     * <p>
     * This may be null or empty.
     * </p>
     */
    private final String elementIdentifier;


    /**
     * Construct a new instance with the specified method identifier and 
     * element index.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param methodIdentifier the name of the problem method. May be null or
     *     empty.
     * @param elementIndex the index of the illegal array element.
     */
    public EmptyStringReturnedValueElementException(String methodIdentifier,
            int elementIndex) {
        // The index becomes decimal text, for example 0 gives "0" and -1 gives "-1". No range
        // check is made here.
        this(methodIdentifier, String.valueOf(elementIndex));
    }


    /**
     * Construct a new instance with the specified method identifier and 
     * element identifier.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param methodIdentifier the name of the problem method. May be null or
     *     empty.
     * @param elementIdentifier a String that identifies the illegal array
     *     element, or null.
     */
    public EmptyStringReturnedValueElementException(String methodIdentifier,
            String elementIdentifier) {
        // The message is built from the raw values before any field of this class can be set.
        super(methodIdentifier, constructDetailedMessage(
                methodIdentifier, elementIdentifier));
        // Kept unchanged, null or empty included. Only the message text uses the caption.
        this.elementIdentifier = elementIdentifier;
    }

    /**
     * Return the identifier supplied in the constructor to identify the
     * problem element, or null if the constructor did not specify one.
     * @return the identifier supplied in the constructor to identify the
     *     problem element. This may be null or empty.
     */
    public String getElementIdentifier() {
        return elementIdentifier;
    }


    /**
     * Construct the detailed message for the specified method identifier and
     * element identifier.
     * @param methodIdentifier the method identifier to be used. May be null or
     *     empty.
     * @param elementIdentifier the element identifier to be used. May be
     *     null or zero length.
     * @return the detailed message. This will never be null or empty.
     */
    protected static String constructDetailedMessage(
            String methodIdentifier, String elementIdentifier) {
        // Null and "" are both treated as absent. An all-space identifier is kept.
        boolean haveElementIdentifier = (elementIdentifier != null)
                && (elementIdentifier.length() > 0);
        // Order fixes the placeholders: method caption is {0}, element identifier is {1}. This is
        // the reverse of the argument element exceptions.
        return MESSAGES.getMessage(
                "EMPTY_STRING_RETURNED_VALUE_ELEMENT_EXCEPTION_DETAIL_MESSAGE",
                getMethodIdentifierCaption(methodIdentifier), 
                (haveElementIdentifier ? elementIdentifier : UNKNOWN));
    }
}
