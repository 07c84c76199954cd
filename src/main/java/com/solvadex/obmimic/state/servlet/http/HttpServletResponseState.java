package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.net.URIUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.state.servlet.ServletResponseState;
import com.solvadex.obmimic.substate.servlet.http.Cookies;
import com.solvadex.obmimic.substate.servlet.http.HttpHeaders;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The mimic state of an
 * {@link com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic}:
 * the state of a servlet response plus its HTTP headers and cookies, its
 * explicit HTTP status code, the request it is associated with, and the
 * request URL and session tracking details that the associated request
 * pushes to it (used for redirects and for encoding URLs).
 */
public class HttpServletResponseState extends ServletResponseState {

    /**
     * The path parameter that carries the session ID in a rewritten URL.
     */
    private static final String SESSION_ID_PATH_PARAMETER = ";jsessionid=";

    /**
     * The HTTP headers of the response.
     */
    private final HttpHeaders headers;

    /**
     * The cookies added to the response.
     */
    private final Cookies cookies;

    /**
     * The explicitly set HTTP status code, or {@code null} if none has been
     * set (meaning {@link HttpServletResponse#SC_OK}).
     */
    private Integer explicitHttpStatusCode;

    /**
     * The request associated with this response, or {@code null}.
     */
    private HttpServletRequest associatedRequest;

    /**
     * The request URL given by the associated request, or {@code null}.
     */
    private String explicitRequestURL;

    /**
     * The current session ID given by the associated request, or
     * {@code null} if there is no current session.
     */
    private String explicitSessionId;

    /**
     * Whether the response needs a session tracking cookie.
     */
    private boolean explicitSessionTrackingCookieRequired;

    /**
     * Whether URLs encoded by the response need the session ID.
     */
    private boolean explicitUrlRewritingRequired;

