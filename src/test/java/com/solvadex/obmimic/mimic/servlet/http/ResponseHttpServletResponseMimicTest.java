package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletResponseState;
import com.solvadex.obmimic.support.servlet.http.HttpRequestAndResponseMimicPair;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * The response jobs of {@link HttpServletResponseMimic}, run as a caller's test would: servlet
 * calls on the mimic, results read back from its {@code getMimicState()}.
 */
public class ResponseHttpServletResponseMimicTest {

    /** Sun, 06 Nov 1994 08:49:37 GMT, the example date of RFC 2616. */
    private static final long RFC_EXAMPLE_DATE = 784111777000L;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    /** Calls the action and checks that it throws IllegalStateException. */
    private static void assertIllegalState(final String what, final Action action)
            throws IOException {
        try {
            action.run();
            // fail throws AssertionError, which the catch below does not take, so a call that
            // returns normally fails the test.
            fail(what + " should throw IllegalStateException");
        } catch (IllegalStateException expected) {
            // expected
        }
    }

    /** Calls the action and checks that the default ambiguity handling refuses it. */
    private static void assertRefused(final String what, final Action action)
            throws IOException {
        try {
            action.run();
            fail(what + " should be refused");
        } catch (ApiAmbiguityException expected) {
            // expected
        }
    }

    /** A call under test. */
    private interface Action {
        /**
         * This declares IOException so that calls such as getWriter and sendError fit as lambdas
         * and method references, which Runnable would not allow.
         */
        void run() throws IOException;
    }

    // Body, writer/stream exclusion, encoding.

    @Test
    public void writerTextAndStreamBytesAreReadBackInTheResponseEncoding() throws IOException {
        final HttpServletResponseMimic textResponse = new HttpServletResponseMimic();
        textResponse.setContentType("text/plain; charset=UTF-8");
        final PrintWriter writer = textResponse.getWriter();
        writer.print("h\u00e9llo");
        assertEquals("h\u00e9llo", textResponse.getMimicState().getBodyContentAsString());
        // In UTF-8, é takes two bytes and each of the other four letters one, so five characters
        // give six bytes.
        assertEquals(6, textResponse.getMimicState().getBodyContentAsByteArray().length);
        assertIllegalState("getOutputStream after getWriter", textResponse::getOutputStream);

        final HttpServletResponseMimic binaryResponse = new HttpServletResponseMimic();
        binaryResponse.getOutputStream().write(new byte[] {'a', (byte) 0xE9});
        // With no content type set, the encoding stays ISO-8859-1, in which the single byte 0xE9
        // is é.
        assertEquals("a\u00e9", binaryResponse.getMimicState().getBodyContentAsString());
        assertIllegalState("getWriter after getOutputStream", binaryResponse::getWriter);
    }

    @Test
    public void encodingFollowsContentTypeExplicitCharsetAndLocaleMapping() throws IOException {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        assertEquals("ISO-8859-1", response.getCharacterEncoding());
        assertNull(response.getContentType());

        // The context's locale-encoding mapping gives the charset of a locale ...
        ((ServletContextMimic) response.getMimicState().getServletContext()).getMimicState()
                .getWebAppConfig().getLocaleEncodings()
                .setCharEncodingNameForLocaleIdentifier("ja", "Shift_JIS");
        // The mapping is keyed by the language "ja" alone, yet it applies to Locale.JAPAN, which
        // also carries the country JP.
        response.setLocale(Locale.JAPAN);
        // This type has no charset, so the charset mapped for the locale is appended to it.
        response.setContentType("text/plain");
        assertEquals(Locale.JAPAN, response.getLocale());
        assertEquals("text/plain; charset=Shift_JIS", response.getContentType());

        // ... a charset in the content type overrides it, and an explicit encoding overrides that.
        response.setContentType("text/html; charset=UTF-8");
        assertEquals("UTF-8", response.getCharacterEncoding());
        // setCharacterEncoding after the content type replaces its charset and keeps text/html.
        response.setCharacterEncoding("UTF-16");
        assertEquals("text/html; charset=UTF-16", response.getContentType());

        // Once the writer is taken the encoding is fixed, though the MIME type may still change.
        response.getWriter().print("\u65e5");
        // Once getWriter has been called, setCharacterEncoding, a charset in setContentType and
        // setLocale all leave the encoding alone. Only the MIME type changes, to text/xml.
        response.setCharacterEncoding("ISO-8859-1");
        response.setContentType("text/xml; charset=US-ASCII");
        response.setLocale(Locale.GERMANY);
        assertEquals("text/xml; charset=UTF-16", response.getContentType());
        // The body is decoded with UTF-16, the encoding fixed when the writer was taken, so the
        // character reads back unchanged.
        assertEquals("\u65e5", response.getMimicState().getBodyContentAsString());
    }

    // Status, errors, redirect.

