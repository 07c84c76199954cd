/*
 * Supplies the Servlet 3.0 layer of the request body chain, between the pre-3.0 body it extends
 * and the 3.1 subclass that extends it. Every Servlet 3.0 method here does no real work. It hands
 * any arguments to ignoreArgumentValue, reports itself as an unsupported Servlet 3.0 method,
 * naming its declaring interface and method name, and then returns false, null or nothing. None of
 * these methods reads or writes the mimic state; the constructors only pass the owning mimic and a
 * state object up the chain.
 */
package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletRequest30;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletRequestState;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * A mimic body that implements the behaviour of mimic objects that mimic
 * {@code javax.servlet.http.HttpServletRequest} (for Servlet 3.0).
 * 
 * <p>This mimic body encapsulates the Servlet 3.0 methods of the
 * {@code HttpServletRequest} interface. The earlier behaviour is
 * encapsulated by the {@code HttpServletRequestBodyPre30} class, which this
 * class extends.
 * 
 * <h4>Use as a base class:</h4>
 * <p>This class is not final, so applications can extend it.
 * {@code HttpServletRequestBody} extends this class with the Servlet 3.1
 * methods.
 */
public class HttpServletRequestBody30 extends HttpServletRequestBodyPre30
                                      implements HttpServletRequest30 {
    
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
    public HttpServletRequestBody30(final HttpServletRequestMimic owningMimic) {
        // Builds a fresh state object for each body made through this constructor, then hands both
        // objects to the superclass's two-argument constructor.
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
    protected HttpServletRequestBody30(
                  final HttpServletRequestMimic owningMimic,
                  final HttpServletRequestState mimicState) {
        // Lets subclasses supply the state. HttpServletRequestBody's public constructor calls this
        // one with its own new state, so only one state object is built per body.
        super(owningMimic, mimicState);
    }
    
    /*non-javadoc: from HttpServletRequest -----------------------------------
     * 
     */
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public boolean authenticate(final HttpServletResponse response)
                                                              throws IOException,
                                                                     ServletException {
        // The response goes only to ignoreArgumentValue, so its value, null included, has no
        // effect on the result.
        SystemUtilities.ignoreArgumentValue(response);
        
        // The report gives Servlet 3.0 as the version and HttpServletRequest as the declaring
        // interface, matching the @Since annotation above. Any other effect of the report depends
        // on MimicBodyUtilities.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletRequest.class,
                                                      "authenticate");
        // If the report returns normally, the caller always sees false, whatever response was
        // passed.
        return false;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public void login(final String username,
                      final String password) throws ServletException {
        // Neither credential is checked or stored, so null or empty values behave the same as any
        // others.
        SystemUtilities.ignoreArgumentValue(username);
        SystemUtilities.ignoreArgumentValue(password);
        
        // Because login returns void, this report is its only effect here.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletRequest.class,
                                                      "login");
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public void logout() throws ServletException {
        // The report is logout's only action; no session or user data is touched.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletRequest.class,
                                                      "logout");
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public Collection<Part> getParts()
                                       throws IOException,
                                              ServletException {
        // Nothing in this method throws the declared IOException or ServletException; only the
        // report call can affect control flow.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletRequest.class,
                                                      "getParts");
        
        // Returns null rather than an empty collection, so callers that iterate the result must
        // check for null first.
        return null;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public Part getPart(final String name) throws IOException,
                                                  ServletException {
        // The part name is never used, so every name, including null or an empty string, leads to
        // the same report and result.
        SystemUtilities.ignoreArgumentValue(name);
        
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      HttpServletRequest.class,
                                                      "getPart");
        
        // Null is returned for every name, including names of parts that a caller might expect to
        // exist.
        return null;
    }
    
    /*non-javadoc: from ServletRequest ---------------------------------------
     * 
     */
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public ServletContext getServletContext() {
        // Reported against ServletRequest rather than HttpServletRequest, because ServletRequest
        // is the interface that declares getServletContext.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "getServletContext");
        
        // No servlet context is kept in this body, so the result is always null.
        return null;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public AsyncContext startAsync() throws IllegalStateException {
        // The method name includes "()" so that this report can be told apart from the
        // two-argument startAsync overload, which shares the name.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "startAsync()");
        
        // Returns null instead of throwing the declared IllegalStateException. Nothing in this
        // method throws it.
        return null;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public AsyncContext startAsync(final ServletRequest servletRequest,
                                   final ServletResponse servletResponse)
                                                throws IllegalStateException {
        // Both arguments are ignored, so this overload behaves exactly like the no-argument one
        // apart from the name in its report.
        SystemUtilities.ignoreArgumentValue(servletRequest);
        SystemUtilities.ignoreArgumentValue(servletResponse);
        
        // The report name lists the parameter types to keep it distinct from the no-argument
        // startAsync report.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "startAsync(ServletRequest, ServletResponse)");
        
        // No AsyncContext is ever created, so getAsyncContext and isAsyncStarted stay consistent
        // with this null.
        return null;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public boolean isAsyncStarted() {
        // Asynchronous mode is never entered by this body, which matches the false returned here.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "isAsyncStarted");
        
        // Always false, because both startAsync overloads return before starting anything.
        return false;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public boolean isAsyncSupported() {
        // Like the other async methods, this records the call only as an unsupported Servlet 3.0
        // method.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "isAsyncSupported");
        
        // Reports that async is unsupported on every request, whatever its state.
        return false;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public AsyncContext getAsyncContext() {
        // Named exactly as declared in ServletRequest, so the report identifies the single method
        // with this name.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "getAsyncContext");
        
        // Always null, in line with startAsync never producing a context.
        return null;
    }
    
    /**
     * Not yet implemented.
     */
    @Since(api=ApiEnum.SERVLET, since="3.0")
    public DispatcherType getDispatcherType() {
        // Reported against ServletRequest, where getDispatcherType is declared.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                                                      ServletApiVersionEnum
                                                          .SERVLET_3_0,
                                                      ServletRequest.class,
                                                      "getDispatcherType");
        
        // Returns null rather than any DispatcherType constant, so callers that switch on the
        // result must check for null first.
        return null;
    }
    
}
