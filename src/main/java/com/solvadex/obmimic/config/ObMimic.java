package com.solvadex.obmimic.config;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.config.VersionNumber;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.FilenameUtilities;
import com.solvadex.obcommon.lang.EnumUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.api.ApiElementStatusEnum;
import com.solvadex.obmimic.api.ApiElementStatusOptionEnum;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.JdkApiVersionEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.api.UnrecognisedApiVersionNumberException;

import java.util.Date;
import java.util.logging.Level;

/**
 * Static access to the OB Mimic configuration and licence information.
 */
public final class ObMimic {

// Constructors.

    /**
     * Creates an ObMimic object. This constructor is intentionally private, as
     * an ObMimic object is not intended to be instantiated.
     */
    private ObMimic() {
    }

// Static fields.

    /** Access to the localised messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            ObMimic.class);

    /**
     * The default session timeout, used when none is configured.
     */
    private static final int DEFAULT_DEFAULT_SESSION_TIMEOUT = 10;

    /**
     * The configuration manager for this component.
     */
    private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

    /**
     * A special state that is 0 in normal operation (read by the signed properties handlers).
     */
    static int z;

// Static methods.

    /**
     * The entry point when running from the command line. Displays the summary
     * version and licence information.
     *
     * @param   arg
     *          the command-line arguments parameter required by the JVM for a
     *          static main() method (or a variable-arity shortcut). This
     *          parameter is not used (ignored).
     */
    public static void main(final String... arg) {
        // Output the summary version and licence information.
        System.out.println(getVersionAndLicenceSummary());
    }

    /**
     * Returns the summary version and licence information.
     *
     * @return  the summary version and licence information.
     */
    public static String getVersionAndLicenceSummary() {
        // Get the effective licensed edition.
        final EditionEnum licensedEdition =
                ObMimicHelper.getEffectiveLicensedEdition(getConfigManager());
        // Get the OB Mimic version number.
        final VersionNumber version = getObMimicVersionNumber();
        // Get the licence ID as a string.
        final String licenceId =
                getConfigManager().getLicence().getLicenceId();
        // Return the localised message summarising the version and licence
        // information, based upon the edition.
        if (licensedEdition == EditionEnum.COMMUNITY) {
            // Return a version and Community edition message.
            return MESSAGES.getMessage("VERSION_AND_EDITION_MESSAGE", version,
                    licensedEdition);
        } else {
            // Return a version, Professional or Enterprise edition and
            // licence message.
            return MESSAGES.getMessage(
                    "VERSION_EDITION_AND_LICENCE_MESSAGE", version,
                    licensedEdition, licenceId);
        }
    }

    /**
     * Loads the OB Mimic configuration managed by the configuration manager.
     *
     * @param   clearRuntimeOverrides
     *          whether to clear the run-time configuration property overrides
     *          when loading.
     */
    public static synchronized void load(final boolean clearRuntimeOverrides) {
        // Like every synchronized static method here, this holds the ObMimic class lock. A load
        // cannot interleave with override changes or property reads made through this class.
        getConfigManager().load(clearRuntimeOverrides);
    }

    /**
     * Clears all of the run-time configuration property overrides.
     *
     * <p>The <code>removeRuntimeOverride(propertyName)</code> method can be
     * used instead to clear a specific property override.</p>
     *
     * @see     #load(boolean)
     */
    public static synchronized void clearAllRuntimeOverrides() {
        // This affects only the current configuration's overrides. load(true) achieves the same as
        // part of reloading.
        getConfigManager().getConfig().clearAllRuntimeOverrides();
    }

