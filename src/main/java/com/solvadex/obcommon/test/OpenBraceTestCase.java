package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.EmptyArgumentException;
import com.solvadex.obcommon.core.EmptyReturnedValueException;
import com.solvadex.obcommon.core.EmptyStringArgumentElementException;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.EmptyStringReturnedValueElementException;
import com.solvadex.obcommon.core.EmptyStringReturnedValueException;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.NullReturnedValueElementException;
import com.solvadex.obcommon.core.NullReturnedValueException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/**
 * A base class for JUnit TestCases, providing general constants, collection
 * constants, test data constants and assertion methods.
 * <p>
 * This class provides the following assertion methods for use within tests:
 * <ul>
 * <li>{@link #assertClassHasDummyPrivateConstructor(Class)}</li>
 * <li>{@link #assertClassIsAbstract(Class)}</li>
 * <li>{@link #assertClassIsFinal(Class)}</li>
 * <li>{@link #assertMethodIsFinal(Method)}</li>
 * <li>{@link #assertArraysEqual(String, Object[], Object[])}</li>
 * <li>{@link #assertArraysEqual(String, boolean[], boolean[])}</li>
 * <li>{@link #assertArraysEqual(String, char[], char[])}</li>
 * <li>{@link #assertArraysEqual(String, byte[], byte[])}</li>
 * <li>{@link #assertArraysEqual(String, short[], short[])}</li>
 * <li>{@link #assertArraysEqual(String, int[], int[])}</li>
 * <li>{@link #assertArraysEqual(String, long[], long[])}</li>
 * <li>{@link #assertArraysEqual(String, float[], float[])}</li>
 * <li>{@link #assertArraysEqual(String, double[], double[])}</li>
 * <li>{@link #assertEnumerationsEqual(String, Enumeration, Enumeration)}</li>
 * <li>{@link #assertObjectsEqual(String, Object, Object)}</li>
 * <li>{@link #assertObjectsNotEqual(String, Object, Object)}</li>
 * <li>{@link #assertPropertyValue(String, String, String, Properties)}</li>
 * <li>{@link #assertNullArgumentException(String, String, NullArgumentException)}</li>
 * <li>{@link #assertNullReturnedValueException(String, String, NullReturnedValueException)}</li>
 * <li>{@link #assertNullArgumentElementException(String, String, String, NullArgumentElementException)}</li>
 * <li>{@link #assertNullReturnedValueElementException(String, String, String, NullReturnedValueElementException)}</li>
 * <li>{@link #assertEmptyArgumentException(String, String, EmptyArgumentException)}</li>
 * <li>{@link #assertEmptyReturnedValueException(String, String, EmptyReturnedValueException)}</li>
 * <li>{@link #assertEmptyStringArgumentException(String, String, EmptyStringArgumentException)}</li>
 * <li>{@link #assertEmptyStringReturnedValueException(String, String, EmptyStringReturnedValueException)}</li>
 * <li>{@link #assertEmptyStringArgumentElementException(String, String, String, EmptyStringArgumentElementException)}</li>
 * <li>{@link #assertEmptyStringReturnedValueElementException(String, String, String, EmptyStringReturnedValueElementException)}</li>
 * <li>{@link #assertIsUncheckedException(Exception)}</li>
 * <li>{@link #assertIsCheckedException(Exception)}</li>
 * <li>{@link #assertThrowableIsCorrect(Throwable, Class, String, Class)}</li>
 * </ul>
 * <p>
 * Note: This class is abstract so that it is not run as a test in its own
 * right.
 */

public abstract class OpenBraceTestCase extends TestCase {

    /**
     * The file separator defined by the {@code file.separator} system property.
     * 
     * @see java.lang.System#getProperty(String)
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * The line separator defined by the {@code line.separator} system property,
     * e.g. typically \r\n on Windows, and \n on Unix.
     * 
     * @see java.lang.System#getProperty(String)
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * An unmodifiable {@code List} containing the {@code Boolean} values {@code
     * true} and {@code false}, in that order.
     */
    public static final List<Boolean> TRUE_THEN_FALSE = Collections.unmodifiableList(Arrays.asList(new Boolean[]{Boolean.TRUE, Boolean.FALSE}));

    /**
     * An unmodifiable {@code List} containing the {@code Boolean} values {@code
     * false} and {@code true}, in that order.
     */
    public static final List<Boolean> FALSE_THEN_TRUE = Collections.unmodifiableList(Arrays.asList(new Boolean[]{Boolean.FALSE, Boolean.TRUE}));

    /**
     * An unmodifiable {@code Set} containing all valid {@code Boolean} values,
     * including {@code null}.
     */
    public static final Set<Boolean> ALL_BOOLEAN_INCLUDING_NULL = Collections.unmodifiableSet(new HashSet<Boolean>(Arrays.asList(new Boolean[]{null, Boolean.FALSE, Boolean.TRUE})));

    /**
     * The highest possible US-ASCII codepoint (127, i.e. hex 0x7f).
     */
    public static final int HIGHEST_US_ASCII_CODEPOINT = 127;

    /**
     * A {@code String} containing every possible US-ASCII character, from
     * codepoint 0 (hex 0x00) to {@link #HIGHEST_US_ASCII_CODEPOINT} (0x7f)
     * inclusive, in order.
     */
    public static final String ALL_US_ASCII = OpenBraceTestCase.generateAllUsAsciiCharacters();

    /**
     * The highest possible ISO-8859-1 codepoint (255, i.e. hex 0xff).
     */
    public static final int HIGHEST_ISO_8859_1_CODEPOINT = 255;

    /**
     * A {@code String} containing every possible ISO-8859-1 character, from
     * codepoint 0 (hex 0x00) to {@link #HIGHEST_ISO_8859_1_CODEPOINT} (0xff)
     * inclusive, in order.
     */
    public static final String ALL_ISO_8859_1 = OpenBraceTestCase.generateAllISO88591Characters();

