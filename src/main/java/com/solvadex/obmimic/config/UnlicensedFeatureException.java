package com.solvadex.obmimic.config;

/**
 * An <code>UnlicensedFeatureException</code> is thrown if a particular
 * operation is rejected by <i>ObMimic</i> due to the operation requiring a
 * licensed feature of <i>ObMimic</i> but <i>ObMimic</i>'s current licence
 * status does not permit the use of that feature.
 */
public abstract class UnlicensedFeatureException extends LicensingException {
	
	/** The serial version UID of this class. */
	private static final long serialVersionUID = 1L;
	
	/** Constructs an <code>UnlicensedFeatureException</code> without a detail
	 * message or cause. */
	public UnlicensedFeatureException() {
		// This class is abstract. Subclasses name the specific feature, and these constructors
		// just pass their arguments to LicensingException.
		super();
	}
	
	/** Constructs an <code>UnlicensedFeatureException</code> with a detail
	 * message but no cause.
	 * 
	 * @param message the detail message. */
	public UnlicensedFeatureException(final String message) {
		super(message);
	}
	
	/** Constructs an <code>UnlicensedFeatureException</code> with both a detail
	 * message and a cause.
	 * 
	 * @param message the detail message.
	 * @param cause the cause of this exception. */
	public UnlicensedFeatureException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	/** Constructs an <code>UnlicensedFeatureException</code> with a cause but
	 * no detail message.
	 * 
	 * @param cause the cause of this exception. */
	public UnlicensedFeatureException(final Throwable cause) {
		super(cause);
	}
	
}
