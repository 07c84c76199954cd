package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.StringUtilities;

import java.util.logging.Level;

/**
 * The value of a file-upload {@code multipart/form-data} field: an optional 
 * filename, an optional content type and content transfer encoding, and the 
 * encoded bytes of the file, for building multi-part request bodies with 
 * {@link MultiPartFormData}.
 *
 * @see MultiPartFormDataFieldValue
 */
public class MultiPartFormDataFileValue extends AbstractMultiPartFormDataFieldValue {

    /**
     * The filename, or {@code null} for none.
     */
    private final String filename;

    /**
     * Construct a file value.
     *
     * @param filename the filename, or {@code null} if there is none (then 
     *        the part has no {@code filename} parameter)
     *
     * @param contentType the MIME content type (if known), or {@code null}
     *
     * @param contentTransferEncoding the MIME content transfer encoding (if 
     *        known), or {@code null}
     *
     * @param encodedContent the encoded bytes of the file
     *
     * @throws NullArgumentException if {@code encodedContent} is {@code null}
     *
     * @throws EmptyStringArgumentException if {@code filename}, 
     *         {@code contentType} or {@code contentTransferEncoding} is an 
     *         empty or blank string
     */
    public MultiPartFormDataFileValue(final String filename,
                                      final String contentType,
                                      final String contentTransferEncoding,
                                      final byte[] encodedContent) {
        // The superclass checks run first, so a null encodedContent is reported before a blank
        // filename.
        super(contentType, contentTransferEncoding, encodedContent);

        // A null filename is allowed and means there is no filename parameter. Only a non-null
        // empty or blank string, such as "" or "  ", is rejected.
        if ((filename != null) && StringUtilities.isEmptyOrBlank(filename)) {
            final EmptyStringArgumentException exception =
                new EmptyStringArgumentException("filename");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Stored only after the check, so an instance never holds an empty or blank filename.
        this.filename = filename;
    }

    /**
     * Get the filename of this file value.
     *
     * @return the filename, or {@code null} if there is none
     */
    public String getFilename() {
        return this.filename;
    }
}
