package com.solvadex.obcommon.core;

import com.solvadex.obcommon.text.TextUtilities;

/**
 * Exception thrown when a requested standard character set is not supported
 * by the current JVM.
 * <p>
 * The character set name in the thrown exception is either reported as
 * "(unknown)" if no character set name was specified (i.e. was null) or as a
 * text representation of the character set name that is obtained using the
 * <code>wrapStringWithQuotes</code> method of the <code>TextUtilities</code>
 * class.
 *
 * @see TextUtilities#wrapStringWithQuotes(String)
 */
public class UnsupportedStandardCharsetException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    UnsupportedStandardCharsetException.class);

    /**
     * Used as the caption only when the name is null; it is not localized.
     */
    private static final String UNKNOWN_CHARSET = "(unknown)";

    /**
     * The character set name that is not supported, or null if none was
     * specified.
     */
    private final String charsetName;

    /**
     * Constructs a new <code>UnsupportedStandardCharsetException</code> with
     * the required detail message, constructed from the specified character
     * set name.
     *
     * @param charsetName the standard character set name that is not
     * supported by the JVM, or null if none was specified.
     */
    public UnsupportedStandardCharsetException(String charsetName) {
        // The message is built before the field is set because super must be the first statement;
        // the helper is static for that reason.
        super(constructDetailedMessage(charsetName));
        this.charsetName = charsetName;
    }

    /**
     * Constructs a new <code>UnsupportedStandardCharsetException</code> with
     * the specified detail message and cause.
     * <p>
     * The detail message is constructed from the specified character set name.
     *
     * @param charsetName the standard character set name that is not
     * supported by the JVM, or null if none was specified.
     * @param cause the cause (a {@link Throwable} instance which will be
     * saved for later retrieval by the {@link #getCause()} method).
     * (A null value is permitted, and indicates that the cause is nonexistent
     * or unknown.)
     */
    public UnsupportedStandardCharsetException(
            String charsetName,
            Throwable cause
    ) {
        super(constructDetailedMessage(charsetName), cause);
        this.charsetName = charsetName;
    }

    /**
     * Returns the character set name that is not supported by the current JVM,
     * or null if no character set name was specified.
     *
     * @return the standard character set name that is not supported by the
     * current JVM, or null if no character set name was specified.
     */
    public String getCharsetName() {
        return charsetName;
    }

    /**
     * Construct a detailed message for this exception.
     *
     * @param charsetName the standard character set name that is not
     * supported by the JVM, or null if none was specified.
     *
     * @return the detailed message for this exception.
     */
    protected static String constructDetailedMessage(String charsetName) {
        // The caption, not the raw name, is passed as the message argument, so the message always
        // has a value to show even for null.
        return MESSAGES.getMessage(
                "UNSUPPORTED_STANDARD_CHARSET_EXCEPTION_DETAIL_MESSAGE",
                getCharsetNameCaption(charsetName)
        );
    }

    /**
     * Get a string to describe the character set name.
     * <p>
     * If a character set name has been specified it is wrapped in double
     * quotes using the <code>wrapStringWithQuotes</code> method of the
     * <code>TextUtilities</code> class.  If no character set name has been
     * specified then "(unknown)" is returned.
     *
     * @param charsetName the standard character set name that is not
     * supported by the JVM, or null if none was specified.
     *
     * @return a string to describe the specified character set name.
     *
     * @see TextUtilities#wrapStringWithQuotes(String)
     */
    protected static String getCharsetNameCaption(String charsetName) {
        // Null gets the fixed caption rather than quotes, so the message tells "not specified"
        // apart from an empty name, which is still quoted.
        if (charsetName == null) {
            return UNKNOWN_CHARSET;
        } else {
            return TextUtilities.wrapStringWithQuotes(charsetName);
        }
    }
}
