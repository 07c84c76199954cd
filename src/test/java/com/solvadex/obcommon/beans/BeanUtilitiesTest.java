package com.solvadex.obcommon.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Tests for {@link BeanUtilities}.
 */
public class BeanUtilitiesTest {

    @Test
    public void recognisesSetterNamesAndDerivesTheirPropertyNames() {
        assertTrue(BeanUtilities.isValidSetterMethodName("setName"));
        assertTrue(BeanUtilities.isValidSetterMethodName("setX"));
        // A setter name needs exactly the lower-case prefix "set" plus an upper-case letter. "set"
        // alone, "settle" and "SetName" all fail.
        assertFalse(BeanUtilities.isValidSetterMethodName("set"));
        assertFalse(BeanUtilities.isValidSetterMethodName("settle"));
        assertFalse(BeanUtilities.isValidSetterMethodName("SetName"));
        assertFalse(BeanUtilities.isValidSetterMethodName("getName"));

        assertEquals("name", BeanUtilities.getPropertyNameFromSetterMethodName("setName"));
        // When the first two letters are capitals the name keeps its case: "setURL" gives "URL",
        // while "setName" gives "name".
        assertEquals("URL", BeanUtilities.getPropertyNameFromSetterMethodName("setURL"));
        assertEquals("x", BeanUtilities.getPropertyNameFromSetterMethodName("setX"));
    }

    @Test
    public void refusesAPropertyNameForANonSetter() {
        try {
            BeanUtilities.getPropertyNameFromSetterMethodName("settle");
            fail();
        } catch (final IllegalArgumentException e) {
            // The message quotes the rejected method name.
            assertTrue(e.getMessage().contains("\"settle\""));
        }
    }
}
