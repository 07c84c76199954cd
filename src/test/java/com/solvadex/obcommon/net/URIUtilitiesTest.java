package com.solvadex.obcommon.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests for {@link URIUtilities}.
 */
public class URIUtilitiesTest {

    @Test
    public void tellsAbsoluteFromRelativeAndFindsTheBaseURI() {
        assertTrue(URIUtilities.isAbsoluteURI("http://example.com/a/b"));
        assertTrue(URIUtilities.isAbsoluteURI("mailto:someone@example.com"));
        assertFalse(URIUtilities.isAbsoluteURI("/a/b?c=d"));
        // A colon after a slash belongs to the path and does not mark a scheme.
        assertFalse(URIUtilities.isAbsoluteURI("a/b:c"));
        // Neither string parses as a java.net.URI; the check still tells a scheme-like start from
        // a relative path.
        assertTrue("unparseable Windows path", URIUtilities.isAbsoluteURI("C:\\dir\\file"));
        assertFalse("unparseable relative path", URIUtilities.isAbsoluteURI("a b/c:d"));

        // The base keeps scheme, user info, host and port, and drops path and query.
        assertEquals("http://user@example.com:8080", URIUtilities.getBaseURI("http://user@example.com:8080/a/b?c"));
        // Percent escapes are kept as written, not decoded.
        assertEquals("http://ex%41mple.com", URIUtilities.getBaseURI("http://ex%41mple.com"));
        // An opaque URI has no authority and so no base.
        assertNull(URIUtilities.getBaseURI("mailto:someone@example.com"));
        assertNull(URIUtilities.getBaseURI("/a/b"));
        // Unparseable input still yields the part before the path.
        assertEquals("http://ex ample.com", URIUtilities.getBaseURI("http://ex ample.com/a b"));
        assertEquals("http://ex ample.com", URIUtilities.getBaseURI("http://ex ample.com"));
        assertNull(URIUtilities.getBaseURI("a b"));
    }
}
