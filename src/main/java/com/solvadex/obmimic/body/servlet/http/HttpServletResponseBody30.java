package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletResponse30;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletResponseState;

import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

/**
 * A mimic body that implements the behaviour of mimic objects that mimic
 * {@code javax.servlet.http.HttpServletResponse} (for Servlet 3.0).
 * 
 * <p>This mimic body encapsulates the Servlet 3.0 methods of the
 * {@code HttpServletResponse} interface. The earlier behaviour is
 * encapsulated by the {@code HttpServletResponseBodyPre30} class, which this
 * class extends.
 * 
 * <h4>Use as a base class:</h4>
 * <p>This class is not final, so applications can extend it.
 * {@code HttpServletResponseBody} extends this class with the Servlet 3.1
 * methods.
 */
public class HttpServletResponseBody30 extends HttpServletResponseBodyPre30
                                       implements HttpServletResponse30 {
    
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
    public HttpServletResponseBody30(
               final HttpServletResponseMimic owningMimic) {
        // Fresh state at this level keeps a body built as this class consistent with one built as
        // the full response body.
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
    protected HttpServletResponseBody30(
                  final HttpServletResponseMimic owningMimic,
                  final HttpServletResponseState mimicState) {
        // The state is passed unchanged to the pre-3.0 body.
        super(owningMimic, mimicState);
    }
    
    /*non-javadoc: from HttpServletResponse (Servlet 3.0 API) ---------------
     *
     */
    
    /** {@inheritDoc}
     * <p>Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public int getStatus() {
        // This is reported instead of reading any status the earlier-version methods may have set.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum.SERVLET_3_0,
                                                      HttpServletResponse.class,
                                                      "getStatus");
        // Zero is not a valid HTTP status code, so it cannot be taken for a real status.
        return 0;
    }
    
    /** {@inheritDoc}
     * <p>Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public String getHeader(final String name) {
        // The header name is ignored, so any headers already set are never looked up.
        SystemUtilities.ignoreArgumentValue(name);
        
        // Reported as unsupported with the 3.0 version, under HttpServletResponse.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletResponse.class,
                                                      "getHeader");
        // Null here does not mean that the header is absent.
        return null;
    }
    
    /** {@inheritDoc}
     * <p>Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public Collection<String> getHeaders(final String name) {
        // The name is marked unused; no header values are collected.
        SystemUtilities.ignoreArgumentValue(name);
        
        // Reported as unsupported with the 3.0 version.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletResponse.class,
                                                      "getHeaders");
        // Null is returned, not an empty collection.
        return null;
    }
    
    /** {@inheritDoc}
     * <p>Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public Collection<String> getHeaderNames() {
        // Reported as unsupported with the 3.0 version.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletResponse.class,
                                                      "getHeaderNames");
        // Null is returned even if headers have been set on the response.
        return null;
    }
    
}
