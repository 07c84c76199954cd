package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequestAttributeListener;

/**
 * A factory for creating {@link ServletRequestAttributeListenerMimic
 * ServletRequestAttributeListenerMimic} objects. */
public final class ServletRequestAttributeListenerMimicFactory {

    /** Private constructor to prevent instantiation of this class. */
    private ServletRequestAttributeListenerMimicFactory() {
    }

    /** Create a new {@code ServletRequestAttributeListenerMimic}.
     * 
     * <p>This method simply calls the zero-argument
     * {@code ServletRequestAttributeListenerMimic} constructor.</p>
     * 
     * @return The new Mimic.
     * @see #createServletRequestAttributeListenerMimic(ServletContext) */
    public static ServletRequestAttributeListenerMimic
        createServletRequestAttributeListenerMimic() {

        // The Mimic is returned with no ServletContext and no chained listener set.
        return new ServletRequestAttributeListenerMimic();
    }

    /** Create a {@code ServletRequestAttributeListenerMimic} for a specified
     * {@code ServletContext}.
     * 
     * <p>This method creates a new Mimic and then sets the
     * {@code ServletContext} to be associated with the Mimic.</p>
     * 
     * @param servletContext The {@code ServletContext} to be set in the
     *   Mimic {@code state} object.
     * @return The new Mimic.
     * @see #createServletRequestAttributeListenerMimic() */
    public static ServletRequestAttributeListenerMimic
        createServletRequestAttributeListenerMimic(
            ServletContext servletContext) {

        ServletRequestAttributeListenerMimic
            servletRequestAttributeListenerMimic =
                new ServletRequestAttributeListenerMimic();

        // servletContext is not checked for null here; it is stored on the state as given.
        servletRequestAttributeListenerMimic.getMimicState().
            setServletContext(servletContext);

        return servletRequestAttributeListenerMimic;
    }

    /** Create a {@code ServletRequestAttributeListenerMimic} with a chained
     * {@code ServletRequestAttributeListener}.
     * 
     * <p>This method creates a new Mimic and then sets the provided chained
     * {@code ServletRequestAttributeListener} in the Mimic {@code state}.</p>
     * 
     * @param chainedListener The {@code ServletRequestAttributeListener} to
     *   be chained to the new Mimic.
     * @return The new Mimic.
     * @see #createServletRequestAttributeListenerMimic(ServletContext) */
    public static ServletRequestAttributeListenerMimic
        createServletRequestAttributeListenerMimic(
            ServletRequestAttributeListener chainedListener) {

        ServletRequestAttributeListenerMimic
            servletRequestAttributeListenerMimic =
                new ServletRequestAttributeListenerMimic();

        // chainedListener is not checked for null, unlike the chained Servlet in
        // ServletMimicFactory.
        servletRequestAttributeListenerMimic.getMimicState().
            setChainedListener(chainedListener);

        return servletRequestAttributeListenerMimic;
    }

    /** Create a {@code ServletRequestAttributeListenerMimic} with a chained
     * {@code ServletRequestAttributeListener} for a specified
     * {@code ServletContext}.
     * 
     * <p>This method creates a new Mimic, sets the
     * {@code ServletContext} to be associated with the Mimic, and then sets
     * the provided chained {@code ServletRequestAttributeListener} in the
     * Mimic {@code state}.</p>
     * 
     * @param servletContext The {@code ServletContext} to be set in the
     *   Mimic {@code state} object.
     * @param chainedListener The {@code ServletRequestAttributeListener} to
     *   be chained to the new Mimic.
     * @return The new Mimic.
     * @see #createServletRequestAttributeListenerMimic() */
    public static ServletRequestAttributeListenerMimic
        createServletRequestAttributeListenerMimic(
            ServletContext servletContext,
            ServletRequestAttributeListener chainedListener) {

        ServletRequestAttributeListenerMimic
            servletRequestAttributeListenerMimic =
                new ServletRequestAttributeListenerMimic();

        // The context is set before the chained listener; both go on the same state object, and
        // neither setter here depends on the other.
        servletRequestAttributeListenerMimic.getMimicState().
            setServletContext(servletContext);

        servletRequestAttributeListenerMimic.getMimicState().
            setChainedListener(chainedListener);

        return servletRequestAttributeListenerMimic;
    }
}
