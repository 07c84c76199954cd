package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified a
 * <em>complete</em> relative path (a path that is itself a relative path, but
 * represents a complete path rather than a partial path), but neither it, nor
 * the result of prefixing it with {@code "/"}, can be resolved as a valid
 * path.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * relative path specified.
 * </p>
 */
public class InvalidCompleteRelativePathAmbiguity extends
        AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(InvalidCompleteRelativePathAmbiguity.class);

    /**
     * The relative path.
     */
    private String path = null;

    /**
     * Sets the relative path.
     *
     * @param newPath
     *            the relative path (not including any leading {@code '/'}).
     *
     * @throws NullArgumentException
     *             if {@code newPath} is {@code null}.
     *
     * @see #getPath()
     */
    public void setPath(final String newPath) {
        // Only null is rejected; an empty string passes and counts as set. Null stays the "not
        // set" marker for getAdditionalDescription.
        if (newPath == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The path is stored as given. No leading '/' is removed or checked here, so callers must
        // pass the path without it.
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
     * complete relative path originally specified, surrounded with single
     * quotes.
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
        // The path is passed unquoted, so any single quotes around it in the report come from the
        // message pattern.
        return MESSAGES.getMessage("INVALID_COMPLETE_RELATIVE_PATH_ADDITIONAL",
                getPath());
    }
}
