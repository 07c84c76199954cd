package com.solvadex.obmimic.config;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.config.VersionNumber;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.EnumUtilities;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

/**
 * This class provides static methods to get the effective value of the
 * licence and version settings, combining the values of the licence and
 * version being used with any value configured by the corresponding
 * configuration property.
 * <p>
 * The class is declared final to prevent deliberate or accidental subclassing.
 */
public final class ObMimicHelper {

    /**
     * Private constructor to prevent instantiation.
     */
    private ObMimicHelper() {
    }

    /**
     * Gets the standard interface messages resource bundle for this type.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ObMimicHelper.class);

    /**
     * The day of the month (1-based, as used in calendar fields) of the leap
     * day (29) of February.
     */
    private static final int FEBRUARY_LEAP_DAY = 29;

    /**
     * Gets the effective licensed edition based on the licence edition
     * property value (if any) and the licensed edition (if any). The
     * configured edition is used only if it is lower than the licensed
     * edition; without a licensed edition, the community edition is assumed.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid edition name.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return the effective licensed edition.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static EditionEnum getEffectiveLicensedEdition(final ConfigManager config) {
        // Each method rejects a null config before reading it, and logs the exception at FINE
        // before throwing it, so the failure shows in the log as well as reaching the caller.
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // config.getLicence() is dereferenced directly, so a null licence fails with a
        // NullPointerException rather than a NullArgumentException. Only the licensed edition
        // itself may be null.
        final EditionEnum licensedEdition = config.getLicence().getLicensedEdition();
        // With no licensed edition, COMMUNITY becomes the ceiling that any configured edition is
        // compared against.
        final EditionEnum licensed; if (licensedEdition == null)
            licensed = EditionEnum.COMMUNITY;
        else
            licensed = licensedEdition;
        /* Get the configured edition. */
        EditionEnum configuredEdition = null;
        final String EDITIONproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.licence.edition");
        if (EDITIONproperty != null) {
            // The name is checked before valueOf. A bad value then raises
            // InvalidConfigurationException naming the property and value, not the
            // IllegalArgumentException that valueOf throws. The match is case-sensitive, as
            // valueOf requires.
            if (EnumUtilities.isValidName(EditionEnum.class, EDITIONproperty)) {
                configuredEdition = EditionEnum.valueOf(EDITIONproperty);
            } else {
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_EDITION_INVALID",
                        "com.solvadex.obmimic.licence.edition", EDITIONproperty);
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        // compareTo follows the declaration order of the EditionEnum constants. The configured
        // edition can therefore only lower the result: it wins only when declared before the
        // licensed edition, and a later or equal one is ignored.
        final EditionEnum effectiveEdition;
        /* If no edition configured, or the configured edition is not lower
         * than the licensed edition, use the licensed edition. */
        if ((configuredEdition == null)
                || (configuredEdition.compareTo(licensed) >= 0)) {
            effectiveEdition = licensed;
        } else {
            /* Use the configured edition. */
            effectiveEdition = configuredEdition;
        }
        return effectiveEdition;
    }

    /**
     * Gets the effective licensed major version based on the licence version
     * number property value (if any) and the licensed version number (if any).
     * Without a licensed version number, the licensed major version is 0.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid version number.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return the effective licensed major version.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static int getEffectiveLicensedMajorVersion(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the licensed version. */
        final VersionNumber licensedVersion =
                config.getLicence().getLicensedVersionNumber();
        // No licensed version gives 0, which caps the result at 0 unless the configured major is
        // lower.
        final int licensedMajor;
        if (licensedVersion == null) {
            licensedMajor = 0;
        } else {
            licensedMajor = licensedVersion.getMajorVersion();
        }
        /* Get the configured version. */
        int configuredMajor = Integer.MAX_VALUE;
        // configuredMajor starts at Integer.MAX_VALUE, so an absent property never wins the
        // comparison below.
        final String LICENCEVERSIONproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.licence.versionNumber");
        if (LICENCEVERSIONproperty == null) {
            /* No version configured. Use the licensed version. */
        } else {
            // Validated before construction, so a malformed value raises
            // InvalidConfigurationException naming the property rather than whatever the
            // VersionNumber constructor would throw.
            final boolean isValid = VersionNumber.isValidVersionNumber(
                    LICENCEVERSIONproperty);
            if (isValid) {
                /* Valid LICENCE_VERSION configured. */
                final VersionNumber licenceVersion = new VersionNumber(
                        LICENCEVERSIONproperty);
                configuredMajor = licenceVersion.getMajorVersion();
            } else {
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_VERSION_INVALID",
                        "com.solvadex.obmimic.licence.versionNumber",
                        LICENCEVERSIONproperty,
                        VersionNumber.class.getName());
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return configured version only if it's earlier than licensed version.
         */
        final int effectiveMajor;
        // This takes the smaller major. With licensed major 3, a configured major of 2 gives 2,
        // and a configured major of 4 gives 3. Only major numbers are compared; minor parts and
        // beta flags play no part here.
        if (configuredMajor < licensedMajor) {
            effectiveMajor = configuredMajor;
        } else {
            effectiveMajor = licensedMajor;
        }
        return effectiveMajor;
    }

