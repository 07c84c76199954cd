package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Web component initialization exception.
 * 
 * <p>
 * Thrown when the initialization of a web component fails.
 * </p>
 */
@SuppressWarnings("javadoc")
public class WebComponentInitializationException extends ObMimicRuntimeException {

    /**
     * Fixed serialization version; change it only if the serialized form of this exception changes
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Thrown during filter initialization; FilterMimicFactory catches it and turns it into an
     * internal error for empty filter mimics.
     */
    public WebComponentInitializationException() {
        super();
    }

    public WebComponentInitializationException(String message) {
        super(message);
    }

    public WebComponentInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebComponentInitializationException(Throwable cause) {
        super(cause);
    }
}
