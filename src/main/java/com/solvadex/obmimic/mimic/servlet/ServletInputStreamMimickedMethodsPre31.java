package com.solvadex.obmimic.mimic.servlet;

import java.io.Closeable;
import java.io.IOException;

/** An interface to be implemented by {@link ServletInputStreamMimic} for
 * the methods available before Java Servlet API 3.1. */
public interface ServletInputStreamMimickedMethodsPre31
    extends Closeable {

    /** Mimicked {@code ServletInputStream.read()}.
     * 
     * @return The next byte of data, or -1 at the end of the stream.
     * @throws IOException if an I/O error occurs. */
    int read() throws IOException;

    /** Mimicked {@code ServletInputStream.read(byte[], int, int)}.
     * 
     * @param target The buffer into which the data is read.
     * @param offset The start offset in the buffer.
     * @param maximumBytes The maximum number of bytes to read.
     * @return The number of bytes read, or -1 at the end of the stream.
     * @throws IOException if an I/O error occurs. */
    int read(byte[] target, int offset, int maximumBytes) throws IOException;

    /** Mimicked {@code ServletInputStream.available()}.
     * 
     * @return The number of bytes that can be read without blocking.
     * @throws IOException if an I/O error occurs. */
    int available() throws IOException;

    /** {@inheritDoc} */
    void close() throws IOException;

    /** Mimicked {@code ServletInputStream.mark(int)}.
     * 
     * @param readLimit The number of bytes that can be read before the mark
     *   becomes invalid. */
    void mark(int readLimit);

    /** Mimicked {@code ServletInputStream.reset()}.
     * 
     * @throws IOException if the stream cannot be reset. */
    void reset() throws IOException;

    /** Mimicked {@code ServletInputStream.markSupported()}.
     * 
     * @return Whether the stream supports {@code mark} and {@code reset}. */
    boolean markSupported();
}