    /**
     * Checks whether the effective licensed version is beta. This is true if
     * there is no licensed version, or if the beta flag is set in the licensed
     * version or in the version set by the licence version number property.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid version.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return {@code true} if the effective licensed version is beta, or
     *         {@code false} otherwise.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static boolean isEffectiveLicensedVersionBeta(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the licensed version. */
        final VersionNumber licensedVersion =
                config.getLicence().getLicensedVersionNumber();
        // This returns before the property is read. With no licensed version, an invalid
        // configured version number is not reported by this method.
        if (licensedVersion == null) {
            final boolean configuredBeta = true;
            /* No licensed version, so treated as beta. */
            return configuredBeta;
        }
        /* Get the configured version. */
        boolean configuredBeta;
        final String LICENCEVERSIONproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.licence.versionNumber");
        // With the property absent, configuredBeta equals the licensed flag, so the result is just
        // the licensed flag.
        if (LICENCEVERSIONproperty == null) {
            /* No version configured. Use the licensed version. */
            configuredBeta = licensedVersion.isBetaRelease();
        } else {
            final boolean isValid = VersionNumber.isValidVersionNumber(
                    LICENCEVERSIONproperty);
            if (isValid) {
                /* Valid LICENCE_VERSION configured. */
                final VersionNumber licenceVersion = new VersionNumber(
                        LICENCEVERSIONproperty);
                configuredBeta = licenceVersion.isBetaRelease();
            } else {
                /* Exception thrown. */
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_VERSION_INVALID",
                        "com.solvadex.obmimic.licence.versionNumber",
                        LICENCEVERSIONproperty,
                        VersionNumber.class.getName());
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return true if either version is beta. */
        final boolean effectiveBeta;
        // The result is the OR of the two flags. Configuring a beta version marks a non-beta
        // licence as beta, but configuring a non-beta version cannot clear a beta licence.
        if (configuredBeta) {
            effectiveBeta = true;
        } else {
            effectiveBeta = licensedVersion.isBetaRelease();
        }
        return effectiveBeta;
    }

    /**
     * Gets the effective licence expiry date based on the licence expiry date
     * property value (if any) and the licensed expiry date (if any). The
     * earlier of the two dates is used; without a licensed expiry date, the
     * licensed expiry date is taken as {@code new Date(0L)}.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid date string.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return the effective licence expiry date.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static Date getEffectiveLicenceExpiryDate(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the licensed expiry date. */
        final Date licensedExpiry =
                config.getLicence().getExpiryDate();
        final Date licenceExpiry;
        // A missing licensed expiry becomes the epoch. The result is then the epoch unless the
        // configured date is earlier still.
        if (licensedExpiry == null) {
            licenceExpiry = new Date(0L);
        } else {
            licenceExpiry = licensedExpiry;
        }
        /* Get the configured expiry date. */
        final Date configuredExpiry;
        final String EXPIRYDATEproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.licence.expiryDate");
        // The latest representable Date is never before the licensed date, so the licensed date is
        // kept.
        if (EXPIRYDATEproperty == null) {
            /* No date configured, so no limit from the configuration. */
            configuredExpiry = new Date(Long.MAX_VALUE);
        } else {
            final boolean isValid =
                    PropertyValues.isDatePropertyValid(EXPIRYDATEproperty);
            if (isValid) {
                /* Use the configured date, but change time to 23:59.59
                 * 999. */
                configuredExpiry = PropertyValues
                        .parseDatePropertyAsEndOfDay(EXPIRYDATEproperty);
            } else {
                /* Exception thrown. */
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_LICENCE_EXPIRY_INVALID",
                        "com.solvadex.obmimic.licence.expiryDate",
                        EXPIRYDATEproperty);
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return the configured expiry date only if it's earlier than the
         * licensed expiry date. */
        final Date effectiveExpiry;
        // A strictly earlier configured date wins. An equal date keeps the licensed one.
        if (configuredExpiry.before(licenceExpiry)) {
            /* Use the configured date. */
            effectiveExpiry = configuredExpiry;
        } else {
            /* Use the licensed date. */
            effectiveExpiry = licenceExpiry;
        }
        return effectiveExpiry;
    }

