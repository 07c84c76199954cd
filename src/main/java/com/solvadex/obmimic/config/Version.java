package com.solvadex.obmimic.config;

import com.solvadex.obcommon.config.VersionNumber;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Extracts the data for <i>ObMimic</i>'s version.
 */
final class Version extends AbstractSignedPropertiesHandler {
	
	/** The name of the <i>ObMimic</i> product. The version's product name
	 * property must match this. */
	private static final String OBMIMIC_PRODUCT_NAME = "ObMimic";
	
	/** The resource bundle containing <i>ObMimic</i>'s error message templates. */
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(Version.class);
	
	/** Constructs the <code>Version</code> object. */
	Version(final String sharedFileCaption) {
		// The caption is passed up to the handler and is later used in error messages through
		// getFileCaption.
		super(sharedFileCaption);
	}
	
	/**
	 * The caller of this method is responsible for closing the returned stream.
	 */
	@Override
	InputStream obtainInputStream() {
		/* The VersionFinder either throws an exception if the resource cannot be
		* accessed or returns an InputStream. */
		return (new VersionFinder()).getVersionInputStream();
	}
	
	@Override
	void validateSubclassProperties(final Properties newProperties) {
		// Each mandatory property is first checked for presence, so the value fetched after each
		// check is non-null before it is trimmed.
		if(newProperties == null) {
			final NullArgumentException e = new NullArgumentException("newProperties");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		/* Verify presence and value of product name property. */
		//verify presence
		super.validateMandatoryProperty(
				PropertyNames.VERSION_PRODUCT_NAME_PROPERTY_NAME,
				newProperties
		);
		//verify value
		String productName = newProperties.getProperty(
				PropertyNames.VERSION_PRODUCT_NAME_PROPERTY_NAME
		);
		// The value is trimmed before comparison, so surrounding whitespace is accepted but the
		// name must match "ObMimic" exactly, including case.
		productName = StringUtilities.trimWhitespaces(productName);
		if(!productName.equals(OBMIMIC_PRODUCT_NAME)) {
			final String message = MESSAGES.getMessage(
				"PRODUCT_NAME_INCORRECT",
				super.getFileCaption(),
				PropertyNames.VERSION_PRODUCT_NAME_PROPERTY_NAME,
				productName
			);
			final InvalidConfigurationException e = new InvalidConfigurationException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		/* Verify presence and value of version number property. */
		//verify presence
		super.validateMandatoryProperty(
				PropertyNames.VERSION_VERSION_NUMBER_PROPERTY_NAME,
				newProperties
		);
		//verify value
		String versionNumberValue = newProperties.getProperty(
				PropertyNames.VERSION_VERSION_NUMBER_PROPERTY_NAME
		);
		// The trimmed value is validated, but getVersionNumber later builds the VersionNumber from
		// the raw, untrimmed property.
		versionNumberValue = StringUtilities.trimWhitespaces(versionNumberValue);
		if(!VersionNumber.isValidVersionNumber(versionNumberValue)) {
			final String message = MESSAGES.getMessage(
				"VERSION_NUMBER_INVALID",
				super.getFileCaption(),
				PropertyNames.VERSION_VERSION_NUMBER_PROPERTY_NAME,
				versionNumberValue
			);
			final InvalidConfigurationException e = new InvalidConfigurationException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		/* Verify presence and value of release date property. */
		//verify presence
		super.validateMandatoryProperty(
				PropertyNames.VERSION_RELEASE_DATE_PROPERTY_NAME,
				newProperties
		);
		//verify value
		String dateValue = newProperties.getProperty(
				PropertyNames.VERSION_RELEASE_DATE_PROPERTY_NAME
		);
		// The release date is checked in trimmed form. getReleaseDate trims again through
		// parseDatePropertyAsStartOfDay.
		dateValue = StringUtilities.trimWhitespaces(dateValue);
		super.validateDatePropertyValue(
				PropertyNames.VERSION_RELEASE_DATE_PROPERTY_NAME,
				dateValue
		);
		
	}
	
	
	
	/** Returns the product name property or <code>null</code> if not present. */
	public String getProductName() {
		return super.getProperty(PropertyNames.VERSION_PRODUCT_NAME_PROPERTY_NAME);
	}
	
	
	/** Returns the version number property or null if not present. */
	public VersionNumber getVersionNumber() {
		final String property = super.getProperty(PropertyNames.VERSION_VERSION_NUMBER_PROPERTY_NAME);
		// Returns null when the property is absent, instead of failing.
		return (property == null) ? null : new VersionNumber(property);
	}
	
	
	/** Returns the release date property as the date at the start of the day, or null
	 * if not present. */
	public Date getReleaseDate() {
		final String property = super.getProperty(PropertyNames.VERSION_RELEASE_DATE_PROPERTY_NAME);
		// The release date is the start of its day in UTC, not the last millisecond as used for an
		// expiry date.
		return (property == null) ? null : PropertyValues.parseDatePropertyAsStartOfDay(property);
	}
	
}
