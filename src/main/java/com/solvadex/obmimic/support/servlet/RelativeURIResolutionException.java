package com.solvadex.obmimic.support.servlet;

import com.solvadex.obmimic.base.ObMimicCheckedException;

/**
 * Checked exception relating to <code>ObMimic</code> utility functionality.
 */
public class RelativeURIResolutionException
		extends ObMimicCheckedException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates a new exception with <code>null</code> as its detail message.
	 * 
	 * @see #RelativeURIResolutionException(String)
	 * @see #RelativeURIResolutionException(String, Throwable)
	 * @see #RelativeURIResolutionException(Throwable)
	 */
	public RelativeURIResolutionException() {
		// The detail message is null.
		super();
	}

	/**
	 * Creates a new exception with the specified detail message.
	 * 
	 * @param message the detail message.  The detail message is saved for
	 *                later retrieval by the {@link #getMessage()} method.
	 * 
	 * @see #getMessage()
	 * @see #RelativeURIResolutionException()
	 * @see #RelativeURIResolutionException(String, Throwable)
	 * @see #RelativeURIResolutionException(Throwable)
	 */
	public RelativeURIResolutionException(String message) {
		super(message);
	}

	/**
	 * Creates a new exception with the specified detail message and cause.
	 * 
	 * <p>Note that the detail message associated with <code>cause</code> is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * message.</p>
	 * 
	 * @param message the detail message.  The detail message is saved for
	 *                later retrieval by the {@link #getMessage()} method.
	 * 
	 * @param cause the cause.  The cause is saved for later retrieval by
	 *              the {@link #getCause()} method. (A <code>null</code>
	 *              value is permitted, and indicates that the cause is
	 *              nonexistent or unknown.)
	 * 
	 * @see #getMessage()
	 * @see #getCause()
	 * @see #initCause(Throwable)
	 * @see #RelativeURIResolutionException()
	 * @see #RelativeURIResolutionException(String)
	 * @see #RelativeURIResolutionException(Throwable)
	 */
	public RelativeURIResolutionException(String message, Throwable cause) {
		// The cause's message is not copied into this message, so callers need getCause() to see
		// it.
		super(message, cause);
	}

	/**
	 * Creates a new exception with the specified cause.
	 * 
	 * @param cause the cause.  The cause is saved for later retrieval by
	 *              the {@link #getCause()} method. (A <code>null</code>
	 *              value is permitted, and indicates that the cause is
	 *              nonexistent or unknown.)
	 * 
	 * @see #getCause()
	 * @see #initCause(Throwable)
	 * @see #RelativeURIResolutionException()
	 * @see #RelativeURIResolutionException(String)
	 * @see #RelativeURIResolutionException(String, Throwable)
	 */
	public RelativeURIResolutionException(Throwable cause) {
		// This relies on the Throwable rule that a cause-only constructor takes its message from
		// cause.toString() when cause is not null.
		super(cause);
	}
	
}
