/*
 * An OutputStream for tests whose write(int) throws IOException for every byte. Because
 * OutputStream's array write methods loop over write(int), any non-empty array write also fails on
 * its first byte.
 */
package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An unwritable output stream.
 *
 */
public class UnwritableOutputStream extends OutputStream {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(UnwritableOutputStream.class);

    /** {@inheritDoc} */
    @Override
    public void write(final int b) throws IOException {
        SystemUtilities.ignoreArgumentValue(b);
        throw new IOException(MESSAGES.getMessage("UNWRITABLE_OUTPUT_STREAM_IOEXCEPTION"));
    }

}
