package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obmimic.core.InternalThrowableNotPossibleException;
import com.solvadex.obmimic.lifecycle.servlet.ServletManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;

import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

/*******************************************************************************
 * Factory class for the creation of new {@code GenericServletMimic} objects.
 * 
 * <p>
 * The {@code createGenericServletMimic} and
 * {@code createInitializedGenericServletMimic} static methods are used to
 * create {@code GenericServletMimic} objects in the combinations of
 * uninitialized or initialized and chained or not chained. If a chained
 * Servlet is supplied then it is set in the mimic's state.
 * </p>
 * 
 * <p>
 * Static method summary:
 * </p>
 * <ul>
 * <li>{@link #createGenericServletMimic()}</li>
 * <li>{@link #createInitializedGenericServletMimic(ServletConfig)}</li>
 * <li>{@link #createGenericServletMimic(Servlet)}</li>
 * <li>{@link #createInitializedGenericServletMimic(Servlet, ServletConfig)}
 * </li>
 * </ul>
 ******************************************************************************/
public final class GenericServletMimicFactory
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
            .getDefaultInstanceForClass(GenericServletMimicFactory.class);
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // Private constructor to prevent instantiation of this class.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Private constructor to prevent instantiation of this class.
     **************************************************************************/
    private GenericServletMimicFactory()
    {
        
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createGenericServletMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new, uninitialized and not chained {@code GenericServletMimic}
     * object.
     * 
     * @return the newly created {@code GenericServletMimic} object.
     **************************************************************************/
    public static GenericServletMimic createGenericServletMimic()
    {
        // The mimic is returned with whatever defaults its constructor sets; no state is touched
        // here, so it is neither initialized nor chained.
        return new GenericServletMimic();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createInitializedGenericServletMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new, initialized and not chained {@code GenericServletMimic}
     * object using the supplied {@code ServletConfig}.
     * 
     * @param servletConfig  the {@code ServletConfig} used to initialize the
     * mimic. A non-{@code null} {@code ServletConfig} must be supplied. The
     * {@code ServletConfig.getServletContext()} result must not be {@code null}.
     * 
     * @return the newly created {@code GenericServletMimic} object.
     **************************************************************************/
    public static GenericServletMimic createInitializedGenericServletMimic(
        ServletConfig servletConfig)
    {
        // Arguments are checked before any mimic is built, so a bad argument never leaves a
        // half-initialized object behind. Each failure is logged at FINE before being thrown.
        if (servletConfig == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletConfig");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (servletConfig.getServletContext() == null)
        {
            // The context inside the config is checked here as well as the config itself, so that
            // initialization is never attempted with a config that has no context.
            NullArgumentElementException e
                = new NullArgumentElementException("servletConfig",
                                                   "servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            // A fresh mimic is created for each call; nothing is shared between calls.
            GenericServletMimic mimic = new GenericServletMimic();
    
            try
            {
                // Initialization goes through a ServletManager wrapped around the mimic rather
                // than calling init directly on it.
                new ServletManager(mimic).initialize(servletConfig);
                
                // This is a test hook with the identifier 0, placed after initialization so that
                // tests can drive the catch block below, which normal arguments never reach.
                TestUtilities.allowTestingOfSpecifiedThrowable(
                    0, new WebComponentInitializationException());
                
                return mimic;
            }
            catch (WebComponentInitializationException e)
            {
                // Once the arguments have passed the checks above, an initialization failure is
                // treated as an internal impossibility rather than a caller error. It is wrapped
                // with the original exception as its cause, so the root failure is kept.
                LoggingUtilities.logCatch(e, Level.FINE);
                
                String message = MESSAGES.getMessage(
                    "INTERNAL_GENERIC_SERVLET_MIMIC_FACTORY_EXCEPTION");
                InternalThrowableNotPossibleException internalException
                    = new InternalThrowableNotPossibleException(message, e);
                LoggingUtilities.logThrow(internalException, Level.FINE);
                throw internalException;
            }
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createGenericServletMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new, uninitialized and chained {@code GenericServletMimic}
     * object.
     * 
     * @param chainedServlet  the {@code Servlet} to be set as the mimic's
     * chained Servlet. A non-{@code null} {@code Servlet} must be supplied.
     * 
     * @return the newly created {@code GenericServletMimic} object.
     **************************************************************************/
    public static GenericServletMimic createGenericServletMimic(
        Servlet chainedServlet)
    {
        // A null chained Servlet is rejected, so a mimic built by this method always has a chained
        // Servlet set in its state.
        if (chainedServlet == null)
        {
            NullArgumentException e
                = new NullArgumentException("chainedServlet");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            GenericServletMimic mimic
                = new GenericServletMimic();
            // The chained Servlet is set in the mimic's state, and no initialization is done.
            mimic.getMimicState().setChainedServlet(chainedServlet);
            return mimic;
        }
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createInitializedGenericServletMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new, initialized and chained {@code GenericServletMimic}
     * object using the supplied {@code ServletConfig}.
     * 
     * @param chainedServlet  the {@code Servlet} to be set as the mimic's
     * chained Servlet. A non-{@code null} {@code Servlet} must be supplied.
     * 
     * @param servletConfig  the {@code ServletConfig} used to initialize the
     * mimic. A non-{@code null} {@code ServletConfig} must be supplied. The
     * {@code ServletConfig.getServletContext()} result must not be {@code null}.
     * 
     * @return the newly created {@code GenericServletMimic} object.
     **************************************************************************/
    public static GenericServletMimic createInitializedGenericServletMimic(
        Servlet chainedServlet, ServletConfig servletConfig)
    {
        // The checks run in order, chained Servlet first, then config, then the config's context,
        // so when several arguments are bad, the first one in this order is the one reported.
        if (chainedServlet == null)
        {
            NullArgumentException e
                = new NullArgumentException("chainedServlet");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (servletConfig == null)
        {
            NullArgumentException e
                = new NullArgumentException("servletConfig");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else if (servletConfig.getServletContext() == null)
        {
            NullArgumentElementException e
                = new NullArgumentElementException("servletConfig",
                                                   "servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        else
        {
            GenericServletMimic mimic = new GenericServletMimic();
            // The chained Servlet is set before initialization so that initialization runs against
            // the chained state.
            mimic.getMimicState().setChainedServlet(chainedServlet);
            // Unlike the unchained variant, this call has no catch, so any exception that
            // initialize throws reaches the caller unwrapped.
            new ServletManager(mimic).initialize(servletConfig);
            return mimic;
        }
    }
}
