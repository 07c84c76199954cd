package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user specified an
 * argument value that was not an error per se, since the type was correct and
 * the value was not <code>null</code>, but that would cause incorrect results,
 * exceptions, etc. if the value were used. (The actual value is not used in
 * ObMimic code due to checks that fail early in the execution process, but the
 * value will be used in the code you write in response to the report of this
 * kind of ambiguity.)
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * <code>String</code> returned by the <code>toString()</code> method on the
 * actual value passed.
 * </p>
 */
public class InvalidArgumentValueAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(InvalidArgumentValueAmbiguity.class);

    /**
     * The actual value.
     */
    private String value = null;

    /**
     * Sets the actual value used.
     *
     * @param newValue
     *            the value used. (If this object is a <code>String</code>, its
     *            value is used directly; if not, its value is set to the
     *            <code>String</code> returned by its {@code toString()}
     *            method.)
     *
     * @throws NullArgumentException
     *             if {@code newValue} is {@code null}.
     *
     * @see #getValueToString()
     */
    public void setValue(final Object newValue) {
        // Null must be rejected here. Otherwise newValue.toString() below would throw
        // NullPointerException instead of the documented NullArgumentException, and null also
        // marks "not set".
        if (newValue == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newValue");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The string is captured now, not the object, so later changes to the object do not alter
        // the report. For example, passing Integer 42 stores "42". If toString() returns null,
        // value stays null and the ambiguity reads as unset.
        value = newValue.toString();
    }

    /**
     * Gets the actual value passed originally, or rather its string
     * representation (generated when the value is passed to this class).
     * <p>
     * </p>
     * <p>
     * Note that this getter does <strong>not</strong> return
     * <code>Object</code>, as passed to the setter {@link #setValue(Object)},
     * but <code>String</code>.
     * </p>
     *
     * @return the <code>String</code> returned by the actual {@code Object}
     *         passed by ObMimic user code (generated when the object was passed
     *         to this class) , if it has been set previously using
     *         {@link #setValue(Object)}&#32;; {@code null}&#32;if it has not
     *         been set.
     *
     * @see #setValue(Object)
     */
    public String getValueToString() {
        return value;
    }

    /**
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation includes, as an extra ambiguity description, the
     * <code>String</code> returned by the <code>toString()</code> method on the
     * actual value passed.
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if the
     *         {@code Object} used has not been set.
     *
     * @see #setValue(Object)
     */
    @Override
    protected String getAdditionalDescription() {
        // With no stored string, there is no extra description.
        if (value == null) {
            return null;
        }
        // The single message argument is the snapshot taken in setValue. The object is never
        // consulted again.
        return MESSAGES.
                getMessage("INVALID_ARGUMENT_VALUE_AMBIGUITY_ADDITIONAL",
                getValueToString());
    }
}
