package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.ServletConfigBody;
import com.solvadex.obmimic.state.servlet.ServletConfigState;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/*******************************************************************************
 * Mimic for the {@link ServletConfig} interface specified in the Java Servlet
 * API.
 ******************************************************************************/
public class ServletConfigMimic
    extends AbstractMimicForServletInterface implements ServletConfig
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructor.
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Constructs and initializes this {@code ServletConfigMimic}.
     **************************************************************************/
    public ServletConfigMimic()
    {
        // The body, the API and the interface are bound here, so an instance works without the
        // factory; its context and name are then whatever the state defaults to.
        initialize(new ServletConfigBody(this), ApiEnum.SERVLET, ServletConfig.class);
    }


    
    //////////////////////////////////////////////////////////////////////////
    // getMimicState().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the {@link ServletConfigState} object for this mimic.
     * 
     * @return the {@code ServletConfigState} object for this mimic.
     **************************************************************************/
    @Override
    public synchronized ServletConfigState getMimicState()
    {
        // The cast assumes the state object created during initialize is a ServletConfigState.
        return (ServletConfigState)super.getMimicState();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getServletConfigImpl().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns this mimic's proxy as a {@link ServletConfig}.
     * 
     * @return the {@code ServletConfig} that implements this mimic's methods.
     **************************************************************************/
    protected ServletConfig getServletConfigImpl()
    {
        // Calls go through the proxy rather than the body, so that the behavior configured in the
        // mimic's state applies.
        return ClassUtilities.castKnownInstance(
                                  ServletConfig.class, super.getProxy());
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getServletName().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Returns the name of the {@code Servlet}.
     * 
     * @return the name of this {@code Servlet}.
     **************************************************************************/
    public String getServletName()
    {
        // Delegates to the proxy; the name comes from the mimic's state, which the factory may
        // leave unset.
        return getServletConfigImpl().getServletName();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getServletContext().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the {@code ServletContext}.
     * 
     * @return the {@code ServletContext}.
     **************************************************************************/
    public ServletContext getServletContext()
    {
        // Returns whatever context was set in the state; the factories with no context argument do
        // not set one.
        return getServletConfigImpl().getServletContext();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getInitParameter().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the init parameter with the specified name.
     * 
     * @param name  the name of the init parameter.
     * 
     * @return the value of the named init parameter.
     **************************************************************************/
    public String getInitParameter(String name)
    {
        // The name is passed through unchecked, so null handling and missing-parameter behavior
        // are left to the implementation.
        return getServletConfigImpl().getInitParameter(name);
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getInitParameterNames().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Returns the names of the init parameters as an {@code Enumeration} of
     * {@code String} objects.
     * 
     * @return  the names of the init parameters.
     **************************************************************************/
    public Enumeration<String> getInitParameterNames()
    {
        // Returns the implementation's enumeration directly, with no copy made here.
        return getServletConfigImpl().getInitParameterNames();
    }
}
