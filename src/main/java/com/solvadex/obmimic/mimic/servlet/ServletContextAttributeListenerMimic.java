package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.ServletContextAttributeListenerBody;
import com.solvadex.obmimic.state.servlet.ServletContextAttributeListenerState;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;

/*******************************************************************************
 * Mimic for the {@link ServletContextAttributeListener} interface specified in
 * the Java Servlet API.
 ******************************************************************************/
public class ServletContextAttributeListenerMimic
    extends AbstractMimicForServletInterface implements ServletContextAttributeListener
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructor.
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Constructs and initializes this {@code ServletContextAttributeListenerMimic}.
     **************************************************************************/
    public ServletContextAttributeListenerMimic()
    {
        // The body, the API and the listener interface are bound in the constructor, so direct
        // construction gives a working mimic.
        initialize(new ServletContextAttributeListenerBody(this), ApiEnum.SERVLET,
                   ServletContextAttributeListener.class);
    }


    
    //////////////////////////////////////////////////////////////////////////
    // getMimicState().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the {@link ServletContextAttributeListenerState} object for
     * this mimic.
     * 
     * @return the {@code ServletContextAttributeListenerState} object for this
     * mimic.
     **************************************************************************/
    @Override
    public synchronized ServletContextAttributeListenerState getMimicState()
    {
        // The cast assumes the superclass created a ServletContextAttributeListenerState for this
        // mimic.
        return (ServletContextAttributeListenerState)super.getMimicState();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getServletContextAttributeListenerImpl().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns this mimic's proxy as a {@link ServletContextAttributeListener}.
     * 
     * @return the {@code ServletContextAttributeListener} that implements this
     * mimic's methods.
     **************************************************************************/
    protected ServletContextAttributeListener getServletContextAttributeListenerImpl()
    {
        // Events go through the proxy, so the behavior configured in the mimic's state, such as a
        // chained listener, applies.
        return ClassUtilities.castKnownInstance(
                                  ServletContextAttributeListener.class, super.getProxy());
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // attributeAdded().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Passes an attribute-added event to the underlying implementation.
     * 
     * @param scab  the {@code ServletContextAttributeEvent} representing the
     * added attribute.
     **************************************************************************/
    public void attributeAdded(
                    ServletContextAttributeEvent scab)
    {
        // The event is forwarded as is, with no null check made here.
        getServletContextAttributeListenerImpl().attributeAdded(scab);
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // attributeRemoved().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Passes an attribute-removed event to the underlying implementation.
     * 
     * @param scab  the {@code ServletContextAttributeEvent} representing the
     * removed attribute.
     **************************************************************************/
    public void attributeRemoved(
                    ServletContextAttributeEvent scab)
    {
        // The event is forwarded to the proxy unchanged, as for attributeAdded.
        getServletContextAttributeListenerImpl().attributeRemoved(scab);
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // attributeReplaced().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Passes an attribute-replaced event to the underlying implementation.
     * 
     * @param scab  the {@code ServletContextAttributeEvent} representing the
     * replaced attribute.
     **************************************************************************/
    public void attributeReplaced(
                    ServletContextAttributeEvent scab)
    {
        // The event is forwarded to the proxy unchanged, as for attributeAdded.
        getServletContextAttributeListenerImpl().attributeReplaced(scab);
    }
}
