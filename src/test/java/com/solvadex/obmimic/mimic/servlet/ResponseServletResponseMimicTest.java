package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The body and buffer jobs of a plain (non-HTTP) {@link ServletResponseMimic}.
 */
public class ResponseServletResponseMimicTest {

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    @Test
    public void writerOutputIsBufferedUntilFlushedAndReadBackInItsEncoding() throws IOException {
        final ServletResponseMimic response = new ServletResponseMimic();
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print("caf\u00e9");
        // Printing only fills the buffer; nothing commits until a flush.
        assertFalse(response.isCommitted());
        // The buffered body can be read before commit, decoded as UTF-8, the encoding set above.
        assertEquals("caf\u00e9", response.getMimicState().getBodyContentAsString());
        try {
            // Once the writer is taken, the output stream is refused.
            response.getOutputStream();
            fail("getOutputStream after getWriter should throw IllegalStateException");
        } catch (IllegalStateException expected) {
            // expected
        }

        // Flushing the writer flushes the response, as flushBuffer does.
        response.getWriter().flush();
        assertTrue(response.isCommitted());
        try {
            response.resetBuffer();
            fail("resetBuffer after commit should throw IllegalStateException");
        } catch (IllegalStateException expected) {
            // expected
        }
        // The refused reset leaves the flushed body as it was.
        assertEquals("caf\u00e9", response.getMimicState().getBodyContentAsString());
    }
}
