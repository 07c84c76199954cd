package com.solvadex.obmimic.annotation;

import com.solvadex.obcommon.annotation.InvalidAnnotationException;
import com.solvadex.obmimic.base.InternalLogicException;

/**
 * <p><strong>INTERNAL CLASS</strong> indicating an invalid {@link com.solvadex.obmimic.annotation
 * annotation} in the system's own code.</p>
 * 
 * <p>This class wraps an {@link InvalidAnnotationException} within a
 * {@link InternalLogicException} to indicate to callers that there is an invalid annotation in
 * the system's own code.</p>
 */
public class InternalInvalidAnnotationException extends InternalLogicException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Not read or written by any code here.
     */
    public static int counter;
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new {@code InternalInvalidAnnotationException} using the message of the
     * wrapped exception.</p>
     *
     * @param cause the {@link InvalidAnnotationException} to wrap within this exception.
     */
    public InternalInvalidAnnotationException(InvalidAnnotationException cause) {
        // A null cause gives a null message rather than failing, so the wrapper can still be built
        // and thrown.
        super(cause == null ? null : cause.getMessage(), cause);
    }
    
}
