package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified a
 * <code>URI</code> argument as a <code>String</code> and this
 * <code>String</code> could not be converted into a <code>URI</code> due to a
 * <code>URISyntaxException</code> when parsing the <code>URI</code> as a
 * <code>String</code>.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * contents of the invalid URI string specified.
 * </p>
 */
public class InvalidURIStringAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(InvalidURIStringAmbiguity.class);

    /**
     * The <code>String</code> that could not be converted into a
     * <code>URI</code>.
     */
    private String uri = null;

    /**
     * Sets the <code>String</code> that could not be converted into a
     * <code>URI</code>.
     *
     * @param newUri
     *            the <code>String</code> that could not be converted into a
     *            <code>URI</code>.
     *
     * @throws NullArgumentException
     *             if {@code newUri} is {@code null}.
     *
     * @see #getUri()
     */
    public void setUri(final String newUri) {
        // Only null is rejected; the string is not parsed again here. Any non-null text, including
        // text that would parse, is accepted.
        if (newUri == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newUri");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The original text is kept unchanged so the report shows exactly what failed URI parsing.
        uri = newUri;
    }

    /**
     * Gets the <code>String</code> that could not be converted into a
     * <code>URI</code>.
     *
     * @return the <code>String</code> that could not be converted into a
     *         <code>URI</code>, if it has been set previously using
     *         {@link #setUri(String)}&#32;; {@code null}&#32;if it has not
     *         been set.
     *
     * @see #setUri(String)
     */
    public String getUri() {
        return uri;
    }

    /**
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation includes, as an extra ambiguity description, the
     * contents of the invalid URI string specified.
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if the
     *         invalid {@code String} has not been set.
     *
     * @see #setUri(String)
     */
    @Override
    protected String getAdditionalDescription() {
        // An unset string gives no extra description.
        if (getUri() == null) {
            return null;
        }
        // The raw string is the single message argument, with any quoting supplied by the pattern.
        return MESSAGES.getMessage("INVALID_URI_STRING_ADDITIONAL", getUri());
    }
}
