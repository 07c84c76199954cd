package com.solvadex.obcommon.text;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.CharacterGroups;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Utilities for dealing with text.
 * 
 */
public final class TextUtilities {

    /**
     * This class is not intended to be instantiated.
     */
    private TextUtilities() {
        // Not used.
    }

    /**
     * A character containing a space.
     * 
     * @see #SINGLE_SPACE
     */
    public static final char SPACE_CHAR = ' ';

    /**
     * A string containing a space.
     * 
     * @see #SPACE_CHAR
     */
    public static final String SINGLE_SPACE = String.valueOf(SPACE_CHAR);

    /**
     * String containing a character which can be used as an apostrophe.
     * 
     * <p>
     * This is APOSTROPHE U+0027 as opposed to other apostrophes such as
     * RIGHT SINGLE QUOTATION MARK U+2019.
     * </p>
     * 
     */
    public static final String APOSTROPHE = String.valueOf('\'');

    /**
     * A character sequence for use as a CRLF (Carriage Return, Line Feed)
     * newline terminator.
     */
    public static final String CRLF = "\r\n";

    /**
     * Returns formatted text for the specified value.
     * 
     * <p>
     * Unlike {@link #wrapObjectToStringWithQuotes(Object)}, if
     * <code>value</code> isn't a string, it will be returned unchanged.
     * </p>
     * 
     * @param value - the value to format as text. Can be <code>null</code>.
     * 
     * @return text with string values in quotes. Specifically if
     *         <code>value</code> is a string then the result will be the
     *         returned by {@link #wrapStringWithQuotes(String)}. Otherwise the
     *         result will be <code>value</code>.
     */
    public static Object wrapWithQuotesIfString(final Object value) {
        if (value instanceof String) {
            return wrapStringWithQuotes((String) value);
        } else {
            return value;
        }
    }

    /**
     * Returns formatted text for the specified string.
     * 
     * @param value - the string to format. Can be <code>null</code>.
     * 
     * @return the string, with quotes around it. Specifically if
     *         <code>value</code> is <code>null</code> then the result will be
     *         "null". Otherwise the result will be "" around
     *         <code>value</code>.
     */
    public static String wrapStringWithQuotes(final String value) {
        // Only a null value yields the unquoted text "null", so a null and the string "null" stay
        // distinguishable.
        return (value == null) ? "null" : ("\"" + value + "\"");
    }

    /**
     * Returns formatted text for the specified object.
     * 
     * @param value - the object to format as text. Can be <code>null</code>.
     * 
     * @return the object's <code>toString</code> result, with quotes around it.
     *         Specifically if <code>value</code> is <code>null</code> then the
     *         result will be "null". Otherwise the result will be "" around
     *         <code>value.toString()</code>.
     */
    public static Object wrapObjectToStringWithQuotes(final Object value) {
        // Unlike wrapStringWithQuotes, this calls toString on any object and returns the result as
        // an Object.
        return (value == null) ? "null" : ("\"" + value.toString() + "\"");
    }

