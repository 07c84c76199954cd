package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * An exception indicating that supposedly unreachable code in a test has been
 * reached.
 * 
 * <p>
 * This class is thread-safe (it has no mutable state).
 * </p>
 * 
 */
public class UnreachableTestCaseCodeException extends RuntimeException {

    //
    // Messages
    //

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UnreachableTestCaseCodeException.class);

    //
    // Serialization
    //

    /**
     * Version number for serialization.
     * 
     * Increment whenever the state or serialized form changes.
     */
    private static final long serialVersionUID = 1;

    /**
     * Constructs this unreachable code exception with the default message.
     */
    public UnreachableTestCaseCodeException() {
        // The default message is looked up in this class's message bundle, so the key must exist
        // there.
        super(MESSAGES.getMessage("UNREACHABLE_TEST_CASE_CODE_EXCEPTION_DEFAUL_MESSAGE"));
    }

    /**
     * Constructs this unreachable code exception with the specified message.
     * 
     * @param message the message. Can be <code>null</code>.
     */
    public UnreachableTestCaseCodeException(final String message) {
        // A null message is passed through unchanged, leaving the exception with no detail
        // message.
        super(message);
    }

}
