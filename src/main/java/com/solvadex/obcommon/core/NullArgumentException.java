package com.solvadex.obcommon.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Exception thrown when an argument to a method is unexpectedly null.
 * <p>
 * <i>Note:</i> As this class extends
 * {@link AbstractIllegalNamedArgumentException}, which extends
 * {@link IllegalArgumentException} rather than {@link NullPointerException}, it
 * is recommended that use this class in preference as the context will then
 * not change (if the argument is unexpectedly null).
 * </p>
 * @see IllegalArgumentException
 * @see NullPointerException
 * @see AbstractIllegalNamedArgumentException
 */
public class NullArgumentException extends 
        AbstractIllegalNamedArgumentException {


    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * The resource bundle.
     */
    private static final ResourceBundle MESSAGES =
            ResourceBundle.getBundle("com.solvadex.obcommon.core.Messages");

    /**
     * Construct a new instance representing the specified argument.
     * <p>
     * The detailed exception message is automatically generated.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     */
    public NullArgumentException(String argumentName) {
        // The message is computed statically because it must exist before the superclass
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
        // Formats through ResourceBundle and MessageFormat directly, not the wrapper, so building
        // this exception never passes through the wrapper checks that themselves throw
        // NullArgumentException. getString throws MissingResourceException if the key is absent.
        return MessageFormat.format(MESSAGES.getString("NULL_ARGUMENT_EXCEPTION_DETAIL_MESSAGE"),
                getArgumentNameCaption(argumentName));
    }
}
