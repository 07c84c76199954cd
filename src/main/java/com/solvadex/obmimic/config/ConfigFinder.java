package com.solvadex.obmimic.config;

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
 * Finds the configuration resource ({@code config.properties} file) to load.
 * 
 * <p>
 * If a configuration file path is specified
 * ({@link ObMimic#getConfigFilePath()}), then the configuration resource to
 * load is that file.
 * </p>
 * 
 * <p>
 * Otherwise, if the installed configuration file
 * ({@code %OBMIMIC_HOME%\config\config.properties}) is available, then the
 * configuration resource to load is the installed configuration file.
 * </p>
 * 
 * <p>
 * Otherwise, the ObMimic-supplied default configuration file is used.
 * </p>
 * 
 */
class ConfigFinder {

    /**
     * The localized messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES;

    static {
        // Messages are loaded once per class, when the class is initialised.
        MESSAGES = ResourceBundleMessagesWrapper
                .getDefaultInstanceForClass(ConfigFinder.class);
    }

    /**
     * Creates a new config finder.
     */
    public ConfigFinder() {
    }

    /**
     * Returns an input stream for the configuration resource to load.
     * 
     * <p>
     * If a configuration file path is specified
     * ({@link ObMimic#getConfigFilePath()}), then the configuration resource to
     * load is that file.
     * </p>
     * 
     * <p>
     * Otherwise, if the installed configuration file
     * ({@code %OBMIMIC_HOME%\config\config.properties}) is available and not
     * {@linkplain #ignoreInstalledConfigFile() ignored}, then the configuration
     * resource to load is the installed configuration file.
     * </p>
     * 
     * <p>
     * Otherwise, the ObMimic-supplied default configuration file is used.
     * </p>
     * 
     * @return an input stream for the configuration resource to load.
     * 
     * @throws InvalidConfigurationException
	 *             if a specified or default config file cannot be
	 *             {@linkplain ReadableResource#getInputStream(boolean) opened}
     *             for reading.
     */
    public InputStream getConfigInputStream() {

        InputStream inputStream;

        // The configuration value is obtained directly from ObMimic, as this
        // is called while the configuration is still being loaded.
        String configFilePath = ObMimic.getConfigFilePath();

        // An explicit path takes the place of both the installed and the built-in file; no
        // fallback is tried if it is missing.
        if (configFilePath != null) {
            ReadableResource readableResource;
            readableResource = new FileReadableResource(configFilePath);
            try {
                // With an explicit path, a missing file is an error and the built-in default is
                // not used in its place.
                inputStream = readableResource.getInputStream(true);
            } catch (ResourceNotFoundException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                String messageText;
				messageText = MESSAGES.getMessage(
						"SPECIFIED_CONFIG_PROPERTIES_NOT_FOUND", //$NON-NLS-1$
						configFilePath);
                InvalidConfigurationException anotherE;
				anotherE = new InvalidConfigurationException(messageText, e);
                LoggingUtilities.logThrow(anotherE, Level.FINE);
                throw anotherE;
            }
        } else {
            ReadableResource installedConfigFileResource = Installation
                    .getDefaultConfigResource();

            // The ignore check runs after the installed resource is built, so the installed
            // resource is built even when it is then discarded.
            if (this.ignoreInstalledConfigFile() == true) {
                // A null entry is passed on to the prioritised list; only the built-in resource is
                // then tried.
                installedConfigFileResource = null;
            }

            PrioritizedReadableResources resources;
            // The installed file comes first and the built-in default second; the first one found
            // is opened.
            resources = new PrioritizedReadableResources(
                    installedConfigFileResource, BuiltInResources
                            .getDefaultConfigResource());
            try {
                // This fails only if neither resource can be opened, so the message speaks only of
                // the built-in default.
                inputStream = resources.getInputStream(true);
            } catch (ResourceNotFoundException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                String messageText;
				messageText = MESSAGES
						.getMessage("DEFAULT_CONFIG_PROPERTIES_MISSING"); //$NON-NLS-1$
                InvalidConfigurationException anotherE;
				anotherE = new InvalidConfigurationException(messageText, e);
                LoggingUtilities.logThrow(anotherE, Level.FINE);
                throw anotherE;
            }
        }

        return inputStream;

    }

    /**
     * Should {@link #getConfigInputStream() getConfigInputStream} ignore the
     * {@linkplain Installation#getDefaultConfigResource() installed
     * configuration file}?
     * 
     * <p>
     * If the {@code com.solvadex.obmimic.config.ignoreInstalledConfigFile}
     * configuration property value is {@code "true"}, then
     * {@link #getConfigInputStream() getConfigInputStream} will ignore the
     * installed configuration file.
     * </p>
     * 
     * @return is {@link #getConfigInputStream() getConfigInputStream} to ignore
     *         the installed configuration file?
     * 
     * @throws InvalidConfigurationException
     *             if the
     *             {@code com.solvadex.obmimic.config.ignoreInstalledConfigFile}
     *             configuration property value is not a valid boolean value.
     */
    protected boolean ignoreInstalledConfigFile() {

        final String propertyName;
        propertyName = "com.solvadex.obmimic.config.ignoreInstalledConfigFile"; //$NON-NLS-1$

        // The configuration value is obtained directly from ObMimic, as this
        // is called while the configuration is still being loaded.
        String propertyValue = ObMimic.getConfigurationProperty(propertyName);

        // A property that is not set, or is set to "ABSENT", means the installed file is used.
        if (propertyValue == null) {
            // The configuration property has not been specified.
            return false;

        }

        // An invalid value stops the load with an error rather than falling back to false.
        if (PropertyValues.isBooleanPropertyValid(propertyValue) == false) {
            String messageText;
			messageText = MESSAGES.getMessage("BOOLEAN_PROPERTY_INVALID", //$NON-NLS-1$
					propertyName, StringUtilities.trimWhitespaces(propertyValue));
            InvalidConfigurationException e;
			e = new InvalidConfigurationException(messageText);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        return PropertyValues.parseBooleanProperty(propertyValue);

    }

}
