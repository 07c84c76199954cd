package com.solvadex.obmimic.support.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.substate.servlet.RequestParameters;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The application/x-www-form-urlencoded rules that request parameters rest on.
 */
public class RequestURLEncodedParametersTest {

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    private static List<String> pairs(final URLEncodedRequestParameters parameters) {
        final List<String> result = new ArrayList<String>();
        for (final URLEncodedNameValuePair pair : parameters) {
            result.add(pair.getName() + "|" + pair.getValue());
        }
        return result;
    }

    @Test
    public void parsesInOrderWithCharsetAndEncodesBack() throws Exception {
        final URLEncodedRequestParameters parsed = new URLEncodedRequestParameters(
                "a=1&&b&c=x+y%21&a=%E2%82%AC&=v", "UTF-8");
        assertEquals(Arrays.asList("a|1", "b|", "c|x y!", "a|\u20ac", "|v"), pairs(parsed));
        // The same three escaped bytes read as ISO-8859-1 give three characters, one per byte.
        assertEquals(Arrays.asList("a|\u00e2\u0082\u00ac"),
                pairs(new URLEncodedRequestParameters("a=%E2%82%AC", "ISO-8859-1")));

        final RequestParameters parameters = new RequestParameters();
        parameters.set("k", "\u00e9 &=");
        // 'é' becomes its two UTF-8 bytes C3 A9 and the space becomes '+'. '&' and '=' are escaped
        // so they are not read as separators.
        assertEquals("k=%C3%A9+%26%3D",
                parameters.toURLEncodedRequestParameters("UTF-8").getEncodedString());
    }

    @Test
    public void malformedEscapesAndUnknownCharsetsAreRefused() throws Exception {
        // These are a non-hex escape, an escape cut short, and a bad escape in a name.
        for (final String bad : Arrays.asList("a=%zz", "a=%4", "%g1=v")) {
            try {
                new URLEncodedRequestParameters(bad, "UTF-8");
                fail(bad);
            } catch (final InvalidURLEncodedStringException expected) {
                // expected
            }
        }
        try {
            // An unknown charset raises UnsupportedEncodingException, not
            // InvalidURLEncodedStringException.
            new URLEncodedRequestParameters("a=1", "no-such-charset");
            fail("charset");
        } catch (final UnsupportedEncodingException expected) {
            // expected
        }
    }
}