    /**
     * Gets the effective licence start date based on the licence start date
     * property value (if any) and the licensed start date (if any). The
     * earlier of the two dates is used; without a licensed start date, the
     * licensed start date is taken as {@code new Date(0L)}.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid date string.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return the effective licence start date.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static Date getEffectiveLicenceStartDate(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the licensed start date. */
        final Date licensedStart =
                config.getLicence().getStartDate();
        final Date licenceStart;
        // A missing licensed start becomes the epoch. The result is then the epoch unless the
        // configured date is earlier still.
        if (licensedStart == null) {
            licenceStart = new Date(0L);
        } else {
            licenceStart = licensedStart;
        }
        /* Get the configured start date. */
        final Date configuredStart;
        final String STARTDATEproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.licence.startDate");
        // The latest representable Date is never before the licensed start, so the licensed start
        // is kept.
        if (STARTDATEproperty == null) {
            /* No date configured, so no limit from the configuration. */
            configuredStart = new Date(Long.MAX_VALUE);
        } else {
            final boolean isValid =
                    PropertyValues.isDatePropertyValid(STARTDATEproperty);
            if (isValid) {
                /* Use the configured date, but change time to 23:59.59
                 * 999. */
                configuredStart = PropertyValues
                        .parseDatePropertyAsEndOfDay(STARTDATEproperty);
            } else {
                /* Exception thrown. */
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_LICENCE_START_INVALID",
                        "com.solvadex.obmimic.licence.startDate",
                        STARTDATEproperty);
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return the configured start date only if it's earlier than the
         * licensed start date. */
        final Date effectiveStart;
        // A strictly earlier configured date wins. An equal date keeps the licensed one.
        if (configuredStart.before(licenceStart)) {
            /* Use the configured date. */
            effectiveStart = configuredStart;
        } else {
            /* Use the licensed date. */
            effectiveStart = licenceStart;
        }
        return effectiveStart;
    }

    /**
     * Gets the effective major version based on the version number property
     * value (if any) and the current version number (if any). The later of
     * the two major versions is used; without a current version number, the
     * current major version is taken as {@code Integer.MAX_VALUE}.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid version number.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return the effective major version.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static int getEffectiveMajorVersion(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the current version. */
        final VersionNumber currentVersion =
                config.getVersion().getVersionNumber();
        final int currentMajor;
        // No current version gives Integer.MAX_VALUE. No configured major can exceed that, so the
        // result is then Integer.MAX_VALUE.
        if (currentVersion == null) {
            currentMajor = Integer.MAX_VALUE;
        } else {
            currentMajor = currentVersion.getMajorVersion();
        }
        /* Get the configured version. */
        int configuredMajor = 0;
        // configuredMajor starts at 0, so an absent property leaves any non-negative current major
        // in place.
        final String VERSIONproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.version.versionNumber");
        if (VERSIONproperty == null) {
            /* No version configured. The effective version is the current
             * version. */
        } else {
            // Validated before construction, so a malformed value raises
            // InvalidConfigurationException naming the property.
            final boolean isValid = VersionNumber.isValidVersionNumber(
                    VERSIONproperty);
            if (isValid) {
                /* OK to use the configured version. */
                final VersionNumber version = new VersionNumber(
                        VERSIONproperty);
                configuredMajor = version.getMajorVersion();
            } else {
                /* Exception thrown. */
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_VERSION_INVALID",
                        "com.solvadex.obmimic.version.versionNumber",
                        VERSIONproperty, VersionNumber.class.getName());
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return configured version only if it's later than the current version.
         */
        final int effectiveMajor;
        // This takes the larger major. With current major 2, a configured major of 3 gives 3, and
        // a configured major of 1 gives 2.
        if (configuredMajor > currentMajor) {
            effectiveMajor = configuredMajor;
        } else {
            effectiveMajor = currentMajor;
        }
        return effectiveMajor;
    }

