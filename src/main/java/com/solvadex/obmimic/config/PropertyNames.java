package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.api.ApiElementStatusEnum;
import com.solvadex.obmimic.api.ApiEnum;

import java.util.Locale;
import java.util.logging.Level;

/**
 * Property names for the configuration, licence and version properties that are
 * understood by <i>ObMimic</i>.
 */
public final class PropertyNames {
	
	/** The common prefix for all of <i>ObMimic</i>'s property names. */
	public static final String OBMIMIC_PROPERTY_PREFIX =
												"com.solvadex.obmimic.";
	
	/** The common prefix for property names related to <i>ObMimic</i>'s
	 * configuration files and licence files. */
	public static final String OBMIMIC_CONFIG_PROPERTY_PREFIX =
					OBMIMIC_PROPERTY_PREFIX + "config.";
	
	/** The common prefix for all property names for <i>ObMimic</i>'s licence
	 * details. */
	public static final String OBMIMIC_LICENCE_PROPERTY_PREFIX =
					OBMIMIC_PROPERTY_PREFIX + "licence.";
	
	/** The common prefix for all property names for <i>ObMimic</i>'s version
	 * details. */
	public static final String OBMIMIC_VERSION_PROPERTY_PREFIX =
					OBMIMIC_PROPERTY_PREFIX + "version.";
	
	/** The common prefix for all property names related to API configuration.
	 * Note that API ambiguity property names use the prefix
	 * {@link #OBMIMIC_AMBIGUITY_PROPERTY_PREFIX} instead. */
	public static final String OBMIMIC_API_PROPERTY_PREFIX =
					OBMIMIC_PROPERTY_PREFIX + "api.";
	
	/** The common prefix for all property names related to web applications. */
	public static final String OBMIMIC_WEBAPP_PROPERTY_PREFIX =
					OBMIMIC_PROPERTY_PREFIX + "webapp.";
	
	/** The common prefix for all property names for API ambiguity handler
	 * configuration. */
	public static final String OBMIMIC_AMBIGUITY_PROPERTY_PREFIX =
					OBMIMIC_PROPERTY_PREFIX + "ambiguity.";
	
	
	/** The name of the configuration property that specifies the location of <i>
	 * ObMimic</i>'s configuration file. */
	public static final String CONFIG_FILE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_CONFIG_PROPERTY_PREFIX + "configFile";
	
	
	/** The name of the configuration property that specifies whether an
	 * installed configuration file is to be ignored. */
	public static final String IGNORE_INSTALLED_CONFIG_FILE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_CONFIG_PROPERTY_PREFIX + "ignoreInstalledConfigFile";
	
	
	/** The name of the configuration property that specifies the location of <i>
	 * ObMimic</i>'s licence file. */
	public static final String LICENCE_FILE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_CONFIG_PROPERTY_PREFIX + "licenceFile";
	
	
	/** The name of the configuration property that specifies whether an
	 * installed licence file is to be ignored. */
	public static final String IGNORE_INSTALLED_LICENCE_FILE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_CONFIG_PROPERTY_PREFIX + "ignoreInstalledLicenceFile";
	
	
	/** The name of the licence property that specifies the licence's ID. Its
	 * value is an {@linkplain PropertyValues#ID_PROPERTY_LENGTH ID property}. */
	public static final String LICENCE_ID_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "licenceID";
	
	/** The name of the licence property that specifies the licensor's name. */
	public static final String LICENCE_LICENSOR_NAME_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "licensorName";
	
	/** The name of the licence property that specifies which product has
	 * been licensed. */
	public static final String LICENCE_PRODUCT_NAME_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "productName";
	
	/** The name of the licence property that specifies which product version has
	 * been licensed. */
	public static final String LICENCE_PRODUCT_VERSION_NUMBER_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "versionNumber";
		
	
	/** The name of the licence property that specifies the product edition that
	 * has been licensed. */
	public static final String LICENCE_PRODUCT_EDITION_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "edition";
	
	/** The name of the licence property that specifies the licensee's name. */
	public static final String LICENCE_LICENSEE_NAME_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "licenseeName";
	
	/** The name of the licence property that specifies the date on which the
	 * licence starts. Its value is a {@linkplain
	 * PropertyValues#DATE_PROPERTY_PARSER date property}. */
	public static final String LICENCE_START_DATE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "startDate";
	
