package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * <p>Indicates the options that will be taken depending on {@link ApiElementStatusEnum the current
 * status} of an API element.</p>
 */
public enum ApiElementStatusOptionEnum {
    
    /**
     * Throws {@link ApiElementUnavailableException} if an API element with this status is
     * encountered.
     */
    THROW_API_ELEMENT_UNAVAILABLE_EXCEPTION(EnumSet.of(ApiElementStatusEnum.UNAVAILABLE)),
    
    /**
     * Throws {@link ApiElementDeprecatedException} if an API element with this status is
     * encountered.
     */
    THROW_API_ELEMENT_DEPRECATED_EXCEPTION(EnumSet.of(ApiElementStatusEnum.DEPRECATED)),
    
    /**
     * Throws {@link ApiElementRemovedException} if an API element with this status is
     * encountered.
     */
    THROW_API_ELEMENT_REMOVED_EXCEPTION(EnumSet.of(ApiElementStatusEnum.REMOVED)),
    
    /**
     * Allows an API element with this status.
     */
    ALLOW(EnumSet.allOf(ApiElementStatusEnum.class));
    
    // Instance variables.
    // -------------------
    
    /** The API element statuses for which this option is allowed. */
    private Set<ApiElementStatusEnum> allowedForElementStatuses;
    
    // Constructors.
    // -------------
    
    /**
     * Creates a new element with the specified set of usable element statuses.
     * 
     * @param allowedForElementStatuses the API element statuses for which this option may be
     *        used.
     */
    ApiElementStatusOptionEnum(Set<ApiElementStatusEnum> allowedForElementStatuses) {
        // The set is stored as given; ALLOW holds every status, each THROW option holds exactly
        // the status it reports.
        this.allowedForElementStatuses = allowedForElementStatuses;
    }
    
    // Methods.
    // --------
    
    /**
     * <p>Returns {@code true} if this option can be used for the specified
     * {@link ApiElementStatusEnum API element status}.</p>
     * 
     * @param apiElementStatus the status of the API element for which the check will apply.
     * @return {@code true} if the option can be used for the given element status.
     * @throws NullArgumentException if <code>apiElementStatus</code> is {@code null}.
     */
    public boolean isAllowedForElementStatus(ApiElementStatusEnum apiElementStatus) {
        
        // Null is rejected up front and logged at FINE so the caller gets a named argument error.
        if (apiElementStatus == null) {
            NullArgumentException e = new NullArgumentException("apiElementStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // For example, THROW_API_ELEMENT_REMOVED_EXCEPTION returns true only for REMOVED, while
        // ALLOW returns true for all four statuses.
        return this.allowedForElementStatuses.contains(apiElementStatus);
    }
    
    /**
     * <p>Returns the default option for the given {@link ApiElementStatusEnum API element
     * status}.</p>
     * 
     * @param apiElementStatus the API element status for which the default will apply.
     * @return the default option for the given API element status.
     * @throws NullArgumentException if <code>apiElementStatus</code> is {@code null}.
     */
    public static ApiElementStatusOptionEnum getDefault(ApiElementStatusEnum apiElementStatus) {
        
        // Checked first so that the comparisons below never see null.
        if (apiElementStatus == null) {
            NullArgumentException e = new NullArgumentException("apiElementStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Each default is itself allowed for its status: UNAVAILABLE and REMOVED throw, while
        // DEPRECATED and NORMAL allow.
        if (apiElementStatus == ApiElementStatusEnum.UNAVAILABLE) {
            return ApiElementStatusOptionEnum.THROW_API_ELEMENT_UNAVAILABLE_EXCEPTION;
        }
        else if (apiElementStatus == ApiElementStatusEnum.DEPRECATED) {
            // Deprecated elements are allowed by default.
            return ApiElementStatusOptionEnum.ALLOW;
        }
        else if (apiElementStatus == ApiElementStatusEnum.REMOVED) {
            // Any status added later that is not matched above falls through to ALLOW.
            return ApiElementStatusOptionEnum.THROW_API_ELEMENT_REMOVED_EXCEPTION;
        }
        
        // NORMAL.
        return ApiElementStatusOptionEnum.ALLOW;
    }
    
}
