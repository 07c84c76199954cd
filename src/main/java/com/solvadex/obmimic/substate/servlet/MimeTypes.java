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

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Maps filename extensions, without a dot, to MIME types. Extensions are matched exactly and
 * case-sensitively, while values are compared ignoring case in equals and hashCode.
 */
public class MimeTypes extends AbstractMimicState {

    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(MimeTypes.class);

    private final Map<String, String> mimeTypeMappings =
        new HashMap<String, String>();

    // Public methods.

    /**
     * Removes all mappings from filename extension to MIME type,
     * and also resets any and all other state to its defaults.
     */
    public void clear() {
        copyFrom(new MimeTypes());
    }

    public boolean isEmpty() {
        return mimeTypeMappings.isEmpty();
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
            final MimeTypes castSource = ClassUtilities
                .castKnownInstance(MimeTypes.class, source);

            mimeTypeMappings.clear();
            // Keys and values are immutable Strings, so copying the entries is enough.
            mimeTypeMappings.putAll(castSource.mimeTypeMappings);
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
        final MimeTypes rhs = (MimeTypes) obj;

        final Set<String> filenameExtensions = mimeTypeMappings.keySet();
        // Extensions must match exactly. Only the MIME types, checked below, are compared ignoring
        // case, so "text/html" equals "TEXT/HTML".
        if (!filenameExtensions.equals(rhs.mimeTypeMappings.keySet())) {
            return false;
        }

        for (final String filenameExtension : filenameExtensions) {
            if (!StringUtilities.equalsIgnoreCase(
                mimeTypeMappings.get(filenameExtension),
                rhs.mimeTypeMappings.get(filenameExtension)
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
        // We need to compare the keys of mimeTypeMappings case-sensitively
        // and the values case-insensitively.
        //
        // So we create a new map with lower-case values and compare that.
        Map<String, String> lowerCaseMimeTypeMappings =
            new HashMap<String, String>();
        // Values are lower-cased before hashing so that instances that are equal despite
        // differently cased MIME types also hash equally.
        for (final Map.Entry<String, String> entry
            : mimeTypeMappings.entrySet()) {
            lowerCaseMimeTypeMappings.put(
                entry.getKey(), entry.getValue().toLowerCase(Locale.getDefault()));
        }
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), lowerCaseMimeTypeMappings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder mimeTypesString = new StringBuilder();
        if (size() > 0) {
            mimeTypesString.append(' ');
            // The set is a HashSet copy, so the output order is unspecified.
            for (final String filenameExtension : getMappedExtensions()) {
                if (mimeTypesString.length() > 1) {
                    mimeTypesString.append(',');
                    mimeTypesString.append(' ');
                }
                final String mimeType =
                    getMimeTypeForExtension(filenameExtension);
                // Both the map keys and map values are quoted.
                mimeTypesString.append("\"" + filenameExtension + "\"");
                mimeTypesString.append('=');
                mimeTypesString.append("\"" + mimeType + "\"");
            }
            mimeTypesString.append(' ');
        }
        return super.toString() + "{" + mimeTypesString + "}";
    }

    /**
     * Returns the number of mappings from filename extensions
     * to MIME types.
     * 
     * @return The number of mappings from filename extensions
     *     to MIME types.
     */
    public int size() { return mimeTypeMappings.size(); }

    /**
     * Returns an unmodifiable set containing all the filename extensions
     * for which MIME types are mapped.
     * 
     * @return An unmodifiable set containing all the filename extensions
     *     for which MIME types are mapped, or an empty set if there
     *     are no mappings.  Never returns null.
     */
    public Set<String> getMappedExtensions() {
        return Collections
            .unmodifiableSet(new HashSet<String>(mimeTypeMappings.keySet()));
    }

    /**
     * Sets a MIME type to be mapped to the specified filename extension.
     * Any previous mapping will be replaced.
     * 
     * @param filenameExtension The filename extension.  Must not be null,
     *     empty or consist only of white space.  Must not contain a dot (".").
     * @param mimeType The MIME type to be mapped to the filename extension.
     *     Must not be null, empty or consist only of white space.
     * @throws IllegalArgumentException if filenameExtension contains a dot
     *     (".").
     */
    public void setMimeTypeForExtension(
        final String filenameExtension, final String mimeType
    ) {
        validateFilenameExtension(filenameExtension);
        validateMimeType(mimeType);
        // The extension is stored as given, so "html" and "HTML" are separate mappings.
        mimeTypeMappings.put(filenameExtension, mimeType);
    }

    /**
     * Returns the MIME type mapped to the specified filename extension.
     * 
     * @param filenameExtension The filename extension to be mapped.
     *     Must not be null, empty or consist only of white space.  Must not
     *     contain a dot (".").
     * @return The mapped MIME type, or null if no MIME type is mapped
     *     to the file extension.
     * @throws IllegalArgumentException if filenameExtension contains a dot
     *     (".").
     */
    public String getMimeTypeForExtension(final String filenameExtension) {
        validateFilenameExtension(filenameExtension);
        return mimeTypeMappings.get(filenameExtension);
    }

    /**
     * Returns the MIME type mapped to the specified filename.
     * 
     * @param filename The filename. Must not be null, empty or consist only
     *     of white space.
     * @return The mapped MIME type, or null if no MIME type is mapped
     *     to the filename.
     */
    public String getMimeTypeForFilename(final String filename) {
        if (filename == null) {
            final NullArgumentException e =
                new NullArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(filename)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Scans every mapping. Because extensions contain no dot, at most one can match. For
        // example, "index.html" matches "html", while "INDEX.HTML", or a bare "html" with no dot,
        // matches nothing.
        for (final String filenameExtension : mimeTypeMappings.keySet()) {
            if (filename.endsWith("." + filenameExtension)) {
                return mimeTypeMappings.get(filenameExtension);
            }
        }
        return null;
    }

    /**
     * Removes any MIME type mapped to the specified filename extension.
     * 
     * @param filenameExtension The filename extension.  Must not be null,
     *     empty or consist only of white space.  Must not contain a dot (".").
     * @throws IllegalArgumentException if filenameExtension contains a dot
     *     (".").
     */
    public void removeMimeTypeForExtension(final String filenameExtension) {
        validateFilenameExtension(filenameExtension);
        // Removes only the exact, case-sensitive extension.
        mimeTypeMappings.remove(filenameExtension);
    }

    // Private methods.

    private void validateFilenameExtension(final String filenameExtension) {
        if (filenameExtension == null) {
            final NullArgumentException e =
                new NullArgumentException("filenameExtension");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(filenameExtension)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("filenameExtension");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Rejecting dots also keeps getMimeTypeForFilename unambiguous. "gz" and "tar.gz" could
        // both match "a.tar.gz", but only "gz" can be stored.
        if (filenameExtension.contains(".")) {
            // Only simple filename extensions, without any dot, are accepted.
            final String message = MESSAGES.getMessage(
                "FILENAME_EXTENSION_EMBEDDED_DOT", filenameExtension);
            final IllegalArgumentException e = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    private void validateMimeType(final String mimeType) {
        if (mimeType == null) {
            final NullArgumentException e = new NullArgumentException("mimeType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(mimeType)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("mimeType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

}
