package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.io.ReadableResource;

/**
 * A complete multi-part MIME message body, made of one or more MIME parts 
 * separated by a boundary delimiter (for example the body of a 
 * {@code multipart/form-data} request).
 * <p>
 * The boundary delimiter is a default one (see 
 * {@link AbstractMultiPartMimeContent#getBoundaryDelimiter()}); the 
 * {@code Content-Type} of the message that carries this body must name it 
 * in its {@code boundary} parameter.
 *
 * @see MultiPartFormData#getMultiPartMimeBody()
 * @see <a href="http://www.ietf.org/rfc/rfc2046.txt">RFC 2046 - MIME Part Two: Media Types</a>
 */
public class MultiPartMimeBody extends AbstractMultiPartMimeContent
                               implements MimeBody {

    /**
     * Construct a new multi-part MIME body from its parts, using a default 
     * boundary delimiter and no preamble or epilogue.
     *
     * @param parts the MIME parts of the body (at least one)
     *
     * @throws NullArgumentException if {@code parts} or one of its elements 
     *         is {@code null}
     *
     * @throws IllegalArgumentException if {@code parts} is empty or a part 
     *         contains the boundary delimiter
     */
    public MultiPartMimeBody(final MimePart... parts) {
        // No boundary, preamble or epilogue is passed. The delimiter is therefore the superclass
        // default, and the parts are validated there.
        super(parts);
    }

    /**
     * Get the (encoded) {@code raw byte} content for this MIME body, in the 
     * standard format, starting with the first boundary delimiter line.
     *
     * @return the raw byte content
     */
    @Override
    public ReadableResource getBytes() {
        // Returns the same standard layout that NestedMultiPartMimePart uses after its headers.
        return getStandardContentBytes(true);
    }
}
