package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.util.URLDecodingFailedException;
import com.solvadex.obcommon.util.URLEncodingUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;

/**
 * A single name/value pair in application/x-www-form-urlencoded form (as
 * used in query strings and form-encoded request bodies), holding both the
 * decoded name and value and their encoded forms for a given charset.
 */
public class URLEncodedNameValuePair {

    /** Messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    URLEncodedNameValuePair.class);

    /** The decoded name. */
    private final String name;

    /** The decoded value. */
    private final String value;

    /** The encoded name. */
    private final String encodedName;

    /** The encoded value. */
    private final String encodedValue;

    /** The name of the charset used for the encoding. */
    private final String charsetName;

    /**
     * Creates a name/value pair from a decoded name and value, encoding each
     * with the specified charset.
     *
     * @param name the (decoded) name.
     * @param value the (decoded) value.
     * @param charsetName the name of the charset used to encode the name and
     * value.
     * @throws NullArgumentException if any argument is {@code null}.
     * @throws UnsupportedEncodingException if {@code charsetName} is not a
     * valid and supported charset.
     */
    public URLEncodedNameValuePair(final String name, final String value,
            final String charsetName) throws UnsupportedEncodingException {
        // Everything is validated before encoding, so an unsupported charset fails with a logged,
        // messaged exception rather than from URLEncoder.
        checkArguments(name, value, charsetName);
        this.name = name;
        this.value = value;
        // This is form encoding: a space becomes "+" and "&" becomes "%26". For example, name "a
        // b" and value "x&y" encode to "a+b" and "x%26y".
        this.encodedName = URLEncoder.encode(name, charsetName);
        this.encodedValue = URLEncoder.encode(value, charsetName);
        this.charsetName = charsetName;
    }

    /**
     * Creates a name/value pair from an encoded name and value, decoding
     * each with the specified charset.
     *
     * @param encodedName the encoded name.
     * @param encodedValue the encoded value.
     * @param charsetName the charset name.
     * @param encoded marks this constructor apart from the public one.
     * @throws UnsupportedEncodingException if {@code charsetName} is not a
     * valid and supported charset.
     * @throws InvalidURLEncodedStringException if the name or value cannot be
     * decoded.
     */
    URLEncodedNameValuePair(final String encodedName, final String encodedValue,
            final String charsetName, final boolean encoded)
            throws UnsupportedEncodingException {
        // The boolean only selects this overload; its value is never read.
        checkArguments(encodedName, encodedValue, charsetName);
        // A decoding failure throws the unchecked InvalidURLEncodedStringException before any
        // field is set.
        this.name = decode(encodedName, charsetName);
        this.value = decode(encodedValue, charsetName);
        // The encoded forms are kept exactly as given rather than re-encoded, so "%20" stays "%20"
        // even though URLEncoder would produce "+".
        this.encodedName = encodedName;
        this.encodedValue = encodedValue;
        this.charsetName = charsetName;
    }

    /**
     * Returns the decoded name.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the decoded value.
     *
     * @return the value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the encoded name.
     *
     * @return the encoded name.
     */
    public String getEncodedName() {
        return encodedName;
    }

    /**
     * Returns the encoded value.
     *
     * @return the encoded value.
     */
    public String getEncodedValue() {
        return encodedValue;
    }

    /**
     * Returns the name of the charset used for the encoding.
     *
     * @return the charset name.
     */
    public String getCharsetName() {
        return charsetName;
    }

    /**
     * Returns the pair in encoded form, i.e. the encoded name, an equals sign
     * and the encoded value.
     *
     * @return the encoded pair.
     */
    public String getEncodedString() {
        // The parts are joined as they are, e.g. "a+b=x%26y"; nothing is escaped beyond what the
        // encoding already did.
        return encodedName + "=" + encodedValue;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof URLEncodedNameValuePair)) {
            return false;
        }
        final URLEncodedNameValuePair pair = (URLEncodedNameValuePair) other;
        // Both the decoded and encoded forms are compared, but not the charset name. So "a%20b"
        // and "a+b" make unequal pairs even though both decode to "a b".
        return name.equals(pair.name) && value.equals(pair.value)
                && encodedName.equals(pair.encodedName)
                && encodedValue.equals(pair.encodedValue);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, leaving the charset out too, so it stays
        // consistent with equality.
        return ObjectUtilities.calculateStandardHashCode(0, name, value,
                encodedName, encodedValue);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return getEncodedString();
    }

    /**
     * Checks the constructor arguments.
     *
     * @param first the name argument.
     * @param second the value argument.
     * @param charsetName the charset name argument.
     * @throws UnsupportedEncodingException if the charset is not supported.
     */
    private static void checkArguments(final String first, final String second,
            final String charsetName) throws UnsupportedEncodingException {
        // Nulls are checked before the charset, which decides which exception a caller sees when
        // several arguments are bad.
        if (first == null) {
            final NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (second == null) {
            final NullArgumentException e = new NullArgumentException("value");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (charsetName == null) {
            final NullArgumentException e = new NullArgumentException("charsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Checking the charset up front means both constructors fail the same way before any
        // encoding or decoding starts.
        if (!IOUtilities.isValidAndSupportedCharset(charsetName)) {
            final UnsupportedEncodingException e = new UnsupportedEncodingException(
                    MESSAGES.getMessage("URL_ENCODING_UNSUPPORTED_CHARSET", charsetName));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Decodes an application/x-www-form-urlencoded string.
     *
     * @param encoded the encoded string.
     * @param charsetName the charset name.
     * @return the decoded string.
     * @throws UnsupportedEncodingException if the charset is not supported.
     * @throws InvalidURLEncodedStringException if the string cannot be
     * decoded.
     */
    private static String decode(final String encoded, final String charsetName)
            throws UnsupportedEncodingException {
        try {
            return URLEncodingUtilities.urlDecode(encoded, charsetName);
        } catch (URLDecodingFailedException e) {
            // The library failure is logged and then replaced by an exception naming the encoded
            // string and the charset, with the original kept as the cause.
            LoggingUtilities.logCatch(e, Level.FINE);
            final InvalidURLEncodedStringException invalidException =
                    new InvalidURLEncodedStringException(MESSAGES.getMessage(
                            "URL_ENCODED_STRING_INVALID", encoded, charsetName), e);
            LoggingUtilities.logThrow(invalidException, Level.FINE);
            throw invalidException;
        }
    }
}
