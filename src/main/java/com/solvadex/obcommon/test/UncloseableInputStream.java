package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * This {@link InputStream} unconditionally throws an {@link IOException}
 * with an appropriate message if an attempted
 * {@link InputStream#close close} call is made. It never has any content.
 */
public class UncloseableInputStream extends InputStream {
    
    /**
     * A resource bundle messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UncloseableInputStream.class);

    @Override
    public int read() {
        // Every read reports end of stream, so copies from this stream finish at once and closing
        // is the only failure.
        return -1; /* No content is ever available */
    }
    
    @Override
    public void close() throws IOException {
        // Every call throws, so code under test that closes this stream inside a finally block
        // sees the IOException.
        throw new IOException(
                MESSAGES.getMessage("UNCLOSEABLE_INPUT_STREAM_IOEXCEPTION"));
    }
    
}
