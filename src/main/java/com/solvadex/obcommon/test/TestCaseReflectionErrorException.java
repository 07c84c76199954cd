package com.solvadex.obcommon.test;

/**
 * This exception is intended for use in test cases to signal an error that
 * occurred while trying to perform reflection, presumably prior to a test
 * failing. This exception is unchecked.
 */
public class TestCaseReflectionErrorException extends RuntimeException {

    /**
     * Private constant needed to prevent compiler warning.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code TestCaseReflectionErrorException}.
     */
    public TestCaseReflectionErrorException() {
        // Delegates straight to RuntimeException, so both message and cause are null.
        super();
    }

    /**
     * Constructs a new {@code TestCaseReflectionErrorException} with the given
     * {@code message}.
     * 
     * @param message
     *        the message that describes the exception.
     */
    public TestCaseReflectionErrorException(final String message) {
        // The message is passed through unchanged, even when it is null.
        super(message);
    }

    /**
     * Constructs a new {@code TestCaseReflectionErrorException} with the given
     * {@code message} and {@code cause}.
     * 
     * @param message
     *        the message that describes the exception.
     * @param cause
     *        the {@code Throwable} that caused the exception.
     */
    public TestCaseReflectionErrorException(final String message,
            final Throwable cause) {
        // A null message or a null cause is passed through unchanged.
        super(message, cause);
    }

    /**
     * Constructs a new {@code TestCaseReflectionErrorException} with the given
     * {@code cause}.
     * 
     * @param cause
     *        the {@code Throwable} that caused the exception.
     */
    public TestCaseReflectionErrorException(final Throwable cause) {
        // A non-null cause makes getMessage() return cause.toString().
        super(cause);
    }

}
