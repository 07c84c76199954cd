package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * <p>Thrown when an attempt is made to use an API element that is
 * {@link ApiElementStatusEnum#DEPRECATED deprecated} in a given version of an
 * {@link ApiEnum API}.</p>
 * 
 * @see ApiElementStatusOptionEnum#THROW_API_ELEMENT_DEPRECATED_EXCEPTION
 */
public class ApiElementDeprecatedException extends ApiElementVersionException {
    
    private static final long serialVersionUID = 1L;
    
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ApiElementDeprecatedException.class);
    
    private final String elementMessage;
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new {@code ApiElementDeprecatedException} containing the specified details.</p>
     * 
     * @throws NullArgumentException if <code>api</code>, <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is {@code null}.
     * @throws EmptyStringArgumentException if <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is an empty string or is blank.
     */
    public ApiElementDeprecatedException(ApiEnum api, String apiVersionName,
            String apiElementIdentifier) {
        // Validation happens in super(), so a bad argument throws before any message lookup.
        super(api, apiVersionName, apiElementIdentifier);
        
        // Placeholder order here is api, version, element identifier, so the resource text must
        // expect that order.
        this.elementMessage = MESSAGES.getMessage(
                "API_ELEMENT_DEPRECATED_EXCEPTION", api, apiVersionName, apiElementIdentifier);
    }
    
    // Implementation of abstract method (from ApiElementVersionException).
    // --------------------------------------------------------------------
    
    @Override
    protected String getElementMessage() {
        // Returns the text built once in the constructor.
        return this.elementMessage;
    }
    
}
