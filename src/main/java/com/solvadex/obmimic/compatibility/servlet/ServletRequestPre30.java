package com.solvadex.obmimic.compatibility.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;

/**
 * A ServletRequestPre30 interface for specifying a subset of the methods (up to
 * Java EE Servlet 2.5) available on real {@link javax.servlet.ServletRequest
 * ServletRequest} objects.
 * <p>
 * A ServletRequestPre30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Usage:</b> ServletRequestPre30 is abstract. None of its methods are
 * directly implemented. Applications must instead use ObMimic's {@link
 * ServletRequest30} interface.
 * </p>
 * <p>
 * <b>Obfuscation:</b> A ServletRequestPre30 interface is protected from
 * obfuscation. All methods specified in a ServletRequestPre30 interface are
 * protected from obfuscation and refactoring.
 * </p>
 * <p>
 * <b>Console:</b> A ServletRequestPre30 interface is (indirectly) provided for
 * all consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see ServletRequest30
 */
public interface ServletRequestPre30 {
    /**
     * Returns the value of the named attribute as an object, or null if no
     * attribute of the given name exists.
     * 
     * @param name
     *            a String specifying the name of the attribute
     * 
     * @return an object containing the value of the attribute, or null if the
     *         attribute does not exist
     */
    public Object getAttribute(String name);

    /**
     * Returns an Enumeration containing the names of the attributes available
     * to this request. This method returns an empty Enumeration if the request
     * has no attributes available to it.
     * 
     * @return an Enumeration of strings containing the names of the request's
     *         attributes
     */
    public Enumeration<String> getAttributeNames();

    /**
     * Returns the name of the character encoding used in the body of this
     * request. This method returns null if the request does not specify a
     * character encoding.
     * 
     * @return a String containing the name of the character encoding, or null
     *         if the request does not specify a character encoding
     */
    public String getCharacterEncoding();

    /**
     * Overrides the name of the character encoding used in the body of the
     * request. This method must be called prior to reading request parameters
     * or reading input using getReader()
     * 
     * @param env
     *            a String containing the name of the character encoding. See <a
     *            href="http://www.iana.org/assignments/character-sets"> IANA
     *            Character Sets</a>
     * 
     * @throws java.io.UnsupportedEncodingException
     *             if this is not a valid encoding
     */
    public void setCharacterEncoding(String env) throws UnsupportedEncodingException;

    /**
     * Returns the length, in bytes, of the request body and made available by
     * the input stream, or -1 if the length is not known. For HTTP servlets,
     * same as the value of the CGI variable CONTENT_LENGTH.
     * 
     * @return an integer containing the length of the request body or -1 if the
     *         length is not known
     */
    public int getContentLength();

    /**
     * Returns the MIME type of the body of the request, or null if the type is
     * not known. For HTTP servlets, same as the value of the CGI variable
     * CONTENT_TYPE.
     * 
     * @return a String containing the name of the MIME type of the request, or
     *         null if the type is not known
     */
    public String getContentType();

    /**
     * Retrieves the body of the request as binary data using a
     * {@link javax.servlet.ServletInputStream}. Either this method or {@link
     * #getReader()} may be called to read the body, not both.
     * 
     * @return a {@link javax.servlet.ServletInputStream} object containing the
     *         body of the request
     * 
     * @throws java.lang.IllegalStateException
     *             if the {@link #getReader()} method has already been called
     *             for this request
     * @throws java.io.IOException
     *             if an input or output exception occurred
     */
    public ServletInputStream getInputStream() throws IOException;

    /**
     * Returns the value of a request parameter as a String, or null if the
     * parameter does not exist. Request parameters are extra information sent
     * with the request. For HTTP servlets, parameters are contained in the
     * query string or posted form data.
     * <p>
     * You should only use this method when you are sure the parameter has only
     * one value. If the parameter might have more than one value, use {@link
     * #getParameterValues(java.lang.String)}.
     * </p>
     * <p>
     * If you use this method with a multivalued parameter, the value returned
     * is equal to the first value in the array returned by
     * getParameterValues.
     * </p>
     * <p>
     * If the parameter data was sent in the request body, such as occurs with
     * an HTTP POST request, then reading the body directly via {@link
     * #getInputStream()} or {@link #getReader()} can interfere with the
     * execution of this method.
     * </p>
     * 
     * @param name
     *            a String specifying the name of the parameter
     * 
     * @return a String representing the single value of the parameter
     * 
     * @see #getParameterValues(java.lang.String)
     */
    public String getParameter(String name);

    /**
     * Returns an Enumeration of String objects containing the names of the
     * parameters contained in this request. If the request has no parameters,
     * the method returns an empty Enumeration.
     * 
     * @return an Enumeration of String objects, each String containing the name
     *         of a request parameter; or an empty Enumeration if the request
     *         has no parameters
     */
    public Enumeration<String> getParameterNames();

    /**
     * Returns an array of String objects containing all of the values the given
     * request parameter has, or null if the parameter does not exist.
     * <p>
     * If the parameter has a single value, the array has a length of 1.
     * </p>
     * 
     * @param name
     *            a String containing the name of the parameter whose value is
     *            requested
     * 
     * @return an array of String objects containing the parameter's values
     * 
     * @see #getParameter(java.lang.String)
     */
    public String[] getParameterValues(String name);

    /**
     * Returns a java.util.Map of the parameters of this request. Request
     * parameters are extra information sent with the request. For HTTP servlets,
     * parameters are contained in the query string or posted form data.
     * 
     * @return an immutable java.util.Map containing parameter names as keys and
     *         parameter values as map values. The keys in the parameter map are
     *         of type String. The values in the parameter map are of type
     *         String array.
     */
    public Map<String,String[]> getParameterMap();

