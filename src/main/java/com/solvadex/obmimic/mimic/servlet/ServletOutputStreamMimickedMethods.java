package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.WriteListener;

/** An interface to be implemented by {@link ServletOutputStreamMimic} from
 * Java Servlet API 3.1 onwards. */
public interface ServletOutputStreamMimickedMethods
    extends ServletOutputStreamMimickedMethodsPre31 {

    /** Mimicked {@code ServletOutputStream.isReady()}.
     * 
     * <p>This method is defined in API version 3.1 and above.</p>
     * 
     * @return Whether data can be written without blocking. */
    boolean isReady();

    /** Mimicked {@code ServletOutputStream.setWriteListener(WriteListener)}.
     * 
     * <p>This method is defined in API version 3.1 and above.</p>
     * 
     * @param writeListener The write listener. */
    void setWriteListener(WriteListener writeListener);
}
