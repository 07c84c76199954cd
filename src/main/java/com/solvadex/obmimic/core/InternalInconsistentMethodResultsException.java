/*
 * An InternalLogicException subtype with no state of its own. Its four constructors forward the
 * no-argument, message, message-and-cause and cause forms unchanged to the superclass.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obmimic.base.InternalLogicException;

public class InternalInconsistentMethodResultsException
        extends InternalLogicException {

    /**
     * Fixed serialization version for this class, which adds no fields.
     */
    private static final long serialVersionUID = 1L;

    public InternalInconsistentMethodResultsException() {
        super();
    }

    public InternalInconsistentMethodResultsException(String message) {
        super(message);
    }

    public InternalInconsistentMethodResultsException(String message,
            Throwable cause) {
        super(message, cause);
    }

    public InternalInconsistentMethodResultsException(Throwable cause) {
        super(cause);
    }
}
