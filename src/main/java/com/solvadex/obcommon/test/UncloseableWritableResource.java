/*
 * A WritableResource for tests. Its description is read from the class's message bundle under a
 * fixed key, and getOutputStream builds a new UncloseableOutputStream on every call, so no two
 * calls hand out the same stream object.
 */
package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.WritableResource;

import java.io.OutputStream;

/**
 * A constant uncloseable writable resource.
 *
 */
public class UncloseableWritableResource implements WritableResource {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UncloseableWritableResource.class);

    /** {@inheritDoc} */
    public String getDescription() {
        return MESSAGES.getMessage("UNCLOSEABLE_WRITABLE_RESOURCE_DESCRIPTION");
    }

    /** {@inheritDoc} */
    public OutputStream getOutputStream() {
        return new UncloseableOutputStream();
    }

}
