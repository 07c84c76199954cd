package com.solvadex.obcommon.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Tests for {@link ObjectHistoryImpl} and {@link RecordedCallEncoder}.
 */
public class ObjectHistoryImplTest {

    /**
     * substring(int, int) gives a real Method with a String return type and int parameters to
     * compare against.
     */
    private static final Method SUBSTRING;
    static {
        try {
            SUBSTRING = String.class.getMethod("substring", int.class, int.class);
        } catch (final NoSuchMethodException e) {
            // getMethod declares a checked exception, which a static final initialiser has to
            // wrap.
            throw new ExceptionInInitializerError(e);
        }
    }

    @After
    public void tearDown() {
        // Tests set the clock through SystemUtilities, so it is reset for those that follow.
        SystemUtilities.resetCurrentTime();
    }

    /** The job: calls are recorded with arguments, outcome and the settable clock's times. */
    @Test
    public void recordsCallsWhileRecording() {
        final ObjectHistoryImpl history = new ObjectHistoryImpl();
        assertFalse(history.isRecording());
        // Before startRecording nothing is recorded, and 0 comes back instead of a call id.
        assertEquals(0, history.methodCallStarting("target", SUBSTRING, new Object[] {1, 3}));
        history.startRecording();

        // Both starts happen at 1000 and both outcomes at 2000, giving every call start 1000 and
        // end 2000.
        SystemUtilities.setCurrentTime(1000L, false);
        final long ok = history.methodCallStarting("target", SUBSTRING, new Object[] {1, 3});
        // The null argument is recorded with a null type rather than rejected.
        final long failed = history.methodCallStarting("target", SUBSTRING, new Object[] {5, null});
        SystemUtilities.setCurrentTime(2000L, false);
        history.methodCallCompleted(ok, "ar");
        final RuntimeException thrown = new StringIndexOutOfBoundsException();
        history.methodCallFailed(failed, thrown);

        final List<RecordedCall> calls = history.getRecordedCalls();
        assertEquals(2, calls.size());
        final RecordedCall first = calls.get(0);
        assertEquals(ok, first.getCallId());
        assertEquals(new Date(1000L), first.getStartTime());
        assertEquals(new Date(2000L), first.getEndTime());
        assertEquals(Thread.currentThread().getId(), first.getThreadId());
        assertEquals("java.lang.String", first.getTargetObjectClassName());
        assertEquals("target", first.getTargetObjectToString());
        assertSame(SUBSTRING, first.getMethod());
        // Argument types are the runtime classes of the values, so boxed Integer, not the method's
        // int parameter types.
        assertArrayEquals(new Object[] {Integer.class, Integer.class}, first.getArgumentTypes());
        assertArrayEquals(new Object[] {1, 3}, first.getEncodedArguments());
        assertEquals(Boolean.TRUE, first.isResultSuccessful());
        // A return type is recorded only for a completed call; the failed call below has null.
        assertEquals(String.class, first.getReturnType());
        assertEquals("ar", first.getEncodedReturnValue());

        final RecordedCall second = calls.get(1);
        assertArrayEquals(new Object[] {Integer.class, null}, second.getArgumentTypes());
        assertEquals(Boolean.FALSE, second.isResultSuccessful());
        assertSame(thrown, second.getThrownException());
        assertNull(second.getReturnType());

        history.stopRecording();
        // After stopping, new calls get 0 again, but earlier records are kept.
        assertEquals(0, history.methodCallStarting("target", SUBSTRING, new Object[0]));
        assertEquals(2, history.getRecordedCalls().size());
        // clear(true) empties the list and keeps recording; clear(false) also stops recording.
        history.clear(true);
        assertTrue(history.isRecording());
        assertTrue(history.getRecordedCalls().isEmpty());
        history.clear(false);
        assertFalse(history.isRecording());
    }

    /** The list of calls is a read-only snapshot, and so is the iterator. */
    @Test
    public void recordedCallsAreASnapshot() {
        final ObjectHistoryImpl history = new ObjectHistoryImpl();
        history.startRecording();
        history.methodCallStarting("target", SUBSTRING, new Object[0]);
        final List<RecordedCall> calls = history.getRecordedCalls();
        final Iterator<RecordedCall> iterator = history.iterator();
        // A call started after taking the list and the iterator appears in neither.
        history.methodCallStarting("target", SUBSTRING, new Object[0]);
        assertEquals(1, calls.size());
        iterator.next();
        assertFalse(iterator.hasNext());
        try {
            calls.clear();
            fail();
        } catch (final UnsupportedOperationException expected) {
            // expected
        }
    }

