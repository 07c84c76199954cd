package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified an invalid
 * <em>partial</em> relative path (a path that is intended to be resolved
 * relative to a default directory, not itself a complete <i>or</i> partial
 * absolute path).
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * partial relative path specified.
 * </p>
 *
 * @see InvalidCompleteRelativePathAmbiguity
 * @see InvalidRelativePathAmbiguity
 */
public class InvalidPartialRelativePathAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                InvalidPartialRelativePathAmbiguity.class);

    /**
     * The partial relative path.
     */
    private String path = null;

    /**
     * Sets the partial relative path.
     *
     * @param newPath
     *            the path (not including any leading {@code '/'}).
     *
     * @throws NullArgumentException
     *             if {@code newPath} is {@code null}.
     *
     * @see #getPath()
     */
    public void setPath(final String newPath) {
        // Only null is rejected; an empty string is accepted and counts as set. Null is reserved
        // to mean "not set".
        if (newPath == null) {
            final NullArgumentException exception =
                     new NullArgumentException("newPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The path is stored as given. A leading '/' is neither stripped nor checked, so callers
        // must supply the path without it.
        path = newPath;
    }

    /**
     * Gets the partial relative path.
     *
     * @return the partial relative path, if it has been set previously using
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
     * partial relative path originally specified, surrounded with single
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
        // Without a path there is no extra description.
        if (getPath() == null) {
            return null;
        }
        // The single argument is the raw path; the single quotes come from the message pattern,
        // not from this code.
        return MESSAGES.getMessage(
                "INVALID_PARTIAL_RELATIVE_PATH_ADDITIONAL", getPath());
    }
}
