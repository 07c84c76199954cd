package com.solvadex.obmimic.compatibility.servlet.http;

import com.solvadex.obmimic.compatibility.servlet.ServletResponse30;

import java.util.Collection;

/**
 * An HttpServletResponse30 interface which extends the
 * {@link HttpServletResponsePre30} interface with methods added in Java EE
 * Servlet 3.0.
 * <p>
 * An HttpServletResponse30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Obfuscation:</b> All methods, fields and annotations in an API's
 * HttpServletResponse30 interface are protected from obfuscation.
 * </p>
 * <p>
 * <b>Console:</b> An HttpServletResponse30 interface is provided for all
 * consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see HttpServletResponsePre30
 * @see com.solvadex.obmimic.compatibility.servlet.ServletResponse30
 */
public interface HttpServletResponse30 extends HttpServletResponsePre30, ServletResponse30 {
    /**
     * Gets the current status code of this response.
     * 
     * @return the current status code of this response
     */
    public int getStatus();

    /**
     * Returns the value of the specified response header as a String. If the
     * response did not include a header of the specified name, this method
     * returns null. If there are multiple headers with the same name, this
     * method returns the first header in the response. The header name is case
     * insensitive. You can use this method with any response header.
     * 
     * @param name
     *            a String specifying the header name
     * 
     * @return a String containing the value of the response header, or null if
     *         the response does not have a header of that name
     */
    public String getHeader(String name);

    /**
     * Gets the values of the response header with the given name.
     * <p>
     * A copy of the header values is returned, so changes to the returned
     * Collection will not affect future retrievals of the response header
     * values.
     * </p>
     * <p>
     * This method returns an empty Collection if the header with the given name
     * has not been set on this response.
     * </p>
     * 
     * @param name
     *            the name of the response header whose values to return
     * 
     * @return a (possibly empty) Collection of the response header values
     */
    public Collection<String> getHeaders(String name);

    /**
     * Gets the names of the headers of this response.
     * <p>
     * A copy of the header names is returned, so changes to the returned
     * Collection will not affect future retrievals of the response header names.
     * </p>
     * <p>
     * This method returns an empty Collection if this response has no headers.
     * </p>
     * 
     * @return a (possibly empty) Collection of the response header names
     */
    public Collection<String> getHeaderNames();
}