    /**
     * Creates an HttpServletResponseState with no headers, no cookies, the
     * default status code and no associated request.
     */
    public HttpServletResponseState() {
        super();
        headers = new HttpHeaders();
        cookies = new Cookies();
        explicitHttpStatusCode = null;
        associatedRequest = null;
        explicitRequestURL = null;
        explicitSessionId = null;
        explicitSessionTrackingCookieRequired = false;
        explicitUrlRewritingRequired = false;
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        // The associated request is dropped first; copyFrom itself never copies it.
        associatedRequest = null;
        copyFrom(new HttpServletResponseState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>Note that the associated request is not copied.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        validateCopyFromArgument(other);

        // Copying from itself changes nothing and skips the superclass copy too, but the argument
        // is still validated first.
        if (other != this) {
            super.copyFrom(other);

            final HttpServletResponseState state = ClassUtilities.castKnownInstance(
                    HttpServletResponseState.class, other);

            // Headers and cookies are copied into this state's own final instances. References
            // already taken from getHeaders and getCookies therefore keep reflecting this state
            // after copyFrom, clear and reset.
            headers.copyFrom(state.getHeaders());
            cookies.copyFrom(state.getCookies());
            // Integer is immutable, so sharing the reference does not link the two states.
            explicitHttpStatusCode = state.getExplicitHttpStatusCode();
            // Do not copy the associated request.
            explicitRequestURL = state.getExplicitRequestURL();
            explicitSessionId = state.getExplicitSessionId();
            explicitSessionTrackingCookieRequired
                    = state.isExplicitSessionTrackingCookieRequired();
            explicitUrlRewritingRequired = state.isExplicitUrlRewritingRequired();
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>The associated request is not compared.</p>
     */
    @Override
    protected boolean internalEquals(Object other) {
        if (!super.internalEquals(other)) {
            return false;
        }

        final HttpServletResponseState state = (HttpServletResponseState) other;

        if (!headers.equals(state.headers)) {
            return false;
        }
        if (!cookies.equals(state.cookies)) {
            return false;
        }
        if (!ObjectUtilities.equals(explicitHttpStatusCode, state.explicitHttpStatusCode)) {
            return false;
        }
        if (!ObjectUtilities.equals(explicitRequestURL, state.explicitRequestURL)) {
            return false;
        }
        if (!ObjectUtilities.equals(explicitSessionId, state.explicitSessionId)) {
            return false;
        }
        if (explicitSessionTrackingCookieRequired
                != state.explicitSessionTrackingCookieRequired) {
            return false;
        }
        if (explicitUrlRewritingRequired != state.explicitUrlRewritingRequired) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The associated request is ignored, consistent with equals.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                headers,
                cookies,
                explicitHttpStatusCode,
                explicitRequestURL,
                explicitSessionId,
                explicitSessionTrackingCookieRequired,
                explicitUrlRewritingRequired);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * {@inheritDoc}
     *
     * <p>As well as the buffer, this clears the status code, the headers and
     * the cookies of the response.</p>
     */
    @Override
    public void reset() {
        // The superclass throws if the response is committed, before anything is cleared here.
        super.reset();
        // The code is unset again, which the field treats as SC_OK.
        explicitHttpStatusCode = null;
        headers.clear();
        cookies.clear();
    }

    /**
     * Returns the HTTP headers of the response.
     *
     * @return the HTTP headers.
     */
    public HttpHeaders getHeaders() {
        return headers;
    }

    /**
     * Returns the cookies added to the response.
     *
     * @return the cookies.
     */
    public Cookies getCookies() {
        return cookies;
    }

    /**
     * Sets the HTTP status code of the response.
     *
     * @param newHttpStatusCode the HTTP status code.
     */
    public void setExplicitHttpStatusCode(int newHttpStatusCode) {
        // Once set, the code stays non-null until reset or clear.
        explicitHttpStatusCode = newHttpStatusCode;
    }

    /**
     * Returns the explicitly set HTTP status code.
     *
     * @return the HTTP status code, or {@code null} if none has been set.
     */
    public Integer getExplicitHttpStatusCode() {
        return explicitHttpStatusCode;
    }

    /**
     * Sets the request associated with this response. A request mimic
     * associated with this response through its own state also keeps the
     * request URL and session tracking details of this state up to date.
     *
     * @param newAssociatedRequest the associated request (or {@code null}).
     */
    public void setAssociatedRequest(HttpServletRequest newAssociatedRequest) {
        // Only the reference is stored; the explicit URL and session fields are left as they are.
        // getRequestURL uses this request only while no explicit URL is set.
        associatedRequest = newAssociatedRequest;
    }

    /**
     * Returns the request associated with this response.
     *
     * @return the associated request, or {@code null} if none.
     */
    public HttpServletRequest getAssociatedRequest() {
        return associatedRequest;
    }

    /**
     * Sets the request URL of the request this response belongs to.
     *
     * @param newRequestURL the request URL (or {@code null}).
     */
    public void setExplicitRequestURL(String newRequestURL) {
        explicitRequestURL = newRequestURL;
    }

    /**
     * Returns the explicitly set request URL.
     *
     * @return the request URL, or {@code null} if none has been set.
     */
    public String getExplicitRequestURL() {
        return explicitRequestURL;
    }

    /**
     * Returns the request URL of the request this response belongs to: the
     * explicitly set one, or otherwise that of the associated request.
     *
     * @return the request URL, or {@code null} if it is not known.
     */
    public String getRequestURL() {
        // An explicit URL always takes precedence. Otherwise the associated request is asked on
        // each call, and a null from it gives null here.
        if (explicitRequestURL != null) {
            return explicitRequestURL;
        }
        if (associatedRequest != null) {
            final StringBuffer requestURL = associatedRequest.getRequestURL();
            if (requestURL != null) {
                return requestURL.toString();
            }
        }
        return null;
    }

    /**
     * Sets the current session ID of the request this response belongs to.
     *
     * @param newSessionId the session ID, or {@code null} if there is no
     *  current session.
     */
    public void setExplicitSessionId(String newSessionId) {
        // A null ID turns URL rewriting off in encodeSessionId even when rewriting is required.
        explicitSessionId = newSessionId;
    }

    /**
     * Returns the current session ID of the request this response belongs
     * to.
     *
     * @return the session ID, or {@code null} if there is no current session.
     */
    public String getExplicitSessionId() {
        return explicitSessionId;
    }

    /**
     * Sets whether the response needs a session tracking cookie.
     *
     * @param newSessionTrackingCookieRequired whether a session tracking
     *  cookie is needed.
     */
    public void setExplicitSessionTrackingCookieRequired(
            boolean newSessionTrackingCookieRequired) {
        explicitSessionTrackingCookieRequired = newSessionTrackingCookieRequired;
    }

    /**
     * Returns whether the response needs a session tracking cookie.
     *
     * @return whether a session tracking cookie is needed.
     */
    public boolean isExplicitSessionTrackingCookieRequired() {
        return explicitSessionTrackingCookieRequired;
    }

    /**
     * Sets whether URLs encoded by the response need the session ID.
     *
     * @param newUrlRewritingRequired whether URL rewriting is needed.
     */
    public void setExplicitUrlRewritingRequired(boolean newUrlRewritingRequired) {
        // This takes effect only while a session ID is set (see encodeSessionId).
        explicitUrlRewritingRequired = newUrlRewritingRequired;
    }

    /**
     * Returns whether URLs encoded by the response need the session ID.
     *
     * @return whether URL rewriting is needed.
     */
    public boolean isExplicitUrlRewritingRequired() {
        return explicitUrlRewritingRequired;
    }

    /**
     * Encodes a URL for use in the response: where URL rewriting is needed,
     * the session ID is added as a {@code ;jsessionid=} path parameter.
     *
     * @param url the URL to encode.
     * @return the encoded URL, or the unchanged URL if no encoding is needed.
     * @throws NullArgumentException if {@code url} is {@code null}.
     * @see #encodeRedirectURL(String)
     */
    public String encodeURL(String url) {
        return encodeSessionId(url);
    }

    /**
     * Encodes a URL for use in a redirect. This follows the same rules as
     * {@link #encodeURL(String)}.
     *
     * @param url the URL to encode.
     * @return the encoded URL, or the unchanged URL if no encoding is needed.
     * @throws NullArgumentException if {@code url} is {@code null}.
     */
    public String encodeRedirectURL(String url) {
        // Redirect URLs get the same treatment as other URLs, so any change to encodeSessionId
        // applies to both.
        return encodeSessionId(url);
    }

    /**
     * Adds the session ID to a URL where URL rewriting is needed, the session
     * is still valid and the URL is one that the session applies to: a
     * relative URL other than a bare fragment, or an absolute URL with the
     * same base URI (scheme, host and port) as the request URL.
     *
     * @param url the URL.
     * @return the URL with or without the session ID.
     * @throws NullArgumentException if {@code url} is {@code null}.
     */
    protected String encodeSessionId(String url) {
        // The null check comes before every other test, so a null URL is rejected even when no
        // rewriting would take place.
        if (url == null) {
            final NullArgumentException e = new NullArgumentException("url");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Both the rewriting flag and a session ID are needed. Without either, the URL is returned
        // unchanged, whatever its form.
        if (!isExplicitUrlRewritingRequired() || (getExplicitSessionId() == null)) {
            return url;
        }

        // A session that a mimic request has since invalidated is no longer its current session.
        if ((associatedRequest instanceof HttpServletRequestMimic)
                && (((HttpServletRequestMimic) associatedRequest).getMimicState()
                        .getSessionDetails().getSession() == null)) {
            return url;
        }

        // A bare fragment refers into the current page and needs no session ID.
        if (url.startsWith("#")) {
            return url;
        }

        // An absolute URL is encoded only when it points at the same server as the request; when
        // the request URL is not known, it is not encoded.
        if (URIUtilities.isAbsoluteURI(url)) {
            // The request URL is fetched only for absolute URLs, so relative URLs are still
            // encoded when it is not known.
            final String requestURL = getRequestURL();
            if (requestURL == null) {
                return url;
            }
            final String urlBase = URIUtilities.getBaseURI(url);
            final String requestBase = URIUtilities.getBaseURI(requestURL);
            if ((urlBase == null) || !urlBase.equalsIgnoreCase(requestBase)) {
                return url;
            }
        }

        // The path parameter goes at the end of the path, before any query or fragment; for
        // example "a/b?x=1" becomes "a/b;jsessionid=ID?x=1".
        int insertAt = url.length();
        final int queryIndex = url.indexOf('?');
        if (queryIndex >= 0) {
            insertAt = queryIndex;
        }
        final int fragmentIndex = url.indexOf('#');
        // Only a '#' before the '?' moves the insertion point, because a '#' after it already lies
        // past the start of the query.
        if ((fragmentIndex >= 0) && (fragmentIndex < insertAt)) {
            insertAt = fragmentIndex;
        }

        // The session ID is inserted as it stands. Where a fragment comes before any '?', that '?'
        // belongs to the fragment, so "p#f?q" becomes "p;jsessionid=ID#f?q".
        return url.substring(0, insertAt) + SESSION_ID_PATH_PARAMETER
                + getExplicitSessionId() + url.substring(insertAt);
    }
}