    /**
     * Returns the name and version of the protocol the request uses in the form
     * protocol/majorVersion.minorVersion, for example, HTTP/1.1. For HTTP
     * servlets, the value returned is the same as the value of the CGI variable
     * SERVER_PROTOCOL.
     * 
     * @return a String containing the protocol name and version number
     */
    public String getProtocol();

    /**
     * Returns the name of the scheme used to make this request, for example,
     * http, https, or ftp. Different schemes have different rules for
     * constructing URLs, as noted in RFC 1738.
     * 
     * @return a String containing the name of the scheme used to make this
     *         request
     */
    public String getScheme();

    /**
     * Returns the host name of the server to which the request was sent. It is
     * the value of the part before ":" in the Host header value, if any, or the
     * resolved server name, or the server IP address.
     * 
     * @return a String containing the name of the server
     */
    public String getServerName();

    /**
     * Returns the port number on which this request was received. It is the
     * value of the part after ":" in the Host header value, if any, or the
     * server port where the client connection was accepted on.
     * 
     * @return an integer specifying the port number
     */
    public int getServerPort();

    /**
     * Retrieves the body of the request as character data using a
     * {@link java.io.BufferedReader}. Either this method or
     * {@link #getInputStream()} may be called to read the body, not both.
     * 
     * @return a {@link java.io.BufferedReader} containing the body of the
     *         request
     * 
     * @throws java.lang.IllegalStateException
     *             if the {@link #getInputStream()} method has already been
     *             called for this request
     * @throws java.io.IOException
     *             if an input or output exception occurred
     */
    public BufferedReader getReader() throws IOException;

    /**
     * Returns the Internet Protocol (IP) address of the client or last proxy
     * that sent the request. For HTTP servlets, same as the value of the CGI
     * variable REMOTE_ADDR.
     * 
     * @return a String containing the IP address of the client that sent the
     *         request
     */
    public String getRemoteAddr();

    /**
     * Returns the fully qualified name of the client or the last proxy that
     * sent the request. If the engine cannot or chooses not to resolve the host
     * name (to improve performance), this method returns the dotted-string form
     * of the IP address. For HTTP servlets, same as the value of the CGI
     * variable REMOTE_HOST.
     * 
     * @return a String containing the fully qualified name of the client
     */
    public String getRemoteHost();

    /**
     * Stores an attribute in this request. Attributes are reset between
     * requests.
     * 
     * @param name
     *            a String specifying the name of the attribute
     * @param o
     *            the Object to be stored
     */
    public void setAttribute(String name, Object o);

    /**
     * Removes an attribute from this request.
     * 
     * @param name
     *            a String specifying the name of the attribute to remove
     */
    public void removeAttribute(String name);

    /**
     * Returns the preferred Locale that the client will accept content in,
     * based on the Accept-Language header. If the client request doesn't
     * provide an Accept-Language header, this method returns the default
     * locale for the server.
     * 
     * @return the preferred Locale for the client
     */
    public Locale getLocale();

    /**
     * Returns an Enumeration of Locale objects indicating, in decreasing order
     * starting with the preferred locale, the locales that are acceptable to
     * the client based on the Accept-Language header. If the client request
     * doesn't provide an Accept-Language header, this method returns an
     * Enumeration containing one Locale, the default locale for the server.
     * 
     * @return an Enumeration of preferred Locale objects for the client
     */
    public Enumeration<Locale> getLocales();

    /**
     * Returns a boolean indicating whether this request was made using a secure
     * channel, such as HTTPS.
     * 
     * @return a boolean indicating if the request was made using a secure
     *         channel
     */
    public boolean isSecure();

    /**
     * Returns a {@link javax.servlet.RequestDispatcher} object that acts as a
     * wrapper for the resource located at the given path. A
     * {@link javax.servlet.RequestDispatcher} object can be used to forward a
     * request to the resource or to include the resource in a response. The
     * resource can be dynamic or static.
     * <p>
     * To obtain a {@link javax.servlet.RequestDispatcher} use {@link
     * javax.servlet.ServletContext#getRequestDispatcher(java.lang.String)}.
     * </p>
     * 
     * @param path
     *            a String specifying the pathname to the resource. If it is
     *            relative, it must be relative to the current servlet. If it is
     *            absolute, it must be relative to the current context root. If
     *            the parameter begins with a "?" character, only the query
     *            string part of the parameter is used.
     * 
     * @return a {@link javax.servlet.RequestDispatcher} object that acts as a
     *         wrapper for the resource at the specified path
     * 
     * @see javax.servlet.RequestDispatcher
     * @see javax.servlet.ServletContext#getRequestDispatcher(java.lang.String)
     */
    public RequestDispatcher getRequestDispatcher(String path);

    /**
     * Use {@link javax.servlet.ServletContext#getRealPath(java.lang.String)}
     * instead.
     * 
     * @param path
     * 
     * @return a String specifying the real path
     */
    public String getRealPath(String path);

    /**
     * Returns the Internet Protocol (IP) source port of the client or last
     * proxy that sent the request.
     */
    public int getRemotePort();

    /**
     * Returns the host name of the Internet Protocol (IP) interface on which
     * the request was received.
     */
    public String getLocalName();

    /**
     * Returns the Internet Protocol (IP) address of the interface on which the
     * request was received.
     */
    public String getLocalAddr();

    /**
     * Returns the Internet Protocol (IP) port number of the interface on which
     * the request was received.
     */
    public int getLocalPort();
}
