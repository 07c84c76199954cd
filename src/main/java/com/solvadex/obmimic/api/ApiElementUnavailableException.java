package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * <p>Thrown when an attempt is made to use an API element that is
 * {@link ApiElementStatusEnum#UNAVAILABLE unavailable} in a given version of an
 * {@link ApiEnum API}.</p>
 * 
 * @see ApiElementStatusOptionEnum#THROW_API_ELEMENT_UNAVAILABLE_EXCEPTION
 */
public class ApiElementUnavailableException extends ApiElementVersionException {
    
    private static final long serialVersionUID = 1L;
    
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ApiElementUnavailableException.class);
    
    private final String elementMessage;
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new {@code ApiElementUnavailableException} containing the specified details.</p>
     * 
     * @throws NullArgumentException if <code>api</code>, <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is {@code null}.
     * @throws EmptyStringArgumentException if <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is an empty string or is blank.
     */
    public ApiElementUnavailableException(ApiEnum api, String apiVersionName,
            String apiElementIdentifier) {
        // Null, empty or blank arguments throw here, before the message is built.
        super(api, apiVersionName, apiElementIdentifier);
        
        // The base constructor has already checked the arguments; placeholders follow the order
        // api, version, element identifier.
        this.elementMessage = MESSAGES.getMessage(
                "API_ELEMENT_UNAVAILABLE_EXCEPTION", api, apiVersionName, apiElementIdentifier);
    }
    
    // Implementation of abstract method (from ApiElementVersionException).
    // --------------------------------------------------------------------
    
    @Override
    protected String getElementMessage() {
        // Returns the message fixed at construction.
        return this.elementMessage;
    }
    
}
