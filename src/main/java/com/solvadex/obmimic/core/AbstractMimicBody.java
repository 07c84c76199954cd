/*
 * Base class for a mimic body that holds the Mimic it belongs to and that Mimic's state, both set
 * once at construction. The generic parameters let subclasses get both back at their own types
 * without casts.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

public abstract class AbstractMimicBody<M extends Mimic, S extends MimicState>
        implements MimicBody {

    private final M owningMimic;
    private final S mimicState;

    /**
     * Both arguments must be non-null and are checked in order, so if both are null the exception
     * names owningMimic. AbstractMimicForInterface.initialize later rejects a body whose owning
     * Mimic is not itself.
     */
    protected AbstractMimicBody(M owningMimic, S mimicState) {
        if (owningMimic == null) {
            final NullArgumentException e =
                    new NullArgumentException("owningMimic");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicState == null) {
            final NullArgumentException e =
                    new NullArgumentException("mimicState");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.owningMimic = owningMimic;
        this.mimicState = mimicState;
    }

    public M getOwningMimic() {
        return owningMimic;
    }

    public S getMimicState() {
        return mimicState;
    }
}
