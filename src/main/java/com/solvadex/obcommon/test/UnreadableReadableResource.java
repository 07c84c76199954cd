/*
 * A ReadableResource for tests. getInputStream returns a new UnreadableInputStream that holds no
 * initial bytes, so its first read() throws IOException. getURL always throws
 * UnsupportedOperationException, and the description comes from the message bundle.
 */
package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * A constant unreadable readable resource.
 *
 */
public class UnreadableReadableResource implements ReadableResource {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UnreadableReadableResource.class);

    /** {@inheritDoc} */
    public String getDescription() {
        return MESSAGES.getMessage("UNREADABLE_READABLE_RESOURCE_DESCRIPTION");
    }

    /** {@inheritDoc} */
    public InputStream getInputStream(final boolean mustExist) {
        SystemUtilities.ignoreArgumentValue(mustExist);
        // The no-argument constructor supplies an empty byte array, so the read position 0 already
        // equals length 0 and read fails at once; mustExist changes nothing.
        return new UnreadableInputStream();
    }

    /** {@inheritDoc} */
    public URL getURL(final boolean mustExist) {
        SystemUtilities.ignoreArgumentValue(mustExist);
        // Every call reaches this throw, and the exception is logged at FINE first.
        final UnsupportedOperationException exception = new UnsupportedOperationException(
                MESSAGES.getMessage("UNREADABLE_READABLE_RESOURCE_GET_URL"));
        LoggingUtilities.logThrow(exception, Level.FINE);
        throw exception;
    }

}
