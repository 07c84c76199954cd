package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.ConcatenatedReadableResources;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obmimic.substate.servlet.MimeHeaders;

import java.util.Locale;
import java.util.logging.Level;

/**
 * A MIME part whose content is itself a multi-part MIME content (for 
 * example a {@code multipart/mixed} part holding several files of one 
 * {@code multipart/form-data} field).
 * <p>
 * The part's headers must include a {@code Content-Type} header without a 
 * {@code boundary} parameter; the part adds the parameter naming its own 
 * boundary delimiter to that header.
 *
 * @see MimePart
 * @see <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046 - MIME Part Two: Media Types</a>
 */
public class NestedMultiPartMimePart extends AbstractMultiPartMimeContent
                                     implements MimePart {

    /**
     * Messages for the exceptions below are looked up from the package's 
     * resource bundle.
     */
    private static final ResourceBundleMessagesWrapper PART_MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(NestedMultiPartMimePart.class);

    /**
     * Name of the header that announces the boundary delimiter.
     */
    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";

    /**
     * The raw bytes of the headers, including the empty line that ends them.
     */
    private final ReadableResource headerBytes;

    /**
     * Construct a new nested multi-part MIME part.
     *
     * @param headers the MIME headers of the part; must include a 
     *        {@code Content-Type} header without a {@code boundary} parameter
     *
     * @param boundaryDelimiter the boundary delimiter of the nested content, 
     *        or {@code null} to use a default
     *
     * @param preamble the preamble of the nested content, or {@code null}
     *
     * @param epilogue the epilogue of the nested content, or {@code null}
     *
     * @param parts the nested MIME parts (at least one)
     *
     * @throws NullArgumentException if {@code headers} or {@code parts}, or 
     *         an element of {@code parts}, is {@code null}
     *
     * @throws IllegalArgumentException if the headers have no 
     *         {@code Content-Type} header or one with a {@code boundary} 
     *         parameter, or if the boundary delimiter or the parts are 
     *         invalid (see {@link AbstractMultiPartMimeContent})
     */
    public NestedMultiPartMimePart(final MimeHeaders headers,
                                   final String boundaryDelimiter,
                                   final byte[] preamble,
                                   final byte[] epilogue,
                                   final MimePart... parts) {
        // The superclass runs first, so getBoundaryDelimiter() already returns the final delimiter
        // (the default, if null was passed) when it is appended to Content-Type below.
        super(boundaryDelimiter, preamble, epilogue, parts);

        // headers is checked only after the delimiter and parts, so invalid parts are reported
        // first even when headers is also null.
        if (headers == null) {
            final NullArgumentException exception =
                new NullArgumentException("headers");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // A new collection is built, so the caller's headers object is not modified here. Only the
        // Content-Type entry differs from it.
        final MimeHeaders partHeaders = new MimeHeaders();
        boolean hasContentType = false;
        for (final MimeHeader header : headers) {
            final String name = header.getName();
            // Names are compared case-insensitively, so "content-type" and "CONTENT-TYPE" also
            // match. Locale.US keeps the lowercasing independent of the default locale.
            if (name.toLowerCase(Locale.US).equals(
                    CONTENT_TYPE_HEADER_NAME.toLowerCase(Locale.US))) {
                // An existing boundary parameter would clash with the one appended below, so such
                // a header is rejected.
                if (MimeUtilities.isBoundaryParameterInHeaderValues(header.getValue())) {
                    final IllegalArgumentException exception =
                        new IllegalArgumentException(
                            PART_MESSAGES.getMessage("NESTED_MIME_PART_CONTENT_TYPE_HAS_BOUNDARY",
                                                     header.getValue()));
                    LoggingUtilities.logThrow(exception, Level.FINE);
                    throw exception;
                }
                // The boundary is always quoted, as it may hold chars that a bare parameter value
                // cannot (RFC 2045 tspecials such as '/', '?' or '=').
                partHeaders.add(name,
                                header.getValue() + MimeUtilities.PARAMETER_SEPARATOR + ' ' +
                                MimeUtilities.BOUNDARY_PARAMETER_NAME + "=\"" +
                                getBoundaryDelimiter() + '\"');
                // The loop does not stop here, so every Content-Type header found is rewritten
                // with the boundary.
                hasContentType = true;
            } else {
                // Other headers keep their values and their order of iteration.
                partHeaders.add(header);
            }
        }

        // Without a Content-Type header the nested boundary would not be announced, so the part is
        // rejected. An empty headers collection also fails here.
        if (!hasContentType) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(
                    PART_MESSAGES.getMessage("NESTED_MIME_PART_WITHOUT_CONTENT_TYPE",
                                             headers));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Encoded once, from the rewritten copy, in the same header format as a single MIME part.
        this.headerBytes = SingleMimePart.getHeaderBytes(partHeaders);
    }

    /**
     * Get the (encoded) {@code raw byte} content for this MIME part: its 
     * headers, an empty line, then the nested multi-part content in the 
     * standard format.
     *
     * @return the raw byte content
     */
    @Override
    public ReadableResource getBytes() {
        // The nested content uses the same standard layout as MultiPartMimeBody, placed after the
        // part's own header bytes.
        return new ConcatenatedReadableResources(this.headerBytes,
                                                 getStandardContentBytes(true));
    }
}
