package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified one of the
 * <em>reserved names</em> in an argument where that name is reserved for that
 * method or property. These names are given meaning in ObMimic and so must not
 * be specified when they do not mean what they are supposed to mean.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * name specified, provided it was specified using the {@link #setName(String)}
 * method, and the description of the <em>reserved names</em> provided using the
 * {@link #setReservedNamesDescription(String)} method, if present.
 * </p>
 */
public class ReservedNameAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(ReservedNameAmbiguity.class);

    /**
     * The name specified.
     */
    private String name = null;

    /**
     * The description of the <em>reserved names</em>.
     */
    private String reservedNamesDescription = null;

    /**
     * Sets the name specified.
     *
     * @param newName
     *            the name specified.
     *
     * @throws NullArgumentException
     *             if {@code newName} is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code newName} is empty ({@code length() == 0}).
     * @throws EmptyStringArgumentException
     *             if {@code newName} is a {@code String} consisting entirely
     *             of white space characters (as defined by
     *             {@link StringUtilities#isEmptyOrBlank(String)}).
     *
     * @see #getName()
     */
    public void setName(final String newName) {
        // The null check comes first so isEmptyOrBlank is never handed null, and null gets its own
        // exception type.
        if (newName == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Both "" and an all-blank string such as "   " throw EmptyStringArgumentException, so a
        // stored name is never empty or blank.
        if (StringUtilities.isEmptyOrBlank(newName)) {
            final EmptyStringArgumentException exception =
                    new EmptyStringArgumentException("newName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // This is reached only for a non-blank name. A non-null getName therefore means a usable
        // name, which the message selection below relies on.
        name = newName;
    }

    /**
     * Gets the name specified.
     *
     * @return the name specified, if it has been set previously using
     *         {@link #setName(String)}&#32;; {@code null}&#32;if it has not
     *         been set.
     *
     * @see #setName(String)
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the description of the <em>reserved names</em>, so that it can be
     * added as an extra ambiguity description.
     *
     * @param newReservedNamesDescription
     *            the description of the <em>reserved names</em>.
     *
     * @throws NullArgumentException
     *             if {@code newReservedNamesDescription} is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code newReservedNamesDescription} is empty
     *             ({@code length() == 0}).
     * @throws EmptyStringArgumentException
     *             if {@code newReservedNamesDescription} is a
     *             {@code String} consisting entirely of white space characters
     *             (as defined by
     *             {@link StringUtilities#isEmptyOrBlank(String)}).
     *
     * @see #getReservedNamesDescription()
     */
    public void setReservedNamesDescription(
            final String newReservedNamesDescription) {
        // Null is rejected before the blank check so the two failures raise distinct exception
        // types.
        if (newReservedNamesDescription == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newReservedNamesDescription");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Empty and blank descriptions are refused, the same way as names, using
        // StringUtilities.isEmptyOrBlank.
        if (StringUtilities.isEmptyOrBlank(newReservedNamesDescription)) {
            final EmptyStringArgumentException exception =
                    new EmptyStringArgumentException(
                            "newReservedNamesDescription");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // After this, a non-null description is always non-blank.
        reservedNamesDescription = newReservedNamesDescription;
    }

    /**
     * Gets the description of the <em>reserved names</em>.
     *
     * @return the description of the <em>reserved names</em>, if it has been
     *         set previously using {@link #setReservedNamesDescription(String)}
     *         &#59; {@code null}&#32;if it has not been set.
     *
     * @see #setReservedNamesDescription(String)
     */
    public String getReservedNamesDescription() {
        return reservedNamesDescription;
    }

    /**
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation includes, as an extra ambiguity description, the
     * name specified using the {@link #setName(String)} method, and the
     * description of the <em>reserved names</em> provided using the
     * {@link #setReservedNamesDescription(String)} method, each if present.
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if neither
     *         the name nor the description of the <em>reserved names</em> has
     *         been set.
     *
     * @see #setReservedNamesDescription(String)
     * @see #setName(String)
     */
    @Override
    protected String getAdditionalDescription() {
        // The two optional values give four cases: neither (null), description only, name only, or
        // both. Each case has its own key with a matching argument count.
        if (getName() == null) {
            if (getReservedNamesDescription() == null) {
                return null;
            }
            // Description only: one argument, the reserved-names description.
            return MESSAGES.getMessage(
                    "RESERVED_NAME_AMBIGUITY_ADDITIONAL_NO_NAME",
                    getReservedNamesDescription());
        }
        if (getReservedNamesDescription() == null) {
            // Name only: one argument, the name.
            return MESSAGES.getMessage(
                    "RESERVED_NAME_AMBIGUITY_ADDITIONAL_NO_DESCRIPTION",
                    getName());
        }
        // Both set: the name comes first, then the description. The pattern's placeholders must
        // keep that order.
        return MESSAGES.getMessage("RESERVED_NAME_AMBIGUITY_ADDITIONAL",
                getName(), getReservedNamesDescription());
    }
}
