package com.solvadex.obcommon.text;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Parser which converts text to a date, and vice versa.
 * 
 */
public class SimpleDateParser {

    //
    // Messages
    //

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(SimpleDateParser.class);

    //
    // State
    //

    /**
     * The pattern for converting text to dates, and vice versa.
     */
    private final String pattern;

    /**
     * The time zone for parsing and formatting.
     */
    private final TimeZone timeZone;

    /**
     * The format required to satisfy the pattern.
     */
    private final SimpleDateFormat requiredFormat;

    /**
     * Parsing position.
     * 
     * <p>
     * This could be thought of purely as "scratch space", with no real
     * difference between doing our parsing on a local vs a member variable.
     * </p>
     */
    private final ParsePosition position = new ParsePosition(0);

    /**
     * Constructs a date parser with the specified pattern and time zone.
     * 
     * <p>
     * The parser is not lenient: text that doesn't represent a valid date
     * according to the pattern is rejected.
     * </p>
     * 
     * @param pattern - the {@link SimpleDateFormat} pattern, which is used
     *        for parsing date strings based on this format, and for formatting
     *        these strings from a date. Can't be <code>null</code> or empty.
     * @param timeZone - the time zone to use during parsing and formatting.
     *        Can't be <code>null</code>.
     * 
     * @throws NullArgumentException - if <code>pattern</code> or
     *         <code>timeZone</code> is <code>null</code>.
     * @throws EmptyStringArgumentException - if <code>pattern</code> is empty.
     * @throws IllegalArgumentException - if <code>pattern</code> doesn't
     *         specify any valid parsing or formatting task.
     */
    public SimpleDateParser(final String pattern, final TimeZone timeZone) {

        if (pattern == null) {
            final NullArgumentException exception = new NullArgumentException("pattern");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (pattern.length() < 1) {
            final EmptyStringArgumentException exception = new EmptyStringArgumentException("pattern");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Create the required SimpleDateFormat to satisfy the pattern.
        // Throw an exception if the pattern is invalid.
        try {
            // Locale.US keeps month and day names fixed, whatever the default locale.
            requiredFormat = new SimpleDateFormat(pattern, Locale.US);
        } catch (IllegalArgumentException exception) {
            // The original exception is kept as the cause of the wrapper, which adds the pattern
            // to the message.
            LoggingUtilities.logCatch(exception, Level.FINE);
            final String message =
                    MESSAGES.getMessage("SIMPLE_DATE_PARSER_INVALID_PATTERN", pattern);
            final IllegalArgumentException wrapped = new IllegalArgumentException(message, exception);
            LoggingUtilities.logThrow(wrapped, Level.FINE);
            throw wrapped;
        }

        // The time zone is checked only after the pattern has been compiled, so an invalid pattern
        // is reported first when both arguments are bad.
        if (timeZone == null) {
            final NullArgumentException exception = new NullArgumentException("timeZone");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Store the pattern (we already checked that it's not null or empty).
        this.pattern = pattern;

        // Clone the time zone, so that it can't be changed by other code.
        this.timeZone = (TimeZone) timeZone.clone();

        // Prepare requiredFormat so that it can be used without any need for
        // additional initialisation.
        requiredFormat.setLenient(false);
        // This call passes the caller's instance rather than the clone, which is why parse,
        // isValid and setTimeZone reapply the stored clone before each use.
        requiredFormat.setTimeZone(timeZone);

    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Gives the identity string, then the pattern and zone ID, for example "(yyyy-MM-dd,
        // UTC)".
        return super.toString() + "(" + pattern + "," + TextUtilities.SINGLE_SPACE + timeZone.getID() + ")";
    }

    public String getPattern() {
        return pattern;
    }

    public TimeZone getTimeZone() {
        // A clone is returned so that callers can't change the stored zone.
        return (TimeZone) timeZone.clone();
    }

    /**
     * Indicates if the specified text is valid according to the parser's
     * pattern.
     * 
     * <p>
     * This class is reentrant, and synchronised.
     * </p>
     * 
     * @param text - the text to parse. Must not be <code>null</code>.
     * 
     * @return <code>true</code> if the parser can successfully parse the text,
     *         or <code>false</code> otherwise (including for empty text).
     * 
     * @throws NullArgumentException - if <code>text</code> is <code>null</code>
     *         .
     */
    public synchronized boolean isValid(final String text) {

        if (text == null) {
            final NullArgumentException exception = new NullArgumentException("text");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Empty text is never valid.
        if (text.length() < 1) {
            return false;
        }

        // The shared position must be reset on every call, because the previous parse left its
        // index and error index set.
        resetPosition();
        // This reapplies the stored clone in case the format's zone was set to another instance.
        requiredFormat.setTimeZone(timeZone);

        // The parsed date is discarded, since we are only testing the text
        // for validity, not to see what it represents.
        requiredFormat.parse(text, position);
        // Check for errors first.
        if (position.getErrorIndex() > -1) {
            return false;
        }
        // With a successful parse, we need to end up with the index at the end
        // of the string: if not then there is unmatched text.
        if (position.getIndex() < text.length()) {
            return false;
        }

        // We have got a complete match, with nothing left - unmatched or
        // otherwise - over.
        return true;

    }

    /**
     * Converts the specified text into a date according to the parser's
     * pattern.
     * 
     * <p>
     * This class is reentrant, and synchronised.
     * </p>
     * 
     * @param text - the text to parse. Must not be <code>null</code> or empty.
     * 
     * @return the date that the specified text represents, based on the
     *         parser's pattern.
     * 
     * @throws NullArgumentException - if <code>text</code> is <code>null</code>
     *         .
     * @throws EmptyStringArgumentException - if <code>text</code> is empty.
     * @throws IllegalArgumentException - if <code>text</code> can't be parsed.
     */
    public synchronized Date parse(final String text) {

        if (text == null) {
            final NullArgumentException exception = new NullArgumentException("text");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (text.length() < 1) {
            final EmptyStringArgumentException exception = new EmptyStringArgumentException("text");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        resetPosition();
        requiredFormat.setTimeZone(timeZone);

        // The parse writes into the shared position, which is why these methods are synchronized.
        final Date result = requiredFormat.parse(text, position);
        // Check for errors first.
        if (position.getErrorIndex() > -1) {
            final IllegalArgumentException exception = new IllegalArgumentException(MESSAGES.getMessage(
                    "SIMPLE_DATE_PARSER_INVALID_TEXT", text, pattern,
                    Integer.valueOf(position.getErrorIndex())));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // With a successful parse, we need to end up with the index at the end
        // of the string: if not then there is unmatched text.
        if (position.getIndex() < text.length()) {
            final IllegalArgumentException exception = new IllegalArgumentException(MESSAGES.getMessage(
                    "SIMPLE_DATE_PARSER_SUPERFLUOUS_TEXT", text, pattern,
                    Integer.valueOf(position.getIndex() - 1)));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        return result;
    }

    /**
     * Converts the specified date into text according to the parser's pattern.
     * 
     * <p>
     * This class is reentrant, and synchronised.
     * </p>
     * 
     * @param date - the date to format. Must not be <code>null</code>.
     * 
     * @return the date formatted as text.
     * 
     * @throws NullArgumentException - if <code>date</code> is <code>null</code>
     *         .
     */
    public synchronized String format(final Date date) {
        if (date == null) {
            final NullArgumentException exception = new NullArgumentException("date");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The zone is not reapplied here; formatting uses whatever zone is currently set on the
        // format.
        return requiredFormat.format(date);
    }

    /**
     * Resets our position ("scratch space") for re-use.
     */
    private void resetPosition() {
        position.setIndex(0);
        // -1 is the ParsePosition value for "no error", which the later checks test against.
        position.setErrorIndex(-1);
    }

}
