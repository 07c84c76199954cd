package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeListener;

/*******************************************************************************
 * Factory class for the creation of new {@code ServletContextAttributeListenerMimic} objects.
 * 
 * <p>
 * The {@code createServletContextAttributeListenerMimic} static methods are used to create
 * {@code ServletContextAttributeListenerMimic} objects in the various required combinations.
 * </p>
 ******************************************************************************/
public final class ServletContextAttributeListenerMimicFactory
{
    //////////////////////////////////////////////////////////////////////////
    // Private constructor to prevent instantiation of this class.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Private constructor to prevent instantiation of this class.
     **************************************************************************/
    private ServletContextAttributeListenerMimicFactory()
    {
        
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextAttributeListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextAttributeListenerMimic} without
     * setting a {@code ServletContext} or chained
     * {@code ServletContextAttributeListener}.
     * 
     * @return the newly created {@code ServletContextAttributeListenerMimic} object.
     **************************************************************************/
    public static ServletContextAttributeListenerMimic
                      createServletContextAttributeListenerMimic()
    {
        // Neither a context nor a chained listener is set; both stay at the state's defaults.
        return new ServletContextAttributeListenerMimic();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextAttributeListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextAttributeListenerMimic} with a specified
     * {@code ServletContext}.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the
     * new mimic's state.
     * 
     * @return the newly created {@code ServletContextAttributeListenerMimic} object.
     **************************************************************************/
    public static ServletContextAttributeListenerMimic
                      createServletContextAttributeListenerMimic(
                          ServletContext servletContext)
    {
        ServletContextAttributeListenerMimic mimic
            = new ServletContextAttributeListenerMimic();
        // The context is stored without a null check; this factory does no argument validation.
        mimic.getMimicState().setServletContext(servletContext);
        return mimic;
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextAttributeListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextAttributeListenerMimic} with a specified
     * chained {@code ServletContextAttributeListener}.
     * 
     * @param chainedListener  the {@code ServletContextAttributeListener} to be
     * set as the new mimic's chained listener.
     * 
     * @return the newly created {@code ServletContextAttributeListenerMimic} object.
     **************************************************************************/
    public static ServletContextAttributeListenerMimic
                      createServletContextAttributeListenerMimic(
                          ServletContextAttributeListener chainedListener)
    {
        ServletContextAttributeListenerMimic mimic
            = new ServletContextAttributeListenerMimic();
        // The chained listener is stored without a null check, unlike the servlet factory, which
        // rejects a null chained Servlet.
        mimic.getMimicState().setChainedListener(chainedListener);
        return mimic;
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletContextAttributeListenerMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletContextAttributeListenerMimic} with a specified
     * {@code ServletContext} and a specified chained {@code ServletContextAttributeListener}.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the
     * new mimic's state.
     * 
     * @param chainedListener  the {@code ServletContextAttributeListener} to be
     * set as the new mimic's chained listener.
     * 
     * @return the newly created {@code ServletContextAttributeListenerMimic} object.
     **************************************************************************/
    public static ServletContextAttributeListenerMimic
                      createServletContextAttributeListenerMimic(
                          ServletContext servletContext,
                          ServletContextAttributeListener chainedListener)
    {
        ServletContextAttributeListenerMimic mimic
            = new ServletContextAttributeListenerMimic();
        // Both setters act on the same state object; neither depends on the other having been
        // called first.
        mimic.getMimicState().setServletContext(servletContext);
        mimic.getMimicState().setChainedListener(chainedListener);
        return mimic;
    }
}
