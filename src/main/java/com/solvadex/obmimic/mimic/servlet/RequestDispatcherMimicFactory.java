package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.core.InternalInconsistentMethodResultsException;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.support.servlet.DispatcherTypeEnum;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;

import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;

/*******************************************************************************
 * Factory class for the creation of new {@code RequestDispatcherMimic} objects.
 * 
 * <p>
 * The {@code createRequestDispatcherMimic} static methods are used to create
 * {@code RequestDispatcherMimic} objects in the various required combinations.
 * </p>
 ******************************************************************************/
public final class RequestDispatcherMimicFactory
{
    //////////////////////////////////////////////////////////////////////////
    // MESSAGES field.
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * A {@code ResourceBundleMessagesWrapper} wrapper for the messages
     * resources of this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
        = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(RequestDispatcherMimicFactory.class);
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // Private constructor to prevent instantiation of this class.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Private constructor to prevent instantiation of this class.
     **************************************************************************/
    private RequestDispatcherMimicFactory()
    {
        
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createRequestDispatcherMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code RequestDispatcherMimic} without setting any
     * servlet context, servlet name, path or target resources.
     *
     * @return the newly created {@code RequestDispatcherMimic} object.
     **************************************************************************/
    public static RequestDispatcherMimic createRequestDispatcherMimic()
    {
        // This returns a mimic with no context, name, path or targets set, so its state is
        // whatever the constructor defaults to.
        return new RequestDispatcherMimic();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createRequestDispatcherMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates the {@code RequestDispatcherMimic} object that corresponds to the
     * supplied named {@code Servlet} in the {@code ServletContextMimic}.
     * 
     * <p>
     * {@code null} is returned if no forward and include filter chains can be
     * created for the specified {@code servletName}. Otherwise a
     * non-{@code null} {@code RequestDispatcherMimic} is returned that targets
     * these filter chains.
     * </p>
     *
     * @param servletContext  the {@code ServletContextMimic} in which to look
     * for the specified named {@code Servlet}. A non-{@code null}
     * {@code ServletContextMimic} must be supplied.
     * 
     * @param servletName  the name of the {@code Servlet} to create a
     * {@code RequestDispatcherMimic} for. A non-{@code null} {@code servletName}
     * must be supplied.
     * 
     * @return a {@code RequestDispatcherMimic} for the supplied named
     * {@code Servlet} or {@code null} if the named {@code Servlet} is not found.
     **************************************************************************/
    public static RequestDispatcherMimic createRequestDispatcherMimic(
        ServletContextMimic servletContext, String servletName)
    {
        // The context is checked before the name; each rejection is logged at FINE before being
        // thrown.
        if (servletContext == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (servletName == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            // Forward and include chains are built separately for the same servlet name, because
            // filters can be mapped differently for each dispatcher type.
            FilterChainMimic forwardMimic = FilterChainMimicFactory
                .createFilterChainMimicForServletName(
                    servletContext, servletName,
                    DispatcherTypeEnum.FORWARD);
            FilterChainMimic includeMimic = FilterChainMimicFactory
                .createFilterChainMimicForServletName(
                    servletContext, servletName,
                    DispatcherTypeEnum.INCLUDE);
            // The non-short-circuit & is harmless here because both operands are plain null tests.
            // The rule is that the forward and include lookups must agree: either both find the
            // servlet or neither does. The test-only flag can force this branch so that it can be
            // exercised.
            if (forwardMimic == null & includeMimic != null
                || forwardMimic != null & includeMimic == null
                || forceInternalError)
            {
                String message = MESSAGES.getMessage(
                    "INTERNAL_CREATEREQUESTDISPATCHERMIMIC_NAMED_SERVLET_CHAINS",
                    servletContext, servletName, forwardMimic, includeMimic);
                InternalInconsistentMethodResultsException e
                    = new InternalInconsistentMethodResultsException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            
            // When both chains are null, the name was not found, and the caller gets null rather
            // than an exception.
            if (forwardMimic == null & includeMimic == null)
            {
                return null;
            }
            else
            {
                // When the method gets here, both chains are non-null, so the explicit-targets
                // overload below accepts them.
                return createRequestDispatcherMimic(servletContext,
                                                    servletName,
                                                    forwardMimic,
                                                    includeMimic);
            }
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createRequestDispatcherMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new named-servlet {@code RequestDispatcherMimic} with explicit
     * target resources.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the new
     * mimic's state. A non-{@code null} {@code servletContext} must be
     * supplied.
     * 
     * @param servletName  the name of a {@code Servlet} to be set in the new
     * mimic's state. A non-{@code null} {@code servletName} must be supplied.
     * 
     * @param forwardTarget  the target {@code FilterChain} for forwards. A
     * non-{@code null} {@code forwardTarget} must be supplied.
     * 
     * @param includeTarget  the target {@code FilterChain} for includes. A
     * non-{@code null} {@code includeTarget} must be supplied.
     * 
     * @return the newly created {@code RequestDispatcherMimic} object.
     **************************************************************************/
    public static RequestDispatcherMimic createRequestDispatcherMimic(
        ServletContext servletContext, String servletName,
        FilterChain forwardTarget, FilterChain includeTarget)
    {
        // Every argument must be non-null. The checks run in parameter order, so the first bad
        // argument in that order is the one reported.
        if (servletContext == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (servletName == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (forwardTarget == null)
        {
            NullArgumentException e
                = new NullArgumentException("forwardTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (includeTarget == null)
        {
            NullArgumentException e
                = new NullArgumentException("includeTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            // The name and both targets go into the mimic's state; no path or query string is set
            // for a named dispatcher.
            RequestDispatcherMimic mimic = new RequestDispatcherMimic();
            mimic.getMimicState().setServletContext(servletContext);
            mimic.getMimicState().setServletName(servletName);
            // The forward and include targets are stored together in one call, so a mimic never
            // holds just one of them.
            mimic.getMimicState().setTargetResources(
                                      forwardTarget, includeTarget);
            return mimic;
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createRequestDispatcherMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates the {@code RequestDispatcherMimic} object that corresponds to the
     * supplied context-relative path in the {@code ServletContextMimic}.
     * 
     * <p>
     * {@code null} is returned if no forward and include filter chains can be
     * created for the {@code contextRelativePath}. Otherwise a
     * non-{@code null} {@code RequestDispatcherMimic} is returned for this
     * {@code contextRelativePath} and {@code queryString}.
     * </p>
     *
     * @param servletContext  the {@code ServletContextMimic} in which to look
     * for the specified {@code contextRelativePath}. A non-{@code null}
     * {@code ServletContextMimic} must be supplied.
     * 
     * @param contextRelativePath  the context-relative path to create a
     * {@code RequestDispatcherMimic} for. A non-{@code null}, non-blank, valid
     * {@code contextRelativePath} must be supplied.
     * 
     * @param queryString  the query string to be set in the new mimic's state.
     * 
     * @return a {@code RequestDispatcherMimic} for the supplied
     * {@code contextRelativePath} or {@code null} if no target is found for it.
     **************************************************************************/
    public static RequestDispatcherMimic createRequestDispatcherMimic(
        ServletContextMimic servletContext, String contextRelativePath,
        String queryString)
    {
        // Validation runs in this order: null, then empty or blank, then the syntax of the path. A
        // blank string such as a single space gets EmptyStringArgumentException rather than a path
        // error.
        if (servletContext == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (contextRelativePath == null)
        {
            NullArgumentException e
                = new NullArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (StringUtilities.isEmptyOrBlank(contextRelativePath))
        {
            EmptyStringArgumentException e
                = new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            // Check that the context-relative-path is valid.
            RelativePathUtilities.validateRelativePathArgument(
                                      contextRelativePath);
            
            // Create a ServletRequestRelativeURI for the context-relative-path.
            ServletRequestRelativeURI uri = new ServletRequestRelativeURI(
                                                    servletContext,
                                                    contextRelativePath);
            
            // Determine target FilterChains.
            FilterChainMimic forwardMimic = FilterChainMimicFactory
                .createFilterChainMimicForRelativePath(
                    servletContext, contextRelativePath, DispatcherTypeEnum.FORWARD);
            
            // Both chains are looked up from the same path, once per dispatcher type. The URI
            // built above is only used if both lookups succeed.
            FilterChainMimic includeMimic = FilterChainMimicFactory
                .createFilterChainMimicForRelativePath(
                    servletContext, contextRelativePath, DispatcherTypeEnum.INCLUDE);
            
            // This applies the same agreement rule as the named-servlet lookup: a path matched for
            // one dispatcher type but not the other is an internal inconsistency.
            if (forwardMimic == null & includeMimic != null
                || forwardMimic != null & includeMimic == null
                || forceInternalError)
            {
                String message = MESSAGES.getMessage(
                    "INTERNAL_CREATEREQUESTDISPATCHERMIMIC_RELATIVE_PATH_CHAINS",
                    servletContext, contextRelativePath, forwardMimic, includeMimic);
                InternalInconsistentMethodResultsException e
                    = new InternalInconsistentMethodResultsException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            
            // If neither type matches the path, the result is null rather than an error, as the
            // documentation above says.
            if (forwardMimic == null & includeMimic == null)
            {
                return null;
            }
            else
            {
                // The query string is passed on unchecked. It may be null, because only the path
                // and the targets are validated here.
                return createRequestDispatcherMimic(servletContext, uri, queryString,
                                                    forwardMimic, includeMimic);
            }
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createRequestDispatcherMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new context-relative path {@code RequestDispatcherMimic} with
     * explicit target resources.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the new
     * mimic's state. A non-{@code null} {@code servletContext} must be
     * supplied.
     * 
     * @param relativePathURI  the {@code ServletRequestRelativeURI} to be set
     * in the new mimic's state. A non-{@code null} {@code relativePathURI}
     * must be supplied.
     * 
     * @param relativePathQueryString  the query string to be set in the new
     * mimic's state together with {@code relativePathURI}.
     * 
     * @param forwardTarget  the target {@code FilterChain} for forwards. A
     * non-{@code null} {@code forwardTarget} must be supplied.
     * 
     * @param includeTarget  the target {@code FilterChain} for includes. A
     * non-{@code null} {@code includeTarget} must be supplied.
     * 
     * @return the newly created {@code RequestDispatcherMimic} object.
     **************************************************************************/
    public static RequestDispatcherMimic createRequestDispatcherMimic(
        ServletContext servletContext,
        ServletRequestRelativeURI relativePathURI, String relativePathQueryString,
        FilterChain forwardTarget, FilterChain includeTarget)
    {
        // The query string is deliberately left out of these checks, because the documentation
        // above places no non-null requirement on it.
        if (servletContext == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (relativePathURI == null)
        {
            NullArgumentException e
                = new NullArgumentException("relativePathURI");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (forwardTarget == null)
        {
            NullArgumentException e
                = new NullArgumentException("forwardTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (includeTarget == null)
        {
            NullArgumentException e
                = new NullArgumentException("includeTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            RequestDispatcherMimic mimic = new RequestDispatcherMimic();
            mimic.getMimicState().setServletContext(servletContext);
            // The URI and the query string are stored together in a single call.
            mimic.getMimicState().setRelativePathURI(relativePathURI, relativePathQueryString);
            mimic.getMimicState().setTargetResources(
                                          forwardTarget, includeTarget);
            return mimic;
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // setSpecialTestOnlyForceInternalError().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Sets the special test-only {@code forceInternalError} static field.
     * 
     * @param forceInternalError  the boolean value to which the static field
     * should be set.
     **************************************************************************/
    static synchronized void setSpecialTestOnlyForceInternalError(
                                 boolean forceInternalError)
    {
        // The flag is static, so setting it affects every later factory call in the JVM until it
        // is reset; tests must clear it afterward. Only this write is synchronized, so reads in
        // the create methods can see a stale value on other threads.
        RequestDispatcherMimicFactory.forceInternalError = forceInternalError;
    }
    
    
    
    
    /**
     * The special test-only {@code forceInternalError} static field.
     */
    private static boolean forceInternalError = false;
}
