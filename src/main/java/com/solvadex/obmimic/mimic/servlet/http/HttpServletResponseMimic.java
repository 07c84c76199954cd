package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.http.HttpServletResponseBody;
import com.solvadex.obmimic.body.servlet.http.HttpServletResponseBody30;
import com.solvadex.obmimic.body.servlet.http.HttpServletResponseBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletResponse30;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletResponsePre30;
import com.solvadex.obmimic.core.InvalidMimicProxyClassCastException;
import com.solvadex.obmimic.mimic.servlet.ServletResponseMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletResponseState;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * An ObMimic mimic of an {@link HttpServletResponse} object.
 *
 * @see HttpServletResponseState
 */
public class HttpServletResponseMimic
        extends ServletResponseMimic
        implements HttpServletResponse {

    /**
     * Message bundle for the text of the proxy-cast exceptions thrown when a Servlet API level is
     * absent.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(HttpServletResponseMimic.class);

    /**
     * Creates an {@link HttpServletResponseMimic}.
     * <p>
     * This constructor uses the best supported version of the Servlet API
     * (3.1, 3.0 or earlier) that is available in the Java Classpath.</p>
     */
    public HttpServletResponseMimic() {
        // The superclass constructor leaves an HttpServletResponseMimic uninitialized, so the
        // body, state and proxy are created only here.
        super();

        // Declared as the pre-3.0 body type, so each of the three body classes chosen below must
        // be assignable to it.
        final HttpServletResponseBodyPre30 body;
        // A HashSet makes the order in which the interfaces reach initialize undefined. Each
        // branch adds distinct classes, so no entry is lost as a duplicate.
        final Set<Class<?>> supportedInterfaces = new HashSet<Class<?>>();

        // Versions are tested newest first and the first match wins.
        if (ServletApiVersionEnum.isServlet31ApiPresent()) {
            // Servlet 3.1 is present, so the full body is used and the proxy is given all three
            // interfaces.
            body = new HttpServletResponseBody(this);
            // Dropping this line from any branch would break every pre-3.0 delegating method
            // below, because their casts assume the proxy always has this interface.
            supportedInterfaces.add(HttpServletResponsePre30.class);
            // getHttpServletResponse30Impl() casts to this interface for getStatus, getHeader,
            // getHeaders and getHeaderNames.
            supportedInterfaces.add(HttpServletResponse30.class);
            // The full HttpServletResponse interface (and with it ServletResponse) is added only
            // on the 3.1 branch, where the body implements it.
            supportedInterfaces.add(HttpServletResponse.class);
        } else if (ServletApiVersionEnum.isServlet30ApiPresent()) {
            // Servlet 3.0 is present but 3.1 is not. The 3.0 body is used, and the proxy gets both
            // compatibility interfaces but not HttpServletResponse itself.
            body = new HttpServletResponseBody30(this);
            supportedInterfaces.add(HttpServletResponsePre30.class);
            supportedInterfaces.add(HttpServletResponse30.class);
        } else {
            // Neither 3.0 nor 3.1 is present. Only the pre-3.0 interface is listed, so the 3.0
            // methods below end in an exception rather than a cast.
            body = new HttpServletResponseBodyPre30(this);
            supportedInterfaces.add(HttpServletResponsePre30.class);
        }

        // body is final, so the compiler requires every branch to assign it exactly once before
        // this call. The presized array is filled by toArray.
        initialize(
                body,
                ApiEnum.SERVLET,
                supportedInterfaces.toArray(new Class<?>[supportedInterfaces.size()]));
    }

    /**
     * Returns the mimic state for the current {@link HttpServletResponseMimic}.
     *
     * @return the mimic state.
     */
    @Override // To override the return type.
    public synchronized HttpServletResponseState getMimicState() {
        // Every body variant chosen by the constructor reports an HttpServletResponseState.
        return (HttpServletResponseState) super.getMimicState();
    }

    /**
     * Returns the object from the Proxy cast to {@link HttpServletResponsePre30}.
     * @return the {@link HttpServletResponsePre30} object for the Proxy.
     */
    protected HttpServletResponsePre30 getHttpServletResponsePre30Impl() {
        // Every constructor branch adds HttpServletResponsePre30, so no version check is needed.
        return ClassUtilities.castKnownInstance(
                HttpServletResponsePre30.class,
                getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link HttpServletResponse30}.
     * @return the {@link HttpServletResponse30} object for the Proxy.
     * @throws InvalidMimicProxyClassCastException if Servlet API 3.0 is not
     *  present.
     */
    protected HttpServletResponse30 getHttpServletResponse30Impl() {
        // Without Servlet 3.0 the proxy does not implement HttpServletResponse30. This guard
        // throws a named mimic exception instead of leaving the cast to fail.
        if (!ServletApiVersionEnum.isServlet30ApiPresent()) {
            // getClass() gives the runtime class, so a subclass is named in the message under its
            // own name rather than as HttpServletResponseMimic.
            final String message
                    = MESSAGES.getMessage("INTERNAL_SERVLET_3_0_PROXY_CAST_EXCEPTION", getClass().getName());
            final InvalidMimicProxyClassCastException e
                    = new InvalidMimicProxyClassCastException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // This point is reached only when Servlet 3.0 is present. Both the 3.1 and 3.0 constructor
        // branches add HttpServletResponse30, so the cast matches the proxy.
        return ClassUtilities.castKnownInstance(
                HttpServletResponse30.class,
                getProxy());
    }

    /**
     * Calls the mimic {@code addCookie(Cookie)} method of the
     * object implementing this mimic.
     *
     * @param cookie the {@code cookie} argument.
     */
    public void addCookie(final Cookie cookie) {
        // This goes through the proxy, so a chained object or the body handles it. It works at
        // every Servlet API level, and the cookie is passed on as given, null included.
        getHttpServletResponsePre30Impl().addCookie(cookie);
    }

    /**
     * Returns the result of the mimic {@code containsHeader(String)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @return whether the named header has been set.
     */
    public boolean containsHeader(final String name) {
        return getHttpServletResponsePre30Impl().containsHeader(name);
    }

    /**
     * Returns the result of the mimic {@code encodeURL(String)} method of the
     * object implementing this mimic.
     *
     * @param url the URL to encode.
     * @return the encoded URL.
     */
    public String encodeURL(final String url) {
        // encodeURL and the deprecated encodeUrl are separate methods of the pre-3.0 interface.
        // Each is delegated on its own, and neither is routed through the other.
        return getHttpServletResponsePre30Impl().encodeURL(url);
    }

    /**
     * Returns the result of the mimic {@code encodeRedirectURL(String)} method of the
     * object implementing this mimic.
     *
     * @param url the URL to encode.
     * @return the encoded URL.
     */
    public String encodeRedirectURL(final String url) {
        return getHttpServletResponsePre30Impl().encodeRedirectURL(url);
    }

    /**
     * Returns the result of the mimic {@code encodeUrl(String)} method of the
     * object implementing this mimic.
     *
     * @param url the URL to encode.
     * @return the encoded URL.
     */
    public String encodeUrl(final String url) {
        // This is delegated separately from encodeURL, so any difference between the two results
        // comes from the target, not from this mimic.
        return getHttpServletResponsePre30Impl().encodeUrl(url);
    }

    /**
     * Returns the result of the mimic {@code encodeRedirectUrl(String)} method of the
     * object implementing this mimic.
     *
     * @param url the URL to encode.
     * @return the encoded URL.
     */
    public String encodeRedirectUrl(final String url) {
        // This is delegated separately from encodeRedirectURL, in the same way as encodeUrl.
        return getHttpServletResponsePre30Impl().encodeRedirectUrl(url);
    }

    /**
     * Calls the mimic {@code sendError(int, String)} method of the
     * object implementing this mimic.
     *
     * @param sc the error status code.
     * @param msg the descriptive message.
     * @throws IOException if the mimicked method throws it.
     */
    public void sendError(final int sc, final String msg)
            throws IOException {
        // An IOException from the target reaches the caller unchanged. The status code is passed
        // on without any range check here.
        getHttpServletResponsePre30Impl().sendError(sc, msg);
    }

    /**
     * Calls the mimic {@code sendError(int)} method of the
     * object implementing this mimic.
     *
     * @param sc the error status code.
     * @throws IOException if the mimicked method throws it.
     */
    public void sendError(final int sc)
            throws IOException {
        // This overload goes to the target's sendError(int), not to sendError(int, String) with a
        // null message.
        getHttpServletResponsePre30Impl().sendError(sc);
    }

    /**
     * Calls the mimic {@code sendRedirect(String)} method of the
     * object implementing this mimic.
     *
     * @param location the redirect location URL.
     * @throws IOException if the mimicked method throws it.
     */
    public void sendRedirect(final String location)
            throws IOException {
        // The location is passed on unchanged. Whether a relative or null location is accepted is
        // decided by the target.
        getHttpServletResponsePre30Impl().sendRedirect(location);
    }

    /**
     * Calls the mimic {@code setDateHeader(String, long)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @param date the date value.
     */
    public void setDateHeader(final String name, final long date) {
        // The date value is passed as given, with no conversion or validation in this mimic.
        getHttpServletResponsePre30Impl().setDateHeader(name, date);
    }

    /**
     * Calls the mimic {@code addDateHeader(String, long)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @param date the date value.
     */
    public void addDateHeader(final String name, final long date) {
        getHttpServletResponsePre30Impl().addDateHeader(name, date);
    }

    /**
     * Calls the mimic {@code setHeader(String, String)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @param value the header value.
     */
    public void setHeader(final String name, final String value) {
        getHttpServletResponsePre30Impl().setHeader(name, value);
    }

    /**
     * Calls the mimic {@code addHeader(String, String)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @param value the header value.
     */
    public void addHeader(final String name, final String value) {
        getHttpServletResponsePre30Impl().addHeader(name, value);
    }

    /**
     * Calls the mimic {@code setIntHeader(String, int)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @param value the integer value.
     */
    public void setIntHeader(final String name, final int value) {
        getHttpServletResponsePre30Impl().setIntHeader(name, value);
    }

    /**
     * Calls the mimic {@code addIntHeader(String, int)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @param value the integer value.
     */
    public void addIntHeader(final String name, final int value) {
        getHttpServletResponsePre30Impl().addIntHeader(name, value);
    }

    /**
     * Calls the mimic {@code setStatus(int)} method of the
     * object implementing this mimic.
     *
     * @param sc the status code.
     */
    public void setStatus(final int sc) {
        // No range check is made on the status code here.
        getHttpServletResponsePre30Impl().setStatus(sc);
    }

    /**
     * Calls the mimic {@code setStatus(int, String)} method of the
     * object implementing this mimic.
     *
     * @param sc the status code.
     * @param sm the status message.
     */
    public void setStatus(final int sc, final String sm) {
        // This deprecated two-argument overload is delegated on its own, not reduced to
        // setStatus(int).
        getHttpServletResponsePre30Impl().setStatus(sc, sm);
    }

    /**
     * Returns the result of the mimic {@code getStatus()} method of the
     * object implementing this mimic.
     *
     * @return the current status code.
     */
    public int getStatus() {

        // The API level is checked first, naming the interface and method. The guard in
        // getHttpServletResponse30Impl() then backs it up.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletResponse.class.getSimpleName(),
                "getStatus");

        // The check above has already passed when this line runs, so the 3.0 cast applies on both
        // the 3.0 and the 3.1 classpaths.
        return getHttpServletResponse30Impl().getStatus();
    }

    /**
     * Returns the result of the mimic {@code getHeader(String)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @return the header value, or {@code null}.
     */
    public String getHeader(final String name) {

        // The API level is checked first, naming the interface and method. The guard in
        // getHttpServletResponse30Impl() then backs it up.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletResponse.class.getSimpleName(),
                "getHeader");

        // The name, null included, goes to the target unchanged. A null result is passed back as
        // received.
        return getHttpServletResponse30Impl().getHeader(name);
    }

    /**
     * Returns the result of the mimic {@code getHeaders(String)} method of the
     * object implementing this mimic.
     *
     * @param name the header name.
     * @return the header values.
     */
    public Collection<String> getHeaders(final String name) {

        // The API level is checked first, naming the interface and method. The guard in
        // getHttpServletResponse30Impl() then backs it up.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletResponse.class.getSimpleName(),
                "getHeaders");

        // The collection comes straight from the target. No copy is made here, so the caller gets
        // whatever the target returns.
        return getHttpServletResponse30Impl().getHeaders(name);
    }

    /**
     * Returns the result of the mimic {@code getHeaderNames()} method of the
     * object implementing this mimic.
     *
     * @return the header names.
     */
    public Collection<String> getHeaderNames() {

        // The API level is checked first, naming the interface and method. The guard in
        // getHttpServletResponse30Impl() then backs it up.
        ServletApiVersionEnum.checkServlet30ApiPresent(
                HttpServletResponse.class.getSimpleName(),
                "getHeaderNames");

        // This returns the target's collection directly, the same way getHeaders does.
        return getHttpServletResponse30Impl().getHeaderNames();
    }
}
