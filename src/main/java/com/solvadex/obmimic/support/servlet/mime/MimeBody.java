package com.solvadex.obmimic.support.servlet.mime;

import com.solvadex.obcommon.io.ReadableResource;

/**
 * A MIME body defines the content of a MIME message part.
 * 
 * @see MimePart
 */
public interface MimeBody {

    /**
     * Get the (encoded) {@code raw byte} content for this MIME body.
     *
     * @return the raw byte content
     */
    ReadableResource getBytes();
}
