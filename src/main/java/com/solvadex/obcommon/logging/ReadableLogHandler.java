package com.solvadex.obcommon.logging;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * A customized version of {@link java.util.logging.Handler Handler} that is
 * useful when the logging output needs to be read programmatically, as
 * opposed to just saving it in a file so it can be read by a human. For
 * example, a {@link ReadableLogHandler} instance can be used when implementing
 * unit tests that verify the correct logging output is being generated.
 * 
 * <h4>{@link ReadableLogHandler} features</h4>
 * 
 * <ul>
 * <li>{@link java.util.logging.LogRecord LogRecord} messages are formatted
 * with a {@link java.util.logging.SimpleFormatter SimpleFormatter} by
 * default.</li>
 * <li>A provided set of findXxx/isXxxPresent methods can be used to retrieve
 * all the {@link java.util.logging.LogRecord LogRecord} objects matching
 * specific criteria, or to simply check one is present that matches those
 * criteria. The matching criteria supported are:
 * <ul>
 * <li>name of the {@link java.util.logging.Logger Logger} that the {@link
 * java.util.logging.LogRecord LogRecord} was logged with</li>
 * <li>{@link java.util.logging.Level Level} the {@link
 * java.util.logging.LogRecord LogRecord} was logged with</li>
 * <li>text of the {@link java.util.logging.LogRecord LogRecord} message when
 * formatted using the handler's {@link java.util.logging.Formatter
 * Formatter}</li>
 * </ul>
 * </li>
 * </ul>
 * 
 * <h4>Implementation notes</h4>
 * 
 * <p>The parent class' {@linkplain #setLevel(java.util.logging.Level) level}
 * and {@linkplain #setFilter(java.util.logging.Filter) filter} are honored (by
 * using the {@link #isLoggable(LogRecord)} method defined in the parent class)
 * - {@link java.util.logging.LogRecord LogRecord} objects not
 * {@linkplain #isLoggable(LogRecord) loggable} are not added to the {@linkplain
 * #getLogRecordsArray() set of records}.
 * </p>
 * 
 * <p>Logging done by {@link #findLogRecords(String, Level, String)} and {@link
 * #isLogRecordPresent(String, Level, String)} is done with a level of
 * {@link Level#FINER}.
 * </p>
 * 
 * <p>Logging done by {@link #publish(LogRecord)} is with a level of {@link
 * Level#FINER}.
 * </p>
 * 
 * <p>An overriding {@link #flush()} method has been defined that currently
 * does nothing but log the fact its been called with a level of {@link
 * Level#FINER}.
 * </p>
 * 
 * <p>Access to the set of {@linkplain java.util.logging.LogRecord LogRecord}
 * objects is synchronized to allow thread-safe use of a {@link
 * ReadableLogHandler} instance.
 * </p>
 * 
 * @see java.util.logging.Handler
 */
public class ReadableLogHandler extends Handler {
    /**
     * The logger used by this class.
     */
    private static final Logger LOGGER = LoggingUtilities
            .getDefaultLoggerForClass(ReadableLogHandler.class);

    /**
     * The set of {@linkplain java.util.logging.LogRecord LogRecord} objects,
     * in the format they are supplied to the {@link #publish(LogRecord)}
     * method.
     */
    private final List<LogRecord> records = new ArrayList<LogRecord>();

    /**
     * Not used within this class.
     */
    public static boolean flag = false;
    /**
     * Constructs a new {@link ReadableLogHandler}.
     */
    public ReadableLogHandler() {
        // A formatter must be installed here, because formatMessage calls it without a null check
        // and matching compares against its output.
        super.setFormatter(new SimpleFormatter());
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This implementation returns {@link Object#toString()} with an
     * appended string of <code>":LogRecordsCount="</code> together with the
     * current number of log records returned by {@link
     * #getLogRecordsCount()}.
     * </p>
     * 
     * @return A {@linkplain String string} representation of the {@link
     *         ReadableLogHandler}.
     */
    @Override
    public String toString() {
        // Reading the count takes the handler's lock, so toString is synchronized as well.
        return super.toString() + ":LogRecordsCount="
                + getLogRecordsCount();
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This implementation works as follows:</p>
     * 
     * <ul>
     * 
     * <li>if the supplied {@link LogRecord} is <code>null</code>, then logs
     * that fact with a level of {@link Level#FINE} and throws a {@link
     * NullArgumentException}.</li>
     * 
     * <li>if the supplied {@link LogRecord} is {@linkplain
     * #isLoggable(LogRecord) loggable}, then adds the {@linkplain
     * LogRecord} to the {@linkplain #getLogRecordsArray() set of records}, and
     * logs the fact the {@linkplain LogRecord} was added with a level of
     * {@link Level#FINER}.</li>
     * 
     * </ul>
     * 
     * @param record
     *            the {@link LogRecord} to save into the {@link
     *            ReadableLogHandler}'s {@linkplain #getLogRecordsArray() set of
     *            records}; the new entry is only created if the passed
     *            {@linkplain LogRecord} is {@linkplain #isLoggable(LogRecord)
     *            loggable}.
     * 
     * @throws NullArgumentException
     *             if the supplied record is <code>null</code>.
     */
    @Override
    public void publish(final LogRecord record) {
        // A null record is rejected before isLoggable runs, so a null is never silently dropped.
        if (record == null) {
            final NullArgumentException e = new NullArgumentException("record");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Records filtered out by the handler's level or filter are never stored, so searches
        // cannot find them.
        if (isLoggable(record)) {
            // Only the list mutation is locked; formatting and logging happen outside it so the
            // lock is not held during that slower work.
            synchronized (this) {
                records.add(record);
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
            // The guard avoids formatting the record when FINER output is disabled, since
            // formatting can be relatively costly.
            if (LOGGER.isLoggable(Level.FINER)) {
                // Formatting happens after the record is added, so a formatter failure here is
                // thrown even though the record has already been stored.
                final String message = formatMessage(record);
                final Object[] args = {record.getLoggerName(),
                        record.getLevel(), message};
                LOGGER.log(Level.FINER, "LOG_RECORD_PUBLISHED", args);
            }
        }
    }

    /**
     * Gets the current number of {@linkplain java.util.logging.LogRecord
     * LogRecord} objects held by this {@link ReadableLogHandler} instance.
     * 
     * @return the number of {@linkplain java.util.logging.LogRecord LogRecord}
     *            objects held by this {@link ReadableLogHandler} instance.
     * 
     * @see #getLogRecordsArray()
     */
    public int getLogRecordsCount() {
        // The size is read under the same lock that protects add and clear, so it never reflects a
        // partially applied change.
        synchronized (this) {
            final int size = records.size();
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            return size;
        }
    }

    /**
     * This does nothing other than log it was called.
     */
    @Override
    public void flush() {
        // Records are held in memory only, so there is nothing to write out.
        LOGGER.log(Level.FINER, "READABLE_LOG_HANDLER_FLUSHED");
    }

    /**
     * Clears the {@linkplain java.util.logging.LogRecord LogRecord} objects
     * held by this {@link ReadableLogHandler} instance.
     * 
     * <p>Logs the number of
     * {@linkplain java.util.logging.LogRecord LogRecord} objects held by this
     * {@link ReadableLogHandler} instance prior to being reset with a level
     * of {@link Level#FINER}.
     * </p>
     * 
     * @see #getLogRecordsCount()
     */
    public void reset() {
        final int logRecordsCount;
        synchronized (this) {
            // The lock is reentrant, so calling getLogRecordsCount while already holding it is
            // allowed; reading the count and clearing under one lock means no record added between
            // the two steps goes uncounted.
            logRecordsCount = getLogRecordsCount();
            records.clear();
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
        // Logging happens after the lock is released so that, if this handler also receives this
        // class's own log output, no nested publish runs while the list is being changed.
        LOGGER.log(Level.FINER, "READABLE_LOG_HANDLER_RESET", logRecordsCount);
    }

    /**
     * This does not close anything per se, but logs it was called with a
     * level of {@link Level#FINER}.
     */
    @Override
    public void close() {
        // The record list is kept after close, so records stay readable and later publishes are
        // still stored.
        LOGGER.log(Level.FINER, "READABLE_LOG_HANDLER_CLOSED");
    }

    /**
     * Gets an array containing the set of {@linkplain java.util.logging.LogRecord
     * LogRecord} objects held by this {@link ReadableLogHandler} instance.
     * 
     * @return an array containing the {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects held by this {@link ReadableLogHandler}
     *            instance, or an empty array if no {@linkplain
     *            java.util.logging.LogRecord LogRecord} objects are currently
     *            held.
     * 
     * @see #getLogRecordsCount()
     */
    public LogRecord[] getLogRecordsArray() {
        synchronized (this) {
            // A presized array plus toArray returns a snapshot copy, so callers can iterate it
            // without holding the lock. With no records the result is a zero-length array, never
            // null.
            final LogRecord[] buffer = new LogRecord[this.records.size()];
            final LogRecord[] result = this.records.toArray(buffer);
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            return result;
        }
    }

    /**
     * <p>Checks whether the set of {@linkplain java.util.logging.LogRecord
     * LogRecord} objects held by this {@link ReadableLogHandler} instance
     * contains one or more {@linkplain java.util.logging.LogRecord LogRecord}
     * objects matching the specified criteria. Details of what constitutes a
     * "matching" {@linkplain java.util.logging.LogRecord LogRecord} object are
     * provided in the documentation of the {@link
     * #isLogRecordMatching(LogRecord, String, Level, String)}
     * method.
     * </p>
     * 
     * <p>Logs the specified search criteria and result with a level of {@link
     * Level#FINER}.
     * </p>
     * 
     * @param loggerName
     *            the name of the {@link java.util.logging.Logger Logger} that
     *            the {@link LogRecord} must have been logged with. Matching
     *            {@linkplain java.util.logging.LogRecord LogRecord} objects
     *            must have exactly this name.
     * @param level
     *            the {@link Level} that the {@link LogRecord} must have been
     *            logged at. All matching {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects must have exactly this level.
     * @param message
     *            the text of the {@link LogRecord} message as formatted using
     *            the configured {@link java.util.logging.Formatter Formatter},
     *            with an exact match needed.
     * 
     * @return <code>true</code> if the set of {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects held by this {@link ReadableLogHandler}
     *            instance contains one or more {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects matching the specified criteria, or
     *            <code>false</code> if not (e.g. no {@linkplain
     *            java.util.logging.LogRecord LogRecord} objects are held, or
     *            any criterion is <code>null</code> or blank).
     * 
     * @see #getLogRecordsCount()
     * @see #internalFindLogRecords(String, Level, String)
     */
    public boolean isLogRecordPresent(final String loggerName,
            final Level level, final String message) {
        final LogRecord[] foundRecords = internalFindLogRecords(loggerName,
                level, message);
        // A null or blank criterion yields an empty array, so this returns false rather than
        // throwing.
        final boolean result = (foundRecords.length > 0);
        final Object[] args = {loggerName, level, message, result};
        LOGGER.log(Level.FINER, "LOG_RECORD_IS_PRESENT", args);
        return result;
    }

    /**
     * <p>Finds all the {@linkplain java.util.logging.LogRecord
     * LogRecord} objects matching the specified criteria in the set of
     * {@linkplain java.util.logging.LogRecord LogRecord} objects held by
     * this {@link ReadableLogHandler} instance. Details of what constitutes a
     * "matching" {@linkplain java.util.logging.LogRecord LogRecord} object are
     * provided in the documentation of the {@link
     * #isLogRecordMatching(LogRecord, String, Level, String)}
     * method.
     * </p>
     * 
     * <p>Logs the specified search criteria and the number of records found
     * with a level of {@link Level#FINER}.
     * </p>
     * 
     * @param loggerName
     *            the name of the {@link java.util.logging.Logger Logger} that
     *            the {@link LogRecord} must have been logged with. Matching
     *            {@linkplain java.util.logging.LogRecord LogRecord} objects
     *            must have exactly this name.
     * @param level
     *            the {@link Level} that the {@link LogRecord} must have been
     *            logged at. All matching {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects must have exactly this level.
     * @param message
     *            the text of the {@link LogRecord} message as formatted using
     *            the configured {@link java.util.logging.Formatter Formatter},
     *            with an exact match needed.
     * 
     * @return the {@linkplain java.util.logging.LogRecord LogRecord} objects
     *            matching the specified criteria in the set of {@linkplain
     *            java.util.logging.LogRecord LogRecord} objects held by this
     *            {@link ReadableLogHandler} instance, or an empty array if no
     *            such {@linkplain java.util.logging.LogRecord LogRecord}
     *            objects exist in this {@link ReadableLogHandler} instance.
     * 
     * @see #getLogRecordsArray()
     * @see #isLogRecordPresent(String, Level, String)
     * @see #internalFindLogRecords(String, Level, String)
     */
    public LogRecord[] findLogRecords(final String loggerName,
            final Level level, final String message) {
        final LogRecord[] foundRecords = internalFindLogRecords(loggerName,
                level, message);
        // Only the count of matches is logged, not the records themselves.
        final Object[] args = {loggerName, level, message, foundRecords.length};
        LOGGER.log(Level.FINER, "LOG_RECORD_FIND", args);
        return foundRecords;
    }

    /**
     * Finds all of the {@linkplain java.util.logging.LogRecord LogRecord}
     * objects matching the specified criteria in the set of
     * {@linkplain java.util.logging.LogRecord LogRecord} objects held by this
     * {@link ReadableLogHandler} instance. Details of what constitutes a
     * "matching" {@linkplain java.util.logging.LogRecord LogRecord} object are
     * provided in the documentation of the {@link
     * #isLogRecordMatching(LogRecord, String, Level, String)} method.
     * 
     * <p>If any of the criteria is <code>null</code> (or, for the logger name
     * and message, blank), no records are searched and an empty array is
     * returned. The search is performed while synchronized on this handler.
     * </p>
     * 
     * <p>Logs the specified search criteria, and the outcome of evaluating
     * each record, with a level of {@link Level#FINEST}.
     * </p>
     * 
     * @param loggerName
     *            the name of the {@link java.util.logging.Logger Logger} that
     *            the {@link LogRecord} must have been logged with. Matching
     *            {@linkplain java.util.logging.LogRecord LogRecord} objects
     *            must have exactly this name.
     * @param level
     *            the {@link Level} that the {@link LogRecord} must have been
     *            logged at. All matching {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects must have exactly this level.
     * @param message
     *            the text of the {@link LogRecord} message as formatted using
     *            the configured {@link java.util.logging.Formatter Formatter},
     *            with an exact match needed.
     * 
     * @return the {@linkplain java.util.logging.LogRecord LogRecord} objects
     *            matching the specified criteria in the set of
     *            {@linkplain java.util.logging.LogRecord LogRecord} objects
     *            held by this {@link ReadableLogHandler} instance, or an empty
     *            array if no such {@linkplain java.util.logging.LogRecord
     *            LogRecord} objects exist in this {@link ReadableLogHandler}
     *            instance.
     * 
     * @see #getLogRecordsArray()
     * @see #isLogRecordPresent(String, Level, String)
     * @see #findLogRecords(String, Level, String)
     */
    protected LogRecord[] internalFindLogRecords(final String loggerName,
            final Level level, final String message) {
        final Object[] args = {loggerName, level, message};
        LOGGER.log(Level.FINEST, "LOG_RECORD_INTERNAL_FIND_REQUEST", args);
        final List<LogRecord> foundRecords = new ArrayList<LogRecord>();
        // Blank logger names and messages count as unspecified, which means a record with an empty
        // message can never be found.
        final boolean loggerNameSpecified = (loggerName != null
                && !StringUtilities.isEmptyOrBlank(loggerName));
        final boolean levelSpecified = (level != null);
        final boolean messageSpecified = (message != null)
                && !StringUtilities.isEmptyOrBlank(message);
        // All three criteria are required; there is no wildcard matching, so leaving any one out
        // returns no results.
        final boolean argumentsSpecified = loggerNameSpecified && levelSpecified
                && messageSpecified;
        if (argumentsSpecified) {
            //Search under the lock so no records are added or removed while
            //the search is in progress.
            synchronized (this) {
                // Iterating the list directly is only valid while holding the lock; publish or
                // reset from another thread would otherwise cause a
                // ConcurrentModificationException.
                for (LogRecord record : records) {
                    final boolean match = isLogRecordMatching(record,
                            loggerName, level, message);
                    if (match) {
                        foundRecords.add(record);
                    }
                    // An evaluation entry is logged for each record, so the FINEST output grows
                    // with the number of stored records.
                    Object[] args1 = {match, loggerName, level, message};
                    LOGGER.log(Level.FINEST, "LOG_RECORD_INTERNAL_FIND_EVALUATE", args1);
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
            }
        }
        // The result is a new array that is never shared with the internal list.
        return foundRecords.toArray(new LogRecord[foundRecords.size()]);
    }

    /**
     * <p>Indicates whether the passed {@link LogRecord} matches the specified
     * search criteria. The search criteria are:
     * </p>
     * 
     * <ul>
     * <li>the name of the {@link java.util.logging.Logger Logger} that the
     * {@link LogRecord} must have been logged with</li>
     * <li>the {@link Level} that the {@link LogRecord} must have been
     * logged at</li>
     * <li>the text of the {@link LogRecord} message as formatted using
     * the configured {@link java.util.logging.Formatter Formatter}</li>
     * </ul>
     * 
     * <p>A {@link LogRecord} matches only if the name, level and message are
     * all matched exactly.
     * </p>
     * 
     * <p>Formatting of the {@linkplain LogRecord} takes place using the {@link
     * Formatter} associated with this {@link ReadableLogHandler} instance -
     * see {@link #formatMessage(LogRecord)} for details.
     * </p>
     * 
     * @param record
     *            the {@link LogRecord} to be checked.
     * @param loggerName
     *            the name of the {@link java.util.logging.Logger Logger} that
     *            the {@link LogRecord} must have been logged with. The
     *            {@linkplain LogRecord}'s logger name must be exactly this
     *            string in order for the {@linkplain LogRecord} to match.
     * @param level
     *            the {@link Level} that the {@link LogRecord} must have been
     *            logged at. The {@linkplain LogRecord}'s level must be exactly
     *            the same as this in order for the {@linkplain LogRecord} to
     *            match.
     * @param message
     *            the text of the {@link LogRecord} message as formatted using
     *            the configured {@link java.util.logging.Formatter Formatter},
     *            with an exact match needed.
     * 
     * @return <code>true</code> if the {@linkplain LogRecord}'s name, level and
     *            (formatted) message all exactly match the corresponding values
     *            provided as search criteria, and <code>false</code> if not, or
     *            if either the {@linkplain LogRecord} or any of the search
     *            criteria are <code>null</code>.
     * 
     * @see java.util.logging.LogRecord#getLoggerName()
     * @see java.util.logging.LogRecord#getLevel()
     */
    protected boolean isLogRecordMatching(final LogRecord record,
            final String loggerName, final Level level, final String message) {
        // The null checks let subclasses and direct callers pass null without getting a
        // NullPointerException; this is separate from the blank checks made by the caller.
        if (record == null) {
            return false;
        }
        if (loggerName == null) {
            return false;
        }
        if (level == null) {
            return false;
        }
        if (message == null) {
            return false;
        }
        // Calling equals on the criterion rather than on the record's value handles records whose
        // logger name is null.
        if (!loggerName.equals(record.getLoggerName())) {
            return false;
        }
        // Level comparison uses equals, so the levels must be exactly equal; a more severe level
        // does not count as a match.
        if (!level.equals(record.getLevel())) {
            return false;
        }
        // The message is compared after formatting, so parameters are substituted and localized
        // text is used; the caller must pass the final text, not the raw message key.
        if (!message.equals(formatMessage(record))) {
            return false;
        }
        return true;
    }

    /**
     * <p>Gets the result of formatting the {@linkplain java.util.logging.LogRecord
     * LogRecord} with the {@link java.util.logging.Formatter Formatter}
     * associated with this {@link ReadableLogHandler} instance.
     * </p>
     * 
     * <p>This implementation invokes {@link
     * java.util.logging.Formatter#formatMessage(LogRecord) formatMessage(LogRecord)}
     * on the associated {@linkplain java.util.logging.Formatter Formatter}.
     * </p>
     * 
     * @param record
     *            the {@linkplain java.util.logging.LogRecord LogRecord} to be
     *            formatted with the {@link java.util.logging.Formatter Formatter}
     *            associated with this {@link ReadableLogHandler} instance.
     * 
     * @return The {@link String} result of formatting the {@linkplain
     *            java.util.logging.LogRecord LogRecord} with the {@link
     *            java.util.logging.Formatter Formatter} associated with this
     *            {@link ReadableLogHandler} instance.
     * 
     * @throws NullArgumentException
     *             if the passed {@linkplain java.util.logging.LogRecord
     *             LogRecord} is <code>null</code>.
     */
    protected String formatMessage(final LogRecord record) {
        if (record == null) {
            final NullArgumentException e = new NullArgumentException("record");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // If setFormatter(null) is called the formatter is null, and this call then throws a
        // NullPointerException.
        final Formatter formatter = getFormatter();
        final String message = formatter.formatMessage(record);
        return message;
    }
}
