package com.solvadex.obcommon.core;

/**
 * Exception thrown when a String element of a String[] argument is null
 * for a context where a non-blank String is expected.
 * <p>
 * This exception is not used for blank String elements (or not present at all);
 * Use {@link BlankStringArgumentElementException} or
 * {#link IndexOutOfBoundsException} respectively for these states.
 * </p>
 * <p>
 * The identifier of the illegal element is made available via the
 * {@link #getElementIdentifier()} method.
 * </p>
 * <p>
 * <i>Note:</i> As this class extends
 * {@link AbstractIllegalNamedArgumentException}, which extends
 * {@link IllegalArgumentException} rather than {@link NullPointerException},
 * it is recommended that {@link NullArgumentException} or one of the
 * other more specific <code>...ArgumentException</code> classes be used in
 * preference to this class.
 * </p>
 * @see IllegalArgumentException
 * @see AbstractIllegalNamedArgumentException
 * @see BlankStringArgumentElementException
 * @see EmptyStringArgumentElementException
 */
public class NullArgumentElementException 
        extends AbstractIllegalNamedArgumentException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                NullArgumentElementException.class);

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
     * Construct a new instance with the specified argument name and element
     * identifier.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     * @param elementIndex the index of the illegal array element.
     */
    public NullArgumentElementException(String argumentName, int elementIndex) {
        // The index becomes decimal text, for example 5 gives "5" and -1 gives "-1". No range
        // check is made.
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
    public NullArgumentElementException(String argumentName, String elementIdentifier) {
        // The message is built from the raw values first, since this class's fields cannot be set
        // before the superclass constructor.
        super(argumentName, constructDetailedMessage(argumentName, elementIdentifier));
        // Kept unchanged, null or empty included. The caption appears only in the message.
        this.elementIdentifier = elementIdentifier;
    }

    /**
     * Return the identifier supplied in the constructor to identify the
     * problem element, or null if the constructor did not specify one.
     * @return the identifier supplied in the constructor to identify the
     *     problem element. This may be null or empty.
     */
    public String getElementIdentifier() {
        // Returns the stored value, not the caption, so callers can tell an absent identifier from
        // "(unknown)".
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
        // Null and "" count as absent. An identifier of spaces counts as present.
        boolean haveElementIdentifier = (elementIdentifier != null)
                && (elementIdentifier.length() > 0);
        // Element identifier is {0} and argument caption is {1}. The returned-value element
        // exceptions use the opposite order.
        return MESSAGES.getMessage("NULL_ARGUMENT_ELEMENT_EXCEPTION_DETAIL_MESSAGE",
                (haveElementIdentifier ? elementIdentifier : UNKNOWN),
                getArgumentNameCaption(argumentName));
    }
}
