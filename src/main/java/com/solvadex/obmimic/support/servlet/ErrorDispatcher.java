package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.mimic.servlet.FilterChainMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.wrappers.servlet.WrapperFactory;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**************************************************************************
 * <p>
 * An instance of this class is an error dispatcher, used to forward a
 * request to the target that handles an error.
 * </p>
 * <p>
 * Instances of this class have the following properties.
 * <ul>
 * <li>A <b>servlet context</b> to which this error belongs.</li>
 * <li>The <b>error details</b>, either an exception or a status code
 * and an error message.</li>
 * <li>A <b>target</b> that is invoked to handle this error.</li>
 * <li>Whether an exception is required when the error is
 * <b>forwarded</b>.</li>
 * </ul>
 * </p>
 *
 **************************************************************************/
public class ErrorDispatcher
{

    /**************************************************************************
     * The resource bundle (standardised error messages) for this class.
     *
     **************************************************************************/
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ErrorDispatcher.class);

    /**************************************************************************
     * The servlet context to which this dispatcher applies.
     *
     **************************************************************************/
    private ServletContext servletContext;

    /**************************************************************************
     * The relative path URI of the error target.
     * <p>
     * This object is never replaced (e.g. by setting a new value), although
     * its properties are changed.
     * </p>
     *
     **************************************************************************/
    private final ServletRequestRelativeURI relativePathURI;

    /**************************************************************************
     * The throwable, or null if a throwable is not being used. Having both
     * a throwable and a status code is not allowed.
     *
     **************************************************************************/
    private Throwable exception;

    /**************************************************************************
     * The status code, or null if a status code is not being used. Having both
     * a throwable and a status code is not allowed.
     *
     **************************************************************************/
    private Integer statusCode;

    /**************************************************************************
     * The error message, or null if an error message is not being used. This
     * is used in combination with a status code (but not an exception).
     *
     **************************************************************************/
    private String errorMessage;

    /**************************************************************************
     * The target of this error, invoked through its doFilter() method.
     *
     **************************************************************************/
    private FilterChain errorTarget;

    /**************************************************************************
     * True if an IOException is required from forward(), false otherwise.
     *
     **************************************************************************/
    private boolean ioExceptionRequired;

    /**************************************************************************
     * True if a ServletException is required from forward(), false otherwise.
     *
     **************************************************************************/
    private boolean servletExceptionRequired;

    /**************************************************************************
     * Creates a minimal default error dispatcher instance.
     *
     **************************************************************************/
    public ErrorDispatcher()
    {
        //------------------------------------------------------------------
        // Set the default properties: the default servlet context and its
        // context path, a default exception and an empty filter chain.
        //------------------------------------------------------------------
        final ServletContextMimic defaultServletContext;
        // A fresh dispatcher starts on the default context's URL-encoded context path, so it is
        // usable before any setter is called.
        defaultServletContext = ServletContextMimicFactory.getDefaultServletContext();
        final String urlEncodedContextPath;
        urlEncodedContextPath = defaultServletContext.getMimicState().getUrlEncodedContextPath();
        servletContext = defaultServletContext;
        // This URI object is created once and only ever mutated through copyFrom, so references
        // returned by getRelativePathURI stay live.
        relativePathURI = new ServletRequestRelativeURI(
            urlEncodedContextPath, "", null);
        // The default is an exception dispatcher rather than a status-code one, so
        // isExceptionDispatcher() is true until setStatusCodeAndErrorMessage is called.
        exception = new ServletException(MESSAGES.getMessage("ERROR_DISPATCHER_DEFAULT_EXCEPTION_MESSAGE"));
        statusCode = null;
        errorMessage = null;
        // An empty filter chain is the default target, so forward() works on a new instance
        // without any target being set.
        errorTarget = new FilterChainMimic();
        ioExceptionRequired = false;
        servletExceptionRequired = false;
        return;
    }

    /**************************************************************************
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     *
     **************************************************************************/
    @Override public String toString()
    {
        //------------------------------------------------------------------
        // Start with the object type and the first braces.
        //------------------------------------------------------------------
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append('{');
        sb.append(' ');

        //------------------------------------------------------------------
        // Show the context and URI.
        //------------------------------------------------------------------
        sb.append(getServletContext());
        sb.append(',');
        sb.append(' ');
        sb.append("uri=");
        sb.append(getRelativePathURI());
        sb.append(',');
        sb.append(' ');

        //------------------------------------------------------------------
        // Show the exception or status code and error message details.
        //------------------------------------------------------------------
        if (isExceptionDispatcher())
        {
            sb.append("exception=\"");
            sb.append(getException());
            sb.append('"');
        }
        else
        {
            sb.append("statusCode=");
            sb.append(getStatusCode());
            sb.append(',');
            sb.append(' ');
            sb.append("errorMessage=");
            // The message is wrapped in quotes by a helper because it may be null, whereas the
            // exception above is quoted literally.
            sb.append(TextUtilities.wrapStringWithQuotes(getErrorMessage()));
        }

        //------------------------------------------------------------------
        // Show the target, then the closing brace.
        //------------------------------------------------------------------
        sb.append(',');
        sb.append(' ');
        sb.append("target=");
        // The target is never null here, because the constructor and the setter never store null.
        sb.append(getErrorTarget().toString());
        sb.append(' ');
        sb.append('}');
        return (sb.toString());
    }

    //======================================================================
    // Properties.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Sets the context for this dispatcher.
     *
     * @param newServletContext the new servlet context.
     *
     * @throws NullArgumentException if newServletContext is null.
     *
     **************************************************************************/
    public void setServletContext(final ServletContext newServletContext)
    {
        if (newServletContext == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("newServletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            servletContext = newServletContext;
        }
        return;
    }

    /**************************************************************************
     * Returns the servlet context for this dispatcher.
     *
     * @return the servlet context for this dispatcher.
     *
     **************************************************************************/
    public ServletContext getServletContext()
    {
        return (servletContext);
    }

    /**************************************************************************
     * Returns true if this objects holds an exception.
     *
     * @return true if there is an exception, false if not.
     *
     **************************************************************************/
    public boolean isExceptionDispatcher()
    {
        // Only the exception decides the kind of dispatcher; a status-code dispatcher is any
        // instance whose exception has been cleared.
        return (getException() != null);
    }

    /**************************************************************************
     * Sets the relative path URI for this dispatcher by copying the
     * supplied URI's values.
     *
     * @param newRelativePathURI the new URI.
     *
     * @throws NullArgumentException if newRelativePathURI is null.
     *
     **************************************************************************/
    public void setRelativePathURI(final ServletRequestRelativeURI newRelativePathURI)
    {
        if (newRelativePathURI == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("newRelativePathURI");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            // The values are copied into the existing object, not stored by reference. Later
            // changes to the caller's URI therefore do not affect this dispatcher.
            relativePathURI.copyFrom(newRelativePathURI);
        }
        return;
    }

    /**************************************************************************
     * Returns the relative path URI for this dispatcher.
     * <p>
     * Changing the properties of the object that is returned will change
     * this dispatcher.
     * </p>
     *
     * @return the relative path URI for this dispatcher.
     *
     **************************************************************************/
    public ServletRequestRelativeURI getRelativePathURI()
    {
        // The internal object itself is returned, not a copy, so a caller can alter the
        // dispatcher's URI through it.
        return (relativePathURI);
    }

    /**************************************************************************
     * Sets the exception for this dispatcher to the specified value,
     * removing any status and message.
     *
     * @param newException the new exception.
     *
     * @throws NullArgumentException if newException is null.
     *
     **************************************************************************/
    public void setException(final Throwable newException)
    {
        if (newException == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("newException");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            exception = newException;
            // The status code and the message are cleared together, which keeps the rule that an
            // exception excludes a status code.
            statusCode = null;
            errorMessage = null;
        }
        return;
    }

    /**************************************************************************
     * Returns the exception for this dispatcher.
     *
     * @return the exception (this can be null).
     *
     **************************************************************************/
    public Throwable getException()
    {
        return (exception);
    }

    /**************************************************************************
     * Sets the status code (and optional error message) for this dispatcher,
     * removing any exception.
     *
     * @param newStatusCode the new status code.
     *
     * @param newErrorMessage the new error message (this can be null).
     *
     * @throws NullArgumentException if newStatusCode is null.
     *
     **************************************************************************/
    public void setStatusCodeAndErrorMessage(
        final Integer newStatusCode, final String newErrorMessage)
    {
        if (newStatusCode == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("newStatusCode");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            // The exception is cleared first, so from here on isExceptionDispatcher() returns
            // false.
            exception = null;
            statusCode = newStatusCode;
            // A null message is allowed and stored as is, even though the status code must be
            // non-null.
            errorMessage = newErrorMessage;
        }
        return;
    }

    /**************************************************************************
     * Returns the status code for this dispatcher.
     *
     * @return the status code (this can be null).
     *
     **************************************************************************/
    public Integer getStatusCode()
    {
        return (statusCode);
    }

    /**************************************************************************
     * Returns the error message for this dispatcher.
     *
     * @return the error message (this can be null, even if a status code
     *     is specified).
     *
     **************************************************************************/
    public String getErrorMessage()
    {
        return (errorMessage);
    }

    /**************************************************************************
     * Sets the error target for this dispatcher, i.e. the filter chain
     * that is invoked to handle the error.
     *
     * @param newErrorTarget the new error target.
     *
     * @throws NullArgumentException if newErrorTarget is null.
     *
     **************************************************************************/
    public void setErrorTarget(final FilterChain newErrorTarget)
    {
        if (newErrorTarget == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("newErrorTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            errorTarget = newErrorTarget;
        }
        return;
    }

    /**************************************************************************
     * Returns the error target for this dispatcher.
     *
     * @return the error target.
     *
     **************************************************************************/
    public FilterChain getErrorTarget()
    {
        return (errorTarget);
    }

    /**************************************************************************
     * Marks this dispatcher as one that requires an IOException.
     *
     * @param newIOExceptionRequired true if an IOException is required,
     *     false otherwise.
     *
     **************************************************************************/
    public void setIOExceptionRequired(final boolean newIOExceptionRequired)
    {
        ioExceptionRequired = newIOExceptionRequired;
        return;
    }

    /**************************************************************************
     * Returns true if this dispatcher requires an IOException.
     *
     * @return true if an IOException is required, false otherwise.
     *
     **************************************************************************/
    public boolean isIOExceptionRequired()
    {
        return (ioExceptionRequired);
    }

    /**************************************************************************
     * Marks this dispatcher as one that requires a ServletException.
     *
     * @param newServletExceptionRequired true if a ServletException is
     *     required, false otherwise.
     *
     **************************************************************************/
    public void setServletExceptionRequired(final boolean newServletExceptionRequired)
    {
        servletExceptionRequired = newServletExceptionRequired;
        return;
    }

    /**************************************************************************
     * Returns true if this dispatcher requires a ServletException.
     *
     * @return true if a ServletException is required, false otherwise.
     *
     **************************************************************************/
    public boolean isServletExceptionRequired()
    {
        return (servletExceptionRequired);
    }

    //======================================================================
    // Public methods.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Forwards a request to the error target for this dispatcher.
     * Data in the response buffer is cleared before the error target is
     * invoked, and the response is flushed and closed afterwards.
     * <p>
     * The request and response (if not null) are wrapped in error wrappers
     * before being passed to the error target.
     * </p>
     *
     * @param request the request to forward.
     *
     * @param response the response to forward.
     *
     * @throws IOException as a result of forwarding the operation, or if
     *     the dispatcher is required to throw one.
     *
     * @throws IllegalStateException if the response has been committed.
     *
     * @throws ServletException as a result of forwarding the operation, or
     *     if the dispatcher is required to throw one.
     *
     **************************************************************************/
    public void forward(
        final ServletRequest request,
        final ServletResponse response)
    throws IOException, ServletException
    {
        //------------------------------------------------------------------
        // If the response has been committed, throw an exception.
        //------------------------------------------------------------------
        if ((response != null) && response.isCommitted())
        {
            IllegalStateException e;
            e = new IllegalStateException(MESSAGES.getMessage("ERROR_FORWARD_PROHIBITED_COMMITTED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // Reset the buffer and writing status of the response.
        // This ensures that the data written in the target
        // is all that is transferred to the client.
        //------------------------------------------------------------------
        if (response != null)
        {
            // The buffer is discarded so that only output from the error target reaches the
            // client. The writing status is also reset so the target can choose between getWriter
            // and getOutputStream again.
            response.resetBuffer();
            DispatchingUtilities.resetResponseWritingStatus(response);
        }

        //------------------------------------------------------------------
        // Invoke this error target, wrapping the supplied request and
        // response objects as appropriate.
        //------------------------------------------------------------------
        invokeErrorTargetWithWrappedRequestAndResponse(request, response);

        //------------------------------------------------------------------
        // Flush the buffer and close the response.
        //------------------------------------------------------------------
        if (response != null)
        {
            // The response is flushed and closed before any required exception is thrown, so the
            // error page output is complete even when forward() then fails.
            response.flushBuffer();
            DispatchingUtilities.closeResponse(response);
        }

        //------------------------------------------------------------------
        // If an IOException is required, throw one.
        //------------------------------------------------------------------
        if (isIOExceptionRequired())
        {
            IOException e;
            // The dispatcher itself is passed to the message, so its toString() details appear in
            // the exception text.
            e = new IOException(MESSAGES.getMessage("REQUIRED_IO_EXCEPTION", this));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // If a ServletException is required, throw one.
        //------------------------------------------------------------------
        if (isServletExceptionRequired())
        {
            ServletException e;
            e = new ServletException(MESSAGES.getMessage("REQUIRED_SERVLET_EXCEPTION", this));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // If we do not have to throw an exception, return normally.
        //------------------------------------------------------------------
        return;
    }

    //======================================================================
    // Protected methods.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Invokes this error target, wrapping the supplied request and
     * response objects in error wrappers.
     *
     * @param request the request to forward, or null if no request is
     *     to be forwarded.
     *
     * @param response the response to forward, or null if no response is
     *     to be forwarded.
     *
     * @throws IOException as a result of invoking the filter chain.
     *
     * @throws ServletException as a result of invoking the filter chain.
     *
     **************************************************************************/
    protected void invokeErrorTargetWithWrappedRequestAndResponse(
        final ServletRequest request,
        final ServletResponse response)
    throws IOException, ServletException
    {
        //------------------------------------------------------------------
        // Wrap the request (if supplied) in an error wrapper.
        //------------------------------------------------------------------
        final ServletRequest requestWrapper;
        if (request == null) // no wrapping necessary
        {
            requestWrapper = null;
        }
        else
        {
            // The wrapper is given this dispatcher so that it can read the error details, such as
            // the exception or status code, from it.
            requestWrapper = WrapperFactory.createRequestErrorWrapper(request, this);
        }

        //------------------------------------------------------------------
        // Wrap the response (if supplied) in an error wrapper.
        //------------------------------------------------------------------
        final ServletResponse responseWrapper;
        if (response == null) // no wrapping necessary
        {
            responseWrapper = null;
        }
        else
        {
            responseWrapper = WrapperFactory.createResponseErrorWrapper(response, this);
        }

        //------------------------------------------------------------------
        // Invoke the error target with the wrapped (or null) objects.
        //------------------------------------------------------------------
        getErrorTarget().doFilter(requestWrapper, responseWrapper);
        return;
    }

}
