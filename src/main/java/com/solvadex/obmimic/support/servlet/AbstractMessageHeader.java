package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectUtilities;

import java.util.logging.Level;

/**
 * Common base class of message headers, such as the headers of a MIME part
 * or of an HTTP message, each consisting of a name and a value and written as
 * "<em>name</em>: <em>value</em>".
 *
 * <p>
 * Instances are immutable. Two headers are equal if they are of the same
 * class and have the same name and value.
 * </p>
 */
public abstract class AbstractMessageHeader {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    AbstractMessageHeader.class);

    /**
     * The separator between a header's name and its value.
     */
    private static final char NAME_VALUE_SEPARATOR = ':';

    /**
     * The header's name.
     */
    private final String name;

    /**
     * The header's value.
     */
    private final String value;

    /**
     * Constructs a header from a single header line of the form
     * "<em>name</em>: <em>value</em>".
     *
     * <p>
     * The name is the text before the first colon, and the value is the text
     * after it; whitespace around each is removed. Any continuation lines must
     * already have been merged into the single line.
     * </p>
     *
     * @param headerLine the header line. Must not be null.
     *
     * @throws NullArgumentException if {@code headerLine} is null.
     * @throws IllegalArgumentException if {@code headerLine} has no colon or
     *         has an empty name.
     */
    protected AbstractMessageHeader(final String headerLine) {
        if (headerLine == null) {
            final NullArgumentException e =
                    new NullArgumentException("headerLine");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Only the first colon separates name and value, so a value may itself hold colons, as in
        // "Date: 08:49:37".
        final int separatorIndex = headerLine.indexOf(NAME_VALUE_SEPARATOR);
        if (separatorIndex < 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("HEADER_LINE_WITHOUT_SEPARATOR",
                            headerLine));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Whitespace around both parts is trimmed. For example, "  Content-Type :  text/html "
        // gives name "Content-Type" and value "text/html".
        final String headerName = headerLine.substring(0, separatorIndex).trim();
        // A name of only whitespace, as in " : x", counts as empty once trimmed.
        if (headerName.length() == 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("HEADER_LINE_WITHOUT_NAME",
                            headerLine));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.name = headerName;
        // An empty value is allowed, so "X-Empty:" gives value "".
        this.value = headerLine.substring(separatorIndex + 1).trim();
    }

    /**
     * Constructs a header from its name and value.
     *
     * @param name the header's name. Must not be null.
     * @param value the header's value. Must not be null.
     *
     * @throws NullArgumentException if {@code name} or {@code value} is null.
     */
    protected AbstractMessageHeader(final String name, final String value) {
        // The name and value are kept exactly as given, with no trimming and no check for an empty
        // name or a colon.
        if (name == null) {
            final NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (value == null) {
            final NullArgumentException e = new NullArgumentException("value");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the header's name.
     *
     * @return the header's name. Never null.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the header's value.
     *
     * @return the header's value. Never null.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the text of this header as it appears in a message, i.e.
     * "<em>name</em>: <em>value</em>", without any line terminator.
     *
     * @return the header's message text. Never null.
     */
    public String toHeaderMessageText() {
        // For name "Host" and value "example", this gives "Host: example", with one space after
        // the colon whatever spacing the line originally had.
        return name + NAME_VALUE_SEPARATOR + " " + value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // Exactly the same class is required, so a MIME header never equals an HTTP header.
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }
        final AbstractMessageHeader otherHeader = (AbstractMessageHeader) other;
        // The comparison is case-sensitive, so "Host" and "host" are different headers.
        return name.equals(otherHeader.name) && value.equals(otherHeader.value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The hash depends only on name and value, matching equals. Headers of different classes
        // may share a hash, which equals then tells apart.
        return ObjectUtilities.calculateStandardHashCode(0, name, value);
    }

    /**
     * Returns the header's message text (see {@link #toHeaderMessageText()}).
     *
     * @return the header's message text.
     */
    @Override
    public String toString() {
        return toHeaderMessageText();
    }
}
