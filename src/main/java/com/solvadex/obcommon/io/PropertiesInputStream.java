package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * An input stream that reads the stored form of a {@link Properties} object.
 *
 * The properties are stored into memory by {@link
 * Properties#store(java.io.OutputStream, String)} when this stream is
 * constructed; reading is then delegated to a {@link ByteArrayInputStream}
 * over the stored bytes.
 *
 */
public class PropertiesInputStream extends InputStream {

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(
                            PropertiesInputStream.class);

    /**
     * The stored properties that this stream reads from.
     */
    private final ByteArrayInputStream content;

    /**
     * Creates an input stream for the stored form of the given properties.
     *
     * The properties are written in the format produced by {@link
     * Properties#store(java.io.OutputStream, java.lang.String)}; see its
     * JavaDoc for more information (such as escaping).
     *
     * @param properties the properties to store (not {@code null}). Keys and
     *        values must be {@code String}s.
     * @param comments the comment to include in the properties file or
     *        {@code null} for no comment.
     * @throws NullArgumentException if the given properties are {@code null}
     *         (this is unchecked).
     * @throws IllegalArgumentException if storing the properties fails, for
     *         example because a key or value is not a {@code String}.
     */
    public PropertiesInputStream(final Properties properties,
            final String comments) {
        // Unlike the other classes here, this null check throws without logging.
        if (properties == null) {
            throw new NullArgumentException("properties");
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        IOException storeIOException = null;
        ClassCastException classCastException = null;
        // Properties.store writes into memory, and a non-String key or value shows up as
        // ClassCastException rather than IOException.
        try {
            properties.store(stream, comments);
        } catch (IOException e) {
            storeIOException = e;
        } catch (ClassCastException e) {
            classCastException = e;
        }
        Exception storeException;
        // The IOException is checked first; only one of the two can be set since store throws at
        // most once.
        if (storeIOException != null) {
            storeException = storeIOException;
        } else if (classCastException != null) {
            storeException = classCastException;
        } else {
            storeException = null;
        }
        if (storeException != null) {
            final String message = MESSAGES
                    .getMessage("PROPERTIES_STORE_FAILED", properties,
                            storeException);
            // Both failure kinds are reported as IllegalArgumentException with the original
            // exception as the cause.
            throw new IllegalArgumentException(message, storeException);
        }
        final byte[] bytes = stream.toByteArray();
        // All properties are stored up front, so later reads only walk this fixed byte array and
        // never see changes to the Properties object.
        content = new ByteArrayInputStream(bytes);
    }

    /**
     * Only the single-byte read is overridden; bulk reads use the InputStream default, which calls
     * this once per byte.
     */
    @Override
    public int read() {
        return content.read();
    }

}
