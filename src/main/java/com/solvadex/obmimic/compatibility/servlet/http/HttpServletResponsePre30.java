package com.solvadex.obmimic.compatibility.servlet.http;

import com.solvadex.obmimic.compatibility.servlet.ServletResponsePre30;

import java.io.IOException;

import javax.servlet.http.Cookie;

/**
 * An HttpServletResponsePre30 interface for specifying a subset of the methods
 * (up to Java EE Servlet 2.5) available on real
 * {@link javax.servlet.http.HttpServletResponse HttpServletResponse} objects.
 * <p>
 * An HttpServletResponsePre30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Usage:</b> HttpServletResponsePre30 is abstract. None of its methods are
 * directly implemented. Applications must instead use ObMimic's {@link
 * HttpServletResponse30} interface.
 * </p>
 * <p>
 * <b>Obfuscation:</b> An HttpServletResponsePre30 interface is protected from
 * obfuscation. All methods specified in an HttpServletResponsePre30 interface
 * are protected from obfuscation and refactoring.
 * </p>
 * <p>
 * <b>Console:</b> An HttpServletResponsePre30 interface is provided for all
 * consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see HttpServletResponse30
 * @see com.solvadex.obmimic.compatibility.servlet.ServletResponsePre30
 *      ServletResponsePre30
 */
public interface HttpServletResponsePre30 extends ServletResponsePre30 {
    /**
     * Adds the specified cookie to the response. This method can be called
     * multiple times to set more than one cookie.
     * 
     * @param cookie
     *            the Cookie to return to the client
     */
    public void addCookie(Cookie cookie);

    /**
     * Returns a boolean indicating whether the named response header has
     * already been set.
     * 
     * @param name
     *            the header name
     * 
     * @return true if the named response header has already been set; false
     *         otherwise
     */
    public boolean containsHeader(String name);

    /**
     * Encodes the specified URL by including the session ID in it, or, if
     * encoding is not needed, returns the URL unchanged. The implementation of
     * this method includes the logic to determine whether the session ID needs
     * to be encoded in the URL. For example, if the browser supports cookies,
     * or session tracking is turned off, URL encoding is unnecessary.
     * <p>
     * For robust session tracking, all URLs emitted by a servlet should be run
     * through this method. Otherwise, URL rewriting cannot be used with browsers
     * which do not support cookies.
     * </p>
     * 
     * @param url
     *            the url to be encoded.
     * 
     * @return the encoded URL if encoding is needed; the unchanged URL
     *         otherwise.
     */
    public String encodeURL(String url);

    /**
     * Encodes the specified URL for use in the
     * {@link javax.servlet.http.HttpServletResponse#sendRedirect} method or, if
     * encoding is not needed, returns the URL unchanged. The implementation of
     * this method includes the logic to determine whether the session ID needs
     * to be encoded in the URL. Because the rules for making this determination
     * can differ from those used to decide whether to encode a normal link,
     * this method is separated from the {@link #encodeURL(java.lang.String)}
     * method.
     * <p>
     * All URLs sent to the {@link javax.servlet.http.HttpServletResponse#sendRedirect}
     * method should be run through this method. Otherwise, URL rewriting cannot
     * be used with browsers which do not support cookies.
     * </p>
     * 
     * @param url
     *            the url to be encoded.
     * 
     * @return the encoded URL if encoding is needed; the unchanged URL
     *         otherwise.
     * 
     * @see #sendRedirect(java.lang.String)
     */
    public String encodeRedirectURL(String url);

    /**
     * Use {@link #encodeURL(java.lang.String)} instead.
     * 
     * @param url
     * 
     * @return a String specifying the encoded URL
     */
    public String encodeUrl(String url);

    /**
     * Use {@link #encodeRedirectURL(java.lang.String)} instead.
     * 
     * @param url
     * 
     * @return the encoded URL
     */
    public String encodeRedirectUrl(String url);

    /**
     * Sends an error response to the client using the specified status code and
     * descriptive message.
     * <p>
     * This method preserves cookies and other headers.
     * </p>
     * 
     * @param sc
     *            the error status code
     * @param msg
     *            the descriptive message
     * 
     * @throws java.io.IOException
     *             if an I/O error has occurred
     */
    public void sendError(int sc, String msg) throws IOException;

