package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

/**
 * An <code>UnlicensedProFeatureException</code> is thrown if a particular
 * operation is rejected by <i>ObMimic</i> due to the operation requiring a
 * licensed <i>Professional Edition</i> feature of <i>ObMimic</i> but
 * <i>ObMimic</i>'s current licence status does not permit the use of that
 * feature.
 * <p>
 * The {@link ProFeature} passed in during construction supplies the
 * detail message returned by {@link #getMessage()}, using the
 * {@link #getMessageArguments() message arguments}.
 * 
 * @see UnlicensedFeatureException
 */
public class UnlicensedProFeatureException extends UnlicensedFeatureException {
	
	/** The serial version UID of this class. */
	private static final long serialVersionUID = 1L;
	
	/** The unlicensed Pro feature that caused the exception. */
	private final ProFeature feature;
	
	/** The arguments for the exception's error message. */
	private final Object[] messageArguments;
	
	/** Constructs an <code>UnlicensedProFeatureException</code> with a specific
	 * <code>ProFeature</code> and any number of argument values for the feature's
	 * error message. */
	public UnlicensedProFeatureException(
							final ProFeature feature,
							final Object... messageArguments) {
		// The cast chooses the Throwable constructor, so there is no cause and no stored message.
		// getMessage is overridden below instead.
		super((Throwable)null);
		// Argument checks cannot come before super(), so a null feature is only detected after the
		// superclass has been constructed.
		if(feature == null) {
			final NullArgumentException e =
									new NullArgumentException("feature");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		if(messageArguments == null) {
			final NullArgumentException e =
									new NullArgumentException("messageArguments");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		this.feature = feature;
		// The array is cloned so that later changes to the caller's varargs array cannot alter the
		// message. The elements themselves are shared, not copied.
		this.messageArguments = messageArguments.clone();
	}
	
	/** Returns the unlicensed <code>Pro</code> <code>feature</code> that
	 * caused this exception to be thrown. */
	public ProFeature getFeature() {
		return this.feature;
	}
	
	/** Returns a copy of the <code>messageArguments</code> array. */
	public Object[] getMessageArguments() {
		// A fresh clone is returned each time, so callers cannot change the stored arguments.
		return this.messageArguments.clone();
	}
	
	/** Returns a <code>String</code> that describes the unlicensed feature that
	 * caused this exception to be thrown. */
	@Override
	public String getMessage() {
		// The message is built on every call from the feature and the stored arguments, rather
		// than held by Throwable.
		return feature.getUnlicensedMessage(this.messageArguments);
	}
	
	
}
