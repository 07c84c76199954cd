package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.config.PropertyNames;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Identity information for an instance of an {@link ApiAmbiguity}.
 * <p>
 * The identity consists of the API class, the API method name and
 * signature, the ambiguity type name and an optional ambiguity ID.
 *
 * @see ApiAmbiguity
 */
public class ApiAmbiguityIdentity {

    /**
     * The resource bundle that contains the localizable messages for
     * this class. Never <code>null</code>.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
                    ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                                    ApiAmbiguityIdentity.class);

    /** The API class. Never <code>null</code>. */
    private final Class<?> apiClass;

    /** The API method name. Never <code>null</code> or an empty string. */
    private final String apiMethodName;

    /** The API method signature. Never <code>null</code>. */
    private final Class<?>[] apiMethodSignature;

    /**
     * The ambiguity type name. Never <code>null</code> or an empty
     * string.
     */
    private final String ambiguityTypeName;

    /**
     * The ambiguity ID, if any. Never negative.
     * This is zero or a positive integer, or <code>null</code> if
     * there is no ambiguity ID for this instance of the API ambiguity.
     */
    private final Integer ambiguityId;

    /**
     * Creates an API ambiguity's identity.
     *
     * @param apiClass the API class for which the ambiguity can
     * occur. Must not be <code>null</code>.
     *
     * @param apiMethodName the name of the API method for which the
     * ambiguity can occur. Must not be <code>null</code> or an empty
     * string, otherwise an exception is thrown.
     *
     * @param apiMethodSignature the signature of the API method for
     * which the ambiguity can occur. Must not be <code>null</code> and
     * all of its elements must not be <code>null</code>, otherwise
     * an exception is thrown.
     *
     * @param ambiguityTypeName the name of the type of the ambiguity.
     * Must not be <code>null</code> or an empty string, otherwise an
     * exception is thrown.
     *
     * @param ambiguityId the ID of the ambiguity to which this
     * identity relates, or <code>null</code> if no ID is being
     * specified. Must not be negative, otherwise an exception is
     * thrown.
     */
    public ApiAmbiguityIdentity(Class<?> apiClass, String apiMethodName,
                    Class<?>[] apiMethodSignature, String ambiguityTypeName,
                    Integer ambiguityId) {

        // Validate the method arguments.
        if (apiClass == null) {
            NullArgumentException nullArgumentException =
                    new NullArgumentException("apiClass");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        if (apiMethodName == null) {
            NullArgumentException nullArgumentException =
                    new NullArgumentException("apiMethodName");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        // The null checks come before the blank-name check so that each failure reports the most
        // specific exception.
        if (apiMethodSignature == null) {
            NullArgumentException nullArgumentException =
                    new NullArgumentException("apiMethodSignature");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        if (StringUtilities.isEmptyOrBlank(apiMethodName)) {
            EmptyStringArgumentException emptyStringArgumentException =
                    new EmptyStringArgumentException("apiMethodName");
            LoggingUtilities.logThrow(emptyStringArgumentException,
                            Level.FINE);
            throw emptyStringArgumentException;
        }

        // Create a defensive copy of the apiMethodSignature array
        // argument to protect against its clients subsequently
        // modifying the array.
        Class<?>[] newApiMethodSignature =
                apiMethodSignature.clone();
        // The scan runs over the clone, so a caller changing its array during or after
        // construction cannot slip a null element past it.
        for (int i = 0; i < newApiMethodSignature.length; ++i) {
            if (newApiMethodSignature[i] == null) {
                NullArgumentElementException nullArgumentElementException =
                        new NullArgumentElementException(
                                "apiMethodSignature",
                                i);
                LoggingUtilities.logThrow(nullArgumentElementException,
                                Level.FINE);
                throw nullArgumentElementException;
            }
        }

        if (ambiguityTypeName == null) {
            NullArgumentException nullArgumentException =
                    new NullArgumentException("ambiguityTypeName");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        if (StringUtilities.isEmptyOrBlank(ambiguityTypeName)) {
            EmptyStringArgumentException emptyStringArgumentException =
                    new EmptyStringArgumentException("ambiguityTypeName");
            LoggingUtilities.logThrow(emptyStringArgumentException,
                            Level.FINE);
            throw emptyStringArgumentException;
        }

        // Null means no ID; only a present negative value is refused, and zero is accepted.
        if ((ambiguityId != null) && (ambiguityId < 0)) {
            IllegalArgumentException illegalArgumentException =
                new IllegalArgumentException(
                        MESSAGES.getMessage(
                                "NEGATIVE_AMBIGUITY_ID", ambiguityId));
            LoggingUtilities.logThrow(illegalArgumentException, Level.FINE);
            throw illegalArgumentException;
        }

        /* Store the validated data. */
        this.ambiguityTypeName = ambiguityTypeName;
        // Fields are assigned only after every check has passed, so a failed construction never
        // yields a partly filled identity.
        this.apiClass = apiClass;
        this.apiMethodName = apiMethodName;
        this.apiMethodSignature = newApiMethodSignature;
        this.ambiguityId = ambiguityId;
    }

    /**
     * Returns a string representation of this API ambiguity's identity.
     * <p>
     * The string is the configuration property name for an {@link
     * ApiAmbiguityOptionEnum API ambiguity option} (see {@link
     * PropertyNames}), with the leading "com.solvadex.obmimic.ambiguity."
     * removed.
     */
    @Override
    public String toString() {

        // The fixed package prefix is cut off by length, which assumes every property name built
        // here starts with exactly that text.
        return PropertyNames.constructApiAmbiguityPropertyName(getApiClass(), getApiMethodName(),
                getApiMethodSignature(), getAmbiguityTypeName(), getAmbiguityId())
                .substring("com.solvadex.obmimic.ambiguity.".length());
    }

    /**
     * {@inheritDoc}
     * <p>
     * Two API ambiguity identities are equal if they are of the same
     * class and all of these hold:
     * <ul><li><code>object1.apiClass
                   .equals(object2.apiClass)</code>; and</li>
           <li><code>object1.apiMethodName
                   .equals(object2.apiMethodName)</code>; and</li>
           <li><code>Arrays.deepEquals(object1.apiMethodSignature,
                   object2.apiMethodSignature)</code>; and</li>
           <li><code>object1.ambiguityTypeName
                   .equals(object2.ambiguityTypeName)</code>; and</li>
           <li>the ambiguity IDs are equal or both
                   <code>null</code>.</li></ul>
     */
    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (other == null)
            return false;
        // Comparing runtime classes rather than using instanceof keeps equals symmetric if this
        // class is subclassed.
        if (other.getClass() != this.getClass())
            return false;

        // The argument is of the right type.  Do the equality check.
        final ApiAmbiguityIdentity that = (ApiAmbiguityIdentity) other;

        if (!ObjectUtilities.equals(this.apiClass, that.apiClass))
            return false;
        if (!ObjectUtilities.equals(this.apiMethodName, that.apiMethodName))
            return false;
        // deepEquals compares the signature element by element; plain equals on arrays would only
        // compare references.
        if (!Arrays.deepEquals(this.apiMethodSignature, that.apiMethodSignature))
            return false;
        if (!ObjectUtilities.equals(this.ambiguityTypeName, that.ambiguityTypeName))
            return false;
        // Two identities without an ID are equal here, while one with ID zero and one without are
        // not.
        if (!ObjectUtilities.equals(this.ambiguityId, that.ambiguityId))
            return false;

        return true;
    }

    @Override
    public int hashCode() {

        // Uses the same five fields as equals, so identities that are equal hash the same.
        return ObjectUtilities.calculateStandardHashCode(0, apiClass, apiMethodName, apiMethodSignature,
                ambiguityTypeName, ambiguityId);
    }

    /**
     * Gets the API class for which the ambiguity can occur.
     *
     * @return the API class. Never <code>null</code>.
     */
    public Class<?> getApiClass() {

        return this.apiClass;
    }

    /**
     * Gets the name of the API method for which the ambiguity can
     * occur.
     *
     * @return the API method name. Never <code>null</code> or an empty
     * string.
     */
    public String getApiMethodName() {

        return this.apiMethodName;
    }

    /**
     * Gets a clone of the signature of the API method for which the
     * ambiguity can occur.
     *
     * @return the API method signature. Never <code>null</code> and never
     * contains <code>null</code> elements.
     */
    public Class<?>[] getApiMethodSignature() {

        // A clone is returned so callers cannot change the stored signature.
        return this.apiMethodSignature.clone();
    }

    /**
     * Gets the name of the type of the ambiguity.
     *
     * @return the ambiguity type name. Never <code>null</code> or an
     * empty string.
     */
    public String getAmbiguityTypeName() {

        return this.ambiguityTypeName;
    }

    /**
     * Gets the ID of the ambiguity.
     *
     * @return the ambiguity ID. Never negative. This is zero or a
     * positive integer, or <code>null</code> if there is no
     * ambiguity ID for this instance of the API ambiguity.
     */
    public Integer getAmbiguityId() {

        return this.ambiguityId;
    }
}
