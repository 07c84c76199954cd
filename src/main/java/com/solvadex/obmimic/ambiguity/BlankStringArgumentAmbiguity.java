package com.solvadex.obmimic.ambiguity;

/**
 * Ambiguity for a blank string argument.
 */
public class BlankStringArgumentAmbiguity
    extends AbstractApiAmbiguity
{
}