    @Test
    public void statusErrorsAndRedirectSetTheStatus() throws IOException {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        response.setStatus(201);
        // The explicit status is an Integer, and it is null until a status is set.
        assertEquals(Integer.valueOf(201), response.getMimicState().getExplicitHttpStatusCode());
        assertFalse(response.isCommitted());
        // sendError commits the response, where setStatus did not.
        response.sendError(404);
        assertEquals(Integer.valueOf(404), response.getMimicState().getExplicitHttpStatusCode());
        assertTrue(response.isCommitted());

        final HttpRequestAndResponseMimicPair pair = new HttpRequestAndResponseMimicPair();
        pair.getResponse().sendError(503, "down for maintenance");
        final HttpServletResponseState state = pair.getResponse().getMimicState();
        assertEquals(Integer.valueOf(503), state.getExplicitHttpStatusCode());
        assertTrue(pair.getResponse().isCommitted());
        // The message given to sendError appears in the body written for the error.
        assertTrue(state.getBodyContentAsString().contains("down for maintenance"));
    }

    @Test
    public void invalidStatusCodesAreRefused() throws IOException {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        // 42 and 600 fall outside the 1xx to 5xx classes of HTTP status codes.
        assertRefused("setStatus(42)", () -> response.setStatus(42));
        assertRefused("setStatus(600)", () -> response.setStatus(600));
        // setStatus takes only non-error codes; error codes go through sendError.
        assertRefused("setStatus(404)", () -> response.setStatus(404));
        // sendError takes only error codes, so a success code is refused with or without a
        // message.
        assertRefused("sendError(200)", () -> response.sendError(200));
        assertRefused("sendError(200, message)", () -> response.sendError(200, "fine"));
        // The refused calls leave no status behind and do not commit the response.
        assertNull(response.getMimicState().getExplicitHttpStatusCode());
        assertFalse(response.isCommitted());
    }

    @Test
    public void sendRedirectMakesTheLocationAbsoluteFromTheRequestURL() throws IOException {
        final ServletContextMimic context = new ServletContextMimic();
        context.getMimicState().setContextPath("/shop");
        final HttpRequestAndResponseMimicPair pair = new HttpRequestAndResponseMimicPair(context);
        pair.getRequest().getMimicState().setURIFromEncodedContainerRelativePath("/shop/cart/view");
        final HttpServletResponseMimic response = pair.getResponse();
        // This text is discarded: after the redirect the body is empty.
        response.getWriter().print("dropped by the redirect");

        response.sendRedirect("next?step=2");
        final HttpServletResponseState state = response.getMimicState();
        assertEquals(Integer.valueOf(302), state.getExplicitHttpStatusCode());
        // "next?step=2" resolves against the directory of /shop/cart/view, so it replaces "view".
        // The host and port come from the request's defaults, localhost and 80.
        assertArrayEquals(new String[] {"http://localhost:80/shop/cart/next?step=2"},
                state.getHeaders().getValues("Location"));
        assertTrue(response.isCommitted());
        assertEquals("", state.getBodyContentAsString());

        // A path starting with "/" is relative to the container root.
        final HttpRequestAndResponseMimicPair other = new HttpRequestAndResponseMimicPair(context);
        // This request has no URI set. The leading "/" resolves from the container root, so the
        // "/shop" context path is not added.
        other.getResponse().sendRedirect("/login");
        assertArrayEquals(new String[] {"http://localhost:80/login"},
                other.getResponse().getMimicState().getHeaders().getValues("Location"));
    }

    // Headers and cookies.

    @Test
    public void headersAndCookiesAreReadBackFromTheState() {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        response.setHeader("X-Trace", "one");
        response.addHeader("X-Trace", "two");
        response.setIntHeader("Retry-After", 120);
        // The date header is written in the RFC 1123 GMT form.
        response.setDateHeader("Last-Modified", RFC_EXAMPLE_DATE);
        response.addCookie(new Cookie("flavour", "oat"));

        final HttpServletResponseState state = response.getMimicState();
        // Header lookup ignores the case of the name.
        assertTrue(response.containsHeader("x-trace"));
        assertFalse(response.containsHeader("X-Other"));
        assertArrayEquals(new String[] {"one", "two"}, state.getHeaders().getValues("X-Trace"));
        assertArrayEquals(new String[] {"120"}, state.getHeaders().getValues("Retry-After"));
        assertArrayEquals(new String[] {"Sun, 06 Nov 1994 08:49:37 GMT"},
                state.getHeaders().getValues("Last-Modified"));
        assertEquals("oat", state.getCookies().getCookie("flavour").getValue());

        // setHeader replaces every value of the name, whatever its case.
        response.setHeader("x-trace", "three");
        assertArrayEquals(new String[] {"three"}, state.getHeaders().getValues("X-Trace"));
    }

    // Buffer and commit.

