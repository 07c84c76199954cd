package com.solvadex.obcommon.test;

/**
 * This is a &quot;plain old Java object&quot; which doesn't do anything. It is
 * needed by tests when an arbitrary object is needed in some way.
 */
public class ArbitraryObject {
    /* Nothing here. */
}
