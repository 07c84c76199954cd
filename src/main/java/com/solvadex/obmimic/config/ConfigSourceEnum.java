package com.solvadex.obmimic.config;

/**
 * Configuration property sources from which configuration properties can be
 * obtained.
 * 
 * <p>
 * Does not obtain configuration property values. Instead, this indicates the
 * source of a configuration property as defined in the order in which
 * they are searched (highest priority first):
 * </p>
 * 
 * <ol>
 * <li>Configuration property overrides set at runtime (intended for use by
 * embedding applications)</li>
 * <li>Configuration properties set via the
 * {@linkplain System#getProperties() system properties}</li>
 * <li>Configuration properties specified in the
 * {@linkplain ConfigFinder#getConfigInputStream() installed configuration file}
 * (the {@code config.properties} file)</li>
 * </ol>
 * 
 */
public enum ConfigSourceEnum {
    
    /**
     * Runtime overrides of configuration properties, which have priority
     * over anything else.
     */
    RUNTIME_OVERRIDES,
    
    /**
     * Configuration properties set via the
     * {@linkplain System#getProperties() system properties}.
     * 
     * <p>
     * Configuration properties set in this way have priority over the
     * {@linkplain #CONFIG_FILE installed configuration properties file}.
     * </p>
     */
    SYSTEM_PROPERTIES,

    /**
     * Configuration properties defined in the installed configuration
     * properties file ({@code %OBMIMIC_HOME%\config\config.properties}).
     */
    CONFIG_FILE,

    /**
     * The configuration property has not been specified.
     * 
     * <p>
     * This source is not in the list of sources in which configuration
     * properties exist. Instead, it indicates that the configuration property
     * does not exist in those sources.
     * </p>
     */
    NONE;
    
}
