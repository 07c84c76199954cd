package com.solvadex.obcommon.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.NullArgumentException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Tests for the {@link StringUtilities} behaviour that callers rely on.
 */
public class StringUtilitiesTest {

    /**
     * U+1F600 lies outside the BMP, so it is two chars but one code point.
     */
    private static final String EMOJI = new String(Character.toChars(0x1F600));

    @Test
    public void blankTestsTrimmingAndCaseInsensitiveComparison() {
        assertTrue(StringUtilities.isEmptyOrBlank(""));
        assertTrue(StringUtilities.isEmptyOrBlank(" \t\r\n"));
        // No-break space is not blank, because blankness uses Java whitespace.
        assertFalse(StringUtilities.isEmptyOrBlank("\u00a0"));
        assertTrue(StringUtilities.isNullEmptyOrBlank(null));
        assertFalse(StringUtilities.isNullEmptyOrBlank(" x "));

        assertEquals("a b", StringUtilities.trimWhitespaces("\t a b\n"));
        // trimWhitespaces keeps a leading no-break space. trimSpaceChars does the opposite: it
        // strips 0xa0 and U+2003 but keeps the tab.
        assertEquals("\u00a0a", StringUtilities.trimWhitespaces("\u00a0a "));
        assertEquals("\ta", StringUtilities.trimSpaceChars("\u00a0\ta\u2003"));
        assertEquals("", StringUtilities.trimWhitespaces("  "));
        final String untouched = "abc";
        // A string with nothing to trim comes back as the same instance.
        assertSame(untouched, StringUtilities.trimWhitespaces(untouched));

        assertTrue(StringUtilities.equalsIgnoreCase("Content-Type", "content-TYPE"));
        assertTrue(StringUtilities.equalsIgnoreCase(null, null));
        // null equals only null and never the empty string.
        assertFalse(StringUtilities.equalsIgnoreCase(null, ""));
        assertEquals(StringUtilities.hashCodeIgnoreCase("Content-Type"),
                StringUtilities.hashCodeIgnoreCase("CONTENT-type"));
        // null hashes to 0.
        assertEquals(0, StringUtilities.hashCodeIgnoreCase(null));
    }

    @Test
    public void lengthsCountWholeCodePointsAndBytesUseTheStandardCharsets() {
        final String text = "a" + EMOJI + "b";
        // The string is 4 chars long but only 3 code points.
        assertEquals(3, StringUtilities.lengthInUnicodeCodePoints(text));
        // Lengths count code points, so 2 keeps the whole surrogate pair. A length equal to the
        // string's own returns the same instance.
        assertEquals("a" + EMOJI, StringUtilities.truncate(text, 2));
        assertSame(text, StringUtilities.truncate(text, 3));
        assertEquals("", StringUtilities.truncate(text, 0));
        // Nulls are skipped and the first of equally long strings wins. A list holding only null
        // gives null.
        assertEquals("bb", StringUtilities.getLongestString(Arrays.asList("a", null, "bb", "cc")));
        assertNull(StringUtilities.getLongestString(Collections.<String>singletonList(null)));

        // US-ASCII replaces an unmappable char with '?', while ISO-8859-1 maps U+00E9 to the byte
        // 0xe9.
        assertArrayEquals(new byte[] {'a', '?'}, StringUtilities.getBytesAsUsAscii("a\u00e9"));
        assertArrayEquals(new byte[] {'a', (byte) 0xe9}, StringUtilities.getBytesAsIso88591("a\u00e9"));
    }

    @Test
    public void encodableIntoSingleBytesOnlyWhereTheCharsetHasEveryCharacter() throws Exception {
        // A literal '?' in the input is allowed.
        assertTrue(StringUtilities.isEncodableIntoSingleBytes("a?\u00e9", "ISO-8859-1"));
        // The check must fail even though the encoded bytes would contain the substitute '?'.
        assertFalse("unmappable, not the substitute", StringUtilities.isEncodableIntoSingleBytes("a\u00e9", "US-ASCII"));
        assertFalse(StringUtilities.isEncodableIntoSingleBytes(EMOJI, "ISO-8859-1"));
        // UTF-16 needs more than one byte per character, so even "a" fails.
        assertFalse(StringUtilities.isEncodableIntoSingleBytes("a", "UTF-16"));
    }

    @Test
    public void rejectsNullTextANegativeLengthAndAnUnknownCharset() throws Exception {
        try {
            StringUtilities.isEmptyOrBlank(null);
            fail();
        } catch (final NullArgumentException e) {
            // The exception names the parameter "s".
            assertEquals("s", e.getArgumentName());
        }
        try {
            StringUtilities.truncate("abc", -1);
            fail();
        } catch (final IllegalArgumentException e) {
            // The message includes the rejected length.
            assertTrue(e.getMessage().contains("-1"));
        }
        try {
            StringUtilities.isEncodableIntoSingleBytes("a", "no-such-charset");
            fail();
        } catch (final java.io.UnsupportedEncodingException e) {
            // An unknown charset is reported as a checked exception that names the charset.
            assertTrue(e.getMessage().contains("no-such-charset"));
        }
    }
}
