package com.solvadex.obcommon.core;

/**
 * Exception thrown when an argument to a method is unexpectedly empty.
 * <p>
 * This class should be used only for non-String arguments. For
 * String arguments &quot;blank&quot; is not the same as &quot;empty&quot;;
 * If the argument is a String, use {@link EmptyStringArgumentException}
 * instead.
 * </p>
 * <p>
 * <i>Note:</i> As this class extends
 * {@link AbstractIllegalNamedArgumentException}, which extends
 * {@link IllegalArgumentException} rather than {@link NullPointerException}, it
 * is recommended that {@link NullArgumentException} or one of the other
 * more specific <code>...ArgumentException</code> classes be used in
 * preference to this class.
 * </p>
 * @see IllegalArgumentException
 * @see AbstractIllegalNamedArgumentException
 * @see EmptyStringArgumentException
 */
public class EmptyArgumentException extends AbstractIllegalNamedArgumentException {


    /**
     * Kept at 1 so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                EmptyArgumentException.class);


    /**
     * Construct a new instance representing the specified argument.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     */
    public EmptyArgumentException(String argumentName) {
        // The message is built by a static method because it must exist before the superclass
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
        // The caption, not the raw name, fills the single placeholder, so a null or empty name
        // reads "(unknown)". A missing or blank pattern for this key makes getMessage throw
        // MissingResourceException.
        return MESSAGES.getMessage("EMPTY_ARGUMENT_EXCEPTION_DETAIL_MESSAGE",
                getArgumentNameCaption(argumentName));
    }
}
