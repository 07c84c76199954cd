package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequestListener;

/**
 * A factory for creating {@link ServletRequestListenerMimic
 * ServletRequestListenerMimic} objects. */
public final class ServletRequestListenerMimicFactory {

    /** Private constructor to prevent instantiation of this class. */
    private ServletRequestListenerMimicFactory() {
    }

    /** Create a new {@code ServletRequestListenerMimic}.
     * 
     * <p>This method simply calls the zero-argument
     * {@code ServletRequestListenerMimic} constructor.</p>
     * 
     * @return The new Mimic.
     * @see #createServletRequestListenerMimic(ServletContext) */
    public static ServletRequestListenerMimic
        createServletRequestListenerMimic() {

        // The Mimic is returned with no context and no chained listener.
        return new ServletRequestListenerMimic();
    }

    /** Create a {@code ServletRequestListenerMimic} for a specified
     * {@code ServletContext}.
     * 
     * <p>This method creates a new Mimic and then sets the
     * {@code ServletContext} to be associated with the Mimic.</p>
     * 
     * @param servletContext The {@code ServletContext} to be set in the
     *   Mimic {@code state} object.
     * @return The new Mimic.
     * @see #createServletRequestListenerMimic() */
    public static ServletRequestListenerMimic
        createServletRequestListenerMimic(
            ServletContext servletContext) {

        ServletRequestListenerMimic servletRequestListenerMimic =
            new ServletRequestListenerMimic();

        // servletContext is stored without a null check.
        servletRequestListenerMimic.getMimicState().
            setServletContext(servletContext);

        return servletRequestListenerMimic;
    }

    /** Create a {@code ServletRequestListenerMimic} with a chained
     * {@code ServletRequestListener}.
     * 
     * <p>This method creates a new Mimic and then sets the provided chained
     * {@code ServletRequestListener} in the Mimic {@code state}.</p>
     * 
     * @param chainedListener The {@code ServletRequestListener} to be
     *   chained to the new Mimic.
     * @return The new Mimic.
     * @see #createServletRequestListenerMimic(ServletContext) */
    public static ServletRequestListenerMimic
        createServletRequestListenerMimic(
            ServletRequestListener chainedListener) {

        ServletRequestListenerMimic servletRequestListenerMimic =
            new ServletRequestListenerMimic();

        // chainedListener is stored without a null check; a null value is passed straight to the
        // state.
        servletRequestListenerMimic.getMimicState().
            setChainedListener(chainedListener);

        return servletRequestListenerMimic;
    }

    /** Create a {@code ServletRequestListenerMimic} with a chained
     * {@code ServletRequestListener} for a specified {@code ServletContext}.
     * 
     * <p>This method creates a new Mimic, sets the
     * {@code ServletContext} to be associated with the Mimic, and then sets
     * the provided chained {@code ServletRequestListener} in the Mimic
     * {@code state}.</p>
     * 
     * @param servletContext The {@code ServletContext} to be set in the
     *   Mimic {@code state} object.
     * @param chainedListener The {@code ServletRequestListener} to be
     *   chained to the new Mimic.
     * @return The new Mimic.
     * @see #createServletRequestListenerMimic() */
    public static ServletRequestListenerMimic
        createServletRequestListenerMimic(
            ServletContext servletContext,
            ServletRequestListener chainedListener) {

        ServletRequestListenerMimic servletRequestListenerMimic =
            new ServletRequestListenerMimic();

        // The context and the chained listener are set one after the other on the same state; no
        // validation runs between them.
        servletRequestListenerMimic.getMimicState().
            setServletContext(servletContext);

        servletRequestListenerMimic.getMimicState().
            setChainedListener(chainedListener);

        return servletRequestListenerMimic;
    }
}
