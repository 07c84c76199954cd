package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.ServletResponseBody;
import com.solvadex.obmimic.body.servlet.ServletResponseBody30;
import com.solvadex.obmimic.body.servlet.ServletResponseBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.ServletResponse30;
import com.solvadex.obmimic.compatibility.servlet.ServletResponsePre30;
import com.solvadex.obmimic.core.InvalidMimicProxyClassCastException;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.state.servlet.ServletResponseState;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

/**
 * An ObMimic mimic of a {@link ServletResponse} object.
 *
 * @see ServletResponseState
 */
public class ServletResponseMimic
        extends AbstractMimicForServletInterface
        implements ServletResponse {

    /**
     * Message bundle for the text of the proxy-cast exceptions thrown when a Servlet API level is
     * absent.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletResponseMimic.class);

    /**
     * Creates a {@link ServletResponseMimic}.
     * <p>
     * This constructor uses the best supported version of the Servlet API
     * (3.1, 3.0 or earlier) that is available in the Java Classpath.</p>
     * <p>
     * An {@link HttpServletResponseMimic} initializes itself with its own body
     * after calling this constructor, so for such an instance no body, state
     * or proxy is created here.</p>
     */
    public ServletResponseMimic() {
        super();

        // The HTTP subclass calls initialize itself; initializing here as well would build a
        // ServletResponseState and proxy only to throw them away.
        if (!(this instanceof HttpServletResponseMimic)) {
            final ServletResponseBodyPre30 body;
            // The set is turned into an array below, sized to match: three entries with Servlet
            // 3.1, two with 3.0, one otherwise.
            final Set<Class<?>> supportedInterfaces = new HashSet<Class<?>>();

            // Versions are tested newest first and the first match wins.
            if (ServletApiVersionEnum.isServlet31ApiPresent()) {
                body = new ServletResponseBody(this);
                supportedInterfaces.add(ServletResponsePre30.class);
                supportedInterfaces.add(ServletResponse30.class);
                // Only the 3.1 body implements the full ServletResponse interface, so
                // getServletResponse31Impl() may cast only when this branch was taken.
                supportedInterfaces.add(ServletResponse.class);
            } else if (ServletApiVersionEnum.isServlet30ApiPresent()) {
                // With 3.0 but not 3.1, the proxy lacks ServletResponse. setContentLengthLong is
                // then rejected by its 3.1 checks, while the other methods still work through the
                // Pre30 view.
                body = new ServletResponseBody30(this);
                supportedInterfaces.add(ServletResponsePre30.class);
                supportedInterfaces.add(ServletResponse30.class);
            } else {
                // Fallback when neither check passes. The proxy then offers only the Pre30 view.
                body = new ServletResponseBodyPre30(this);
                supportedInterfaces.add(ServletResponsePre30.class);
            }

            initialize(
                    body,
                    ApiEnum.SERVLET,
                    supportedInterfaces.toArray(new Class<?>[supportedInterfaces.size()]));
        }
    }

    /**
     * Returns the mimic state for the current {@link ServletResponseMimic}.
     *
     * @return the mimic state.
     */
    @Override // To override the return type.
    public synchronized ServletResponseState getMimicState() {
        // Every body variant reports a ServletResponseState (or, for the HTTP subclass, a
        // subclass of it).
        return (ServletResponseState) super.getMimicState();
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletResponsePre30}.
     * @return the {@link ServletResponsePre30} object for the Proxy.
     */
    protected ServletResponsePre30 getServletResponsePre30Impl() {
        // Every constructor branch (and the HTTP subclass) adds ServletResponsePre30, directly or
        // through a sub-interface, so no version check is needed.
        return ClassUtilities.castKnownInstance(
                ServletResponsePre30.class,
                getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link ServletResponse}.
     * @return the {@link ServletResponse} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.1 is not
     *  present.
     */
    protected ServletResponse getServletResponse31Impl() {
        // Without Servlet 3.1 the proxy does not implement ServletResponse. This guard throws a
        // named mimic exception instead of leaving the cast to fail.
        if (!ServletApiVersionEnum.isServlet31ApiPresent()) {
            // The message uses the runtime class name, so an HttpServletResponseMimic reports its
            // own name rather than this class.
            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_1_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            // The exception is logged at FINE before the throw, so the failure is recorded even
            // when a caller catches it.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return ClassUtilities.castKnownInstance(
                ServletResponse.class,
                getProxy());
    }

    /**
     * Returns the result of the mimic {@code getCharacterEncoding()} method of the
     * object implementing this mimic.
     *
     * @return the character encoding.
     */
    public String getCharacterEncoding() {
        // Every method from before Servlet 3.1 goes through the Pre30 view with no version check.
        // The mimicked method's result or exception passes straight through.
        return getServletResponsePre30Impl().getCharacterEncoding();
    }

    /**
     * Returns the result of the mimic {@code getContentType()} method of the
     * object implementing this mimic.
     *
     * @return the content type, or {@code null}.
     */
    public String getContentType() {
        return getServletResponsePre30Impl().getContentType();
    }

    /**
     * Returns the result of the mimic {@code getOutputStream()} method of the
     * object implementing this mimic.
     *
     * @return the {@link ServletOutputStream}.
     * @throws IOException if the mimicked method throws it.
     */
    public ServletOutputStream getOutputStream()
            throws IOException {
        return getServletResponsePre30Impl().getOutputStream();
    }

    /**
     * Returns the result of the mimic {@code getWriter()} method of the
     * object implementing this mimic.
     *
     * @return the {@link PrintWriter}.
     * @throws IOException if the mimicked method throws it.
     */
    public PrintWriter getWriter()
            throws IOException {
        return getServletResponsePre30Impl().getWriter();
    }

    /**
     * Calls the mimic {@code setCharacterEncoding(String)} method of the
     * object implementing this mimic.
     *
     * @param charset the {@code charset} argument.
     */
    public void setCharacterEncoding(final String charset) {
        getServletResponsePre30Impl().setCharacterEncoding(charset);
    }

    /**
     * Calls the mimic {@code setContentLength(int)} method of the
     * object implementing this mimic.
     *
     * @param len the {@code len} argument.
     */
    public void setContentLength(final int len) {
        // This int form works at every API level. The long form below needs Servlet 3.1.
        getServletResponsePre30Impl().setContentLength(len);
    }

    /**
     * Calls the mimic {@code setContentType(String)} method of the
     * object implementing this mimic.
     *
     * @param type the {@code type} argument.
     */
    public void setContentType(final String type) {
        getServletResponsePre30Impl().setContentType(type);
    }

    /**
     * Calls the mimic {@code setBufferSize(int)} method of the
     * object implementing this mimic.
     *
     * @param size the {@code size} argument.
     */
    public void setBufferSize(final int size) {
        getServletResponsePre30Impl().setBufferSize(size);
    }

    /**
     * Returns the result of the mimic {@code getBufferSize()} method of the
     * object implementing this mimic.
     *
     * @return the buffer size.
     */
    public int getBufferSize() {
        return getServletResponsePre30Impl().getBufferSize();
    }

    /**
     * Calls the mimic {@code flushBuffer()} method of the
     * object implementing this mimic.
     *
     * @throws IOException if the mimicked method throws it.
     */
    public void flushBuffer()
            throws IOException {
        getServletResponsePre30Impl().flushBuffer();
    }

    /**
     * Calls the mimic {@code resetBuffer()} method of the
     * object implementing this mimic.
     *
     */
    public void resetBuffer() {
        getServletResponsePre30Impl().resetBuffer();
    }

    /**
     * Returns the result of the mimic {@code isCommitted()} method of the
     * object implementing this mimic.
     *
     * @return whether the response has been committed.
     */
    public boolean isCommitted() {
        return getServletResponsePre30Impl().isCommitted();
    }

    /**
     * Calls the mimic {@code reset()} method of the
     * object implementing this mimic.
     *
     */
    public void reset() {
        getServletResponsePre30Impl().reset();
    }

    /**
     * Calls the mimic {@code setLocale(Locale)} method of the
     * object implementing this mimic.
     *
     * @param loc the {@code loc} argument.
     */
    public void setLocale(final Locale loc) {
        getServletResponsePre30Impl().setLocale(loc);
    }

    /**
     * Returns the result of the mimic {@code getLocale()} method of the
     * object implementing this mimic.
     *
     * @return the locale.
     */
    public Locale getLocale() {
        return getServletResponsePre30Impl().getLocale();
    }

    /**
     * Calls the mimic {@code setContentLengthLong(long)} method of the
     * object implementing this mimic.
     *
     * @param len the {@code len} argument.
     */
    public void setContentLengthLong(final long len) {

        // The API level is checked first, naming the interface and method. The guard in
        // getServletResponse31Impl() then backs it up.
        ServletApiVersionEnum.checkServlet31ApiPresent(
                ServletResponse.class.getSimpleName(),
                "setContentLengthLong");

        getServletResponse31Impl().setContentLengthLong(len);
    }
}
