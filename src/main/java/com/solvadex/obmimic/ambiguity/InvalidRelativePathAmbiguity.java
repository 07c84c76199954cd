package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified an invalid
 * relative path (i.e. a path that is itself a relative path, but represents a
 * complete path rather than a partial path, so adding a leading {@code '/'}
 * does not help).
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * relative path specified.
 * </p>
 */
public class InvalidRelativePathAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(InvalidRelativePathAmbiguity.class);

    /**
     * The relative path.
     */
    private String path = null;

    /**
     * Sets the relative path.
     *
     * @param newPath
     *            the relative path.
     *
     * @throws NullArgumentException
     *             if {@code newPath} is {@code null}.
     *
     * @see #getPath()
     */
    public void setPath(final String newPath) {
        // Only null is rejected, so empty strings are stored and reported. Null stays the "not
        // set" marker.
        if (newPath == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The path is stored unchanged, so the report shows exactly the relative path that failed.
        path = newPath;
    }

    /**
     * Gets the relative path.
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
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation includes, as an extra ambiguity description, the
     * relative path originally specified, surrounded with single quotes.
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if the path
     *         has not been set.
     *
     * @see #setPath(String)
     */
    @Override
    protected String getAdditionalDescription() {
        // An unset path gives no extra description.
        if (getPath() == null) {
            return null;
        }
        // The path is passed unquoted as the only argument; any quotes are the pattern's.
        return MESSAGES
                .getMessage("INVALID_RELATIVE_PATH_ADDITIONAL", getPath());
    }
}
