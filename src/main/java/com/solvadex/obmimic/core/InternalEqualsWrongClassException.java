/*
 * Thrown by AbstractMimicState.validateInternalEqualsArgument when internalEquals is given an
 * object whose run-time class differs from this one. All four constructors pass their arguments
 * straight to InternalLogicException.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obmimic.base.InternalLogicException;

public class InternalEqualsWrongClassException
        extends InternalLogicException {

    /**
     * Fixed serialization version for this class, which adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public InternalEqualsWrongClassException() {
        super();
    }

    public InternalEqualsWrongClassException(String message) {
        super(message);
    }

    public InternalEqualsWrongClassException(String message, Throwable cause) {
        super(message, cause);
    }

    public InternalEqualsWrongClassException(Throwable cause) {
        super(cause);
    }
}
