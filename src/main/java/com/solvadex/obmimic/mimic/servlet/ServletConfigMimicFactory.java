package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.ServletContext;

/*******************************************************************************
 * Factory class for the creation of new {@code ServletConfigMimic} objects.
 * 
 * <p>
 * The {@code createServletConfigMimic} static methods are used to create
 * {@code ServletConfigMimic} objects in the various required combinations.
 * </p>
 ******************************************************************************/
public final class ServletConfigMimicFactory
{
    //////////////////////////////////////////////////////////////////////////
    // Private constructor to prevent instantiation of this class.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Private constructor to prevent instantiation of this class.
     **************************************************************************/
    private ServletConfigMimicFactory()
    {
        
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletConfigMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletConfigMimic} without setting a
     * {@code ServletContext} or servlet name.
     * 
     * @return the newly created {@code ServletConfigMimic} object.
     **************************************************************************/
    public static ServletConfigMimic createServletConfigMimic()
    {
        // Neither the context nor the name is set, so both remain at the state's defaults.
        return new ServletConfigMimic();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletConfigMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletConfigMimic} with the specified
     * {@code ServletContext}.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the
     * new {@code ServletConfigMimic} object's state.
     * 
     * @return the newly created {@code ServletConfigMimic} object.
     **************************************************************************/
    public static ServletConfigMimic createServletConfigMimic(
        ServletContext servletContext)
    {
        // The context is stored without a null check, so a null context is passed straight to the
        // state setter.
        ServletConfigMimic mimic = new ServletConfigMimic();
        mimic.getMimicState().setServletContext(servletContext);
        return mimic;
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletConfigMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletConfigMimic} with the specified name.
     * 
     * @param servletName  the servlet name to be set in the new
     * {@code ServletConfigMimic} object's state.
     * 
     * @return the newly created {@code ServletConfigMimic} object.
     **************************************************************************/
    public static ServletConfigMimic createServletConfigMimic(
        String servletName)
    {
        // The name is stored without a null or blank check, so any value goes straight to the
        // state setter.
        ServletConfigMimic mimic = new ServletConfigMimic();
        mimic.getMimicState().setServletName(servletName);
        return mimic;
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // createServletConfigMimic() methods.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Creates a new {@code ServletConfigMimic} with the specified name
     * and specified {@code ServletContext}.
     * 
     * @param servletName  the servlet name to be set in the new
     * {@code ServletConfigMimic} object's state.
     * 
     * @param servletContext  the {@code ServletContext} to be set in the
     * new {@code ServletConfigMimic} object's state.
     * 
     * @return the newly created {@code ServletConfigMimic} object.
     **************************************************************************/
    public static ServletConfigMimic createServletConfigMimic(
        String servletName, ServletContext servletContext)
    {
        ServletConfigMimic mimic = new ServletConfigMimic();
        // The name is set before the context; the two setters are independent, so the order does
        // not matter here.
        mimic.getMimicState().setServletName(servletName);
        mimic.getMimicState().setServletContext(servletContext);
        return mimic;
    }
}
