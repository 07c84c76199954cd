package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.io.SystemReadableResource;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obcommon.util.ArrayUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Locale;

import junit.framework.AssertionFailedError;

/**
 * This common utilities class contains static utility methods for use by test
 * methods in test cases.
 */
public final class TestCaseUtilities {

    /**
     * A resource bundle messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(TestCaseUtilities.class);

    public static int z;

    /**
     * This constructor is private, to prevent instances of this class. This
     * class only contains static methods.
     */
    private TestCaseUtilities() {
        /* Do nothing. */
    }

    /**
     * Exercises the specified enumeration type's <code>valueOf</code> static
     * method, passing various probably-invalid values. The intention is to
     * expose any defects with the <code>valueOf</code> method of the specified
     * enumeration type.
     * <p>
     * This method calls <code>valueOf</code> using the first constant of the
     * specified enumeration type. It tests a &quot;blocking&quot; string (a
     * string which matches precisely the constant's name), a &quot;case
     * changing&quot; string (the constant's name converted entirely to lower
     * case if its first character is upper case, otherwise entirely to upper
     * case), a &quot;trailing whitespace&quot; string (the constant's name
     * with an additional trailing space character) and a &quot;leading
     * whitespace&quot; string (the constant's name with an additional leading
     * space character).
     * <p>
     * <strong>Note:</strong> This method will not result in a test failure (or
     * assertion failure) if the specified enumeration type's <code>valueOf</code>
     * method returns incorrect results. It can't determine whether the
     * implementation is correct or not. This method can only help by trying to
     * get the <code>valueOf</code> method to behave in a sufficiently strange
     * way.
     * <p>
     * <strong>Note:</strong> This method intentionally uses reflection to
     * interact with the specified enumeration type.
     * <p>
     * Any exception thrown by the <code>valueOf</code> method itself reaches
     * this method wrapped in an {@link InvocationTargetException}, which is
     * ignored. This method throws {@link AssertionFailedError} if anything
     * else fails, for example if the <code>valueOf</code> method can't be
     * obtained or invoked.
     * <p>
     * <strong>Preconditions:</strong> <code>enumType</code> must not be
     * <code>null</code> and must have one or more constants.
     * 
     * @param enumType
     *        the type of enumeration to be tested.
     * 
     * @throws NullArgumentException
     *         if argument is null.
     * @throws IllegalArgumentException
     *         if specified enumeration type has no defined values.
     * @throws AssertionFailedError
     *         if an unexpected failure occurs.
     */
    public static void exerciseEnumerationTypeValueOf(
            final Class<? extends Enum<?>> enumType) {
        // The null check comes first, because getEnumConstants() would throw NullPointerException
        // on a null type.
        if (enumType == null) {
            throw new NullArgumentException("enumType");
        }

        /*
         * The specified enumeration type must have one or more defined
         * constants because otherwise there's no point in trying to call its
         * valueOf method.
         */
        final Enum<?>[] enumConstants = enumType.getEnumConstants();
        // getEnumConstants() returns an empty array for an enum with no constants, so both null
        // and empty are rejected.
        if (!ArrayUtilities.isNonNullAndNonEmpty(enumConstants)) {
            throw new IllegalArgumentException(MESSAGES.getMessage(
                    "ASSERT_ENUM_TYPE_NO_VALUES", enumType.getName()));
        }

        /*
         * Use reflection to get valueOf, which is not available through an
         * unbound enumeration type.
         */
        try {
            /* Exercise toString on the first constant too. */
            enumConstants[0].toString();

            /* Obtain the valueOf method for later calls to it. */
            final Method valueOf =
                    enumType.getMethod("valueOf", String.class);

            /* blockingName matches precisely the first constant's name. */
            final String blockingName = enumConstants[0].name();
            /*
             * caseChangingName is the blocking name converted entirely to the
             * other case. Assume that the first character of the blocking
             * name is either upper case or lower case and therefore the other
             * case should be used instead. Note that this is wrong if the
             * character has no case.
             */
            final String caseChangingName;
            // codePointAt(0) is safe because enum constant names are never empty.
            if (Character.isUpperCase(blockingName.codePointAt(0))) {
                // The default locale is used, so the case-changed name can differ between machines
                // with different locales.
                caseChangingName =
                        blockingName.toLowerCase(Locale.getDefault());
            } else {
                caseChangingName =
                        blockingName.toUpperCase(Locale.getDefault());
            }
            /* trailingWhitespaceName has one space at the end. */
            final String trailingWhitespaceName =
                    blockingName
                            + String.valueOf(TextUtilities.SINGLE_SPACE);
            /* leadingWhitespaceName has one space at the start. */
            final String leadingWhitespaceName =
                    String.valueOf(TextUtilities.SINGLE_SPACE)
                            + blockingName;

            /*
             * Call valueOf with each of the four strings, ignoring its return
             * value and any exception it throws itself.
             */
            for (final String nextNameToTry : new String[] {blockingName,
                    caseChangingName, trailingWhitespaceName,
                    leadingWhitespaceName }) {
                // Each name is tried on its own, so one name throwing does not skip the rest.
                try {
                    // The target is null because valueOf is static.
                    valueOf.invoke(null, nextNameToTry);
                } catch (final InvocationTargetException e) {
                    /* valueOf itself threw an exception; this is ignored. */
                    SystemUtilities.ignoreException(e);
                }
            }
        } catch (final Throwable e) {
            /*
             * Catch any other Throwable, e.g. from the reflection calls, and
             * create an AssertionFailedError accordingly.
             */
            throw new AssertionFailedError(MESSAGES.getMessage(
                    "ASSERT_ENUM_TYPE_FAILED", enumType.getName(), e));
        }
    }

