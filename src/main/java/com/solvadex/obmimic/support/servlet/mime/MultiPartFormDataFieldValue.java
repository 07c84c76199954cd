package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

/**
 * The value of a non-file {@code multipart/form-data} field, for building 
 * multi-part request bodies with {@link MultiPartFormData}.
 *
 * @see MultiPartFormDataFileValue
 */
public class MultiPartFormDataFieldValue extends AbstractMultiPartFormDataFieldValue {

    /**
     * Construct a field value from text, encoded in the given charset.
     * <p>
     * As with a browser's form submission, the value has no content type and 
     * no content transfer encoding, so the part carries no such headers; the 
     * receiving side decodes it with the request's character encoding.
     *
     * @param value the text of the field value
     *
     * @param charset the name of the charset in which to encode the text
     *
     * @throws NullArgumentException if either argument is {@code null}
     *
     * @throws EmptyStringArgumentException if {@code charset} is an empty or 
     *         blank string
     *
     * @throws UnsupportedEncodingException if the charset isn't well formed 
     *         or isn't supported
     */
    public MultiPartFormDataFieldValue(final String value, final String charset)
        throws UnsupportedEncodingException {
        // encodeValue runs inside the super call, because that is the only way to check and
        // convert the arguments before the superclass constructor. The null content type and null
        // transfer encoding mean that the part gets neither header.
        super(null, null, encodeValue(value, charset));
    }

    /**
     * Construct a field value from its encoded bytes.
     *
     * @param contentType the MIME content type (if known), or {@code null}
     *
     * @param contentTransferEncoding the MIME content transfer encoding (if 
     *        known), or {@code null}
     *
     * @param encodedContent the encoded bytes of the field value
     *
     * @throws NullArgumentException if {@code encodedContent} is {@code null}
     *
     * @throws EmptyStringArgumentException if {@code contentType} or 
     *         {@code contentTransferEncoding} is an empty or blank string
     */
    public MultiPartFormDataFieldValue(final String contentType,
                                       final String contentTransferEncoding,
                                       final byte[] encodedContent) {
        // The caller supplies bytes that are already encoded, so no charset is involved and the
        // bytes are passed on as given.
        super(contentType, contentTransferEncoding, encodedContent);
    }

    /**
     * Encode a text value in a charset, after checking the arguments.
     *
     * @param value the text
     *
     * @param charset the charset name
     *
     * @return the encoded bytes
     *
     * @throws UnsupportedEncodingException if the charset isn't well formed 
     *         or isn't supported
     */
    private static byte[] encodeValue(final String value, final String charset)
        throws UnsupportedEncodingException {
        // The value is checked here so that a null value is reported as NullArgumentException
        // rather than failing inside getBytes.
        if (value == null) {
            final NullArgumentException exception =
                new NullArgumentException("value");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The charset is checked before encoding, so a bad charset argument is reported as an
        // argument error before getBytes is reached.
        validateCharsetArgument("charset", charset);
        // The byte count depends on the charset. For example, "é" is two bytes in UTF-8 (0xC3
        // 0xA9) but one byte in ISO-8859-1 (0xE9). An empty value gives an empty array.
        return value.getBytes(charset);
    }
}
