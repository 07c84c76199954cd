package com.solvadex.obcommon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.NullArgumentException;

import org.junit.Test;

/**
 * Tests for {@link VersionNumber}.
 */
public class VersionNumberTest {

    /** The job: both forms parse into their parts and format back to the same text. */
    @Test
    public void parsesAndFormatsBothForms() {
        // The fix level "007" parses to 7 and prints back with three digits, so the zero padding
        // round-trips.
        final VersionNumber release = new VersionNumber("1.20.007");
        assertEquals(1, release.getMajorVersion());
        assertEquals(20, release.getMinorVersion());
        assertFalse(release.isBetaRelease());
        assertEquals(7, release.getFixLevel());
        assertEquals(0, release.getBetaNumber());
        assertEquals("1.20.007", release.toString());

        // A beta form has no fix level, so getFixLevel gives 0 for it, just as getBetaNumber gives
        // 0 for a release.
        final VersionNumber beta = new VersionNumber("0.3-beta-12");
        assertTrue(beta.isBetaRelease());
        assertEquals(12, beta.getBetaNumber());
        assertEquals(0, beta.getFixLevel());
        assertEquals("0.3-beta-12", beta.toString());
    }

    /** Equal text gives equal objects; any differing part, or beta against release, does not. */
    @Test
    public void comparesByEveryPart() {
        assertEquals(new VersionNumber("2.1.000"), new VersionNumber("2.1.000"));
        assertEquals(new VersionNumber("2.1.000").hashCode(), new VersionNumber("2.1.000").hashCode());
        assertNotEquals(new VersionNumber("2.1.000"), new VersionNumber("2.1.001"));
        assertNotEquals(new VersionNumber("2.1.000"), new VersionNumber("2.2.000"));
        assertNotEquals(new VersionNumber("2.1.000"), new VersionNumber("3.1.000"));
        assertNotEquals(new VersionNumber("2.1-beta-1"), new VersionNumber("2.1-beta-2"));
        // Beta 1 and fix 001 share the number 1 but are still unequal, so the beta flag takes part
        // in equality.
        assertNotEquals(new VersionNumber("2.1-beta-1"), new VersionNumber("2.1.001"));
        // Matching text is not enough; a String is never equal to a VersionNumber.
        assertNotEquals(new VersionNumber("2.1.000"), "2.1.000");
    }

    /** The syntax rules: no leading zeros, exactly three fix digits, a beta number from 1. */
    @Test
    public void validatesSyntax() {
        assertTrue(VersionNumber.isValidVersionNumber("0.0.000"));
        assertTrue(VersionNumber.isValidVersionNumber("10.0-beta-1"));
        // Each entry breaks one rule. The blank string only makes the check return false, while
        // the constructor throws for it.
        final String[] invalid = {"01.2.000", "1.02.000", "1.2.07", "1.2.0007", "1.2-beta-0",
            "1.2.beta", " "};
        for (final String s : invalid) {
            assertFalse(s, VersionNumber.isValidVersionNumber(s));
        }
        try {
            new VersionNumber("1.2.07");
            fail();
        } catch (final IllegalArgumentException e) {
            // The rejection message must quote the text that was refused.
            assertTrue(e.getMessage(), e.getMessage().contains("1.2.07"));
        }
    }

    /** Null and blank input are argument errors for the constructor; null also for the check. */
    @Test
    public void rejectsNullAndBlank() {
        try {
            // A blank string, not just an empty one, counts as empty for the constructor.
            new VersionNumber(" ");
            fail();
        } catch (final EmptyStringArgumentException expected) {
            // expected
        }
        try {
            VersionNumber.isValidVersionNumber(null);
            fail();
        } catch (final NullArgumentException expected) {
            // expected
        }
    }
}
