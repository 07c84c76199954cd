package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.support.servlet.http.HttpRequestAndResponseMimicPair;

import java.util.logging.Level;

import javax.servlet.ServletContext;

/**
 * A Factory for {@link HttpServletRequestMimic HttpServletRequestMimics} and
 * {@link HttpRequestAndResponseMimicPair HttpRequestAndResponseMimicPairs}.
 */
public final class HttpServletRequestMimicFactory {

    /**
     * The constructor is private to prevent instances of
     * {@link HttpServletRequestMimicFactory} being created.
     */
    private HttpServletRequestMimicFactory() {
        // This constructor is empty.
    }

    /**
     * Creates an uninitialized {@link HttpServletRequestMimic}.
     * @return the {@link HttpServletRequestMimic}.
     */
    public static HttpServletRequestMimic createHttpServletRequestMimic() {

        // The constructor already picks the body for the available Servlet API. "Uninitialized"
        // means no context or other state has been set yet.
        return new HttpServletRequestMimic();
    }

    /**
     * Creates an {@link HttpServletRequestMimic} whose mimic state has the
     * given {@link ServletContext}.
     *
     * @param servletContext a {@link ServletContext} to associate with
     *  the new {@link HttpServletRequestMimic}.
     * @return the {@link HttpServletRequestMimic}.
     * @throws NullArgumentException if {@code servletContext} is {@code null}.
     */
    public static HttpServletRequestMimic createHttpServletRequestMimic(
            final ServletContext servletContext) {

        // Check that a ServletContext was provided.
        if (servletContext == null) {
            // A null context is rejected before any mimic is created, so nothing is built or
            // half-set on failure.
            final NullArgumentException e
                    = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Create a new HttpServletRequestMimic.
        final HttpServletRequestMimic mimic = createHttpServletRequestMimic();

        // Initialize it.
        mimic.getMimicState().setServletContext(servletContext);

        // The mimic's state has only its servlet context set here; the rest stays as the
        // constructor left it.
        return mimic;
    }

    /**
     * Creates an uninitialized {@link HttpRequestAndResponseMimicPair}.
     * @return the {@link HttpRequestAndResponseMimicPair}.
     */
    public static HttpRequestAndResponseMimicPair createHttpRequestAndResponseMimicPair() {

        // No context is associated here; only the pair's own constructor runs.
        return new HttpRequestAndResponseMimicPair();
    }

    /**
     * Creates an {@link HttpRequestAndResponseMimicPair} for the given
     * {@link ServletContext}.
     *
     * @param servletContext a {@link ServletContext} to associate with the new
     *  {@link HttpRequestAndResponseMimicPair}.
     * @return the {@link HttpRequestAndResponseMimicPair}.
     * @throws NullArgumentException if {@code servletContext} is {@code null}.
     */
    public static HttpRequestAndResponseMimicPair createHttpRequestAndResponseMimicPair(
            ServletContext servletContext) {

        // Check that a ServletContext was provided.
        if (servletContext == null) {
            // Rejected here so a null context never reaches the pair's constructor.
            final NullArgumentException e
                    = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Unlike the request factory, the context is handed to the pair's constructor rather than
        // set on a mimic afterwards.
        return new HttpRequestAndResponseMimicPair(servletContext);
    }
}
