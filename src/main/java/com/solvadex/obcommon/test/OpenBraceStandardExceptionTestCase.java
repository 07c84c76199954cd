package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.text.TextUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import junit.framework.AssertionFailedError;

/**
 * This test case checks the correctness of any Open Brace public-applicable
 * exception class that doesn't allow arbitrary non-String objects to be
 * supplied when an exception object is constructed.
 * <p>
 * The tests in this class verify that the exception class behaves exactly like
 * the standard {@link Exception} class with regard to construction, messages
 * and causes, and verify that it is also a subclass of the appropriate
 * base-class. This ensures that the exception class specifies the
 * {@link Exception} constructor signatures and semantics. This means that an
 * approved exception class won't have any unusual behaviour, won't be missing
 * any standard behaviour, and won't need to be explained in documentation.
 * <p>
 * To test an Open Brace public-applicable exception class, this test case
 * verifies each constructor with all permitted combinations of String and
 * Throwable arguments to the constructor. Note that this checks the exception
 * class's use of the relevant constructors, not the base-class implementations
 * of the relevant constructors.
 */
public abstract class OpenBraceStandardExceptionTestCase extends
        OpenBraceTestCase {

    /**
     * A resource bundle messages wrapper for this class.
     */
    protected static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(OpenBraceStandardExceptionTestCase.class);

    /**
     * A ready-to-use integer constant which can be compared to the number of
     * constructors in the exception class.
     */
    protected static final int EXCEPTION_PUBLIC_CONSTRUCTORS_COUNT = Exception.class
            .getConstructors().length;

    /**
     * A string consisting of a single space ({@link TextUtilities#SINGLE_SPACE}
     * ) is a blank string (which is not the same as an empty string,
     * <code>&quot;&quot;</code>).
     * <p>
     * This readily-available blank string is intended to be used as an example
     * string by tests that define or test exception classes.
     */
    protected static final String EXAMPLE_BLANK_MESSAGE = String
            .valueOf(TextUtilities.SINGLE_SPACE);

    /**
     * A string suitable for use as an example message.
     */
    protected static final String EXAMPLE_NORMAL_MESSAGE = MESSAGES
            .getMessage("TEST_EXCEPTION_CLASS_EXAMPLE_MESSAGE");

    /**
     * An array of strings, containing one string for each distinct
     * &quot;message&quot; type which needs to be tested. The strings in this
     * array are intended to be used by tests with any constructor that has a
     * <code>String</code> parameter named <code>message</code>.
     * <p>
     * Note that the test methods in this class always test <em>all</em>
     * relevant possible values for a parameter.
     */
    private static final String[] EXAMPLE_MESSAGES = {null, "",
            OpenBraceStandardExceptionTestCase.EXAMPLE_BLANK_MESSAGE,
            OpenBraceStandardExceptionTestCase.EXAMPLE_NORMAL_MESSAGE };

    /**
     * An exception object suitable for use as an example &quot;cause&quot;
     * exception.
     */
    private static final Throwable EXAMPLE_CAUSE = new ArbitraryException(
            OpenBraceStandardExceptionTestCase.MESSAGES
                    .getMessage("TEST_EXCEPTION_CLASS_EXAMPLE_CAUSE_MESSAGE"));

    /**
     * An array of objects, containing one object for each distinct
     * &quot;cause&quot; type which needs to be tested. The objects in this
     * array are intended to be used by tests with any constructor that has a
     * <code>Throwable</code> parameter named <code>cause</code>.
     * <p>
     * Note that the test methods in this class always test <em>all</em>
     * relevant possible values for a parameter.
     */
    private static final Throwable[] EXAMPLE_CAUSES = {null,
            new ArbitraryException(), new ArbitraryException(""),
            new ArbitraryException(
                    String.valueOf(TextUtilities.SINGLE_SPACE)),
            OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSE };

    /**
     * Constructs a test case with the specified name.
     * 
     * @param name
     *        the name of the new test case.
     */
    public OpenBraceStandardExceptionTestCase(final String name) {
        // The name is passed on so JUnit can pick the test method to run.
        super(name);
    }

    /**
     * Returns the exception class that is to be tested. Implementations should
     * normally return the same exception class on every invocation.
     * <p>
     * This method is invoked internally by the test methods in this class. Its
     * implementation in each subclass determines which exception class the test
     * methods test. It <em>must</em> return a non-null exception class.
     * <p>
     * All the subclass's test methods will fail if this method returns the
     * wrong exception class.
     * 
     * @return the exception class to be tested.
     */
    protected abstract Class<? extends Exception> getExceptionClass();

    /**
     * Returns the exception class that the exception class under test is
     * expected to inherit from. Implementations should normally return the same
     * exception class on every invocation.
     * <p>
     * This method is invoked internally by this class's
     * {@link #testInheritanceHierarchy} method. Its implementation in each
     * subclass determines the superclass which the test method will test. It
     * <em>must</em> return a non-null exception class.
     * <p>
     * The subclass's implementation of this <code>testInheritanceHierarchy</code>
     * method will fail if this method returns the wrong exception class.
     * 
     * @return the exception class to check for.
     */
    protected abstract Class<? extends Exception> getRequiredBaseClass();

    /**
     * Checks that the exception class has exactly the correct number of
     * constructors.
     * <p>
     * This implementation of this <code>testNumberOfConstructors</code> method
     * uses the Java reflection API to obtain each declared constructor, then
     * checks that their number equals the number of public constructors of
     * <code>Exception</code>.
     * <p>
     * All subclasses must run and pass this test.
     */
    public void testNumberOfConstructors() {
        // Every test calls getExceptionClass() afresh, so a subclass that returns different
        // classes on different calls would make the tests check inconsistent targets.
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        // The null check comes first so a broken subclass gets a clear message instead of a
        // NullPointerException.
        this.checkExceptionClassNonNull(exceptionClass);

        /*
         * Note that the standard java.lang.Exception class has four public
         * constructors.
         */
        final Constructor<?>[] declaredConstructors =
                exceptionClass.getDeclaredConstructors();
        // Declared constructors are counted, private ones included, against Exception's public
        // ones, so an extra private constructor also fails this test.
        if (declaredConstructors.length != OpenBraceStandardExceptionTestCase.EXCEPTION_PUBLIC_CONSTRUCTORS_COUNT) {
            // The expected count and the actual count are both put in the message so the
            // difference is visible.
            final String message =
                    OpenBraceStandardExceptionTestCase.MESSAGES
                            .getMessage("TEST_EXCEPTION_CLASS_WRONG_NUMBER_OF_CONSTRUCTORS",
                                    exceptionClass.getName(),
                                    OpenBraceStandardExceptionTestCase.EXCEPTION_PUBLIC_CONSTRUCTORS_COUNT,
                                    declaredConstructors.length);
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            throw assertionFailedError;
        }
    }

    /**
     * Checks that the exception class's no-argument public constructor works
     * exactly like the corresponding constructor in the standard
     * <code>Exception</code> class.
     * <p>
     * This implementation of this <code>testNoArgumentConstructor</code>
     * method creates an instance of the class under test, and uses
     * {@link #assertThrowableIsCorrect} to verify the correctness of the
     * instance. The instance is created using the relevant no-argument public
     * constructor, and then tested once without a cause and once with a
     * cause.
     * <p>
     * All subclasses must run and pass this test.
     */
    public void testNoArgumentConstructor() {
        // A null class is rejected before any reflection is attempted.
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        this.checkExceptionClassNonNull(exceptionClass);

        // Stays null only if the try fails, and that path always throws.
        Exception testedInstance = null;

        /* Create the instance to be tested. */

        try {
            // getConstructor() finds only public constructors, so a non-public no-argument
            // constructor is reported as a failure.
            testedInstance = exceptionClass.getConstructor().newInstance();
        } catch (final Throwable e) {
            // The wrapper is stripped so the message names the exception the constructor actually
            // threw.
            final String message =
                    OpenBraceStandardExceptionTestCase.MESSAGES
                            .getMessage(
                                    "TEST_EXCEPTION_CLASS_NO_ARG_CONSTRUCTOR_FAILED",
                                    exceptionClass.getName(),
                                    this.interpretReflectionThrowable(e));
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            throw assertionFailedError;
        }

        /*
         * Test the instance without and with cause. Test #1 is the
         * exception-without-cause test. Test #2 is the exception-with-cause
         * test.
         */

        final String expectedMessage = null;
        // This is reassigned before test #2, so it is not final.
        Class<? extends Throwable> expectedCauseClass = null;

        /* Test #1. */

        this.assertThrowableIsCorrect(testedInstance, exceptionClass,
                expectedMessage, expectedCauseClass);

        /* Set a cause. */

        testedInstance.initCause(OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSE);

        /* Test #2. */

        /* For test #2, the cause is expected to be set. */
        expectedCauseClass =
                OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSE
                        .getClass();

        // initCause succeeds only because the no-argument constructor left the cause unset; a
        // class that set a cause here would make initCause throw IllegalStateException.
        this.assertThrowableIsCorrect(testedInstance, exceptionClass,
                expectedMessage, expectedCauseClass);
    }

    /**
     * Checks that the exception class's &quot;message-only&quot; public
     * constructor works exactly like the corresponding constructor in the
     * standard <code>Exception</code> class.
     * <p>
     * This implementation of this <code>testMessageOnlyConstructor</code>
     * method creates instances of the class under test, and uses
     * {@link #assertThrowableIsCorrect} to verify the correctness of the
     * instance. Each instance is created using the relevant &quot;message-only&quot;
     * public constructor, and then tested once without a cause and once with
     * a cause. This test is repeated for all relevant message values.
     * <p>
     * All subclasses must run and pass this test.
     */
    public void testMessageOnlyConstructor() {
        // A null class is rejected before any reflection is attempted.
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        this.checkExceptionClassNonNull(exceptionClass);

        /*
         * For each relevant type of message (i.e. null, empty, blank and
         * non-blank), create an instance of the class under test, using the
         * exception class's message-only constructor.
         */

        for (final String message : OpenBraceStandardExceptionTestCase.EXAMPLE_MESSAGES) {

            // Reset on every round, so no instance from an earlier message leaks into this one.
            Exception testedInstance = null;

            /* Create the next instance to be tested. */

            try {
                // The message is passed unchanged, so null, empty and blank messages must each
                // come back exactly as given.
                testedInstance =
                        exceptionClass.getConstructor(String.class)
                                .newInstance(message);
            } catch (final Throwable e) {
                // The offending message value goes into the failure text so the failing round can
                // be identified.
                final String messageString =
                        OpenBraceStandardExceptionTestCase.MESSAGES
                                .getMessage(
                                        "TEST_EXCEPTION_CLASS_MESSAGE_CONSTRUCTOR_FAILED",
                                        exceptionClass.getName(), message,
                                        this.interpretReflectionThrowable(e));
                // The failure stops the loop, so later message values are not tried once one
                // fails.
                final AssertionFailedError assertionFailedError =
                        new AssertionFailedError(messageString);
                throw assertionFailedError;
            }

            /*
             * Test the instance without and with cause. Test #1 is the
             * exception-without-cause test. Test #2 is the exception-with-cause
             * test.
             */

            final String expectedMessage = message;
            // This is reassigned before test #2, so it is not final.
            Class<? extends Throwable> expectedCauseClass = null;

            /* Test #1. */

            this.assertThrowableIsCorrect(testedInstance, exceptionClass,
                    expectedMessage, expectedCauseClass);

            /* Set a cause. */

            testedInstance
                    .initCause(OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSE);

            /* Test #2. */

            /* For test #2, the cause is expected to be set. */
            expectedCauseClass =
                    OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSE
                            .getClass();

            // This also checks that attaching a cause afterwards leaves the message as it was.
            this.assertThrowableIsCorrect(testedInstance, exceptionClass,
                    expectedMessage, expectedCauseClass);

        }
    }

    /**
     * Checks that the exception class's &quot;message-plus-cause&quot; public
     * constructor works exactly like the corresponding constructor in the
     * standard <code>Exception</code> class.
     * <p>
     * This implementation of this <code>testMessagePlusCauseConstructor</code>
     * method creates instances of the class under test, and uses
     * {@link #assertThrowableIsCorrect} to verify the correctness of the
     * instance. Each instance is created using the relevant &quot;message-plus-cause&quot;
     * public constructor, and then tested once. This test is repeated for all
     * combinations of the relevant message and cause values.
     * <p>
     * All subclasses must run and pass this test.
     * <p>
     * Note that, unlike some of the other test methods in this class, this
     * method doesn't set a cause on the instances after construction.
     */
    public void testMessagePlusCauseConstructor() {
        // A null class is rejected before any reflection is attempted.
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        this.checkExceptionClassNonNull(exceptionClass);

        /*
         * For each relevant type of message (i.e. null, empty, blank and
         * non-blank), and for each relevant type of cause (i.e. null, Exception
         * subclass with null message, Exception subclass with empty message,
         * Exception subclass with blank message and Exception subclass with
         * non-blank message), create an instance of the class under test, using
         * the exception class's message-plus-cause constructor.
         */

        for (final String message : OpenBraceStandardExceptionTestCase.EXAMPLE_MESSAGES) {
            // Every message is tried with every cause: 4 messages times 5 causes gives 20
            // instances.
            for (final Throwable cause : OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSES) {

                /*
                 * For each test round, expectedCauseClass is usually set to the
                 * relevant class type, except when cause is null (for which it
                 * is set to null).
                 */
                final Class<? extends Throwable> expectedCauseClass =
                        (cause == null) ? null : cause.getClass();
                /*
                 * This value is provided to make the identification of test
                 * rounds more easy in case of a test failure.
                 */
                final String causeType = (cause == null) ? "null" : "non-null";

                // Reset on every round, so no instance from an earlier round leaks into this one.
                Exception testedInstance = null;

                /* Create the next instance to be tested. */

                try {
                    // The message is given explicitly, so it must not be replaced by the cause's
                    // text even when the message is null.
                    testedInstance =
                            exceptionClass.getConstructor(String.class,
                                    Throwable.class).newInstance(message,
                                    cause);
                } catch (final Throwable e) {
                    // Only null or non-null is reported for the cause, so rounds with different
                    // non-null causes look the same in the message.
                    final String messageString =
                            OpenBraceStandardExceptionTestCase.MESSAGES
                                    .getMessage(
                                            "TEST_EXCEPTION_CLASS_MESSAGE_CAUSE_CONSTRUCTOR_FAILED",
                                            exceptionClass.getName(),
                                            message, causeType,
                                            this.interpretReflectionThrowable(e));
                    // The first failing combination ends the test.
                    final AssertionFailedError assertionFailedError =
                            new AssertionFailedError(messageString);
                    throw assertionFailedError;
                }

                /* Test the instance. */

                final String expectedMessage = message;

                // The expected message is the given message, unlike the cause-only constructor.
                this.assertThrowableIsCorrect(testedInstance, exceptionClass,
                        expectedMessage, expectedCauseClass);
            }
        }
    }

    /**
     * Checks that the exception class's &quot;cause-only&quot; public
     * constructor works exactly like the corresponding constructor in the
     * standard <code>Exception</code> class.
     * <p>
     * This implementation of this <code>testCauseOnlyConstructor</code>
     * method creates instances of the class under test, and uses
     * {@link #assertThrowableIsCorrect} to verify the correctness of the
     * instance. Each instance is created using the relevant &quot;cause-only&quot;
     * public constructor, and then tested once. This test is repeated for all
     * relevant cause values (i.e. null, Exception subclass with null message,
     * Exception subclass with empty message, Exception subclass with blank
     * message and Exception subclass with non-blank message).
     * <p>
     * All subclasses must run and pass this test.
     * <p>
     * Note that, unlike some of the other test methods in this class, this
     * method doesn't set a cause on the instances after construction.
     */
    public void testCauseOnlyConstructor() {
        // A null class is rejected before any reflection is attempted.
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        this.checkExceptionClassNonNull(exceptionClass);

        /*
         * For each relevant type of cause (i.e. null, Exception subclass with
         * null message, Exception subclass with empty message, Exception
         * subclass with blank message and Exception subclass with non-blank
         * message), create an instance of the class under test, using the
         * exception class's cause-only constructor.
         */

        for (final Throwable cause : OpenBraceStandardExceptionTestCase.EXAMPLE_CAUSES) {

            /*
             * For each test round, expectedCauseClass is usually set to the
             * relevant class type, except when cause is null (for which it is
             * set to null). expectedMessage is set to cause's toString() result
             * except when cause is null (for which it is set to null too).
             */
            final Class<? extends Throwable> expectedCauseClass =
                    (cause == null) ? null : cause.getClass();
            /* According to the Javadoc for the Throwable(Throwable) constructor. */
            final String expectedMessage =
                    (cause == null) ? null : cause.toString();
            /*
             * This value is provided to make the identification of test
             * rounds more easy in case of a test failure.
             */
            final String causeType = (cause == null) ? "null" : "non-null";

            // Reset on every round, so no instance from an earlier round leaks into this one.
            Exception testedInstance = null;

            /* Create the next instance to be tested. */

            try {
                // For a cause such as new ArbitraryException() the expected message is that
                // cause's toString(), which is the class name alone.
                testedInstance =
                        exceptionClass.getConstructor(Throwable.class)
                                .newInstance(cause);
            } catch (final Throwable e) {
                // Only null or non-null is reported for the cause, so rounds with different
                // non-null causes look the same in the message.
                final String messageString =
                        OpenBraceStandardExceptionTestCase.MESSAGES
                                .getMessage(
                                        "TEST_EXCEPTION_CLASS_CAUSE_CONSTRUCTOR_FAILED",
                                        exceptionClass.getName(), causeType,
                                        this.interpretReflectionThrowable(e));
                // The first failing cause ends the test.
                final AssertionFailedError assertionFailedError =
                        new AssertionFailedError(messageString);
                throw assertionFailedError;
            }

            /* Test the instance. */

            this.assertThrowableIsCorrect(testedInstance, exceptionClass,
                    expectedMessage, expectedCauseClass);
        }
    }

    /**
     * Checks that <code>getExceptionClass()</code> is a proper subclass of
     * <code>getRequiredBaseClass()</code> (which must be subclass of
     * {@link Exception} or {@link RuntimeException}).
     * <p>
     * This implementation of this <code>testInheritanceHierarchy</code> method
     * uses {@link Class#asSubclass} to test the superclass relationship between
     * the two classes.
     */
    public void testInheritanceHierarchy() {
        // Both classes are checked for null before they are compared.
        final Class<? extends Exception> exceptionClass =
                this.getExceptionClass();
        this.checkExceptionClassNonNull(exceptionClass);
        final Class<? extends Exception> requiredBaseClass =
                this.getRequiredBaseClass();
        // If this check were skipped, a null base class would make asSubclass throw
        // NullPointerException instead of giving a clear failure.
        this.checkRequiredBaseClassNonNull(requiredBaseClass);

        /*
         * Check that exceptionClass is a proper subclass of requiredBaseClass.
         */
        boolean isCorrectSublass = false;
        // Equality is tested first because asSubclass accepts a class as a subclass of itself.
        if (exceptionClass.equals(requiredBaseClass)) {
            /*
             * The two classes are identical, so the exception class is not a
             * proper subclass of the required base class.
             */
            isCorrectSublass = false;
        } else {
            /*
             * The two classes are different, so asSubclass determines whether
             * getRequiredBaseClass() is a proper superclass of
             * getExceptionClass().
             */
            try {
                // The returned class is not needed; only whether the call throws matters.
                exceptionClass.asSubclass(requiredBaseClass);
                // Reached only when no ClassCastException was thrown.
                isCorrectSublass = true;
            } catch (final ClassCastException e) {
                /*
                 * asSubclass() throws ClassCastException if and only if
                 * requiredBaseClass is not a superclass of exceptionClass.
                 */
                isCorrectSublass = false;
            }
        }
        // A single check covers both the identical case and the unrelated case.
        if (!isCorrectSublass) {
            final String message =
                    OpenBraceStandardExceptionTestCase.MESSAGES
                            .getMessage(
                                    "TEST_EXCEPTION_CLASS_INCORRECT_INHERITANCE",
                                    exceptionClass.getName(),
                                    requiredBaseClass.getName());
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            throw assertionFailedError;
        }
    }

    /**
     * Interprets a throwable thrown by a constructor invocation, returning
     * either the argument {@link Throwable} or, if the argument
     * {@link Throwable} was an {@link InvocationTargetException}, returning the
     * argument {@link Throwable}'s cause.
     * <p>
     * This allows the caller to simplify the logic which deals with the
     * execution of a constructor through reflection.
     * <p>
     * <strong>Guarantees:</strong> For a null reference as argument, this method
     * throws {@link NullArgumentException}.
     * 
     * @param throwable
     *        the argument {@code Throwable} to be interpreted.
     * 
     * @return the argument {@code Throwable} unless the argument {@code
     * Throwable} was an {@link InvocationTargetException}, in which case the
     * cause of the argument {@code Throwable} is returned instead.
     * 
     * @throws NullArgumentException
     *         if argument is null.
     * 
     * @see Constructor
     * @see Constructor#newInstance
     * @see InvocationTargetException
     */
    protected Throwable interpretReflectionThrowable(Throwable throwable) {
        // The reported argument name is "e" rather than the parameter's name.
        if (throwable == null) {
            throw new NullArgumentException("e");
        }

        /*
         * If throwable is an InvocationTargetException, return its cause,
         * which might be something like an IllegalStateException. Otherwise,
         * just return the original throwable.
         */
        if (throwable instanceof InvocationTargetException) {
            // The cause can itself be null, in which case null is returned.
            throwable = throwable.getCause();
        }
        // Callers that call toString() on the result fail with a NullPointerException when an
        // InvocationTargetException had no cause.
        return throwable;
    }

    /**
     * Tests whether the specified class is null, and throws an
     * {@link AssertionFailedError} if it is.
     * <p>
     * This method is invoked by test methods to confirm that the value returned
     * by <code>getExceptionClass()</code> is not null.
     * <p>
     * <strong>Guarantees:</strong> This method throws
     * {@link AssertionFailedError} if the specified class is null.
     * 
     * @param exceptionClass
     *        the value returned by <code>getExceptionClass()</code>.
     * 
     * @throws AssertionFailedError
     *         if the specified class is null.
     */
    protected void checkExceptionClassNonNull(
            final Class<? extends Exception> exceptionClass) {
        /*
         * Check getExceptionClass()'s return value. A null value is a problem
         * with the test case implementation's getExceptionClass().
         */
        if (exceptionClass == null) {
            // The message names the concrete test-case class, which points at the subclass whose
            // getExceptionClass() is broken.
            final String message =
                    OpenBraceStandardExceptionTestCase.MESSAGES.getMessage(
                            "TEST_EXCEPTION_CLASS_NULL_EXCEPTION_CLASS", this
                                    .getClass().getName());
            // AssertionFailedError is used so JUnit reports a failure rather than an error.
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            // Thrown straight away so no test body runs against a null class.
            throw assertionFailedError;
        }

    }

    /**
     * Tests whether the specified class is null, and throws an
     * {@link AssertionFailedError} if it is.
     * <p>
     * This method is invoked by test methods to confirm that the value returned
     * by <code>getRequiredBaseClass()</code> is not null.
     * <p>
     * <strong>Guarantees:</strong> This method throws
     * {@link AssertionFailedError} if the specified class is null.
     * 
     * @param baseClass
     *        the value returned by <code>getRequiredBaseClass()</code>.
     * 
     * @throws AssertionFailedError
     *         if the specified class is null.
     */
    protected void checkRequiredBaseClassNonNull(
            final Class<? extends Exception> baseClass) {
        /*
         * Check getRequiredBaseClass()'s return value. A null value is a
         * problem with the test case implementation's getRequiredBaseClass().
         */
        if (baseClass == null) {
            // The message names the concrete test-case class, which points at the subclass whose
            // getRequiredBaseClass() is broken.
            final String message =
                    OpenBraceStandardExceptionTestCase.MESSAGES
                            .getMessage(
                                    "TEST_EXCEPTION_CLASS_NULL_REQUIRED_BASE_CLASS",
                                    this.getClass().getName());
            // AssertionFailedError is used so JUnit reports a failure rather than an error.
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            // Thrown straight away so asSubclass is never called with null.
            throw assertionFailedError;
        }

    }

}
