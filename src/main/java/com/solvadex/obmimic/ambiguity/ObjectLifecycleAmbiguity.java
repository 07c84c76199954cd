package com.solvadex.obmimic.ambiguity;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user attempted to use an
 * object that had been finalized or freed.
 */
public class ObjectLifecycleAmbiguity extends AbstractApiAmbiguity {
}
