package com.solvadex.obmimic.ambiguity;

/**
 * Ambiguity for an empty string element of an argument.
 */
public class EmptyStringArgumentElementAmbiguity
    extends AbstractApiAmbiguity
{
}
