package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.ServletContextListenerBody;
import com.solvadex.obmimic.state.servlet.ServletContextListenerState;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/*******************************************************************************
 * Mimic for the {@link ServletContextListener} interface specified in the Java
 * Servlet API.
 ******************************************************************************/
public class ServletContextListenerMimic
    extends AbstractMimicForServletInterface implements ServletContextListener
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructor.
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Constructs and initializes this {@code ServletContextListenerMimic}.
     **************************************************************************/
    public ServletContextListenerMimic()
    {
        // The body, the API and the listener interface are bound in the constructor, so direct
        // construction gives a working mimic.
        initialize(new ServletContextListenerBody(this), ApiEnum.SERVLET,
                   ServletContextListener.class);
    }


    
    //////////////////////////////////////////////////////////////////////////
    // getMimicState().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the {@link ServletContextListenerState} object for this mimic.
     * 
     * @return the {@code ServletContextListenerState} object for this mimic.
     **************************************************************************/
    @Override
    public synchronized ServletContextListenerState getMimicState()
    {
        // The cast assumes the superclass created a ServletContextListenerState for this mimic.
        return (ServletContextListenerState)super.getMimicState();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getServletContextListenerImpl().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns this mimic's proxy as a {@link ServletContextListener}.
     * 
     * @return the {@code ServletContextListener} that implements this mimic's
     * methods.
     **************************************************************************/
    protected ServletContextListener getServletContextListenerImpl()
    {
        // Events go through the proxy rather than the body, so the state's configuration applies.
        return ClassUtilities.castKnownInstance(
                                  ServletContextListener.class, super.getProxy());
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // contextDestroyed().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Passes a context-destroyed event to the underlying implementation.
     * 
     * @param sce  information about the application context that has been
     * destroyed.
     **************************************************************************/
    public void contextDestroyed(
                    ServletContextEvent sce)
    {
        // The event is forwarded unchanged; whether a null event is accepted depends on the
        // implementation.
        getServletContextListenerImpl().contextDestroyed(sce);
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // contextInitialized().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Passes a context-initialized event to the underlying implementation.
     * 
     * @param sce  information about the application context that has been
     * initialized.
     **************************************************************************/
    public void contextInitialized(
                    ServletContextEvent sce)
    {
        // The event is forwarded unchanged, in the same way as contextDestroyed.
        getServletContextListenerImpl().contextInitialized(sce);
    }
}
