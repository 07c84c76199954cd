package com.solvadex.obcommon.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Tests for {@link NamedArguments}.
 */
public class NamedArgumentsTest {

    /** The job: named arguments with their values, looked up case-insensitively. */
    @Test
    public void parsesNamedArgumentsCaseInsensitively() throws InvalidArgException {
        // Each name takes the following non-hyphen arguments as its values, up to the next name.
        // Names match case-insensitively and are reported in upper case.
        final NamedArguments args = new NamedArguments(
                new String[] {"-In", "a.txt", "b.txt", "-out", "x", "-flag"});
        assertEquals(3, args.getNumberOfArguments());
        assertEquals(new HashSet<String>(Arrays.asList("IN", "OUT", "FLAG")),
                args.getArgumentNames());
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, args.getArgumentValuesArray("in"));
        assertEquals(2, args.getNumberOfValues("IN"));
        assertEquals("x", args.getArgumentValue("Out"));
        // A name given without values is present, with no value.
        assertTrue(args.isArgumentPresent("FLAG"));
        assertNull(args.getArgumentValue("flag"));
        // A name with no values yields an empty array, not null.
        assertEquals(0, args.getArgumentValuesArray("flag").length);
    }

    /** Absent names and an empty argument list. */
    @Test
    public void absentNamesHaveNoValues() throws InvalidArgException {
        // An empty argument list is valid and gives zero arguments, not an error.
        final NamedArguments args = new NamedArguments(new String[0]);
        assertEquals(0, args.getNumberOfArguments());
        assertFalse(args.isArgumentPresent("in"));
        assertEquals(0, args.getNumberOfValues("in"));
        assertNull(args.getArgumentValue("in"));
        assertEquals(0, args.getArgumentValuesArray("in").length);
    }

    /** Every bad form the parser checks is rejected with InvalidArgException naming the check. */
    @Test
    public void rejectsEachBadForm() {
        final ResourceBundleMessagesWrapper messages =
                ResourceBundleMessagesWrapper.getDefaultInstanceForClass(NamedArguments.class);
        // Each expected message carries the index of the offending argument. "- " at index 2
        // counts as blank. "-OUT" at index 2 duplicates "-Out" case-insensitively and is reported
        // as "OUT". "v" at index 0 is a value given before any name.
        final Object[][] cases = {
            {new String[] {"-a", "1", "- "}, messages.getMessage("ARG_NAME_EMPTY_OR_BLANK", 2)},
            {new String[] {"-a-b"}, messages.getMessage("ARG_NAME_INCLUDES_HYPHEN", 0, "a-b")},
            {new String[] {"-a\tb"}, messages.getMessage("ARG_NAME_INCLUDES_WHITESPACE", 0, "a\tb")},
            {new String[] {"-Out", "1", "-OUT"}, messages.getMessage("ARG_NAME_DUPLICATED", 2, "OUT")},
            {new String[] {"v", "-a"}, messages.getMessage("ARG_IS_NOT_NAME", 0, "v")},
        };
        for (final Object[] c : cases) {
            try {
                // If no exception is thrown, fail raises an AssertionError, which the catch below
                // does not take, so the case fails.
                new NamedArguments((String[]) c[0]);
                fail("no exception for " + Arrays.asList((String[]) c[0]));
            } catch (final InvalidArgException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    /** Null arguments and blank lookup names are argument errors, not parse errors. */
    @Test
    public void rejectsNullArgumentsAndBlankLookupNames() throws InvalidArgException {
        try {
            new NamedArguments(null);
            fail();
        } catch (final NullArgumentException e) {
            // The message names the rejected parameter, "args".
            assertTrue(e.getMessage().contains("args"));
        }
        try {
            new NamedArguments(new String[] {"-a", null});
            fail();
        } catch (final NullArgumentElementException expected) {
            // expected
        }
        final NamedArguments args = new NamedArguments(new String[] {"-a"});
        try {
            // A blank lookup name counts as empty and throws EmptyStringArgumentException rather
            // than returning null.
            args.getArgumentValue(" ");
            fail();
        } catch (final EmptyStringArgumentException expected) {
            // expected
        }
    }
}
