/*
 * Exception signalling that a MimicState operation is not supported; its four constructors pass
 * any message and cause straight to ObMimicRuntimeException, following the usual set of Throwable
 * constructors.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Thrown to indicate that an operation on a {@link MimicState} object is not
 * supported.
 */
public class UnsupportedMimicStateOperationException
    extends ObMimicRuntimeException {
	
    /**
     * Fixed so that serialized instances stay compatible while the class's fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    public UnsupportedMimicStateOperationException() {
        super();
        return;
    }
    public UnsupportedMimicStateOperationException(String message) {
        super(message);
        return;
    }
    public UnsupportedMimicStateOperationException(String message, Throwable cause) {
        super(message, cause);
        return;
    }
    public UnsupportedMimicStateOperationException(Throwable cause) {
        super(cause);
        return;
    }
}
