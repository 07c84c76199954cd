package com.solvadex.obmimic.wrappers.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;

import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;

/**
 * <p>
 * A wrapper for a servlet response for use when forwarding to a servlet,
 * identified either by servlet name or by relative URI within a target
 * context.
 * </p>
 */
public class ServletResponseForwardWrapper extends ServletResponseWrapper {
    
    
    /**
     * <p>
     * Public static flag; not used within this class.
     * </p>
     */
    public static boolean flag = false;
    
    
    /**
     * <p>
     * Checks a response to be wrapped.
     * </p>
     */
    private static ServletResponse validateResponse(ServletResponse response) {
        // This check runs inside the super call so that a null response is reported as a
        // NullArgumentException before the superclass sees it.
        if (response == null) {
            NullArgumentException exception
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return response;
    }

    /**
     * <p>
     * The context of the target servlet after forwarding.
     * </p>
     */
    private final ServletContext targetContext;

    /**
     * <p>
     * The name of the target servlet to forward to.
     * </p><p>
     * <code>null</code> if this wrapper is not being used to
     * wrap a response for forwarding to a servlet identified by servlet
     * name (with a named request dispatcher).
     * </p>
     */
    private final String targetServletName;
    
    /**
     * <p>
     * The relative URI of the servlet to forward to.
     * </p><p>
     * <code>null</code> if this wrapper is being used to wrap a
     * response for forwarding to a servlet identified by servlet name (with a
     * named request dispatcher).
     * </p>
     */
    private final ServletRequestRelativeURI targetURI;

    
    /**
     * <p>
     * Creates a <code>ServletResponseForwardWrapper</code> instance that wraps
     * a response for forwarding to a servlet identified by servlet name
     * (<code>targetServletName</code>) in a servlet context
     * (<code>targetContext</code>).
     * </p>
     * 
     * @param response                              the response to wrap.
     *                                              This is also the response
     *                                              <code>getResponse</code>
     *                                              returns for the new wrapper.
     * 
     * @param targetContext                         the context of the target
     *                                              servlet.
     * 
     * @param targetServletName                     the name of the target
     *                                              servlet in the target
     *                                              servlet context.
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public ServletResponseForwardWrapper(ServletResponse response,
            ServletContext targetContext, String targetServletName) {
        // Call the superclass constructor.
        super(validateResponse(response));
        // Check the targetContext parameter value.
        if (targetContext == null) {
            NullArgumentException exception
                    = new NullArgumentException("targetContext");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the targetServletName parameter value.
        if (targetServletName == null) {
            NullArgumentException exception = new NullArgumentException(
                    "targetServletName");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Set the fields.
        this.targetContext = targetContext;
        this.targetServletName = targetServletName;
        // Exactly one of targetServletName and targetURI is non-null, and which one is set tells a
        // named target from a URI target.
        this.targetURI = null;
    }
    
    /**
     * <p>
     * Creates a <code>ServletResponseForwardWrapper</code> instance that wraps
     * a response for forwarding to a servlet in a servlet context
     * (<code>targetContext</code>) at the relative URI (<code>targetURI</code>).
     * </p>
     * 
     * @param response                              the response to wrap.
     *                                              This is also the response
     *                                              <code>getResponse</code>
     *                                              returns for the new wrapper.
     * 
     * @param targetContext                         the context of the target
     *                                              servlet.
     * 
     * @param targetURI                             the relative URI of the
     *                                              target servlet.
     * 
     * @throws NullArgumentException                if any argument is
     *                                              <code>null</code>.
     */
    public ServletResponseForwardWrapper(ServletResponse response,
            ServletContext targetContext, ServletRequestRelativeURI targetURI) {
        // Call the superclass constructor.
        super(validateResponse(response));
        // Check the targetContext parameter value.
        if (targetContext == null) {
            NullArgumentException exception
                    = new NullArgumentException("targetContext");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Check the targetURI parameter value.
        if (targetURI == null) {
            NullArgumentException exception
                    = new NullArgumentException("targetURI");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Set the fields.
        this.targetContext = targetContext;
        // Cleared so that getTargetServletName reports that the target is given by URI.
        this.targetServletName = null;
        // A private copy is stored so that changes to the caller's URI object after construction
        // do not move the target.
        this.targetURI = new ServletRequestRelativeURI();
        this.targetURI.copyFrom(targetURI);
    }
    
    /**
     * <p>
     * The context of the target servlet after forwarding.
     * </p>
     */
    protected ServletContext getTargetContext() {
        return targetContext;
    }
    
    /**
     * <p>
     * The name of the target servlet after forwarding.
     * </p><p>
     * <code>null</code> if this response wrapper is not being used to wrap a
     * response for forwarding to a servlet identified by servlet name (with a
     * named request dispatcher).
     * </p>
     */
    protected String getTargetServletName() {
        return targetServletName;
    }
    
    /**
     * <p>
     * The relative URI of the target servlet after forwarding.
     * </p><p>
     * <code>null</code> if this response wrapper is being used to wrap a
     * response for forwarding to a servlet identified by servlet name (with a
     * named request dispatcher).
     * </p><p>
     * Can be modified without affecting the target URI of this response wrapper.
     * </p>
     */
    protected ServletRequestRelativeURI getTargetURI() {
        // Return null if the wrapper is not being used to wrap a
        // response for forwarding to a servlet identified by relative URI.
        if (targetURI == null) {
            // A wrapper for a named target has no URI, so callers must expect null here.
            return null;
        }
        // Return a copy of the relative URI.
        ServletRequestRelativeURI targetURICopy
                = new ServletRequestRelativeURI();
        // A fresh copy is returned on every call, so the stored URI cannot be changed through this
        // getter.
        targetURICopy.copyFrom(targetURI);
        return targetURICopy;
    }
    

}
