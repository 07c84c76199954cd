package com.solvadex.obmimic.compatibility.servlet;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * A ServletContextPre30 interface for specifying a subset of the methods (up to
 * Java EE Servlet 2.5) available on real {@link javax.servlet.ServletContext
 * ServletContext} objects.
 * <p>
 * A ServletContextPre30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Usage:</b> ServletContextPre30 is abstract. None of its methods are
 * directly implemented. Applications must instead use ObMimic's {@link
 * ServletContext30} interface.
 * </p>
 * <p>
 * <b>Obfuscation:</b> A ServletContextPre30 interface is protected from
 * obfuscation. All methods specified in a ServletContextPre30 interface are
 * protected from obfuscation and refactoring.
 * </p>
 * <p>
 * <b>Console:</b> A ServletContextPre30 interface is (indirectly) provided for
 * all consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see ServletContext30
 */
public interface ServletContextPre30 {

    /**
     * Returns the context path of the web application.
     * 
     * @return the context path of the web application
     */
    public String getContextPath();

    /**
     * Returns the servlet context for the given context path, or null if no
     * such context is accessible.
     * 
     * @param uripath the context path of another web application
     * @return the servlet context for that context path, or null
     */
    public ServletContext getContext(String uripath);

    /**
     * Returns the major version of the Servlet API that the container
     * supports.
     * 
     * @return the major version
     */
    public int getMajorVersion();

    /**
     * Returns the minor version of the Servlet API that the container
     * supports.
     * 
     * @return the minor version
     */
    public int getMinorVersion();

    /**
     * Returns the MIME type of the given file, or null if it is not known.
     * 
     * @param file the name of a file
     * @return the file's MIME type, or null
     */
    public String getMimeType(String file);

    /**
     * Returns a directory-like listing of the resource paths directly below
     * the given partial path.
     * 
     * @param path the partial path used to match the resources
     * @return the matching resource paths, or null if there are none
     */
    public Set<String> getResourcePaths(String path);

    /**
     * Returns a URL to the resource at the given path.
     * 
     * @param path the path to the resource, beginning with a "/"
     * @return the resource's URL, or null if there is no resource at the path
     * @throws MalformedURLException if the path is not given in the correct
     *         form
     */
    public URL getResource(String path) throws MalformedURLException;

    /**
     * Returns the resource at the given path as an {@code InputStream}.
     * 
     * @param path the path to the resource, beginning with a "/"
     * @return the resource's content, or null if there is no resource at the
     *         path
     */
    public InputStream getResourceAsStream(String path);

    /**
     * Returns a request dispatcher for the resource at the given path.
     * 
     * @param path the path to the resource, beginning with a "/"
     * @return the request dispatcher, or null
     */
    public RequestDispatcher getRequestDispatcher(String path);

    /**
     * Returns a request dispatcher for the named servlet.
     * 
     * @param name the name of a servlet
     * @return the request dispatcher, or null
     */
    public RequestDispatcher getNamedDispatcher(String name);

    /**
     * Deprecated method that returns null.
     * 
     * @param name the name of a servlet
     * @return null
     * @throws ServletException never in current implementations
     */
    public Servlet getServlet(String name) throws ServletException;

    /**
     * Deprecated method that returns an empty {@code Enumeration}.
     * 
     * @return an empty {@code Enumeration}
     */
    public Enumeration<Servlet> getServlets();

    /**
     * Deprecated method that returns an empty {@code Enumeration}.
     * 
     * @return an empty {@code Enumeration}
     */
    public Enumeration<String> getServletNames();

    /**
     * Writes the given message to the servlet log.
     * 
     * @param msg the message
     */
    public void log(String msg);

    /**
     * Deprecated method that writes the given exception's stack trace and the
     * given message to the servlet log.
     * 
     * @param exception the exception
     * @param msg the message
     */
    public void log(Exception exception, String msg);

    /**
     * Writes the given message and the given throwable's stack trace to the
     * servlet log.
     * 
     * @param message the message
     * @param throwable the throwable
     */
    public void log(String message, Throwable throwable);

    /**
     * Returns the real file-system path for the given virtual path.
     * 
     * @param path a virtual path
     * @return the real path, or null if the translation cannot be made
     */
    public String getRealPath(String path);

    /**
     * Returns the name and version of the servlet container.
     * 
     * @return the server information
     */
    public String getServerInfo();

    /**
     * Returns the value of the named context initialization parameter, or null
     * if there is no such parameter.
     * 
     * @param name the name of the parameter
     * @return the parameter's value, or null
     */
    public String getInitParameter(String name);

    /**
     * Returns the names of the context initialization parameters.
     * 
     * @return the parameter names, possibly empty
     */
    public Enumeration<String> getInitParameterNames();

    /**
     * Returns the named servlet context attribute, or null if there is no such
     * attribute.
     * 
     * @param name the name of the attribute
     * @return the attribute's value, or null
     */
    public Object getAttribute(String name);

    /**
     * Returns the names of the servlet context attributes.
     * 
     * @return the attribute names
     */
    public Enumeration<String> getAttributeNames();

    /**
     * Binds an object to the given attribute name; a null object removes the
     * attribute.
     * 
     * @param name the name of the attribute
     * @param object the value to bind
     */
    public void setAttribute(String name, Object object);

    /**
     * Removes the named servlet context attribute.
     * 
     * @param name the name of the attribute
     */
    public void removeAttribute(String name);

    /**
     * Returns the name of the web application as given by its display name.
     * 
     * @return the web application's name, or null
     */
    public String getServletContextName();
}
