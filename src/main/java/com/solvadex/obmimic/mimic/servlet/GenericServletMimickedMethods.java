package com.solvadex.obmimic.mimic.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/*******************************************************************************
 * The {@code GenericServletMimickedMethods} interface identifies the methods
 * that have their behavior mimicked by {@code GenericServletMimic}.
 ******************************************************************************/
public interface GenericServletMimickedMethods
{
    /***************************************************************************
     * Returns, as a single {@code String}, a short description of the
     * {@code Servlet}.
     * 
     * @return a short String description of the {@code Servlet}.
     **************************************************************************/
    public String getServletInfo();
    
    
    /***************************************************************************
     * Handles a single Servlet request/response pair.
     * 
     * @param req  the {@code ServletRequest} for the request.
     * 
     * @param res  the {@code ServletResponse} for the response.
     * 
     * @throws ServletException as defined by the {@code Servlet.service()}
     * method.
     * 
     * @throws IOException as defined by the {@code Servlet.service()} method.
     **************************************************************************/
    public void service(
                    ServletRequest req, ServletResponse res)
        throws ServletException, IOException;
}
