package com.solvadex.obcommon.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.EmptyStringArgumentException;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Tests for {@link SimpleDateParser}.
 */
public class SimpleDateParserTest {

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private final SimpleDateParser httpDate = new SimpleDateParser("EEE, dd MMM yyyy HH:mm:ss zzz", GMT);

    @Test
    public void parsesAndFormatsDatesInItsPatternAndZone() {
        final Date date = httpDate.parse("Sun, 06 Nov 1994 08:49:37 GMT");
        assertEquals(784111777000L, date.getTime());
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", httpDate.format(date));
        assertTrue(httpDate.isValid("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(0L, new SimpleDateParser("yyyy-MM-dd", TimeZone.getTimeZone("UTC")).parse("1970-01-01").getTime());
    }

    @Test
    public void isStrictAboutInvalidPartialOrTrailingText() {
        final SimpleDateParser day = new SimpleDateParser("yyyy-MM-dd", GMT);
        for (final String text : new String[] {"2009-02-30", "2009-02", "2009-02-03x", ""}) {
            assertFalse(text, day.isValid(text));
        }
        for (final String text : new String[] {"2009-02-30", "2009-02", "2009-02-03x"}) {
            try {
                day.parse(text);
                fail(text);
            } catch (final IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(text));
            }
        }
        try {
            day.parse("");
            fail();
        } catch (final EmptyStringArgumentException e) {
            assertEquals("text", e.getArgumentName());
        }
    }

    @Test
    public void rejectsAnInvalidPattern() {
        try {
            new SimpleDateParser("yyyy-qq", GMT);
            fail();
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("yyyy-qq"));
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