    /**
     * An unmodifiable {@code List} of example charset names that should be
     * invalid.
     */
    public static final List<String> EXAMPLE_INVALID_CHARSET_NAMES = Collections.unmodifiableList(Arrays.asList(new String[]{
            "", // empty string
            TextUtilities.SINGLE_SPACE, // single space
            "$", // invalid characters
            "x", "X", " x", "x ", "nosuchcharset", // single character, surrounding white space, does not exist
            " UTF-8", "UTF-8 ", " UTF-8 ", // starts with, ends with, starts/ends with white space
            "UTF-\u0100", "US\uffffASCII" // non-ASCII characters
    }));

    /**
     * An unmodifiable {@code List} of example charset names that should always
     * be valid.
     * <p>
     * Note that charset names are always case indifferent.
     */
    public static final List<String> EXAMPLE_VALID_CHARSET_NAMES = Collections.unmodifiableList(Arrays.asList(new String[]{
            "US-ASCII", "us-ascii", "uS-AscII", // case variants
            "utF-8", // case variant
            "ISO-8859-1",
            "ISO646-US", "Iso646-us" // case variants
    }));

    /**
     * A {@code Locale} which is non-default for the current JVM.
     * <p>
     * It might be {@code null} if there are no non-default
     * {@code Locales} available.
     */
    public static final Locale NON_DEFAULT_LOCALE;

