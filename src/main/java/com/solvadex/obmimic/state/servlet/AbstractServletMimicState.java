package com.solvadex.obmimic.state.servlet;

import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.AbstractMimicState;

/**
 * Abstract base class for the {@link com.solvadex.obmimic.core.MimicState
 * MimicState} implementations of ObMimic's servlet mimics.
 *
 * <p>
 * It checks that the available servlet library is acceptable when
 * instantiating a servlet mimic state, in the same way as
 * {@link com.solvadex.obmimic.mimic.servlet.AbstractMimicForServletInterface
 * AbstractMimicForServletInterface} does for the mimics themselves.
 * </p>
 */
public abstract class AbstractServletMimicState extends AbstractMimicState {

    /**
     * Constructs the base of a servlet mimic state, after checking that the
     * available servlet library is acceptable.
     */
    protected AbstractServletMimicState() {
        // The superclass constructor runs first, so its set-up is complete before the library
        // check below can fail.
        super();

        // An unacceptable servlet library fails at construction, before the subclass sets up any
        // of its own fields.
        ServletApiVersionEnum.checkServletJarAcceptable();
    }
}
