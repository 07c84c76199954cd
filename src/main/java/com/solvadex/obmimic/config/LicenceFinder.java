package com.solvadex.obmimic.config;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.FileReadableResource;
import com.solvadex.obcommon.io.PrioritizedReadableResources;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.io.ResourceNotFoundException;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.InputStream;
import java.util.logging.Level;

/**
 * The ObMimic licence properties finder, which finds a licence.properties file
 * to use for the licence properties. This finder looks in the following
 * "locations" (in order of priority) for a licence.properties file:
 * <ul>
 * <li>The explicitly specified licence properties file (see
 * {@link ObMimic#getLicenceFilePath()}). If specified, then only this
 * file is checked.
 * <li>The installed licence.properties file.
 * <li>The built-in licence.properties file.
 * </ul>
 * At least one file should exist, however this is not guaranteed.
 * <p>
 * Note: The "com.solvadex.obmimic.config.ignoreInstalledLicenceFile"
 * configuration property can influence the finder by ignoring any installed
 * licence.properties file.
 *
 * @see ObMimic#getLicenceFilePath()
 * @see Installation#getDefaultLicenceResource()
 * @see BuiltInResources#getDefaultLicenceResource()
 */
class LicenceFinder {

    //
    // ObMimic instances.
    //

    private static final ResourceBundleMessagesWrapper MESSAGES
        = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                LicenceFinder.class);

    //
    // Constructors.
    //

    /**
     * Creates a new LicenceFinder instance.
     */
    public LicenceFinder() {
        // The finder holds no state. All lookups happen inside getLicenceInputStream.
        super();
    }

    //
    // Instance methods.
    //

    /**
     * Returns an InputStream that will obtain the ObMimic licence properties
     * from a licence.properties file, or throws InvalidConfigurationException
     * if an exception occurs getting the InputStream, for example because a
     * default licence properties file could not be found.
     * <p>
     * @return InputStream the licence properties InputStream, which must be
     *          closed by the caller.
     * @throws InvalidConfigurationException if the InputStream cannot be
     *          obtained.
     */
    @Obfuscatable
    public InputStream getLicenceInputStream() {
        // Check if an explicit properties file is configured.
        final String explicitFile = ObMimic.getLicenceFilePath();
        // An explicit path is used on its own. If that file is missing, the method throws and
        // never falls back to the installed or built-in files.
        if (explicitFile != null) {
            // Explicit file specified. Return its contents, or throw an
            // exception if the file does not exist.
            final ReadableResource fileResource
                = new FileReadableResource(explicitFile);
            try {
                // A ResourceNotFoundException is converted into InvalidConfigurationException, so
                // callers only have to handle one exception type for configuration problems.
                return fileResource.getInputStream(true);
            } catch (final ResourceNotFoundException e) {
                // The original exception is logged and kept as the cause of the new one, so the
                // underlying lookup failure is not lost.
                LoggingUtilities.logCatch(e, Level.FINE);
                final String errorMessage = MESSAGES.getMessage(
                        "SPECIFIED_LICENCE_PROPERTIES_NOT_FOUND", explicitFile);
                final InvalidConfigurationException e2
                    = new InvalidConfigurationException(errorMessage, e);
                LoggingUtilities.logThrow(e2, Level.FINE);
                throw e2;
            }
        }

        // Use a PrioritizedReadableResources to hold the resources in
        // order of decreasing priority.
        //
        // Add the *installed* default licence.properties file resource
        // (if any).
        ReadableResource defaultLicenceResource
            = Installation.getDefaultLicenceResource();

        // Check for the "Ignore installed licence.properties file" setting.
        if (ignoreInstalledLicenceFile()) {
            // A null entry leaves the installed file out of the priority list, so only the
            // built-in resource can be used.
            defaultLicenceResource = null;
        }

        // Argument order sets priority: the installed file is tried first and the built-in
        // resource second.
        final ReadableResource resources
            = new PrioritizedReadableResources(
                    defaultLicenceResource,
                    BuiltInResources.getDefaultLicenceResource());

        // Return the contents of the highest priority resource, which
        // should be the installed licence.properties file (if it exists
        // and was not ignored), or otherwise the built-in
        // licence.properties file.
        try {
            // The method fails only when neither resource can supply a stream.
            return resources.getInputStream(true);
        } catch (final ResourceNotFoundException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String errorMessage = MESSAGES.getMessage(
                    "DEFAULT_LICENCE_PROPERTIES_MISSING");
            final InvalidConfigurationException e2
                = new InvalidConfigurationException(errorMessage, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }
    }

    /**
     * Returns whether the installed licence.properties file is to be ignored,
     * as given by the "ignoreInstalledLicenceFile" configuration property,
     * or throws InvalidConfigurationException if its value is not a valid
     * boolean.
     */
    protected boolean ignoreInstalledLicenceFile() {
        final String propertyName
            = "com.solvadex.obmimic.config.ignoreInstalledLicenceFile";
        final String propertyValue
            = ObMimic.getConfigurationProperty(propertyName);
        // An absent setting means the installed licence file is not ignored.
        if (propertyValue == null) {
            // Default is false.
            return false;
        } else {
            // An invalid value throws an exception instead of falling back to false, so a mistyped
            // setting cannot quietly change which licence file is used.
            if (PropertyValues.isBooleanPropertyValid(propertyValue)) {
                return PropertyValues.parseBooleanProperty(propertyValue);
            } else {
                final String errorMessage = MESSAGES.getMessage(
                        "BOOLEAN_PROPERTY_INVALID", propertyName,
                        StringUtilities.trimWhitespaces(propertyValue));
                final InvalidConfigurationException e
                    = new InvalidConfigurationException(errorMessage);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
    }

}
