package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.ExplicitlyRequestedRuntimeException;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.security.FailedCertificateVerificationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import junit.framework.AssertionFailedError;

/**
 * A caller's test built on {@link OpenBraceTestCase}, checking that its assertions pass for matching values and
 * fail, with the caller's prefix, for values that do not match.
 */
public class OpenBraceTestCaseTest extends OpenBraceTestCase {

    /** A value class whose equality ignores case but whose hash code does not. */
    private static final class CaseBlind {
        private final String text;

        CaseBlind(final String text) {
            this.text = text;
        }

        @Override
        public boolean equals(final Object o) {
            return (o instanceof CaseBlind) && ((CaseBlind) o).text.equalsIgnoreCase(text);
        }

        @Override
        public int hashCode() {
            // Hashing is case-sensitive while equality is not, so "a" and "A" are equal but hash
            // differently.
            return text.hashCode();
        }
    }

    public OpenBraceTestCaseTest(final String name) {
        super(name);
    }

    /**
     * Runs a block that must fail an assertion, and returns the failure message.
     */
    private static String failureOf(final Runnable block) {
        // Only assertion failures are caught; any other exception reaches the runner.
        try {
            block.run();
        } catch (final AssertionFailedError e) {
            return e.getMessage();
        }
        // Thrown outside the try, so a missing failure is never read back as a message.
        throw new AssertionError("no assertion failure");
    }

    public void testAssertionsPassForMatchingValues() {
        // Null elements and nested arrays are compared element by element.
        assertArraysEqual("names", new String[] {"a", null}, new String[] {"a", null});
        assertArraysEqual("nested", new Object[][] {{1}}, new Object[][] {{1}});
        assertArraysEqual("bytes", new byte[] {1, 2}, new byte[] {1, 2});
        // Two null arrays count as equal; the casts pick the int[] overload.
        assertArraysEqual("none", (int[]) null, (int[]) null);
        assertEnumerationsEqual("enumerations", Collections.enumeration(Arrays.asList("a", null)),
                Collections.enumeration(Arrays.asList("a", null)));
        assertObjectsEqual("equal", new CaseBlind("a"), new CaseBlind("a"));
        assertObjectsNotEqual("unequal", new CaseBlind("a"), new CaseBlind("b"));
        final Properties properties = new Properties();
        properties.setProperty("k", "v");
        assertPropertyValue("property", "k", "v", properties);
        // An expected null asserts that the key is absent.
        assertPropertyValue("absent property", "x", null, properties);
        assertNullArgumentException("null", "s", catchNull());
        // The element index is given as text, so "1" matches index 1.
        assertNullArgumentElementException("element", "groups", "1", new NullArgumentElementException("groups", 1));
        assertClassHasDummyPrivateConstructor(StringUtilities.class);
        assertClassIsFinal(StringUtilities.class);
        assertClassIsAbstract(OpenBraceTestCase.class);
        assertIsCheckedException(new ArbitraryException());
        assertIsUncheckedException(new FailedCertificateVerificationException());
        final ArbitraryException cause = new ArbitraryException();
        assertThrowableIsCorrect(new IllegalStateException("m", cause), IllegalStateException.class, "m",
                ArbitraryException.class);
    }

    /**
     * Returns the exception naming the parameter "s", or null only if no exception is thrown.
     */
    private static NullArgumentException catchNull() {
        try {
            StringUtilities.trimWhitespaces(null);
        } catch (final NullArgumentException e) {
            return e;
        }
        return null;
    }

