package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletRequestState;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUpgradeHandler;

/**
 * A mimic body that implements the behaviour of mimic objects that mimic
 * {@code javax.servlet.http.HttpServletRequest}.
 */
public class HttpServletRequestBody extends HttpServletRequestBody30
                                    implements HttpServletRequest {
    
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
    public HttpServletRequestBody(final HttpServletRequestMimic owningMimic) {
        // A new state is created here and passed up through the Servlet 3.0 and earlier bodies,
        // which all share this single state object.
        super(owningMimic, new HttpServletRequestState());
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Assigns the given mimic body and mimic state to the given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     * @param mimicState The mimic state object to use.
     */
    protected HttpServletRequestBody(final HttpServletRequestMimic owningMimic,
                                     final HttpServletRequestState mimicState) {
        // The given state reaches every level of the class chain, so a subclass state seen here is
        // the same one the earlier-version methods use.
        super(owningMimic, mimicState);
    }
    
    /*non-javadoc: from HttpServletRequest (added in Servlet 3.1 API) --------
     * 
     */
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.1")
    public String changeSessionId() {
        // The unsupported call is reported with the API version that added the method, so a report
        // can be told apart from one for a Servlet 3.0 method.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_1,
                                                      HttpServletRequest.class,
                                                      "changeSessionId");
        // Null is returned only after the report, and only if the report call returns normally
        // instead of throwing.
        return null;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.1")
    public <T extends HttpUpgradeHandler> T upgrade(
                                            final Class<T> handlerClass)
                                                throws IOException,
                                                       ServletException {
        // The argument is passed to ignoreArgumentValue only to mark it as deliberately unused;
        // the handler class plays no part in the result.
        SystemUtilities.ignoreArgumentValue(handlerClass);
        
        // The method name is given without a parameter list because this interface declares only
        // one upgrade method.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_1,
                                                      HttpServletRequest.class,
                                                      "upgrade");
        // Callers that go on after the report get null rather than a handler instance.
        return null;
    }
    
    /*non-javadoc: from ServletRequest (added in Servlet 3.1 API) ------------
     * 
     */
    
    /**
     * Not yet implemented; always returns zero.
     */
    @Since(api=ApiEnum.SERVLET, since="3.1")
    public long getContentLengthLong() {
        // This method is reported against ServletRequest, where it is declared, not against
        // HttpServletRequest.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_1,
                                                      ServletRequest.class,
                                                      "getContentLengthLong");
        // Zero is returned instead of the minus one the servlet API uses for an unknown length, so
        // callers cannot tell "not supported" from an empty body.
        return 0;
    }
    
}
