package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.ServletBody;
import com.solvadex.obmimic.state.servlet.ServletState;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A mimic of {@link javax.servlet.Servlet}.
 * 
 * @see ServletMimicFactory
 * @see ServletState */
public class ServletMimic extends AbstractMimicForServletInterface
    implements Servlet {

    /** {@inheritDoc}
     * 
     * <p>This implementation creates an instance of {@link ServletBody}
     * and initializes this instance using that object.</p> */
    public ServletMimic() {
        // The body is created with this object as its owner before initialize runs, so the body
        // and proxy are bound to this instance for its whole life; every Servlet method below goes
        // through that proxy.
        initialize(new ServletBody(this), ApiEnum.SERVLET, Servlet.class);
    }

    /** {@inheritDoc}
     * 
     * <p>This method overrides the superclass method to return the
     * Mimic's state as a {@code ServletState}.</p> */
    @Override
    public synchronized ServletState getMimicState() {
        // The cast holds only while the body created in the constructor supplies a ServletState; a
        // different body type would fail here with a ClassCastException.
        return (ServletState)super.getMimicState();
    }

    /** Get the Servlet implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the superclass {@code getProxy()} method ensures
     * that the proxy is cast to {@code Servlet} in a safe manner.</p>
     * 
     * @return The Servlet. */
    protected Servlet getServletImpl() {
        // Every Servlet call is routed through the proxy rather than handled here, so the mimic
        // body or a chained Servlet decides the behaviour.
        return ClassUtilities.castKnownInstance(
            Servlet.class, super.getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code init(ServletConfig)} on the
     * {@code Servlet} implementation.</p> */
    public void init(ServletConfig servletConfig) throws ServletException {
        // Exceptions from the proxy target pass through unchanged to the caller.
        getServletImpl().init(servletConfig);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getServletConfig()} on the {@code Servlet} implementation.</p> */
    public ServletConfig getServletConfig() {
        return getServletImpl().getServletConfig();
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This implementation calls
     * {@code service(ServletRequest, ServletResponse)} on the
     * {@code Servlet} implementation. If an exception occurs, the exception
     * is thrown by this method.</p> */
    public void service(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {

        // ServletException and IOException from the target are rethrown as they are; nothing is
        // caught or wrapped here.
        getServletImpl().service(request, response);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code getServletInfo()} on the {@code Servlet} implementation.</p> */
    public String getServletInfo() {
        return getServletImpl().getServletInfo();
    }

    /**
     * {@inheritDoc}
     * 
     * <p>This implementation calls {@code destroy()} on the
     * {@code Servlet} implementation.</p> */
    public void destroy() {
        // No state is cleared here; what destroy changes is left to the proxy target.
        getServletImpl().destroy();
    }
}
