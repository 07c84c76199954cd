package com.solvadex.obcommon.core;

/**
 * Exception thrown when an argument to a method is an empty String (ie ""). It
 * is frequently the case that for a non-null String argument, blank 
 * (ie containing only white space) has the same effect as empty.
 * <p>
 * However, when an argument is expected to be non-blank, and this is enforced
 * in the code, EmptyStringArgumentException should be used in preference to
 * {@link BlankStringArgumentException}. 
 * </p>
 * <p>
 * Use {@link NullArgumentException} if the argument is null.
 * </p>
 * @see AbstractIllegalNamedArgumentException
 * @see NullArgumentException
 * @see BlankStringArgumentException
 */
public class EmptyStringArgumentException 
        extends AbstractIllegalNamedArgumentException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                EmptyStringArgumentException.class);

    /**
     * Construct a new instance representing the specified argument which
     * is expected a non-null String that is not blank
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     */
    public EmptyStringArgumentException(String argumentName) {
        // The message is computed statically because it is needed before the superclass
        // constructor runs.
        super(argumentName, constructDetailedMessage(argumentName));
    }


    /**
     * Construct the detailed exception message for the supplied argument
     * name.
     * @param argumentName the argument name to be used. May be null or
     *     empty.
     * @return the detailed exception message.
     */
    protected static String constructDetailedMessage(String argumentName) {
        // A null or empty name fills the placeholder as "(unknown)". A missing or blank pattern
        // for this key makes getMessage throw MissingResourceException.
        return MESSAGES.getMessage("EMPTY_STRING_ARGUMENT_EXCEPTION_DETAIL_MESSAGE",
                getArgumentNameCaption(argumentName));
    }
}
