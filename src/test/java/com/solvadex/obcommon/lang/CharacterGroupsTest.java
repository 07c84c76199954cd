package com.solvadex.obcommon.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.NullArgumentElementException;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Tests for the {@link CharacterGroups} groups and the groups composed from them.
 */
public class CharacterGroupsTest {

    @Test
    public void standardAndComposedGroupsClassifyEachCodePoint() {
        // The empty string and the code point 0x7f both count as inside US_ASCII.
        assertTrue(CharacterGroups.isAll("Az~\u007f", CharacterGroups.US_ASCII));
        assertFalse(CharacterGroups.isAll("caf\u00e9", CharacterGroups.US_ASCII));
        assertTrue(CharacterGroups.isAll("caf\u00e9\u00ff", CharacterGroups.ISO_8859_1));
        assertFalse(CharacterGroups.isAll("\u0100", CharacterGroups.ISO_8859_1));
        assertTrue(CharacterGroups.JAVA_WHITESPACE.contains('\t'));
        // The two whitespace groups differ both ways: no-break space 0xa0 belongs only to
        // UNICODE_WHITESPACE, and tab belongs only to JAVA_WHITESPACE.
        assertFalse(CharacterGroups.JAVA_WHITESPACE.contains(0xa0));
        assertTrue(CharacterGroups.UNICODE_WHITESPACE.contains(0xa0));
        assertFalse(CharacterGroups.UNICODE_WHITESPACE.contains('\t'));
        // 0x9f is in the 0x80 to 0x9f control range, so this group covers more than the ASCII
        // controls.
        assertTrue(CharacterGroups.ISO_CONTROL_CODES.contains(0x9f));
        // An empty string is all of any group, even NONE.
        assertTrue(CharacterGroups.isAll("", CharacterGroups.NONE));
        // 0x10ffff is the highest valid code point, and ALL includes it.
        assertTrue(CharacterGroups.ALL.contains(0x10ffff));

        final CharacterGroup separators = CharacterGroups.define(';', ',');
        final CharacterGroup visibleAscii = CharacterGroups.intersection(CharacterGroups.US_ASCII,
                CharacterGroups.not(CharacterGroups.ISO_CONTROL_CODES));
        final CharacterGroup token = CharacterGroups.intersection(visibleAscii, CharacterGroups.not(separators));
        assertTrue(CharacterGroups.isAll("text/html", token));
        assertFalse(CharacterGroups.isAll("a;b", token));
        // Tab is rejected for being a control code, not for being a separator.
        assertFalse(CharacterGroups.isAll("a\tb", token));
        assertTrue(CharacterGroups.isAll("a;\t", CharacterGroups.union(separators, CharacterGroups.US_ASCII)));
        // With no groups given, both union and intersection return the NONE constant itself, so an
        // empty intersection is not ALL.
        assertSame(CharacterGroups.NONE, CharacterGroups.union());
        assertSame(CharacterGroups.NONE, CharacterGroups.intersection());

        // The result is sorted and holds each outside code point once, so ';' (0x3b) appears once.
        // The surrogate pair counts as the single code point 0x1f600.
        assertEquals(new TreeSet<Integer>(Arrays.asList(0x3b, 0x1f600)), CharacterGroups.getOtherCharacters(
                "b;a;" + new String(Character.toChars(0x1F600)), CharacterGroups.define('a', 'b')));
    }

    @Test
    public void rejectsInvalidCodePointsAndNullGroups() {
        // not(NONE) is included so that a composed group must also check the range rather than
        // simply answering true.
        for (final CharacterGroup group : new CharacterGroup[] {CharacterGroups.ALL, CharacterGroups.NONE,
                CharacterGroups.US_ASCII, CharacterGroups.not(CharacterGroups.NONE)}) {
            try {
                group.contains(0x110000);
                fail();
            } catch (final IllegalArgumentException e) {
                // The message gives the rejected code point in hex.
                assertTrue(e.getMessage().contains("110000"));
            }
        }
        try {
            // A negative code point is rejected when the group is defined, not when it is queried.
            CharacterGroups.define('a', -1);
            fail();
        } catch (final IllegalArgumentException e) {
            // expected
        }
        try {
            CharacterGroups.union(CharacterGroups.ALL, null);
            fail();
        } catch (final NullArgumentElementException e) {
            // The identifier is the index of the null element within the arguments.
            assertEquals("1", e.getElementIdentifier());
        }
    }
}
