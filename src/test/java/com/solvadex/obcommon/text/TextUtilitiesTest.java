package com.solvadex.obcommon.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * Tests for the {@link TextUtilities} behaviour that callers rely on.
 */
public class TextUtilitiesTest {

    @Test
    public void quotesEncodesAndFormatsText() {
        assertEquals("\"a b\"", TextUtilities.wrapStringWithQuotes("a b"));
        assertEquals("null", TextUtilities.wrapStringWithQuotes(null));
        final Integer number = 7;
        assertSame(number, TextUtilities.wrapWithQuotesIfString(number));
        assertEquals("\"x\"", TextUtilities.wrapWithQuotesIfString("x"));
        assertEquals("\"7\"", TextUtilities.wrapObjectToStringWithQuotes(number));

        assertEquals("&lt;a href=&#034;x?a=1&amp;b=&#039;2&#039;&#034;&gt;",
                TextUtilities.encodeTextForHtml("<a href=\"x?a=1&b='2'\">"));
        assertTrue(TextUtilities.isUsAscii("plain ~"));
        assertFalse(TextUtilities.isUsAscii("caf\u00e9"));
        assertTrue(TextUtilities.isISO88591("caf\u00e9"));

        assertEquals("0A", TextUtilities.formatByteAsHexPair((byte) 10));
        assertEquals("FF", TextUtilities.formatByteAsHexPair((byte) -1));
        assertEquals("0xA, null, 0xFFFFFFFF", TextUtilities.formatIntegersAsListOfHexValues(Arrays.asList(10, null, -1)));
        assertEquals("abc", TextUtilities.extractLastComponent("/tmp/abc", '/'));
        assertEquals("", TextUtilities.extractLastComponent("/tmp/", '/'));
        assertEquals("abc", TextUtilities.extractLastComponent("abc", '/'));

        final String formatted = TextUtilities.formatDateAsLongUTC(new Date(0L), Locale.US);
        assertTrue(formatted, formatted.startsWith("January 1, 1970"));
        assertTrue(formatted, formatted.contains("12:00:00"));
        assertTrue(formatted, formatted.contains("UTC"));
    }
}
