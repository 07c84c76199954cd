package com.solvadex.obmimic.support.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * The first line (request line) of an HTTP request, of the form
 * "<i>method</i> <i>request-URI</i> <i>protocol</i>" (e.g.
 * {@code GET /context/page;jsessionid=1234?a=b HTTP/1.1}), parsed into its
 * parts.
 *
 * <p>The request-URI may be an absolute path, an absolute URL (giving the
 * scheme, host and port), an authority (host and port only, as used by
 * {@code CONNECT}) or "*". Any {@code ;jsessionid=} path parameter is taken
 * out of the path as the session ID, the part after '?' is the query string,
 * and any fragment is ignored.</p>
 */
public class HttpFirstLine {

    /** Messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    HttpFirstLine.class);

    /** The session ID path parameter. */
    private static final String SESSION_ID_PARAMETER = ";jsessionid=";

    /** An HTTP method name: an HTTP token. */
    private static final Pattern METHOD_PATTERN =
            Pattern.compile("[!#$%&'*+\\-.^_`|~0-9A-Za-z]+");

    /** An HTTP protocol name and version, e.g. "HTTP/1.1". */
    private static final Pattern PROTOCOL_PATTERN =
            Pattern.compile("[A-Za-z]+/[0-9]+\\.[0-9]+");

    /** A URL scheme followed by "://". */
    private static final Pattern ABSOLUTE_URL_PATTERN =
            Pattern.compile("[A-Za-z][A-Za-z0-9+\\-.]*://.*");

    /** The whole line. */
    private final String line;

    /** The HTTP method name. */
    private final String httpMethod;

    /** The scheme. */
    private final String scheme;

    /** The host, or {@code null}. */
    private String host;

    /** The port, or {@code null}. */
    private Integer port;

    /** The (URL-encoded) path, or {@code null}. */
    private String path;

    /** The session ID, or {@code null}. */
    private String sessionId;

    /** The query string, or {@code null}. */
    private String queryString;

    /** The protocol name and version. */
    private final String protocol;

