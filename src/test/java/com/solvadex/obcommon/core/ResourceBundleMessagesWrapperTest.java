package com.solvadex.obcommon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

import org.junit.Test;

/**
 * Tests for {@link ResourceBundleMessagesWrapper#getMessage(String, Object...)}.
 */
public class ResourceBundleMessagesWrapperTest {

    /** A bundle with one message of each kind that getMessage tells apart. */
    public static class SampleBundle extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            // One entry per case getMessage tells apart: a two-argument pattern, a blank message,
            // an empty message and a non-String value.
            return new Object[][] {{"GREETING", "Hello {0}, you have {1} messages."}, {"BLANK", " \t"},
                    {"EMPTY", ""}, {"NUMBER", Integer.valueOf(1)}};
        }
    }

    private final ResourceBundleMessagesWrapper messages = new ResourceBundleMessagesWrapper(new SampleBundle());

    @Test
    public void formatsTheKeyedPatternWithItsArguments() {
        assertEquals("Hello Ann, you have 3 messages.", messages.getMessage("GREETING", "Ann", 3));
        // With no arguments the pattern comes back unformatted, braces included.
        assertEquals("Hello {0}, you have {1} messages.", messages.getMessage("GREETING"));
        // The package's own bundle is found from a class of the package.
        final ResourceBundleMessagesWrapper core =
                ResourceBundleMessagesWrapper.getDefaultInstanceForClass(NullArgumentException.class);
        // The default instance is located from the class's package, so it reads the same core
        // bundle the exceptions use.
        assertEquals(new NullArgumentException("key").getMessage(),
                core.getMessage("NULL_ARGUMENT_EXCEPTION_DETAIL_MESSAGE", "key"));
    }

    @Test
    public void rejectsAMissingKeyAndABlankOrNonStringMessage() {
        // Blank and empty messages are treated like a missing key, and the exception names the key
        // that was asked for.
        for (final String key : new String[] {"ABSENT", "BLANK", "EMPTY"}) {
            try {
                messages.getMessage(key);
                fail(key);
            } catch (final MissingResourceException e) {
                assertEquals(key, e.getKey());
            }
        }
        try {
            // A non-String value surfaces as ClassCastException, not MissingResourceException.
            messages.getMessage("NUMBER");
            fail();
        } catch (final ClassCastException e) {
            // expected
        }
    }

    @Test(expected = MissingResourceException.class)
    public void aPackageWithoutAMessagesBundleHasNoDefaultInstance() {
        // JUnit's package has no Messages bundle, so no default instance can be built.
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(org.junit.Assert.class);
    }

    @Test
    public void rejectsANullKeyOrArgumentArray() {
        try {
            messages.getMessage(null);
            fail();
        } catch (final NullArgumentException e) {
            assertEquals("key", e.getArgumentName());
        }
        try {
            // The cast passes a null array, not an array holding one null.
            messages.getMessage("GREETING", (Object[]) null);
            fail();
        } catch (final NullArgumentException e) {
            assertEquals("messageArguments", e.getArgumentName());
        }
    }
}
