package com.solvadex.obcommon.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

/**
 * Tests that the {@link TestUtilities} exit points throw only when armed for their identifier.
 */
public class TestUtilitiesTest {

    @After
    public void tearDown() {
        // Both switches are static; resetting them stops an armed exit point from firing in
        // another test.
        TestUtilities.resetTestExitDueToRuntimeException();
        TestUtilities.resetTestWithSpecifiedThrowable();
    }

    @Test
    public void anExitPointThrowsOnlyWhileArmedForItsIdentifier() {
        // Unarmed, the exit point returns normally. Armed for 5, point 4 still returns.
        TestUtilities.allowTestingOfExitDueToRuntimeException(4);
        TestUtilities.setTestExitDueToRuntimeException(5);
        TestUtilities.allowTestingOfExitDueToRuntimeException(4);
        // Once armed for 4, the very next call with 4 throws.
        TestUtilities.setTestExitDueToRuntimeException(4);
        try {
            TestUtilities.allowTestingOfExitDueToRuntimeException(4);
            fail();
        } catch (final ExplicitlyRequestedRuntimeException e) {
            // expected
        }
        // After the reset, point 4 returns normally again.
        TestUtilities.resetTestExitDueToRuntimeException();
        TestUtilities.allowTestingOfExitDueToRuntimeException(4);
    }

    @Test
    public void aSpecifiedThrowableIsThrownOnlyWhileArmedForItsIdentifier() throws IOException {
        final IOException signal = new IOException();
        // The same rules apply here, and the very instance passed in is the one thrown.
        TestUtilities.allowTestingOfSpecifiedThrowable(7, signal);
        TestUtilities.setTestWithSpecifiedThrowable(8);
        TestUtilities.allowTestingOfSpecifiedThrowable(7, signal);
        TestUtilities.setTestWithSpecifiedThrowable(7);
        try {
            TestUtilities.allowTestingOfSpecifiedThrowable(7, signal);
            fail();
        } catch (final IOException e) {
            assertSame(signal, e);
        }
        TestUtilities.resetTestWithSpecifiedThrowable();
        TestUtilities.allowTestingOfSpecifiedThrowable(7, signal);
    }

    @Test
    public void theInternalSignalIsAlwaysThrownAndANullThrowableIsRejected() {
        try {
            // Nothing is armed, yet this throwable must still be thrown.
            TestUtilities.allowTestingOfSpecifiedThrowable(7, new X());
            fail();
        } catch (final X e) {
            // expected
        }
        try {
            // A null throwable is an argument error rather than something to throw.
            TestUtilities.allowTestingOfSpecifiedThrowable(7, (RuntimeException) null);
            fail();
        } catch (final NullArgumentException e) {
            // expected
        }
    }
}
