/*
 * A ReadableResource for tests. Its description is looked up in the class's message bundle.
 * getInputStream returns a new UncloseableInputStream on every call, and getURL always fails with
 * UnsupportedOperationException.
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
 * A constant uncloseable readable resource.
 *
 */
public class UncloseableReadableResource implements ReadableResource {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UncloseableReadableResource.class);

    /** {@inheritDoc} */
    public String getDescription() {
        return MESSAGES.getMessage("UNCLOSEABLE_READABLE_RESOURCE_DESCRIPTION");
    }

    /** {@inheritDoc} */
    public InputStream getInputStream(final boolean mustExist) {
        // The mustExist flag has no effect: the same kind of stream is returned whether it is true
        // or false.
        SystemUtilities.ignoreArgumentValue(mustExist);
        return new UncloseableInputStream();
    }

    /** {@inheritDoc} */
    public URL getURL(final boolean mustExist) {
        SystemUtilities.ignoreArgumentValue(mustExist);
        // This resource has no URL, so every call ends in this exception, which is passed to
        // logThrow at FINE before being thrown.
        final UnsupportedOperationException exception = new UnsupportedOperationException(
                MESSAGES.getMessage("UNCLOSEABLE_READABLE_RESOURCE_GET_URL"));
        LoggingUtilities.logThrow(exception, Level.FINE);
        throw exception;
    }

}
