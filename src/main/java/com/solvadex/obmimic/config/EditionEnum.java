package com.solvadex.obmimic.config;

/**
 * The possible editions of ObMimic.
 * 
 */
public enum EditionEnum {

    /**
     * ObMimic test edition.
     */
    TEST,

    /**
     * ObMimic community edition.
     */
    COMMUNITY,

    /**
     * ObMimic professional edition.
     */
    PROFESSIONAL,

    /**
     * ObMimic enterprise edition.
     */
    ENTERPRISE;
    
}
