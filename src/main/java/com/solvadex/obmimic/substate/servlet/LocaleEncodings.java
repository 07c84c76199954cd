package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Maps locale identifiers of the form "language" or "language_country" (for example "fr" or
 * "fr_CA") to character encoding names. Keys are matched exactly, while values are compared
 * ignoring case in equals and hashCode.
 */
public class LocaleEncodings extends AbstractMimicState {

    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(LocaleEncodings.class);

    /**
     * Locale.getISOLanguages gives lower-case two-letter codes, and getISOCountries gives
     * upper-case ones. contains() is case-sensitive, so "EN" or "en_us" fail validation.
     */
    private static final List<String> LANGUAGE_CODES = Arrays
        .asList(Locale.getISOLanguages());

    private static final List<String> COUNTRY_CODES = Arrays
        .asList(Locale.getISOCountries());

    private static final String LOCALE_IDENTIFIER_SEPARATOR = "_";

    private final Map<String, String> localeEncodingMappings =
        new HashMap<String, String>();

    // Public methods.

    /**
     * Removes all locale encoding mappings, and also resets any
     * and all other state to its defaults.
     */
    public void clear() {
        copyFrom(new LocaleEncodings());
    }

    public boolean isEmpty() {
        return localeEncodingMappings.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(final MimicState source) {
        validateCopyFromArgument(source);
        if (source != this) {
            // Copy any super-class state.
            super.copyFrom(source);

            // Copy state.
            final LocaleEncodings castSource = ClassUtilities
                .castKnownInstance(LocaleEncodings.class, source);

            localeEncodingMappings.clear();
            // Keys and values are immutable Strings, so copying the entries is enough.
            localeEncodingMappings.putAll(castSource.localeEncodingMappings);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean internalEquals(final Object obj) {
        if (!super.internalEquals(obj)) {
            return false;
        }
        final LocaleEncodings rhs = (LocaleEncodings) obj;

        final Set<String> localeIdentifiers = localeEncodingMappings.keySet();
        // Keys must match exactly. Only the values, checked below, are compared ignoring case, so
        // "UTF-8" equals "utf-8".
        if (!localeIdentifiers.equals(rhs.localeEncodingMappings.keySet())) {
            return false;
        }

        for (final String localeIdentifier : localeIdentifiers) {
            if (!StringUtilities.equalsIgnoreCase(
                localeEncodingMappings.get(localeIdentifier),
                rhs.localeEncodingMappings.get(localeIdentifier)
            )) {
                return false;
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // We need to compare the keys of localeEncodingMappings case-sensitively
        // and the values case-insensitively.
        //
        // So we create a new map with lower-case values and compare that.
        Map<String, String> lowerCaseLocaleEncodingMappings =
            new HashMap<String, String>();
        // Values are lower-cased before hashing so that instances that are equal despite
        // differently cased values also hash equally.
        for (final Map.Entry<String, String> entry
            : localeEncodingMappings.entrySet()) {
            lowerCaseLocaleEncodingMappings.put(
                entry.getKey(), entry.getValue().toLowerCase(Locale.getDefault()));
        }
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), lowerCaseLocaleEncodingMappings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder localEncodingsString = new StringBuilder();
        if (size() > 0) {
            localEncodingsString.append(' ');
            // The set is a HashSet copy, so the output order is unspecified.
            for (final String localeIdentifier : getMappedLocaleIdentifiers()) {
                if (localEncodingsString.length() > 1) {
                    localEncodingsString.append(',');
                    localEncodingsString.append(' ');
                }
                final String charEncodingName =
                    getCharEncodingNameForLocaleIdentifier(localeIdentifier);
                // Both the map keys and map values are quoted.
                localEncodingsString.append("\"" + localeIdentifier + "\"");
                localEncodingsString.append('=');
                localEncodingsString.append("\"" + charEncodingName + "\"");
            }
            localEncodingsString.append(' ');
        }
        return super.toString() + "{" + localEncodingsString + "}";
    }

    /**
     * Returns the number of mappings from locale identifiers
     * to character encoding names.
     * 
     * @return The number of mappings from locale identifiers
     *     to character encoding names.
     */
    public int size() { return localeEncodingMappings.size(); }

    /**
     * Returns an unmodifiable set containing all the locale
     * identifiers for which character encoding names are mapped.
     * 
     * @return An unmodifiable set containing all the locale
     *     identifiers for which character encoding names are mapped,
     *     or an empty set if there are no mappings.  Never returns null.
     */
    public Set<String> getMappedLocaleIdentifiers() {
        return Collections
            .unmodifiableSet(new HashSet<String>(localeEncodingMappings.keySet()));
    }

    /**
     * Sets the name of the character encoding to be associated with the
     * specified locale identifier.  Any previous association will be replaced.
     * 
     * @param localeIdentifier The locale identifier.  Must not be null.
     * @param charEncodingName The name of the character encoding to be
     *     associated with the locale identifier.
     *     Must not be null, empty or consist only of white space.
     * @throws IllegalArgumentException if localeIdentifier is not a valid
     *     locale identifier.
     */
    public void setCharEncodingNameForLocaleIdentifier(
        final String localeIdentifier, final String charEncodingName
    ) {
        validateLocaleIdentifier(localeIdentifier);
        validateCharEncodingName(charEncodingName);

        // The identifier is stored exactly as given, so this replaces only a mapping with the
        // identical key.
        localeEncodingMappings.put(localeIdentifier, charEncodingName);
    }

    public String getCharEncodingNameForLocale(final Locale locale) {
        if (locale == null) {
            final NullArgumentException e =
                new NullArgumentException("locale");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Without a language there can be no valid identifier, so null is returned without
        // validating or looking up anything.
        final String language = locale.getLanguage(); // could be the empty string.
        if (language.length() < 1) {
            return null;
        }
        final String country  = locale.getCountry();  // could be the empty string.

        // Builds "language" or "language_country"; any variant is ignored. For example,
        // Locale("fr", "CA") gives "fr_CA". A language or country not in the ISO lists makes the
        // lookup throw IllegalArgumentException.
        final StringBuilder localeIdentifier = new StringBuilder();
        localeIdentifier.append(language);
        if (country.length() > 0) {
            localeIdentifier.append(LOCALE_IDENTIFIER_SEPARATOR);
            localeIdentifier.append(country);
        }

        return getCharEncodingNameForLocaleIdentifier(localeIdentifier.toString());
    }

    /**
     * Returns the name of the character encoding associated with the
     * specified locale identifier.
     * 
     * @param localeIdentifier The locale identifier.  Must not be null.
     * @return The name of the character encoding associated with the
     *     locale identifer, or null if no such association exists.
     * @throws IllegalArgumentException if localeIdentifier is not a valid
     *     locale identifier.
     */
    public String getCharEncodingNameForLocaleIdentifier(
        final String localeIdentifier
    ) {
        validateLocaleIdentifier(localeIdentifier);
        String charEncodingName = localeEncodingMappings.get(localeIdentifier);

        // Fall back to any mapping for the language part alone.
        if (charEncodingName == null
            && localeIdentifier.contains(LOCALE_IDENTIFIER_SEPARATOR)
        ) {
            // Validation has already allowed at most one separator, so the first part is the
            // language.
            final String[] localeIdentifierParts =
                localeIdentifier.split(LOCALE_IDENTIFIER_SEPARATOR);
            charEncodingName = localeEncodingMappings.get(localeIdentifierParts[0]);
        }

        return charEncodingName;
    }

    /**
     * Removes any character encoding to be associated with the specified
     * locale identifier.
     * 
     * @param localeIdentifier The locale identifier.  Must not be null.
     * @throws IllegalArgumentException if localeIdentifier is not a valid
     *     locale identifier.
     */
    public void removeCharEncodingForLocaleIdentifier(
        final String localeIdentifier
    ) {
        validateLocaleIdentifier(localeIdentifier);
        // Removes only the exact identifier. Unlike the lookup there is no fallback, so removing
        // "fr_CA" leaves "fr" mapped.
        localeEncodingMappings.remove(localeIdentifier);
    }

    // Private methods.

    private void validateLocaleIdentifier(final String localeIdentifier) {
        if (localeIdentifier == null) {
            final NullArgumentException e =
                new NullArgumentException("localeIdentifier");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(localeIdentifier)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("localeIdentifier");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // With limit 2, everything after the first separator is treated as the country.
        // "en_US_POSIX" therefore fails because "US_POSIX" is not a country code, and "en_" fails
        // on its empty country.
        final String[] localeIdentifierParts =
            localeIdentifier.split(LOCALE_IDENTIFIER_SEPARATOR, 2);

        final String language = localeIdentifierParts[0];
        if (!LANGUAGE_CODES.contains(language)) {
            final String message = MESSAGES.getMessage(
                "LOCALE_IDENTIFIER_INVALID_LANGUAGE",
                localeIdentifier, language);
            final IllegalArgumentException e =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // An identifier with no separator is a language-only identifier.
        if (localeIdentifierParts.length > 1) {
            final String country  = localeIdentifierParts[1];
            if (!COUNTRY_CODES.contains(country)) {
                final String message = MESSAGES.getMessage(
                    "LOCALE_IDENTIFIER_INVALID_COUNTRY",
                    localeIdentifier, country);
                final IllegalArgumentException e =
                    new IllegalArgumentException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
    }

    private void validateCharEncodingName(final String charEncodingName) {
        // Only checks for non-null, non-blank names; whether the name
        // corresponds to an actual character encoding is not checked.
        if (charEncodingName == null) {
            final NullArgumentException e =
                new NullArgumentException("charEncodingName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(charEncodingName)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("charEncodingName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

}
