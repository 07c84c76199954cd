package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

/**
 * Abstract base class for {@code multipart/form-data} field values.
 * <p>
 * A field value holds an optional content type, an optional content transfer 
 * encoding and the encoded content bytes of the field.
 *
 * @see MimePart
 */
public abstract class AbstractMultiPartFormDataFieldValue {

    /**
     * Messages for the exceptions below are looked up from a resource bundle keyed to this class.
     */
    static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(AbstractMultiPartFormDataFieldValue.class);

    private String contentType = null;
    private String contentTransferEncoding = null;
    private byte[] encodedContent;

    /**
     * Construct a new abstract base class for a {@code multipart/form-data} 
     * field value object.  Subclasses must call this constructor from their 
     * own constructors.
     *
     * @param contentType the MIME content type (if known), or {@code null}
     * 
     * @param contentTransferEncoding the MIME content transfer encoding (if 
     *        known), or {@code null}
     * 
     * @param encodedContent the encoded bytes for the field value
     * 
     * @throws NullArgumentException if the {@code encodedContent} argument is 
     *         {@code null}
     * 
     * @throws EmptyStringArgumentException if either of the 
     *         {@code contentType} or {@code contentTransferEncoding} 
     *         arguments is an empty or blank string
     *
     * @see AbstractMultiPartMimeContent
     */
    protected AbstractMultiPartFormDataFieldValue(String contentType,
                                                  String contentTransferEncoding,
                                                  byte[] encodedContent) {
        // A null content type means "unknown" and is accepted; only a non-null empty or blank
        // value is rejected. The checks run in order (content type, transfer encoding, content),
        // so the first bad argument is the one reported.
        if (contentType != null) {
            if (StringUtilities.isEmptyOrBlank(contentType)) {
                EmptyStringArgumentException exception =
                    new EmptyStringArgumentException("contentType");
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }

        // Same rule as the content type: null means unknown, but a non-null value must not be
        // empty or blank.
        if (contentTransferEncoding != null) {
            if (StringUtilities.isEmptyOrBlank(contentTransferEncoding)) {
                EmptyStringArgumentException exception =
                    new EmptyStringArgumentException("contentTransferEncoding");
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }

        if (encodedContent == null) {
            NullArgumentException exception =
                new NullArgumentException("encodedContent");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        this.contentType = contentType;
        this.contentTransferEncoding = contentTransferEncoding;
        // The array is copied so that later changes to the caller's array cannot alter this field
        // value. Together with the copy in getEncodedContent, this keeps the stored bytes
        // unchanged for the life of the object.
        this.encodedContent = encodedContent.clone();
    }

    /**
     * Get the content type for this {@code multipart/form-data} field value, 
     * if known.  If the content type isn't known, this method returns 
     * {@code null}.
     *
     * @return the MIME content type (if known), or {@code null}
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * Get the content transfer encoding for this {@code multipart/form-data} 
     * field value, if known.  If the content transfer encoding isn't known, 
     * this method returns {@code null}.
     *
     * @return the MIME content transfer encoding (if known), or {@code null}
     */
    public String getContentTransferEncoding() {
        return this.contentTransferEncoding;
    }

    /**
     * Get the encoded content bytes for this {@code multipart/form-data} 
     * field value.
     *
     * <p>This method returns a copy of the {@code encodedContent} byte array 
     * passed to the constructor, so changes to the byte array have no effect 
     * on this field value.
     *
     * @return the encoded content bytes for this field value
     */
    public byte[] getEncodedContent() {
        // A fresh copy is returned on every call, so a caller writing into the result cannot
        // change the stored bytes.
        return this.encodedContent.clone();
    }

    /**
     * Validate a charset argument.  An argument is valid if the given charset 
     * is well formed and also supported by the Java runtime.
     * 
     * @param argumentName the name of the argument being validated
     * 
     * @param charset the charset to validate
     * 
     * @throws UnsupportedEncodingException if the given charset isn't well 
     *         formed or isn't supported
     * 
     * @throws NullArgumentException if the given argument name is {@code null}
     * 
     * @throws EmptyStringArgumentException if the given argument name is an 
     *         empty or blank string
     * 
     * @throws NullArgumentException if the given charset is {@code null}
     * 
     * @throws EmptyStringArgumentException if the given charset is an empty or 
     *         blank string
     */
    protected static void validateCharsetArgument(String argumentName,
                                                  String charset)
        throws UnsupportedEncodingException {

        // The argument name is checked first because it becomes the name reported in the charset
        // exceptions below.
        if (argumentName == null) {
            NullArgumentException exception =
                new NullArgumentException("argumentName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(argumentName)) {
            EmptyStringArgumentException exception =
                new EmptyStringArgumentException("argumentName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (charset == null) {
            NullArgumentException exception =
                new NullArgumentException(argumentName);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(charset)) {
            EmptyStringArgumentException exception =
                new EmptyStringArgumentException(argumentName);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // This runs only after the null and blank checks, so the runtime check never sees a null
        // or blank charset. An unsupported or malformed charset is reported as the checked
        // UnsupportedEncodingException rather than an IllegalArgumentException.
        if (!IOUtilities.isValidAndSupportedCharset(charset)) {
            String message =
                MESSAGES.getMessage("UNSUPPORTED_CHARSET", 
                                    charset, argumentName);
            UnsupportedEncodingException exception =
                new UnsupportedEncodingException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
}