    /**
     * Sends an error response to the client using the specified status code.
     * <p>
     * This method preserves cookies and other headers.
     * </p>
     * 
     * @param sc
     *            the error status code
     * 
     * @throws java.io.IOException
     *             if an I/O error has occurred
     */
    public void sendError(int sc) throws IOException;

    /**
     * Sends a temporary redirect response to the client using the specified
     * redirect location URL. This method can accept relative URLs; the servlet
     * container must convert the relative URL to an absolute URL before sending
     * the response to the client. If the location is relative without a leading
     * '/' the container interprets it as relative to the current request URI.
     * If the location is relative with a leading '/' the container interprets
     * it as relative to the servlet container root.
     * <p>
     * If the response has already been committed, this method throws an
     * IllegalStateException. After using this method, the response should be
     * considered to be committed and should not be written to.
     * </p>
     * 
     * @param location
     *            the redirect location URL
     * 
     * @throws java.io.IOException
     *             if an input or output exception occurs
     * @throws java.lang.IllegalStateException
     *             if the response has already been committed
     */
    public void sendRedirect(String location) throws IOException;

    /**
     * Sets a response header with the given name and date-value. The date is
     * specified in terms of milliseconds since the epoch. If the header had
     * already been set, the new value overwrites the previous one. The
     * <code>containsHeader</code> method can be used to test for the presence
     * of a header before setting its value.
     * 
     * @param name
     *            the name of the header to set
     * @param date
     *            the assigned date value
     * 
     * @see #containsHeader(java.lang.String)
     * @see #addDateHeader(java.lang.String, long)
     */
    public void setDateHeader(String name, long date);

    /**
     * Adds a response header with the given name and date-value. The date is
     * specified in terms of milliseconds since the epoch. This method allows
     * response headers to have multiple values.
     * 
     * @param name
     *            the name of the header to set
     * @param date
     *            the additional date value
     * 
     * @see #setDateHeader(java.lang.String, long)
     */
    public void addDateHeader(String name, long date);

    /**
     * Sets a response header with the given name and value. If the header had
     * already been set, the new value overwrites the previous one. The
     * <code>containsHeader</code> method can be used to test for the presence
     * of a header before setting its value.
     * 
     * @param name
     *            the name of the header
     * @param value
     *            the header value If it contains octet string, it should be
     *            encoded according to RFC 2047
     *            (http://www.ietf.org/rfc/rfc2047.txt)
     * 
     * @see #addHeader(java.lang.String, java.lang.String)
     * @see #containsHeader(java.lang.String)
     */
    public void setHeader(String name, String value);

    /**
     * Adds a response header with the given name and value. This method allows
     * response headers to have multiple values.
     * 
     * @param name
     *            the name of the header
     * @param value
     *            the additional header value If it contains octet string, it
     *            should be encoded according to RFC 2047
     *            (http://www.ietf.org/rfc/rfc2047.txt)
     * 
     * @see #setHeader(java.lang.String, java.lang.String)
     */
    public void addHeader(String name, String value);

    /**
     * Sets a response header with the given name and integer value. If the
     * header had already been set, the new value overwrites the previous one.
     * The <code>containsHeader</code> method can be used to test for the
     * presence of a header before setting its value.
     * 
     * @param name
     *            the name of the header
     * @param value
     *            the assigned integer value
     * 
     * @see #containsHeader(java.lang.String)
     * @see #addIntHeader(java.lang.String, int)
     */
    public void setIntHeader(String name, int value);

    /**
     * Adds a response header with the given name and integer value. This method
     * allows response headers to have multiple values.
     * 
     * @param name
     *            the name of the header
     * @param value
     *            the assigned integer value
     * 
     * @see #setIntHeader(java.lang.String, int)
     */
    public void addIntHeader(String name, int value);

    /**
     * Sets the status code for this response. This method is used to set the
     * return status code when there is no error (for example, for the status
     * codes SC_OK or SC_MOVED_TEMPORARILY). If there is an error, and the
     * caller wishes to invoke an error-page defined in the web application, the
     * {@link #sendError(int, java.lang.String)} method should be used instead.
     * 
     * @param sc
     *            the status code
     */
    public void setStatus(int sc);

    /**
     * To set a status code use {@link #setStatus(int)}. To send an error with
     * a description use {@link #sendError(int, java.lang.String)}.
     * 
     * @param sc
     * @param sm
     */
    public void setStatus(int sc, String sm);
}
