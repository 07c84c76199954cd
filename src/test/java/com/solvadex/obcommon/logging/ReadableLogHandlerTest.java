package com.solvadex.obcommon.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests for {@link ReadableLogHandler}: records collected from a logger and queried by logger name, level and
 * formatted message.
 */
public class ReadableLogHandlerTest {

    private static final String NAME = "com.solvadex.obcommon.logging.ReadableLogHandlerTest.sample";

    private final Logger logger = Logger.getLogger(NAME);

    private final ReadableLogHandler handler = new ReadableLogHandler();

    @Before
    public void setUp() {
        // The logger drops nothing itself, so the handler's own level and filter decide what is
        // kept.
        logger.setLevel(Level.ALL);
        // Keeps records from also reaching the root logger's console handler, so test output stays
        // quiet.
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
    }

    @After
    public void tearDown() {
        // Loggers are shared by name across the JVM, so a handler left attached would go on
        // collecting records in later tests.
        logger.removeHandler(handler);
    }

    @Test
    public void collectsLoggedRecordsAndFindsThemByLoggerLevelAndMessage() {
        logger.log(Level.INFO, "Opened {0}", "door");
        logger.warning("Closed");

        assertEquals(2, handler.getLogRecordsCount());
        assertTrue(handler.isLogRecordPresent(NAME, Level.INFO, "Opened door"));
        final LogRecord[] found = handler.findLogRecords(NAME, Level.WARNING, "Closed");
        assertEquals(1, found.length);
        // The found record is the very instance stored second, in logging order.
        assertEquals(handler.getLogRecordsArray()[1], found[0]);

        // With a resource bundle the logged string is a key, and the match is against the
        // localized text with its parameter filled in.
        final Logger keyed = Logger.getLogger(NAME + ".keyed", "com.solvadex.obcommon.logging.LogMessages");
        keyed.addHandler(handler);
        keyed.log(Level.INFO, "READABLE_LOG_HANDLER_RESET", 3);
        // Detached at once, because this logger is also shared by name.
        keyed.removeHandler(handler);
        assertTrue(handler.isLogRecordPresent(NAME + ".keyed", Level.INFO,
                "Readable log handler reset, discarding 3 log records."));

        handler.reset();
        assertEquals(0, handler.getLogRecordsArray().length);
        assertFalse(handler.isLogRecordPresent(NAME, Level.WARNING, "Closed"));
    }

    @Test
    public void matchesOnlyOnExactLevelNameAndFormattedTextWithEveryCriterionGiven() {
        logger.log(Level.SEVERE, "Opened {0}", "door");

        assertFalse("a less severe level is not a match", handler.isLogRecordPresent(NAME, Level.INFO, "Opened door"));
        assertFalse("the raw pattern is not the message", handler.isLogRecordPresent(NAME, Level.SEVERE, "Opened {0}"));
        assertFalse("a parent logger name is not a match",
                handler.isLogRecordPresent("com.solvadex.obcommon.logging", Level.SEVERE, "Opened door"));
        // Every criterion is required: a null or blank name, a null level or an empty message
        // finds nothing instead of matching everything.
        assertEquals(0, handler.findLogRecords(null, Level.SEVERE, "Opened door").length);
        assertEquals(0, handler.findLogRecords(" ", Level.SEVERE, "Opened door").length);
        assertEquals(0, handler.findLogRecords(NAME, null, "Opened door").length);
        assertEquals(0, handler.findLogRecords(NAME, Level.SEVERE, "").length);
    }

    @Test
    public void keepsOnlyRecordsThatItsLevelAndFilterAllow() {
        handler.setLevel(Level.WARNING);
        // Only the last warning passes both the handler level and the filter, so one record is
        // kept.
        handler.setFilter(record -> !record.getMessage().startsWith("skip"));
        logger.info("below the handler level");
        logger.warning("skip this one");
        logger.warning("kept");

        assertEquals(1, handler.getLogRecordsCount());
        assertTrue(handler.isLogRecordPresent(NAME, Level.WARNING, "kept"));
    }

    @Test
    public void rejectsANullRecord() {
        try {
            handler.publish(null);
            fail();
        } catch (final NullArgumentException e) {
            assertEquals("record", e.getArgumentName());
        }
        // A rejected null leaves the stored records unchanged.
        assertEquals(0, handler.getLogRecordsCount());
    }
}