    /**
     * Writes data from a specified resource loaded from the classpath.
     * <p>
     * The specified resource is loaded using {@link SystemReadableResource}.
     * <p>
     * This method calls {@link InputStream#close} on the resource as soon as
     * writing is complete or error occurs, ensuring temporary resources are
     * closed. However, it does <em>not</em> call {@link OutputStream#close} nor
     * {@link java.io.Flushable#flush}.
     * <p>
     * Note that if this method throws an exception, data might still have been
     * written.
     * 
     * @param resourcePackage
     *        the package containing the resource.
     * @param simpleResourceName
     *        the name of the resource within the package.
     * @param out
     *        the output to receive the data.
     * 
     * @throws NullArgumentException
     *         if first, second or third argument is null.
     * @throws EmptyStringArgumentException
     *         if second argument is empty or blank.
     * @throws IOException
     *         if an I/O error occurs.
     */
    public static void writeFromResource(final Package resourcePackage,
            final String simpleResourceName, final OutputStream out)
            throws IOException {

        // All arguments are checked before any resource is opened, so a bad argument never leaves
        // a stream open.
        if (resourcePackage == null) {
            throw new NullArgumentException("resourcePackage");
        }
        if (simpleResourceName == null) {
            throw new NullArgumentException("simpleResourceName");
        }
        // This check comes after the null check because isEmptyOrBlank is only called on a
        // non-null name.
        if (StringUtilities.isEmptyOrBlank(simpleResourceName)) {
            throw new EmptyStringArgumentException("simpleResourceName");
        }
        // The output is checked before the resource is opened, so a null output never leaves an
        // input stream open.
        if (out == null) {
            throw new NullArgumentException("out");
        }

        /*
         * Determine the full resource name to be loaded (the package path
         * followed by the simple resource name).
         */
        final String fullResourceName =
                resourcePackage.getName().replace('.', '/') + '/'
                        + simpleResourceName;

        /*
         * Exceptions are propagated to the caller.
         */
        final InputStream resourceInputStream =
                new SystemReadableResource(fullResourceName)
                        .getInputStream(true);

        // The input stream is opened before this try, so if opening it fails there is nothing to
        // close.
        try {
            /* Copy the resource stream directly to output. */
            IOUtilities.copyStream(resourceInputStream, out);
        } finally {
            /* The resource input stream must be closed as soon as possible. */
            resourceInputStream.close();
        }
    }

