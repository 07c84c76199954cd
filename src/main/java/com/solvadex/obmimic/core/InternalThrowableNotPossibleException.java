/*
 * An InternalLogicException subtype with no fields of its own. The no-argument, message,
 * message-with-cause and cause-only constructors each delegate unchanged to
 * InternalLogicException.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obmimic.base.InternalLogicException;

public class InternalThrowableNotPossibleException
        extends InternalLogicException {

    /**
     * Fixed serialization version for this class, which adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public InternalThrowableNotPossibleException() {
        super();
    }

    public InternalThrowableNotPossibleException(String message) {
        super(message);
    }

    public InternalThrowableNotPossibleException(String message,
            Throwable cause) {
        super(message, cause);
    }

    public InternalThrowableNotPossibleException(Throwable cause) {
        super(cause);
    }
}
