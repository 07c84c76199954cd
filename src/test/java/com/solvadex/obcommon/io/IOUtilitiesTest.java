package com.solvadex.obcommon.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.test.UncloseableInputStream;
import com.solvadex.obcommon.test.UnreadableInputStream;
import com.solvadex.obcommon.test.UnwritableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/**
 * Tests for {@link IOUtilities}.
 */
public class IOUtilitiesTest {

    @After
    public void tearDown() {
        // The charset switch is static, so it is reset for later tests.
        IOUtilities.setSpecialTestOnlyStateCharsetInvalid(false);
    }

    /** A stream that records whether it was closed. */
    private static final class TrackedStream extends ByteArrayInputStream {
        /**
         * Set by close, so the test can see that the utilities close their input.
         */
        boolean closed;

        TrackedStream(final byte[] bytes) {
            super(bytes);
        }

        @Override
        public void close() throws IOException {
            closed = true;
            super.close();
        }
    }

    /** The job: whole streams are read as bytes or text and copied, and the input is closed. */
    @Test
    public void readsAndCopiesStreams() throws IOException {
        // Two full buffers plus 5 bytes, so reading crosses buffer boundaries and ends on a
        // partial buffer.
        final byte[] big = new byte[IOUtilities.COPY_BUFFER_SIZE * 2 + 5];
        for (int i = 0; i < big.length; i++) {
            // The byte cast wraps i into -128..127, so the data includes negative bytes.
            big[i] = (byte) i;
        }
        final TrackedStream in = new TrackedStream(big);
        assertArrayEquals(big, IOUtilities.getInputStreamBytes(in));
        assertTrue(in.closed);

        final TrackedStream text = new TrackedStream("caf\u00e9\nline".getBytes(StandardCharsets.UTF_8));
        assertEquals("caf\u00e9\nline", IOUtilities.getInputStreamContent(text, "UTF-8"));
        assertTrue(text.closed);
        // An empty stream gives an empty string, not null.
        assertEquals("", IOUtilities.getInputStreamContent(new ByteArrayInputStream(new byte[0]), "UTF-8"));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtilities.copyStream(new ByteArrayInputStream(big), out);
        assertArrayEquals(big, out.toByteArray());
    }

    /** Read, write and close failures surface as IOException, or FailedCloseException from close. */
    @Test
    public void reportsStreamFailures() throws IOException {
        try {
            // The stream hands out its one byte, then fails. The partial content must not be
            // returned as a result.
            IOUtilities.getInputStreamBytes(new UnreadableInputStream(new byte[] {1}));
            fail();
        } catch (final IOException expected) {
            // the read fails after one byte
        }
        try {
            IOUtilities.getInputStreamContent(new UnreadableInputStream(), "UTF-8");
            fail();
        } catch (final IOException expected) {
            // Scanner hides the failure; it must still be reported
        }
        try {
            IOUtilities.copyStream(new ByteArrayInputStream(new byte[] {1}), new UnwritableOutputStream());
            fail();
        } catch (final IOException expected) {
            // the write fails
        }
        // A null stream is ignored.
        IOUtilities.close(null);
        try {
            // A close failure is wrapped in FailedCloseException with the IOException as cause.
            IOUtilities.close(new UncloseableInputStream());
            fail();
        } catch (final FailedCloseException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    /** Charset names: validity and support, the test switch, and a bad name for reading text. */
    @Test
    public void checksCharsets() throws IOException {
        assertTrue(IOUtilities.isValidAndSupportedCharset("UTF-8"));
        assertFalse(IOUtilities.isValidAndSupportedCharset("no-such-charset"));
        // A malformed name gives false rather than an exception.
        assertFalse(IOUtilities.isValidAndSupportedCharset("bad name!"));
        // With the switch on, even UTF-8 reports as invalid or unsupported.
        IOUtilities.setSpecialTestOnlyStateCharsetInvalid(true);
        assertFalse(IOUtilities.isValidAndSupportedCharset("UTF-8"));
        IOUtilities.setSpecialTestOnlyStateCharsetInvalid(false);
        final InputStream in = new ByteArrayInputStream(new byte[0]);
        try {
            // An unsupported charset is an IllegalArgumentException that names it. A blank name is
            // an EmptyStringArgumentException instead.
            IOUtilities.getInputStreamContent(in, "no-such-charset");
            fail();
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no-such-charset"));
        }
        try {
            IOUtilities.getInputStreamContent(in, " ");
            fail();
        } catch (final EmptyStringArgumentException expected) {
            // expected
        }
    }

    /** An I/O result of false becomes an IOException with the message; the message is required. */
    @Test
    public void checksIOResults() throws IOException {
        IOUtilities.checkIOResult(true, "unused");
        try {
            // The given message becomes the exception message unchanged.
            IOUtilities.checkIOResult(false, "mkdir failed");
            fail();
        } catch (final IOException e) {
            assertEquals("mkdir failed", e.getMessage());
        }
        try {
            // The message is required even when the result is true.
            IOUtilities.checkIOResult(true, null);
            fail();
        } catch (final NullArgumentException expected) {
            // expected
        }
        try {
            // Reading all bytes requires the resource to exist.
            IOUtilities.getReadableResourceBytes(new NotFoundReadableResource());
            fail();
        } catch (final ResourceNotFoundException expected) {
            // expected
        }
    }
}