    /**
     * Creates a copy of a specified {@code Serializable} object, using
     * serialization.
     * <p>
     * This method serializes the specified object to an in-memory stream and
     * then deserializes a copy from the serialized form.
     * <p>
     * If an {@link AssertionFailedError} is thrown, it is likely to be because
     * the specified object or one of its members is not actually serializable,
     * or because there is a bug in the specified object's or one of its
     * members' implementation of the <code>readObject</code> and
     * <code>writeObject</code> methods (or <code>readResolve</code> and
     * <code>writeReplace</code> methods).
     * 
     * @param original
     *        the object to be copied.
     * 
     * @return the copied object.
     * 
     * @throws NullArgumentException
     *         if argument is null.
     * @throws AssertionFailedError
     *         if serialization or deserialization fails due to an exception
     *         being thrown.
     */
    public static Object copyBySerialization(final Serializable original) {

        // The null check comes first because the failure messages call original.getClass().
        if (original == null) {
            throw new NullArgumentException("original");
        }

        /*
         * Note the AssertionFailedError being thrown in each case would
         * indicate that an object isn't (correctly) Serializable or
         * Externalizable.
         */

        byte[] serializedForm = null;
        // The byte stream is declared outside the try so it can be read after the try has
        // completed.
        final ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        // The object stream is never flushed or closed here, and the bytes are read from the byte
        // stream after the try.
        try {
            final ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(original);
        } catch (final Throwable e) {
            // Only the exception's text goes into the message; the original exception is not
            // attached as the cause.
            throw new AssertionFailedError(MESSAGES.getMessage(
                    "SERIALIZATION_FAILED", original.getClass().getName(),
                    e.toString()));
        }

        // If writing failed, the method has already thrown, so this line is never reached with a
        // partial write.
        serializedForm = byteArrayOutputStream.toByteArray();

        Object deserialized = null;

        // Deserializing from a fresh stream means the copy shares no references with the original.
        try {
            final InputStream byteArrayInputStream =
                    new ByteArrayInputStream(serializedForm);
            final ObjectInputStream objectInputStream =
                    new ObjectInputStream(byteArrayInputStream);
            // A readResolve on the original's class can make this return a different object from a
            // plain copy.
            deserialized = objectInputStream.readObject();
        } catch (final Throwable e) {
            // Only the exception's text goes into the message; the original exception is not
            // attached as the cause.
            throw new AssertionFailedError(MESSAGES.getMessage(
                    "DESERIALIZATION_FAILED", original.getClass().getName(),
                    e.toString()));
        }

        // The result is not cast, so callers need to cast it back to the original's type.
        return deserialized;
    }

    /**
     * Generates a &quot;hex sequence&quot; representation of the specified
     * string, suitable for including in a test failure message.
     * <p>
     * This is useful in test assertions, for presenting a string comparison
     * failure message. It will help to bring a non-ASCII problem to light
     * (for example, a difference between two non-ASCII characters).
     * <p>
     * For example, a string consisting of the character U+F822 followed by
     * <code>0</code> and <code>$</code> would result in the following
     * &quot;hex sequence&quot; string, with the word <code>hex</code> followed
     * by three space-separated groups of four hex digits:
     * <p>
     * <code>&quot;hex f822 0030 0024&quot;</code>
     * <p>
     * The input string is treated as if it were a raw string of 16-bit
     * characters. An empty string is returned unchanged.
     * 
     * @param stringIn
     *        a non-null string.
     * 
     * @return a &quot;hex sequence&quot; representation of the specified
     * string.
     * 
     * @throws NullArgumentException
     *         if argument is null.
     */
    public static String toHexString(final String stringIn) {

        // The reported argument name is "s" rather than the parameter's name.
        if (stringIn == null) {
            throw new NullArgumentException("s");
        }

        /*
         * Don't return a hex string for a zero length string, because the
         * symbol "hex" would be misleading.
         */
        if (stringIn.length() < 1) {
            // An empty input returns that same string instance.
            return stringIn;
        }

        // Each character adds five output characters: a space and four hex digits.
        final StringBuilder stringOutBuilder = new StringBuilder();
        stringOutBuilder.append("hex");
        // This works on UTF-16 units, so a supplementary character comes out as two groups for its
        // surrogate pair.
        for (final char inputStringCharacter : stringIn.toCharArray()) {
            stringOutBuilder.append(' ');
            // Integer.toHexString gives lowercase digits with no padding, so '0' gives "30".
            final String hexString = Integer
                    .toHexString(inputStringCharacter);
            // A char is at most 0xffff, so this is always between 0 and 3; "30" needs 2 zeros,
            // giving "0030".
            int requiredLeadingZeros = 4 - hexString.length();
            /*
             * Append any leading zeros that are required to pad to four
             * characters.
             */
            while (requiredLeadingZeros > 0) {
                stringOutBuilder.append('0');
                requiredLeadingZeros = requiredLeadingZeros - 1;
            }
            /* Append the actual hex digits. */
            stringOutBuilder.append(hexString);
        }

        return stringOutBuilder.toString();
    }

