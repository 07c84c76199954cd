package com.solvadex.obmimic.mimic.servlet;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/** An interface to be implemented by {@link ServletOutputStreamMimic} for
 * the methods available before Java Servlet API 3.1. */
public interface ServletOutputStreamMimickedMethodsPre31
    extends Closeable, Flushable {

    /** Mimicked {@code ServletOutputStream.write(int)}.
     * 
     * @param b The byte to write.
     * @throws IOException if an I/O error occurs. */
    void write(int b) throws IOException;

    /** Mimicked {@code ServletOutputStream.write(byte[], int, int)}.
     * 
     * @param data The data.
     * @param offset The start offset in the data.
     * @param length The number of bytes to write.
     * @throws IOException if an I/O error occurs. */
    void write(byte[] data, int offset, int length) throws IOException;

    /** {@inheritDoc} */
    void flush() throws IOException;

    /** {@inheritDoc} */
    void close() throws IOException;
}
