package com.solvadex.obcommon.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

/**
 * Tests for {@link ClassUtilities}.
 */
public class ClassUtilitiesTest {

    @Test
    public void castsNamesAndChecksAssignmentLikeTheLanguage() {
        final Object text = "text";
        assertSame(text, ClassUtilities.castKnownInstance(CharSequence.class, text));
        assertNull(ClassUtilities.castKnownInstance(Integer.class, null));
        // Nested classes are written with dots and arrays as the element type plus "[]".
        assertEquals("java.util.Map.Entry", ClassUtilities.getClassName(Map.Entry.class));
        assertEquals("int[]", ClassUtilities.getClassName(int[].class));
        // An anonymous class has no canonical name, so its getName() form is expected.
        final Object anonymous = new Object() { };
        assertEquals(anonymous.getClass().getName(), ClassUtilities.getClassName(anonymous.getClass()));

        // These follow Java's widening rules: char widens to long and long to double, but char
        // does not widen to short and byte does not widen to char.
        assertTrue(ClassUtilities.isAssignmentCompatible(Long.TYPE, Character.valueOf('a')));
        assertTrue(ClassUtilities.isAssignmentCompatible(Double.TYPE, Long.valueOf(1)));
        assertFalse(ClassUtilities.isAssignmentCompatible(Short.TYPE, Character.valueOf('a')));
        assertFalse(ClassUtilities.isAssignmentCompatible(Character.TYPE, Byte.valueOf((byte) 1)));
        // null is never assignable to a primitive type, void included, but it is assignable to any
        // reference type.
        assertFalse(ClassUtilities.isAssignmentCompatible(Integer.TYPE, null));
        assertFalse(ClassUtilities.isAssignmentCompatible(Void.TYPE, null));
        assertTrue(ClassUtilities.isAssignmentCompatible(Integer.class, null));
        // Wrapper types do not widen into one another, so a Byte is not an Integer.
        assertFalse(ClassUtilities.isAssignmentCompatible(Integer.class, Byte.valueOf((byte) 1)));
        assertTrue(ClassUtilities.isAssignmentCompatible(CharSequence.class, "x"));
        // Any class accepts null, but a boxed 1 is not an instance of the primitive int class.
        assertTrue(ClassUtilities.isInstanceOrNull(null, Integer.TYPE));
        assertFalse(ClassUtilities.isInstanceOrNull(1, Integer.TYPE));
    }

    @Test
    public void aFailedCastIsAnIllegalArgumentNamingBothClasses() {
        try {
            ClassUtilities.castKnownInstance(Integer.class, "text");
            fail();
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("java.lang.Integer"));
            assertTrue(e.getMessage().contains("java.lang.String"));
            // The original ClassCastException is kept as the cause.
            assertTrue(e.getCause() instanceof ClassCastException);
        }
    }
}
