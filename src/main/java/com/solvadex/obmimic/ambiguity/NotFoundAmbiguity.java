package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

/**
 * <code>Ambiguity</code> generated on a method call that returns an object that
 * does not exist in the mimicked API, at least when a particular option value
 * is used, but that is non-<code>null</code> in ObMimic when the same method
 * is called using the option value for which a result will be returned.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type may include, as an extra ambiguity description,
 * the requested name, if it was set using {@link #setName(String)}.
 * </p>
 */
public class NotFoundAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(NotFoundAmbiguity.class);

    /**
     * Indicates whether a name has been set, causing an extra ambiguity
     * description.
     */
    private boolean namePresent = false;

    /**
     * The requested name.
     */
    private String name = null;

    /**
     * Indicates whether a particular name has been set, causing an extra
     * ambiguity description.
     *
     * @return {@code true}&#32;if the name has been set; {@code false}&#32;if
     *         it has not been set.
     */
    public boolean isNamePresent() {
        return namePresent;
    }

    /**
     * Sets the name.
     *
     * @param newName
     *            the requested name.
     *
     * @see #getName()
     * @see #isNamePresent()
     */
    public void setName(final String newName) {
        // Unlike the other setters, null is accepted here. namePresent separates "set to null"
        // from "never set".
        name = newName;
        // The flag is set only after the field and is never cleared. Once any setName call has
        // run, getAdditionalDescription always builds a message.
        namePresent = true;
    }

    /**
     * Gets the name.
     *
     * @return the requested name, if it has been set previously using
     *         {@link #setName(String)}&#32;; {@code null}&#32;if it has not
     *         been set.
     *
     * @see #setName(String)
     * @see #isNamePresent()
     */
    public String getName() {
        // Before any setName call, this returns null without reading the field.
        return isNamePresent() ? name : null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation also includes, as an extra ambiguity description,
     * the requested name.
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if the name
     *         has not been set.
     *
     * @see #isNamePresent()
     */
    @Override
    protected String getAdditionalDescription() {
        // This branches on the flag, not on the name, so setName(null) still yields a message
        // whose argument is null.
        if (isNamePresent()) {
            return MESSAGES.getMessage("NOT_FOUND_AMBIGUITY_ADDITIONAL",
                    getName());
        }
        return null;
    }
}