    /**
     * Sets or replaces a specified run-time configuration property override
     * for OB Mimic.
     *
     * @param   propertyName
     *          the configuration property's fully-qualified name.
     * @param   propertyValue
     *          the property's configuration value.
     * @throws  NullArgumentException if a {@code null} argument is passed.
     * @throws  EmptyStringArgumentException if an empty or blank property name
     *          is passed.
     */
    public static synchronized void setRuntimeOverride(
            final String propertyName, final String propertyValue) {
        // Validate the arguments.
        if (propertyName == null) {
            // The name is validated before the value, so a call with both arguments null reports
            // propertyName.
            final NullArgumentException e =
                    new NullArgumentException("propertyName");
            // The exception is logged at FINE before being thrown, which is the pattern used for
            // every argument check in this class.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e =
                    new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (propertyValue == null) {
            // An empty value is allowed; only null is rejected. After trimming, a value of
            // whitespace only becomes "".
            final NullArgumentException e =
                    new NullArgumentException("propertyValue");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Trim surrounding whitespace from the value.
        final String value = StringUtilities.trimWhitespaces(propertyValue);
        // Delegate to the Configuration class to set the property override.
        getConfigManager().getConfig().setRuntimeOverride(propertyName, value);
    }

    /**
     * Removes a specified run-time configuration property override for
     * OB Mimic.
     *
     * @param   propertyName
     *          the configuration property's fully-qualified name.
     * @throws  NullArgumentException if the argument is {@code null}.
     * @throws  EmptyStringArgumentException if the argument is an empty or
     *          blank string.
     */
    public static synchronized void removeRuntimeOverride(final String propertyName) {
        // Validate the argument.
        if (propertyName == null) {
            // A null name is reported as NullArgumentException and is never passed to
            // isEmptyOrBlank.
            final NullArgumentException e =
                    new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e =
                    new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Delegate to the Configuration class.
        getConfigManager().getConfig().removeRuntimeOverride(
                propertyName);
    }

    /**
     * Returns the configured value of a specified configuration property:
     * <code>null</code> if the <em>property</em> has not been configured, or
     * the configured string representation of the <em>value</em> of the
     * property.
     *
     * @param   propertyName
     *          the fully-qualified name of the configuration property to
     *          return.
     * @return  the configured value of the property, or {@code null} if it has
     *          not been configured.
     * @throws  NullArgumentException if {@code null} is passed.
     * @throws  EmptyStringArgumentException if an empty or blank string is
     *          passed.
     */
    public static synchronized String getConfigurationProperty(
            final String propertyName) {
        // Validate the argument.
        if (propertyName == null) {
            // Both the licence and configuration file lookups come through here with fixed,
            // non-blank names, so these checks only ever fire for outside callers.
            final NullArgumentException e =
                    new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e =
                    new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Delegate to the Configuration class.
        return getConfigManager().getConfig().getProperty(propertyName);
    }

    /**
     * Returns the path to the currently configured OB Mimic licence file, or
     * {@code null} if a licence file is <em>not</em> configured.
     *
     * @return  the path to the currently configured OB Mimic licence file, or
     *          {@code null} if <em>not</em> configured.
     * @throws  InvalidConfigurationException if a licence file is configured
     *          with an empty string value.
     */
    public static String getLicenceFilePath() {
        // Get the configured path.
        final String licenceFile = getConfigurationProperty(
                "com.solvadex.obmimic.config.licenceFile");
        // If not configured, return null.
        if (licenceFile == null) {
            // An absent property gives null, but a present, empty one is an error. An override set
            // through setRuntimeOverride as blank text is trimmed to "" and so rejected here.
            return null;
        }
        // Reject an empty configuration value.
        if (licenceFile.length() < 1) {
            final String reason = MESSAGES.getMessage(
                    "CONFIGURED_LICENCE_FILE_EMPTY",
                    "com.solvadex.obmimic.config.licenceFile");
            final InvalidConfigurationException e =
                    new InvalidConfigurationException(reason);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Return the configured value, interpreted for filename conventions.
        return FilenameUtilities.interpretFilenameConventions(licenceFile);
    }

    /**
     * Returns the path to the currently configured OB Mimic configuration
     * file, or {@code null} if a configuration file is <em>not</em>
     * configured.
     *
     * @return  the path to the currently configured OB Mimic configuration
     *          file, or {@code null} if <em>not</em> configured.
     * @throws  InvalidConfigurationException if a configuration file is
     *          configured with an empty string value.
     */
    public static String getConfigFilePath() {
        // Get the configured value.
        final String configFile = getConfigurationProperty(
                "com.solvadex.obmimic.config.configFile");
        // If not configured, return null.
        if (configFile == null) {
            // An absent property gives null, while a present, zero-length value is rejected below.
            // A blank override is trimmed to "" on the way in and lands in that rejection.
            return null;
        }
        // Reject an empty configuration value.
        if (configFile.length() < 1) {
            final String reason = MESSAGES.getMessage(
                    "CONFIGURED_CONFIG_FILE_EMPTY",
                    "com.solvadex.obmimic.config.configFile");
            final InvalidConfigurationException e =
                    new InvalidConfigurationException(reason);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Return the configured value, interpreted for filename conventions.
        return FilenameUtilities.interpretFilenameConventions(configFile);
    }

    /**
     * Indicates whether or not Professional Edition is licensed. If it is, a
     * licence token is returned; otherwise {@code null} is returned.
     *
     * @return  a {@code ProToken} if Professional Edition is licensed,
     *          otherwise {@code null}.
     * @throws  InvalidLicensingException if the licence is not valid for this
     *          version of OB Mimic.
     */
    @Obfuscatable
    public static Object isProLicensed() {
        // Evaluate the licence.
        final Object token = evaluateLicence(EditionEnum.PROFESSIONAL);
        // Throw an InvalidLicensingException if appropriate.
        if (token instanceof InvalidLicensingException) {
            // Only the exception outcome is thrown. A token or null is returned as is, and null
            // means Professional Edition is not licensed.
            final InvalidLicensingException e =
                    (InvalidLicensingException) token;
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Return the result.
        return token;
    }

    /**
     * Indicates whether or not Enterprise Edition is licensed. If it is, a
     * licence token is returned; otherwise {@code null} is returned.
     *
     * @return  an {@code EntToken} if Enterprise Edition is licensed,
     *          otherwise {@code null}.
     * @throws  InvalidLicensingException if the licence is not valid for this
     *          version of OB Mimic.
     * @see     #isProLicensed()
     */
    @Obfuscatable
    public static Object isEntLicensed() {
        // Evaluate the licence.
        final Object token = evaluateLicence(EditionEnum.ENTERPRISE);
        // Throw an InvalidLicensingException if appropriate.
        if (token instanceof InvalidLicensingException) {
            // An Enterprise licence check shares evaluateLicence with Professional, so expiry,
            // version and beta rules apply identically.
            final InvalidLicensingException e =
                    (InvalidLicensingException) token;
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Return the result.
        return token;
    }

    /**
     * Evaluates the licensing information available to decide if the given
     * edition is licensed, and if the licence is invalid, returns an
     * exception explaining the reason for the rejection.
     *
     * @param   requiredEdition
     *          the edition to check.
     * @return  a licensing token if the edition is licensed, an
     *          InvalidLicensingException if the licence is invalid, or
     *          {@code null} if the edition is not licensed.
     */
    @Obfuscatable
    private static Object evaluateLicence(
            final EditionEnum requiredEdition) {
        // Get the config manager.
        final ConfigManager cfgMgr = getConfigManager();

        // Get the configured edition.
        final EditionEnum configuredEdition =
                ObMimicHelper.getEffectiveLicensedEdition(cfgMgr);

        // Check whether the configured edition includes the required edition.
        if (configuredEdition.ordinal() >= requiredEdition.ordinal()) {
            // Get the licence expiry date.
            final Date expiryDate =
                    ObMimicHelper.getEffectiveLicenceExpiryDate(cfgMgr);
            // Check whether the licence has expired.
            final Date today = new Date();
            // Only a date strictly before the current instant counts as expired, so a licence
            // whose expiry date equals the current moment is still accepted. The comparison
            // includes the time of day, not just the date.
            final boolean expired =
                    expiryDate.before(today);
            if (expired) {
                final String reason = MESSAGES.getMessage(
                        "LICENCE_EXPIRED", configuredEdition.name(),
                        TextUtilities.formatDateAsLongUTC(expiryDate));
                // The failure is returned, not thrown. That lets evaluateLicence report three
                // outcomes through one Object result: a token, an InvalidLicensingException, or
                // null. isProLicensed and isEntLicensed are the ones that throw it.
                return new InvalidLicensingException(reason);
            }

            // Check the configured licence vs. this version of OB Mimic.

            // Get the major version for which the licence is valid.
            final int licenceMajorVersion =
                    ObMimicHelper.getEffectiveLicensedMajorVersion(cfgMgr);
            // Get the effective OB Mimic version's major version number.
            final int effectiveMajorVersion =
                    ObMimicHelper.getEffectiveMajorVersion(cfgMgr);
            // Get one year after the licence start date.
            final Date oneYearAfterLicenceStartDate =
                   ObMimicHelper.addOneYear(
                           ObMimicHelper.getEffectiveLicenceStartDate(cfgMgr));
            // Get the OB Mimic version release date.
            final Date obMimicVersionReleaseDate =
                    ObMimicHelper.getEffectiveVersionReleaseDate(cfgMgr);

            // A later major version than the licensed one is only allowed if
            // it was released within a year of the licence start date.
            if (effectiveMajorVersion > licenceMajorVersion) {
                // This check applies only when the effective major version is later than the
                // licensed one. A release dated exactly one year after the licence start date is
                // still accepted, because after() is strict. For example, a licence for major
                // version 2 that starts on 1 March accepts a version 3 released on or before 1
                // March of the next year.
                if (obMimicVersionReleaseDate.after(oneYearAfterLicenceStartDate)) {
                    final String reason = MESSAGES.getMessage(
                            "LICENCE_NOT_VALID_FOR_VERSION",
                            configuredEdition.name(),
                            Integer.toString(effectiveMajorVersion),
                            TextUtilities.formatDateAsLongUTC(
                                    obMimicVersionReleaseDate));
                    // Same and earlier major versions never reach this rejection, whatever their
                    // release dates.
                    return new InvalidLicensingException(reason);
                }
            }

            // A licence for a beta version is not valid for a non-beta
            // version.
            final boolean licensedVersionBeta =
                    ObMimicHelper.isEffectiveLicensedVersionBeta(cfgMgr);
            final boolean versionBeta =
                    ObMimicHelper.isEffectiveVersionBeta(cfgMgr);
            // The rule is one-way. A beta licence is rejected for a non-beta version, but a
            // non-beta licence is accepted for a beta version, and a beta licence is accepted for
            // a beta version.
            if (licensedVersionBeta && !versionBeta) {
                final String reason = MESSAGES.getMessage(
                        "LICENCE_NOT_VALID_FOR_NON_BETA_VERSION",
                        configuredEdition.name());
                return new InvalidLicensingException(reason);
            }

            // Return a token representing the licensed edition.
            final Object returnValue =
                    requiredEdition == EditionEnum.PROFESSIONAL ? new ProToken() :
                    requiredEdition == EditionEnum.ENTERPRISE ?   new EntToken() :
                    null;
            // Only PROFESSIONAL and ENTERPRISE yield a token. Any other required edition gets null
            // here even when the ordinal check passed, so callers cannot tell that case apart from
            // "not licensed".
            return returnValue;
        }

        // The required edition is not licensed.
        return null;
    }

    /**
     * Returns the API version to be implemented.
     *
     * @param   api
     *          the API, as an ApiEnum value.
     * @return  the API version, as an enum value (the enum value for the
     *          selected API version).
     * @throws  NullArgumentException if a {@code null} argument is passed.
     * @throws  InvalidConfigurationException if the configured version is not
     *          valid for the API.
     * @throws  UnlicensedProFeatureException if Professional Edition is not
     *          licensed, yet the version number has been set to a non-default
     *          value.
     * @see     ApiEnum#getDefaultVersionNumber()
     */
    public static Enum<?> getApiVersion(final ApiEnum api) {
        // Validate the argument.
        if (api == null) {
            // The check on api must come first, since api is dereferenced immediately below.
            final NullArgumentException e =
                    new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Get the default version.
        final Enum<?> defaultVersion =
                api.getDefaultVersionNumber();
        // Get the configuration property name.
        final String propertyName =
                PropertyNames.getApiVersionPropertyName(api);
        // Get the configured version.
        final String configuredVersion =
                getConfigurationProperty(propertyName);
        // Create some further local variables.
        final Enum<?> apiVersion;
        // Both branches assign this exactly once, so it can stay final.
        final boolean proFeature;
        if (configuredVersion == null) {
            // Return the default version.
            apiVersion = defaultVersion;
            // A version only counts as a Pro feature when one is configured. When none is
            // configured, the default is used without consulting the licence.
            proFeature = false;
        } else {
            // Convert the configured version to an enum value.
            try {
                // A version string that is well formed but not supported is caught by the separate
                // isSupportedVersionNumber check below, not by this parse.
                apiVersion = api.parseVersionNumber(configuredVersion);
            } catch (UnrecognisedApiVersionNumberException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // Throw an InvalidConfigurationException.
                final String reason = MESSAGES.getMessage(
                        "CONFIGURED_API_VERSION_INVALID", propertyName,
                        configuredVersion, api.toString());
                // The parse failure is kept as the cause, so the unrecognised-number detail is not
                // lost.
                final InvalidConfigurationException icException =
                        new InvalidConfigurationException(reason, e);
                LoggingUtilities.logThrow(icException, Level.FINE);
                throw icException;
            }
            // Check that the configured version is supported.
            final boolean versionSupported =
                    api.isSupportedVersionNumber(apiVersion);
            if (!versionSupported) {
                // Throw an InvalidConfigurationException.
                final String reason = MESSAGES.getMessage(
                        "CONFIGURED_API_VERSION_UNSUPPORTED", propertyName,
                        configuredVersion, api.toString());
                // There is no cause to attach here, because parsing succeeded and only the support
                // check failed.
                final InvalidConfigurationException icException =
                        new InvalidConfigurationException(reason);
                LoggingUtilities.logThrow(icException, Level.FINE);
                throw icException;
            }
            // Work out whether a non-default version has been configured, which
            // is a Professional Edition feature.
            proFeature = apiVersion != defaultVersion;
        }
        // Check for Professional Edition support when a non-default version
        // is configured.
        if (proFeature) {
            // isInstance(null) is false, so an edition without a Professional licence falls
            // through to UnlicensedProFeatureException. An invalid licence does not reach that
            // branch, because isProLicensed throws InvalidLicensingException first.
            if (ProToken.class.isInstance(isProLicensed())) {
                // Return the configured version.
                return apiVersion;
            } else {
                final UnlicensedProFeatureException iException =
                        new UnlicensedProFeatureException(
                                ProFeature.CONFIGURE_API_VERSION, api,
                                propertyName, configuredVersion);
                LoggingUtilities.logThrow(iException, Level.FINE);
                throw iException;
            }
        } else {
            // Return the configured version.
            return apiVersion;
        }
    }

    /**
     * Returns {@code true} if the currently active JDK API version is at
     * least as recent as the JDK API version supplied as an argument.
     *
     * @param   version
     *          the JDK API version to check.
     * @return  whether the current JDK API is at least as recent as the JDK
     *          API version supplied.
     * @throws  NullArgumentException if a {@code null} argument is passed.
     */
    public static boolean isJdkApiVersionAtLeast(
            final JdkApiVersionEnum version) {
        // Validate the argument.
        if (version == null) {
            final NullArgumentException e =
                    new NullArgumentException("version");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Return the result.
        final Enum<?> currentVersion =
                ObMimic.getApiVersion(ApiEnum.JDK);
        // getApiVersion may throw configuration or licensing exceptions, and those propagate from
        // here. A result of 0 or more means the current version equals or is later than the
        // argument.
        return EnumUtilities.compare(currentVersion, version) >= 0;
    }

    /**
     * Returns {@code true} if the currently active Servlet API version is at
     * least as recent as the Servlet API version supplied as an argument.
     *
     * @param   version
     *          the Servlet API version to check.
     * @return  whether the current Servlet API is at least as recent as the
     *          Servlet API version supplied.
     * @throws  NullArgumentException if a {@code null} argument is passed.
     */
    public static boolean isServletApiVersionAtLeast(
            final ServletApiVersionEnum version) {
        // Validate the argument.
        if (version == null) {
            final NullArgumentException e =
                    new NullArgumentException("version");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Return the result.
        final Enum<?> currentVersion =
                ObMimic.getApiVersion(
                ApiEnum.SERVLET);
        // As for the JDK check, configuration and licensing failures from getApiVersion propagate
        // to the caller.
        return EnumUtilities.compare(currentVersion, version) >= 0;
    }

    /**
     * Returns the appropriate
     * {@link ApiElementStatusOptionEnum ApiElementStatusOptionEnum} value for
     * the given API element status and API, based upon the configuration
     * property values, or the default value if none is configured.
     *
     * @param   api
     *          the API.
     * @param   apiElementStatus
     *          the API element status.
     * @return  the appropriate {@code ApiElementStatusOptionEnum} value (the
     *          default for
     *          {@link ApiElementStatusEnum#NORMAL ApiElementStatusEnum.NORMAL}).
     * @throws  NullArgumentException if a {@code null} argument is passed.
     * @throws  InvalidConfigurationException if the configured value is not
     *          recognised, or is invalid for the API element status.
     * @throws  UnlicensedProFeatureException if Professional Edition is not
     *          licensed, yet the configured value differs from the default.
     */
    @Obfuscatable
    public static ApiElementStatusOptionEnum getApiElementStatusOption(
            final ApiEnum api, final ApiElementStatusEnum apiElementStatus) {
        // Validate the arguments.
        if (api == null) {
            // api is checked before apiElementStatus, so a call with both null reports api.
            final NullArgumentException e =
                    new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (apiElementStatus == null) {
            final NullArgumentException e =
                    new NullArgumentException("apiElementStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Get the default option.
        final ApiElementStatusOptionEnum defaultOption =
                ApiElementStatusOptionEnum.getDefault(apiElementStatus);
        // For NORMAL the configuration is never read and no licence is checked. Any value
        // configured for NORMAL is ignored and cannot cause an exception.
        if (apiElementStatus == ApiElementStatusEnum.NORMAL) {
            return defaultOption;
        }
        // Otherwise ...
        // Get the configuration property name.
        final String propertyName =
                PropertyNames.getApiElementStatusPropertyName(api,
                apiElementStatus);
        // Get the configured value.
        final String configuredValue =
                getConfigurationProperty(propertyName);
        final ApiElementStatusOptionEnum option;
        if (configuredValue == null) {
            option = defaultOption;
        } else {
            // This name check runs before valueOf, so that an unknown name is reported as an
            // InvalidConfigurationException rather than the IllegalArgumentException that
            // Enum.valueOf throws.
            if (!EnumUtilities.isValidName(
                    ApiElementStatusOptionEnum.class, configuredValue)) {
                final String reason = MESSAGES.getMessage(
                        "CONFIGURED_API_ELEMENT_STATUS_OPTION_UNRECOGNISED",
                        propertyName, configuredValue,
                        apiElementStatus.toString());
                final InvalidConfigurationException e =
                        new InvalidConfigurationException(reason);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // valueOf needs the exact constant name, and the check above guarantees that one
            // exists.
            ApiElementStatusOptionEnum configuredOption = ApiElementStatusOptionEnum.valueOf(
                    configuredValue);
            // A recognised option can still be rejected if it is not permitted for this particular
            // element status.
            if (!configuredOption.isAllowedForElementStatus(
                    apiElementStatus)) {
                final String reason = MESSAGES.getMessage(
                        "CONFIGURED_API_ELEMENT_STATUS_OPTION_NOT_ALLOWED",
                        propertyName, configuredValue,
                        apiElementStatus.toString());
                final InvalidConfigurationException e =
                        new InvalidConfigurationException(reason);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            option = configuredOption;
        }
        // Check for Professional Edition.
        if (option != defaultOption) {
            // A configured option equal to the default needs no licence. Only an option that
            // differs from the default triggers the Professional Edition check, and an invalid
            // licence surfaces here as InvalidLicensingException.
            if (ProToken.class.isInstance(isProLicensed())) {
                // Return the configured option.
                return option;
            } else {
                final UnlicensedProFeatureException iException =
                        new UnlicensedProFeatureException(
                        ProFeature.CONFIGURE_API_ELEMENT_STATUS_HANDLING,
                        api, apiElementStatus, propertyName, option);
                LoggingUtilities.logThrow(iException, Level.FINE);
                throw iException;
            }
        } else {
            // Return the configured option.
            return option;
        }
    }

    /**
     * Returns the default session timeout.
     *
     * @return  {@value #DEFAULT_DEFAULT_SESSION_TIMEOUT} unless another value
     *          is explicitly configured in the configuration properties.
     * @throws  InvalidConfigurationException if the configured value is
     *          invalid.
     */
    public static int getDefaultSessionTimeout() {
        // Get the configuration property name.
        final String propertyName =
                "com.solvadex.obmimic.webapp.defaultSessionTimeout";
        // Get the configured value.
        final String configuredValue =
                getConfigurationProperty(propertyName);
        final int timeout;
        if (configuredValue == null) {
            // The default of 10 applies only when the property is absent. A configured empty
            // string is passed to parseIntProperty instead.
            timeout = DEFAULT_DEFAULT_SESSION_TIMEOUT;
        } else {
            // Convert the value.
            try {
                // Whatever parseIntProperty accepts is returned unchanged. This method applies no
                // range check of its own.
                timeout = PropertyValues.parseIntProperty(configuredValue);
            } catch (IllegalArgumentException e) {
                // The parse failure is wrapped, so callers see only InvalidConfigurationException
                // with the original cause attached.
                LoggingUtilities.logCatch(e, Level.FINE);
                final String reason = MESSAGES.getMessage(
                        "CONFIGURED_DEFAULT_SESSION_TIMEOUT_INVALID",
                        propertyName, configuredValue);
                final InvalidConfigurationException wrapper =
                        new InvalidConfigurationException(reason, e);
                LoggingUtilities.logThrow(wrapper, Level.FINE);
                throw wrapper;
            }
        }
        return timeout;
    }

    /**
     * Returns the OB Mimic version number.
     *
     * @return  the OB Mimic version number.
     * @see     ConfigManager#getVersion()
     */
    public static VersionNumber getObMimicVersionNumber() {
        // This reads the version from the configuration manager on every call; nothing is cached
        // in this class.
        return getConfigManager().getVersion().getVersionNumber();
    }

    /**
     * Returns the configuration manager for OB Mimic, for use by other
     * classes in this package.
     *
     * @return  the configuration manager.
     */
    static synchronized ConfigManager getConfigManager() {
        // The field is final and set during class initialisation, so the lock here only serialises
        // with the other synchronized methods.
        return CONFIG_MANAGER;
    }

}
