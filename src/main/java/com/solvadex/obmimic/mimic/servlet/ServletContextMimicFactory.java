package com.solvadex.obmimic.mimic.servlet;

/*******************************************************************************
 * Factory class for {@code ServletContextMimic} objects.
 * 
 * <p>
 * The {@link #getDefaultServletContext()} static method gives the default
 * servlet context: the one {@code ServletContextMimic} that requests,
 * responses, sessions and error dispatchers use until they are given another
 * servlet context.
 * </p>
 ******************************************************************************/
public final class ServletContextMimicFactory
{
    //////////////////////////////////////////////////////////////////////////
    // Private class fields.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * The default servlet context, created on first use.
     **************************************************************************/
    private static ServletContextMimic defaultServletContext = null;
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // Private constructor to prevent instantiation of this class.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Private constructor to prevent instantiation of this class.
     **************************************************************************/
    private ServletContextMimicFactory()
    {
        
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getDefaultServletContext() method.
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the default servlet context.
     * 
     * <p>
     * The same {@code ServletContextMimic} is returned on every call, so that
     * objects that are not given a servlet context of their own all share one
     * servlet context. It is created on the first call.
     * </p>
     * 
     * @return the default {@code ServletContextMimic}, not {@code null}.
     **************************************************************************/
    public static synchronized ServletContextMimic getDefaultServletContext()
    {
        // Created lazily, so that loading this class does not build a context.
        if (defaultServletContext == null) {
            // The method is synchronized, so concurrent first calls still create exactly one
            // context, and no caller sees the field before it is fully assigned.
            defaultServletContext = new ServletContextMimic();
        }
        // Every caller gets this same instance, so anything set on it is seen by every object
        // still using the default. Nothing here ever clears or replaces it once created.
        return defaultServletContext;
    }
}