    @Test
    public void outputPastTheBufferAndFlushBufferCommit() throws IOException {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        response.setBufferSize(10);
        assertEquals(10, response.getBufferSize());
        response.getOutputStream().write(new byte[10]);
        assertFalse(response.isCommitted());
        // Ten bytes fill the buffer exactly without committing. The eleventh byte overflows it and
        // commits.
        response.getOutputStream().write(1);
        assertTrue(response.isCommitted());

        final HttpServletResponseMimic flushed = new HttpServletResponseMimic();
        flushed.getWriter().print("x");
        assertFalse(flushed.isCommitted());
        flushed.flushBuffer();
        assertTrue(flushed.isCommitted());
        assertEquals("x", flushed.getMimicState().getBodyContentAsString());
    }

    @Test
    public void resetClearsStatusHeadersCookiesAndBodyWhileResetBufferClearsOnlyTheBody()
            throws IOException {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        response.setStatus(202);
        response.setHeader("X-A", "1");
        response.addCookie(new Cookie("c", "d"));
        response.getWriter().print("body");

        // resetBuffer empties only the body; the status, headers and cookies survive it.
        response.resetBuffer();
        final HttpServletResponseState state = response.getMimicState();
        assertEquals("", state.getBodyContentAsString());
        assertEquals(Integer.valueOf(202), state.getExplicitHttpStatusCode());
        assertTrue(state.getHeaders().contains("X-A"));
        assertEquals(1, state.getCookies().size());

        response.getWriter().print("more");
        response.reset();
        // reset returns the status to unset, so it reads as null rather than as any default.
        assertEquals("", state.getBodyContentAsString());
        assertNull(state.getExplicitHttpStatusCode());
        assertTrue(state.getHeaders().isEmpty());
        assertTrue(state.getCookies().isEmpty());
    }

    @Test
    public void callsForbiddenAfterCommitThrowIllegalStateException() throws IOException {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        // Flushing an empty response still commits it.
        response.flushBuffer();
        assertTrue(response.isCommitted());
        // After commit these calls throw IllegalStateException, not the ambiguity refusal.
        assertIllegalState("setBufferSize", () -> response.setBufferSize(100));
        assertIllegalState("reset", response::reset);
        assertIllegalState("resetBuffer", response::resetBuffer);
        assertIllegalState("sendError(int)", () -> response.sendError(500));
        assertIllegalState("sendError(int, String)", () -> response.sendError(500, "late"));
        assertIllegalState("sendRedirect", () -> response.sendRedirect("elsewhere"));
    }

    // URL encoding.

    @Test
    public void urlsGetTheSessionIdOnlyWhenTheSessionIsTrackedByUrlRewriting() {
        // No session: unchanged.
        final HttpServletResponseMimic alone = new HttpServletResponseMimic();
        assertEquals("a/b?x=1", alone.encodeURL("a/b?x=1"));

        // A session requested by cookie is tracked by cookie: unchanged.
        final HttpRequestAndResponseMimicPair byCookie = new HttpRequestAndResponseMimicPair();
        byCookie.getRequest().getMimicState().getCookies().add(new Cookie("JSESSIONID", "old"));
        // The request carries a session-tracking cookie, so the session from getSession is tracked
        // by cookie and neither encoding call rewrites the URL.
        byCookie.getRequest().getSession();
        assertEquals("a/b?x=1", byCookie.getResponse().encodeURL("a/b?x=1"));
        assertEquals("a/b?x=1", byCookie.getResponse().encodeRedirectURL("a/b?x=1"));

        // A new session without a cookie is tracked by URL rewriting.
        final HttpRequestAndResponseMimicPair byUrl = new HttpRequestAndResponseMimicPair();
        final String id = byUrl.getRequest().getSession().getId();
        final HttpServletResponseMimic response = byUrl.getResponse();
        // The ;jsessionid parameter goes after the path and before both the query and the
        // fragment.
        assertEquals("a/b;jsessionid=" + id + "?x=1#top", response.encodeURL("a/b?x=1#top"));
        assertEquals("next;jsessionid=" + id, response.encodeRedirectURL("next"));
        // An absolute URL on the request's own host and port also gets the ID.
        assertEquals("http://localhost:80/shop;jsessionid=" + id,
                response.encodeURL("http://localhost:80/shop"));
        // A bare fragment and a URL of another server need no session ID.
        assertEquals("#top", response.encodeURL("#top"));
        assertEquals("http://elsewhere.example/x", response.encodeURL("http://elsewhere.example/x"));
    }

    @Test
    public void urlsGetNoSessionIdOnceTheSessionIsInvalidated() {
        final HttpRequestAndResponseMimicPair pair = new HttpRequestAndResponseMimicPair();
        final HttpSession session = pair.getRequest().getSession(true);
        final HttpServletResponseMimic response = pair.getResponse();
        assertEquals("home;jsessionid=" + session.getId(), response.encodeURL("home"));

        session.invalidate();

        // An invalidated session no longer counts, so both encodings return the URL unchanged.
        assertEquals("home", response.encodeURL("home"));
        assertEquals("login", response.encodeRedirectURL("login"));
    }
}
