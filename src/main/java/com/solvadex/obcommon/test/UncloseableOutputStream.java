package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This {@link OutputStream} unconditionally throws an {@link IOException} with
 * an appropriate message if an attempted {@link OutputStream#close close}
 * call is made. Written bytes are discarded.
 */
public class UncloseableOutputStream extends OutputStream {

    /**
     * A resource bundle messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UncloseableOutputStream.class);

    /**
     * Bytes are discarded, so writes always succeed and only close fails.
     */
    @Override
    public void write(int next) {
        /* The next byte is ignored */
        SystemUtilities.ignoreArgumentValue(next);
    }

    @Override
    public void close() throws IOException {
        // Every call throws, so code that closes streams it does not own can be caught by a test.
        throw new IOException(
                UncloseableOutputStream.MESSAGES
                        .getMessage("UNCLOSEABLE_OUTPUT_STREAM_IOEXCEPTION"));
    }

}
