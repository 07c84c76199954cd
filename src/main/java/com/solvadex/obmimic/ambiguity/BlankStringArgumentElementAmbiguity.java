package com.solvadex.obmimic.ambiguity;

/**
 * Ambiguity for a blank string element of an argument.
 */
public class BlankStringArgumentElementAmbiguity
    extends AbstractApiAmbiguity
{
}
