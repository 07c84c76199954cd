package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * <p>Thrown when an attempt is made to use an API element that has been
 * {@link ApiElementStatusEnum#REMOVED removed} in a given version of an
 * {@link ApiEnum API}.</p>
 * 
 * @see ApiElementStatusOptionEnum#THROW_API_ELEMENT_REMOVED_EXCEPTION
 */
public class ApiElementRemovedException extends ApiElementVersionException {
    
    private static final long serialVersionUID = 1L;
    
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ApiElementRemovedException.class);
    
    private final String elementMessage;
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new {@code ApiElementRemovedException} containing the specified details.</p>
     * 
     * @throws NullArgumentException if <code>api</code>, <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is {@code null}.
     * @throws EmptyStringArgumentException if <code>apiVersionName</code> or
     *         <code>apiElementIdentifier</code> is an empty string or is blank.
     */
    public ApiElementRemovedException(ApiEnum api, String apiVersionName,
            String apiElementIdentifier) {
        // The base constructor rejects null, empty or blank arguments before the message is built.
        super(api, apiVersionName, apiElementIdentifier);
        
        // Arguments are passed as api, version, element identifier; the resource pattern must use
        // that order.
        this.elementMessage = MESSAGES.getMessage(
                "API_ELEMENT_REMOVED_EXCEPTION", api, apiVersionName, apiElementIdentifier);
    }
    
    // Implementation of abstract method (from ApiElementVersionException).
    // --------------------------------------------------------------------
    
    @Override
    protected String getElementMessage() {
        // Returns the text built once in the constructor.
        return this.elementMessage;
    }
    
}
