package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.base.ObMimicCheckedException;

/**
 * <p>Thrown when a string representation of a version number does not match any version of an
 * {@link ApiEnum API}.</p>
 */
public class UnrecognisedApiVersionNumberException extends ObMimicCheckedException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * One bundle lookup per class, shared by every instance; the message itself is built only in
     * the constructor.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    UnrecognisedApiVersionNumberException.class);
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new {@code UnrecognisedApiVersionNumberException} for the specified API and
     * unrecognised string representation.</p>
     * 
     * @param api the API whose version number was not recognised.
     * @param stringRepresentation the string that matches none of the API's version numbers.
     */
    public UnrecognisedApiVersionNumberException(ApiEnum api, String stringRepresentation) {
        // The API and the unrecognised string are passed to the message in that order. The
        // "UNRECOGNISED_API_VERSION_NUMBER" bundle entry must expect them in that order.
        super(MESSAGES.getMessage("UNRECOGNISED_API_VERSION_NUMBER", api, stringRepresentation));
    }
    
}
