package com.solvadex.obmimic.compatibility.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;

/**
 * A ServletResponsePre30 interface for specifying a subset of the methods (up
 * to Java EE Servlet 2.5) available on real {@link javax.servlet.ServletResponse
 * ServletResponse} objects.
 * <p>
 * A ServletResponsePre30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Usage:</b> ServletResponsePre30 is abstract. None of its methods are
 * directly implemented. Applications must instead use ObMimic's {@link
 * ServletResponse30} interface.
 * </p>
 * <p>
 * <b>Obfuscation:</b> A ServletResponsePre30 interface is protected from
 * obfuscation. All methods specified in a ServletResponsePre30 interface are
 * protected from obfuscation and refactoring.
 * </p>
 * <p>
 * <b>Console:</b> A ServletResponsePre30 interface is (indirectly) provided
 * for all consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see ServletResponse30
 */
public interface ServletResponsePre30 {
    /**
     * Returns the name of the character encoding (MIME charset) used for the
     * body sent in this response. If no character encoding has been assigned,
     * it is implicitly set to ISO-8859-1.
     * 
     * @return a String specifying the name of the character encoding, for
     *         example, UTF-8
     */
    public String getCharacterEncoding();

    /**
     * Returns the content type used for the MIME body sent in this response,
     * or null if no content type has been specified.
     * 
     * @return a String specifying the content type, for example,
     *         text/html; charset=UTF-8, or null
     */
    public String getContentType();

    /**
     * Returns a ServletOutputStream suitable for writing binary data in the
     * response.
     * 
     * @return a ServletOutputStream for writing binary data
     * 
     * @throws IllegalStateException
     *             if the getWriter method has been called on this response
     * @throws IOException
     *             if an input or output exception occurred
     */
    public ServletOutputStream getOutputStream() throws IOException;

    /**
     * Returns a PrintWriter object that can send character text to the
     * client.
     * 
     * @return a PrintWriter object that can return character data to the
     *         client
     * 
     * @throws java.io.UnsupportedEncodingException
     *             if the character encoding returned by getCharacterEncoding
     *             cannot be used
     * @throws IllegalStateException
     *             if the getOutputStream method has already been called for
     *             this response object
     * @throws IOException
     *             if an input or output exception occurred
     */
    public PrintWriter getWriter() throws IOException;

    /**
     * Sets the character encoding (MIME charset) of the response being sent
     * to the client.
     * 
     * @param charset
     *            a String specifying only the character set defined by IANA
     *            Character Sets
     */
    public void setCharacterEncoding(String charset);

    /**
     * Sets the length of the content body in the response. In HTTP servlets,
     * this method sets the HTTP Content-Length header.
     * 
     * @param len
     *            an integer specifying the length of the content being
     *            returned to the client; sets the Content-Length header
     */
    public void setContentLength(int len);

    /**
     * Sets the content type of the response being sent to the client, if the
     * response has not been committed yet.
     * 
     * @param type
     *            a String specifying the MIME type of the content
     */
    public void setContentType(String type);

    /**
     * Sets the preferred buffer size for the body of the response.
     * 
     * @param size
     *            the preferred buffer size
     * 
     * @throws IllegalStateException
     *             if this method is called after content has been written
     */
    public void setBufferSize(int size);

    /**
     * Returns the actual buffer size used for the response. If no buffering
     * is used, this method returns 0.
     * 
     * @return the actual buffer size used
     */
    public int getBufferSize();

    /**
     * Forces any content in the buffer to be written to the client. A call to
     * this method automatically commits the response, meaning the status code
     * and headers will be written.
     * 
     * @throws IOException
     *             if an input or output exception occurred
     */
    public void flushBuffer() throws IOException;

    /**
     * Clears the content of the underlying buffer in the response without
     * clearing headers or status code. If the response has been committed,
     * this method throws an IllegalStateException.
     */
    public void resetBuffer();

    /**
     * Returns a boolean indicating if the response has been committed. A
     * committed response has already had its status code and headers
     * written.
     * 
     * @return a boolean indicating if the response has been committed
     */
    public boolean isCommitted();

    /**
     * Clears any data that exists in the buffer as well as the status code and
     * headers. If the response has been committed, this method throws an
     * IllegalStateException.
     * 
     * @throws IllegalStateException
     *             if the response has already been committed
     */
    public void reset();

    /**
     * Sets the locale of the response, if the response has not been committed
     * yet.
     * 
     * @param loc
     *            the locale of the response
     */
    public void setLocale(Locale loc);

    /**
     * Returns the locale specified for this response using the setLocale
     * method.
     * 
     * @return the Locale for this response.
     */
    public Locale getLocale();
}
