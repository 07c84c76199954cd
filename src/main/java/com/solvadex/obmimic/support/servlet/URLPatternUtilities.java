package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * Utilities for the URL patterns of servlet and filter mappings, following
 * the servlet specification's rules for mappings (Servlet 3.1, section 12.2).
 *
 * <p>
 * A URL pattern is one of:
 * </p>
 * <ul>
 * <li>a <em>path mapping</em> pattern: starts with "/" and ends with "/*"
 * (e.g. "/catalog/*", or "/*" for every path);</li>
 * <li>an <em>extension mapping</em> pattern: starts with "*." (e.g.
 * "*.jsp");</li>
 * <li>the <em>default servlet</em> pattern: "/" alone;</li>
 * <li>an <em>exact</em> pattern: any other string starting with "/" (e.g.
 * "/catalog/index.html").</li>
 * </ul>
 * <p>
 * Apart from the "/*" ending of a path mapping and the "*." start of an
 * extension mapping, a pattern may not contain "*". Patterns are matched
 * against context-relative paths (starting with "/", without query string),
 * case-sensitively.
 * </p>
 */
public final class URLPatternUtilities {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    URLPatternUtilities.class);

    /**
     * The path separator, and the whole of the default servlet pattern.
     */
    private static final String SEPARATOR = "/";

    /**
     * The ending of a path mapping pattern.
     */
    private static final String PATH_MAPPING_SUFFIX = "/*";

    /**
     * The start of an extension mapping pattern.
     */
    private static final String EXTENSION_MAPPING_PREFIX = "*.";

    /**
     * The wildcard character.
     */
    private static final String WILDCARD = "*";

    /**
     * Not instantiable.
     */
    private URLPatternUtilities() {
    }

    /**
     * Checks that a URL pattern is valid.
     *
     * @param urlPattern the URL pattern. Must not be null.
     *
     * @throws NullArgumentException if {@code urlPattern} is null.
     * @throws InvalidURLPatternException if {@code urlPattern} is not a path
     *         mapping, extension mapping, default servlet or exact pattern.
     */
    public static void validateURLPattern(final String urlPattern) {
        checkNotNull(urlPattern, "urlPattern");
        // Each valid pattern is of exactly one kind. "/" is excluded from exact patterns, and a
        // "*" can only appear in path or extension mappings. An empty string, or one like "abc",
        // fits none of the kinds and is rejected.
        if (!isPathMappingPattern(urlPattern)
                && !isExtensionMappingPattern(urlPattern)
                && !isDefaultServletPattern(urlPattern)
                && !isExactPattern(urlPattern)) {
            final InvalidURLPatternException e = new InvalidURLPatternException(
                    MESSAGES.getMessage("INVALID_URL_PATTERN", urlPattern));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * Determines whether a URL pattern is an exact pattern: a string that
     * starts with "/", is not "/" alone and contains no "*".
     *
     * @param urlPattern the URL pattern. Must not be null.
     *
     * @return true if the pattern is an exact pattern, false otherwise.
     *
     * @throws NullArgumentException if {@code urlPattern} is null.
     */
    public static boolean isExactPattern(final String urlPattern) {
        checkNotNull(urlPattern, "urlPattern");
        // "/" is excluded so that the default servlet pattern is never also an exact pattern.
        return urlPattern.startsWith(SEPARATOR)
                && !urlPattern.equals(SEPARATOR)
                && !urlPattern.contains(WILDCARD);
    }

    /**
     * Determines whether a URL pattern is a path mapping pattern: a string
     * that starts with "/" and ends with "/*", with no other "*".
     *
     * @param urlPattern the URL pattern. Must not be null.
     *
     * @return true if the pattern is a path mapping pattern, false otherwise.
     *
     * @throws NullArgumentException if {@code urlPattern} is null.
     */
    public static boolean isPathMappingPattern(final String urlPattern) {
        checkNotNull(urlPattern, "urlPattern");
        return urlPattern.startsWith(SEPARATOR)
                && urlPattern.endsWith(PATH_MAPPING_SUFFIX)
                && !getPathMappingPrefix(urlPattern).contains(WILDCARD);
    }

    /**
     * Determines whether a URL pattern is an extension mapping pattern: "*."
     * followed by a non-empty extension that contains neither "/" nor "*".
     *
     * @param urlPattern the URL pattern. Must not be null.
     *
     * @return true if the pattern is an extension mapping pattern, false
     *         otherwise.
     *
     * @throws NullArgumentException if {@code urlPattern} is null.
     */
    public static boolean isExtensionMappingPattern(final String urlPattern) {
        checkNotNull(urlPattern, "urlPattern");
        if (!urlPattern.startsWith(EXTENSION_MAPPING_PREFIX)) {
            return false;
        }
        final String extension =
                urlPattern.substring(EXTENSION_MAPPING_PREFIX.length());
        // "*." alone gives an empty extension and is rejected, as is "*.a/b".
        return (extension.length() > 0)
                && !extension.contains(SEPARATOR)
                && !extension.contains(WILDCARD);
    }

    /**
     * Determines whether a URL pattern is the default servlet pattern "/".
     *
     * @param urlPattern the URL pattern. Must not be null.
     *
     * @return true if the pattern is "/", false otherwise.
     *
     * @throws NullArgumentException if {@code urlPattern} is null.
     */
    public static boolean isDefaultServletPattern(final String urlPattern) {
        checkNotNull(urlPattern, "urlPattern");
        return urlPattern.equals(SEPARATOR);
    }

    /**
     * Determines whether a URL pattern matches a context-relative path.
     *
     * <p>
     * An exact pattern matches only the identical path. A path mapping
     * pattern "/x/*" matches "/x" and every path starting with "/x/" ("/*"
     * matches every path). An extension mapping pattern "*.ext" matches every
     * path whose last segment ends with ".ext". The default servlet pattern
     * "/" matches every path (it is the mapping used when no other mapping
     * matches).
     * </p>
     *
     * @param urlPattern the URL pattern. Must not be null and must be valid.
     * @param contextRelativePath the context-relative path. Must not be null.
     *
     * @return true if the pattern matches the path, false otherwise.
     *
     * @throws NullArgumentException if either argument is null.
     * @throws InvalidURLPatternException if {@code urlPattern} is not valid.
     */
    public static boolean isMatch(final String urlPattern,
            final String contextRelativePath) {
        // The pattern is validated first, so an invalid pattern always throws and never simply
        // fails to match.
        validateURLPattern(urlPattern);
        checkNotNull(contextRelativePath, "contextRelativePath");

        // This is checked first because "/" matches every path, including one that another kind of
        // pattern would reject.
        if (isDefaultServletPattern(urlPattern)) {
            return true;
        }
        if (isPathMappingPattern(urlPattern)) {
            final String prefix = getPathMappingPrefix(urlPattern);
            // "/x/*" matches "/x" itself and anything below it, but not "/xy".
            return contextRelativePath.equals(prefix)
                    || contextRelativePath.startsWith(prefix + SEPARATOR);
        }
        if (isExtensionMappingPattern(urlPattern)) {
            // If there is no "/", lastIndexOf gives -1 and +1 makes the whole path the last
            // segment. substring(1) turns "*.jsp" into ".jsp".
            final String lastSegment = contextRelativePath.substring(
                    contextRelativePath.lastIndexOf(SEPARATOR) + 1);
            // The "*" stands for at least the part of the last segment before the ".", so
            // "*.jsp" matches "/a/b.jsp" but not "/a.jsp/b".
            return lastSegment.endsWith(urlPattern.substring(1));
        }
        // An exact pattern matches only an identical path, compared case-sensitively.
        return urlPattern.equals(contextRelativePath);
    }

    /**
     * Returns the servlet path that a URL pattern gives for a context-relative
     * path that it matches.
     *
     * <p>
     * For a path mapping pattern "/x/*" this is "/x" (the empty string for
     * "/*"), the rest of the path being the path info. For exact, extension
     * mapping and default servlet patterns it is the whole path (with no path
     * info).
     * </p>
     *
     * @param urlPattern the URL pattern. Must not be null and must be valid.
     * @param contextRelativePath the context-relative path. Must not be null.
     *
     * @return the servlet path. Never null.
     *
     * @throws NullArgumentException if either argument is null.
     * @throws InvalidURLPatternException if {@code urlPattern} is not valid.
     * @throws IllegalArgumentException if the pattern does not match the path.
     */
    public static String match(final String urlPattern,
            final String contextRelativePath) {
        if (!isMatch(urlPattern, contextRelativePath)) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("URL_PATTERN_DOES_NOT_MATCH_PATH",
                            urlPattern, contextRelativePath));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (isPathMappingPattern(urlPattern)) {
            return getPathMappingPrefix(urlPattern);
        }
        return contextRelativePath;
    }

    /**
     * Returns a path mapping pattern without its "/*" ending.
     *
     * @param urlPattern a pattern ending with "/*".
     *
     * @return the pattern's prefix (e.g. "/x" for "/x/*", "" for "/*").
     */
    private static String getPathMappingPrefix(final String urlPattern) {
        return urlPattern.substring(0,
                urlPattern.length() - PATH_MAPPING_SUFFIX.length());
    }

    /**
     * Throws a {@link NullArgumentException} if an argument is null.
     *
     * @param argument the argument's value.
     * @param name the argument's name.
     */
    private static void checkNotNull(final Object argument,
            final String name) {
        // The exception is logged at FINE before it is thrown.
        if (argument == null) {
            final NullArgumentException e = new NullArgumentException(name);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
}
