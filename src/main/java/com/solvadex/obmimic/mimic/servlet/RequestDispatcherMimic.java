package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.RequestDispatcherBody;
import com.solvadex.obmimic.state.servlet.RequestDispatcherState;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/*******************************************************************************
 * Mimic for the {@link RequestDispatcher} interface specified in the Java
 * Servlet API.
 * 
 * <p>
 * The constructor for this class is public to allow easy instantiation for
 * testing. However instances should normally be created by
 * {@code RequestDispatcherMimicFactory} methods of the form
 * {@code RequestDispatcherMimicFactory.createRequestDispatcherMimic(...)},
 * which set up the mimic's state.
 * </p>
 ******************************************************************************/
public class RequestDispatcherMimic
    extends AbstractMimicForServletInterface implements RequestDispatcher
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructor.
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Constructs and initializes a new {@code RequestDispatcherMimic}.
     * 
     * <p>
     * Instances of this class should normally be created by
     * {@link RequestDispatcherMimicFactory} methods of the form
     * {@code RequestDispatcherMimicFactory.createRequestDispatcherMimic(...)}.
     * </p>
     **************************************************************************/
    public RequestDispatcherMimic()
    {
        // The body, the API and the implemented interface are bound in the constructor, so every
        // instance is usable as soon as it is built, even without the factory.
        initialize(new RequestDispatcherBody(this), ApiEnum.SERVLET,
                   RequestDispatcher.class);
    }


    
    //////////////////////////////////////////////////////////////////////////
    // getMimicState().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns the {@link RequestDispatcherState} object for this mimic.
     * 
     * @return the {@code RequestDispatcherState} object for this mimic.
     **************************************************************************/
    @Override
    public synchronized RequestDispatcherState getMimicState()
    {
        // The cast relies on the superclass having built a RequestDispatcherState for this mimic;
        // it is synchronized to match the override.
        return (RequestDispatcherState)super.getMimicState();
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // getRequestDispatcherImpl().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Returns this mimic's proxy as a {@link RequestDispatcher}.
     * 
     * @return the {@code RequestDispatcher} that implements this mimic's
     * methods.
     **************************************************************************/
    protected RequestDispatcher getRequestDispatcherImpl()
    {
        // All RequestDispatcher calls go through the proxy rather than the body, so that behavior
        // set up in the mimic's state is applied.
        return ClassUtilities.castKnownInstance(
                                  RequestDispatcher.class, super.getProxy());
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // forward().
    //////////////////////////////////////////////////////////////////////////
    
    /***************************************************************************
     * Forwards the specified request and response via the underlying
     * implementation.
     * 
     * @param request  the {@code ServletRequest} to forward.
     * 
     * @param response  the {@code ServletResponse} to forward.
     * 
     * @throws javax.servlet.ServletException as defined by the
     * {@code RequestDispatcher.forward()} method.
     * 
     * @throws java.io.IOException as defined by the {@code RequestDispatcher.forward()}
     * method.
     **************************************************************************/
    public void forward(
                    ServletRequest request, ServletResponse response)
        throws IOException, ServletException
    {
        // This delegates to the proxy unchanged, so the exceptions and null handling are those of
        // the underlying implementation.
        getRequestDispatcherImpl().forward(request, response);
    }
    
    
    
    
    //////////////////////////////////////////////////////////////////////////
    // include().
    //////////////////////////////////////////////////////////////////////////

    /***************************************************************************
     * Includes the target resource in the response via the underlying
     * implementation.
     * 
     * @param request  the {@code ServletRequest} for the include.
     * 
     * @param response  the {@code ServletResponse} for the include.
     * 
     * @throws javax.servlet.ServletException as defined by the
     * {@code RequestDispatcher.include()} method.
     * 
     * @throws java.io.IOException as defined by the {@code RequestDispatcher.include()}
     * method.
     **************************************************************************/
    public void include(
                    ServletRequest request, ServletResponse response)
        throws IOException, ServletException
    {
        // This delegates to the proxy unchanged, in the same way as forward.
        getRequestDispatcherImpl().include(request, response);
    }
}