	/** The name of the licence property that specifies the date on which the
	 * licence expires. Its value is a {@linkplain
	 * PropertyValues#DATE_PROPERTY_PARSER date property}. */
	public static final String LICENCE_EXPIRY_DATE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_LICENCE_PROPERTY_PREFIX + "expiryDate";
	
	
	/** The name of the version property that specifies the product name. */
	public static final String VERSION_PRODUCT_NAME_PROPERTY_NAME =
			PropertyNames.OBMIMIC_VERSION_PROPERTY_PREFIX + "productName";
	
	/** The name of the version property that specifies the product version number. */
	public static final String VERSION_VERSION_NUMBER_PROPERTY_NAME =
			PropertyNames.OBMIMIC_VERSION_PROPERTY_PREFIX + "versionNumber";
	
	/** The name of the version property that specifies the date on which the <i>
	 * ObMimic</i> distribution was released. Its value is a {@linkplain
	 * PropertyValues#DATE_PROPERTY_PARSER date property}. */
	public static final String VERSION_RELEASE_DATE_PROPERTY_NAME =
			PropertyNames.OBMIMIC_VERSION_PROPERTY_PREFIX + "releaseDate";
	
	
	/** The suffix of an API version property name, which follows the API's
	 * name in the complete property name. */
	public static final String API_VERSION_PROPERTY_NAME_SUFFIX =
			".version";
	
	/** The name of the configuration property that specifies the default
	 * session timeout for web applications. */
	public static final String WEBAPP_SESSION_TIMEOUT_PROPERTY_NAME =
			OBMIMIC_WEBAPP_PROPERTY_PREFIX + "defaultSessionTimeout";
	
	
	/** The resource bundle containing <i>ObMimic</i>'s error message templates. */
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(PropertyNames.class);
	
	/** The US locale which is used to convert enum names to lowercase. */
	private static final Locale US_LOCALE = Locale.US;
	
