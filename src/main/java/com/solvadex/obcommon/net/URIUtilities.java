package com.solvadex.obcommon.net;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

/**
 * This utility class provides methods to work with {@link URI URIs}.
 * <p>
 * This class is safe for use by multiple concurrent threads.
 */
public final class URIUtilities {

    /**
     * Private constructor, to prevent instantiation of this class.
     */
    private URIUtilities() {
    }

    /**
     * Find out if the specified string is a non-relative URI.
     * <p>
     * Internally, this method parses the specified string into a
     * {@link URI}, and it returns the result of the parsed URI's
     * {@link URI#isAbsolute() isAbsolute()} method. As a special case, if
     * the specified URI cannot be parsed into a {@code URI}, this method
     * checks if the part of the URI before the first "/" contains a ":",
     * so that the check also works for absolute filesystem paths on
     * Microsoft Windows.
     * @param uri The URI to check.
     * @return <code>true</code> if the specified URI is absolute;
     *         <code>false</code> otherwise.
     * @throws NullArgumentException if <code>uri</code> is <code>null</code>.
     */
    public static boolean isAbsoluteURI(String uri) {
        if (uri == null) {
            final NullArgumentException e =
                new NullArgumentException("uri");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        try {
            final URI parsedURI = new URI(uri);
            return parsedURI.isAbsolute();
        } catch (final URISyntaxException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            // Check for absolute filesystem URIs, like "C:\dir" on
            // Microsoft Windows.
            final int firstSlashIndex = uri.indexOf('/');
            final String maybeSchemeName;
            if (firstSlashIndex < 0) {
                // With no slash the whole string is checked, so any colon anywhere makes the
                // result true.
                maybeSchemeName = uri;
            } else {
                maybeSchemeName = uri.substring(0, firstSlashIndex);
            }
            final boolean result = maybeSchemeName.contains(":");
            return result;
        }
    }

    /**
     * Determine the base URI for the specified URI. The base URI comprises
     * the scheme name, "://" and the authority.
     * <p>
     * Internally, this method parses the specified string into a
     * {@link URI}, takes the scheme name and the raw authority of the
     * parsed URI and concatenates them with "://" in between. As a special
     * case, if the specified URI cannot be parsed into a {@code URI}, this
     * method looks for "://" and returns everything up to the next "/"
     * after it (or the whole URI if there is no such "/").
     * @param uri The URI to check.
     * @return The base URI; or <code>null</code> if the specified URI
     *         has no authority or no scheme name.
     * @throws NullArgumentException if <code>uri</code> is <code>null</code>.
     */
    public static String getBaseURI(String uri) {
        if (uri == null) {
            final NullArgumentException e =
                new NullArgumentException("uri");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final String schemeNameEndMarker = "://";
        try {
            final URI parsedURI = new URI(uri);
            final String schemeName = parsedURI.getScheme();
            // The raw authority keeps percent-escapes as written, so the returned base matches the
            // input text rather than a decoded form.
            final String authority = parsedURI.getRawAuthority();
            // A URI like "mailto:x@y" has a scheme but no authority, and a relative one has
            // neither; both give null rather than a partial base.
            if (schemeName == null || authority == null) {
                return null;
            }
            return schemeName + schemeNameEndMarker + authority;
        } catch (final URISyntaxException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final int schemeNameEndMarkerIndex =
                uri.indexOf(schemeNameEndMarker);
            if (schemeNameEndMarkerIndex < 0) {
                return null;
            }
            // The search for "/" starts just after "://", so the slashes of the marker itself are
            // never taken as the end of the authority.
            final int authorityEndMarkerIndex = uri.indexOf(
                '/', schemeNameEndMarkerIndex + schemeNameEndMarker.length());
            if (authorityEndMarkerIndex < 0) {
                return uri;
            }
            return uri.substring(0, authorityEndMarkerIndex);
        }
    }

}
