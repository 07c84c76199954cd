package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.core.UnsupportedStandardCharsetException;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.CharacterGroup;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Miscellaneous static utility methods for working with MIME.
 */
public final class MimeUtilities {

    /**
     * Public, mutable and not final, so any caller can change it. No method in this class reads
     * it.
     */
    public static boolean flag = false;

    /**
     * {@link CharacterGroup} that contains the set of characters that are
     * valid in a MIME multi-part boundary delimiter.
     */
    public static final CharacterGroup
    VALID_MIME_BOUNDARY_DELIMITER_CHARACTERS = new CharacterGroup() {

        /* Valid characters other than digits, letters and space: "'" / "(" /
           ")" / "+" / "_" / "," / "-" / "." / "/" / ":" / "=" / "?". */
        private final CharacterGroup otherValidCharacters = CharacterGroups.
        define('\'', '(', ')', '+', '_', ',', '-', '.', '/', ':', '=', '?');

        /**
         * Test whether the specified Unicode code point is contained within
         * this character group.
         *
         * @param codePoint Unicode code point for which membership in this
         * character group will be tested.
         *
         * @return True if this character group contains the specified code
         * point, otherwise false.
         *
         * @throws IllegalArgumentException if <code>codePoint</code> is not a
         * valid Unicode code point. See
         * {@link Character#isValidCodePoint(int)} for Javadoc that describes
         * valid Unicode code points.
         */
        public boolean contains(final int codePoint) {

            // Code points outside 0 to 0x10FFFF are rejected instead of reported as non-members.
            // That keeps a bad int from passing silently as an invalid character.
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException exception =
                        new IllegalArgumentException(
                        MESSAGES.getMessage("INVALID_CODE_POINT",
                        Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }

            // The ranges are ASCII only, so non-ASCII digits and letters such as 'é' are never
            // members.
            final boolean isDigit =
            ((codePoint >= '0') && (codePoint <= '9') ? true :
                                                        false);

            final boolean isLetter =
            (((codePoint >= 'A') && (codePoint <= 'Z')) ||
             ((codePoint >= 'a') && (codePoint <= 'z')) ? true :
                                                          false);

            // Space is valid inside a boundary but not as its last character. That rule is not
            // enforced here; this group only checks membership one character at a time.
            final boolean isSpace =
            (codePoint == ' ' ? true : false);

            final boolean otherValidMember =
            otherValidCharacters.contains(codePoint);

            // The set is RFC 2046's bchars: digits, ASCII letters, space and the twelve listed
            // punctuation characters.
            return (isDigit || isLetter || isSpace || otherValidMember);

        }

    };

    /**
     * {@link CharacterGroup} that defines the set of characters that are valid
     * for RFC 5987 'attr-char' nonterminal. RFC 5987 states that any characters
     * not in this set <em>must</em> be percent-encoded when used. As per RFC
     * 5987, the 'attr-char' nonterminal comprises all alphanumeric (letters
     * and digits) characters together with special characters !, #, $, &, +,
     * -, ., ^, _, `, |, ~.
     */
    public static final CharacterGroup RFC5987_ATTR_CHAR_CHARACTERS =
            new CharacterGroup() {

        /* RFC5987 attr-char nonterminal comprises alphanumeric (letters and
           digits) plus !, #, $, &, +, -, ., ^, _, `, |, ~. */
        private final CharacterGroup otherAttrChars =
        CharacterGroups.define('!', '#', '$', '&', '+', '-', '.', '^', '_',
                               '`', '|', '~');

        /**
         * Test whether the specified Unicode code point is contained within
         * this character group.
         *
         * @param codePoint Unicode code point for which membership in this
         * character group will be tested.
         *
         * @return True if this character group contains the specified code
         * point, otherwise false.
         *
         * @throws IllegalArgumentException if <code>codePoint</code> is not a
         * valid Unicode code point. See
         * {@link Character#isValidCodePoint(int)} for Javadoc that describes
         * valid Unicode code points.
         */
        public boolean contains(final int codePoint) {

            // This has the same code-point check as the boundary group, so both groups fail the
            // same way on out-of-range input.
            if (!Character.isValidCodePoint(codePoint)) {
                final IllegalArgumentException exception =
                        new IllegalArgumentException(
                        MESSAGES.getMessage("INVALID_CODE_POINT",
                        Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }

            final boolean isDigit =
            ((codePoint >= '0') && (codePoint <= '9') ? true :
                                                        false);

            final boolean isLetter =
            (((codePoint >= 'A') && (codePoint <= 'Z')) ||
             ((codePoint >= 'a') && (codePoint <= 'z')) ? true :
                                                          false);

            final boolean otherValidMember =
            otherAttrChars.contains(codePoint);

            // Space is excluded here, unlike the boundary group. A value such as "a b" is
            // therefore never attr-char-only and always gets encoded.
            return (isDigit || isLetter || otherValidMember);

        }

    };

    /**
     * String for the name of the boundary parameter in MIME types that support
     * multi-part content. The word boundary is all lower-case, but matching
     * is case-insensitive. Hence, the MIME boundary parameter can be any
     * case, e.g. <code>boundary</code>, <code>Boundary</code> or
     * <code>BOUNDARY</code>.
     */
    public static final String BOUNDARY_PARAMETER_NAME = "boundary";

    /**
     * Maximum length of a MIME boundary delimiter, as per RFC 2046.
     */
    public static final int MIME_BOUNDARY_DELIMITER_MAXIMUM_LENGTH = 70;

    /**
     * Parameter separator character that is used in MIME types that support
     * parameters. For example, in <code>text/plain; charset=utf-8</code> the
     * type name text/plain and the parameter charset=utf-8 are separated by
     * a semi-colon.
     */
    public static final char PARAMETER_SEPARATOR = ';';

    /**
     * String containing a regular expression for matching a MIME type
     * specification string that contains a character set name parameter, e.g.
     * <code>";charset=utf-8"</code>. The regular expression matches all
     * forms of the case-insensitive "charset" parameter that names a character
     * set, e.g. "charset", "Charset", "CHARSET". The regular expression has a
     * single capturing group that matches the charset name.
     */
    public static final String MIME_TYPE_CHARSET_REGEX =
                                                 ";\\s*[cC][hH][aA][rR][sS][eE][tT]\\s*=([^;]*)";

    /**
     * Convenience string wrapper for this class's strings.
     */
    static final ResourceBundleMessagesWrapper MESSAGES =
    ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
    MimeUtilities.class);

    /* Compile the MIME type charset regular expression. */
    private static final Pattern CONTENT_TYPE_CHARSET_PATTERN =
                                 Pattern.compile(MIME_TYPE_CHARSET_REGEX);

    /**
     * Private constructor to stop this class being instantiated.
     */
    private MimeUtilities() {

    }

    /**
     * Extract a MIME type name string from a MIME type specification string,
     * e.g. use this method to extract <code>text/plain</code> from <code>
     * text/plain;charset=utf-8</code>.
     *
     * @param mimeTypeSpecification MIME type specification string, e.g
     * <code>text/plain;charset=utf-8</code>. This method does <em>not</em>
     * check this string for validity, nor does it check that the first part
     * of <code>mimeTypeSpecification</code> is a well-formed MIME type name.
     * @return MIME type name, or <code>null</code> if
     * <code>mimeTypeSpecification</code> is null.
     */
    public static String extractMimeTypeName(
                         final String mimeTypeSpecification) {

        /* Handle null argument. */
        if (mimeTypeSpecification == null) { return null; }
        /* The MIME type name is at the start of the MIME type specification,
           followed by the start of parameters, e.g. in
           "text/plain;charset=utf-8" the MIME type name is the part of the
           string before the semicolon. */
        int index = mimeTypeSpecification.indexOf(';');
        // With no semicolon the whole string is the type name. For example, "text/plain" gives
        // "text/plain".
        if (index < 0) {
            /* No parameters are present, so the type name is present in the
               entire string. */
            index = mimeTypeSpecification.length();
        }
        // Surrounding whitespace is kept. For example, " text/plain ; x=y" returns " text/plain ",
        // and an input starting with ';' returns "".
        return mimeTypeSpecification.substring(0, index);

    }

    /**
     * Extract a character set name string from a MIME type specification
     * string, e.g. use this method to extract <code>utf-8</code> from <code>
     * text/plain;charset=utf-8</code>.
     *
     * @param mimeTypeSpecification MIME type specification string, e.g
     * <code>text/plain;charset=utf-8</code>.
     * @return The name of the character set specified by the MIME type
     * specification string, e.g. <code>utf-8</code>, or <code>null</code> if
     * the MIME type specification does <em>not</em> contain a charset
     * parameter or if <code>mimeTypeSpecification</code> is null. This method
     * does <em>not</em> check that the returned character set is actually
     * available.
     */
    public static String extractCharsetName(
                         final String mimeTypeSpecification) {

        /* Handle null argument. */
        if (mimeTypeSpecification == null) { return null; }

        // Only a parameter after a semicolon matches, so a bare "charset=utf-8" with no ';' gives
        // null. The regex is case-insensitive only on the name.
        final Matcher matcher =
        CONTENT_TYPE_CHARSET_PATTERN.matcher(mimeTypeSpecification);

        /* If search fails, Matcher.find() returns false. */
        if (matcher.find()) {
            // The capture stops at the next ';' and keeps trailing spaces and quotes. For example,
            // "text/plain; charset=\"utf-8\" " yields "\"utf-8\" ". An empty value yields ""
            // rather than null.
            return matcher.group(1);
        } else {
            return null;
        }

    }

    /**
     * Test whether a boundary parameter is present in the specified MIME
     * header values, e.g. the specified <code>Content-Disposition</code>,
     * <code>Content-Type</code> or <code>Content-Transfer-Encoding</code>
     * values.
     *
     * @param headerValues MIME header values to be tested for a boundary
     * parameter. <code>headerValues</code> must be specified and it must not
     * contain any null values. Required.
     *
     * @return True if any of the MIME header values contain a boundary
     * parameter.
     */
    public static boolean isBoundaryParameterInHeaderValues(
                          final String... headerValues) {

        // The array is checked for nulls before any value is parsed. A null anywhere fails the
        // call even if an earlier value already holds a boundary.
        if (headerValues == null) {
            final NullArgumentException exception =
                  new NullArgumentException("headerValues");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        for (int i = 0; i < headerValues.length; i++) {
            if (headerValues[i] == null) {
                final NullArgumentElementException exception =
                      new NullArgumentElementException("headerValues", i);
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }

        for (final String headerValue : headerValues) {
            final String[] parameters = headerValue.split(";");
            // The loop starts at 1 so the segment before the first ';' (the type or disposition
            // itself) is never taken as a parameter.
            for (int i = 1; i < parameters.length; i++) {
                final String parameter =
                             StringUtilities.trimSpaceChars(parameters[i]);
                final String lowerCaseParameter =
                             parameter.toLowerCase(Locale.US);
                // This is a prefix test, so any parameter whose name starts with "boundary"
                // counts, for example "boundaryx=1". Trailing text is not checked.
                if (lowerCaseParameter.startsWith(BOUNDARY_PARAMETER_NAME)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Find the first occurrence of a MIME boundary delimiter within a MIME
     * part's bytes, with the bytes read as ISO-8859-1 characters.
     *
     * @param part MIME part within which the boundary delimiter is sought.
     * @param boundaryDelimiter String containing the MIME boundary delimiter
     * characters that are to be searched for in {@code part}'s bytes, e.g.
     * {@code ----abc}. Must not be empty or blank.
     *
     * @return Index of the start of the first occurrence of
     * {@code boundaryDelimiter} within {@code part}'s bytes, or -1 if it is
     * not present.
     *
     * @throws IllegalArgumentException if {@code boundaryDelimiter} contains
     * any characters that are not valid MIME boundary delimiter characters.
     *
     * @throws IOException if an I/O error occurs when reading from {@code
     * part}'s bytes.
     *
     * @see #VALID_MIME_BOUNDARY_DELIMITER_CHARACTERS
     */
    public static int indexOfBoundaryDelimiter(
                      final MimePart part, final String boundaryDelimiter)
            throws IOException {

        /* Validate arguments. */
        if (part == null) {
            // The argument checks run before the part's bytes are read, so invalid input never
            // causes I/O.
            final NullArgumentException exception =
                  new NullArgumentException("part");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (boundaryDelimiter == null) {
            final NullArgumentException exception =
                  new NullArgumentException("boundaryDelimiter");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // A blank delimiter is rejected before the character check. All-space input would
        // otherwise pass, because space is a valid boundary character.
        if (StringUtilities.isEmptyOrBlank(boundaryDelimiter)) {
            final EmptyStringArgumentException exception =
                  new EmptyStringArgumentException("boundaryDelimiter");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Every offending code point is collected so the message can list them all as hex, not
        // just the first one.
        final Set<Integer> otherCharacters = CharacterGroups.getOtherCharacters(
                boundaryDelimiter, VALID_MIME_BOUNDARY_DELIMITER_CHARACTERS);
        if (!otherCharacters.isEmpty()) {

            final String otherCharactersText =
                         TextUtilities.formatIntegersAsListOfHexValues(
                         otherCharacters);

            final IllegalArgumentException exception =
                  new IllegalArgumentException(
                  MESSAGES.getMessage("INVALID_MIME_BOUNDARY_DELIMITER_CHARACTERS",
                  boundaryDelimiter, otherCharactersText));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* Boundary delimiter is OK, so search for it in part's bytes. */

        final byte[] partBytes =
                     IOUtilities.getReadableResourceBytes(part.getBytes());

        try {

            // ISO-8859-1 maps each byte to exactly one char. The string index returned therefore
            // equals the byte offset in the part.
            final String partBody = new String(partBytes, "ISO-8859-1");
            // This is a test hook that may throw the given exception so the catch below can be
            // exercised. In normal runs it does nothing.
            TestUtilities.allowTestingOfSpecifiedThrowable(0,
                                             new UnsupportedEncodingException());

            // Only the first occurrence is returned, and the result is -1 when the delimiter is
            // absent.
            return partBody.indexOf(boundaryDelimiter);

        } catch (final UnsupportedEncodingException exception) {
            LoggingUtilities.logCatch(exception, Level.FINE);
            final UnsupportedStandardCharsetException unsupportedException =
                  new UnsupportedStandardCharsetException("ISO-8859-1",
                                                          exception);
            LoggingUtilities.logThrow(unsupportedException, Level.FINE);
            throw unsupportedException;
        }

    }

    /**
     * Encode a string as US-ASCII, replacing each code point that is not in
     * the US-ASCII character set with a decimal numeric character reference
     * of the form <code>&amp;#<var>NNN</var>;</code>.
     *
     * @param s string to be encoded. Required.
     *
     * @return encoded string.
     */
    public static String encodeToUsAsciiUsingWhatWgEncoding(final String s) {

        /* Validate argument. */

        if (s == null) {
            // An empty string is allowed and returns "".
            final NullArgumentException exception =
                  new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        final StringBuilder builder = new StringBuilder();
        final CharacterGroup usAsciiCharacters = CharacterGroups.US_ASCII;

        /* Escape any code points that are not in the US-ASCII character
           group. */

        int i = 0;

        while (i < s.length()) {

            // Reading by code point keeps a surrogate pair as one value. For example, U+1F600
            // becomes "&#128512;" rather than two references.
            final int codePoint = s.codePointAt(i);

            if (usAsciiCharacters.contains(codePoint)) {
                // The cast is lossless because US-ASCII code points are below 0x80.
                builder.append((char)codePoint);
            } else {
                builder.append('&');
                builder.append('#');
                // The reference is decimal, not hex. For example, '€' (0x20AC) becomes "&#8364;".
                builder.append(Integer.toString(codePoint));
                builder.append(';');
            }

            final int codePointCharCount = Character.charCount(codePoint);
            // The step is 2 for a supplementary code point and 1 otherwise, so a pair is never
            // split.
            i += codePointCharCount;

        }

        return builder.toString();

    }

    /**
     * Method that encodes a string using the RFC 5987 encoding, e.g. for use
     * with HTTP headers and multi-part MIME headers.
     *
     * @param s string to be encoded. Required.
     *
     * @return string encoded using the RFC 5987 encoding.
     */
    public static String encodeToUsAsciiUsingRfc5987Encoding(final String s) {

        /* Validate argument. */
        if (s == null) {
            final NullArgumentException exception =
                  new NullArgumentException("s");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* StringBuilder to hold the RFC 5987-encoded string. */
        final StringBuilder builder = new StringBuilder();

        /* The encoding begins with the character set name and an empty
           language tag, each followed by an apostrophe, e.g.
           UTF-8''name-with-%E2%82%AC-rates. */
        builder.append("UTF-8" +
                       TextUtilities.APOSTROPHE + TextUtilities.APOSTROPHE);

        /* Step through the string, adding valid 'attr-char' nonterminal
           characters as is and otherwise encoding their UTF-8 bytes as
           hex values. */
        int i = 0;
        while (i < s.length()) {
            final int codePoint = s.codePointAt(i);
            final int codePointCharCount = Character.charCount(codePoint);
            if (RFC5987_ATTR_CHAR_CHARACTERS.contains(codePoint)) {
                // The cast is lossless because attr-char members are all ASCII.
                builder.append((char)codePoint);
            } else {
                // The whole code point, which may be a surrogate pair, is encoded at once so its
                // UTF-8 bytes are correct.
                final String codePointString =
                      s.substring(i, i + codePointCharCount);
                final byte[] utf8Bytes;
                try {
                    utf8Bytes = codePointString.getBytes("UTF-8");
                    // This is a test hook that forces the catch path below in tests. It has no
                    // effect otherwise.
                    TestUtilities.allowTestingOfSpecifiedThrowable(0,
                                                     new UnsupportedEncodingException());
                } catch (final UnsupportedEncodingException exception) {

                    /* JVMs are required to support this encoding, so we
                       should never get here. */
                    LoggingUtilities.logCatch(exception, Level.FINE);
                    final UnsupportedStandardCharsetException
                    unsupportedStandardCharsetException =
                    new UnsupportedStandardCharsetException("UTF-8", exception);
                    LoggingUtilities.logThrow(unsupportedStandardCharsetException,
                                              Level.FINE);
                    throw unsupportedStandardCharsetException;
                }
                // Each byte becomes %XX. For example, '€' gives E2 82 AC, so "%E2%82%AC", and a
                // space gives "%20".
                for (final byte nextByte : utf8Bytes) {
                    builder.append('%');
                    builder.append(TextUtilities.formatByteAsHexPair(nextByte));
                }
            }
            // The index moves past the whole code point whether or not it was encoded.
            i += codePointCharCount;
        }

        return builder.toString();

    }

}
