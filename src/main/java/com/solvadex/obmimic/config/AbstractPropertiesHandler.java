package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Abstract base class for classes that are internal to obmimic and which load,
 * validate and provide access to property files.
 * 
 */
abstract class AbstractPropertiesHandler {
    /**
     * The internationalized messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(AbstractPropertiesHandler.class);

    /**
     * The caption for the property file being handled, such as
     * "obmimic_api.properties".
     */
    private final String fileCaption;
    /**
     * True if the property file has been successfully loaded otherwise false.
     */
    private boolean loaded = false;
    /**
     * The number of times that the property file has been successfully loaded.
     */
    private int successfulLoadCount = 0;
    /**
     * The properties loaded from the property file (or an empty Properties
     * object if the property file has not been successfully loaded since the
     * application started).
     */
    private final Properties properties = new Properties();

    /**
     * Constructs an AbstractPropertiesHandler with the given
     * <code>fileCaption</code>.
     * 
     * This protected constructor is only intended to be called by subclasses.
     * 
     * @param fileCaption
     *            the caption for the property file being handled, such as
     *            "obmimic_api.properties"; must not be null or empty or
     *            whitespace-only.
     */
    AbstractPropertiesHandler(final String fileCaption) {
        // A null caption is rejected before the blank check, so callers get NullArgumentException
        // rather than EmptyStringArgumentException for null.
        if (fileCaption == null) {
            final NullArgumentException e = new NullArgumentException("fileCaption");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Whitespace-only captions are rejected as well, because the caption is inserted into
        // every error message this class builds.
        if (StringUtilities.isEmptyOrBlank(fileCaption)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException("fileCaption");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.fileCaption = fileCaption;
    }

    /**
     * Returns the caption for the property file being handled.
     * 
     * @return the caption for the property file being handled, such as
     *         "obmimic_api.properties".
     */
    String getFileCaption() {
        return fileCaption; // simple accessor
    }

    /**
     * Loads and validates the property file.
     * <p>
     * If the property file is loaded successfully, then it is processed
     * further: additional validation and processing is performed on the
     * properties.
     * </p>
     * <p>
     * If this method fails for any reason then
     * <ul>
     * <li>{@link #isLoaded()} subsequently returns false,</li>
     * <li>{@link #getProperty(java.lang.String)} subsequently returns null for
     * all property names, and</li>
     * <li>{@link #getPropertyNames()} subsequently returns an empty set.</li>
     * </ul>
     * </p>
     * <p>
     * If this method succeeds for the first time (since the application
     * started) then {@link #getSuccessfulLoadCount()} subsequently returns 1.
     * If this method succeeds on subsequent occasions then the count is
     * incremented.
     * </p>
     */
    synchronized void load() {
        /*
         * Prepare.
         */
        loaded = false;
        /*
         * Obtain an InputStream for reading the property file.
         */
        InputStream stream = null;
        // The stream is opened inside the try so that the finally block closes it on every path,
        // including the null-stream and failed-validation throws.
        try {
            stream = obtainInputStream();
            // Treated as a configuration failure rather than a NullPointerException, so callers
            // see the same InvalidConfigurationException as for any other load failure.
            if (stream == null) {
                /*
                 * This code should never be reached, because subclasses' method
                 * implementations should never return null.
                 */
                final String message = MESSAGES.getMessage("PROPERTIES_FILE_INTERNAL_NULL_STREAM_ERROR", fileCaption, getClass().getName());
                final InvalidConfigurationException e = new InvalidConfigurationException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            /*
             * Load the properties from the file.
             */
            Properties properties = new Properties();
            // The load error is kept and rethrown outside the inner try. Both malformed escapes
            // (IllegalArgumentException) and I/O failures end up as one wrapped
            // InvalidConfigurationException with the cause attached.
            Exception exception = null;
            try {
                // Reads into a local Properties object, not the field, so a partly read or invalid
                // file never replaces the properties that are currently held.
                properties.load(stream);
            } catch (final IOException | IllegalArgumentException e) {
                exception = e;
            }
            if (exception != null) {
                LoggingUtilities.logCatch(exception, Level.FINE);
                final String message = MESSAGES.getMessage("PROPERTIES_FILE_READ_FAILED", fileCaption);
                final InvalidConfigurationException e = new InvalidConfigurationException(message, exception);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            /*
             * Do any validation.
             */
            validateProperties(properties);
            /*
             * Do any additional processing. Subclasses can override this method
             * to do whatever they want. This version doesn't do anything.
             */
            additionalLoadProcessing(properties);
            /*
             * Success, we loaded, validated and (perhaps) further-processed
             * the properties. Take a permanent copy, we'll need them later.
             */
            this.properties.clear();
            // The field is only cleared and refilled after validation and processing have both
            // succeeded, so the stored set is always a fully validated one.
            this.properties.putAll(properties);
            // loaded and the count change only here, after the copy. A failure anywhere earlier
            // leaves the count unchanged, for example two good loads and one failed load give a
            // count of 2.
            loaded = true;
            successfulLoadCount++;
        } catch (final InvalidConfigurationException e) {
            /*
             * If something went wrong, make sure that we don't provide
             * permanent access to past/previous properties.
             */
            this.properties.clear();
            // Only InvalidConfigurationException clears state. Other runtime exceptions leave the
            // old properties in place with loaded already set to false at the start.
            loaded = false;
            /*
             * Re-throw e.
             */
            throw e;
        } finally {
            /*
             * If we opened the stream then close it.
             */
            IOUtilities.close(stream);
        }
    }

    /**
     * Creates and returns an InputStream for reading from the properties file.
     * <p>
     * The InputStream may utilise internal resources that need to be freed,
     * depending upon the particular InputStream implementation and the way it
     * is used by this class. If so, then this method is responsible for ensuring
     * that any such internal resources do not leak.
     * </p>
     * <p>
     * Different ways of obtaining the InputStream are provided by classes that
     * extend this one.
     * </p>
     * 
     * @return an InputStream for reading from the properties file, or null if
     *         an InputStream could not be created.
     */
    abstract InputStream obtainInputStream();

    /**
     * Validates the given <code>newProperties</code> that have just been read
     * from the file and the validation passes if all of the given properties
     * are valid.
     * <p>
     * If the given <code>newProperties</code> are all valid then this method
     * returns normally. If any of the given <code>newProperties</code> are not
     * valid then this method throws an {@link InvalidConfigurationException}.
     * </p>
     * <p>
     * The {@link #load()} method will only call this method with a non-null
     * <code>newProperties</code> parameter. However since this is a
     * package-protected method, the property-handling code might also call it
     * directly, so the <code>newProperties</code> parameter here is also
     * defensively protected against null.
     * </p>
     * 
     * @param newProperties
     *            the newly-loaded Properties object to validate; must not be
     *            null.
     * 
     * @throws InvalidConfigurationException
     *             if the given <code>newProperties</code> fail validation.
     * 
     * @throws NullArgumentException
     *             if <code>newProperties</code> is null.
     */
    void validateProperties(final Properties newProperties) {
        /*
         * Basic checks.
         */
        if (newProperties == null) {
            // This base version only checks for null. Subclasses extend it with their own checks.
            final NullArgumentException e = new NullArgumentException("newProperties");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Validates the value of a mandatory property.
     * <p>
     * If the property is present in the given <code>props</code> then this
     * method returns normally.
     * </p>
     * <p>
     * Otherwise this method throws an {@link InvalidConfigurationException}.
     * </p>
     * <p>
     * This protected method is only intended to be called by
     * {@link #validateProperties(java.util.Properties)} implementations in
     * subclasses.
     * </p>
     * 
     * @param propertyName
     *            the name of the property to validate; must not be null or
     *            empty or whitespace-only.
     * 
     * @param props
     *            the properties that contain the property to validate; must not
     *            be null.
     * 
     * @throws InvalidConfigurationException
     *             if the given <code>propertyName</code> is absent from
     *             <code>props</code>.
     * 
     * @throws NullArgumentException
     *             if <code>propertyName</code> or <code>props</code> is null.
     * 
     * @throws EmptyStringArgumentException
     *             if <code>propertyName</code> is empty or whitespace-only.
     */
    protected void validateMandatoryProperty(final String propertyName, final Properties props) {
        // Basic checks.
        if (propertyName == null) {
            final NullArgumentException e = new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (props == null) {
            final NullArgumentException e = new NullArgumentException("props");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Check that the property is present.
        if (props.getProperty(propertyName) == null) {
            // Only presence is checked. An empty value still passes, because getProperty returns
            // "" rather than null for a key with no value.
            final String message = MESSAGES.getMessage("MANDATORY_PROPERTY_MISSING", getFileCaption(), propertyName);
            final InvalidConfigurationException e = new InvalidConfigurationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Validates the value of an ID property.
     * <p>
     * If the property value is a string that conforms to PropertyValues' rules
     * for a valid ID property (see
     * {@link PropertyValues#isIdPropertyValid(java.lang.String)}) then this
     * method returns normally.
     * </p>
     * <p>
     * Otherwise this method throws an {@link InvalidConfigurationException}.
     * </p>
     * <p>
     * This protected method is only intended to be called by
     * {@link #validateProperties(java.util.Properties)} implementations in
     * subclasses.
     * </p>
     * 
     * @param propertyName
     *            the name of the property to validate; must not be null or
     *            empty or whitespace-only.
     * 
     * @param propertyValue
     *            the value of the property to validate; must not be null.
     * 
     * @throws InvalidConfigurationException
     *             if the value of the given <code>propertyName</code> is not a
     *             valid ID property.
     * 
     * @throws NullArgumentException
     *             if <code>propertyName</code> or <code>propertyValue</code> is
     *             null.
     * 
     * @throws EmptyStringArgumentException
     *             if <code>propertyName</code> is empty or whitespace-only.
     */
    protected void validateIdPropertyValue(final String propertyName, final String propertyValue) {
        // Basic checks.
        if (propertyName == null) {
            final NullArgumentException e = new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (propertyValue == null) {
            final NullArgumentException e = new NullArgumentException("propertyValue");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Check that the property value is a valid ID.
        if (!PropertyValues.isIdPropertyValid(propertyValue)) {
            // The value is trimmed only for the message. The validity check itself is given the
            // untrimmed value.
            final String message = MESSAGES.getMessage("ID_PROPERTY_INVALID_IN_FILE", getFileCaption(), propertyName, StringUtilities.trimWhitespaces(propertyValue));
            final InvalidConfigurationException e = new InvalidConfigurationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Validates the value of a date property.
     * <p>
     * If the property value is a date string that conforms to PropertyValues'
     * rules for a valid date property (see
     * {@link PropertyValues#isDatePropertyValid(java.lang.String)}) then this
     * method returns normally.
     * </p>
     * <p>
     * Otherwise this method throws an {@link InvalidConfigurationException}.
     * </p>
     * <p>
     * This protected method is only intended to be called by
     * {@link #validateProperties(java.util.Properties)} implementations in
     * subclasses.
     * </p>
     * 
     * @param propertyName
     *            the name of the property to validate; must not be null or
     *            empty or whitespace-only.
     * 
     * @param propertyValue
     *            the value of the property to validate; must not be null.
     * 
     * @throws InvalidConfigurationException
     *             if the value of the given <code>propertyName</code> is not a
     *             valid date property.
     * 
     * @throws NullArgumentException
     *             if <code>propertyName</code> or <code>propertyValue</code> is
     *             null.
     * 
     * @throws EmptyStringArgumentException
     *             if <code>propertyName</code> is empty or whitespace-only.
     */
    protected void validateDatePropertyValue(final String propertyName, final String propertyValue) {
        // Basic checks.
        if (propertyName == null) {
            final NullArgumentException e = new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (propertyValue == null) {
            final NullArgumentException e = new NullArgumentException("propertyValue");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Check that the property value is a valid date.
        if (!PropertyValues.isDatePropertyValid(propertyValue)) {
            final String message = MESSAGES.getMessage("DATE_PROPERTY_INVALID_IN_FILE", getFileCaption(), propertyName, StringUtilities.trimWhitespaces(propertyValue));
            final InvalidConfigurationException e = new InvalidConfigurationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Validates the value of a non-negative integer property.
     * <p>
     * If the property value is a string that conforms to PropertyValues' rules
     * for a valid integer property (see
     * {@link PropertyValues#isIntPropertyValid(java.lang.String)}) then this
     * method returns normally with a return value denoting the int value of the
     * property value string.
     * </p>
     * <p>
     * Otherwise this method throws an {@link InvalidConfigurationException}.
     * </p>
     * <p>
     * This protected method is only intended to be called by
     * {@link #validateProperties(java.util.Properties)} implementations in
     * subclasses.
     * </p>
     * 
     * @param propertyName
     *            the name of the property to validate; must not be null or
     *            empty or whitespace-only.
     * 
     * @param propertyValue
     *            the value of the property to validate; must not be null.
     * 
     * @return the int value of the given <code>propertyValue</code>.
     * 
     * @throws InvalidConfigurationException
     *             if the value of the given <code>propertyName</code> is not a
     *             valid int property.
     * 
     * @throws NullArgumentException
     *             if <code>propertyName</code> or <code>propertyValue</code> is
     *             null.
     * 
     * @throws EmptyStringArgumentException
     *             if <code>propertyName</code> is empty or whitespace-only.
     * 
     * @see PropertyValues#parseIntProperty(java.lang.String)
     */
    protected int validateIntegerPropertyValue(final String propertyName, final String propertyValue) {
        // Basic checks.
        if (propertyName == null) {
            final NullArgumentException e = new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (propertyValue == null) {
            final NullArgumentException e = new NullArgumentException("propertyValue");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Check that the property value is valid.
        if (!PropertyValues.isIntPropertyValid(propertyValue)) {
            // Validation runs before parsing, so parseIntProperty is only ever called on a value
            // that isIntPropertyValid has accepted.
            final String message = MESSAGES.getMessage("INT_PROPERTY_INVALID_IN_FILE", getFileCaption(), propertyName, StringUtilities.trimWhitespaces(propertyValue));
            final InvalidConfigurationException e = new InvalidConfigurationException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Get the int value of the given propertyValue.
        return PropertyValues.parseIntProperty(propertyValue);
    }

    /**
     * Executes any additional processing required in the context of the
     * {@link #load()} method.
     * <p>
     * The {@link #load()} method handles the loading and validating of the
     * properties. There is no additional processing required by this class, so
     * this method does nothing and the {@link #load()} method can ignore it.
     * However any class that extends this class can override this method to do
     * anything additional that it wants to do with the properties, after
     * loading and validating them. The {@link #load()} method will copy the
     * given <code>newProperties</code> into private permanent storage if this
     * method returns normally, so if this method makes any changes to the
     * properties then it should make those changes to the given
     * <code>newProperties</code>.
     * </p>
     * <p>
     * The {@link #load()} method will only call this method with a non-null
     * <code>newProperties</code> parameter. However since this is a
     * package-protected method, the property-handling code might also call it
     * directly, so the <code>newProperties</code> parameter here is also
     * defensively protected against null.
     * </p>
     * 
     * @param newProperties
     *            the newly-loaded Properties object to process; must not be
     *            null.
     * 
     * @throws InvalidConfigurationException
     *             (implementations only) if the given <code>newProperties</code>
     *             can not be used to load configuration data correctly.
     * 
     * @throws NullArgumentException
     *             if <code>newProperties</code> is null.
     */
    void additionalLoadProcessing(final Properties newProperties) {
        // Basic checks.
        if (newProperties == null) {
            // This base version does nothing beyond the null check. Subclasses may change
            // newProperties in place, and load() stores whatever is left.
            final NullArgumentException e = new NullArgumentException("newProperties");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Do nothing.
    }

    /**
     * Indicates whether the property file has been successfully loaded
     * (i.e. if the most recent call to {@link #load()} succeeded).
     * 
     * @return true if the property file has been successfully loaded otherwise
     *         false.
     */
    synchronized boolean isLoaded() {
        // Synchronized together with load(), so a reader never sees loaded set while the
        // properties are only partly copied.
        return loaded; // simple accessor
    }

    /**
     * Returns the number of times that the property file has been successfully
     * loaded (i.e. that the {@link #load()} method been called and succeeded).
     * <p>
     * The count starts at zero when the application starts and counts up by one
     * each time a load succeeds.
     * </p>
     * <p>
     * This is because configuration values may be cached in various locations
     * and by knowing that some configuration data has been loaded since some
     * previous point in time it is possible to treat that previous point in
     * time as the point after which any cached values are potentially stale.
     * It is up to the configuration's caller to decide which properties affect
     * what and how they choose to interpret this.
     * </p>
     * 
     * @return the number of times that the property file has been successfully
     *         loaded.
     */
    synchronized int getSuccessfulLoadCount() {
        return successfulLoadCount; // simple accessor
    }

    /**
     * Returns a sorted set containing the names of all of the properties in
     * the loaded properties file.
     *
     * @return a SortedSet containing all of the property names used by the
     *         loaded properties file in natural order.
     */
    synchronized SortedSet<String> getPropertyNames() {
        final SortedSet<String> set = new TreeSet<>();
        // propertyNames() also includes keys from any default Properties. The cast holds because
        // Properties.load only adds String keys.
        for (final Enumeration<?> enumeration = properties.propertyNames(); enumeration.hasMoreElements();) {
            set.add((String) enumeration.nextElement());
        }
        // A new set is returned on each call, so callers can change it without affecting the
        // stored properties. It is empty when nothing is loaded.
        return set;
    }

    /**
     * Obtains the value of a given <code>propertyName</code> in the properties
     * file.
     * <p>
     * If the file has been loaded and the <code>propertyName</code> refers to
     * one of the keys used in the properties file then this method returns its
     * value. The returned value will be trimmed of any leading or trailing
     * whitespace (space, tab, line) before being returned.
     * </p>
     * <p>
     * If the file has not yet been loaded, has already been unloaded or is not
     * loaded currently, and/or the <code>propertyName</code> does not refer to
     * one of the keys used in the properties file, then this method returns
     * null.
     * </p>
     * 
     * @param propertyName
     *            the name of the property whose value is to be returned.
     * 
     * @return the value of the given <code>propertyName</code> (trimmed of
     *         whitespace), or null if no properties file is currently loaded or
     *         the <code>propertyName</code> refers to no property.
     * 
     * @throws NullArgumentException
     *             if <code>propertyName</code> is null.
     * 
     * @throws EmptyStringArgumentException
     *             if <code>propertyName</code> is empty or whitespace-only.
     */
    synchronized String getProperty(final String propertyName) {
        // Check the property name.
        if (propertyName == null) {
            final NullArgumentException e = new NullArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Blank names are rejected rather than looked up, matching the contract of the validation
        // helpers.
        if (StringUtilities.isEmptyOrBlank(propertyName)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException("propertyName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Get the property value from the properties file, if any.
        final String property = properties.getProperty(propertyName);
        if (property == null) {
            return null;
        } else {
            // Only the returned value is trimmed. The stored value stays as it was read from the
            // file.
            return StringUtilities.trimWhitespaces(property);
        }
    }
}
