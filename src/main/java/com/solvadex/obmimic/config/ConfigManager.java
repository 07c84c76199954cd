package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * Manages the configuration properties used by ObMimic, obtained from a variety
 * of sources, together with the licensing and version information.
 * 
 * <p>
 * The {@link Config Config} class loads and caches the
 * configuration properties from the various configuration sources. See it for
 * details on the different sources, and the order in which they are searched.
 * </p>
 * 
 * <p>
 * During testing, it is often necessary to {@linkplain #load(boolean) reload}
 * the configuration properties so as to reflect the effects of changes to
 * system properties or files.
 * </p>
 * 
 * <p>
 * <b>Note: Only ObMimic itself should use this class. Do not call these methods
 * unless you know exactly what you are doing and you are <em>absolutely sure</em>
 * that you need to do so.</b>
 * </p>
 * 
 */
final class ConfigManager {

    /**
     * The localized messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES;

    static {
        MESSAGES = ResourceBundleMessagesWrapper
                .getDefaultInstanceForClass(ConfigManager.class);
    }

    /**
     * The configuration properties, loaded from the runtime configuration
     * overrides as well as the configuration resources.
     */
    private final Config config;

    /**
     * The licensing properties, loaded from the licensing resources.
     */
    private final Licence licence;

    /**
     * The version information.
     */
    private final Version version;

    /**
     * Has configuration yet been {@linkplain #load(boolean) loaded}?
     */
    private boolean hasBeenLoaded;

    /**
     * Is configuration currently being {@linkplain #load(boolean) loaded}?
     */
    private boolean isLoading;

    /**
     * Creates a new configuration manager whose configuration, licence and
     * version handlers use localized captions in their log messages.
     * 
     * <p>
     * The configuration is not {@linkplain #load(boolean) loaded} until an
     * attempt is made to access it.
     * </p>
     * 
     */
    protected ConfigManager() {

        final String configCaption;
        final String licenceCaption;
        final String versionCaption;

        // Each handler gets its own caption so its log messages can be told apart.
        configCaption = MESSAGES.getMessage("CONFIG_PROPERTIES_CAPTION"); //$NON-NLS-1$
        this.config = new Config(configCaption);

        licenceCaption = MESSAGES.getMessage("LICENCE_PROPERTIES_CAPTION"); //$NON-NLS-1$
        this.licence = new Licence(licenceCaption);

        versionCaption = MESSAGES.getMessage("VERSION_PROPERTIES_CAPTION"); //$NON-NLS-1$
        this.version = new Version(versionCaption);

        // Nothing is loaded here; the first getter call starts the load.
        this.hasBeenLoaded = false;
        this.isLoading = false;

    }

    /**
     * Returns the configuration properties, loaded from the runtime
     * configuration overrides as well as the configuration resources
     * ({@code config.properties} files).
     * 
     * <p>
     * Load the configuration if this has not already been done.
     * </p>
     * 
     * @return the configuration properties.
     * 
     */
    synchronized Config getConfig() {

        this.ensureLoaded();

        return this.config;

    }

    /**
     * Returns the licensing properties, loaded from the licensing resources
     * ({@code licence.properties} files).
     * 
     * <p>
     * Load the configuration if this has not already been done.
     * </p>
     * 
     * @return the licensing properties.
     * 
     */
    synchronized Licence getLicence() {

        this.ensureLoaded();

        return this.licence;

    }

    /**
     * Returns the version information, loaded from the version resource
     * ({@code version.properties} file).
     * 
     * <p>
     * Load the configuration if this has not already been done.
     * </p>
     * 
     * @return the version information.
     * 
     */
    synchronized Version getVersion() {

        this.ensureLoaded();

        return this.version;

    }

    /*
     * Ensures that the configuration has been loaded, but only if such has not
     * already been done or is in progress.
     */
    private void ensureLoaded() {
        // isLoading stops recursion: code run during load reaches these getters through ObMimic,
        // and without the flag it would start a nested load.
        if (this.hasBeenLoaded == false && this.isLoading == false) {
            // The first implicit load clears runtime overrides, so overrides set before any config
            // access are lost.
            this.load(true);
        }
        // else do nothing (either already loaded, or in the middle of loading).
    }

    /**
     * Loads/reloads the configuration, version and licensing information from
     * their source(s), discarding any prior configuration.
     * 
     * <p>
     * If {@code clearRuntimeOverrides} is specified as {@code true}, then any
     * {@linkplain Config#setRuntimeOverride(String, String) configuration
     * property overrides set at runtime} are cleared.
     * </p>
     * 
     * <p>
     * See the {@link Config#load(boolean) documentation for the configuration
     * properties} for details on the behaviour regarding clearing runtime
     * overrides.
     * </p>
     * 
     * @param clearRuntimeOverrides
     *            should any
     *            {@linkplain Config#setRuntimeOverride(String, String)
     *            configuration property overrides set at runtime} be cleared?
     * 
     */
    synchronized void load(final boolean clearRuntimeOverrides) {

        // Config is loaded first, because the version and licence loads may read configuration
        // while isLoading is still true.
        this.isLoading = true;

        try {
            this.config.load(clearRuntimeOverrides);
            this.version.load();
            this.licence.load();
        } finally {
            // The flag is cleared even on failure, so a later access tries the load again.
            this.isLoading = false;
        }

        // This is reached only if all three loads succeed; after a failed load hasBeenLoaded stays
        // as it was.
        this.hasBeenLoaded = true;

    }

}
