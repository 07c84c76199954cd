package com.solvadex.obcommon.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Utility methods for testing.
 */
public final class TestUtilities {
    private static final ResourceBundle MESSAGES =
            ResourceBundle.getBundle("com.solvadex.obcommon.core.Messages");

    /**
     * A private constructor prevents instantiation of this
     * utility class.
     */
    private TestUtilities() {
    }

    /**
     * The testing to be done if the allowTestingOfExitDueToRuntimeException
     * method is subsequently called for the specified identifier.
     * Testing can be cleared by calling resetTestExitDueToRuntimeException.
     * @param id the identifier for the testing to be done.
     */
    public static synchronized void setTestExitDueToRuntimeException(int id) {
        // Only one id is held at a time; a later call replaces the earlier request.
        testExitDueToRuntimeExceptionId = id;
    }
    /**
     * Null means no testing is requested; every id then passes through without throwing.
     */
    private static Integer testExitDueToRuntimeExceptionId = null;

    /**
     * Remove any outstanding testing that has been set for the
     * allowTestingOfExitDueToRuntimeException method.
     */
    public static synchronized void resetTestExitDueToRuntimeException() {
        testExitDueToRuntimeExceptionId = null;
    }

    /**
     * Throw an <code>ExplicitlyRequestedRuntimeException</code> if this was
     * previously requested by a call to setTestExitDueToRuntimeException for
     * this identifier.
     * @param id identifier for this exit point.
     * @throws ExplicitlyRequestedRuntimeException if this was
     * previously requested for this identifier.
     */
    public static synchronized void allowTestingOfExitDueToRuntimeException(
            int id
    ) {
        // The id is boxed so that a null field (nothing requested) never matches and no unboxing
        // exception can occur.
        if (Integer.valueOf(id).equals(testExitDueToRuntimeExceptionId)) {
            // This is the testing we are explicitly requesting.
            String message= MessageFormat.format(
                    MESSAGES.getString(
                            "TEST_EXIT_DUE_TO_RUNTIME_EXCEPTION"),
                            new Object[0]);
            // The message uses no arguments, so the format only resolves quote escapes in the
            // bundle text.
            throw new ExplicitlyRequestedRuntimeException(message);

        }
    }

    /**
     * The testing to be done if the allowTestingOfSpecifiedThrowable method
     * is subsequently called for the specified identifier.
     * Testing can be cleared by calling resetTestWithSpecifiedThrowable.
     * @param id the identifier for the testing to be done.
     */
    public static synchronized void setTestWithSpecifiedThrowable(int id) {
        testWithSpecifiedThrowableId = id;
    }
    private static Integer testWithSpecifiedThrowableId = null;

    /**
     * Remove any outstanding testing that has been set for the
     * allowTestingOfSpecifiedThrowable method.
     */
    public static synchronized void resetTestWithSpecifiedThrowable() {
        testWithSpecifiedThrowableId = null;
    }

    /**
     * Throw the specified Throwable as a "signal" from an exit point
     * if this was previously requested by a call to
     * setTestWithSpecifiedThrowable for this identifier.
     * If this specific testing was not requested then the throwable is
     * still thrown if it is an instance of the package's internal signal
     * exception class.
     * @param id identifier for this exit point.
     * @param throwable the throwable to be thrown
     * @throws X if this was previously requested for this identifier.
     * @throws NullArgumentException if throwable is null.
     */
    public static synchronized <X extends Throwable>
    void allowTestingOfSpecifiedThrowable(
            int id,
            X throwable
    ) throws X {
        if (throwable == null) {
            throw new NullArgumentException("exception");
        }
        // The null check comes first so that a null throwable is reported as an argument error
        // rather than thrown.
        if (Integer.valueOf(id).equals(testWithSpecifiedThrowableId)) {
            // This is the testing we are explicitly requesting.
            throw throwable;
        } else if (throwable instanceof com.solvadex.obcommon.core.X) {
            throw throwable;
        }
    }
}
