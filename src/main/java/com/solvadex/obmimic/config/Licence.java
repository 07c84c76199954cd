package com.solvadex.obmimic.config;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.config.VersionNumber;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.EnumUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

/**
 * A handler for the licence.properties signed properties file.
 */
final class Licence extends AbstractSignedPropertiesHandler {

    //
    // ObMimic instances.
    //

    private static final ResourceBundleMessagesWrapper MESSAGES
        = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                Licence.class);

    //
    // Property values.
    //

    private static final String OBMIMIC_PRODUCT_NAME = "ObMimic";
    // The standard product name for use in licence properties files.

    private static final String ALL_VERSION_NUMBERS = "ALL";
    // The "ALL" licensed version value used to mean "all versions".

    private static final String NONE_SPECIFIED = "NONE";
    // The "NONE" value used to mean "no start date", "no expiry date" and
    // "no licensee".

    //
    // Constructors.
    //

    Licence(final String fileName) {
        // The file name is passed up unchanged; this class only supplies the stream source and the
        // licence-specific validation rules.
        super(fileName);
    }

    //
    // Overridden methods.
    //

    @Override
    InputStream obtainInputStream() {
        // A new finder is created on every call, so the explicit path, installed file and ignore
        // setting are looked up again each time rather than cached. The caller must close the
        // returned stream.
        final LicenceFinder finder = new LicenceFinder();
        return finder.getLicenceInputStream();
    }

    // @see com.solvadex.obmimic.config.AbstractSignedPropertiesHandler#validateSubclassProperties(java.util.Properties)
    @Override
    @Obfuscatable
    void validateSubclassProperties(final Properties newProperties) {

        // The null check comes first so a missing argument shows up as NullArgumentException
        // rather than as a NullPointerException from the first getProperty call.
        if (newProperties == null) {
            final NullArgumentException e
                = new NullArgumentException("newProperties");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Licence ID property.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.licenceID", newProperties);
        // The mandatory check runs first so that the ID format check is only reached when the
        // property is actually present.
        validateIdPropertyValue("com.solvadex.obmimic.licence.licenceID",
            newProperties.getProperty(
                "com.solvadex.obmimic.licence.licenceID"));

        // Licensor name property.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.licensorName", newProperties);
        final String licensorName = newProperties.getProperty(
            "com.solvadex.obmimic.licence.licensorName");
        // The licensor name is tested without trimming, but a blank-only value is still rejected.
        if (StringUtilities.isEmptyOrBlank(licensorName)) {
            final String errorMessage = MESSAGES.getMessage(
                    "LICENCE_LICENSOR_NAME_EMPTY_OR_BLANK",
                    getFileCaption(),
                    "com.solvadex.obmimic.licence.licensorName");
            final InvalidConfigurationException e
                = new InvalidConfigurationException(errorMessage);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Product name property.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.productName", newProperties);
        final String rawProductName = newProperties.getProperty(
            "com.solvadex.obmimic.licence.productName");
        final String productName
            = StringUtilities.trimWhitespaces(rawProductName);
        // The comparison is exact and case-sensitive after trimming. " ObMimic " passes, while
        // "obmimic" and "ObMimic Pro" are rejected.
        if (!productName.equals(OBMIMIC_PRODUCT_NAME)) {
            final String errorMessage = MESSAGES.getMessage(
                "PRODUCT_NAME_INCORRECT", getFileCaption(),
                "com.solvadex.obmimic.licence.productName", productName);
            final InvalidConfigurationException e
                = new InvalidConfigurationException(errorMessage);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Version number property.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.versionNumber", newProperties);
        final String rawVersionNumber = newProperties.getProperty(
            "com.solvadex.obmimic.licence.versionNumber");
        final String versionNumber
            = StringUtilities.trimWhitespaces(rawVersionNumber);
        // The literal "ALL", matched case-sensitively after trimming, skips version parsing
        // entirely. Any other value must be a valid VersionNumber.
        if (!versionNumber.equals(ALL_VERSION_NUMBERS)) {
            if (!VersionNumber.isValidVersionNumber(versionNumber)) {
                final String errorMessage = MESSAGES.getMessage(
                    "VERSION_NUMBER_INVALID", getFileCaption(),
                    "com.solvadex.obmimic.licence.versionNumber",
                    versionNumber);
                final InvalidConfigurationException e
                    = new InvalidConfigurationException(errorMessage);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        // Edition property.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.edition", newProperties);
        final String rawEdition = newProperties.getProperty(
            "com.solvadex.obmimic.licence.edition");
        final String edition
            = StringUtilities.trimWhitespaces(rawEdition);
        // The trimmed edition must exactly match one of the EditionEnum constant names.
        if (!EnumUtilities.isValidName(EditionEnum.class, edition)) {
            final String errorMessage = MESSAGES.getMessage(
                    "LICENCE_PRODUCT_EDITION_INVALID", getFileCaption(),
                    "com.solvadex.obmimic.licence.edition", edition);
            final InvalidConfigurationException e
                = new InvalidConfigurationException(errorMessage);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Licensee name property, which must not be empty or blank.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.licenseeName", newProperties);
        String licenseeName = newProperties.getProperty(
            "com.solvadex.obmimic.licence.licenseeName");
        // This value is trimmed before the blank check. The literal "NONE" passes validation here,
        // and getLicenseeName later maps it to null.
        licenseeName = StringUtilities.trimWhitespaces(licenseeName);
        if (StringUtilities.isEmptyOrBlank(licenseeName)) {
            final String errorMessage = MESSAGES.getMessage(
                    "LICENCE_LICENSEE_NAME_EMPTY_OR_BLANK",
                    getFileCaption(),
                    "com.solvadex.obmimic.licence.licenseeName");
            final InvalidConfigurationException e
                = new InvalidConfigurationException(errorMessage);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Start date property, which must be a valid date unless it has the
        // value "NONE" to mean no start date.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.startDate", newProperties);
        final String rawStartDate = newProperties.getProperty(
            "com.solvadex.obmimic.licence.startDate");
        final String startDate
            = StringUtilities.trimWhitespaces(rawStartDate);
        // Only the exact, case-sensitive text "NONE" means no start date. Any other value, such as
        // "none", must parse as a date.
        if (!startDate.equals(NONE_SPECIFIED)) {
            validateDatePropertyValue(
                "com.solvadex.obmimic.licence.startDate", startDate);
        }

        // Expiry date property, which is mandatory and must be syntactically
        // valid but can have the value "NONE" to mean no expiry date.
        super.validateMandatoryProperty(
            "com.solvadex.obmimic.licence.expiryDate", newProperties);
        final String rawExpiryDate = newProperties.getProperty(
            "com.solvadex.obmimic.licence.expiryDate");
        final String expiryDate
            = StringUtilities.trimWhitespaces(rawExpiryDate);
        // Each date is validated on its own before the ordering check below, so the parsing in
        // that check only sees values that already passed validation.
        boolean isNoExpiry = expiryDate.equals(NONE_SPECIFIED);
        if (!isNoExpiry) {
            validateDatePropertyValue(
                "com.solvadex.obmimic.licence.expiryDate", expiryDate);
        }

        // Make sure expiry date is not before start date, unless the expiry
        // or start date is "NONE".
        isNoExpiry = expiryDate.equals(NONE_SPECIFIED);
        // The ordering check is skipped when either end is open, because "NONE" has no date to
        // compare.
        final boolean isNoStart = startDate.equals(NONE_SPECIFIED);
        if (!isNoExpiry && !isNoStart) {
            final String firstDate = startDate;
            // Both dates are parsed the same way, as the last millisecond of their day, so the
            // comparison works on whole calendar days.
            final Date firstDateAsDate
                = PropertyValues.parseDatePropertyAsEndOfDay(firstDate);
            final String lastDate = expiryDate;
            final Date lastDateAsDate
                = PropertyValues.parseDatePropertyAsEndOfDay(lastDate);
            // Only a strictly earlier expiry is rejected. A start date and expiry date on the same
            // day are accepted.
            if (lastDateAsDate.before(firstDateAsDate)) {
                final String errorMessage = MESSAGES.getMessage(
                    "LICENCE_EXPIRES_BEFORE_START",
                    getFileCaption(), lastDate, firstDate);
                final InvalidConfigurationException e
                    = new InvalidConfigurationException(errorMessage);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
    }

    //
    // Methods providing convenience access to the properties.
    //

    /**
     * Returns the value of the licenceID property, or null if the property
     * has no value.
     */
    public String getLicenceId() {
        // The getters read the stored property directly and do no validation of their own.
        return super.getProperty("com.solvadex.obmimic.licence.licenceID");
    }

    /**
     * Returns the value of the licensorName property, or null if the property
     * has no value.
     */
    public String getLicensorName() {
        return super.getProperty(
            "com.solvadex.obmimic.licence.licensorName");
    }

    /**
     * Returns the value of the productName property, or null if the property
     * has no value.
     */
    public String getLicensedProductName() {
        return super.getProperty("com.solvadex.obmimic.licence.productName");
    }

    /**
     * Returns the value of the versionNumber property converted to a
     * VersionNumber, or a version number with a major version of
     * Integer.MAX_VALUE - 1 if the value was "ALL" (meaning that the
     * licence is for all versions), or null if the property has no value.
     */
    public VersionNumber getLicensedVersionNumber() {
        final String versionNumber = super.getProperty(
            "com.solvadex.obmimic.licence.versionNumber");
        // If versionNumber is null the method returns null rather than throwing, matching the
        // documented contract.
        if (versionNumber == null) {
            return null;
        }
        // "ALL" becomes "2147483646.0.000". This is higher than any real version, so an "at least
        // this version" comparison always succeeds.
        if (versionNumber.equals(ALL_VERSION_NUMBERS)) {
            // Construct a VersionNumber value higher than any real
            // version number.
            final String allVersions
                = Integer.toString(Integer.MAX_VALUE - 1)
                + ".0.000";
            return new VersionNumber(allVersions);
        } else {
            return new VersionNumber(versionNumber);
        }
    }

    /**
     * Returns the value of the edition property converted to an EditionEnum,
     * or null if the property has no value.
     */
    public EditionEnum getLicensedEdition() {
        final String edition = super.getProperty(
            "com.solvadex.obmimic.licence.edition");
        if (edition == null) {
            return null;
        } else {
            // valueOf throws IllegalArgumentException for any text that is not exactly a constant
            // name.
            return EditionEnum.valueOf(edition);
        }
    }

    /**
     * Returns the value of the licenseeName property, or null if the property
     * value was "NONE" or is null.
     */
    public String getLicenseeName() {
        final String licenseeName = super.getProperty(
            "com.solvadex.obmimic.licence.licenseeName");
        // Both an absent property and "NONE" come back as null, so callers cannot tell these two
        // cases apart.
        if ((licenseeName == null)
                || (licenseeName.equals(NONE_SPECIFIED))) {
            return null;
        } else {
            return licenseeName;
        }
    }

    /**
     * Returns the value of the startDate property converted to a Date, or null
     * if the property value was "NONE" or is null.
     * <p>
     * Note: The date is converted to one millisecond before midnight at (ie
     * the end of) the specified day (see
     * {@link PropertyValues#parseDatePropertyAsEndOfDay(String)}).
     */
    public Date getStartDate() {
        final String startDate = super.getProperty(
            "com.solvadex.obmimic.licence.startDate");
        // Both an absent value and "NONE" mean no start restriction, and either one returns null.
        if (startDate == null) {
            return null;
        } else if (startDate.equals(NONE_SPECIFIED)) {
            return null;
        } else {
            final Date parsedDate
                = PropertyValues.parseDatePropertyAsEndOfDay(startDate);
            return parsedDate;
        }
    }

    /**
     * Returns the value of the expiryDate property converted to a Date, or
     * {@link Date#Date(long) new Date(Long.MAX_VALUE)} if the property value
     * was "NONE", or null if the property has no value.
     * <p>
     * Note: The date is converted to one millisecond before midnight at (ie
     * the end of) the specified day (see
     * {@link PropertyValues#parseDatePropertyAsEndOfDay(String)}).
     */
    public Date getExpiryDate() {
        final String expiryDate = super.getProperty(
            "com.solvadex.obmimic.licence.expiryDate");
        if (expiryDate == null) {
            return null;
        } else if (expiryDate.equals(NONE_SPECIFIED)) {
            // "NONE" is mapped to the largest possible Date rather than to null, so before/after
            // checks against it treat the licence as never expiring. A null return means the
            // property is absent.
            return new Date(Long.MAX_VALUE);
        } else {
            final Date parsedDate
                = PropertyValues.parseDatePropertyAsEndOfDay(expiryDate);
            return parsedDate;
        }
    }

}
