package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.logging.Level;

/**
 * An unbuffered writer that writes to an output stream and encodes characters
 * for output.
 *
 */
public class UnbufferedOutputStreamWriter extends Writer {

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(
                            UnbufferedOutputStreamWriter.class);

    /**
     * The output stream (never {@code null}).
     */
    private final OutputStream out;

    /**
     * The character encoder (never {@code null}).
     */
    private final CharsetEncoder encoder;

    /**
     * {@code true} if the output stream writer has been closed.
     */
    private boolean closed;

    /**
     * Creates a writer that encodes characters and writes them to the given
     * output stream.
     *
     * This constructor uses the default charset. Bytes are not buffered by
     * this writer: the encoded bytes of each write are passed to the output
     * stream immediately.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param out the output stream to use (not {@code null}).
     * @throws NullArgumentException if, by any chance, the given output stream
     *         is {@code null} (this is unchecked).
     */
    public UnbufferedOutputStreamWriter(final OutputStream out) {
        if (out == null) {
            final NullArgumentException e
                    = new NullArgumentException("out");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.out = out;
        // Uses the platform default charset, so the encoded bytes depend on the JVM's settings.
        encoder = Charset.defaultCharset().newEncoder();
        closed = false;
    }

    /**
     * Creates a writer that encodes characters using the given encoding and
     * writes them to the output stream.
     *
     * Bytes are not buffered by this writer: the encoded bytes of each write
     * are passed to the output stream immediately.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param out the output stream to use (not {@code null}).
     * @param charsetName the name for the charset to use (not {@code null}).
     *        This must identify a charset that is both supported and
     *        encodable.
     * @throws NullArgumentException if, by any chance, either of the given
     *         arguments is {@code null} (this is unchecked).
     * @throws UnsupportedEncodingException if the specified charset name is
     *         illegal or unsupported, or the charset cannot be used to encode
     *         characters.
     */
    public UnbufferedOutputStreamWriter(final OutputStream out,
            final String charsetName) throws UnsupportedEncodingException {
        if (out == null) {
            final NullArgumentException e
                    = new NullArgumentException("out");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (charsetName == null) {
            final NullArgumentException e
                    = new NullArgumentException("charsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        Charset charset;
        // out is assigned before the charset lookup so the final field is already set when the
        // constructor exits through one of the throws below.
        this.out = out;
        try {
            // Both lookup failures are turned into the checked UnsupportedEncodingException,
            // keeping the runtime exception as the cause.
            charset = Charset.forName(charsetName);
        } catch (IllegalCharsetNameException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message = MESSAGES
                    .getMessage("UNSUPPORTED_CHARSET_NAME", charsetName);
            final UnsupportedEncodingException e1
                    = new UnsupportedEncodingException(message);
            // UnsupportedEncodingException has no constructor that takes a cause, so initCause
            // attaches it.
            e1.initCause(e);
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        } catch (UnsupportedCharsetException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message = MESSAGES
                    .getMessage("UNSUPPORTED_CHARSET_NAME", charsetName);
            final UnsupportedEncodingException e1
                    = new UnsupportedEncodingException(message);
            e1.initCause(e);
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        }
        // Some charsets can only decode; newEncoder would throw UnsupportedOperationException for
        // them, so this is checked first.
        if (charset.canEncode()) {
            encoder = charset.newEncoder();
            closed = false;
        } else {
            final String message = MESSAGES
                    .getMessage("UNENCODABLE_CHARSET", charsetName);
            final UnsupportedEncodingException e
                    = new UnsupportedEncodingException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Creates a writer that encodes characters using the given charset and
     * writes them to the output stream.
     *
     * Bytes are not buffered by this writer: the encoded bytes of each write
     * are passed to the output stream immediately.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param out the output stream to use (not {@code null}).
     * @param charset the charset to use (not {@code null}).
     * @throws NullArgumentException if, by any chance, either of the given
     *         arguments is {@code null} (this is unchecked).
     * @throws UnsupportedEncodingException if the charset cannot be used to
     *         encode characters.
     */
    public UnbufferedOutputStreamWriter(final OutputStream out,
            final Charset charset)
            throws UnsupportedEncodingException {
        if (out == null) {
            final NullArgumentException e
                    = new NullArgumentException("out");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (charset == null) {
            final NullArgumentException e
                    = new NullArgumentException("charset");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.out = out;
        // Some charsets can only decode; newEncoder would throw UnsupportedOperationException for
        // them, so this is checked first.
        if (charset.canEncode()) {
            encoder = charset.newEncoder();
            closed = false;
        } else {
            final String message = MESSAGES
                    .getMessage("UNENCODABLE_CHARSET", charset.name());
            final UnsupportedEncodingException e
                    = new UnsupportedEncodingException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Creates a writer that encodes characters using the given encoder and
     * writes them to the output stream.
     *
     * Bytes are not buffered by this writer: the encoded bytes of each write
     * are passed to the output stream immediately.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param out the output stream to use (not {@code null}).
     * @param encoder the character encoder to use (not {@code null}).
     * @throws NullArgumentException if, by any chance, either of the given
     *         arguments is {@code null} (this is unchecked).
     */
    public UnbufferedOutputStreamWriter(final OutputStream out,
            final CharsetEncoder encoder) {
        if (out == null) {
            final NullArgumentException e
                    = new NullArgumentException("out");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (encoder == null) {
            final NullArgumentException e
                    = new NullArgumentException("encoder");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.out = out;
        // The given encoder is used as is and may also be used by other code; encode resets it on
        // each write.
        this.encoder = encoder;
        closed = false;
    }

    /**
     * Flushes and closes the underlying output stream, unless this writer has
     * already been closed.
     *
     * The writer is marked as closed before the output stream is flushed, so
     * if flushing or closing the output stream throws {@link IOException} the
     * writer stays marked as closed and later calls to this method do
     * nothing.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @throws IOException if the output stream throws it from the {@link
     *         OutputStream#flush} or {@link OutputStream#close} method. If the
     *         writer has already been closed by a previous call to this
     *         close method then the second close is ignored and an exception is
     *         not thrown.
     */
    @Override
    public void close() throws IOException {
        // lock is the Writer's own lock object, shared by flush and write so close cannot run in
        // the middle of a write.
        synchronized (lock) {
            if (!closed) {
                // Set before flushing so a failing flush or close still leaves the writer closed,
                // and a second close does nothing.
                closed = true;
                try {
                    out.flush();
                } finally {
                    out.close();
                }
            }
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
    }

    /**
     * Flushes the output stream.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @throws IOException if this writer has already been closed or an I/O error
     *         occurs.
     */
    @Override
    public void flush() throws IOException {
        synchronized (lock) {
            // Writing or flushing after close always fails with IOException, even if the stream
            // itself would still accept data.
            checkStillOpen();
            out.flush();
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
    }

    /**
     * Encodes a portion of an array of characters and writes them to the
     * output stream. Only those characters in the array between the offset and
     * the offset plus the length are encoded.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param characters the characters to write (not {@code null}).
     * @param offset the offset within the character array to start writing from
     *        (non-negative and not greater than the array length).
     * @param length the number of characters to write (non-negative and no
     *        greater than the array length minus the offset).
     * @throws NullArgumentException if, by any chance, the given character array
     *         is {@code null} (this is unchecked).
     * @throws IllegalArgumentException if the offset and/or length are negative
     *         or the sum of the offset and length is greater than the array's
     *         length (this is unchecked).
     * @throws IOException if this writer has already been closed, the
     *         characters cannot be encoded, or an I/O error occurs. If an
     *         error occurs this method does not guarantee whether any of the
     *         characters have been written.
     */
    @Override
    public void write(final char[] characters, final int offset,
            final int length)
            throws IOException {
        if (characters == null) {
            final NullArgumentException e
                    = new NullArgumentException("characters");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The arguments are validated before taking the lock, so bad arguments fail even after the
        // writer is closed.
        if (offset < 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_WRITE_OFFSET_ARGUMENT",
                            offset));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (length < 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_WRITE_LENGTH_ARGUMENT",
                            length));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Subtraction avoids int overflow for large offsets and lengths.
        if (length > characters.length - offset) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("WRITE_LENGTH_OVERFLOW", offset,
                            length, characters.length));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        synchronized (lock) {
            checkStillOpen();
            final CharBuffer buffer = CharBuffer.wrap(characters, offset,
                    length);
            // Each call encodes its slice on its own, so a surrogate pair split across two write
            // calls cannot be encoded correctly.
            final ByteBuffer encodedBuffer = encoder.encode(buffer);

            // Write only the encoded bytes, which may not fill the backing
            // array.
            out.write(encodedBuffer.array(), encodedBuffer.position(),
                    encodedBuffer.remaining());
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }

    }

    /**
     * Checks this writer is still open, and throws an {@link IOException} if it
     * is closed.
     *
     * Callers must hold the lock before calling this method.
     *
     * @throws IOException if this writer is closed.
     */
    private void checkStillOpen() throws IOException {
        // Reads closed without locking, so callers must already hold the lock.
        if (closed) {
            final IOException e = new IOException(
                    MESSAGES.getMessage("WRITER_ALREADY_CLOSED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

}
