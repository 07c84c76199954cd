package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.CharacterGroup;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obmimic.support.servlet.AbstractMessageHeader;

import java.util.logging.Level;

/**
 * A MIME header specifies information about a MIME part, such as the 
 * {@code Content-Type} and {@code Content-Disposition} headers, whose values 
 * determine how to interpret a MIME message.
 */
public class MimeHeader
             extends AbstractMessageHeader {

    public static final CharacterGroup VALID_MIME_HEADER_NAME_CHARACTERS =
        new CharacterGroup() {

        @Override
        public boolean contains(final int codePoint) {
            if (!Character.isValidCodePoint(codePoint)) {
                IllegalArgumentException exception =
                    new IllegalArgumentException(MESSAGES.getMessage("INVALID_CODE_POINT", Integer.toHexString(codePoint)));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }

            // Name chars are 0x21 to 0x7E except the colon (0x3A). Space, DEL and ':' all fail. An
            // invalid code point throws rather than returning false.
            return (codePoint > US_ASCII_SPACE_CODEPOINT) &&
                   (codePoint < US_ASCII_DEL_CODEPOINT) &&
                   (codePoint != US_ASCII_COLON_CODEPOINT);
        }
    };

    public static final CharacterGroup VALID_MIME_HEADER_VALUE_CHARACTERS =
        CharacterGroups.US_ASCII;

    static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(MimeHeader.class);

    /**
     * This matches a CRLF followed by a tab or a space. The replacement keeps the whitespace and
     * drops the CRLF, so "Subject: a\r\n b" becomes "Subject: a b".
     */
    private static final String MIME_HEADER_CONTINUATION_LINE_FOLD_REGEX =
            "\\r\\n([\\t|\\u0020])";

    private static final int US_ASCII_CODEPOINT_MASK = 0x7f;
    private static final int US_ASCII_SPACE_CODEPOINT = 0x20;
    private static final int US_ASCII_COLON_CODEPOINT = 0x3a;
    private static final int US_ASCII_DEL_CODEPOINT = 0x7f;

    /**
     * Construct a new MIME header from the given string representation of a 
     * MIME header.
     * <p>
     * MIME header representations can span multiple lines using the 
     * continuation convention described in RFC2822, and the given string may 
     * use this convention to span multiple lines.
     * 
     * @param headerLine a single line multi-part header representation
     * 
     * @see <a href="https://www.ietf.org/rfc/rfc2822.txt">RFC 2822 - Internet Message Format</a>
     */
    public MimeHeader(final String headerLine) {
        super(mergeContinuationLines(headerLine));
    }

    /**
     * Construct a new MIME header from the given (name, value) pair.
     * <p>
     * It's expected that the <em>header value</em> argument only contains 
     * chars in the {@link CharacterGroups#US_ASCII US-ASCII} character range 
     * (see RFC2822, 2.2).
     * 
     * @param name the header name
     * 
     * @param value the header value
     */
    public MimeHeader(final String name, final String value) {
        super(name, value);
    }

    @Override
    public String toHeaderMessageText() {
        /*
         * Restrict the header text to US-ASCII by masking each code point 
         * down to its lowest 7 bits.
         */
        String buffer = super.toHeaderMessageText();
        StringBuilder builder = new StringBuilder();
        // The loop steps by code point, so a surrogate pair counts as one char. It is then
        // appended as a single masked char.
        for (int charIndex = 0;
             charIndex < buffer.length();
             charIndex += Character.charCount(buffer.codePointAt(charIndex))) {
            int codePoint = buffer.codePointAt(charIndex);
            // Masking is lossy rather than rejecting. For example, U+00E9 (0xE9) masked with 0x7F
            // becomes 0x69 ('i').
            codePoint &= US_ASCII_CODEPOINT_MASK;
            builder.append((char)codePoint);
        }
        return builder.toString();
    }

    /**
     * Merge the continuation lines of a single line MIME part header entry.
     * <p>
     * MIME part header entries can span multiple lines using the continuation 
     * convention described in RFC2822 (2.2.3).
     * <p>
     * This method will return a merged string in which all of these 
     * continuation lines are recombined into the same line as the start-line 
     * of the header entry.
     * 
     * @param headerLine the header entry, or {@code null}
     * 
     * @return the merged header entry, or {@code null} if the given header 
     *         entry is {@code null}
     */
    protected static String mergeContinuationLines(final String headerLine) {
        // A null header line is passed through unchanged to the superclass constructor.
        if (headerLine == null) {
            return null;
        }

        return headerLine.replaceAll(MIME_HEADER_CONTINUATION_LINE_FOLD_REGEX,
                                     "$1");
    }
}
