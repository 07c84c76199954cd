package com.solvadex.obcommon.core;

/**
 * Subclass of {@link RuntimeException} that is explicitly requested, eg by a
 * static block in some code, so that the code can verify that the exception
 * is handled.
 * <p>
 * For example, to test an exception handler for
 * {@link ObjectInputStream#resolveClass(java.io.ObjectStreamClass)}, a block
 * of the following form could be included in the method in which the
 * deserialization occurs:
 * </p>
 * <pre>
 * static boolean RETHROW_CLASS_NOT_FOUND_EXCEPTION = false;
 * static int n = 0;
 *
 * static {
 *     if (RETHROW_CLASS_NOT_FOUND_EXCEPTION) {
 *         n++;
 *         if ((n % 5) == 0) {
 *             throw new ExplicitlyRequestedRuntimeException();
 *         }
 *     }
 * }
 * </pre>
 * <p>
 * The above block uses variable <code>n</code> so that the appropriate path
 * through the exception handler for
 * {@link ObjectInputStream#resolveClass(java.io.ObjectStreamClass)} is
 * exercised by surfacing the exception in a different way.
 * </p>
 * <p>
 * It is not intended that this class be used as part of an application's
 * implementation.
 * </p>
 * @see RuntimeException
 */
public class ExplicitlyRequestedRuntimeException extends RuntimeException {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a new instance with no detailed message.
     *
     */
    public ExplicitlyRequestedRuntimeException() {
        // Do nothing.
    }

    /**
     * Construct a new instance with the specified detailed message.
     *
     * @param message the detailed message. May be null.
     */
    public ExplicitlyRequestedRuntimeException(String message) {
        // The message is kept exactly as given, null included.
        super(message);
    }

    /**
     * Construct a new instance with the specified detailed message and cause.
     *
     * @param message the detailed message. May be null.
     * @param cause   the cause. May be null.
     */
    public ExplicitlyRequestedRuntimeException(
                                    String message, Throwable cause) {
        // The message is not derived from the cause. A null message stays null even when a cause
        // is given.
        super(message, cause);
    }

    /**
     * Construct a new instance with the specified cause and detailed
     * message derived from that cause.
     *
     * @param cause the cause. May be null.
     */
    public ExplicitlyRequestedRuntimeException(Throwable cause) {
        // RuntimeException sets the message to cause.toString(), or to null when the cause is
        // null.
        super(cause);
    }
}
