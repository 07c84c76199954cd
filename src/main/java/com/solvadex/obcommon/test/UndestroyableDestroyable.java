/*
 * A Destroyable for tests whose destroy always throws DestroyFailedException, with a message taken
 * from the class's bundle, and whose isDestroyed always reports false.
 */
package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**
 * A constant undestroyable destroyable.
 *
 */
public class UndestroyableDestroyable implements Destroyable {

    /**
     * The messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(UndestroyableDestroyable.class);

    /** {@inheritDoc} */
    public void destroy() throws DestroyFailedException {
        throw new DestroyFailedException(
                MESSAGES.getMessage("UNDESTROYABLE_DESTROYABLE_DESTROYFAILEDEXCEPTION"));
    }

    /** {@inheritDoc} */
    public boolean isDestroyed() {
        // Since destroy never completes, no state records destruction and this answer is fixed.
        return false;
    }

}