	/** The <code>PropertyNames</code> class cannot be instantiated. */
	private PropertyNames() {}
	
	
	/** Returns the API version property name for the specified API. This is
	 * {@link #OBMIMIC_API_PROPERTY_PREFIX} followed by the name of the
	 * specified API in lowercase, followed by {@link
	 * #API_VERSION_PROPERTY_NAME_SUFFIX}.
	 * 
	 * @param api the <code>ApiEnum</code> value identifying the API.
	 * @return the configuration property name for the API's version.
	 * @throws NullArgumentException if the <code>api</code> argument is <code>null</code>. */
	public static String getApiVersionPropertyName(final ApiEnum api) {
		// A null check runs before api.name() so the caller gets a named NullArgumentException,
		// logged at FINE, rather than a bare NullPointerException.
		if(api == null) {
			final NullArgumentException e = new NullArgumentException("api");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		// Locale.US fixes the lowercasing, so the property name comes out the same whatever the
		// default locale is. For example, an API constant named SERVLET gives
		// "com.solvadex.obmimic.api.servlet.version".
		return OBMIMIC_API_PROPERTY_PREFIX
				+ api.name().toLowerCase(US_LOCALE)
				+ API_VERSION_PROPERTY_NAME_SUFFIX;
	}
	
	
	/** Returns the API configuration property name for the specified API
	 * element status. This is {@link #OBMIMIC_API_PROPERTY_PREFIX} followed by
	 * the name of the API (in lowercase), a <code>'.'</code>, and the name of
	 * the specified API element status (in lowercase).
	 * 
	 * @param api the <code>ApiEnum</code> value identifying the API.
	 * @param apiElementStatus the <code>ApiElementStatusEnum</code> value for
	 *        the element's status.
	 * @return the configuration property name for the API element's status.
	 * @throws NullArgumentException if any argument is <code>null</code>.
	 * @throws IllegalArgumentException if <code>apiElementStatus</code> is
	 *         {@link ApiElementStatusEnum#NORMAL}. */
	public static String getApiElementStatusPropertyName(
								final ApiEnum api,
								final ApiElementStatusEnum apiElementStatus) {
		// The arguments are checked in a fixed order, so if both are null the exception names
		// "api".
		if(api == null) {
			final NullArgumentException e = new NullArgumentException("api");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		if(apiElementStatus == null) {
			final NullArgumentException e = new NullArgumentException("apiElementStatus");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(apiElementStatus == ApiElementStatusEnum.NORMAL) {
			final IllegalArgumentException e = new IllegalArgumentException(
							MESSAGES.getMessage("API_ELEMENT_STATUS_NORMAL_NOT_SUPPORTED"));
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		// This gives the same API segment as the version property name, so both names share the
		// prefix "com.solvadex.obmimic.api.<api>.". For example, an API SERVLET with status
		// DEPRECATED gives "com.solvadex.obmimic.api.servlet.deprecated".
		return OBMIMIC_API_PROPERTY_PREFIX
				+ api.name().toLowerCase(US_LOCALE)
				+ '.'
				+ apiElementStatus.name().toLowerCase(US_LOCALE);
	}
	
	
	/** Constructs the ambiguity property name identifying the specified API
	 * ambiguity handler.
	 * <p>
	 * The ambiguity property name is constructed from the specified arguments as
	 * a string of the following form:
	 * <pre><i>PROPERTY_PREFIX</i>[<i>CLASS_NAME</i>
	 *     ["#"<i>METHOD_NAME</i>["("<i>PARAMETER_TYPE</i>[","<i>PARAMETER_TYPE</i>]...")"]]]
	 *     "%"<i>AMBIGUITY_TYPE_NAME</i>["-"<i>AMBIGUITY_ID</i>]
	 * </pre>
	 * where <code><i>PROPERTY_PREFIX</i></code> is {@link
	 * #OBMIMIC_AMBIGUITY_PROPERTY_PREFIX}, <code><i>CLASS_NAME</i></code> is
	 * the {@linkplain ClassUtilities#getClassName(Class) class name} of
	 * <code>apiClass</code>, each <code><i>PARAMETER_TYPE</i></code> is the
	 * {@linkplain Class#getSimpleName() simple name} of the corresponding element
	 * of <code>apiMethodSignature</code>, and the method name and ambiguity type
	 * name have leading and trailing whitespace removed.
	 * 
	 * @param apiClass the API class to which the ambiguity handler applies,
	 *        or <code>null</code> if not specified.
	 * @param apiMethodName the API method name, or <code>null</code> if not
	 *        specified.
	 * @param apiMethodSignature the API method signature, or <code>null</code>
	 *        if not specified (the array must not contain any <code>null</code>
	 *        elements if it is not <code>null</code>).
	 * @param ambiguityTypeName the type of ambiguity, which must be
	 *        non-<code>null</code> and not empty or all whitespace.
	 * @param ambiguityId the ambiguity's ID, which must be non-negative if it
	 *        is not <code>null</code>.
	 * @return the ambiguity property name.
	 * @throws NullArgumentException if the <code>ambiguityTypeName</code>
	 *         argument is <code>null</code>.
	 * @throws NullArgumentElementException if the <code>apiMethodSignature</code>
	 *         argument is non-<code>null</code> and any of its elements are
	 *         <code>null</code>.
	 * @throws EmptyStringArgumentException if either the <code>apiMethodName</code>
	 *         argument (for non-<code>null</code> values) or the <code>ambiguityTypeName</code>
	 *         argument is empty or contains only whitespace characters.
	 * @throws IllegalArgumentException if the <code>apiClass</code>
	 *         argument is <code>null</code> but the <code>apiMethodName</code>
	 *         argument is non-<code>null</code>, the <code>apiMethodName</code>
	 *         argument is <code>null</code> but the <code>apiMethodSignature</code>
	 *         argument is non-<code>null</code>, the <code>ambiguityId</code>
	 *         argument is a negative number, or the <code>ambiguityId</code> argument
	 *         is non-<code>null</code> but the <code>apiMethodName</code> argument is
	 *         <code>null</code>. */
	public static String constructApiAmbiguityPropertyName(
										final Class<?> apiClass,
										final String apiMethodName,
										final Class<?>[] apiMethodSignature,
										final String ambiguityTypeName,
										final Integer ambiguityId) {
		
		// All validation finishes before the builder is touched, so a failure never leaves a
		// partly built name. A method name needs a class to qualify it, and a blank name is
		// rejected before that pairing check.
		if(apiMethodName != null) {
			if(StringUtilities.isEmptyOrBlank(apiMethodName)) {
				final EmptyStringArgumentException e =
										new EmptyStringArgumentException("apiMethodName");
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			} else if(apiClass == null) {
				final String message =
									MESSAGES.getMessage("AMBIGUITY_OPTION_PROPERTY_NAME_METHOD_WITHOUT_CLASS",
													apiMethodName);
				final IllegalArgumentException e = new IllegalArgumentException(message);
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			}
		}
		if(apiMethodSignature != null) {
			// Null elements are found before the no-method check. That check's message calls
			// ClassUtilities.getClassName on every element, and so does the building step later
			// on.
			for(int i = 0; i < apiMethodSignature.length; i++) {
				if(apiMethodSignature[i] == null) {
					final NullArgumentElementException e =
											new NullArgumentElementException("apiMethodSignature", i);
					LoggingUtilities.logThrow(e, Level.FINE);
					throw e;
				}
			}
			// A signature has no meaning without a method name. The message lists the signature as
			// full class names separated by ", ", while the built property name uses simple names
			// separated by ",".
			if(apiMethodName == null) {
				final StringBuilder builder = new StringBuilder();
				for(int i = 0; i < apiMethodSignature.length; i++) {
					if(i > 0) {
						builder.append(", ");
					}
					builder.append(ClassUtilities.getClassName(apiMethodSignature[i]));
				}
				final String message =
									MESSAGES.getMessage("AMBIGUITY_OPTION_PROPERTY_NAME_SIGNATURE_WITHOUT_METHOD",
													builder.toString());
				final IllegalArgumentException e = new IllegalArgumentException(message);
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			}
		}
		// Only the ambiguity type name is mandatory. A null or blank value is rejected before the
		// ID is looked at.
		if(ambiguityTypeName == null) {
			final NullArgumentException e =
										new NullArgumentException("ambiguityTypeName");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(StringUtilities.isEmptyOrBlank(ambiguityTypeName)) {
			final EmptyStringArgumentException e =
									new EmptyStringArgumentException("ambiguityTypeName");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(ambiguityId != null) {
			if(ambiguityId < 0) {
				final String message =
								MESSAGES.getMessage("AMBIGUITY_OPTION_PROPERTY_NAME_ID_NEGATIVE",
												ambiguityId.toString());
				final IllegalArgumentException e = new IllegalArgumentException(message);
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			} else if(apiMethodName == null) {
				final String message =
								MESSAGES.getMessage("AMBIGUITY_OPTION_PROPERTY_NAME_ID_WITHOUT_METHOD",
												ambiguityId.toString());
				final IllegalArgumentException e = new IllegalArgumentException(message);
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			}
		}
		
		final StringBuilder builder =
								new StringBuilder(OBMIMIC_AMBIGUITY_PROPERTY_PREFIX);
		// With no class the name is just the prefix, '%' and the type. For example, " foo " gives
		// "com.solvadex.obmimic.ambiguity.%foo".
		if(apiClass == null) {
			builder.append('%' + StringUtilities.trimWhitespaces(ambiguityTypeName));
		} else if(apiMethodName == null) {
			builder.append(ClassUtilities.getClassName(apiClass));
			// '%' + String is string concatenation, not char arithmetic, because the right-hand
			// operand is a String.
			builder.append('%' + StringUtilities.trimWhitespaces(ambiguityTypeName));
		} else {
			builder.append(ClassUtilities.getClassName(apiClass));
			// The method name is trimmed here, although the blank check only rejected names that
			// were all whitespace.
			builder.append('#' + StringUtilities.trimWhitespaces(apiMethodName));
			// A null signature leaves the parentheses out entirely, while an empty array gives
			// "()". These are two distinct property names.
			if(apiMethodSignature != null) {
				builder.append('(');
				for(int i = 0; i < apiMethodSignature.length; i++) {
					if(i > 0) {
						builder.append(',');
					}
					// Simple names leave out the package, so parameter types from different
					// packages that share a simple name give the same property name. For example,
					// (String, int[]) gives "(String,int[])".
					builder.append(StringUtilities.trimWhitespaces(
										apiMethodSignature[i].getSimpleName()));
				}
				builder.append(')');
			}
			builder.append('%' + StringUtilities.trimWhitespaces(ambiguityTypeName));
			if(ambiguityId != null) {
				// For example, ID 3 with type "x" on method m of class C gives "...C#m%x-3".
				builder.append('-' + ambiguityId.toString());
			}
		}
		return builder.toString();
	}
	
	
}