    /**
     * Checks whether the effective version is beta. This is true if the beta
     * flag is set in both the real and the configured versions.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid version number.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return {@code true} if the effective version is beta, or {@code false}
     *         otherwise.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static boolean isEffectiveVersionBeta(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the current version. */
        final VersionNumber currentVersion =
                config.getVersion().getVersionNumber();
        // This returns false before the property is read. With no current version, an invalid
        // configured version number is not reported by this method.
        if (currentVersion == null) {
            final boolean configuredBeta = false;
            /* No current version, so not beta. */
            return configuredBeta;
        }
        /* Get the configured version. */
        boolean configuredBeta;
        final String VERSIONproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.version.versionNumber");
        // With the property absent, configuredBeta equals the current flag, so the result is just
        // the current flag.
        if (VERSIONproperty == null) {
            /* No version configured. The effective version is the current
             * version. */
            configuredBeta = currentVersion.isBetaRelease();
        } else {
            final boolean isValid = VersionNumber.isValidVersionNumber(
                    VERSIONproperty);
            if (isValid) {
                /* Use the configured version. */
                final VersionNumber version = new VersionNumber(
                        VERSIONproperty);
                configuredBeta = version.isBetaRelease();
            } else {
                /* Exception thrown. */
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_VERSION_INVALID",
                        "com.solvadex.obmimic.version.versionNumber",
                        VERSIONproperty, VersionNumber.class.getName());
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return true only if both versions are beta. */
        final boolean effectiveBeta;
        // The result is the AND of the two flags. Configuring a non-beta version clears beta, but
        // configuring a beta version cannot make a non-beta current version beta.
        if (configuredBeta) {
            effectiveBeta = currentVersion.isBetaRelease();
        } else {
            effectiveBeta = configuredBeta;
        }
        return effectiveBeta;
    }

