package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Configuration properties and configuration property overrides.
 * 
 * <p>
 * Configuration properties can be obtained from a number of different sources,
 * defined in the order in which they are searched (highest priority first):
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
 * <p>
 * This class provides a unified interface for accessing all of these sources.
 * </p>
 * 
 * <p>
 * All the {@code getProperty...} and {@code getPropertyNames...} methods of
 * this class access all of the different sources.
 * </p>
 * 
 * <p>
 * The {@link #getRuntimeOverridesPropertyNames()
 * getRuntimeOverridesPropertyNames},
 * {@link #getSystemPropertiesPropertyNames() getSystemPropertiesPropertyNames}
 * and {@link #getConfigFilePropertyNames() getConfigFilePropertyNames} methods
 * allow access to the different sources separately.
 * </p>
 * 
 * <p>
 * See the documentation for {@link ConfigManager} for details.
 * </p>
 * 
 */
final class Config extends AbstractPropertiesHandler {

    /**
     * The configuration property overrides set at runtime (intended for use by
     * embedding applications).
     */
    private final Properties runtimeOverrides = new Properties();

    /**
     * Creates a new config class which uses the specified caption in its log
     * messages.
     * 
     * @param caption
     *            the caption used in the class's log messages.
     */
    Config(final String caption) {
        // The caption is passed up to the base handler, which uses it in its log messages.
        super(caption);
    }

    /**
     * Loads/reloads the config from its source(s), discarding any prior
     * configuration.
     * 
     * <p>
     * Runtime overrides are kept; see
     * {@link #load(boolean) {@code load(boolean clearRuntimeOverrides)}} for
     * details on the behaviour regarding runtime overrides.
     * </p>
     * 
     * <p>
     * See the documentation for {@link ConfigManager} for details on how the
     * different sources are loaded.
     * </p>
     * 
     */
    @Override
    synchronized void load() {
        // A plain reload keeps runtime overrides; only ConfigManager's first load passes true to
        // clear them.
        this.load(false);
    }

    /**
     * Loads/reloads the config from its source(s), discarding any prior
     * configuration.
     * 
     * <p>
     * If {@code clearRuntimeOverrides} is specified as {@code true}, then any
     * {@linkplain #setRuntimeOverride(String, String) configuration property
     * overrides set at runtime} are cleared after loading.
     * </p>
     * 
     * <p>
     * See the documentation for {@link ConfigManager} for details on how the
     * different sources are loaded.
     * </p>
     * 
     * @param clearRuntimeOverrides
     *            should any
     *            {@linkplain #setRuntimeOverride(String, String) configuration
     *            property overrides set at runtime} be cleared?
     * 
     */
    synchronized void load(final boolean clearRuntimeOverrides) {
        // The file source is reloaded first, and the overrides are cleared only after that, so a
        // failed load throws before any override is lost.
        super.load();
        if (clearRuntimeOverrides == true) {
            this.clearAllRuntimeOverrides();
        }
    }

    /**
     * Returns an input stream for the configuration file, as found by
     * {@link ConfigFinder#getConfigInputStream()}.
     * 
     * @return an input stream for the configuration file.
     */
    @Override
    InputStream obtainInputStream() {
        // A new finder each time, so the path and ignore flag are read again on every load and not
        // cached.
        return new ConfigFinder().getConfigInputStream();
    }

    /**
     * Clears all the existing {@link #setRuntimeOverride(String, String)
     * runtime overrides}.
     */
    public synchronized void clearAllRuntimeOverrides() {
        this.runtimeOverrides.clear();
    }

    /**
     * Sets a runtime override of a specified configuration property.
     * 
     * <p>
     * See the class documentation for details of where runtime overrides fit in
     * relation to other configuration property sources.
     * </p>
     * 
     * @param propertyName
     *            the name of the configuration property to override (not
     *            {@code null}, not empty/blank).
     * @param propertyValue
     *            the runtime override of the specified configuration property (a
     *            value of {@code "ABSENT"} means the configuration property
     *            will be treated as absent; whitespace surrounding the
     *            configuration property value is ignored; not {@code null}).
     * 
     * @throws NullArgumentException
     *             if either argument is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code propertyName} is empty or blank.
     * 
     */
    public synchronized void setRuntimeOverride(
            final String propertyName,
            final String propertyValue) {

        // Checks run in this order: null name, then blank name, then null value; so a null name is
        // reported before a null value.
        if (propertyName == null) {
            NullArgumentException e = new NullArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            EmptyStringArgumentException e;
            e = new EmptyStringArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (propertyValue == null) {
            NullArgumentException e;
            e = new NullArgumentException("propertyValue"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Values are stored trimmed, so "  ABSENT " becomes "ABSENT" and later reads treat the
        // property as absent.
        this.runtimeOverrides.setProperty(propertyName, StringUtilities
                .trimWhitespaces(propertyValue));

    }

    /**
     * Removes any {@link #setRuntimeOverride(String, String) runtime override}
     * of a specified configuration property.
     * 
     * <p>
     * See the class documentation for details of where runtime overrides fit in
     * relation to other configuration property sources.
     * </p>
     * 
     * @param propertyName
     *            the name of the configuration property (not {@code null},
     *            not empty/blank).
     * 
     * @throws NullArgumentException
     *             if {@code propertyName} is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code propertyName} is empty or blank.
     * 
     */
    public synchronized void removeRuntimeOverride(final String propertyName) {

        if (propertyName == null) {
            NullArgumentException e = new NullArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            EmptyStringArgumentException e;
            e = new EmptyStringArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Removing a name that has no override does nothing; it does not throw.
        this.runtimeOverrides.remove(propertyName);

    }

    /**
     * Returns the value of a specified configuration property.
     * 
     * <p>
     * Checks the following sources in order (highest priority first) and
     * returns the first value found:
     * </p>
     * 
     * <ol>
     * <li>Configuration property overrides set at runtime (intended for use by
     * embedding applications)</li>
     * <li>Configuration properties set via the
     * {@linkplain System#getProperties() system properties}</li>
     * <li>Configuration properties specified in the
     * {@linkplain ConfigFinder#getConfigInputStream() installed configuration
     * file} (the {@code config.properties} file)</li>
     * </ol>
     * 
     * <p>
     * Leading/trailing whitespace in the property value is ignored.
     * </p>
     * 
     * <p>
     * Values of {@code "ABSENT"} are treated in the same way as if the
     * configuration property value does not exist.
     * </p>
     * 
     * @param propertyName
     *            the name of the configuration property (not {@code null},
     *            not empty/blank).
     * 
     * @return the property value (no leading/trailing whitespace, not
     *         {@code "ABSENT"}), or {@code null} if the property is not set.
     * 
     * @throws NullArgumentException
     *             if {@code propertyName} is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code propertyName} is empty or blank.
     * 
     */
    @Override
    synchronized String getProperty(final String propertyName) {

        if (propertyName == null) {
            NullArgumentException e = new NullArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            EmptyStringArgumentException e;
            e = new EmptyStringArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Sources are tried in order: override, then system property, then file. The first
        // non-null value wins even if it is "ABSENT", so an "ABSENT" override hides lower sources.
        String propertyValue;
        
        // Do we have a runtime override for this property?
        propertyValue = this.runtimeOverrides.getProperty(propertyName);
        
        // Only null falls through to the next source; an empty string stops the search here.
        if (propertyValue == null) {
            // Does the system properties have a value for this property?
            propertyValue = System.getProperty(propertyName);

            if (propertyValue == null) {
                // Does the installed config file have a value for this property?
                propertyValue = super.getProperty(propertyName);

                // Trimming happens only after a value is found, so a lookup with no value never
                // reaches it.
                if (propertyValue == null) {
                    // No source has a value for this property.
                    return null;
                }
                
            }
        }
        
        // Trim whitespace from the property value, to ignore spurious whitespace.
        propertyValue = StringUtilities.trimWhitespaces(propertyValue);
        
        // Handle the "ABSENT" special config value.
        if (propertyValue.equals("ABSENT")) { //$NON-NLS-1$
            // For example, an override of "ABSENT" with a file value of "x" gives null, not "x".
            return null;
        }
        
        return propertyValue;
        
    }

    /**
     * Returns the source of a configuration property.
     * 
     * <p>
     * A value of {@code "ABSENT"} still counts as a value when finding the
     * source.
     * </p>
     * 
     * <p>
     * Checks the following sources in order (highest priority first) and
     * returns the first matching source found:
     * </p>
     * 
     * <ol>
     * <li>Configuration property overrides set at runtime (intended for use by
     * embedding applications)</li>
     * <li>Configuration properties set via the
     * {@linkplain System#getProperties() system properties}</li>
     * <li>Configuration properties specified in the
     * {@linkplain ConfigFinder#getConfigInputStream() installed configuration
     * file} (the {@code config.properties} file)</li>
     * </ol>
     * 
     * <p>
     * If a property does not exist in any of these sources then
     * {@link ConfigSourceEnum#NONE} is returned.
     * </p>
     * 
     * @param propertyName
     *            the name of the configuration property (not {@code null},
     *            not empty/blank).
     * 
     * @return the source of the first property found ({@link ConfigSourceEnum#RUNTIME_OVERRIDES},
     *         {@link ConfigSourceEnum#SYSTEM_PROPERTIES},
     *         {@link ConfigSourceEnum#CONFIG_FILE}, or
     *         {@link ConfigSourceEnum#NONE}).
     * 
     * @throws NullArgumentException
     *             if {@code propertyName} is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code propertyName} is empty or blank.
     * 
     */
    synchronized ConfigSourceEnum getPropertySource(final String propertyName) {

        // Same argument checks as getProperty, so the two methods reject the same names.
        if (propertyName == null) {
            NullArgumentException e = new NullArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            EmptyStringArgumentException e;
            e = new EmptyStringArgumentException("propertyName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Check the potential sources in priority order.
        
        // Do we have a runtime override for this property?
        if (this.runtimeOverrides.getProperty(propertyName) != null) {
            
            // A value of "ABSENT" still counts here, so this may report a source while getProperty
            // returns null.
            return ConfigSourceEnum.RUNTIME_OVERRIDES;
            
        }
            
        // Does the system properties have a value for this property?
        if (System.getProperty(propertyName) != null) {
            
            return ConfigSourceEnum.SYSTEM_PROPERTIES;

        }

        // Does the installed config file have a value for this property?
        if (super.getProperty(propertyName) != null) {
            
            return ConfigSourceEnum.CONFIG_FILE;
            
        }
        
        // No source has a value for this property.
        return ConfigSourceEnum.NONE;
        
    }

    /**
     * Returns all the configuration property names in the configuration
     * sources.
     * 
     * <p>
     * The property names are returned alphabetically sorted.
     * </p>
     * 
     * <p>
     * Collects the names from the following sources:
     * </p>
     * 
     * <ol>
     * <li>Configuration property overrides set at runtime (intended for use by
     * embedding applications)</li>
     * <li>Configuration properties set via the
     * {@linkplain System#getProperties() system properties}</li>
     * <li>Configuration properties specified in the
     * {@linkplain ConfigFinder#getConfigInputStream() installed configuration
     * file} (the {@code config.properties} file)</li>
     * </ol>
     * 
     * <p>
     * Note that a property name is returned even if the corresponding property
     * value is {@code "ABSENT"}.
     * </p>
     * 
     * @return alphabetically sorted configuration property names, with no
     *         duplicates.
     * 
     */
    @Override
    synchronized SortedSet<String> getPropertyNames() {

        // A TreeSet sorts the names and drops duplicates found in more than one source.
        SortedSet<String> propertyNames;
        
        propertyNames = new TreeSet<String>();

        // The order of these calls does not matter for the result; the set holds one copy of each
        // name.
        propertyNames.addAll(this.getRuntimeOverridesPropertyNames());
        propertyNames.addAll(this.getSystemPropertiesPropertyNames());
        propertyNames.addAll(this.getConfigFilePropertyNames());
        
        return propertyNames;

    }
    
    /**
     * Returns all the configuration property names in the
     * {@linkplain #setRuntimeOverride(String, String) runtime property
     * overrides}.
     * 
     * <p>
     * The property names are returned alphabetically sorted.
     * </p>
     * 
     * <p>
     * Note that a property name is returned even if the corresponding property
     * value is {@code "ABSENT"}.
     * </p>
     * 
     * @return alphabetically sorted configuration property names.
     * 
     */
    synchronized SortedSet<String> getRuntimeOverridesPropertyNames() {

        SortedSet<String> propertyNames;
        
        propertyNames = new TreeSet<String>();

        // Get all the different property names.
        Enumeration<?> enumeration = this.runtimeOverrides.propertyNames();

        // Properties.propertyNames also lists keys from any defaults table; these keys are all set
        // through setProperty and so are strings.
        while (enumeration.hasMoreElements()) {
            // The property names should all be strings.
            String propertyName = (String) enumeration.nextElement();
            propertyNames.add(propertyName);
        }

        return propertyNames;
        
    }

    /**
     * Returns all the configuration property names in the
     * {@linkplain System#getProperties() system properties} which begin with
     * {@code "com.solvadex.obmimic."}.
     * 
     * <p>
     * The property names are returned alphabetically sorted.
     * </p>
     * 
     * <p>
     * Note that a property name is returned even if the corresponding property
     * value is {@code "ABSENT"}.
     * </p>
     * 
     * @return alphabetically sorted configuration property names.
     * 
     */
    synchronized SortedSet<String> getSystemPropertiesPropertyNames() {

        // Only system properties with the product prefix count as configuration; other JVM
        // properties are left out.
        SortedSet<String> propertyNames;
        
        propertyNames = new TreeSet<String>();

        // Get all the different property names.
        Properties systemProperties = System.getProperties();
        // The cast below assumes every key is a String; a non-String key put straight into the
        // system properties would raise ClassCastException here.
        Enumeration<?> enumeration = systemProperties.propertyNames();

        while (enumeration.hasMoreElements()) {
            // The property names should all be strings.
            String propertyName = (String) enumeration.nextElement();
            
            // Check for property names that should be noticed by ObMimic.
            if (propertyName.startsWith("com.solvadex.obmimic.")) { //$NON-NLS-1$
                propertyNames.add(propertyName);
            }
            
        }

        return propertyNames;
        
    }

    /**
     * Returns all the configuration property names in the
     * {@linkplain ConfigFinder#getConfigInputStream() loaded configuration
     * file}.
     * 
     * <p>
     * The property names are returned alphabetically sorted.
     * </p>
     * 
     * <p>
     * Note that a property name is returned even if the corresponding property
     * value is {@code "ABSENT"}.
     * </p>
     * 
     * @return alphabetically sorted configuration property names.
     * 
     */
    synchronized SortedSet<String> getConfigFilePropertyNames() {
        
        // Names come from the loaded file only; overrides and system properties are not included
        // here.
        return super.getPropertyNames();
        
    }

}
