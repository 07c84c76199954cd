package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.lang.CharacterGroup;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obmimic.support.servlet.AbstractMessageHeader;

/**
 * An HTTP header, consisting of a name and a value, together with the groups
 * of characters that RFC 2616 allows in HTTP header names and values.
 *
 * @see <a href="https://www.ietf.org/rfc/rfc2616.txt">RFC 2616 - Hypertext Transfer Protocol -- HTTP/1.1</a>
 */
public class HttpHeader extends AbstractMessageHeader {

    /**
     * The RFC 2616 control characters (CTL): US-ASCII 0 to 31 and DEL (127).
     */
    private static final CharacterGroup HTTP_CONTROL_CHARACTERS =
            CharacterGroups.intersection(CharacterGroups.US_ASCII,
                    CharacterGroups.ISO_CONTROL_CODES);

    /**
     * The RFC 2616 separator characters, which may not appear in a token.
     */
    private static final CharacterGroup HTTP_SEPARATOR_CHARACTERS =
            CharacterGroups.define('(', ')', '<', '>', '@', ',', ';', ':',
                    '\\', '"', '/', '[', ']', '?', '=', '{', '}', ' ', '\t');

    /**
     * The characters allowed in an HTTP header name: the RFC 2616 "token"
     * characters, i.e. US-ASCII characters other than control characters and
     * separators.
     */
    public static final CharacterGroup VALID_HTTP_HEADER_NAME_CHARACTERS =
            CharacterGroups.intersection(CharacterGroups.US_ASCII,
                    CharacterGroups.not(HTTP_CONTROL_CHARACTERS),
                    CharacterGroups.not(HTTP_SEPARATOR_CHARACTERS));

    /**
     * The characters allowed in an HTTP header value: the RFC 2616 "TEXT"
     * octets (ISO-8859-1 characters other than control characters) plus
     * horizontal tab. Carriage return and line feed are not allowed, so a
     * value cannot span lines.
     */
    public static final CharacterGroup VALID_HTTP_HEADER_VALUE_CHARACTERS =
            CharacterGroups.union(CharacterGroups.define('\t'),
                    CharacterGroups.intersection(CharacterGroups.ISO_8859_1,
                            CharacterGroups.not(HTTP_CONTROL_CHARACTERS)));

    /**
     * Constructs an HTTP header from its name and value.
     *
     * @param name the header's name. Must not be null.
     * @param value the header's value. Must not be null.
     *
     * @throws com.solvadex.obcommon.core.NullArgumentException if {@code name}
     *         or {@code value} is null.
     */
    public HttpHeader(final String name, final String value) {
        // This constructor does not apply either character group; any check of the name and value
        // is left to the superclass. For example, "Content-Type" is in the name group while "X Y"
        // is not, because of the space. A value holding "\r\n" is outside the value group. CTL
        // covers US-ASCII only, so a value character above 127 is excluded only if it lies outside
        // ISO_8859_1.
        super(name, value);
    }
}
