package com.solvadex.obcommon.core;

/**
 * Exception thrown when a String element in a String[] argument is empty
 * ("" - zero characters) for a context where a non-empty String is expected
 * (either blank or non-blank).
 * <p>
 * This exception is not used for null or blank String elements (or not
 * present at all); Use {@link NullArgumentElementException} for null elements,
 * and either {#link IndexOutOfBoundsException} or
 * {@link BlankStringArgumentElementException} for the other states.
 * </p>
 * <p>
 * The identifier of the illegal element is made available via the
 * {@link #getElementIdentifier()} method.
 * </p>
 * <p>
 * <i>Note:</i> As this class extends
 * {@link AbstractIllegalNamedArgumentException}, which extends
 * {@link IllegalArgumentException} rather than {@link NullPointerException},
 * it is recommended that {@link EmptyStringArgumentException} or one of the
 * other more specific <code>...ArgumentException</code> classes be used in
 * preference to this class.
 * </p>
 * @see IllegalArgumentException
 * @see AbstractIllegalNamedArgumentException
 * @see NullArgumentElementException
 * @see BlankStringArgumentElementException
 */
public class EmptyStringArgumentElementException 
        extends AbstractIllegalNamedArgumentException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                EmptyStringArgumentElementException.class);

    /**
     * The superclass caption is private, so a missing element identifier uses this copy of the
     * same text.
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
     * Construct a new instance with the specified argument name and element
     * identifier.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     * @param elementIndex the index of the illegal array element.
     */
    public EmptyStringArgumentElementException(String argumentName,
            int elementIndex) {
        // The index becomes its decimal text: 3 gives "3" and -1 gives "-1". No range check is
        // made, so any int yields a message.
        this(argumentName, String.valueOf(elementIndex));
    }


    /**
     * Construct a new instance with the specified argument name and element
     * identifier.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     * @param elementIdentifier a String that identifies the illegal array
     *     element, or null.
     */
    public EmptyStringArgumentElementException(String argumentName,
            String elementIdentifier) {
        // The message is derived from the raw values, and only the text substitutes captions.
        super(argumentName, constructDetailedMessage(
                argumentName, elementIdentifier));
        // Assigned after the superclass constructor, which is the earliest point a field can be
        // set. Kept unchanged, null or empty included.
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
     * Construct the detailed message for the specified argument name and
     * element identifier.
     * @param argumentName the argument name to be used. May be null or
     *     empty.
     * @param elementIdentifier the element identifier to be used. May be
     *     null or zero length.
     * @return the detailed message. This will never be null or empty.
     */
    protected static String constructDetailedMessage(
            String argumentName, String elementIdentifier) {
        // Null and "" count as absent. An identifier of spaces counts as present and is shown as
        // is.
        boolean haveElementIdentifier = (elementIdentifier != null)
                && (elementIdentifier.length() > 0);
        // Order fixes the placeholders: element identifier is {0}, argument caption is {1}. The
        // returned-value element exceptions pass them the other way round, so patterns are not
        // interchangeable.
        return MESSAGES.getMessage("EMPTY_STRING_ARGUMENT_ELEMENT_EXCEPTION_DETAIL_MESSAGE",
                        (haveElementIdentifier ? elementIdentifier : UNKNOWN),
                        getArgumentNameCaption(argumentName));
    }
}
