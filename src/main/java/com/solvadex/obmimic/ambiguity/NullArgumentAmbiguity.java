package com.solvadex.obmimic.ambiguity;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user passed {@code null}
 * as the argument value for a parameter that does not allow {@code null}.
 */
public class NullArgumentAmbiguity extends AbstractApiAmbiguity {
}
