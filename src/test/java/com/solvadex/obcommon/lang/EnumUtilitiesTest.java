package com.solvadex.obcommon.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

/**
 * Tests for {@link EnumUtilities}.
 */
public class EnumUtilitiesTest {

    /** An enum whose constants have their own class bodies. */
    private enum Shape {
        /**
         * Constants with bodies are anonymous subclasses, so getClass() is not Shape, and compare
         * must still treat them as the same enum.
         */
        SQUARE { }, CIRCLE { }
    }

    @Test
    public void checksNamesExactlyAndComparesByDeclarationOrder() {
        assertTrue(EnumUtilities.isValidName(ElementType.class, "FIELD"));
        // Names must match exactly, including case, and an empty name is simply invalid rather
        // than an error.
        assertFalse(EnumUtilities.isValidName(ElementType.class, "field"));
        assertFalse(EnumUtilities.isValidName(ElementType.class, ""));
        // The result is exactly -1, 0 or 1. It is not the ordinal difference, which would be 0 - 2
        // = -2 here.
        assertEquals(-1, EnumUtilities.compare(RetentionPolicy.SOURCE, RetentionPolicy.RUNTIME));
        assertEquals(1, EnumUtilities.compare(RetentionPolicy.RUNTIME, RetentionPolicy.SOURCE));
        assertEquals(0, EnumUtilities.compare(RetentionPolicy.CLASS, RetentionPolicy.CLASS));
        assertEquals(-1, EnumUtilities.compare(Shape.SQUARE, Shape.CIRCLE));
    }

    @Test
    public void refusesToCompareValuesOfDifferentEnumTypes() {
        try {
            // Both messages must name the two constants involved.
            EnumUtilities.compare(RetentionPolicy.SOURCE, ElementType.TYPE);
            fail();
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("SOURCE"));
            assertTrue(e.getMessage().contains("TYPE"));
        }
    }
}
