package com.solvadex.obcommon.test;

import junit.framework.AssertionFailedError;

/**
 * This test case checks the correctness of any Open Brace public-applicable
 * checked exception class, using the {@link #assertIsCheckedException}
 * helper method. In particular, it runs all the tests described in the
 * documentation for {@link OpenBraceStandardExceptionTestCase}, plus one
 * additional test, {@link #testIsChecked()}.
 */
public abstract class OpenBraceStandardCheckedExceptionTestCase extends
        OpenBraceStandardExceptionTestCase {

    /**
     * Constructs a test case with the specified name.
     * 
     * @param name
     *        the name of the new test case.
     */
    public OpenBraceStandardCheckedExceptionTestCase(final String name) {
        // The name is passed on so JUnit can pick the test method to run.
        super(name);
    }

    @Override
    protected Class<? extends Exception> getRequiredBaseClass() {
        // Exception is the base class required of checked exceptions; testInheritanceHierarchy
        // demands a proper subclass.
        return Exception.class;
    }

    /**
     * Checks that <code>getExceptionClass()</code> is a checked-exception
     * class.
     * <p>
     * This implementation of this <code>testIsChecked</code> method uses the
     * no-argument public constructor from the class returned by
     * <code>getExceptionClass()</code> to obtain an instance of the exception
     * class, then calls {@link #assertIsCheckedException} to verify that the
     * exception class is a checked-exception class, testing the provided
     * instance of the exception class in the process.
     */
    public void testIsChecked() {
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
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
            String message =
                    OpenBraceStandardCheckedExceptionTestCase.MESSAGES
                            .getMessage(
                                    "TEST_EXCEPTION_IS_CHECKED_UNABLE_TO_OBTAIN_INSTANCE",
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
        this.assertIsCheckedException(testedInstance);
    }

}