    /**
     * Parses an HTTP first line.
     *
     * @param line the HTTP first line (without the terminating CRLF).
     * @throws NullArgumentException if {@code line} is {@code null}.
     * @throws MalformedHttpFirstLineException if {@code line} is not a valid
     * HTTP first line.
     */
    public HttpFirstLine(final String line) throws MalformedHttpFirstLineException {
        if (line == null) {
            final NullArgumentException e = new NullArgumentException("line");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.line = line;

        // Trimming first stops leading whitespace from giving an empty first part, and a run of
        // spaces or tabs counts as one separator. "GET / HTTP/1.1" gives three parts, but an empty
        // line or a request-URI containing a space does not.
        final String[] parts = line.trim().split("[ \\t]+");
        if ((parts.length != 3) || !METHOD_PATTERN.matcher(parts[0]).matches()
                || !PROTOCOL_PATTERN.matcher(parts[2]).matches()) {
            // malformed() only builds and logs the exception, so it must be thrown here.
            throw malformed();
        }
        httpMethod = parts[0];
        protocol = parts[2];

        String requestURI = parts[1];
        final String uriScheme;
        // "*", as in "OPTIONS * HTTP/1.1", gives no host, port or path.
        if ("*".equals(requestURI)) {
            uriScheme = null;
            requestURI = null;
        } else if (requestURI.startsWith("/")) {
            uriScheme = null;
        } else if (ABSOLUTE_URL_PATTERN.matcher(requestURI).matches()) {
            final int schemeEnd = requestURI.indexOf("://");
            // Locale.US keeps the lower-casing independent of the default locale.
            uriScheme = requestURI.substring(0, schemeEnd).toLowerCase(Locale.US);
            final String rest = requestURI.substring(schemeEnd + 3);
            final int authorityEnd = indexOfAny(rest, "/?#");
            parseAuthority((authorityEnd < 0) ? rest : rest.substring(0, authorityEnd));
            requestURI = (authorityEnd < 0) ? null : rest.substring(authorityEnd);
            if ((requestURI != null) && !requestURI.startsWith("/")) {
                // Only a query or fragment follows the authority.
                requestURI = "/" + requestURI;
            }
        } else {
            // Authority form, e.g. "CONNECT host:443 HTTP/1.1".
            uriScheme = null;
            // Unlike an absolute URL, the authority form allows no user info and no path, query or
            // fragment.
            if (indexOfAny(requestURI, "/?#@") >= 0) {
                throw malformed();
            }
            parseAuthority(requestURI);
            requestURI = null;
        }

        if (requestURI != null) {
            parsePathAndQuery(requestURI);
        }

        if (uriScheme == null) {
            // PROTOCOL_PATTERN has already matched, so '/' is always present. "HTTP/1.1" gives
            // "http".
            final String protocolName = protocol.substring(0, protocol.indexOf('/'));
            scheme = protocolName.toLowerCase(Locale.US);
        } else {
            scheme = uriScheme;
        }
    }

    /**
     * Returns the HTTP method name (e.g. "GET").
     *
     * @return the HTTP method name.
     */
    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Returns the scheme: that of an absolute URL, or otherwise the lower-case
     * protocol name (e.g. "http" for "HTTP/1.1").
     *
     * @return the scheme.
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * Returns the host given by an absolute URL or authority.
     *
     * @return the host, or {@code null} if none.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns the port given by an absolute URL or authority.
     *
     * @return the port, or {@code null} if none.
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Returns the URL-encoded path, without any session ID path parameter,
     * query string or fragment.
     *
     * @return the path, or {@code null} if the line has none (e.g. for
     * "*" or an authority).
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the session ID given by a {@code ;jsessionid=} path parameter.
     *
     * @return the session ID, or {@code null} if none.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the query string (everything after the '?', without any
     * fragment).
     *
     * @return the query string, or {@code null} if there is no '?'.
     */
    public String getQueryString() {
        return queryString;
    }

    /**
     * Returns the protocol name and version (e.g. "HTTP/1.1").
     *
     * @return the protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return line;
    }

    /**
     * Sets the host and port from an authority ("[userinfo@]host[:port]").
     *
     * @param authority the authority.
     * @throws MalformedHttpFirstLineException if the authority is invalid.
     */
    private void parseAuthority(final String authority) throws MalformedHttpFirstLineException {
        // With no '@', lastIndexOf gives -1 and the whole authority is used. Otherwise everything
        // up to the last '@' is dropped.
        final String hostAndPort = authority.substring(authority.lastIndexOf('@') + 1);
        final int portSeparator;
        // The brackets are kept in the host, and colons inside them are not taken as the port
        // separator. "[::1]:8080" gives the host "[::1]" and the port 8080.
        if (hostAndPort.startsWith("[")) {
            // IPv6 literal.
            final int literalEnd = hostAndPort.indexOf(']');
            if (literalEnd < 0) {
                throw malformed();
            }
            portSeparator = hostAndPort.indexOf(':', literalEnd);
        } else {
            portSeparator = hostAndPort.indexOf(':');
        }
        host = (portSeparator < 0) ? hostAndPort : hostAndPort.substring(0, portSeparator);
        if (host.length() == 0) {
            throw malformed();
        }
        // A trailing ':' with nothing after it leaves the port null, so "h:" gives the host "h"
        // and no port.
        if ((portSeparator >= 0) && (portSeparator < hostAndPort.length() - 1)) {
            final String portString = hostAndPort.substring(portSeparator + 1);
            try {
                // Non-digits and values too large for an int throw NumberFormatException. A
                // leading '-' parses, so negatives are rejected below.
                port = Integer.valueOf(portString);
            } catch (NumberFormatException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                throw malformed();
            }
            if (port < 0) {
                throw malformed();
            }
        }
    }

    /**
     * Sets the path, session ID and query string from an absolute path with
     * any query and fragment.
     *
     * @param pathAndQuery the path and query.
     */
    private void parsePathAndQuery(final String pathAndQuery) {
        String remainder = pathAndQuery;
        // The fragment is cut first, so a '?' inside it is not taken as the query. "/a#b?c" gives
        // the path "/a" and no query.
        final int fragmentStart = remainder.indexOf('#');
        if (fragmentStart >= 0) {
            remainder = remainder.substring(0, fragmentStart);
        }
        // The query is split off before the session ID is searched for, so ";jsessionid=" inside a
        // query string is left alone.
        final int queryStart = remainder.indexOf('?');
        if (queryStart >= 0) {
            queryString = remainder.substring(queryStart + 1);
            remainder = remainder.substring(0, queryStart);
        }
        final int sessionIdStart = remainder.indexOf(SESSION_ID_PARAMETER);
        if (sessionIdStart >= 0) {
            final int valueStart = sessionIdStart + SESSION_ID_PARAMETER.length();
            // Only the first ";jsessionid=" is taken, and its value ends at the next ';' or '/',
            // whatever follows is kept. "/c/p;jsessionid=12;x=y/q" gives the ID "12" and the path
            // "/c/p;x=y/q".
            final int valueEnd = indexOfAny(remainder.substring(valueStart), ";/");
            if (valueEnd < 0) {
                sessionId = remainder.substring(valueStart);
                remainder = remainder.substring(0, sessionIdStart);
            } else {
                sessionId = remainder.substring(valueStart, valueStart + valueEnd);
                remainder = remainder.substring(0, sessionIdStart)
                        + remainder.substring(valueStart + valueEnd);
            }
        }
        path = remainder;
    }

    /**
     * Creates, logs and returns the exception for a malformed line.
     *
     * @return the exception.
     */
    private MalformedHttpFirstLineException malformed() {
        final MalformedHttpFirstLineException e = new MalformedHttpFirstLineException(
                MESSAGES.getMessage("MALFORMED_HTTP_FIRST_LINE", line));
        LoggingUtilities.logThrow(e, Level.FINE);
        return e;
    }

    /**
     * Returns the index of the first of any of the given characters.
     *
     * @param string the string to search.
     * @param characters the characters to look for.
     * @return the index, or -1 if none is found.
     */
    private static int indexOfAny(final String string, final String characters) {
        for (int i = 0; i < string.length(); i++) {
            if (characters.indexOf(string.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