    public void testAssertionsFailWithTheTrimmedPrefixForMismatches() {
        // The prefix is trimmed and a space added, and the component types must match exactly, so
        // Object[] against String[] fails.
        assertTrue(failureOf(() -> assertArraysEqual(" arrays ", new Object[] {"a"}, new String[] {"a"}))
                .startsWith("arrays Expected an array with component type java.lang.Object"));
        assertTrue(failureOf(() -> assertArraysEqual("arrays", new int[] {1}, new int[] {1, 2})).contains("length"));
        assertTrue(failureOf(() -> assertArraysEqual("arrays", new char[] {'a'}, new char[] {'b'})).contains("[b]"));
        // An empty array against null is a mismatch.
        assertTrue(failureOf(() -> assertArraysEqual("arrays", new long[0], null)).startsWith("arrays"));
        assertTrue(failureOf(() -> assertEnumerationsEqual("enumerations",
                Collections.enumeration(Arrays.asList("a")), Collections.enumeration(Arrays.asList("a", "b"))))
                .contains("1 elements and the second has 2"));
        assertTrue(failureOf(() -> assertEnumerationsEqual("enumerations",
                Collections.enumeration(Arrays.asList("a", "b")), Collections.enumeration(Arrays.asList("a", "c"))))
                .contains("index 1"));
        // Equal objects with different hash codes fail the equality assertion.
        assertTrue(failureOf(() -> assertObjectsEqual("objects", new CaseBlind("a"), new CaseBlind("A")))
                .contains("hash codes"));
        assertTrue(failureOf(() -> assertObjectsNotEqual("objects", "a", "a")).startsWith("objects"));
        assertTrue(failureOf(() -> assertPropertyValue("props", "k", "v", new Properties())).contains("null"));
        assertTrue(failureOf(() -> assertNullArgumentException("null", "t", catchNull())).contains("t"));
        assertTrue(failureOf(() -> assertNullArgumentException("null", "s", null)).contains("null"));
        // The message names the class that lacks the private dummy constructor.
        assertTrue(failureOf(() -> assertClassHasDummyPrivateConstructor(CaseBlind.class))
                .contains(CaseBlind.class.getName()));
        // OpenBraceTestCase is abstract, so it is not final.
        assertTrue(failureOf(() -> assertClassIsFinal(OpenBraceTestCase.class)).contains("final"));
        assertTrue(failureOf(() -> assertIsCheckedException(new IllegalStateException())).contains("checked"));
        assertTrue(failureOf(() -> assertIsUncheckedException(new ArbitraryException())).contains("unchecked"));
    }

    public void testThrowableAssertionChecksClassMessageAndCauseExactlyAndAfterSerialization() {
        final IllegalStateException plain = new IllegalStateException("m");
        // The class must match exactly; an IllegalStateException fails when RuntimeException is
        // expected.
        assertTrue(failureOf(() -> assertThrowableIsCorrect(plain, RuntimeException.class, "m", null))
                .contains("java.lang.RuntimeException"));
        // Messages are compared case-sensitively and the expected one is quoted.
        assertTrue(failureOf(() -> assertThrowableIsCorrect(plain, IllegalStateException.class, "M", null))
                .contains("\"M\""));
        assertTrue(failureOf(() -> assertThrowableIsCorrect(plain, IllegalStateException.class, null, null))
                .contains("no message was expected"));
        assertTrue(failureOf(() -> assertThrowableIsCorrect(plain, IllegalStateException.class, "m",
                ArbitraryException.class)).contains("no cause"));
        // The Object field cannot be serialized, so the assertion's serialization round trip
        // fails.
        final IllegalStateException unserializable = new IllegalStateException("m", null) {
            private final Object notSerializable = new Object();
        };
        assertTrue(failureOf(() -> assertThrowableIsCorrect(unserializable, unserializable.getClass(), "m", null))
                .contains("serialization"));
    }

    public void testAssertionsRejectAMissingOrBlankPrefix() {
        try {
            // A null prefix throws NullArgumentException and a blank one
            // EmptyStringArgumentException, both naming messagePrefix.
            assertObjectsEqual(null, "a", "a");
            fail();
        } catch (final NullArgumentException e) {
            assertEquals("messagePrefix", e.getArgumentName());
        }
        try {
            assertArraysEqual(" ", new int[0], new int[0]);
            fail();
        } catch (final EmptyStringArgumentException e) {
            assertEquals("messagePrefix", e.getArgumentName());
        }
    }

    public void testSetUpDisarmsTheTestUtilitiesExitPoints() throws Exception {
        TestUtilities.setTestExitDueToRuntimeException(3);
        // setUp must clear the exit point armed above, or the unguarded call below would throw and
        // the test would error.
        setUp();
        TestUtilities.allowTestingOfExitDueToRuntimeException(3);
        TestUtilities.setTestExitDueToRuntimeException(3);
        // tearDown must likewise clear the exit point armed just before it.
        tearDown();
        try {
            TestUtilities.allowTestingOfExitDueToRuntimeException(3);
        } catch (final ExplicitlyRequestedRuntimeException e) {
            fail("tearDown left the exit point armed");
        }
    }
}
