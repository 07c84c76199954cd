package com.solvadex.obmimic.config;

/**
 * A token whose instances can only be created within this package.
 * <p>
 * The class is declared final to prevent deliberate or accidental subclassing.
 */
public final class ProToken {

    /**
     * Package-private constructor so that instances can only be created
     * within this package.
     */
    ProToken() {
    }

}
