/*
 * Static String helpers that work in Unicode code points rather than UTF-16 chars wherever
 * surrogate pairs matter: blank tests, charset byte conversion, single-byte encodability checks,
 * trimming by a CharacterGroup, case-insensitive hashing and equality, code-point truncation and
 * length, and picking the longest string. Trimming flows through trim, which finds the two cut
 * points with indexOfFirstNonWhitespace and indexOfFirstTrailingWhitespace and takes one
 * substring. Most methods reject a null String with a logged NullArgumentException;
 * isNullEmptyOrBlank, hashCodeIgnoreCase and equalsIgnoreCase instead treat null as a value.
 */
package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.core.UnsupportedStandardCharsetException;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Locale;
import java.util.logging.Level;

public final class StringUtilities {

    static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(StringUtilities.class);

    private StringUtilities() {
    }

    /**
     * Unlike isEmptyOrBlank, a null argument returns true instead of throwing.
     */
    public static boolean isNullEmptyOrBlank(String s) {
        if (s == null) {
            return true;
        } else {
            return isEmptyOrBlank(s);
        }
    }

    public static byte[] getBytesAsUsAscii(String s) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // String.getBytes(String) replaces characters the charset cannot represent with its
        // replacement byte instead of failing, so the only error path is an unknown charset name;
        // that checked exception is rethrown as UnsupportedStandardCharsetException, which needs
        // no throws clause here.
        try {
            byte[] bytes = s.getBytes("US-ASCII");
            TestUtilities.allowTestingOfSpecifiedThrowable(1, new UnsupportedEncodingException());

            return bytes;

        } catch (UnsupportedEncodingException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            UnsupportedStandardCharsetException exception
                    = new UnsupportedStandardCharsetException("US-ASCII", e);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

    public static byte[] getBytesAsIso88591(String s) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Same scheme as getBytesAsUsAscii but with ISO-8859-1, where each char up to U+00FF maps
        // to one byte and any other char becomes the replacement byte.
        try {
            byte[] bytes = s.getBytes("ISO-8859-1");
            TestUtilities.allowTestingOfSpecifiedThrowable(1, new UnsupportedEncodingException());

            return bytes;

        } catch (UnsupportedEncodingException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            UnsupportedStandardCharsetException exception
                    = new UnsupportedStandardCharsetException("ISO-8859-1", e);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }

    /**
     * Checks whether every Unicode code point of a String encodes into exactly
     * one byte in the given character encoding.
     *
     * @param s Unicode Java String.
     * @param charset character encoding name.
     * @return true if each character can be encoded as a single byte.
     */
    public static boolean isEncodableIntoSingleBytes(String s, String charset)
            throws UnsupportedEncodingException {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (charset == null) {
            NullArgumentException exception
                    = new NullArgumentException("charset");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Blank charset names are refused up front; an unknown but non-blank name is only detected
        // inside the loop, so an empty s returns true without the charset being looked up at all.
        if (isEmptyOrBlank(charset)) {
            EmptyStringArgumentException exception
                    = new EmptyStringArgumentException("charset");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        int i = 0;  // index of next character in string, in Java UTF-16 encoding.
        while (i < s.length()) {
            int codePoint = s.codePointAt(i);  // full Unicode code point in Java UTF-16 encoding.
            int charCount = Character.charCount(codePoint);  // number of characters forming the code point in Java UTF-16 encoding.
            // Each code point is encoded on its own, so a surrogate pair is tested as one unit of
            // charCount 2 rather than as two lone surrogates.
            String substring = s.substring(i, i + charCount);
            byte[] bytes;
            try {
                bytes = substring.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // Rewrapped with a localized message naming the charset; initCause attaches the
                // original because UnsupportedEncodingException has no constructor taking a cause.
                UnsupportedEncodingException exception
                        = new UnsupportedEncodingException(
                                MESSAGES.getMessage("UNSUPPORTED_CHARSET",
                                                    charset));
                exception.initCause(e);
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
            // The round-trip decode is needed because getBytes turns an unmappable character into
            // a one-byte replacement. Example: "é" in ISO-8859-1 gives the single byte 0xE9, which
            // decodes back to "é", so it passes; in US-ASCII it gives one replacement byte that
            // decodes to "?", so the method returns false.
            if ((bytes.length != 1) || !new String(bytes, charset).equals(substring)) {
                return false;
            }
            i += charCount;
        }
        return true;
    }

    /**
     * Strips members of CharacterGroups.JAVA_WHITESPACE from both ends; trimSpaceChars below
     * differs only in using UNICODE_WHITESPACE.
     */
    public static String trimWhitespaces(String s) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return trim(s, CharacterGroups.JAVA_WHITESPACE);
    }

    public static String trimSpaceChars(String s) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return trim(s, CharacterGroups.UNICODE_WHITESPACE);
    }

    public static String trim(String s,
                              CharacterGroup whitespaceCharacters) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (whitespaceCharacters == null) {
            NullArgumentException exception
                    = new NullArgumentException("whitespaceCharacters");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Empty input is returned unchanged without scanning.
        if (s.length() < 1) {
            return s;
        }

        int indexOfFirstNonWhitespace
                = indexOfFirstNonWhitespace(s, whitespaceCharacters);
        // Reached when every code point is in the group, e.g. "   " gives 3, equal to the length,
        // so the result is empty; returning here also keeps the two scans from crossing.
        if (indexOfFirstNonWhitespace >= s.length()) {
            return "";
        }
        int indexOfFirstTrailingWhitespace
                = indexOfFirstTrailingWhitespace(s, whitespaceCharacters);

        // When there is nothing to strip, the same instance is returned. Example: "  ab " gives
        // first index 2 and trailing index 4, so substring(2, 4) is "ab".
        if ((indexOfFirstNonWhitespace == 0)
                && (indexOfFirstTrailingWhitespace == s.length())) {
            return s;
        } else {
            // indexOfFirstNonWhitespace < indexOfFirstTrailingWhitespace
            return s.substring(indexOfFirstNonWhitespace,
                               indexOfFirstTrailingWhitespace);
        }
    }

    /**
     * Delegates to CharacterGroups.isAll with JAVA_WHITESPACE, the same group trimWhitespaces
     * strips.
     */
    public static boolean isEmptyOrBlank(String s) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return CharacterGroups.isAll(s, CharacterGroups.JAVA_WHITESPACE);
    }

    /**
     * Null hashes to 0. Lower-casing uses the default locale, so the hash of the same text can
     * change with Locale.getDefault().
     */
    public static int hashCodeIgnoreCase(String s) {
        if (s == null) {
            return 0;
        }
        return s.toLowerCase(Locale.getDefault()).hashCode();
    }

    /**
     * Two nulls are equal and null never equals a non-null value; the non-null case uses
     * String.equalsIgnoreCase, which is false for a null b.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return (b == null);
        } else {
            return a.equalsIgnoreCase(b);
        }
    }

    /**
     * Truncates a String to a maximum number of Unicode code points.
     *
     * @param s String, not null.
     * @param maximumLength maximum number of Unicode code points to return, not negative.
     * @return String truncated to the maximum length.
     */
    public static String truncate(String s, int maximumLength) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Zero is allowed and yields an empty string for any non-empty input.
        if (maximumLength < 0) {
            IllegalArgumentException exception
                    = new IllegalArgumentException(
                            MESSAGES.getMessage(
                                    "INVALID_MAXIMUM_STRING_LENGTH",
                                    maximumLength));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (StringUtilities.lengthInUnicodeCodePoints(s) > maximumLength) {
            StringBuilder out = new StringBuilder();
            // Runs only when s has more than maximumLength code points, so codePointAt never
            // passes the end. i counts code points copied while j is the matching UTF-16 index,
            // advancing by 1 or 2. Example: "a", U+1F600, "b" has 3 code points; with
            // maximumLength 2, j goes 0, 1, 3 and the result is "a" plus the whole pair, never a
            // split surrogate. When s already fits, the same instance is returned.
            for (int i = 0, j = 0; i < maximumLength; i++) {
                int codePoint = s.codePointAt(j);
                out.append(Character.toChars(codePoint));
                j += Character.charCount(codePoint);
            }
            return out.toString();

        } else {
            return s;
        }
    }

    /**
     * Count the number of code points in a String, with each surrogate pair
     * counted as just one code point.
     *
     * @param s The String.
     *
     * @return The number of code points in the String.
     *
     * @throws com.solvadex.obcommon.core.NullArgumentException if s is null.
     *
     * @see String#codePointCount(int, int)
     */
    public static int lengthInUnicodeCodePoints(String s) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Unpaired surrogates each count as one code point.
        return s.codePointCount(0, s.length());
    }

