package com.solvadex.obmimic.ambiguity;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user passed
 * {@code null}&#32;as an element of a collection that does not allow
 * {@code null}&#32;elements.
 */
public class NullArgumentElementAmbiguity extends AbstractApiAmbiguity {
}
