package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletResponseState;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A mimic body that implements the behaviour of mimic objects that mimic
 * {@code javax.servlet.http.HttpServletResponse}.
 */
public class HttpServletResponseBody extends HttpServletResponseBody30
                                     implements HttpServletResponse {
    
    /*non-javadoc: constructors ----------------------------------------------
     * 
     */
    
    /**
     * {@inheritDoc}
     * 
     * <p>Creates new mimic state and a mimic body, and assigns them to the
     * given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     */
    public HttpServletResponseBody(
               final HttpServletResponseMimic owningMimic) {
        // A new response state is created here and passed up through the Servlet 3.0 and earlier
        // bodies, which all share it.
        super(owningMimic, new HttpServletResponseState());
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Assigns the given mimic body and mimic state to the given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     * @param mimicState The mimic state object to use.
     */
    protected HttpServletResponseBody(
                  final HttpServletResponseMimic owningMimic,
                  final HttpServletResponseState mimicState) {
        // The given state is shared by every level of the response class chain.
        super(owningMimic, mimicState);
    }
    
    /*non-javadoc: from HttpServletResponse (Servlet 3.1 API) ---------------
     *
     */
    
    /** {@inheritDoc}
     * <p>Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.1")
    public void setContentLengthLong(final long len) {
        // The length is marked unused, so no content length is recorded in the state.
        SystemUtilities.ignoreArgumentValue(len);
        
        // Reported against ServletResponse, where setContentLengthLong is declared, with the 3.1
        // version.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_1,
                                                      ServletResponse.class,
                                                      "setContentLengthLong");
        // The call returns with the response state unchanged.
        return;
    }
    
}