    /**
     * Gets the effective version release date based on the version release
     * date property value (if any) and the current version's release date (if
     * any). The later of the two dates is used; without a current release
     * date, the current release date is taken as
     * {@code new Date(Long.MAX_VALUE)}.
     * <p>
     * An InvalidConfigurationException is thrown if the configured value is an
     * invalid date string.
     *
     * @param config the ConfigManager to get the config from.
     *
     * @return the effective version release date.
     *
     * @throws NullArgumentException if config is null.
     */
    @Obfuscatable
    static Date getEffectiveVersionReleaseDate(final ConfigManager config) {
        if (config == null) {
            final NullArgumentException cause =
                    new NullArgumentException("config");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        /* Get the current version date. */
        final Date currentVersionDate =
                config.getVersion().getReleaseDate();
        final Date versionDate;
        // A missing release date becomes the latest representable Date. No configured date can be
        // after it, so that maximum is returned.
        if (currentVersionDate == null) {
            versionDate = new Date(Long.MAX_VALUE);
        } else {
            versionDate = currentVersionDate;
        }
        /* Get the configured version's date. */
        final Date configuredDate;
        final String VERSIONproperty = config.getConfig()
                .getProperty("com.solvadex.obmimic.version.releaseDate");
        // The epoch default means an absent property leaves any current date at or after the epoch
        // in place.
        if (VERSIONproperty == null) {
            /* No date configured, so no limit from the configuration. */
            configuredDate = new Date(0L);
        } else {
            final boolean isValid =
                    PropertyValues.isDatePropertyValid(VERSIONproperty);
            if (isValid) {
                /* OK to use the configured date, but with midnight on
                 * the specified date, which may be the same as midnight
                 * on the current version date, in which case the real
                 * current version's date will be the effective date. */
                configuredDate = PropertyValues
                        .parseDatePropertyAsStartOfDay(VERSIONproperty);
            } else {
                /* Exception thrown. */
                final String message = MESSAGES.getMessage(
                        "CONFIGURED_VERSION_RELEASE_INVALID",
                        "com.solvadex.obmimic.version.releaseDate",
                        VERSIONproperty);
                final InvalidConfigurationException cause =
                        new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(cause, Level.FINE);
                throw cause;
            }
        }
        /* Return configured date only if it's later than current date. */
        final Date effectiveDate;
        // A strictly later configured date wins. An equal date keeps the current one.
        if (configuredDate.after(versionDate)) {
            effectiveDate = configuredDate;
        } else {
            effectiveDate = versionDate;
        }
        return effectiveDate;
    }

    /**
     * Adds a year to a date, using a UTC calendar. A date on 29 February is
     * first moved to 1 March, so that the result is 1 March of the following
     * year.
     *
     * @param date the date to which a year is to be added.
     *
     * @return the date one year after the specified date.
     *
     * @throws NullArgumentException if date is null.
     * @throws IllegalArgumentException if date is before
     *         {@code new Date(0L)}.
     * @throws IllegalArgumentException if date is later than one year before
     *         {@code new Date(Long.MAX_VALUE)}.
     */
    @Obfuscatable
    static Date addOneYear(final Date date) {
        if (date == null) {
            final NullArgumentException cause =
                    new NullArgumentException("date");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // The epoch is the lowest supported input. Earlier dates are rejected with their UTC form
        // in the message.
        if (date.getTime() < 0L) {
            final IllegalArgumentException cause =
                    new IllegalArgumentException(MESSAGES.getMessage(
                            "ADD_ONE_YEAR_DATE_TOO_EARLY",
                            TextUtilities.formatDateAsLongUTC(date)));
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // The upper bound is one calendar year before the largest Date. Adding a year to anything
        // up to it stays within the millisecond range of a long.
        final Date highestSupportedDate = new Date(Long.MAX_VALUE);
        final Calendar highestCalendar = new GregorianCalendar(PropertyValues.UTC);
        highestCalendar.setTime(highestSupportedDate);
        highestCalendar.add(Calendar.YEAR, -1);
        if (date.after(highestCalendar.getTime())) {
            final IllegalArgumentException cause =
                    new IllegalArgumentException(MESSAGES.getMessage(
                            "ADD_ONE_YEAR_DATE_TOO_LATE",
                            TextUtilities.formatDateAsLongUTC(date),
                            TextUtilities.formatDateAsLongUTC(
                            highestSupportedDate)));
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // A UTC calendar is used so that the 29 February test and the year step do not depend on
        // the default time zone.
        final Calendar calendar = new GregorianCalendar(PropertyValues.UTC);
        calendar.setTime(date);
        // Without this shift, adding a year to 29 February would clamp to 28 February of the next
        // year. Moving to 1 March first gives 1 March of the next year. The time of day is kept
        // because only the month and day fields are set.
        if ((calendar.get(Calendar.MONTH) == Calendar.FEBRUARY)
                && (calendar.get(Calendar.DAY_OF_MONTH) == FEBRUARY_LEAP_DAY)) {
            /* The date equals 29 February. */
            calendar.set(Calendar.MONTH, Calendar.MARCH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }

    /**
     * Subtracts a year from a date, using a UTC calendar. A date on 29
     * February is first moved to 28 February, so that the result is 28
     * February of the previous year.
     *
     * @param date the date from which a year is to be subtracted.
     *
     * @return the date one year before the specified date.
     *
     * @throws NullArgumentException if date is null.
     * @throws IllegalArgumentException if date is earlier than one year after
     *         {@code new Date(0L)}.
     */
    @Obfuscatable
    static Date subtractOneYear(final Date date) {
        if (date == null) {
            final NullArgumentException cause =
                    new NullArgumentException("date");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        final Date lowestSupportedDate = new Date(0L);
        final Calendar lowestCalendar = new GregorianCalendar(PropertyValues.UTC);
        lowestCalendar.setTime(lowestSupportedDate);
        lowestCalendar.add(Calendar.YEAR, 1);
        // Dates less than one year after the epoch are rejected, so the result is never before the
        // epoch. Any result is therefore an accepted input for addOneYear.
        if (date.before(lowestCalendar.getTime())) {
            final IllegalArgumentException cause =
                    new IllegalArgumentException(MESSAGES.getMessage(
                            "SUBTRACT_ONE_YEAR_DATE_TOO_EARLY",
                            TextUtilities.formatDateAsLongUTC(date)));
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // A UTC calendar is used so that the 29 February test and the year step do not depend on
        // the default time zone.
        final Calendar calendar = new GregorianCalendar(PropertyValues.UTC);
        calendar.setTime(date);
        // 29 February is moved to 28 February before stepping back, so the result is 28 February
        // of the previous year. The time of day is kept.
        if ((calendar.get(Calendar.MONTH) == Calendar.FEBRUARY)
                && (calendar.get(Calendar.DAY_OF_MONTH) == FEBRUARY_LEAP_DAY)) {
            /* The date equals 29 February. */
            calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
            calendar.set(Calendar.DAY_OF_MONTH, FEBRUARY_LEAP_DAY - 1);
        }
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }
}
