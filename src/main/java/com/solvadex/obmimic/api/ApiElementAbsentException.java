package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * <p>Thrown when an API element is absent in a given version of an {@link ApiEnum API}.</p>
 */
public class ApiElementAbsentException extends ApiElementVersionException {
    
    private static final long serialVersionUID = 1L;
    
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ApiElementAbsentException.class);
    
    private final String elementMessage;
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new {@code ApiElementAbsentException} containing the specified details.</p>
     * 
     * @throws NullArgumentException if <code>api</code>, <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is {@code null}.
     * @throws EmptyStringArgumentException if <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is an empty string or is blank.
     */
    public ApiElementAbsentException(ApiEnum api, String apiVersionName,
            String apiElementIdentifier) {
        super(api, apiVersionName, apiElementIdentifier);
        
        // Built after super() so the base class has already rejected null, empty or blank
        // arguments. The message arguments go in the order api, element identifier, version, which
        // differs from the sibling exceptions.
        this.elementMessage = MESSAGES.getMessage(
                "API_ELEMENT_ABSENT_EXCEPTION", api, apiElementIdentifier, apiVersionName);
    }
    
    // Implementation of abstract method (from ApiElementVersionException).
    // --------------------------------------------------------------------
    
    @Override
    protected String getElementMessage() {
        // Returns the message fixed at construction; getMessage() in the base class delegates
        // here.
        return this.elementMessage;
    }
    
}
