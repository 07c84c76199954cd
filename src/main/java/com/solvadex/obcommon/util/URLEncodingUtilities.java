package com.solvadex.obcommon.util;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;

/**
 * Static utility methods for URL encoding and decoding.
 */
public final class URLEncodingUtilities {

    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(URLEncodingUtilities.class);

    /** The characters other than letters and digits that a path may hold unencoded. */
    private static final String UNENCODED_PATH_CHARACTERS = "-._~!$&'()*+,;=:@/";

    private URLEncodingUtilities() {
    }

    /**
     * Decodes a URL-encoded ({@code application/x-www-form-urlencoded}) string: each "%xx"
     * escape gives a byte, the bytes are read in the given character set, and "+" gives a space.
     *
     * @param encoded the encoded string.
     * @param charsetName the name of the character set of the encoded bytes.
     * @return the decoded string.
     * @throws URLDecodingFailedException if the string holds a malformed "%" escape.
     * @throws UnsupportedEncodingException if the character set is not supported.
     * @throws NullArgumentException if either argument is {@code null}.
     */
    public static String urlDecode(final String encoded, final String charsetName)
            throws URLDecodingFailedException, UnsupportedEncodingException {
        // Both arguments are checked before decoding starts, so a null fails with its own name.
        checkNotNull(encoded, "encoded");
        checkNotNull(charsetName, "charsetName");
        try {
            return URLDecoder.decode(encoded, charsetName);
        } catch (final IllegalArgumentException e) {
            // URLDecoder signals a bad or truncated escape, such as "%G1" or a trailing "%", with
            // IllegalArgumentException. UnsupportedEncodingException is not caught and passes
            // through unchanged.
            LoggingUtilities.logCatch(e, Level.FINE);
            final URLDecodingFailedException failed = new URLDecodingFailedException(
                    MESSAGES.getMessage("URL_DECODING_FAILED", encoded, charsetName), e);
            LoggingUtilities.logThrow(failed, Level.FINE);
            throw failed;
        }
    }

    /**
     * Encodes a path for use in a URL: letters, digits, "/" and the other characters that a
     * path segment may hold stay as they are, and every other character is written as "%xx"
     * escapes of its bytes in the given character set.
     *
     * @param path the path to encode.
     * @param charsetName the name of the character set to encode in.
     * @return the encoded path.
     * @throws UnsupportedEncodingException if the character set is not supported.
     * @throws NullArgumentException if either argument is {@code null}.
     */
    public static String urlEncodePath(final String path, final String charsetName)
            throws UnsupportedEncodingException {
        checkNotNull(path, "path");
        checkNotNull(charsetName, "charsetName");
        final StringBuilder result = new StringBuilder(path.length());
        int i = 0;
        while (i < path.length()) {
            final char c = path.charAt(i);
            // Only ASCII letters and digits pass through; non-ASCII letters are escaped. "/" is in
            // the kept set, so segment separators survive.
            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))
                    || ((c >= '0') && (c <= '9')) || (UNENCODED_PATH_CHARACTERS.indexOf(c) >= 0)) {
                result.append(c);
                i++;
            } else {
                // A surrogate pair is encoded as one character.
                final int length = Character.charCount(path.codePointAt(i));
                // Each byte of the character's encoding becomes "%XX". In UTF-8, "é" gives
                // "%C3%A9" and a space gives "%20".
                for (final byte b : path.substring(i, i + length).getBytes(charsetName)) {
                    // The mask keeps the nibble in the range 0 to 15 although byte is signed: byte
                    // 0xC3 (-61) gives 0xC. forDigit yields lowercase, hence toUpperCase.
                    result.append('%').append(Character.toUpperCase(
                            Character.forDigit((b >> 4) & 0xF, 16)));
                    result.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
                }
                // Advances one char, or two for a surrogate pair. A lone surrogate counts as one,
                // so i + length never runs past the end.
                i += length;
            }
        }
        return result.toString();
    }

    /** Throws a logged {@code NullArgumentException} if the argument is {@code null}. */
    private static void checkNotNull(final Object argument, final String argumentName) {
        if (argument == null) {
            final NullArgumentException e = new NullArgumentException(argumentName);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

}
