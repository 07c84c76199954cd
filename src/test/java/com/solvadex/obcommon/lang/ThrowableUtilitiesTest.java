package com.solvadex.obcommon.lang;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Tests for {@link ThrowableUtilities}.
 */
public class ThrowableUtilitiesTest {

    @Test
    public void printsTheStackTraceAndSetsACauseOnlyWhereNoneIsSet() {
        final IllegalStateException outer = new IllegalStateException("outer");
        final RuntimeException cause = new RuntimeException("inner");
        // The first call sets the cause because none was set before.
        ThrowableUtilities.safeInitCause(outer, cause);
        assertSame(cause, outer.getCause());
        // Once a cause is set, a later call leaves it unchanged rather than throwing.
        ThrowableUtilities.safeInitCause(outer, new RuntimeException());
        assertSame(cause, outer.getCause());

        // A cause given to the constructor counts as set even when it is null, so it is left as
        // null and nothing is thrown.
        final IllegalStateException fixedNull = new IllegalStateException("fixed", null);
        ThrowableUtilities.safeInitCause(fixedNull, cause);
        assertNull(fixedNull.getCause());

        final String trace = ThrowableUtilities.getStackTraceAsString(outer);
        assertTrue(trace.startsWith("java.lang.IllegalStateException: outer"));
        assertTrue(trace.contains("Caused by: java.lang.RuntimeException: inner"));
        // The trace includes stack frames, so the test method's own name appears in it.
        assertTrue(trace.contains("printsTheStackTraceAndSetsACauseOnlyWhereNoneIsSet"));
    }

    @Test
    public void refusesToMakeAThrowableItsOwnCause() {
        final IllegalStateException e = new IllegalStateException();
        try {
            // A throwable cannot be its own cause; the call throws and leaves the cause unset.
            ThrowableUtilities.safeInitCause(e, e);
            fail();
        } catch (final IllegalArgumentException expected) {
            assertNull(e.getCause());
        }
    }
}
