package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obmimic.base.ObMimicRuntimeException;

/**
 * Web component instantiation exception.
 * 
 * <p>
 * Thrown when the instantiation of a web component fails.
 * </p>
 */
@SuppressWarnings("javadoc")
public class WebComponentInstantiationException extends ObMimicRuntimeException {

    /**
     * Fixed serialization version; change it only if the serialized form of this exception changes
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Same four constructors as WebComponentInitializationException, all passing straight through
     * to ObMimicRuntimeException.
     */
    public WebComponentInstantiationException() {
        super();
    }

    public WebComponentInstantiationException(String message) {
        super(message);
    }

    public WebComponentInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebComponentInstantiationException(Throwable cause) {
        super(cause);
    }
}
