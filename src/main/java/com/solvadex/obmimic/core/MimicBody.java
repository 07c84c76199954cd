/*
 * Supplies the owning Mimic and its state, both read by AbstractMimicForInterface.initialize.
 */
package com.solvadex.obmimic.core;

public interface MimicBody {

    public Mimic getOwningMimic();

    public MimicState getMimicState();
}
