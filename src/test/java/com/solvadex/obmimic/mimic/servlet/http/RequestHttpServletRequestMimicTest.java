package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.core.UnsupportedMimicStateOperationException;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletRequestState;
import com.solvadex.obmimic.substate.servlet.ServletMapping;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.support.servlet.InvalidURLEncodedStringException;
import com.solvadex.obmimic.support.servlet.http.InvalidHttpFirstLineException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;

/**
 * Request mimics through {@code new HttpServletRequestMimic()} and {@code getMimicState()}: request
 * line and paths, parameters, headers and cookies, and the body.
 */
public class RequestHttpServletRequestMimicTest {

    private ServletContextMimic context;
    private HttpServletRequestMimic request;
    private HttpServletRequestState state;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        context = new ServletContextMimic();
        context.getMimicState().setContextPath("/app");
        context.getMimicState().getWebAppConfig().getServletMappings()
                .add(new ServletMapping("shop", "/shop/*"));
        request = new HttpServletRequestMimic();
        state = request.getMimicState();
        state.setServletContext(context);
    }

    // Request line and paths

    @Test
    public void requestLineGivesMethodPathsURLQueryAndProtocol() {
        // "/app/shop/item/42" splits into "/app", "/shop" and "/item/42"; the query is kept apart
        // from the path.
        state.populateFromHttpFirstLine("GET /app/shop/item/42?x=1&y=2 HTTP/1.1");

        assertEquals("GET", request.getMethod());
        assertEquals("/app", request.getContextPath());
        assertEquals("/shop", request.getServletPath());
        assertEquals("/item/42", request.getPathInfo());
        assertEquals("/app/shop/item/42", request.getRequestURI());
        // With no Host given, the URL uses localhost and keeps the port 80 explicitly.
        assertEquals("http://localhost:80/app/shop/item/42", request.getRequestURL().toString());
        assertEquals("x=1&y=2", request.getQueryString());
        assertEquals("HTTP/1.1", request.getProtocol());
    }

    @Test
    public void pathsSetDirectlyAndContextPathFollowsTheContext() {
        // Path info is given encoded. getPathInfo decodes "%20" to a space, while getRequestURI
        // keeps it encoded.
        state.getRelativeURI().copyFrom(new ServletRequestRelativeURI("/app", "/shop", "/a%20b"));
        assertEquals("/shop", request.getServletPath());
        assertEquals("/a b", request.getPathInfo());
        assertEquals("/app/shop/a%20b", request.getRequestURI());
        context.getMimicState().getWebAppResources().setContextRootRealPath("/srv/app");
        // The translated path is the root real path plus the decoded path info.
        assertEquals("/srv/app/a b", request.getPathTranslated());

        // The context path is read from the context on each call, so the URI follows a change to
        // it.
        context.getMimicState().setContextPath("/store");
        assertEquals("/store", request.getContextPath());
        assertEquals("/store/shop/a%20b", request.getRequestURI());
    }

    @Test
    public void absoluteRequestLineGivesSchemeHostSessionIdAndProtocol() {
        // An absolute URI supplies the scheme and host. ";jsessionid" is taken out of the URL and
        // becomes the requested session id.
        state.populateFromHttpFirstLine(
                "PUT https://example.com:8443/app/shop;jsessionid=S1?a=b HTTP/1.0");

        assertEquals("PUT", request.getMethod());
        assertEquals("https", request.getScheme());
        assertEquals("https://example.com:8443/app/shop", request.getRequestURL().toString());
        assertEquals("S1", request.getRequestedSessionId());
        assertTrue(request.isRequestedSessionIdFromURL());
        assertEquals("HTTP/1.0", request.getProtocol());
    }

    @Test
    public void badRequestLinesAreRefused() {
        // These lines have no protocol, a bare "HTTP", a space inside the method, and a CONNECT
        // target "host:x"; all are refused as first lines.
        for (final String line : Arrays.asList("GET /app", "GET /app HTTP", "G ET /app HTTP/1.1",
                "CONNECT host:x HTTP/1.1")) {
            try {
                state.populateFromHttpFirstLine(line);
                fail(line);
            } catch (final InvalidHttpFirstLineException expected) {
                // expected
            }
        }
        try {
            // A well-formed line whose path lies outside the context path fails with a different
            // exception.
            state.populateFromHttpFirstLine("GET /elsewhere/page HTTP/1.1");
            fail("path outside the context path");
        } catch (final UnsupportedMimicStateOperationException expected) {
            // expected
        }
        // Parsing accepts "%zz"; the error only comes when the path info is decoded.
        state.populateFromHttpFirstLine("GET /app/%zz HTTP/1.1");
        try {
            request.getPathInfo();
            fail("undecodable path info");
        } catch (final InvalidURLEncodedStringException expected) {
            // expected
        }
    }

    // Parameters

    @Test
    public void queryAndFormBodyParametersAreMergedAndDecodedInTheRequestEncoding()
            throws Exception {
        // "a" appears in the query (1) and in the body (2), and the query value comes first.
        state.populateFromHttpFirstLine("POST /app/shop?a=1&q=x+y HTTP/1.1");
        state.setContentTypeMimeType("application/x-www-form-urlencoded");
        state.getInputStream().getMimicState().populateBodyContent(
                "a=2&b=%C3%A9t%C3%A9&c&d=\u00fc".getBytes(StandardCharsets.UTF_8));
        // The encoding is set before any parameter is read, which is why it decodes the body.
        request.setCharacterEncoding("UTF-8");

        assertEquals("1", request.getParameter("a"));
        assertArrayEquals(new String[] {"1", "2"}, request.getParameterValues("a"));
        assertEquals("\u00e9t\u00e9", request.getParameter("b"));
        assertEquals("", request.getParameter("c"));
        assertEquals("\u00fc", request.getParameter("d"));
        // "+" in the query decodes as a space.
        assertEquals("x y", request.getParameter("q"));
        assertNull(request.getParameterValues("none"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c", "d", "q")),
                new HashSet<String>(Collections.list(request.getParameterNames())));
        final Map<String, String[]> map = request.getParameterMap();
        assertEquals(5, map.size());
        assertArrayEquals(new String[] {"1", "2"}, map.get("a"));

        // Once the parameters are read, a new encoding changes neither them nor the encoding.
        request.setCharacterEncoding("ISO-8859-1");
        assertEquals("UTF-8", request.getCharacterEncoding());
        assertEquals("\u00e9t\u00e9", request.getParameter("b"));
        try {
            // Once the parameters are read, the state refuses a change to the query string.
            state.setExplicitQueryString("z=1");
            fail("query string changed after the parameters were read");
        } catch (final UnsupportedMimicStateOperationException expected) {
            // expected
        }
    }

    @Test
    public void bodyIsNotParametersUnlessAFormPostAndBadQueriesGiveNone() throws Exception {
        // A GET body is never parsed, and "%zz" in the query leaves no parameters at all instead
        // of raising an error.
        state.populateFromHttpFirstLine("GET /app/shop?a=%zz HTTP/1.1");
        state.setContentTypeMimeType("application/x-www-form-urlencoded");
        state.getInputStream().getMimicState().populateBodyContent(
                "b=1".getBytes(StandardCharsets.US_ASCII));

        assertTrue(request.getParameterMap().isEmpty());
        assertEquals("a=%zz", request.getQueryString());
        // The body is still there to be read.
        assertEquals("b=1", request.getReader().readLine());
    }

    // Headers and cookies

    @Test
    public void headersAndCookies() {
        state.getHeaders().add("Accept", "text/html");
        // Header names match regardless of case; the values stay under one name in the order they
        // were added.
        state.getHeaders().add("accept", "text/plain");
        state.getHeaders().add("Max-Forwards", "10");
        state.getHeaders().add("If-Modified-Since", "Sun, 06 Nov 1994 08:49:37 GMT");
        state.getCookies().add(new Cookie("theme", "dark"));

        assertEquals("text/html", request.getHeader("ACCEPT"));
        assertEquals(Arrays.asList("text/html", "text/plain"),
                Collections.list(request.getHeaders("Accept")));
        // The names include Cookie and Host, which were never added as headers.
        assertTrue(Collections.list(request.getHeaderNames()).containsAll(
                Arrays.asList("Accept", "Max-Forwards", "If-Modified-Since", "Cookie", "Host")));
        assertEquals(10, request.getIntHeader("Max-Forwards"));
        // 784111777 seconds times 1000; HTTP dates carry whole seconds, so the milliseconds are
        // 000.
        assertEquals(784111777000L, request.getDateHeader("If-Modified-Since"));
        final Cookie[] cookies = request.getCookies();
        assertEquals(1, cookies.length);
        assertEquals("theme", cookies[0].getName());
        assertEquals("dark", cookies[0].getValue());
        // The Cookie header is built from the cookies as name=value.
        assertEquals("theme=dark", request.getHeader("Cookie"));
    }

    @Test
    public void absentAndUnconvertibleHeaders() {
        assertNull(request.getHeader("X-None"));
        assertFalse(request.getHeaders("X-None").hasMoreElements());
        // An absent header gives -1 for both int and date.
        assertEquals(-1, request.getIntHeader("X-None"));
        assertEquals(-1L, request.getDateHeader("X-None"));
        state.getHeaders().add("X-Bad", "ten");
        try {
            request.getIntHeader("X-Bad");
            fail("int header");
        } catch (final NumberFormatException expected) {
            // expected
        }
        try {
            request.getDateHeader("X-Bad");
            fail("date header");
        } catch (final IllegalArgumentException expected) {
            // expected
        }
    }

    // Body

    @Test
    public void bodyAsTextInTheDeclaredEncodingThenNoInputStream() throws Exception {
        state.setContentTypeMimeType("text/plain");
        state.setContentTypeCharacterEncoding("UTF-8");
        state.getInputStream().getMimicState().populateBodyContent(
                "gr\u00fc\u00df".getBytes(StandardCharsets.UTF_8));

        assertEquals("text/plain", request.getContentType());
        assertEquals("UTF-8", request.getCharacterEncoding());
        // "grüß" is 4 characters but 6 UTF-8 bytes, since ü and ß take two bytes each; the content
        // length counts bytes.
        assertEquals(6, request.getContentLength());
        assertEquals("6", request.getHeader("Content-Length"));
        // The Content-Type header combines the MIME type and the charset.
        assertEquals("text/plain; charset=UTF-8", request.getHeader("Content-Type"));
        final BufferedReader reader = request.getReader();
        assertEquals("gr\u00fc\u00df", reader.readLine());
        assertNull(reader.readLine());
        try {
            request.getInputStream();
            fail("getInputStream after getReader");
        } catch (final IllegalStateException expected) {
            // expected
        }
    }

    @Test
    public void bodyAsBytesThenNoReader() throws Exception {
        // The byte -1 (255) reads back as 255, because read gives 0 to 255 and keeps -1 for the
        // end of the stream.
        state.getInputStream().getMimicState().populateBodyContent(new byte[] {1, 2, (byte) 255});

        final InputStream in = request.getInputStream();
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(255, in.read());
        assertEquals(-1, in.read());
        assertEquals(3, request.getContentLength());
        try {
            request.getReader();
            fail("getReader after getInputStream");
        } catch (final IllegalStateException expected) {
            // expected
        }
    }

    @Test
    public void stateCopiesAndClears() {
        state.populateFromHttpFirstLine("POST /app/shop/x?a=1 HTTP/1.0");
        state.getCookies().add(new Cookie("c", "v"));
        final HttpServletRequestMimic copy = new HttpServletRequestMimic();
        copy.getMimicState().copyFrom(state);

        // The copy equals the original and has the same hash code.
        assertEquals(state, copy.getMimicState());
        assertEquals(state.hashCode(), copy.getMimicState().hashCode());
        assertEquals("/app/shop/x", copy.getRequestURI());
        assertEquals("1", copy.getParameter("a"));

        state.clear();
        // clear returns the state to its defaults: the GET method, no query, and null cookies
        // rather than an empty array.
        assertEquals("GET", request.getMethod());
        assertNull(request.getQueryString());
        assertNull(request.getCookies());
    }
}