    /**
     * This method sets a field's value in an arbitrary object, using reflection
     * to access an otherwise-inaccessible field. This is useful in unit tests
     * to &quot;adjust&quot; objects to make them behave as needed.
     * <p>
     * This method calls {@link Field#setAccessible} so that it can set the
     * value of a <code>private</code> or <code>package</code>-private field.
     * <p>
     * If the field can't be set, an exception is thrown to fail the test case
     * that invoked this method.
     * <p>
     * <code>targetClass</code> must specify the class that declares the field
     * (rather than a subclass).
     * <p>
     * <code>fieldName</code> must specify the name of the field in the
     * <code>targetClass</code> that is to be &quot;adjusted&quot; (in other
     * words, if this method is used for &quot;adjusting&quot; a field of a
     * superclass, the superclass must be specified).
     * <p>
     * <code>instance</code> must be an instance of the specified
     * <code>targetClass</code> that is to be &quot;adjusted&quot;.
     * <p>
     * <strong>Note:</strong> No attempt was made to optimise this method's
     * performance.
     * 
     * @param <T>
     *        the class type or superclass of the class whose field is to be
     *        &quot;adjusted&quot;.
     * 
     * @param targetClass
     *        the class (or superclass) whose field is to be
     *        &quot;adjusted&quot;.
     * @param fieldName
     *        the name of the field to be &quot;adjusted&quot; in the
     *        specified instance.
     * @param instance
     *        the instance containing the field.
     * @param newValue
     *        the value to be set on the field (must be assignable to the
     *        field's type).
     * 
     * @throws AssertionFailedError
     *         if the field cannot be set successfully.
     * @throws NullArgumentException
     *         if first, second or third argument is null.
     * @throws EmptyStringArgumentException
     *         if second argument is empty or blank.
     */
    public static <T> void setInternalField(final Class<? super T> targetClass,
            final String fieldName, final T instance, final Object newValue) {

        // All arguments are checked before reflection; newValue may be null.
        if (targetClass == null) {
            throw new NullArgumentException("targetClass");
        }
        if (fieldName == null) {
            throw new NullArgumentException("fieldName");
        }
        // This check comes after the null check because isEmptyOrBlank is only called on a
        // non-null name.
        if (StringUtilities.isEmptyOrBlank(fieldName)) {
            throw new EmptyStringArgumentException("fieldName");
        }
        if (instance == null) {
            throw new NullArgumentException("instance");
        }

        // Stays null only if the lookup fails, and that path always throws.
        Field field = null;
        /* Get the field for the specified class and field name. */
        try {
            // getDeclaredField does not search superclasses, which is why the class that declares
            // the field must be given.
            field = targetClass.getDeclaredField(fieldName);
        } catch (final NoSuchFieldException e) {
            // newValue and instance are put into the message through their string forms.
            final String message =
                    MESSAGES.getMessage("SPECIFIED_FIELD_NOT_FOUND",
                            targetClass.getName(), fieldName, newValue,
                            instance);
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            // The cause is attached so the original reflection exception stays visible in the
            // failure.
            assertionFailedError.initCause(e);
            throw assertionFailedError;
        }
        /*
         * Allow setting a non-public field value, like one which was declared
         * private.
         */
        TestCaseUtilities.setAccessible(field);
        /*
         * Set the value in the field. If the field is declared to be static
         * then instance is ignored. Catch possible exceptions.
         */
        try {
            // For a static final field, set throws IllegalAccessException even after
            // setAccessible, and that is reported below.
            field.set(instance, newValue);
        } catch (final IllegalAccessException e) {
            final String message =
                    MESSAGES.getMessage("SPECIFIED_FIELD_NOT_ACCESSIBLE",
                            targetClass.getName(), fieldName, newValue,
                            instance);
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            assertionFailedError.initCause(e);
            throw assertionFailedError;
        } catch (final IllegalArgumentException e) {
            final String message =
                    MESSAGES.getMessage("SPECIFIED_FIELD_CANNOT_BE_SET",
                            targetClass.getName(), fieldName, newValue,
                            instance, e);
            final AssertionFailedError assertionFailedError =
                    new AssertionFailedError(message);
            assertionFailedError.initCause(e);
            throw assertionFailedError;
        }
    }

