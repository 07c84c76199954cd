package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified an
 * invalid context path. A context path cannot be root, so it cannot be {@code
 * "/"}&#32;; it cannot have any trailing {@code '/'}&#32;; and it must be
 * composed of one or more path elements.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * invalid context path specified.
 * </p>
 */
public class InvalidContextPathAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(InvalidContextPathAmbiguity.class);

    /**
     * The invalid context path.
     */
    private String path = null;

    /**
     * Sets the invalid context path.
     *
     * @param newPath
     *            the invalid context path.
     *
     * @throws NullArgumentException
     *             if {@code newPath} is {@code null}.
     *
     * @see #getPath()
     */
    public void setPath(final String newPath) {
        // Only null is rejected. The context-path rules in the class comment (not "/", no trailing
        // '/') are not checked here, so any non-null string is stored.
        if (newPath == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The invalid path is kept exactly as given so the report shows what the user passed.
        path = newPath;
    }

    /**
     * Gets the invalid context path.
     *
     * @return the invalid context path, if it has been set previously using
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
     * invalid context path originally specified, surrounded with single quotes.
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
        // The path goes in as the single message argument, unquoted, so the quoting comes from the
        // pattern.
        return MESSAGES.getMessage("INVALID_CONTEXT_PATH_ADDITIONAL",
                getPath());
    }
}
