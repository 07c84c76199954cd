/*
 * An InternalLogicException subtype that adds nothing to its superclass. Each constructor passes
 * its message and cause arguments directly to the matching superclass constructor.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obmimic.base.InternalLogicException;

public class InternalMethodInvocationException extends InternalLogicException {

    /**
     * Fixed serialization version for this class, which adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public InternalMethodInvocationException() {
        super();
    }

    public InternalMethodInvocationException(String message) {
        super(message);
    }

    public InternalMethodInvocationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalMethodInvocationException(Throwable cause) {
        super(cause);
    }
}
