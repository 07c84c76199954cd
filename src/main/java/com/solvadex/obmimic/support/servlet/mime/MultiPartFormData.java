package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.io.ByteArrayReadableResource;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.base.InternalIOException;
import com.solvadex.obmimic.substate.servlet.MimeHeaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Data encapsulated in a {@code multipart/form-data} POST request.
 *
 */
public class MultiPartFormData {

    /**
     * Convenience string wrapper for this class's strings.
     */
    static final ResourceBundleMessagesWrapper MESSAGES =
                                               ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                                                   MultiPartFormData.class);

    /**
     * The header names are shared by the single-part and nested multi-file paths so both stay in
     * step.
     */
    private static final String CONTENT_DISPOSITION_HEADER_NAME =
                                "Content-Disposition";

    private static final String CONTENT_TYPE_HEADER_NAME =
                                "Content-Type";

    private static final String CONTENT_TRANSFER_ENCODING_HEADER_NAME =
                                "Content-Transfer-Encoding";

    /**
     * List of {@code MimePart} parts of this multi-part body.
     */
    private List<MimePart> parts = new ArrayList<>();

    /**
     * Add a single value for a single field to this {@code
     * multipart/form-data} body.
     *
     * @param fieldName field name as specified in the HTML form.
     *
     * @param fieldValue field value as specified in the HTML form.
     */
    public void addFieldValue(final String fieldName,
                              final MultiPartFormDataFieldValue fieldValue) {

        /* Validate arguments. */

        if (fieldName == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("fieldName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // A blank field name is rejected because it would produce an unusable name parameter.
        if (StringUtilities.isEmptyOrBlank(fieldName)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "fieldName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (fieldValue == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("fieldValue");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* Construct MIME part for this field. */

        final String contentDispositionType = "form-data";

        // The field is passed as the value, so no filename is set. The instanceof test in
        // deriveSinglePartHeaders is false for field values.
        final MimeHeaders headers =
                          deriveSinglePartHeaders(contentDispositionType,
                                                  fieldName,
                                                  fieldValue);

        // The content is read once here. Later changes to the field value do not change the part.
        final ByteArrayReadableResource content =
                                        new ByteArrayReadableResource(
                                        fieldValue.getEncodedContent());

        // The part is added only if construction succeeds, so a failure leaves the part list
        // unchanged.
        try {
            parts.add(new SingleMimePart(headers, content));
            // This is a test hook that can throw IOException so the catch is covered.
            TestUtilities.allowTestingOfSpecifiedThrowable(0,
                                             new IOException());
        } catch (final IOException exception) {
            /* This shouldn't happen, because ByteArrayReadableResource avoids
               throwing IOException. However, if it did for some reason, we
               provide and log a useful error message. */
            LoggingUtilities.logCatch(exception, Level.FINE);
            // The IOException is wrapped in InternalIOException, which keeps this method free of a
            // checked throws clause.
            final String message =
                         MESSAGES.getMessage(
                         "INTERNAL_IOEXCEPTION_FROM_BYTE_ARRAY_READABLE_RESOURCE");
            final InternalIOException internalException =
                                      new InternalIOException(message,
                                                              exception);
            LoggingUtilities.logThrow(internalException,
                     Level.FINE);
            throw internalException;
        }

    }

    /**
     * Add one or multiple file values for a single field to this {@code
     * multipart/form-data} body.
     *
     * @param fieldName field name as specified in the HTML form.
     *
     * @param fileValues file(s) as specified in the HTML form. {@code
     * fileValues} must be specified and must contain at least one file.
     */
    public void addFieldValue(final String fieldName,
                              final MultiPartFormDataFileValue... fileValues) {

        /* Validate arguments.  Start with fieldName. */

        if (fieldName == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("fieldName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (StringUtilities.isEmptyOrBlank(fieldName)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "fieldName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* Validate fileValues (at least one file, and none of them null). */
        if (fileValues == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("fileValues");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // An empty varargs call, for example addFieldValue("f"), is rejected. Without this check
        // there would be no file for the single-part path.
        if (fileValues.length < 1) {
            final IllegalArgumentException exception =
                                           new IllegalArgumentException(
                                               MESSAGES.getMessage(
                                               "ADD_FILE_UPLOAD_ZERO_FILES",
                                               this));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Every element is checked before anything is added, so a null in any position leaves this
        // body unchanged.
        for (int i = 0; i < fileValues.length; i++) {
            if (fileValues[i] == null) {
                final NullArgumentElementException exception =
                                                   new NullArgumentElementException(
                                                       "fileValues",
                                                       i);
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }

        /* If just one file, we construct a single MIME part. If more than one,
           we construct a nested multi-part MIME part. */

        if (fileValues.length < 2) {

            // A single file becomes a form-data part that carries the field name directly.
            this.parts.add(constructMimePartForSingleFile(
                           "form-data", fieldName, fileValues[0]));

        } else {

            final MimeHeaders headers = new MimeHeaders();

            // A null filename gives only the field name on the outer part. The filenames go on the
            // inner parts.
            final String contentDisposition =
                         deriveContentDispositionValue("form-data",
                                                       fieldName,
                                                       null);
            headers.add(CONTENT_DISPOSITION_HEADER_NAME,
                        contentDisposition);

            // Each part's own content type is not used here. The outer part is always
            // multipart/mixed.
            final String contentType = "multipart/mixed";
            headers.add(CONTENT_TYPE_HEADER_NAME,
                        contentType);

            final MimePart[] parts = new MimePart[fileValues.length];
            for (int i = 0; i < fileValues.length; i++) {
                // The inner parts use the "file" disposition with no name. The name belongs to the
                // outer part.
                parts[i] = constructMimePartForSingleFile("file",
                                                          null,
                                                          fileValues[i]);
            }

            // All nested files form one entry in parts, so getNumberOfParts counts fields, not
            // files.
            this.parts.add(new NestedMultiPartMimePart(
                           headers,
                           null,
                           null,
                           null,
                           parts));

        }

    }

    /**
     * Construct and return a {@link MimePart} for a single file.
     *
     * @param contentDispositionType {@code Content-Disposition} type for the
     * MIME part. For a single file this is {@code form-data}, whereas for files
     * within a multi-file upload this is {@code file}.
     *
     * @param fieldName {@code name} parameter for the MIME part, or {@code
     * null} if there is none. For a single file, this is the name of the field
     * in the HTML form.
     *
     * @param fileValue the file value to be used to construct the MIME part.
     *
     * @return the constructed MIME part.
     */
    protected MimePart constructMimePartForSingleFile(
                                final String contentDispositionType,
                                final String fieldName,
                                final MultiPartFormDataFileValue fileValue) {

        /* Validate arguments.
           contentDispositionType. */
        if (contentDispositionType == null) {
            final NullArgumentException exception =
                                        new NullArgumentException(
                                            "contentDispositionType");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (StringUtilities.isEmptyOrBlank(contentDispositionType)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "contentDispositionType");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* fieldName. */
        if ((fieldName != null) && StringUtilities.isEmptyOrBlank(fieldName)) {
            // A null name is allowed and means no name parameter, but an empty or blank name is an
            // error.
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "fieldName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* fileValue. */
        if (fileValue == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("fileValue");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* Construct MIME part. */

        final MimeHeaders headers =
                          deriveSinglePartHeaders(contentDispositionType,
                                                  fieldName,
                                                  fileValue);

        // The encoded content is captured at construction time.
        final ByteArrayReadableResource fileContent =
                                        new ByteArrayReadableResource(
                                        fileValue.getEncodedContent());

        try {
            // The part is built inside the try so the test hook can exercise the wrapping path.
            final SingleMimePart mimePart = new SingleMimePart(headers,
                                                               fileContent);
            TestUtilities.allowTestingOfSpecifiedThrowable(0,
                                             new IOException());
            return mimePart;
        } catch (final IOException exception) {
            /* This shouldn't happen, because ByteArrayReadableResource avoids
               throwing IOException. However, if it did for some reason, we
               provide and log a useful error message. */
            LoggingUtilities.logCatch(exception, Level.FINE);
            final String message =
                         MESSAGES.getMessage(
                         "INTERNAL_IOEXCEPTION_FROM_BYTE_ARRAY_READABLE_RESOURCE");
            final InternalIOException internalException =
                                      new InternalIOException(message,
                                                              exception);
            LoggingUtilities.logThrow(internalException,
                     Level.FINE);
            throw internalException;
        }

    }

    /**
     * Derive the MIME headers for a single-part MIME part.
     *
     * @param contentDispositionType {@code Content-Disposition} type for the
     * MIME part, e.g. {@code form-data} or {@code file}.
     *
     * @param fieldName {@code name} parameter for the MIME part, or {@code
     * null} if there is none.
     *
     * @param fieldValue field value, as specified in the HTML form. For files,
     * this will be an instance of {@link MultiPartFormDataFileValue}, and for
     * fields it will be an instance of {@link MultiPartFormDataFieldValue}.
     *
     * @return MIME headers for the single-part MIME part.
     */
    protected MimeHeaders deriveSinglePartHeaders(
                          final String contentDispositionType,
                          final String fieldName,
                          final AbstractMultiPartFormDataFieldValue fieldValue) {

        /* Validate arguments. */

        /* contentDispositionType. */
        if (contentDispositionType == null) {
            // The arguments are checked again here because this protected method can be called
            // directly or overridden.
            final NullArgumentException exception =
                                        new NullArgumentException(
                                            "contentDispositionType");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(contentDispositionType)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "contentDispositionType");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* fieldName. */
        if ((fieldName != null) &&
            StringUtilities.isEmptyOrBlank(fieldName)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "fieldName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* fieldValue. */
        if (fieldValue == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("fieldValue");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* Derive headers. */

        final MimeHeaders headers = new MimeHeaders();

        /* Content-Disposition. */
        String filename = null;
        // Only file values carry a filename, so field values never get a filename parameter.
        if (fieldValue instanceof MultiPartFormDataFileValue) {
            filename =
            ((MultiPartFormDataFileValue)fieldValue).getFilename();
        }
        final String contentDisposition =
                     deriveContentDispositionValue(contentDispositionType,
                                                   fieldName,
                                                   filename);
        headers.add(CONTENT_DISPOSITION_HEADER_NAME,
                    contentDisposition);

        /* Content-Type. */
        final String contentType = fieldValue.getContentType();
        // A null content type means the header is left out, not written as an empty value.
        if (contentType != null) {
            headers.add(CONTENT_TYPE_HEADER_NAME,
                        contentType);
        }

        /* Content-Transfer-Encoding. */
        final String contentTransferEncoding =
                     fieldValue.getContentTransferEncoding();
        // A null transfer encoding likewise leaves out the header.
        if (contentTransferEncoding != null) {
            headers.add(CONTENT_TRANSFER_ENCODING_HEADER_NAME,
                        contentTransferEncoding);
        }

        return headers;

    }

    /**
     * Derive the {@code Content-Disposition} value for a MIME part.
     *
     * @param contentDispositionType {@code Content-Disposition} type for the
     * MIME part, e.g. {@code form-data} or {@code file}.
     *
     * @param name {@code name} parameter for the MIME part, or {@code null}
     * if there is none.
     *
     * @param filename {@code filename} parameter for the MIME part, or {@code
     * null} if there is none. For files, this will be the filename specified in
     * the HTML form. For fields, this will be {@code null}.
     *
     * @return the {@code Content-Disposition} value for the MIME part.
     */
    protected String deriveContentDispositionValue(
                     final String contentDispositionType,
                     final String name,
                     final String filename) {

        /* Validate arguments. */

        /* contentDispositionType. */
        if (contentDispositionType == null) {
            final NullArgumentException exception =
                                        new NullArgumentException(
                                            "contentDispositionType");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(contentDispositionType)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "contentDispositionType");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* name. */
        if ((name != null) &&
            StringUtilities.isEmptyOrBlank(name)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "name");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* filename. */
        if ((filename != null) &&
            StringUtilities.isEmptyOrBlank(filename)) {
            // A null filename is allowed, but an empty filename is rejected.
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                               "filename");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* Derive Content-Disposition value. */
        final StringBuilder builder = new StringBuilder();
        // Parameters follow in a fixed order: the type, then name, then filename. For example:
        // form-data; name="f"; filename="a.txt".
        builder.append(contentDispositionType);
        if (name != null) {
            // Each parameter value starts with "; ", so the type needs no trailing separator.
            builder.append(deriveEncodedMimeHeaderParameter("name",
                                                            name));
        }
        if (filename != null) {
            builder.append(deriveEncodedMimeHeaderParameter("filename",
                                                            filename));
        }

        return builder.toString();

    }

    /**
     * Derive the "name"="value" parameter for a multi-part form-body MIME
     * header.
     *
     * @param name MIME parameter name.
     *
     * @param value MIME parameter value.
     *
     * @return the "name"="value" parameter value to be used in a multi-part
     * form-body MIME header.
     */
    protected String deriveEncodedMimeHeaderParameter(final String name,
                                                      final String value) {

        /* Validate arguments. */

        /* name. */
        if (name == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("name");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(name)) {
            final EmptyStringArgumentException exception =
                                               new EmptyStringArgumentException(
                                                   "name");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* value. */
        if (value == null) {
            final NullArgumentException exception =
                                        new NullArgumentException("value");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        /* If the parameter value is made up only of characters from the
           RFC 5987 attr-char nonterminal character group, then it can be
           used as is. Otherwise it is given as name="value" with non-US-ASCII
           characters written as numeric character references, followed by
           name*=UTF-8''value with the value's UTF-8 bytes percent-encoded as
           per RFC 5987. */
        final boolean hasAsciiCharactersOnly =
                      CharacterGroups.isAll(value,
                              MimeUtilities.RFC5987_ATTR_CHAR_CHARACTERS);

        /* Derive parameter. */
        final StringBuilder builder = new StringBuilder();
        // The plain value is quoted without escaping. This is only done when it has attr-char
        // characters only, so no quote or backslash can appear in it.
        builder.append(";"+TextUtilities.SINGLE_SPACE+name+"="+"\"");
        // For example, name "f" and value "a.txt" give: ; f="a.txt". A value "€" gives: ;
        // f="&#8364;"; f*=UTF-8''%E2%82%AC.
        if (hasAsciiCharactersOnly) {
            /* Parameter value can be used as is. */
            builder.append(value);
            builder.append('\"');
        } else {
            /* Encode non-US-ASCII characters as numeric character
               references. */
            builder.append(MimeUtilities.encodeToUsAsciiUsingWhatWgEncoding(value));
            // The quoted form is written first and the extended name* form after it, so both are
            // emitted. Space and other non-attr-char ASCII characters stay literal inside the
            // quotes.
            builder.append('\"');
            builder.append(";"+TextUtilities.SINGLE_SPACE+name+"*=");
            /* Use additional RFC 5987 encoding. */
            builder.append(MimeUtilities.encodeToUsAsciiUsingRfc5987Encoding(value));
        }

        return builder.toString();

    }

    /**
     * Construct a {@link MultiPartMimeBody} instance for this multi-part form
     * data.
     *
     * @return the constructed {@link MultiPartMimeBody} instance.
     *
     * @throws IllegalStateException unless at least one part has already been
     * added to the multi-part form data by one of the {@code addFieldValue}
     * methods.
     */
    public MultiPartMimeBody getMultiPartMimeBody() {

        // A body must have at least one part. This check rejects the call before any empty body is
        // built.
        if (this.parts.isEmpty()) {
            final IllegalStateException exception =
                                        new IllegalStateException(
                                            MESSAGES.getMessage(
                                            "GET_MIME_BODY_BEFORE_ADDING_PARTS",
                                            this));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // The array is a snapshot. Parts added later do not change a body that was already
        // returned.
        final MimePart[] partsArray = new MimePart[this.parts.size()];
        this.parts.toArray(partsArray);
        return new MultiPartMimeBody(partsArray);

    }

    /**
     * @return number of parts in this multi-part form-data.
     */
    protected int getNumberOfParts() {
        return this.parts.size();
    }

    /**
     * @param index index of the part to return. Must be within the range 0 to
     * the {@link #getNumberOfParts() part count - 1} inclusive.
     *
     * @return the part at the specified index.
     *
     * @throws IllegalArgumentException if {@code index} is not within the range
     * 0 to the {@link #getNumberOfParts() part count - 1} inclusive.
     */
    protected MimePart getPart(final int index) {

        // The range is checked here so callers get this class's IllegalArgumentException rather
        // than the list's IndexOutOfBoundsException.
        if ((index < 0) ||
            (index >= this.parts.size())) {
            final IllegalArgumentException exception =
                                           new IllegalArgumentException(
                                           MESSAGES.getMessage(
                                           "INVALID_PART_INDEX",
                                           index,
                                           this.parts.size()));
            LoggingUtilities.logThrow(exception,
                     Level.FINE);
            throw exception;
        }

        return this.parts.get(index);

    }

}
