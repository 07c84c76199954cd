package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.InternalThrowableNotPossibleException;
import com.solvadex.obmimic.lifecycle.servlet.ServletManager;
import com.solvadex.obmimic.mimic.servlet.FilterChainMimicFactory;
import com.solvadex.obmimic.mimic.servlet.ServletConfigMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.substate.servlet.ErrorPageMapping;
import com.solvadex.obmimic.substate.servlet.InconsistentWebAppConfigException;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;

import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**************************************************************************
 * <p>
 * This utility class is used to create error dispatchers.
 * </p>
 *
 **************************************************************************/
public final class ErrorDispatcherFactory
{

    /**************************************************************************
     * The resource bundle (standardised error messages) for this class.
     *
     **************************************************************************/
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ErrorDispatcherFactory.class);

    /**************************************************************************
     * The path for the default error page, relative to the context
     * (this is the case where there is no config mapping).
     *
     **************************************************************************/
    private static final String DEFAULT_ERROR_PAGE_RELATIVE_URI =
        "/obmimic-default-error-page.html";

    /**************************************************************************
     * Creates an ErrorDispatcherFactory. Private because this is a static
     * utility class.
     *
     **************************************************************************/
    private ErrorDispatcherFactory()
    {
    }

    //======================================================================
    // Static methods.
    //----------------------------------------------------------------------

    /**************************************************************************
     * Returns a default error dispatcher instance.
     *
     * @return the default error dispatcher.
     *
     **************************************************************************/
    public static ErrorDispatcher createErrorDispatcher()
    {
        //------------------------------------------------------------------
        // Simply get an instance of the basic default error dispatcher.
        //------------------------------------------------------------------
        return (new ErrorDispatcher());
    }

    /**************************************************************************
     * Returns an error dispatcher for the supplied context and exception.
     *
     * @param servletContext the servlet context for which we want an error
     *     dispatcher.
     *
     * @param exception the exception we want to handle, including one for
     *     which there is no error mapping (in which case the returned
     *     error dispatcher uses the default error page).
     *
     * @return the error dispatcher.
     *
     * @throws NullArgumentException if the servlet context or exception is
     *     null.
     *
     **************************************************************************/
    public static ErrorDispatcher createErrorDispatcher(
        final ServletContext servletContext,
        final Throwable exception)
    {
        //------------------------------------------------------------------
        // Check that the objects given to us are not null.
        //------------------------------------------------------------------
        if (servletContext == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (exception == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("exception");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // Check whether the servlet context is a mimic.
        //------------------------------------------------------------------
        if (servletContext instanceof ServletContextMimic)
        {
            //--------------------------------------------------------------
            // We have a mimic.
            // Get the error mappings from the Web app configuration and
            // select the appropriate mapping.
            //--------------------------------------------------------------
            final ServletContextMimic servletContextMimic;
            servletContextMimic = (ServletContextMimic)servletContext;

            final ErrorPageMapping mapping;
            // The lookup uses the exception itself, so which mapping is chosen depends on the
            // matching rules of getErrorPages().
            mapping = servletContextMimic.getMimicState().getWebAppConfig().getErrorPages().getMapping(exception);

            //--------------------------------------------------------------
            // If the error mapping is null, use the default target and URI.
            //--------------------------------------------------------------
            final String relativePathURIPath;
            final Servlet targetServlet;
            final Filter[] targetFilters;
            // A missing mapping is not an error: the built-in default page is used instead, with
            // no filters at all.
            if (mapping == null)
            {
                //----------------------------------------------------------
                // The mapping is null, so use the default servlet
                // and URI, and do not use any filters.
                //----------------------------------------------------------
                relativePathURIPath = DEFAULT_ERROR_PAGE_RELATIVE_URI;
                targetServlet = DispatchingUtilities.getServletForDefaultErrorPage(servletContextMimic);
                // An empty array, rather than null, is passed so the filter chain always receives
                // a usable array.
                targetFilters = new Filter[0];
            }
            else
            {
                //----------------------------------------------------------
                // The mapping is not null, so obtain a target servlet and
                // the error filters for the mapping's location.
                //----------------------------------------------------------
                relativePathURIPath = mapping.getLocation();

                targetServlet = DispatchingUtilities.getServletForRelativePath(servletContextMimic, relativePathURIPath);
                // A mapping whose location resolves to no servlet is reported as an inconsistent
                // configuration rather than falling back to the default page.
                if (targetServlet == null)
                {
                    //------------------------------------------------------
                    // We have an invalid configuration as we have a mapping,
                    // but there is no target servlet for it.
                    //------------------------------------------------------
                    final String errorMessage = MESSAGES.getMessage("ERROR_MAPPING_INVALID_TARGET_FOR_EXCEPTION", servletContext, ClassUtilities.getClassName(exception.getClass()), relativePathURIPath);
                    InconsistentWebAppConfigException e;
                    e = new InconsistentWebAppConfigException(errorMessage);
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }

                // Only filters mapped for the ERROR dispatcher type are included in the chain.
                targetFilters = DispatchingUtilities.getFiltersForRelativePath(servletContextMimic, relativePathURIPath, DispatcherTypeEnum.ERROR);
            }

            //--------------------------------------------------------------
            // Create the relative path URI for the target.
            //--------------------------------------------------------------
            final ServletRequestRelativeURI relativePathURI;
            // This URI is built from the context mimic, so it carries that context's own path.
            relativePathURI = new ServletRequestRelativeURI(servletContextMimic, relativePathURIPath);

            //--------------------------------------------------------------
            // Create the filter chain for this target and filters, then
            // create and return the error dispatcher.
            //--------------------------------------------------------------
            final FilterChain errorTarget;
            errorTarget = FilterChainMimicFactory.createFilterChainMimic(targetFilters, targetServlet);

            // The final step goes through the full-details overload, so all the null checks and
            // setter rules are applied there.
            return (createErrorDispatcher(servletContextMimic, relativePathURI, exception, errorTarget));
        }
        else
        {
            //--------------------------------------------------------------
            // We do not have a mimic.
            // Just do the best we can (we have no configuration so we cannot
            // support any mappings).
            //--------------------------------------------------------------
            final Servlet defaultServlet;
            // A context that is not a mimic cannot supply a web app configuration, so a freshly
            // initialised default error servlet is created on every call.
            defaultServlet = obtainDefaultErrorPageServletInstance(servletContext);

            final ServletRequestRelativeURI relativePathURI;
            // Without a mimic the real context path is unknown, so a fixed URI is built from "/"
            // and the default page path.
            relativePathURI = new ServletRequestRelativeURI("/", "", DEFAULT_ERROR_PAGE_RELATIVE_URI);

            final FilterChain errorTarget;
            errorTarget = FilterChainMimicFactory.createFilterChainMimic(new Filter[0], defaultServlet);

            return (createErrorDispatcher(servletContext, relativePathURI, exception, errorTarget));
        }
    }

    /**************************************************************************
     * Returns an error dispatcher which has the specified details.
     *
     * @param servletContext the servlet context to use for the error.
     *
     * @param relativePathURI the URI to use for the error.
     *
     * @param exception the exception to be treated as the cause of
     *     the error.
     *
     * @param errorTarget the filter chain mimic or other forwarder to which
     *     the doFilter() method is delegated.
     *
     * @return the error dispatcher.
     *
     * @throws NullArgumentException if the servlet context, relative path
     *     URI, exception or errorTarget is null.
     *
     **************************************************************************/
    public static ErrorDispatcher createErrorDispatcher(
        final ServletContext servletContext,
        final ServletRequestRelativeURI relativePathURI,
        final Throwable exception,
        final FilterChain errorTarget)
    {
        //------------------------------------------------------------------
        // Check that the objects given to us are not null.
        //------------------------------------------------------------------
        if (servletContext == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (relativePathURI == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("relativePathURI");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (exception == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("exception");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (errorTarget == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("errorTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // Create and return the error dispatcher. This involves creating it
        // and then filling in all of the details.
        //------------------------------------------------------------------
        final ErrorDispatcher errorDispatcher;
        // The dispatcher starts from its defaults and each setter then overrides one property.
        // setException also clears the default status code and message.
        errorDispatcher = new ErrorDispatcher();
        errorDispatcher.setServletContext(servletContext);
        errorDispatcher.setRelativePathURI(relativePathURI);
        errorDispatcher.setException(exception);
        errorDispatcher.setErrorTarget(errorTarget);

        return (errorDispatcher);
    }

    /**************************************************************************
     * Returns an error dispatcher for the supplied context and HTTP status
     * code.
     *
     * @param servletContext the servlet context for which we want an error
     *     dispatcher.
     *
     * @param statusCode the HTTP status code we want to handle, including a
     *     code for which there is no error mapping (in which case the returned
     *     error dispatcher uses the default error page).
     *
     * @param errorMessage the error message associated with the status code.
     *
     * @return the error dispatcher.
     *
     * @throws NullArgumentException if the servlet context is null.
     *
     **************************************************************************/
    public static ErrorDispatcher createErrorDispatcher(
        final ServletContext servletContext,
        final int statusCode,
        final String errorMessage)
    {
        //------------------------------------------------------------------
        // Check that the object given to us is not null.
        //------------------------------------------------------------------
        if (servletContext == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // Check whether the servlet context is a mimic.
        //------------------------------------------------------------------
        if (servletContext instanceof ServletContextMimic)
        {
            //--------------------------------------------------------------
            // We have a mimic.
            // Get the error mappings from the Web app configuration and
            // select the appropriate mapping.
            //--------------------------------------------------------------
            final ServletContextMimic servletContextMimic;
            servletContextMimic = (ServletContextMimic)servletContext;

            final ErrorPageMapping mapping;
            // The mapping is looked up by the numeric status code, whereas the exception overload
            // uses the exception.
            mapping = servletContextMimic.getMimicState().getWebAppConfig().getErrorPages().getMapping(statusCode);

            //--------------------------------------------------------------
            // If the error mapping is null, use the default target and URI.
            //--------------------------------------------------------------
            final String relativePathURIPath;
            final Servlet targetServlet;
            final Filter[] targetFilters;
            if (mapping == null)
            {
                //----------------------------------------------------------
                // The mapping is null, so use the default servlet
                // and URI, and do not use any filters.
                //----------------------------------------------------------
                relativePathURIPath = DEFAULT_ERROR_PAGE_RELATIVE_URI;
                targetServlet = DispatchingUtilities.getServletForDefaultErrorPage(servletContextMimic);
                targetFilters = new Filter[0];
            }
            else
            {
                //----------------------------------------------------------
                // The mapping is not null, so obtain a target servlet and
                // the error filters for the mapping's location.
                //----------------------------------------------------------
                relativePathURIPath = mapping.getLocation();

                targetServlet = DispatchingUtilities.getServletForRelativePath(servletContextMimic, relativePathURIPath);
                if (targetServlet == null)
                {
                    //------------------------------------------------------
                    // We have an invalid configuration as we have a mapping,
                    // but there is no target servlet for it.
                    //------------------------------------------------------
                    final String errorMessageTemp = MESSAGES.getMessage("ERROR_MAPPING_INVALID_TARGET_FOR_STATUSCODE", servletContext, statusCode, relativePathURIPath);
                    InconsistentWebAppConfigException e;
                    e = new InconsistentWebAppConfigException(errorMessageTemp);
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }

                targetFilters = DispatchingUtilities.getFiltersForRelativePath(servletContextMimic, relativePathURIPath, DispatcherTypeEnum.ERROR);
            }

            //--------------------------------------------------------------
            // Create the relative path URI for the target.
            //--------------------------------------------------------------
            final ServletRequestRelativeURI relativePathURI;
            relativePathURI = new ServletRequestRelativeURI(servletContextMimic, relativePathURIPath);

            //--------------------------------------------------------------
            // Create the filter chain for this target and filters, then
            // create and return the error dispatcher.
            //--------------------------------------------------------------
            final FilterChain errorTarget;
            errorTarget = FilterChainMimicFactory.createFilterChainMimic(targetFilters, targetServlet);

            // The int status code is autoboxed into a non-null Integer for the setter, so its null
            // check can never fail on this path.
            return (createErrorDispatcher(servletContextMimic, relativePathURI, statusCode, errorMessage, errorTarget));
        }
        else
        {
            //--------------------------------------------------------------
            // We do not have a mimic.
            // Just do the best we can (we have no configuration so we cannot
            // support any mappings).
            //--------------------------------------------------------------
            final Servlet defaultServlet;
            defaultServlet = obtainDefaultErrorPageServletInstance(servletContext);

            final ServletRequestRelativeURI relativePathURI;
            relativePathURI = new ServletRequestRelativeURI("/", "", DEFAULT_ERROR_PAGE_RELATIVE_URI);

            final FilterChain errorTarget;
            errorTarget = FilterChainMimicFactory.createFilterChainMimic(new Filter[0], defaultServlet);

            // Any int is accepted here, including values that are not valid HTTP status codes.
            return (createErrorDispatcher(servletContext, relativePathURI, statusCode, errorMessage, errorTarget));
        }
    }

    /**************************************************************************
     * Returns an error dispatcher which has the specified details.
     *
     * @param servletContext the servlet context to use for the error.
     *
     * @param relativePathURI the URI to use for the error.
     *
     * @param statusCode the status code to be treated as the cause of
     *     the error.
     *
     * @param errorMessage the error message to accompany the status code.
     *
     * @param errorTarget the filter chain mimic or other forwarder to which
     *     the doFilter() method is delegated.
     *
     * @return the error dispatcher.
     *
     * @throws NullArgumentException if the servlet context, relative path
     *     URI or errorTarget is null.
     *
     **************************************************************************/
    public static ErrorDispatcher createErrorDispatcher(
        final ServletContext servletContext,
        final ServletRequestRelativeURI relativePathURI,
        final int statusCode,
        final String errorMessage,
        final FilterChain errorTarget)
    {
        //------------------------------------------------------------------
        // Check that the objects given to us are not null.
        //------------------------------------------------------------------
        if (servletContext == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (relativePathURI == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("relativePathURI");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (errorTarget == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("errorTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // Create and return the error dispatcher. This involves creating it
        // and then filling in all of the details.
        //------------------------------------------------------------------
        final ErrorDispatcher errorDispatcher;
        errorDispatcher = new ErrorDispatcher();
        errorDispatcher.setServletContext(servletContext);
        errorDispatcher.setRelativePathURI(relativePathURI);
        // A status code set here replaces the constructor's default exception, which turns this
        // into a status-code dispatcher.
        errorDispatcher.setStatusCodeAndErrorMessage(statusCode, errorMessage);
        errorDispatcher.setErrorTarget(errorTarget);

        return (errorDispatcher);
    }

    /**************************************************************************
     * Returns a new default error page Servlet instance.
     * The object is returned after it has been initialized.
     * <p>
     * The instance is created, given a minimal Servlet config object, and
     * initialized through a ServletManager.
     * </p>
     *
     * @param servletContext the context for the request.
     *
     * @return the error Servlet (after Servlet init()).
     *
     * @throws NullArgumentException if servletContext is null.
     *
     **************************************************************************/
    static DefaultErrorPageServlet obtainDefaultErrorPageServletInstance(
        final ServletContext servletContext)
    {
        //------------------------------------------------------------------
        // Check that the object that we are given is not null.
        //------------------------------------------------------------------
        if (servletContext == null)
        {
            NullArgumentException e;
            e = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        //------------------------------------------------------------------
        // Create a default error page Servlet instance.
        //------------------------------------------------------------------
        final DefaultErrorPageServlet defaultErrorPageServlet;
        defaultErrorPageServlet = new DefaultErrorPageServlet();

        //------------------------------------------------------------------
        // Set up a default minimal Servlet config object.
        //------------------------------------------------------------------
        final ServletConfigMimic servletConfigMimic;
        servletConfigMimic = new ServletConfigMimic();

        servletConfigMimic.getMimicState().setServletContext(servletContext);
        servletConfigMimic.getMimicState().setServletName("Default Error Page");
        // The init parameters are cleared so that the default servlet is always initialised with
        // none.
        servletConfigMimic.getMimicState().getInitParameters().clear();

        //------------------------------------------------------------------
        // Use a ServletManager to initialize the object.
        //------------------------------------------------------------------
        try
        {
            // The servlet is initialised through a ServletManager, so the returned instance has
            // already been through init().
            new ServletManager(defaultErrorPageServlet).initialize(servletConfigMimic);
            // This call lets tests force the catch branch below, because real initialisation of
            // this servlet is not expected to fail.
            TestUtilities.allowTestingOfSpecifiedThrowable(0, new ServletException());
        }
        catch (ServletException e)
        {
            LoggingUtilities.logCatch(e, Level.FINE);
            //
            // Throw an internal error, as this is not expected to happen.
            //
            final String errorMessage = MESSAGES.getMessage("INTERNAL_DEFAULT_ERROR_PAGE_SERVLET_INIT_EXCEPTION");
            InternalThrowableNotPossibleException e2;
            // The original ServletException is kept as the cause of the new exception.
            e2 = new InternalThrowableNotPossibleException(errorMessage, e);
            LoggingUtilities.logThrow(e2, Level.FINE);
            // This rethrow is unchecked, so callers do not need to declare ServletException for
            // this method.
            throw e2;
        }

        //------------------------------------------------------------------
        // Return the initialized Servlet object.
        //------------------------------------------------------------------
        return (defaultErrorPageServlet);
    }

}