    /**
     * Find the longest String in a collection of Strings.
     *
     * <p>
     * In case of ties, the first such String encountered wins.  If there are
     * no non-null elements in the collection, this method returns null.
     *
     * @param collection The collection of Strings.
     *
     * @return The longest String.
     *
     * @throws com.solvadex.obcommon.core.NullArgumentException if collection is null.
     */
    public static String getLongestString(Collection<String> collection) {
        if (collection == null) {
            NullArgumentException exception
                    = new NullArgumentException("collection");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        String longestString = null;
        // Starting at -1 lets an empty string be chosen when it is the only non-null element; the
        // strict > keeps the earliest of equal lengths. Length here is in UTF-16 chars, so a
        // surrogate pair counts 2.
        int longestLengthSoFar = -1;
        for (String string : collection) {
            if ((string != null) &&
                (string.length() > longestLengthSoFar)) {
                longestString = string;
                longestLengthSoFar = string.length();
            }
        }
        return longestString;
    }

    /**
     * Returns the UTF-16 index of the first code point not in the group, or s.length() when all
     * are, so an empty string gives 0; trim relies on that length value to detect an
     * all-whitespace string.
     */
    static int indexOfFirstNonWhitespace(
            String s,
            CharacterGroup whitespaceCharacters) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (whitespaceCharacters == null) {
            NullArgumentException exception
                    = new NullArgumentException("whitespaceCharacters");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        int index = 0;  // index of next character in string, in Java UTF-16 encoding.
        while (index < s.length()) {
            final int codePoint = s.codePointAt(index);  // full Unicode code point in Java UTF-16 encoding.
            if (!whitespaceCharacters.contains(codePoint)) {
                return index;
            }
            index += Character.charCount(codePoint);
        }
        return s.length();
    }

    /**
     * Scans backwards by code point and returns the index just past the last code point not in the
     * group, which is the exclusive end for substring, or 0 when every code point is in the group.
     * Example: "ab  " gives 2.
     */
    static int indexOfFirstTrailingWhitespace(
            String s, CharacterGroup whitespaceCharacters) {
        if (s == null) {
            NullArgumentException exception
                    = new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (whitespaceCharacters == null) {
            NullArgumentException exception
                    = new NullArgumentException("whitespaceCharacters");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        int index = s.length();  // index just past the character being examined, in Java UTF-16 encoding.
        while (index > 0) {
            final int codePoint
                    = s.codePointBefore(index);  // full Unicode code point in Java UTF-16 encoding.
            if (!whitespaceCharacters.contains(codePoint)) {
                return index;
            }
            index -= Character.charCount(codePoint);
        }
        return 0;
    }

}
