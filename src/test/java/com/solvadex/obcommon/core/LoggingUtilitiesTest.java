package com.solvadex.obcommon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvadex.obcommon.logging.ReadableLogHandler;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests that {@link LoggingUtilities#logThrow} and {@link LoggingUtilities#logCatch} log to the logger of the
 * class concerned.
 */
public class LoggingUtilitiesTest {

    private static final ResourceBundle CORE = ResourceBundle.getBundle("com.solvadex.obcommon.core.Messages");

    /**
     * Records must land on this class's logger, because logThrow and logCatch pick the logger of
     * the calling class.
     */
    private final Logger classLogger = LoggingUtilities.getDefaultLoggerForClass(LoggingUtilitiesTest.class);

    /**
     * This logger gets the record when the calling class cannot be loaded. The same handler is
     * attached, so both paths are captured.
     */
    private final Logger fallbackLogger = Logger.getLogger(LoggingUtilities.class.getName());

    private final ReadableLogHandler handler = new ReadableLogHandler();

    private Level fallbackLevel;

    @Before
    public void setUp() {
        classLogger.setLevel(Level.ALL);
        // Parent handlers are off, so the root logger does not also print these records.
        classLogger.setUseParentHandlers(false);
        classLogger.addHandler(handler);
        // The fallback logger is shared by name, so its level is saved here and restored in
        // tearDown.
        fallbackLevel = fallbackLogger.getLevel();
        fallbackLogger.setLevel(Level.ALL);
        fallbackLogger.setUseParentHandlers(false);
        fallbackLogger.addHandler(handler);
    }

    @After
    public void tearDown() {
        // Disarm first, so a failed assertion cannot leave a throwable armed for later tests.
        TestUtilities.resetTestWithSpecifiedThrowable();
        classLogger.removeHandler(handler);
        fallbackLogger.removeHandler(handler);
        fallbackLogger.setLevel(fallbackLevel);
        fallbackLogger.setUseParentHandlers(true);
    }

    @Test
    public void logsAThrowAndACatchToTheLoggerOfTheClassConcerned() {
        final IllegalStateException thrown = new IllegalStateException("broken");
        LoggingUtilities.logThrow(thrown, Level.FINE);
        LoggingUtilities.logCatch(thrown, Level.WARNING);

        final LogRecord[] records = handler.getLogRecordsArray();
        assertEquals(2, records.length);
        assertEquals(LoggingUtilitiesTest.class.getName(), records[0].getLoggerName());
        assertEquals(Level.FINE, records[0].getLevel());
        assertEquals(MessageFormat.format(CORE.getString("LOG_THROW"), IllegalStateException.class.getName()),
                records[0].getMessage());
        // logThrow attaches the throwable to the record. logCatch only puts its text into the
        // message and attaches nothing.
        assertSame(thrown, records[0].getThrown());
        // The source method is the caller of logThrow, not a method inside LoggingUtilities.
        assertEquals("logsAThrowAndACatchToTheLoggerOfTheClassConcerned", records[0].getSourceMethodName());

        assertEquals(LoggingUtilitiesTest.class.getName(), records[1].getLoggerName());
        assertEquals(Level.WARNING, records[1].getLevel());
        // LOG_CATCH takes the calling method name, the calling class name and the throwable's
        // toString, in that order.
        assertEquals(MessageFormat.format(CORE.getString("LOG_CATCH"),
                "logsAThrowAndACatchToTheLoggerOfTheClassConcerned", LoggingUtilitiesTest.class.getName(),
                thrown.toString()), records[1].getMessage());
        assertNull(records[1].getThrown());
    }

    @Test
    public void aMissingLevelMeansInfoAndAMissingThrowableLogsNothing() {
        // A null level falls back to INFO. A null throwable logs nothing, so four calls give two
        // records.
        LoggingUtilities.logThrow(new IllegalStateException(), null);
        LoggingUtilities.logCatch(new IllegalStateException(), null);
        LoggingUtilities.logThrow(null, Level.SEVERE);
        LoggingUtilities.logCatch(null, Level.SEVERE);

        final LogRecord[] records = handler.getLogRecordsArray();
        assertEquals(2, records.length);
        assertEquals(Level.INFO, records[0].getLevel());
        assertEquals(Level.INFO, records[1].getLevel());
    }

    @Test
    public void fallsBackToItsOwnLoggerWhenTheClassCannotBeLoaded() {
        // Arming identifier 1 makes the caller's class fail to load inside logThrow, so the record
        // goes to the fallback logger.
        TestUtilities.setTestWithSpecifiedThrowable(1);
        LoggingUtilities.logThrow(new IllegalStateException(), Level.FINE);

        final LogRecord[] records = handler.getLogRecordsArray();
        assertEquals(1, records.length);
        assertEquals(LoggingUtilities.class.getName(), records[0].getLoggerName());
    }
}