    /** One outcome per call; outcomes for unknown calls, or after recording stops, are dropped. */
    @Test
    public void recordsOneOutcomePerCall() {
        final ObjectHistoryImpl history = new ObjectHistoryImpl();
        history.startRecording();
        final long id = history.methodCallStarting("target", SUBSTRING, new Object[0]);
        // A null return value is a valid outcome and is stored as null.
        history.methodCallCompleted(id, null);
        try {
            // A second outcome for the same call throws IllegalStateException with another
            // IllegalStateException as cause. The first outcome stays, as the later check shows.
            history.methodCallFailed(id, new RuntimeException());
            fail();
        } catch (final IllegalStateException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        try {
            history.methodCallCompleted(id, "again");
            fail();
        } catch (final IllegalStateException expected) {
            // expected
        }
        assertNull(history.getRecordedCalls().get(0).getEncodedReturnValue());

        // Id 0 and negative ids match no call, so their outcomes are ignored without error.
        history.methodCallCompleted(0, "no such call");
        history.methodCallCompleted(-7, "no such call");
        final long late = history.methodCallStarting("target", SUBSTRING, new Object[0]);
        history.stopRecording();
        // An outcome after stopping is dropped, leaving the call with no known result and no end
        // time.
        history.methodCallCompleted(late, "dropped");
        assertFalse(history.getRecordedCalls().get(1).isResultKnown());
        assertNull(history.getRecordedCalls().get(1).getEndTime());
    }

    /** Null target, method, arguments or thrown exception are argument errors. */
    @Test
    public void rejectsNullArguments() {
        final ObjectHistoryImpl history = new ObjectHistoryImpl();
        // Each row nulls one of target, method and arguments in turn.
        final Object[][] starts = {
            {null, SUBSTRING, new Object[0]}, {"t", null, new Object[0]}, {"t", SUBSTRING, null}};
        for (final Object[] a : starts) {
            try {
                history.methodCallStarting(a[0], (Method) a[1], (Object[]) a[2]);
                fail();
            } catch (final NullArgumentException expected) {
                // expected
            }
        }
        try {
            // The null check applies even though id 0 matches no call and nothing is recording.
            history.methodCallFailed(0, null);
            fail();
        } catch (final NullArgumentException expected) {
            // expected
        }
    }

    /** The encoder keeps immutable values, copies mutable ones, flattens containers, else toString. */
    @Test
    public void encoderRendersValuesAsAtCallTime() {
        final RecordedCallEncoder encoder = new RecordedCallEncoder();
        assertNull(encoder.encode(null));
        final Exception e = new Exception();
        // Exceptions and immutable values such as Long are kept as the same instance.
        assertSame(e, encoder.encode(e));
        final Long l = Long.valueOf(123456789L);
        assertSame(l, encoder.encode(l));

        // Date is mutable, so an equal copy is stored. The int array is copied too, so the later
        // change to ints[0] does not show.
        final Date date = new Date(5L);
        final Object encodedDate = encoder.encode(date);
        assertEquals(date, encodedDate);
        assertNotSame(date, encodedDate);
        final int[] ints = {1, 2};
        final Object encodedInts = encoder.encode(ints);
        ints[0] = 9;
        assertArrayEquals(new int[] {1, 2}, (int[]) encodedInts);

        final StringBuilder builder = new StringBuilder("sb");
        // Arrays and lists become Object arrays, nested ones too, with nulls kept. Other objects,
        // such as the StringBuilder, become their toString.
        assertArrayEquals(new Object[] {"sb", new Object[] {"x", null}},
                (Object[]) encoder.encode(new Object[] {builder, Arrays.asList("x", null)}));
        final Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("k", builder);
        // A map becomes an array of two-element key-value arrays in iteration order, which
        // LinkedHashMap keeps fixed.
        assertArrayEquals(new Object[] {new Object[] {"k", "sb"}}, (Object[]) encoder.encode(map));

        // Encoding is one-way, and decode refuses every value.
        assertFalse(encoder.isDecodeSupported());
        try {
            encoder.decode("sb");
            fail();
        } catch (final UnsupportedOperationException expected) {
            // expected
        }
    }
}
