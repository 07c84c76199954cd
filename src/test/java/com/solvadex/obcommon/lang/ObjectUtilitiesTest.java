package com.solvadex.obcommon.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests for {@link ObjectUtilities}.
 */
public class ObjectUtilitiesTest {

    @Test
    public void nullSafeEqualityAndOrderSensitiveContentHashing() {
        // Two nulls are equal, and a null is never equal to a non-null value.
        assertTrue(ObjectUtilities.equals(null, null));
        assertFalse(ObjectUtilities.equals(null, "a"));
        assertFalse(ObjectUtilities.equals("a", null));
        assertTrue(ObjectUtilities.equals("a", new String("a")));

        // The hash starts at 17 and each value is folded in as hash * 37 + value, base first. With
        // base 0 that gives 17 * 37 + 5 = 634, and with base 3 it gives (629 + 3) * 37 + 5 =
        // 23389.
        assertEquals(17 * 37 + 5, ObjectUtilities.calculateStandardHashCode(0, 5));
        assertEquals((17 * 37 + 3) * 37 + 5, ObjectUtilities.calculateStandardHashCode(3, 5));
        // Position matters, and a null still takes up a position.
        assertNotEquals(ObjectUtilities.calculateStandardHashCode(0, null, "x"),
                ObjectUtilities.calculateStandardHashCode(0, "x", null));
        // Two distinct arrays with equal contents hash the same, so arrays are hashed by content.
        assertEquals(ObjectUtilities.calculateStandardHashCode(0, "a", new Object[] {"b", 1}),
                ObjectUtilities.calculateStandardHashCode(0, "a", new Object[] {"b", 1}));

        // The hash is fixed at 255 so the plain form ends in "@ff", while the identity form must
        // use System.identityHashCode instead.
        final Object sample = new Object() {
            @Override
            public int hashCode() {
                return 255;
            }
        };
        assertEquals(sample.getClass().getName() + "@ff", ObjectUtilities.getObjectToString(sample));
        assertEquals(sample.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(sample)),
                ObjectUtilities.getObjectIdentityToString(sample));
    }
}