    /**
     * Indicates if the specified value contains only US-ASCII characters.
     * 
     * @param value - the value to check. Must not be <code>null</code>.
     * 
     * @return <code>true</code> if <code>value</code> contains only US-ASCII
     *         characters, or <code>false</code> otherwise.
     * 
     * @throws NullArgumentException - if <code>value</code> is <code>null</code>
     *         .
     */
    public static boolean isUsAscii(final String value) {
        if (value == null) {
            final NullArgumentException exception = new NullArgumentException("value");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else {
            return CharacterGroups.isAll(value, CharacterGroups.US_ASCII);
        }
    }

    /**
     * Indicates if the specified value contains only ISO-8859-1 (Latin-1)
     * characters.
     * 
     * @param value - the value to check. Must not be <code>null</code>.
     * 
     * @return <code>true</code> if <code>value</code> contains only ISO-8859-1
     *         (Latin-1) characters, or <code>false</code> otherwise.
     * 
     * @throws NullArgumentException - if <code>value</code> is <code>null</code>
     *         .
     */
    public static boolean isISO88591(final String value) {
        if (value == null) {
            final NullArgumentException exception = new NullArgumentException("value");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else {
            return CharacterGroups.isAll(value, CharacterGroups.ISO_8859_1);
        }
    }

    /**
     * Returns a copy of the specified text with HTML special characters
     * <code>&amp;</code> <code>&lt;</code> <code>&gt;</code> <code>'</code>
     * <code>&quot;</code> replaced by their HTML entities.
     * 
     * @param text - the text to encode. Must not be <code>null</code>.
     * 
     * @return the encoded text.
     * 
     * @throws NullArgumentException - if <code>text</code> is <code>null</code>
     *         .
     */
    public static String encodeTextForHtml(final String text) {
        if (text == null) {
            final NullArgumentException exception = new NullArgumentException("text");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else {
            // The ampersand is replaced first so that the entities added
            // afterwards aren't encoded again.
            return text.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("'", "&#039;")
                    .replace("\"", "&#034;");
        }
    }

    /**
     * Returns a formatted date in UTC in long format using the default locale.
     * 
     * @param date - the date to format. Must not be <code>null</code>.
     * 
     * @return the formatted date.
     * 
     * @throws NullArgumentException - if <code>date</code> is <code>null</code>
     *         .
     */
    public static String formatDateAsLongUTC(final Date date) {
        return formatDateAsLongUTC(date, Locale.getDefault());
    }

    /**
     * Returns a formatted date in UTC in long format using the specified locale.
     * 
     * @param date - the date to format. Must not be <code>null</code>.
     * @param locale - the locale to use. Must not be <code>null</code>.
     * 
     * @return the formatted date.
     * 
     * @throws NullArgumentException - if <code>date</code> or
     *         <code>locale</code> is <code>null</code>.
     */
    public static String formatDateAsLongUTC(final Date date, final Locale locale) {
        if (date == null) {
            final NullArgumentException exception = new NullArgumentException("date");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else if (locale == null) {
            final NullArgumentException exception = new NullArgumentException("locale");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else {
            final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
                    locale);
            // The zone is fixed to UTC, so the output doesn't depend on the default zone, only on
            // the locale.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(date);
        }
    }

    /**
     * Formats a byte as a pair of uppercase hex digits, including a leading
     * zero if necessary.
     * 
     * @param value - the value to format.
     * 
     * @return the formatted value.
     */
    public static String formatByteAsHexPair(final byte value) {
        // Negative bytes are sign-extended, so -1 gives "ffffffff", and the last two digits "FF"
        // are kept. The "0" pads a small value such as 10 from "a" to "0a", which becomes "0A".
        final String text = "0" + Integer.toHexString(value);
        return text.substring(text.length() - 2).toUpperCase(Locale.US);
    }

    /**
     * Formats a collection of integers as a list of hex values as lowercase "0x"
     * followed by uppercase hex digits, without leading zeros.
     * Successive values are separated by a comma and a space.
     * 
     * @param values - the values to format. Must not be <code>null</code>.
     *        Entries are treated as 32-bit signed integers. They can be
     *        <code>null</code>.
     * 
     * @return the formatted values.
     * 
     * @throws NullArgumentException - if <code>values</code> is
     *         <code>null</code>.
     */
    public static String formatIntegersAsListOfHexValues(final Collection<Integer> values) {
        if (values == null) {
            final NullArgumentException exception = new NullArgumentException("values");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else {
            final StringBuilder sb = new StringBuilder();
            for (final Integer value : values) {
                // A separator is added before every entry except the first, so an empty collection
                // gives "".
                if (sb.length() > 0) {
                    sb.append(',');
                    sb.append(' ');
                }
                if (value == null) {
                    sb.append("null");
                } else {
                    // Negative values come out in two's complement, so -1 gives "0xFFFFFFFF".
                    sb.append("0x")
                        .append(Integer.toHexString(value).toUpperCase(Locale.US));
                }
            }
            return sb.toString();
        }
    }

    /**
     * Returns a substring of a delimited list that corresponds to the last
     * component of the list.
     * 
     * <p>
     * For example for the Unix path "/tmp/abc" the last component is "abc".
     * </p>
     * 
     * @param text the delimited list. Must not be <code>null</code>.
     * @param delimiter the delimiter.
     * 
     * @return the last component of the list.
     * 
     * @throws NullArgumentException if <code>text</code> is <code>null</code>.
     */
    public static String extractLastComponent(final String text, final char delimiter) {
        if (text == null) {
            final NullArgumentException exception = new NullArgumentException("text");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else {
            // Text without the delimiter is returned whole, and text ending with the delimiter
            // gives "", as "/tmp/" does.
            final int lastIndex = text.lastIndexOf(delimiter);
            if (lastIndex < 0) {
                return text;
            } else {
                return text.substring(lastIndex + 1);
            }
        }
    }

}
