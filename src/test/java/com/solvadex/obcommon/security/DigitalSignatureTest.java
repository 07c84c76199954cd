package com.solvadex.obcommon.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Tests for the forms of a {@link DigitalSignature}: bytes, hex, displayable hex and property-file lines.
 */
public class DigitalSignatureTest {

    @Test
    public void convertsBetweenBytesHexDisplayableHexAndPropertyFileLines() throws Exception {
        final byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            // Values span negative and positive bytes: i = 0 gives -100 = 0x9c, i = 1 gives -87 =
            // 0xa9, i = 8 gives 4 = 0x04.
            bytes[i] = (byte) (i * 13 - 100);
        }
        final DigitalSignature signature = new DigitalSignature(bytes);
        final String hex = signature.getSignatureAsHexString();
        // Each byte is two lowercase digits with a leading zero kept, so 4 gives "04" and 20 bytes
        // give 40 characters.
        assertEquals("9ca9b6c3d0ddeaf7041", hex.substring(0, 19));
        assertEquals(40, hex.length());
        final String displayable = signature.getSignatureAsDisplayableHexString();
        assertTrue(displayable.startsWith("9c a9 b6 "));
        assertTrue(DigitalSignature.isValidDisplayableHexString(displayable));
        // Parsing accepts uppercase digits.
        assertArrayEquals(bytes, new DigitalSignature(hex.toUpperCase()).getSignatureAsByteArray());
        assertEquals(signature, new DigitalSignature(displayable));
        // Equal signatures built from different forms have equal hash codes.
        assertEquals(signature.hashCode(), new DigitalSignature(displayable).hashCode());

        // The property name is trimmed, so " sig " becomes the key "sig".
        final List<String> lines = signature.getSignatureAsPropertyFileTextLines(" sig ");
        assertEquals("", lines.get(0));
        assertEquals("#", lines.get(1));
        assertTrue(lines.get(2).startsWith("# "));
        assertEquals("#", lines.get(3));
        // The displayable value is split at SIGNATURE_CHARS_PER_PROPERTY_LINE with a trailing
        // backslash; Properties.load joins the lines and drops the continuation's leading spaces,
        // giving back the whole value.
        assertEquals("sig=" + displayable.substring(0, DigitalSignature.SIGNATURE_CHARS_PER_PROPERTY_LINE) + "\\",
                lines.get(4));
        assertEquals("    " + displayable.substring(DigitalSignature.SIGNATURE_CHARS_PER_PROPERTY_LINE), lines.get(5));
        assertEquals(6, lines.size());
        final StringBuilder file = new StringBuilder();
        for (final String line : lines) {
            file.append(line).append('\n');
        }
        final Properties loaded = new Properties();
        loaded.load(new StringReader(file.toString()));
        assertEquals(displayable, loaded.getProperty("sig"));
    }

    @Test
    public void theByteArrayIsCopiedInAndOut() {
        final byte[] bytes = {1, 2};
        final DigitalSignature signature = new DigitalSignature(bytes);
        // Changing the caller's array or the returned array does not touch the stored bytes.
        bytes[0] = 9;
        signature.getSignatureAsByteArray()[1] = 9;
        assertEquals("0102", signature.getSignatureAsHexString());
    }

    @Test
    public void rejectsEmptyOrAllZeroSignaturesAndMalformedHex() {
        for (final byte[] bytes : new byte[][] {{}, {0, 0}}) {
            try {
                new DigitalSignature(bytes);
                fail();
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }
        // Covered here are a digit outside hex, an odd digit count, an all-zero value, and blank
        // or empty input.
        for (final String hex : new String[] {"0g", "abc", "00 00", " ", ""}) {
            assertFalse(hex, DigitalSignature.isValidHexString(hex));
            try {
                new DigitalSignature(hex);
                fail(hex);
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }
        assertTrue(DigitalSignature.isValidHexString("0a1B"));
        // Plain hex allows a line break between digits; the displayable form needs exactly one
        // space between pairs.
        assertTrue(DigitalSignature.isValidHexString("0a\n1b"));
        assertFalse(DigitalSignature.isValidDisplayableHexString("0a1b"));
        assertFalse(DigitalSignature.isValidDisplayableHexString("0a  1b"));
    }
}
