package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.io.ReadableResource;

/**
 * A MIME part is a part of a multi-part MIME content.  A MIME part consists 
 * of a header that defines how to interpret the body and a body that has the 
 * data contents of the part.
 * 
 * @see MimeHeader
 * @see MimeBody
 */
public interface MimePart {

    /**
     * Get the (encoded) {@code raw byte} content for this MIME part.
     *
     * @return the raw byte content
     */
    ReadableResource getBytes();
}
