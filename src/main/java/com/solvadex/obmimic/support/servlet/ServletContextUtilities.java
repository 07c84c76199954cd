package com.solvadex.obmimic.support.servlet;

import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.substate.servlet.ServletContainerBehaviour;

import javax.servlet.ServletContext;

/**
 * Static utility methods relating to <code>ServletContext</code> objects.
 * 
 * <p>This class cannot be instantiated.</p>
 * 
 * @see ServletContext
 */
public final class ServletContextUtilities {
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ServletContextUtilities() {
    }
    
    /**
     * Returns the servlet container behaviour of an <code>ObMimic</code>
     * <code>ServletContext</code>.
     * 
     * @param servletContext the <code>ServletContext</code> for which
     *                       to retrieve the servlet container behaviour.
     * 
     * @return the servlet container behaviour of servletContext's servlet
     *         container, or null if servletContext is not an
     *         <code>ObMimic</code> <code>ServletContext</code>.
     * 
     * @see ServletContainerBehaviour
     */
    public static ServletContainerBehaviour
    getBehaviour(ServletContext servletContext) {
        // Any other ServletContext implementation, or null, yields null here, and so does the
        // behaviour lookup.
        ServletContextState mimicState = getMimicState(servletContext);
        if (mimicState == null) {
            return null;
        }
        
        // Assumes that an ObMimic context's state always has a container.
        return mimicState.getContainer().getBehaviour();
    }
    
    /**
     * Returns the state of an <code>ObMimic</code> <code>ServletContext</code>.
     * 
     * @param servletContext the <code>ServletContext</code> for which to
     *                       retrieve the state.
     * 
     * @return the state of servletContext, or null if servletContext is not
     *         an <code>ObMimic</code> <code>ServletContext</code>.
     * 
     * @see ServletContextState
     */
    public static ServletContextState
    getMimicState(ServletContext servletContext) {
        // instanceof is false for null, so a null context returns null instead of throwing.
        if (servletContext instanceof ServletContextMimic) {
            //The servletContext is from ObMimic.
            ServletContextMimic servletContextMimic =
                    (ServletContextMimic) servletContext;
            return servletContextMimic.getMimicState();
        }
        
        //The servletContext is not from ObMimic.
        return null;
    }
    
}
