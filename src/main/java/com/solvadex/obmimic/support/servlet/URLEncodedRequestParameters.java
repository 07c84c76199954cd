package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * A sequence of request parameters in application/x-www-form-urlencoded form
 * (as used in query strings and form-encoded request bodies): an encoded
 * string such as {@code a=1&b=x+y}, and the name/value pairs it holds, in
 * order.
 */
public class URLEncodedRequestParameters implements Iterable<URLEncodedNameValuePair> {

    /** Messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    URLEncodedRequestParameters.class);

    /** The name/value pairs, in order (unmodifiable). */
    private final List<URLEncodedNameValuePair> pairs;

    /** The encoded string. */
    private final String encodedString;

    /** The name of the charset used for the encoding. */
    private final String charsetName;

    /**
     * Creates the parameters by parsing an application/x-www-form-urlencoded
     * string. Pairs are separated by '&amp;'; a pair without '=' has an empty
     * value, and empty pairs are skipped.
     *
     * @param encodedString the encoded string (e.g. a query string, without
     * the leading '?').
     * @param charsetName the name of the charset used to decode names and
     * values.
     * @throws NullArgumentException if either argument is {@code null}.
     * @throws UnsupportedEncodingException if {@code charsetName} is not a
     * valid and supported charset.
     * @throws InvalidURLEncodedStringException if a name or value cannot be
     * decoded.
     */
    public URLEncodedRequestParameters(final String encodedString,
            final String charsetName) throws UnsupportedEncodingException {
        // The null check comes before the charset check, so a null string is reported even when
        // the charset is also bad.
        if (encodedString == null) {
            final NullArgumentException e = new NullArgumentException("encodedString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The charset is checked before any parsing, so an unsupported charset fails as
        // UnsupportedEncodingException before any name or value is decoded.
        checkCharsetName(charsetName);

        final List<URLEncodedNameValuePair> parsedPairs =
                new ArrayList<URLEncodedNameValuePair>();
        // Every empty piece is skipped below, whether leading, doubled or trailing. For example
        // "&a=1&&b&" gives the pairs a=1 and b, and "" gives no pairs at all.
        for (final String pair : encodedString.split("&", -1)) {
            if (pair.length() > 0) {
                // Only the first '=' splits the pair, so "a=b=c" has the name "a" and the value
                // "b=c".
                final int equalsIndex = pair.indexOf('=');
                if (equalsIndex < 0) {
                    parsedPairs.add(new URLEncodedNameValuePair(
                            pair, "", charsetName, true));
                } else {
                    parsedPairs.add(new URLEncodedNameValuePair(
                            pair.substring(0, equalsIndex),
                            pair.substring(equalsIndex + 1), charsetName, true));
                }
            }
        }

        // Wrapping the list stops iterator() from being used to remove pairs.
        this.pairs = Collections.unmodifiableList(parsedPairs);
        // The string is kept exactly as given and not rebuilt from the pairs, so toString() still
        // shows any empty pieces, such as "a=1&&b".
        this.encodedString = encodedString;
        this.charsetName = charsetName;
    }

    /**
     * Creates the parameters from a list of name/value pairs.
     *
     * @param nameValuePairs the name/value pairs, in order.
     * @param charsetName the name of the charset used for the encoding.
     * @throws NullArgumentException if either argument, or any pair, is
     * {@code null}.
     * @throws UnsupportedEncodingException if {@code charsetName} is not a
     * valid and supported charset.
     */
    public URLEncodedRequestParameters(final List<URLEncodedNameValuePair> nameValuePairs,
            final String charsetName) throws UnsupportedEncodingException {
        if (nameValuePairs == null) {
            final NullArgumentException e = new NullArgumentException("nameValuePairs");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        checkCharsetName(charsetName);

        final StringBuilder builder = new StringBuilder();
        for (final URLEncodedNameValuePair pair : nameValuePairs) {
            // A null element throws partway through the loop, before any field is set, and is
            // reported under the list's argument name.
            if (pair == null) {
                final NullArgumentException e = new NullArgumentException("nameValuePairs");
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // The '&' goes only between pairs, so an empty list gives the encoded string "".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(pair.getEncodedString());
        }

        // The list is copied, so later changes to the caller's list do not change these
        // parameters. The pair objects themselves are shared.
        this.pairs = Collections.unmodifiableList(
                new ArrayList<URLEncodedNameValuePair>(nameValuePairs));
        this.encodedString = builder.toString();
        this.charsetName = charsetName;
    }

    /**
     * Returns the encoded string.
     *
     * @return the parameters in application/x-www-form-urlencoded form.
     */
    public String getEncodedString() {
        return encodedString;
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
     * Returns an iterator over the name/value pairs, in order. The iterator
     * does not support removal.
     *
     * @return an iterator over the name/value pairs.
     */
    public Iterator<URLEncodedNameValuePair> iterator() {
        return pairs.iterator();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return encodedString;
    }

    /**
     * Checks a charset name argument.
     *
     * @param charsetName the charset name.
     * @throws UnsupportedEncodingException if the charset is not supported.
     */
    private static void checkCharsetName(final String charsetName)
            throws UnsupportedEncodingException {
        if (charsetName == null) {
            final NullArgumentException e = new NullArgumentException("charsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (!IOUtilities.isValidAndSupportedCharset(charsetName)) {
            final UnsupportedEncodingException e = new UnsupportedEncodingException(
                    MESSAGES.getMessage("URL_ENCODING_UNSUPPORTED_CHARSET", charsetName));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
}
