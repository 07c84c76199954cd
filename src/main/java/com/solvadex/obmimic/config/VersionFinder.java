package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.ResourceNotFoundException;

import java.io.InputStream;
import java.util.logging.Level;

/**
 * Finds and opens the resource that contains details of <i>ObMimic</i>'s version.
 */
class VersionFinder {
	
	/** The resource bundle containing <i>ObMimic</i>'s error message templates. */
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(VersionFinder.class);
	
	/** Constructs the <code>VersionFinder</code> object. */
	public VersionFinder() {}
	
	/** Returns an {@link InputStream} for the version properties, read from the
	 * {@linkplain BuiltInResources#getVersionResource() version resource}. The
	 * caller is responsible for closing the stream.
	 * 
	 * @return the <code>InputStream</code> from the version resource.
	 * @throws InvalidConfigurationException if a <code>ResourceNotFoundException</code>
	 * is caught. */
	public InputStream getVersionInputStream() {
		// Only ResourceNotFoundException is translated here. Anything else thrown by the resource
		// propagates unchanged.
		try {
			return BuiltInResources.getVersionResource().getInputStream(true);
		} catch(final ResourceNotFoundException e) {
			LoggingUtilities.logCatch(e, Level.FINE);
			// The missing resource is reported as an invalid configuration, with the original
			// exception kept as the cause.
			final InvalidConfigurationException invalidException
					= new InvalidConfigurationException(
										MESSAGES.getMessage("VERSION_PROPERTIES_MISSING"),
										e
			);
			LoggingUtilities.logThrow(invalidException, Level.FINE);
			throw invalidException;
		}
	}
}
