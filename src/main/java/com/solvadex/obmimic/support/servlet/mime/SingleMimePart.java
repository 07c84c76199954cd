package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.io.ByteArrayReadableResource;
import com.solvadex.obcommon.io.ConcatenatedReadableResources;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.substate.servlet.MimeHeaders;

import java.io.IOException;
import java.util.logging.Level;

/**
 * A single (not multi-part) MIME part: a set of MIME headers followed by the
 * content bytes of the part.
 * <p>
 * The headers and the content are copied when the part is constructed, so
 * later changes to the arguments do not change the part.
 *
 * @see MimePart
 * @see <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046 - MIME Part Two: Media Types</a>
 */
public class SingleMimePart implements MimePart {

    /**
     * The raw bytes of the headers, including the empty line that ends them.
     */
    private final ReadableResource headerBytes;

    /**
     * The raw bytes of the content.
     */
    private final ReadableResource contentBytes;

    /**
     * Construct a new single MIME part from its headers and its content.
     *
     * @param headers the MIME headers of the part (may be empty)
     *
     * @param content the (encoded) content of the part
     *
     * @throws NullArgumentException if either argument is {@code null}
     *
     * @throws IOException if the content cannot be read
     */
    public SingleMimePart(final MimeHeaders headers,
                          final ReadableResource content)
        throws IOException {

        // Both null checks run before anything is read, so a null argument fails with
        // NullArgumentException, logged at FINE, and no bytes are copied.
        if (headers == null) {
            final NullArgumentException exception =
                new NullArgumentException("headers");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (content == null) {
            final NullArgumentException exception =
                new NullArgumentException("content");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // The headers are turned into bytes now, so later changes to the MimeHeaders object cannot
        // alter this part.
        this.headerBytes = getHeaderBytes(headers);
        // The content is read once here, so getBytes never fails later and the part is unchanging.
        this.contentBytes =
            new ByteArrayReadableResource(IOUtilities.getReadableResourceBytes(content));
    }

    /**
     * Get the (encoded) {@code raw byte} content for this MIME part: each 
     * header on its own line, an empty line, then the content.
     *
     * @return the raw byte content
     */
    public ReadableResource getBytes() {
        // Each call builds a new concatenation over the same two stored resources, with the
        // headers always first.
        return new ConcatenatedReadableResources(this.headerBytes,
                                                 this.contentBytes);
    }

    /**
     * Get the raw bytes of a set of MIME part headers: each header as a 
     * {@code name: value} line ended by CRLF, followed by the empty line 
     * (CRLF) that separates the headers from the content (RFC 2046, 5.1.1).
     *
     * @param headers the headers
     *
     * @return the raw header bytes
     */
    static ReadableResource getHeaderBytes(final MimeHeaders headers) {
        // With one header "Content-Type: text/plain" this builds "Content-Type:
        // text/plain\r\n\r\n". With no headers it builds just "\r\n", so the empty separator line
        // is always there.
        final StringBuilder builder = new StringBuilder();
        for (final MimeHeader header : headers) {
            builder.append(header.toHeaderMessageText());
            builder.append("\r\n");
        }
        builder.append("\r\n");
        return new ByteArrayReadableResource(
            StringUtilities.getBytesAsUsAscii(builder.toString()));
    }
}
