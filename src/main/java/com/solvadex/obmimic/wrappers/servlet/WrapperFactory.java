package com.solvadex.obmimic.wrappers.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.mimic.servlet.RequestDispatcherMimic;
import com.solvadex.obmimic.state.servlet.RequestDispatcherState;
import com.solvadex.obmimic.support.servlet.ErrorDispatcher;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletRequestErrorWrapper;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletRequestForwardWrapper;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletRequestIncludeWrapper;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletResponseErrorWrapper;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletResponseForwardWrapper;
import com.solvadex.obmimic.wrappers.servlet.http.HttpServletResponseIncludeWrapper;

import java.util.logging.Level;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * A utility class providing a number of static methods for use in creating
 * request and response wrapper objects for use with
 * <code>RequestDispatcherMimic</code> and <code>ErrorDispatcher</code>
 * instances.
 * </p>
 */
public final class WrapperFactory {


    /**
     * <p>
     * Private constructor to prevent instances from being constructed.
     * </p><p>
     * This class just provides some utility static methods.
     * </p>
     */
    private WrapperFactory() {
    }

    /**
     * <p>
     * Creates an appropriate forward wrapper instance for the specified
     * request and request dispatcher mimic objects.
     * </p><p>
     * An HTTP wrapper is created for <code>HttpServletRequest</code>
     * requests. If the dispatcher is a named dispatcher the wrapper targets
     * the servlet name, otherwise the relative path URI and query string.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public static ServletRequest createRequestForwardWrapper(
            ServletRequest request, RequestDispatcherMimic dispatcher) {
        // Check the request parameter value.
        if (request == null) {
            NullArgumentException exception
                    = new NullArgumentException("request");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the dispatcher parameter value.
        if (dispatcher == null) {
            NullArgumentException exception
                    = new NullArgumentException("dispatcher");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Get the mimic state from the mimic object.
        RequestDispatcherState mimicState = dispatcher.getMimicState();
        // Create the appropriate wrapper.
        if (request instanceof HttpServletRequest) {
            // A named dispatcher has no path, so the wrapper is built from the servlet name;
            // otherwise it is built from the relative path and query string.
            if (mimicState.isNamedDispatcher()) {
                return new HttpServletRequestForwardWrapper(
                        (HttpServletRequest)request,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                // The query string goes only to request wrappers, and the response wrappers below
                // take the path alone.
                return new HttpServletRequestForwardWrapper(
                        (HttpServletRequest)request,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI(),
                        mimicState.getRelativePathQueryString());
            }
        }
        else {
            // A non-HTTP request gets the plain wrapper with the same named-or-path choice, so
            // both branches must be kept in step.
            if (mimicState.isNamedDispatcher()) {
                return new ServletRequestForwardWrapper(request,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                return new ServletRequestForwardWrapper(request,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI(),
                        mimicState.getRelativePathQueryString());
            }
        }
    }

    /**
     * <p>
     * Creates an appropriate forward wrapper instance for the specified
     * response and request dispatcher mimic objects.
     * </p><p>
     * An HTTP wrapper is created for <code>HttpServletResponse</code>
     * responses. If the dispatcher is a named dispatcher the wrapper targets
     * the servlet name, otherwise the relative path URI.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public static ServletResponse createResponseForwardWrapper(
            ServletResponse response, RequestDispatcherMimic dispatcher) {
        // Check the response parameter value.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the dispatcher parameter value.
        if (dispatcher == null) {
            NullArgumentException exception
                    = new NullArgumentException("dispatcher");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Get the mimic state from the mimic object.
        RequestDispatcherState mimicState = dispatcher.getMimicState();
        // Create the appropriate wrapper.
        if (response instanceof HttpServletResponse) {
            // The named-or-path choice must match the one made for the request, or the request and
            // response wrappers would describe different targets.
            if (mimicState.isNamedDispatcher()) {
                return new HttpServletResponseForwardWrapper(
                        (HttpServletResponse)response,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                // Only the relative path is passed, because the response forward wrappers take no
                // query string.
                return new HttpServletResponseForwardWrapper(
                        (HttpServletResponse)response,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI());
            }
        }
        else {
            // A non-HTTP response gets the plain forward wrapper with the same named-or-path
            // choice as the HTTP branch.
            if (mimicState.isNamedDispatcher()) {
                return new ServletResponseForwardWrapper(response,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                return new ServletResponseForwardWrapper(response,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI());
            }
        }
    }

    /**
     * <p>
     * Creates an appropriate include wrapper instance for the specified
     * request and request dispatcher mimic objects.
     * </p><p>
     * An HTTP wrapper is created for <code>HttpServletRequest</code>
     * requests. If the dispatcher is a named dispatcher the wrapper targets
     * the servlet name, otherwise the relative path URI and query string.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public static ServletRequest createRequestIncludeWrapper(
            ServletRequest request, RequestDispatcherMimic dispatcher) {
        // Check the request parameter value.
        if (request == null) {
            NullArgumentException exception
                    = new NullArgumentException("request");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the dispatcher parameter value.
        if (dispatcher == null) {
            NullArgumentException exception
                    = new NullArgumentException("dispatcher");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Get the mimic state from the mimic object.
        RequestDispatcherState mimicState = dispatcher.getMimicState();
        // Create the appropriate wrapper.
        if (request instanceof HttpServletRequest) {
            // A named dispatcher has no path, so the include wrapper is built from the servlet
            // name; otherwise from the relative path and query string.
            if (mimicState.isNamedDispatcher()) {
                return new HttpServletRequestIncludeWrapper(
                        (HttpServletRequest)request,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                return new HttpServletRequestIncludeWrapper(
                        (HttpServletRequest)request,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI(),
                        mimicState.getRelativePathQueryString());
            }
        }
        else {
            if (mimicState.isNamedDispatcher()) {
                return new ServletRequestIncludeWrapper(request,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                // The query string is passed to the request wrapper only, and the matching
                // response include wrapper takes the path alone.
                return new ServletRequestIncludeWrapper(request,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI(),
                        mimicState.getRelativePathQueryString());
            }
        }
    }

    /**
     * <p>
     * Creates an appropriate include wrapper instance for the specified
     * response and request dispatcher mimic objects.
     * </p><p>
     * An HTTP wrapper is created for <code>HttpServletResponse</code>
     * responses. If the dispatcher is a named dispatcher the wrapper targets
     * the servlet name, otherwise the relative path URI.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public static ServletResponse createResponseIncludeWrapper(
            ServletResponse response, RequestDispatcherMimic dispatcher) {
        // Check the response parameter value.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the dispatcher parameter value.
        if (dispatcher == null) {
            NullArgumentException exception
                    = new NullArgumentException("dispatcher");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Get the mimic state from the mimic object.
        RequestDispatcherState mimicState = dispatcher.getMimicState();
        // Create the appropriate wrapper.
        if (response instanceof HttpServletResponse) {
            // The named-or-path choice must match the request include wrapper so that both sides
            // describe the same target.
            if (mimicState.isNamedDispatcher()) {
                return new HttpServletResponseIncludeWrapper(
                        (HttpServletResponse)response,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                return new HttpServletResponseIncludeWrapper(
                        (HttpServletResponse)response,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI());
            }
        }
        else {
            if (mimicState.isNamedDispatcher()) {
                return new ServletResponseIncludeWrapper(response,
                        mimicState.getServletContext(),
                        mimicState.getServletName());
            }
            else {
                // The plain include wrapper is used, so the ignored setters such as reset and
                // setContentType apply to non-HTTP responses too.
                return new ServletResponseIncludeWrapper(response,
                        mimicState.getServletContext(),
                        mimicState.getRelativePathURI());
            }
        }
    }

    /**
     * <p>
     * Creates an appropriate error wrapper instance for the specified
     * request and error dispatcher objects.
     * </p><p>
     * An HTTP wrapper is created for <code>HttpServletRequest</code>
     * requests. For an exception dispatcher the wrapper carries the
     * exception, otherwise the status code and error message.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public static ServletRequest createRequestErrorWrapper(ServletRequest request,
            ErrorDispatcher dispatcher) {
        // Check the request parameter value.
        if (request == null) {
            NullArgumentException exception
                    = new NullArgumentException("request");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the dispatcher parameter value.
        if (dispatcher == null) {
            NullArgumentException exception
                    = new NullArgumentException("dispatcher");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Create the appropriate wrapper.
        if (request instanceof HttpServletRequest) {
            // An exception dispatcher yields the exception constructor; any other dispatcher
            // yields the status code constructor, which rejects a null status code.
            if (dispatcher.isExceptionDispatcher()) {
                return new HttpServletRequestErrorWrapper(
                        (HttpServletRequest)request,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getException());
            }
            else {
                // The error message may be null, and the status code wrapper accepts a null
                // message.
                return new HttpServletRequestErrorWrapper(
                        (HttpServletRequest)request,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getStatusCode(),
                        dispatcher.getErrorMessage());
            }
        }
        else {
            if (dispatcher.isExceptionDispatcher()) {
                return new ServletRequestErrorWrapper(request,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getException());
            }
            else {
                return new ServletRequestErrorWrapper(request,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getStatusCode(),
                        dispatcher.getErrorMessage());
            }
        }
    }

    /**
     * <p>
     * Creates an appropriate error wrapper instance for the specified
     * response and error dispatcher objects.
     * </p><p>
     * An HTTP wrapper is created for <code>HttpServletResponse</code>
     * responses. For an exception dispatcher the wrapper carries the
     * exception, otherwise the status code and error message.
     * </p>
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public static ServletResponse createResponseErrorWrapper(
            ServletResponse response, ErrorDispatcher dispatcher) {
        // Check the response parameter value.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the dispatcher parameter value.
        if (dispatcher == null) {
            NullArgumentException exception
                    = new NullArgumentException("dispatcher");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Create the appropriate wrapper.
        if (response instanceof HttpServletResponse) {
            // The exception-or-status choice must match the one made for the request error wrapper
            // so that both sides carry the same error.
            if (dispatcher.isExceptionDispatcher()) {
                return new HttpServletResponseErrorWrapper(
                        (HttpServletResponse)response,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getException());
            }
            else {
                return new HttpServletResponseErrorWrapper(
                        (HttpServletResponse)response,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getStatusCode(),
                        dispatcher.getErrorMessage());
            }
        }
        else {
            if (dispatcher.isExceptionDispatcher()) {
                return new ServletResponseErrorWrapper(response,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getException());
            }
            else {
                // The error wrapper builds its own forward wrapper around the response, so the
                // caller passes the unwrapped response here.
                return new ServletResponseErrorWrapper(response,
                        dispatcher.getServletContext(),
                        dispatcher.getRelativePathURI(),
                        dispatcher.getStatusCode(),
                        dispatcher.getErrorMessage());
            }
        }
    }

}
