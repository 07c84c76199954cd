package com.solvadex.obmimic.ambiguity;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user passed an object as an
 * argument that is permitted only in the ObMimic instance in which the object
 * was created, but the user passed the object in an {@code ObMimic} instance
 * other than the one in which the object was created.
 */
public class ObjectScopeAmbiguity extends AbstractApiAmbiguity {
}
