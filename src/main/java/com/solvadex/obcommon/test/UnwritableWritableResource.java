/*
 * A WritableResource for tests. getOutputStream returns a new UnwritableOutputStream on every
 * call, so the first byte written through it raises IOException. The description is read from the
 * message bundle under a fixed key.
 */
package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.WritableResource;

import java.io.OutputStream;

/**
 * A constant unwritable writable resource.
 *
 */
public class UnwritableWritableResource implements WritableResource {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UnwritableWritableResource.class);

    /** {@inheritDoc} */
    public String getDescription() {
        return MESSAGES.getMessage("UNWRITABLE_WRITABLE_RESOURCE_DESCRIPTION");
    }

    /** {@inheritDoc} */
    public OutputStream getOutputStream() {
        return new UnwritableOutputStream();
    }

}