    /**
     * Uses the {@link AccessController#doPrivileged} method to call a
     * {@link Method#setAccessible(boolean)} method with an argument of
     * {@code true}.
     * <p>
     * The method argument would normally be a non-public method for which
     * security checks would normally fail. It doesn't <em>have</em> to be
     * non-public.
     * <p>
     * <strong>Note:</strong> If a security manager is installed, this method
     * requires the &quot;suppressAccessChecks&quot;
     * {@link java.lang.reflect.ReflectPermission}.
     * 
     * @param method
     *        the method for which accessibility is to be set.
     * 
     * @throws SecurityException
     *         if the accessibility can't be set.
     * @throws NullArgumentException
     *         if argument is null.
     */
    public static void setAccessible(final Method method) {
        if (method == null) {
            throw new NullArgumentException("method");
        }

        // doPrivileged runs the call with this class's own permissions instead of the permissions
        // of every caller on the stack.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // Any SecurityException from this call passes out of doPrivileged unchanged.
                method.setAccessible(true);
                return null; /* Nothing to return. */
            }
        });

    }

    /**
     * Uses the {@link AccessController#doPrivileged} method to call a
     * {@link Field#setAccessible(boolean)} method with an argument of
     * {@code true}.
     * <p>
     * The field argument would normally be a non-public field for which
     * security checks would normally fail. It doesn't <em>have</em> to be
     * non-public.
     * <p>
     * <strong>Note:</strong> If a security manager is installed, this method
     * requires the &quot;suppressAccessChecks&quot;
     * {@link java.lang.reflect.ReflectPermission}.
     * 
     * @param field
     *        the field for which accessibility is to be set.
     * 
     * @throws SecurityException
     *         if the accessibility can't be set.
     * @throws NullArgumentException
     *         if argument is null.
     */
    public static void setAccessible(final Field field) {
        if (field == null) {
            throw new NullArgumentException("field");
        }

        // doPrivileged runs the call with this class's own permissions instead of the permissions
        // of every caller on the stack.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // Any SecurityException from this call passes out of doPrivileged unchanged.
                field.setAccessible(true);
                return null; /* Nothing to return. */
            }
        });

    }

    /**
     * This method generates a string of the required length. The first
     * character is {@code 'A'}, the last character is {@code 'Z'} and all
     * other characters are {@code 'x'}.
     * <p>
     * <strong>Guarantees:</strong> Throws {@link IllegalArgumentException} if
     * the required length is less than two.
     * 
     * @param length
     *        the required length
     * 
     * @return a string of the required length.
     */
    public static String generateExampleStringOfSpecifiedLength(int length) {
        // Two is the minimum because the first and last characters must be distinct positions; for
        // example, 2 gives "AZ" and 4 gives "AxxZ".
        if (length < 2) {
            throw new IllegalArgumentException(MESSAGES.getMessage(
                    "GENERATE_EXAMPLE_STRING_REQUIRED_LENGTH_INVALID",
                    Integer.valueOf(length)));
        }

        // A negative length never reaches this line, so NegativeArraySizeException cannot occur
        // here.
        final char[] characters = new char[length];
        Arrays.fill(characters, 'x');
        characters[0] = 'A';
        // Written after the fill, so the 'x' fill does not overwrite the end markers.
        characters[characters.length - 1] = 'Z';

        return String.valueOf(characters);
    }

}
