package com.solvadex.obmimic.config;

/**
 * An object whose presence/absence is used to indicate whether or not the
 * Enterprise edition of ObMimic is present.
 * 
 */
public final class EntToken {

    /**
     * Not publicly instantiable constructor.
     */
    EntToken() {
    }

}
