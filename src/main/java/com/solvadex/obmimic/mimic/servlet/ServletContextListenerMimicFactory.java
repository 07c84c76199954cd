package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextListener;

/*******************************************************************************
 * Factory class for the creation of new {@code ServletContextListenerMimic}
 * objects.
 * 
 * <p>
 * The {@code createServletContextListenerMimic} static methods are used to create
 * {@code ServletContextListenerMimic} objects in the various required combinations.
 * </p>
 ******************************************************************************/
public final class ServletContextListenerMimicFactory
{
    //////////////////////////////////////////////////////////////////////////
    // Private constructor to prevent instantiation of this class.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Private constructor to prevent instantiation of this class.
     **************************************************************************/
    private ServletContextListenerMimicFactory()
    {
        
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextListenerMimic} without setting a
     * {@code ServletContext} or chained {@code ServletContextListener}.
     * 
     * @return the newly created {@code ServletContextListenerMimic} object.
     **************************************************************************/
    public static ServletContextListenerMimic createServletContextListenerMimic()
    {
        // Neither a context nor a chained listener is set; both stay at the state's defaults.
        return new ServletContextListenerMimic();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextListenerMimic} with a specified
     * {@code ServletContext}.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the
     * new mimic's state.
     * 
     * @return the newly created {@code ServletContextListenerMimic} object.
     **************************************************************************/
    public static ServletContextListenerMimic createServletContextListenerMimic(
                                                  ServletContext servletContext)
    {
        ServletContextListenerMimic mimic = new ServletContextListenerMimic();
        // The context is stored as given; a null is not rejected here.
        mimic.getMimicState().setServletContext(servletContext);
        return mimic;
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextListenerMimic} with a specified
     * chained {@code ServletContextListener}.
     * 
     * @param chainedListener  the {@code ServletContextListener} to be set as
     * the new mimic's chained listener.
     * 
     * @return the newly created {@code ServletContextListenerMimic} object.
     **************************************************************************/
    public static ServletContextListenerMimic createServletContextListenerMimic(
                                                  ServletContextListener chainedListener)
    {
        ServletContextListenerMimic mimic = new ServletContextListenerMimic();
        // The chained listener is stored as given; a null is not rejected here.
        mimic.getMimicState().setChainedListener(chainedListener);
        return mimic;
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextListenerMimic} with a specified
     * {@code ServletContext} and a specified chained
     * {@code ServletContextListener}.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the
     * new mimic's state.
     * 
     * @param chainedListener  the {@code ServletContextListener} to be set as
     * the new mimic's chained listener.
     * 
     * @return the newly created {@code ServletContextListenerMimic} object.
     **************************************************************************/
    public static ServletContextListenerMimic createServletContextListenerMimic(
                                                  ServletContext servletContext,
                                                  ServletContextListener chainedListener)
    {
        ServletContextListenerMimic mimic = new ServletContextListenerMimic();
        // The context and the chained listener are set independently on the same state, with no
        // validation of either.
        mimic.getMimicState().setServletContext(servletContext);
        mimic.getMimicState().setChainedListener(chainedListener);
        return mimic;
    }
}
