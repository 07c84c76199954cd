package com.solvadex.obcommon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * Tests that the argument-check and returned-value exceptions carry the name they are given and a message
 * built from the {@code obcommon.core} bundle.
 */
public class ArgumentExceptionsTest {

    /**
     * Expected messages are built from the same bundle and keys, so the assertions do not depend
     * on any locale's wording.
     */
    private static final ResourceBundle CORE = ResourceBundle.getBundle("com.solvadex.obcommon.core.Messages");

    private static String expected(final String key, final Object... args) {
        return MessageFormat.format(CORE.getString(key), args);
    }

    @Test
    public void eachExceptionNamesItsArgumentOrMethodInTheCoreMessage() {
        final NullArgumentException nullArg = new NullArgumentException("key");
        assertEquals("key", nullArg.getArgumentName());
        assertEquals(expected("NULL_ARGUMENT_EXCEPTION_DETAIL_MESSAGE", "key"), nullArg.getMessage());
        assertEquals(expected("EMPTY_ARGUMENT_EXCEPTION_DETAIL_MESSAGE", "list"),
                new EmptyArgumentException("list").getMessage());
        assertEquals(expected("EMPTY_STRING_ARGUMENT_EXCEPTION_DETAIL_MESSAGE", "name"),
                new EmptyStringArgumentException("name").getMessage());

        // The element index is passed as the int 3 but is kept and shown as the string "3".
        final NullArgumentElementException nullElement = new NullArgumentElementException("names", 3);
        assertEquals("names", nullElement.getArgumentName());
        assertEquals("3", nullElement.getElementIdentifier());
        // For argument elements the pattern takes the element first and the argument name second.
        // The returned-value element messages below take the method first and the element second.
        assertEquals(expected("NULL_ARGUMENT_ELEMENT_EXCEPTION_DETAIL_MESSAGE", "3", "names"),
                nullElement.getMessage());
        assertEquals(expected("EMPTY_STRING_ARGUMENT_ELEMENT_EXCEPTION_DETAIL_MESSAGE", "first", "names"),
                new EmptyStringArgumentElementException("names", "first").getMessage());

        final NullReturnedValueException nullReturned = new NullReturnedValueException("getName()");
        assertEquals("getName()", nullReturned.getMethodIdentifier());
        assertEquals(expected("NULL_RETURNED_VALUE_EXCEPTION_DETAIL_MESSAGE", "getName()"),
                nullReturned.getMessage());
        assertEquals(expected("EMPTY_RETURNED_VALUE_EXCEPTION_DETAIL_MESSAGE", "list()"),
                new EmptyReturnedValueException("list()").getMessage());
        assertEquals(expected("EMPTY_STRING_RETURNED_VALUE_EXCEPTION_DETAIL_MESSAGE", "getName()"),
                new EmptyStringReturnedValueException("getName()").getMessage());
        assertEquals(expected("NULL_RETURNED_VALUE_ELEMENT_EXCEPTION_DETAIL_MESSAGE", "list()", "2"),
                new NullReturnedValueElementException("list()", 2).getMessage());
        assertEquals(expected("EMPTY_STRING_RETURNED_VALUE_ELEMENT_EXCEPTION_DETAIL_MESSAGE", "list()", "x"),
                new EmptyStringReturnedValueElementException("list()", "x").getMessage());
    }

    @Test
    public void aMissingNameOrIdentifierIsShownAsUnknownButKeptAsGiven() {
        // A null name stays null through the getter but is shown as "(unknown)" in the message.
        final NullArgumentException nullArg = new NullArgumentException(null);
        assertNull(nullArg.getArgumentName());
        assertEquals(expected("NULL_ARGUMENT_EXCEPTION_DETAIL_MESSAGE", "(unknown)"), nullArg.getMessage());

        // Empty strings are shown as "(unknown)" just like null, while the getters still return
        // the empty strings.
        final NullArgumentElementException element = new NullArgumentElementException("", "");
        assertEquals("", element.getArgumentName());
        assertEquals("", element.getElementIdentifier());
        assertEquals(expected("NULL_ARGUMENT_ELEMENT_EXCEPTION_DETAIL_MESSAGE", "(unknown)", "(unknown)"),
                element.getMessage());

        assertEquals(expected("NULL_RETURNED_VALUE_ELEMENT_EXCEPTION_DETAIL_MESSAGE", "(unknown)", "(unknown)"),
                new NullReturnedValueElementException(null, null).getMessage());
    }
}
