package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.base.ObMimicRuntimeException;

import java.util.logging.Level;

/**
 * <p>An abstract base class for the exceptions thrown for an API element in a given
 * {@link ApiEnum API} version.</p>
 * 
 * <p>This base class captures details about the {@link #getApi() API}, the
 * {@link #getApiVersionName() API version} and the particular
 * {@link #getApiElementIdentifier() API element identifier}. Subclasses provide the message by
 * implementing {@link #getElementMessage()}.</p>
 */
public abstract class ApiElementVersionException extends ObMimicRuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    private final ApiEnum api;
    
    private final String apiVersionName;
    
    private final String apiElementIdentifier;
    
    // Constructors.
    // -------------
    
    public ApiElementVersionException(ApiEnum api, String apiVersionName,
            String apiElementIdentifier) {
        
        // Checks run in parameter order, so with several bad arguments the first one named is
        // reported.
        if (api == null) {
            NullArgumentException e = new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiVersionName == null) {
            NullArgumentException e = new NullArgumentException("apiVersionName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Runs only after the null check, so a null string gets the null exception and not the
        // empty-string one.
        if (StringUtilities.isEmptyOrBlank(apiVersionName)) {
            EmptyStringArgumentException e = new EmptyStringArgumentException("apiVersionName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiElementIdentifier == null) {
            NullArgumentException e = new NullArgumentException("apiElementIdentifier");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A blank identifier such as "  " is rejected just like an empty one.
        if (StringUtilities.isEmptyOrBlank(apiElementIdentifier)) {
            EmptyStringArgumentException e = new EmptyStringArgumentException("apiElementIdentifier");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Fields are assigned only after every check passes, so the accessors never return null or
        // blank values.
        this.api = api;
        this.apiVersionName = apiVersionName;
        this.apiElementIdentifier = apiElementIdentifier;
    }
    
    // Overriden methods.
    // ------------------
    
    @Override
    public String getMessage() {
        // The message always comes from the subclass; the base never stores one of its own.
        return getElementMessage();
    }
    
    /** Returns the message for the element-related exception that has occurred. */
    protected abstract String getElementMessage();
    
    // Accessor methods.
    // -----------------
    
    public ApiEnum getApi() {
        return this.api;
    }
    
    public String getApiVersionName() {
        return this.apiVersionName;
    }
    
    public String getApiElementIdentifier() {
        return this.apiElementIdentifier;
    }
    
}
