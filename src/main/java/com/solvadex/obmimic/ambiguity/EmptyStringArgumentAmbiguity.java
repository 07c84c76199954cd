package com.solvadex.obmimic.ambiguity;

/**
 * Ambiguity for an empty string argument.
 */
public class EmptyStringArgumentAmbiguity
    extends AbstractApiAmbiguity
{
}
