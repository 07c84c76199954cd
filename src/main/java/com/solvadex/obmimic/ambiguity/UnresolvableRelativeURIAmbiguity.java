package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified a relative
 * <code>URI</code> which cannot be converted into a complete
 * <code>URI</code> because it is unclear how it should be resolved.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type may include, as the first extra ambiguity
 * description, the relative path originally specified, surrounded with single
 * quotes, provided it was set using {@link #setPath(String)}.
 * </p>
 * <p>
 * This API ambiguity type may include, as the second extra ambiguity
 * description, surrounded with single quotes, the path that the relative
 * <code>URI</code> was being resolved against, provided it was set using
 * {@link #setBasePath(String)}.
 * </p>
 */
public class UnresolvableRelativeURIAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(UnresolvableRelativeURIAmbiguity.class);

    /**
     * The base path the relative <code>URI</code> was being resolved against.
     */
    private String basePath = null;

    /**
     * The relative <code>URI</code>'s path.
     */
    private String path = null;

    /**
     * Sets the relative <code>URI</code>'s path.
     *
     * @param newPath
     *            the path.
     *
     * @throws NullArgumentException
     *             if {@code newPath} is {@code null}.
     *
     * @see #getPath()
     */
    public void setPath(final String newPath) {
        // Null is rejected because null marks "not set". Empty strings are accepted.
        if (newPath == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        path = newPath;
    }

    /**
     * Gets the relative <code>URI</code>'s path.
     *
     * @return the relative path, if it has been set previously using
     *         {@link #setPath(String)}&#32;; {@code null}&#32;if it has not
     *         been set.
     *
     * @see #setPath(String)
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the base path the relative <code>URI</code> was being resolved
     * against.
     *
     * @param newBasePath
     *            the base path.
     *
     * @throws NullArgumentException
     *             if {@code newBasePath} is {@code null}.
     *
     * @see #getBasePath()
     */
    public void setBasePath(final String newBasePath) {
        // The same rule applies to the base path: null is refused and empty is allowed.
        if (newBasePath == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newBasePath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        basePath = newBasePath;
    }

    /**
     * Gets the base path the relative <code>URI</code> was being resolved
     * against.
     *
     * @return the base path, if it has been set previously using
     *         {@link #setBasePath(String)}&#32;; {@code null}&#32;if it has not
     *         been set.
     *
     * @see #setBasePath(String)
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation includes, as the first extra ambiguity description
     * (if this particular value has been set), the relative path originally
     * specified, surrounded with single quotes.
     * </p>
     * <p>
     * </p>
     * <p>
     * This implementation includes, as the second extra ambiguity description
     * (if this particular value has been set), the path that the relative
     * <code>URI</code> was being resolved against, surrounded with single
     * quotes.
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if the path
     *         and the base path have not been set.
     *
     * @see #setPath(String)
     * @see #setBasePath(String)
     */
    @Override
    protected String getAdditionalDescription() {
        // Null is returned only when both values are unset. Either value alone still produces a
        // message.
        if (getBasePath() == null && getPath() == null) {
            return null;
        }
        // The quotes are added here by TextUtilities.wrapStringWithQuotes rather than by the
        // pattern. The path comes first, then the base path. One key serves every set/unset
        // combination, so an unset value is passed through as null.
        return MESSAGES.getMessage("UNRESOLVABLE_RELATIVE_URI_ADDITIONAL",
                TextUtilities.wrapStringWithQuotes(getPath()),
                TextUtilities.wrapStringWithQuotes(getBasePath()));
    }
}
