package com.solvadex.obcommon.security;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * A digital signature (in a simple representation).
 * <p>
 * This class asserts that the contained digital signature is a byte array
 * with at least one byte and with at least one non-zero byte. Apart from
 * that, it lets the caller apply any further constraints.
 * <p>
 * The {@link #getSignatureAsPropertyFileTextLines(String)} method produces
 * a text lines representation of signatures for use in property files.
 * <p>
 * This class is immutable and safe for use by multiple concurrent threads.
 * The underlying byte array is always stored and returned as a clone.
 */
public class DigitalSignature {

    /*
     * Parameters for getSignatureAsPropertyFileTextLines(String).
     */

    /** Number of displayable signature characters per property line. */
    public static final int SIGNATURE_CHARS_PER_PROPERTY_LINE = 48;

    /** {@link ResourceBundleMessagesWrapper} object for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            DigitalSignature.class);

    /**
     * Regular expression for whitespace characters.
     * This is supposed to include the space character itself (U+0020),
     * as well as line feeds and any other linebreak characters.
     */
    private static final String WHITESPACE_REGEX = "\\p{javaWhitespace}";

    /** Regular expression for hexadecimal strings. */
    private static final String HEX_STRING_REGEX = "[0-9a-fA-F]*";

    /**
     * Regular expression for displayable hexadecimal strings.
     * This regular expression accepts both lower and upper case (rather than
     * just one) in order to stay consistent with hex string handling in
     * method {@link #isValidHexString(String)}. The
     * {@link #getSignatureAsDisplayableHexString()} method produces
     * lower-case output anyway. The displayable hexadecimal string is
     * identical to the hexadecimal string except that a single space is
     * inserted between the hex digit pairs.
     */
    private static final String DISPLAYABLE_HEX_STRING_REGEX =
        "[0-9a-fA-F][0-9a-fA-F]( [0-9a-fA-F][0-9a-fA-F])*";

    /** Regular expression for a hexadecimal string containing only zeroes. */
    private static final String ZERO_HEX_STRING_REGEX = "0*";

    /** Hexadecimal FF ("11111111" or 255 dec). */
    private static final int HEX_FF = 0xff;

    /** Signature as byte array. */
    private final byte[] signatureAsByteArray;

    /**
     * Create an object containing a digital signature.
     * The digital signature is passed as a byte array. This constructor
     * creates a copy of the byte array for internal storage.
     * <p>
     * In order to be accepted, <code>signatureAsByteArray</code> is
     * asserted to be a byte array with at least one byte, and with
     * at least one non-zero byte. This class does not enforce any
     * other constraints on the signature.
     * @param signatureAsByteArray The digital signature as a byte array
     *           (must not be null or empty, and must have at least one
     *           non-zero byte).
     * @throws NullArgumentException if <code>signatureAsByteArray</code>
     *           is <code>null</code>.
     * @throws IllegalArgumentException if <code>signatureAsByteArray</code>
     *           is empty.
     * @throws IllegalArgumentException if <code>signatureAsByteArray</code>
     *           contains only zero bytes.
     */
    public DigitalSignature(final byte[] signatureAsByteArray) {
        /*
         * Check for null.
         */
        if (signatureAsByteArray == null) {
            final NullArgumentException e =
                new NullArgumentException("signatureAsByteArray");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Locking the caller's array keeps cooperating writers from changing it while the copy is
        // made; from this point on, only the copy is used.
        synchronized (signatureAsByteArray) {
            final byte[] signatureAsByteArrayClone =
                signatureAsByteArray.clone();
            /*
             * Check for empty byte array.
             */
            if (signatureAsByteArrayClone.length < 1) {
                final IllegalArgumentException e =
                    new IllegalArgumentException(
                        MESSAGES.getMessage("SIGNATURE_BYTE_ARRAY_EMPTY"));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            this.signatureAsByteArray = signatureAsByteArrayClone;
            // This is a hook for testing that sits inside the constructor; it is called only after
            // the array has passed the empty check.
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
        /*
         * Check for zero byte array.
         */
        boolean isZeroByteArray = true;
        // The loop does not stop at the first non-zero byte; every byte is visited.
        for (final byte b : this.signatureAsByteArray) {
            if (b != 0) {
                isZeroByteArray = false;
            }
        }
        // At this point the field has already been assigned, but throwing from the constructor
        // means no object is ever handed out.
        if (isZeroByteArray) {
            final IllegalArgumentException e =
                new IllegalArgumentException(
                    MESSAGES.getMessage("SIGNATURE_BYTE_ARRAY_ZERO"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Create an object containing a digital signature.
     * The digital signature is passed as a hexadecimal string.
     * <p>
     * The {@code signatureAsHexString} parameter must contain at least two
     * hexadecimal digits (case is not checked and may be mixed within
     * the same string). Any whitespace characters are silently ignored.
     * The digital signature must be an even number of hexadecimal digits,
     * must not be empty or blank, and must not contain only zeroes.
     * <p>
     * In order to validate any hexadecimal signature strings before calling
     * this constructor, the following static methods are provided:
     * <ul>
     *   <li>{@link #isValidHexString(String)} to check if a plain hex string
     *     is valid for creating a {@code DigitalSignature} object.
     *   <li>{@link #isValidDisplayableHexString(String)} to check if a
     *     human-readable ("displayable") representation of the signature
     *     is valid. The {@link #getSignatureAsDisplayableHexString()} method
     *     creates such a "displayable" string from a {@code DigitalSignature}
     *     object.
     * </ul>
     * @param signatureAsHexString The digital signature as a hexadecimal
     *           string (must not be null or empty, and must only contain
     *           at least two hexadecimal digits, not just zeroes; any
     *           whitespace characters are silently ignored).
     * @throws NullArgumentException if <code>signatureAsHexString</code>
     *           is <code>null</code>.
     * @throws EmptyStringArgumentException if
     *           <code>signatureAsHexString</code> is empty or blank.
     * @throws IllegalArgumentException if
     *           <code>signatureAsHexString</code> contains any characters
     *           that are not hexadecimal digits or whitespace characters.
     * @throws IllegalArgumentException if
     *           <code>signatureAsHexString</code> contains an odd number
     *           of hexadecimal digits.
     * @throws IllegalArgumentException if
     *           <code>signatureAsHexString</code> contains only zeroes.
     */
    public DigitalSignature(final String signatureAsHexString) {
        /*
         * Check for null.
         */
        if (signatureAsHexString == null) {
            final NullArgumentException e =
                new NullArgumentException("signatureAsHexString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Check for empty or blank string.
         */
        if (StringUtilities.isEmptyOrBlank(signatureAsHexString)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("signatureAsHexString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /* Remove whitespace characters. */
        final String sigHexStringWithoutWS = signatureAsHexString.replaceAll(
            WHITESPACE_REGEX, "");
        /*
         * Check for characters beyond hexadecimal digits.
         */
        if (!sigHexStringWithoutWS.matches(HEX_STRING_REGEX)) {
            final IllegalArgumentException e = new IllegalArgumentException(
                MESSAGES.getMessage(
                    "SIGNATURE_HEX_STRING_INVALID",
                    sigHexStringWithoutWS));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Check for an odd number of hexadecimal digits.
         */
        if (sigHexStringWithoutWS.length() % 2 != 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                MESSAGES.getMessage(
                    "SIGNATURE_HEX_STRING_UNEVEN",
                    sigHexStringWithoutWS));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Check for a string containing only zeroes (incl. empty strings).
         */
        if (sigHexStringWithoutWS.matches(ZERO_HEX_STRING_REGEX)) {
            final IllegalArgumentException e = new IllegalArgumentException(
                MESSAGES.getMessage(
                    "SIGNATURE_HEX_STRING_ZERO",
                    sigHexStringWithoutWS));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /* Store signature as a byte array. */
        final int signatureAsByteArrayLength =
            sigHexStringWithoutWS.length() / 2;
        signatureAsByteArray = new byte[signatureAsByteArrayLength];
        for (int i = 0; i < signatureAsByteArrayLength; i++) {
            final int subStringBeginIndex = i * 2;
            final int subStringEndIndex = (i * 2) + 2;
            final String hexDigits = sigHexStringWithoutWS.substring(
                subStringBeginIndex, subStringEndIndex);
            final int intValueForByte;
            final String hex = "0x";
            // Integer.decode on "0x" plus two hex digits always gives a value from 0 to 255, so it
            // cannot throw here.
            intValueForByte = Integer.decode(hex + hexDigits);
            // Values from 128 upwards wrap around to negative byte values.
            final byte byteValue = (byte)intValueForByte;
            // "ff" decodes to 255, which is stored as the byte -1.
            signatureAsByteArray[i] = byteValue;
        }
    }

    /**
     * Validate a plain hexadecimal string. This validates if the specified
     * hexadecimal string can be used for constructing a {@code DigitalSignature}
     * object, i.e. it checks the same conditions on the string that apply to
     * the {@link #DigitalSignature(String)} constructor.
     * @param signatureAsHexString The digital signature as a hexadecimal
     *           string. Must not be null, and must only contain
     *           at least two hexadecimal digits, not just zeroes; any
     *           whitespace characters are silently ignored.
     * @return {@code true} if <code>signatureAsHexString</code> is a valid
     *           hexadecimal string; {@code false} otherwise.
     * @throws NullArgumentException if <code>signatureAsHexString</code>
     *           is <code>null</code>.
     */
    public static boolean isValidHexString(final String signatureAsHexString) {
        /*
         * Check for null.
         */
        if (signatureAsHexString == null) {
            final NullArgumentException e =
                new NullArgumentException("signatureAsHexString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /* Remove whitespace characters. */
        final String sigHexStringWithoutWS = signatureAsHexString.replaceAll(
            WHITESPACE_REGEX, "");
        // The length > 0 test is needed because both regexes match the empty string; for example,
        // "" is not valid here but would match HEX_STRING_REGEX.
        return
            sigHexStringWithoutWS.matches(HEX_STRING_REGEX) &&
            sigHexStringWithoutWS.length() > 0 &&
            sigHexStringWithoutWS.length() % 2 == 0 &&
            !sigHexStringWithoutWS.matches(ZERO_HEX_STRING_REGEX);
    }

    /**
     * Validate a "displayable" hexadecimal string. This method checks if the
     * specified hexadecimal string is valid and displayable. The term "displayable"
     * here means that the hex digit pairs of the string are separated with single
     * spaces.
     * <p>
     * The {@link #getSignatureAsDisplayableHexString()} method can be used to create
     * such a "displayable" string from a {@code DigitalSignature} object.
     * @param signatureAsDisplayableHexString The digital signature as a
     *           "displayable" hexadecimal string. Must not be null.
     * @return {@code true} if <code>signatureAsDisplayableHexString</code>
     *           is a valid "displayable" hexadecimal string; {@code false}
     *           otherwise.
     * @throws NullArgumentException if <code>signatureAsDisplayableHexString</code>
     *           is <code>null</code>.
     */
    public static boolean isValidDisplayableHexString(
        final String signatureAsDisplayableHexString) {
        /*
         * Check for null.
         */
        if (signatureAsDisplayableHexString == null) {
            final NullArgumentException e =
                new NullArgumentException("signatureAsDisplayableHexString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Both checks are needed: the regex alone would allow "00 00", and isValidHexString alone
        // would allow spacing that is not displayable, such as "0a1b".
        return
            isValidHexString(signatureAsDisplayableHexString) &&
            signatureAsDisplayableHexString.matches(DISPLAYABLE_HEX_STRING_REGEX);
    }

    /**
     * Two objects containing digital signatures are the same if they are
     * of exactly the same class and their hexadecimal signature strings
     * (see {@link #getSignatureAsHexString()}) are equal.
     * @param o The reference object with which to compare.
     * @return True if the specified object is the same as this object.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // An exact class match, not instanceof, keeps equals symmetric when a subclass is
        // involved.
        if (o.getClass() != this.getClass()) {
            return false;
        }
        final DigitalSignature other = (DigitalSignature)o;
        // The hex string is lower case and one-to-one with the bytes, so this is the same as
        // comparing the byte arrays.
        return this.getSignatureAsHexString().equals(
            other.getSignatureAsHexString());
    }

    /**
     * Get a hashcode value for this object containing a digital signature.
     * In order to maintain the contract between this method and the
     * {@code equals(Object)} method, this method uses a calculation that
     * depends on the digital signature's hexadecimal string representation.
     * @return A hashcode value.
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
        /*
         * Note: Verify that the hashcode calculation is really
         * consistent with how the equals() method checks for the
         * "same digital signature" when modifying this code.
         */
        return ObjectUtilities.calculateStandardHashCode(
            0,
            this.getSignatureAsHexString());
    }

    /**
     * Returns a string representation of the object.
     * The returned string consists of the default string representation
     * of the object, followed by the "displayable" representation of the
     * digital signature in parentheses.
     * @return A string representation of the object.
     */
    @Override
    public String toString() {
        // super.toString() includes the identity hash, so two equal signatures still print
        // differently.
        return super.toString() + '(' +
            this.getSignatureAsDisplayableHexString() + ')';
    }

    /**
     * Return a digital signature as a byte array.
     * The returned array is a clone, so the caller can safely change it
     * without affecting the contents of this object.
     * @return The digital signature as a byte array.
     */
    public byte[] getSignatureAsByteArray() {
        return signatureAsByteArray.clone();
    }

    /**
     * Return a digital signature as a hexadecimal string.
     * The string contains each byte of the digital signature as
     * a two-digit lower case hexadecimal string without any spaces
     * in between, for example "0a1b2cff".
     * @return The digital signature as a hexadecimal string.
     */
    public String getSignatureAsHexString() {
        final StringBuilder result = new StringBuilder();
        for (final byte b : signatureAsByteArray) {
            /* Get int between 00 and ff. */
            final int intBetween00ffValue = b & HEX_FF;

            /* Convert byte to hexadecimal string. */
            final String hexStringFromByte =
                Integer.toHexString(intBetween00ffValue);

            /* Pad with zeros if needed. */
            final int numberOfZerosToPad = 2 - hexStringFromByte.length();
            for (int i = 0; i < numberOfZerosToPad; i++) {
                result.append('0');
            }
            /* Add the hexadecimal string to the result. */
            result.append(hexStringFromByte);
        }
        return result.toString();
    }

    /**
     * Return a "displayable" variant of the hexadecimal string that
     * represents the digital signature.
     * <p>
     * This method gives the same result as the
     * {@link #getSignatureAsHexString()} method, except that it inserts
     * a single space between the hex digit pairs, for example
     * "0a 1b 2c ff". There is no trailing space.
     * @return The digital signature as a "displayable" hexadecimal string.
     */
    public String getSignatureAsDisplayableHexString() {
        final String sigHexString = getSignatureAsHexString();
        final StringBuilder result = new StringBuilder();
        // The hex string always has an even length of at least 2, so the two reads in each pass
        // never go past the end.
        for (int i = 0; i < sigHexString.length();) {
            result.append(sigHexString.charAt(i++));
            result.append(sigHexString.charAt(i++));
            if (i < sigHexString.length()) {
                result.append(' ');
            }
        }
        return result.toString();
    }

    /**
     * Return a text lines representation of a digital signature
     * suitable for use in a Java property file. The returned result
     * starts with an empty line, then gives a three-line comment
     * (including a current timestamp in UTC on the middle line), then
     * the trimmed property name, an equals sign ("=") and the
     * displayable hexadecimal representation of the digital signature
     * (like the one produced by
     * {@link #getSignatureAsDisplayableHexString()}), split over
     * several lines of at most {@link #SIGNATURE_CHARS_PER_PROPERTY_LINE}
     * signature characters each.
     * <p>
     * Every line but the last one ends with a '\\' character. The
     * following lines are indented with spaces to the width of the
     * property name plus the equals sign:
     * <pre>
     *(empty line)
     *#
     *# (comment with the current date)
     *#
     *name=ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff \
     *     ff ff ff ff ff</pre>
     * @param propertyName The name of the property to use for the
     *           digital signature. Must not be null, empty or blank.
     *           Whitespace at the beginning and the end is allowed,
     *           but will be removed in the output.
     * @return A text lines representation of the digital signature.
     * @throws NullArgumentException if <code>propertyName</code>
     *           is <code>null</code>.
     * @throws EmptyStringArgumentException if <code>propertyName</code>
     *           is empty or blank.
     */
    public List<String> getSignatureAsPropertyFileTextLines(
        final String propertyName) {
        /*
         * Check for null.
         */
        if (propertyName == null) {
            final NullArgumentException e =
                new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Check for empty or blank string.
         */
        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /* Get signature as "displayable" hex string. */
        final String sigDisplayableHexString =
            getSignatureAsDisplayableHexString();
        /* Build the list of filelines. */
        final List<String> result = new ArrayList<String>();
        result.add("");
        result.add("#");
        final Date currentDate = SystemUtilities.getCurrentDate();
        // A fixed locale makes the timestamp text the same whatever the default locale of the
        // system is.
        final Locale enUKLocale = Locale.UK;
        final String fileline = MESSAGES.getMessage(
            "DIGITAL_SIGNATURE_COMMENT",
            TextUtilities.formatDateAsLongUTC(currentDate, enUKLocale));
        result.add("# " + fileline);
        result.add("#");
        /* Create the beginning of the property lines. */
        final int beginIndex = 0;
        final String propertyNameWithoutWS =
            StringUtilities.trimWhitespaces(propertyName);
        final char[] firstLinePrefix =
            (propertyNameWithoutWS + '=').toCharArray();
        // The first line gets "name=", and every line after it gets the same number of spaces, so
        // the values line up in a column.
        char[] nextLinePrefix = firstLinePrefix;
        /* Build the remaining property lines. */
        int signatureCharsRemaining = sigDisplayableHexString.length();
        int beginIndexOfSubString = beginIndex;
        // The displayable string is never empty, so at least one property line is always written.
        while (signatureCharsRemaining > 0) {
            /* Build one property line. */
            final StringBuilder propertyLine = new StringBuilder();
            /* First element: Prefix */
            propertyLine.append(nextLinePrefix);
            /* Second element: Up to SIGNATURE_CHARS_PER_PROPERTY_LINE characters. */
            final int thisLineHexDigitCount;
            // The 48 characters are cut from the displayable form, so a line holds 16 pairs with
            // their spaces ("ff " times 16). A full line therefore ends in a space before the
            // backslash, as in the example in the method comment.
            if (signatureCharsRemaining > SIGNATURE_CHARS_PER_PROPERTY_LINE) {
                thisLineHexDigitCount = SIGNATURE_CHARS_PER_PROPERTY_LINE;
            } else {
                thisLineHexDigitCount = signatureCharsRemaining;
            }
            final int endIndexOfSubString =
                beginIndexOfSubString + thisLineHexDigitCount;
            final String hexDigitsForThisLine =
                sigDisplayableHexString.substring(
                    beginIndexOfSubString, endIndexOfSubString);
            propertyLine.append(hexDigitsForThisLine);
            /* Prepare for next round. */
            beginIndexOfSubString = endIndexOfSubString;
            signatureCharsRemaining -= thisLineHexDigitCount;
            /* Third element: Line goes on if there's more signature left. */
            if (signatureCharsRemaining > 0) {
                // A trailing backslash continues the property value on the next line; the leading
                // spaces of that line are stripped when a property file is loaded.
                propertyLine.append('\\');
            }
            /* Add the string to the result. */
            result.add(propertyLine.toString());
            /* Prepare next-line prefix for next round (don't use firstLinePrefix!). */
            nextLinePrefix = new char[firstLinePrefix.length];
            Arrays.fill(nextLinePrefix, ' ');
        }
        return result;
    }

}