    static {
        // This stays null if every available locale equals the default, for example when the JVM
        // reports only one locale. Callers of NON_DEFAULT_LOCALE must handle that case.
        Locale nonDefaultLocale = null;

        // The loop keeps the last non-default entry in the order getAvailableLocales() returns
        // them, so the chosen locale depends on that order. It is not a fixed, portable choice.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.equals(Locale.getDefault())) {
                // Keep the last available locale that is not the default.
                nonDefaultLocale = locale;
            }
        }

        // Static final fields and static blocks run in textual order. NON_DEFAULT_LOCALE is
        // therefore set before MESSAGES below, and MESSAGES is only read later, when an assertion
        // fails.
        NON_DEFAULT_LOCALE = nonDefaultLocale;
    }

    // Instance of ResourceBundleMessagesWrapper for this class, for use by
    // assert methods etc.
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(OpenBraceTestCase.class);

    /**
     * Creates the TestCase with the specified name.
     * 
     * @param name the name of the TestCase
     */
    public OpenBraceTestCase(String name) {
        // There is no no-argument constructor, so every subclass must pass a test name through
        // this one.
        super(name);
    }

    /**
     * Resets testExitDueToRuntimeException and testWithSpecifiedThrowable in
     * TestUtilities before each test is run.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The TestUtilities flags are static, so they outlive a single test. Resetting them here
        // stops a flag set by an earlier test from affecting this one.
        TestUtilities.resetTestExitDueToRuntimeException();
        TestUtilities.resetTestWithSpecifiedThrowable();
    }

    /**
     * Resets testWithSpecifiedThrowable and testExitDueToRuntimeException in
     * TestUtilities after each test is run.
     */
    @Override
    protected void tearDown() throws Exception {
        // Resets happen in the reverse order of setUp(), before the superclass teardown. This way
        // a flag set during this test does not leak into the next test, even if super.tearDown()
        // throws.
        TestUtilities.resetTestWithSpecifiedThrowable();
        TestUtilities.resetTestExitDueToRuntimeException();
        super.tearDown();
    }

    /**
     * Asserts that the specified {@code Class} has a "dummy private
     * constructor", i.e. a single constructor which is {@code private},
     * which takes no arguments, and which does not throw when invoked.
     * 
     * @param nonInstantiableClass the {@code Class} to test
     * 
     * @throws NullArgumentException if nonInstantiableClass is {@code null}
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertClassHasDummyPrivateConstructor(Class<?> nonInstantiableClass) {
        // Make sure that nonInstantiableClass is not null.
        if (nonInstantiableClass == null) {
            throw new NullArgumentException("nonInstantiableClass");
        }

        // Get an array of the constructors.
        Constructor[] constructors = nonInstantiableClass.getDeclaredConstructors();

        // If there was not exactly one constructor, the test fails.
        if (constructors.length != 1) {
            // getDeclaredConstructors() also returns private constructors. A class with no
            // declared constructor still reports its one implicit default constructor. For a
            // top-level class that constructor is not private, so the next check rejects it.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_PRIVATE_CONSTRUCTOR_WRONG_NUMBER", nonInstantiableClass.getName()));
        }

        // Get the single constructor.
        Constructor constructor = constructors[0];

        // If the constructor is not private, the test fails.
        if (!Modifier.isPrivate(constructor.getModifiers())) {
            // The privacy check runs after the count check. A class with one public no-argument
            // constructor therefore fails with the non-private message, not the wrong-number
            // message.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_PRIVATE_CONSTRUCTOR_NON_PRIVATE", nonInstantiableClass.getName()));
        }

        // If the constructor has any arguments, the test fails.
        if (constructor.getParameterTypes().length != 0) {
            // A private constructor that takes arguments is rejected before any attempt to call
            // it.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_PRIVATE_CONSTRUCTOR_ARGUMENTS", nonInstantiableClass.getName()));
        }

        // Make the constructor accessible and invoke it.
        constructor.setAccessible(true);

        // setAccessible(true) above is called outside this try. Any exception it throws propagates
        // as is, not as an AssertionFailedError.
        try {
            // Calling the constructor proves it runs without throwing. An abstract class fails
            // here through the generic catch below, because newInstance() cannot instantiate it.
            constructor.newInstance();
        } catch (InvocationTargetException ex) {
            // If an exception was thrown by the constructor, the test fails.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_PRIVATE_CONSTRUCTOR_EXCEPTION", nonInstantiableClass.getName(), ex.getCause()));
        } catch (Throwable t) {
            // If invoking the constructor failed for any other reason, the
            // test fails.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_PRIVATE_CONSTRUCTOR_FAILED", nonInstantiableClass.getName(), t.toString()));
        }
    }

    /**
     * Asserts that the specified {@code Class} is {@code abstract}.
     * 
     * @param abstractClass the {@code Class} to test
     * 
     * @throws NullArgumentException if abstractClass is {@code null}
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertClassIsAbstract(Class<?> abstractClass) {
        if (abstractClass == null) {
            // The null check comes before getModifiers(), so a null argument gives
            // NullArgumentException, not NullPointerException.
            throw new NullArgumentException("abstractClass");
        }

        if (!Modifier.isAbstract(abstractClass.getModifiers())) {
            // Interfaces also carry the abstract modifier, so an interface passes this assertion.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_CLASS_IS_ABSTRACT_FAILED", abstractClass.getName()));
        }
    }

    /**
     * Asserts that the specified {@code Class} is {@code final}.
     * 
     * @param finalClass the {@code Class} to test
     * 
     * @throws NullArgumentException if finalClass is {@code null}
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertClassIsFinal(Class<?> finalClass) {
        if (finalClass == null) {
            throw new NullArgumentException("finalClass");
        }

        if (!Modifier.isFinal(finalClass.getModifiers())) {
            // Only the class's own modifier is checked. A non-final class whose only constructor
            // is private still fails.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_CLASS_IS_FINAL_FAILED", finalClass.getName()));
        }
    }

    /**
     * Asserts that the specified {@code Method} is {@code final}.
     * 
     * @param finalMethod the {@code Method} to test
     * 
     * @throws NullArgumentException if finalMethod is {@code null}
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertMethodIsFinal(Method finalMethod) {
        if (finalMethod == null) {
            throw new NullArgumentException("finalMethod");
        }

        if (!Modifier.isFinal(finalMethod.getModifiers())) {
            // Method.toString() includes the declaring class and parameter types, so overloaded
            // methods can be told apart in the failure message.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_METHOD_IS_FINAL_FAILED", finalMethod.toString()));
        }
    }

    /**
     * Asserts that the specified {@code Object} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same component type
     * (see {@link Class#getComponentType() Class.getComponentType()}), the
     * same length, and are equal according to
     * {@link Arrays#deepEquals(Object[], Object[])}.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, Object[] expected, Object[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            // Every assertArraysEqual overload validates messagePrefix first. A bad prefix is
            // reported even when the arrays would compare equal.
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        // The prefix is trimmed of surrounding whitespace before it is put into failure messages.
        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            // Returning early on the same reference also covers both being null. Without it, two
            // nulls would reach the null branches below and fail.
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            // deepToString is used so that nested arrays in the other argument show their
            // contents, not identity hash strings.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.deepToString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.deepToString(expected)));
        }

        // The arrays must have the same component type.
        Class<?> expectedComponentType = expected.getClass().getComponentType();
        Class<?> actualComponentType = actual.getClass().getComponentType();

        // The runtime component type is compared, not the declared type. For example, a String[]
        // and an Object[] holding the same strings fail here, even though Arrays.deepEquals alone
        // would accept them.
        if (!(actualComponentType.equals(expectedComponentType))) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_COMPONENT_TYPE", prefix, expectedComponentType.getName(), actualComponentType.getName()));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            // Length is checked before content so a size mismatch gets its own message, with both
            // lengths. For example, expected 3 against actual 4.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.deepEquals(expected, actual)) {
            // deepEquals compares nested arrays element by element, so {{1}} equals a separate
            // {{1}}. A plain equals() on the outer array would see different inner references.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.deepToString(expected), Arrays.deepToString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code boolean[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, boolean[] expected, boolean[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            // messagePrefix is validated before the arrays are looked at. The other
            // primitive-array overloads follow the same steps as this one.
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            // Returning early on the same reference also covers both being null, which counts as
            // equal.
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            // Primitive arrays skip the component-type check because the overload's parameter type
            // already fixes it.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals compares element by element in index order. Length has already been
            // confirmed equal above.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code char[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, char[] expected, char[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // For char[], Arrays.toString shows each char as itself, so control characters may
            // appear unescaped in the message.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code byte[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, byte[] expected, byte[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals on byte[] compares signed values, so (byte) 0xff equals -1.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code short[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, short[] expected, short[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals on short[] compares element by element with ==.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code int[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, int[] expected, int[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals on int[] compares element by element with ==.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code long[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, long[] expected, long[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals on long[] compares element by element with ==.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code float[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, float[] expected, float[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals on float[] compares bit patterns via floatToIntBits, not ==. So NaN
            // matches NaN, but 0.0f does not match -0.0f.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code double[]} arrays are equal.
     * <p>
     * Two arrays are considered to be equal if they are the same reference
     * (including both {@code null}), or if they have the same length and each
     * element at each index is also equal.
     * <p>
     * If the arrays are different, then an {@code AssertionFailedError} is
     * thrown.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected array
     * @param actual the actual array
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertArraysEqual(String messagePrefix, double[] expected, double[] actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_EXPECTED_NULL", prefix, Arrays.toString(actual)));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_ACTUAL_NULL", prefix, Arrays.toString(expected)));
        }

        // The arrays must have the same length.
        int expectedSize = expected.length;
        int actualSize = actual.length;

        if (actualSize != expectedSize) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_LENGTH", prefix, expectedSize, actualSize));
        }

        // Now all that remains to be done is to check for equality between each
        // pair of array elements, which means using a Java SE utility method.
        if (!Arrays.equals(expected, actual)) {
            // Arrays.equals on double[] compares via doubleToLongBits, not ==. So NaN matches NaN,
            // but 0.0 does not match -0.0.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ARRAYS_EQUAL_WRONG_CONTENT", prefix, Arrays.toString(expected), Arrays.toString(actual)));
        }
    }

    /**
     * Asserts that the specified {@code Enumeration}s are equal.
     * <p>
     * Two {@code Enumeration}s are considered to be equal if they are the
     * same reference (including both {@code null}), or if they both contain
     * the same number of elements (including no elements at all) and each
     * element at each index is also considered equal.
     * <p>
     * If the {@code Enumeration}s are different, then an
     * {@code AssertionFailedError} is thrown.
     * <p>
     * Note: The {@code Enumeration}s are traversed using the
     * {@code hasMoreElements()} and {@code nextElement()} methods, so
     * afterwards they are partially or fully consumed.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param expected the expected {@code Enumeration}
     * @param actual the actual {@code Enumeration}
     * 
     * @throws NullArgumentException if messagePrefix is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see java.util.Enumeration
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertEnumerationsEqual(String messagePrefix, Enumeration<?> expected, Enumeration<?> actual) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Two identical references, including both null, are equal.
        if (actual == expected) {
            // Returning early on the same reference (or both null) also avoids stepping one
            // Enumeration twice per element through both names.
            return;
        }

        // If only one of the values is null then that is not a match.
        if (expected == null) {
            // The message shows the Enumeration object itself, not its elements, because listing
            // the elements would consume it.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ENUMERATIONS_EQUAL_EXPECTED_NULL", prefix, actual));
        } else if (actual == null) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ENUMERATIONS_EQUAL_ACTUAL_NULL", prefix, expected));
        }

        // Traverse the two Enumerations together, comparing each element pair,
        // until one of them runs out of elements.
        int index = 0;

        // The loop stops as soon as either side runs out. Mismatched elements are reported before
        // any size mismatch.
        while (expected.hasMoreElements() && actual.hasMoreElements()) {
            Object expectedElement = expected.nextElement();
            Object actualElement = actual.nextElement();

            // Check for equality between the elements at this index.
            boolean elementsAreEqual;

            if (expectedElement == null) {
                // A null expected element only matches a null actual element. This avoids calling
                // equals() on null.
                elementsAreEqual = (actualElement == null);
            } else {
                // Equality is tested only as expected.equals(actual). The reverse direction is
                // never checked here.
                elementsAreEqual = expectedElement.equals(actualElement);
            }

            // If the element pair does not match, the Enumerations are
            // different.
            if (!elementsAreEqual) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ENUMERATIONS_EQUAL_ELEMENTS_UNEQUAL", prefix, index, expectedElement, actualElement));
            }

            // Increase the index and move onto the next element.
            index++;
        }

        // Traverse the rest of each Enumeration to determine their sizes.
        int firstSize = index;
        // Both Enumerations are drained to count the remaining elements, so neither can be reused
        // afterwards. For example, expected with 3 elements and actual with 5 leave index at 3 and
        // give sizes 3 and 5.
        while (expected.hasMoreElements()) {
            expected.nextElement();
            firstSize++;
        }
        int secondSize = index;
        while (actual.hasMoreElements()) {
            actual.nextElement();
            secondSize++;
        }

        // If the size of the two Enumerations does not match then
        // they are different.
        if (secondSize != firstSize) {
            // Equal elements over a shared prefix do not make equal Enumerations. Any extra
            // trailing element on either side fails here.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_ENUMERATIONS_EQUAL_WRONG_SIZE", prefix, firstSize, secondSize));
        }
    }

    /**
     * Asserts that the specified {@code Object}s are equal using the assertion
     * rules defined below.
     * <p>
     * The rules are:
     * <dl>
     * <dt>reflexive</dt>
     * <dd>{@code a.equals(a)} and {@code b.equals(b)} must both be
     * {@code true}.</dd>
     * <dt>symmetric</dt>
     * <dd>{@code a.equals(b)} and {@code b.equals(a)} must both be
     * {@code true}.</dd>
     * <dt>in accordance with a hashCode() method</dt>
     * <dd>The hashCode() method of {@code Object} a must result in the same
     * integer as that produced by the hashCode() method of {@code Object} b.</dd>
     * </dl>
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param a an {@code Object}
     * @param b an {@code Object}
     * 
     * @throws NullArgumentException if messagePrefix, a or b is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertObjectsEqual(String messagePrefix, Object a, Object b) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (a == null) {
            // Null a or b is rejected as an argument error, not treated as an unequal pair. This
            // keeps every equals() and hashCode() call below safe from NullPointerException.
            throw new NullArgumentException("a");
        } else if (b == null) {
            throw new NullArgumentException("b");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Test 1: Reflexive test for a.
        if (!a.equals(a)) {
            // The reflexive checks run first. A broken equals() is then reported for the object
            // itself, not as an inequality between a and b.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_EQUAL_FIRST_UNEQUAL", prefix, a));
        }

        // Test 1b: Reflexive test for b.
        if (!b.equals(b)) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_EQUAL_SECOND_UNEQUAL", prefix, b));
        }

        // Test 2: Symmetric test for a and b.
        if (!a.equals(b)) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_EQUAL_FIRST_NE_SECOND", prefix, a, b));
        }
        // Both directions are checked because an equals() that accepts subclasses or other types
        // can be true one way and false the other.
        if (!b.equals(a)) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_EQUAL_SECOND_NE_FIRST", prefix, b, a));
        }

        // Test 3: hashCode() equality for a and b.
        if (!(a.hashCode() == b.hashCode())) {
            // Hash codes are compared only once equality has been confirmed in both directions.
            // Equal objects must have equal hash codes.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_EQUAL_HASHCODES", prefix, a, b));
        }
    }

    /**
     * Asserts that the specified {@code Object}s are not equal, i.e. that
     * neither {@code a.equals(b)} nor {@code b.equals(a)} is {@code true}.
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param a an {@code Object}
     * @param b an {@code Object}
     * 
     * @throws NullArgumentException if messagePrefix, a or b is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see #assertObjectsEqual(String, Object, Object)
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertObjectsNotEqual(String messagePrefix, Object a, Object b) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (a == null) {
            // As in assertObjectsEqual, null a or b is an argument error, not a trivially unequal
            // pair.
            throw new NullArgumentException("a");
        } else if (b == null) {
            throw new NullArgumentException("b");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Test 1: Unequal test for a and b.
        if (a.equals(b)) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_NOT_EQUAL_FIRST_EQ_SECOND", prefix, a, b));
        }

        // Test 1b: Unequal test for b and a.
        if (b.equals(a)) {
            // Both directions are checked because an asymmetric equals() could report a.equals(b)
            // as false and b.equals(a) as true.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_OBJECTS_NOT_EQUAL_SECOND_EQ_FIRST", prefix, b, a));
        }
    }

    /**
     * Asserts that the value of the specified property in the specified
     * {@code Properties}, as returned by
     * {@link Properties#getProperty(String)}, is equal to the specified
     * expected value (which may be {@code null}).
     * 
     * @param messagePrefix a message to prefix to any failure information
     * @param propertyName the name of the property
     * @param expectedValue the expected property value
     * @param properties the {@code Properties} to look the property up in
     * 
     * @throws NullArgumentException if messagePrefix, propertyName or
     *             properties is {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or propertyName
     *             is empty or blank
     * @throws AssertionFailedError if the assertion failed
     */
    protected void assertPropertyValue(String messagePrefix, String propertyName, String expectedValue, Properties properties) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (propertyName == null) {
            throw new NullArgumentException("propertyName");
        } else if (StringUtilities.isEmptyOrBlank(propertyName)) {
            throw new EmptyStringArgumentException("propertyName");
        } else if (properties == null) {
            throw new NullArgumentException("properties");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // Get the property value from the properties.
        String actualValue = properties.getProperty(propertyName);

        // If the values do not match, fail.
        if (!ObjectUtilities.equals(expectedValue, actualValue)) {
            // ObjectUtilities.equals is used because expectedValue may be null, meaning the
            // property is expected to be absent. The message lists the actual value before the
            // expected value.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_PROPERTY_VALUE_INCORRECT", prefix, propertyName, actualValue, expectedValue));
        }
    }

    /**
     * Asserts that the specified {@code NullArgumentException} is not
     * {@code null} and that its {@code getArgumentName()} returns the
     * specified argument name.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param argumentName the name expected to identify the {@code null}
     *             argument
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or argumentName is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or argumentName
     *             is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see NullArgumentException#NullArgumentException(String)
     */
    protected void assertNullArgumentException(String messagePrefix, String argumentName, NullArgumentException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (argumentName == null) {
            throw new NullArgumentException("argumentName");
        } else if (StringUtilities.isEmptyOrBlank(argumentName)) {
            throw new EmptyStringArgumentException("argumentName");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // A null exception means the code under test did not throw. That is a test failure, not an
        // argument error.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_ARGUMENT_EXCEPTION_NULL", prefix, argumentName));
        } else {
            // Test that we have the correct argument name.
            if (!argumentName.equals(e.getArgumentName())) {
                // argumentName has already been checked as non-null, so equals() is called on it.
                // A null name inside the exception is then simply a mismatch.
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_ARGUMENT_EXCEPTION_INCORRECT", prefix, argumentName, e.getArgumentName()));
            }
        }
    }

    /**
     * Asserts that the specified {@code NullReturnedValueException} is not
     * {@code null} and that its {@code getMethodIdentifier()} returns the
     * specified method identifier.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param methodIdentifier the method name/identifier expected to be
     *             identified in the {@code NullReturnedValueException}
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or methodIdentifier is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or
     *             methodIdentifier is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see NullReturnedValueException#NullReturnedValueException(String)
     */
    protected void assertNullReturnedValueException(String messagePrefix, String methodIdentifier, NullReturnedValueException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (methodIdentifier == null) {
            throw new NullArgumentException("methodIdentifier");
        } else if (StringUtilities.isEmptyOrBlank(methodIdentifier)) {
            throw new EmptyStringArgumentException("methodIdentifier");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_RV_EXCEPTION_NULL", prefix, methodIdentifier));
        } else {
            // Test that we have the correct method name.
            if (!methodIdentifier.equals(e.getMethodIdentifier())) {
                // methodIdentifier has already been checked as non-null, so a null identifier
                // inside the exception is reported as a mismatch.
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_RV_EXCEPTION_INCORRECT", prefix, methodIdentifier, e.getMethodIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified {@code NullArgumentElementException} is not
     * {@code null} and that its {@code getArgumentName()} and
     * {@code getElementIdentifier()} return the specified values.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param argumentName an argument name expected to identify the argument
     *             containing the {@code null} element
     * @param elementIdentifier the element identifier expected to identify the
     *             offending {@code null} element
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or argumentName is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or argumentName
     *             is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see NullArgumentElementException#NullArgumentElementException(String,
     *      String)
     */
    protected void assertNullArgumentElementException(String messagePrefix, String argumentName, String elementIdentifier, NullArgumentElementException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (argumentName == null) {
            throw new NullArgumentException("argumentName");
        } else if (StringUtilities.isEmptyOrBlank(argumentName)) {
            throw new EmptyStringArgumentException("argumentName");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // elementIdentifier is not validated and may be null. A null value expects the exception
        // to carry a null element identifier.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_ARGUMENT_ELEMENT_EXCEPTION_NULL", prefix, argumentName, elementIdentifier));
        } else {
            // Test that argument name and element identifier are both correct.
            if (!argumentName.equals(e.getArgumentName())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_ARGUMENT_ELEMENT_EXCEPTION_NAME_INCORRECT", prefix, argumentName, e.getArgumentName()));
            }
            // The element identifier is compared null-safely and only after the argument name
            // matches. A wrong name is reported first.
            if (!ObjectUtilities.equals(elementIdentifier, e.getElementIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_ARGUMENT_ELEMENT_EXCEPTION_ID_INCORRECT", prefix, elementIdentifier, e.getElementIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified {@code NullReturnedValueElementException} is
     * not {@code null} and that its {@code getMethodIdentifier()} and
     * {@code getElementIdentifier()} return the specified values.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param methodIdentifier the method name/identifier expected to be
     *             identified in the {@code NullReturnedValueElementException}
     * @param elementIdentifier the element identifier expected to be identified
     *             in the {@code NullReturnedValueElementException}
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or methodIdentifier is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or
     *             methodIdentifier is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see NullReturnedValueElementException#NullReturnedValueElementException(String,
     *      String)
     */
    protected void assertNullReturnedValueElementException(String messagePrefix, String methodIdentifier, String elementIdentifier, NullReturnedValueElementException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (methodIdentifier == null) {
            throw new NullArgumentException("methodIdentifier");
        } else if (StringUtilities.isEmptyOrBlank(methodIdentifier)) {
            throw new EmptyStringArgumentException("methodIdentifier");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // elementIdentifier may be null and is compared null-safely below, after the method
        // identifier.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_RV_ELEMENT_EXCEPTION_NULL", prefix, methodIdentifier, elementIdentifier));
        } else {
            // Test that method identifier and element identifier are both
            // correct.
            if (!methodIdentifier.equals(e.getMethodIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_RV_ELEMENT_EXCEPTION_NAME_INCORRECT", prefix, methodIdentifier, e.getMethodIdentifier()));
            }
            // The element identifier is checked only after the method identifier matches, so at
            // most one mismatch is reported.
            if (!ObjectUtilities.equals(elementIdentifier, e.getElementIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_NULL_RV_ELEMENT_EXCEPTION_ID_INCORRECT", prefix, elementIdentifier, e.getElementIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified {@code EmptyArgumentException} is not
     * {@code null} and that its {@code getArgumentName()} returns the
     * specified argument name.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param argumentName the name expected to identify the empty argument
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or argumentName is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or argumentName
     *             is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see EmptyArgumentException#EmptyArgumentException(String)
     */
    protected void assertEmptyArgumentException(String messagePrefix, String argumentName, EmptyArgumentException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (argumentName == null) {
            throw new NullArgumentException("argumentName");
        } else if (StringUtilities.isEmptyOrBlank(argumentName)) {
            throw new EmptyStringArgumentException("argumentName");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // A null exception means nothing was thrown, which fails the assertion.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_ARGUMENT_EXCEPTION_NULL", prefix, argumentName));
        } else {
            // Test that we have the correct argument name.
            if (!argumentName.equals(e.getArgumentName())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_ARGUMENT_EXCEPTION_INCORRECT", prefix, argumentName, e.getArgumentName()));
            }
        }
    }

    /**
     * Asserts that the specified {@code EmptyReturnedValueException} is not
     * {@code null} and that its {@code getMethodIdentifier()} returns the
     * specified method identifier.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param methodIdentifier the method name/identifier expected to be
     *             identified in the {@code EmptyReturnedValueException}
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or methodIdentifier is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or
     *             methodIdentifier is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see EmptyReturnedValueException#EmptyReturnedValueException(String)
     */
    protected void assertEmptyReturnedValueException(String messagePrefix, String methodIdentifier, EmptyReturnedValueException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (methodIdentifier == null) {
            throw new NullArgumentException("methodIdentifier");
        } else if (StringUtilities.isEmptyOrBlank(methodIdentifier)) {
            throw new EmptyStringArgumentException("methodIdentifier");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // A null exception means nothing was thrown, which fails the assertion.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_RV_EXCEPTION_NULL", prefix, methodIdentifier));
        } else {
            // Test that we have the correct method name.
            if (!methodIdentifier.equals(e.getMethodIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_RV_EXCEPTION_INCORRECT", prefix, methodIdentifier, e.getMethodIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified {@code EmptyStringArgumentException} is not
     * {@code null} and that its {@code getArgumentName()} returns the
     * specified argument name.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param argumentName the name expected to identify the empty string
     *             argument
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or argumentName is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or argumentName
     *             is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see EmptyStringArgumentException#EmptyStringArgumentException(String)
     */
    protected void assertEmptyStringArgumentException(String messagePrefix, String argumentName, EmptyStringArgumentException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (argumentName == null) {
            throw new NullArgumentException("argumentName");
        } else if (StringUtilities.isEmptyOrBlank(argumentName)) {
            throw new EmptyStringArgumentException("argumentName");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // A null exception means nothing was thrown, which fails the assertion.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_ARGUMENT_EXCEPTION_NULL", prefix, argumentName));
        } else {
            // Test that we have the correct argument name.
            if (!argumentName.equals(e.getArgumentName())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_ARGUMENT_EXCEPTION_INCORRECT", prefix, argumentName, e.getArgumentName()));
            }
        }
    }

    /**
     * Asserts that the specified {@code EmptyStringReturnedValueException} is
     * not {@code null} and that its {@code getMethodIdentifier()} returns the
     * specified method identifier.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param methodIdentifier the method name/identifier expected to be
     *             identified in the {@code EmptyStringReturnedValueException}
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or methodIdentifier is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or
     *             methodIdentifier is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see EmptyStringReturnedValueException#EmptyStringReturnedValueException(String)
     */
    protected void assertEmptyStringReturnedValueException(String messagePrefix, String methodIdentifier, EmptyStringReturnedValueException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (methodIdentifier == null) {
            throw new NullArgumentException("methodIdentifier");
        } else if (StringUtilities.isEmptyOrBlank(methodIdentifier)) {
            throw new EmptyStringArgumentException("methodIdentifier");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // A null exception means nothing was thrown, which fails the assertion.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_RV_EXCEPTION_NULL", prefix, methodIdentifier));
        } else {
            // Test that we have the correct method name.
            if (!methodIdentifier.equals(e.getMethodIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_RV_EXCEPTION_INCORRECT", prefix, methodIdentifier, e.getMethodIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified {@code EmptyStringArgumentElementException}
     * is not {@code null} and that its {@code getArgumentName()} and
     * {@code getElementIdentifier()} return the specified values.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param argumentName an argument name expected to identify the argument
     *             containing the empty string element
     * @param elementIdentifier the element identifier expected to identify the
     *             offending empty string element
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or argumentName is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or argumentName
     *             is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see EmptyStringArgumentElementException#EmptyStringArgumentElementException(String,
     *      String)
     */
    protected void assertEmptyStringArgumentElementException(String messagePrefix, String argumentName, String elementIdentifier, EmptyStringArgumentElementException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (argumentName == null) {
            throw new NullArgumentException("argumentName");
        } else if (StringUtilities.isEmptyOrBlank(argumentName)) {
            throw new EmptyStringArgumentException("argumentName");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // elementIdentifier is not validated and may be null. It is compared null-safely below.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_ARGUMENT_ELEMENT_EXCEPTION_NULL", prefix, argumentName, elementIdentifier));
        } else {
            // Test that argument name and element identifier are both correct.
            if (!argumentName.equals(e.getArgumentName())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_ARGUMENT_ELEMENT_EXCEPTION_NAME_INCORRECT", prefix, argumentName, e.getArgumentName()));
            }
            if (!ObjectUtilities.equals(elementIdentifier, e.getElementIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_ARGUMENT_ELEMENT_EXCEPTION_ID_INCORRECT", prefix, elementIdentifier, e.getElementIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified
     * {@code EmptyStringReturnedValueElementException} is not {@code null}
     * and that its {@code getMethodIdentifier()} and
     * {@code getElementIdentifier()} return the specified values.
     * 
     * @param messagePrefix a message to prefix to any test failure information
     * @param methodIdentifier the method name/identifier expected to be
     *             identified in the {@code EmptyStringReturnedValueElementException}
     * @param elementIdentifier the element identifier expected to be identified
     *             in the {@code EmptyStringReturnedValueElementException}
     * @param e the exception to test
     * 
     * @throws NullArgumentException if messagePrefix or methodIdentifier is
     *             {@code null}
     * @throws EmptyStringArgumentException if messagePrefix or
     *             methodIdentifier is empty or blank
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see EmptyStringReturnedValueElementException#EmptyStringReturnedValueElementException(String,
     *      String)
     */
    protected void assertEmptyStringReturnedValueElementException(String messagePrefix, String methodIdentifier, String elementIdentifier, EmptyStringReturnedValueElementException e) {
        // Basic argument null/empty checks.
        if (messagePrefix == null) {
            throw new NullArgumentException("messagePrefix");
        } else if (StringUtilities.isEmptyOrBlank(messagePrefix)) {
            throw new EmptyStringArgumentException("messagePrefix");
        } else if (methodIdentifier == null) {
            throw new NullArgumentException("methodIdentifier");
        } else if (StringUtilities.isEmptyOrBlank(methodIdentifier)) {
            throw new EmptyStringArgumentException("methodIdentifier");
        }

        String prefix = StringUtilities.trimWhitespaces(messagePrefix);

        // elementIdentifier is not validated and may be null. It is compared null-safely below.
        if (e == null) {
            // No exception.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_RV_ELEMENT_EXCEPTION_NULL", prefix, methodIdentifier, elementIdentifier));
        } else {
            // Test that method identifier and element identifier are both
            // correct.
            if (!methodIdentifier.equals(e.getMethodIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_RV_ELEMENT_EXCEPTION_NAME_INCORRECT", prefix, methodIdentifier, e.getMethodIdentifier()));
            }
            if (!ObjectUtilities.equals(elementIdentifier, e.getElementIdentifier())) {
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_EMPTY_STRING_RV_ELEMENT_EXCEPTION_ID_INCORRECT", prefix, elementIdentifier, e.getElementIdentifier()));
            }
        }
    }

    /**
     * Asserts that the specified {@code Exception} is an unchecked exception,
     * i.e. is an instance of {@code RuntimeException}.
     * 
     * @param exception the {@code Exception} to test
     * 
     * @throws NullArgumentException if exception is {@code null}
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertIsUncheckedException(Exception exception) {
        // Null reference test.
        if (exception == null) {
            throw new NullArgumentException("exception");
        }

        // Non-RuntimeException test.
        if (!(RuntimeException.class.isInstance(exception))) {
            // isInstance also accepts subclasses, so any RuntimeException subtype passes.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_IS_UNCHECKED_EXCEPTION_FAILED", exception));
        }
    }

    /**
     * Asserts that the specified {@code Exception} is a checked exception,
     * i.e. is not an instance of {@code RuntimeException}.
     * 
     * @param exception the {@code Exception} to test
     * 
     * @throws NullArgumentException if exception is {@code null}
     * @throws AssertionFailedError if the assertion failed
     * 
     * @see junit.framework.AssertionFailedError#AssertionFailedError(String)
     */
    protected void assertIsCheckedException(Exception exception) {
        // Null reference test.
        if (exception == null) {
            throw new NullArgumentException("exception");
        }

        // RuntimeException test.
        if (RuntimeException.class.isInstance(exception)) {
            // Only RuntimeException subtypes fail. Any other Exception, including a plain
            // Exception, passes.
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_IS_CHECKED_EXCEPTION_FAILED", exception));
        }
    }

    /**
     * Asserts that the specified {@code Throwable} is what is expected
     * for the specified arguments, as follows:
     * <ul>
     * <li>the {@code Throwable} must be copyable via serialization.</li>
     * <li>the {@code Throwable} and its serialized copy must both be of
     * exactly the specified class.</li>
     * <li>the {@code Throwable} and its serialized copy must both have the
     * specified message (or, when {@code null} is specified, a {@code null}
     * message).</li>
     * <li>the {@code Throwable} and its serialized copy must both have no
     * {@code cause} if {@code null} was specified for the cause class, or
     * otherwise a {@code cause} of exactly the specified class.</li>
     * </ul>
     * If any of the above are not true then an {@code AssertionFailedError}
     * is thrown.
     * 
     * @param instance the {@code Throwable} instance to test
     * @param expectedClass the expected {@code Class} of the
     *             {@code Throwable}
     * @param expectedMessage the expected message, or {@code null} if no
     *             message is expected
     * @param expectedCauseClass the {@code Class} of the expected {@code cause},
     *             or {@code null} if no {@code cause} is expected
     * 
     * @throws NullArgumentException if instance or expectedClass is
     *             {@code null}
     * @throws AssertionFailedError if the assertion failed
     */
    public void assertThrowableIsCorrect(Throwable instance, Class<? extends Throwable> expectedClass, String expectedMessage, Class<? extends Throwable> expectedCauseClass) {
        // Basic argument null/empty checks.
        if (instance == null) {
            throw new NullArgumentException("instance");
        } else if (expectedClass == null) {
            throw new NullArgumentException("expectedClass");
        }

        // The string is taken once from the original so both checked copies are described by the
        // same text in failure messages.
        String instanceString = instance.toString();

        // The specified instance and its copy made by serialization, each with
        // a description for use in failure messages.
        String[] messages = new String[2];
        Throwable[] throwables = new Throwable[2];

        // The specified instance.
        messages[0] = instanceString;
        throwables[0] = instance;

        // The same instance, after copying via serialization and
        // deserialization.
        try {
            // Only an AssertionFailedError from the copy is rewrapped with the instance
            // description. Any other exception from TestCaseUtilities propagates unchanged.
            throwables[1] = (Throwable) TestCaseUtilities.copyBySerialization(instance);
            // The copy is labelled "copy of" followed by the original's description, so failure
            // messages show which of the two failed.
            messages[1] = "copy of" + TextUtilities.SINGLE_SPACE + instanceString;
        } catch (AssertionFailedError ex) {
            throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_SERIALIZATION_FAILED", instanceString, ex.getMessage()));
        }

        // Analyze each Throwable as appropriate.
        for (int index = 0; index < throwables.length; index++) {
            // Class test.
            if (throwables[index].getClass() != expectedClass) {
                // The class must match exactly. A subclass of expectedClass fails, unlike an
                // instanceof test. The original at index 0 is checked before its copy.
                throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_INCORRECT_CLASS", messages[index], expectedClass.getName()));
            }

            // Message test.
            String message = throwables[index].getMessage();

            if (expectedMessage == null) {
                // Expect a null message back.
                if (message != null) {
                    // A null expectedMessage demands a null message. An empty message still fails.
                    throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_UNEXPECTED_MESSAGE", messages[index]));
                }
            } else {
                // Expect the same message back.
                if (message == null) {
                    throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_NULL_MESSAGE", messages[index], expectedMessage));
                } else if (!message.equals(expectedMessage)) {
                    // Messages are compared exactly, so a difference in case or whitespace fails.
                    throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_INCORRECT_MESSAGE", messages[index], message, expectedMessage));
                }
            }

            // Cause tests.
            Throwable cause = throwables[index].getCause();

            if (expectedCauseClass == null) {
                // Expect no cause.
                if (cause != null) {
                    // A null expectedCauseClass demands that the cause is absent, both on the
                    // original and after serialization.
                    throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_UNEXPECTED_CAUSE", messages[index], cause));
                }
            } else {
                // Expect a specific cause.
                if (cause == null) {
                    throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_NULL_CAUSE", messages[index], expectedCauseClass.getName()));
                }

                // Class test.
                if (cause.getClass() != expectedCauseClass) {
                    // The cause's class must match exactly, so a subclass fails. Only the cause's
                    // class is checked; its message and its own cause are not.
                    throw new AssertionFailedError(OpenBraceTestCase.MESSAGES.getMessage("ASSERT_THROWABLE_INCORRECT_CAUSE_CLASS", messages[index], cause, expectedCauseClass.getName()));
                }
            }
        }
    }

    /**
     * Generates a {@code String} containing all possible US-ASCII characters,
     * from codepoint 0 (hex 0x00) to {@link #HIGHEST_US_ASCII_CODEPOINT} (0x7f)
     * inclusive, in order.
     * 
     * @return Returns a {@code String} containing all possible US-ASCII
     *             characters.
     */
    private static String generateAllUsAsciiCharacters() {
        StringBuilder buffer = new StringBuilder();
        // HIGHEST_US_ASCII_CODEPOINT is a compile-time constant, so it already holds 127 when this
        // runs during static initialisation, even though ALL_US_ASCII is initialised first. The
        // bound is inclusive, so the result has 128 chars: indexes 0 to 127, each holding the char
        // of that codepoint.
        for (int index = 0; index <= OpenBraceTestCase.HIGHEST_US_ASCII_CODEPOINT; index++) {
            buffer.append((char)index);
        }
        String returnedString = buffer.toString();
        return returnedString;
    }

    /**
     * Generates a {@code String} containing all possible ISO-8859-1
     * characters, from codepoint 0 (hex 0x00) to
     * {@link #HIGHEST_ISO_8859_1_CODEPOINT} (0xff) inclusive, in order.
     * 
     * @return Returns a {@code String} containing all possible ISO-8859-1
     *             characters.
     */
    private static String generateAllISO88591Characters() {
        StringBuilder buffer = new StringBuilder();
        // HIGHEST_ISO_8859_1_CODEPOINT is a compile-time constant, so it is usable here during
        // static initialisation. The bound is inclusive, giving 256 chars. Every value up to 255
        // fits in one UTF-16 char, so the cast keeps each codepoint unchanged.
        for (int index = 0; index <= OpenBraceTestCase.HIGHEST_ISO_8859_1_CODEPOINT; index++) {
            buffer.append((char)index);
        }
        String returnedString = buffer.toString();
        return returnedString;
    }
}
