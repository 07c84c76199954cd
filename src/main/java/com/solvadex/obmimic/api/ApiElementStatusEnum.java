package com.solvadex.obmimic.api;

/**
 * <p>Indicates the status of an API element in a given version of an API.</p>
 */
public enum ApiElementStatusEnum {
    
    /**
     * The API element is not available in the given version.
     */
    UNAVAILABLE,
    
    /**
     * The API element is available in the given version.
     */
    NORMAL,
    
    /**
     * The API element has been deprecated.
     */
    DEPRECATED,
    
    /**
     * The API element has been removed.
     */
    REMOVED;
    
}
