package com.solvadex.obcommon.test;

import junit.framework.AssertionFailedError;

/**
 * This test case checks the correctness of any Open Brace public-applicable
 * unchecked-exception class, using the {@link #assertIsUncheckedException}
 * helper method. In particular, it runs all the tests described in the
 * documentation for {@link OpenBraceStandardExceptionTestCase}, plus one
 * additional test, {@link #testIsUnchecked()}.
 */
public abstract class OpenBraceStandardUncheckedExceptionTestCase extends
        OpenBraceStandardExceptionTestCase {

    /**
     * Constructs a test case with the specified name.
     * 
     * @param name
     *        the name of the new test case.
     */
    public OpenBraceStandardUncheckedExceptionTestCase(final String name) {
        // The name is passed on so JUnit can pick the test method to run.
        super(name);
    }

    /**
     * The covariant return narrows the required base to RuntimeException.
     */
    @Override
    protected Class<? extends RuntimeException> getRequiredBaseClass() {
        // RuntimeException is the required base for unchecked exceptions; testInheritanceHierarchy
        // demands a proper subclass.
        return RuntimeException.class;
    }

    /**
     * Checks that {@code getExceptionClass()} is an unchecked-exception class.
     * <p>
     * This implementation of this {@code testIsUnchecked} method uses the
     * no-argument public constructor from the class returned by {@code
     * getExceptionClass()} to obtain an instance of the exception class, then
     * calls {@link #assertIsUncheckedException} to verify that the exception
     * class is an unchecked-exception class, testing the provided instance of
     * the exception class in the process.
     */
    public void testIsUnchecked() {
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        // super is used so this check calls the base class's version directly.
        super.checkExceptionClassNonNull(exceptionClass);

        /*
         * Note that the Class.newInstance() method has the potential to throw
         * an undeclared checked exception. Instead of calling newInstance(),
         * call getConstructor() followed by Constructor.newInstance(), and wrap
         * and rethrow any unexpected checked exceptions from the reflection
         * calls.
         */
        Exception testedInstance = null;
        try {
            // Constructor.newInstance wraps constructor failures in InvocationTargetException, and
            // that wrapper is stripped when the failure is reported.
            testedInstance = exceptionClass.getConstructor().newInstance();
        } catch (final Throwable e) {
            final String message =
                    OpenBraceStandardUncheckedExceptionTestCase.MESSAGES
                            .getMessage(
                                    "TEST_EXCEPTION_IS_UNCHECKED_UNABLE_TO_OBTAIN_INSTANCE",
                                    exceptionClass.getName(), super
                                            .interpretReflectionThrowable(e)
                                            .toString());
            // Any reflection failure, including a missing public no-argument constructor, becomes
            // a test failure rather than an error.
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            throw assertionFailedError;
        }

        // Only reached when an instance was obtained, so testedInstance is non-null here.
        this.assertIsUncheckedException(testedInstance);
    }
}
