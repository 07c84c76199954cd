package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * An unreadable input stream.
 *
 */
public class UnreadableInputStream extends InputStream {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(UnreadableInputStream.class);

    //
    // Initial valid bytes
    //
    // The stream returns these bytes to its users before it fails.
    //

    /**
     * Bytes that will appear to be read by users of this stream.
     * 
     * <p>
     * Where the bytes are themselves an array, they are always copies of the
     * corresponding argument. Thus for example the bytes will never change once
     * this object has been constructed.
     * </p>
     */
    private byte[] initialValidBytes;

    /**
     * Next position in initialValidBytes to use for reading.
     */
    private int initialValidBytesPos = 0;

    /**
     * Constructs an unreadable input stream that initially contains no bytes.
     */
    public UnreadableInputStream() {
        // An empty array makes the very first read fail.
        this(new byte[0]);
    }

    /**
     * Constructs an unreadable input stream that initially contains the
     * specified bytes.
     * 
     * @param bytes the bytes that the stream initially contains. Can be empty
     *        but not <code>null</code>.
     */
    public UnreadableInputStream(final byte[] bytes) {
        // Rejecting null here keeps read from failing with a NullPointerException on its length
        // check.
        if (bytes == null) {
            final NullArgumentException exception = new NullArgumentException("initialValidBytes");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The array is cloned so that later changes to the caller's array can't alter what the
        // stream returns.
        this.initialValidBytes = bytes.clone();
    }

    /** {@inheritDoc} */
    @Override
    public int read() throws IOException {
        // Once every initial byte has been returned, every later read throws rather than returning
        // -1 for end of stream.
        if (initialValidBytesPos >= initialValidBytes.length) {
            throw new IOException(MESSAGES.getMessage("UNREADABLE_INPUT_STREAM_IOEXCEPTION"));
        } else {
            // Masking with 0xFF maps negative bytes into 0 to 255, so a byte of -1 reads as 255
            // and is never taken for end of stream.
            return initialValidBytes[initialValidBytesPos++] & 0xFF;
        }
    }

}
