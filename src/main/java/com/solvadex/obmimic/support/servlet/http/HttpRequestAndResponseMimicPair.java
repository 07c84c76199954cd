package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;

import java.util.logging.Level;

import javax.servlet.ServletContext;

/**
 * A pair of an {@link HttpServletRequestMimic} and an
 * {@link HttpServletResponseMimic} that are associated with each other and
 * with the same {@link ServletContext}.
 * <p>
 * The request's state has the response as its associated response, and the
 * response's state has the request as its associated request, so the
 * response follows the request's URL and session tracking (for example in
 * {@code sendRedirect} and {@code encodeURL}).</p>
 */
public class HttpRequestAndResponseMimicPair {

    /**
     * The request of the pair.
     */
    private final HttpServletRequestMimic request;

    /**
     * The response of the pair.
     */
    private final HttpServletResponseMimic response;

    /**
     * Creates a new pair of associated request and response mimics, both
     * using the default {@link ServletContext}.
     */
    public HttpRequestAndResponseMimicPair() {
        // Delegating sends the default context through the same null check, so a null default
        // context also throws NullArgumentException.
        this(ServletContextMimicFactory.getDefaultServletContext());
    }

    /**
     * Creates a new pair of associated request and response mimics, both
     * using the given {@link ServletContext}.
     *
     * @param servletContext the {@link ServletContext} of the request and the
     *  response.
     * @throws NullArgumentException if {@code servletContext} is {@code null}.
     */
    public HttpRequestAndResponseMimicPair(final ServletContext servletContext) {

        // Checked before anything is built, so a null context fails without creating either mimic.
        if (servletContext == null) {
            final NullArgumentException e
                    = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Each pair gets new request and response objects, so no other pair shares their state.
        request = new HttpServletRequestMimic();
        response = new HttpServletResponseMimic();

        // The contexts are set before the two are associated, so the response is updated from a
        // request that already has its final context.
        request.getMimicState().setServletContext(servletContext);
        response.getMimicState().setServletContext(servletContext);

        // Associating the response with the request pushes the request URL and session tracking
        // to the response state.
        response.getMimicState().setAssociatedRequest(request);
        // The reverse link is set second. Both links are needed, because each state refers to the
        // other, and the request state needs the response to already hold its request.
        request.getMimicState().setAssociatedResponse(response);
    }

    /**
     * Returns the request of the pair.
     *
     * @return the {@link HttpServletRequestMimic}.
     */
    public HttpServletRequestMimic getRequest() {
        // Always the same instance for the life of the pair, since the field is final.
        return request;
    }

    /**
     * Returns the response of the pair.
     *
     * @return the {@link HttpServletResponseMimic}.
     */
    public HttpServletResponseMimic getResponse() {
        return response;
    }
}
