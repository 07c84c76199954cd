package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.support.servlet.http.DuplicateSessionTrackingCookieException;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sessions of an {@link HttpServletRequestMimic}: creation by {@code getSession}, and the session
 * named by a requested session ID (cookie or URL).
 */
public class SessionTrackingTest {

    /** Counts the visits of a client in its session. */
    public static class VisitCountServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
                throws IOException {
            final HttpSession session = request.getSession();
            final Integer visits = (Integer) session.getAttribute("visits");
            // With no attribute on the first visit the count becomes 1. Each later visit adds one
            // to the stored count.
            session.setAttribute("visits", visits == null ? 1 : visits + 1);
            response.getWriter().print(session.getAttribute("visits"));
        }
    }

    private ServletContextMimic context;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        context = new ServletContextMimic();
        context.getMimicState().setContextPath("/app");
    }

    @After
    public void tearDown() {
        // This returns the clock to normal so that a fixed time set in a test does not carry into
        // later tests.
        SystemUtilities.resetCurrentTime();
    }

    private HttpServletRequestMimic newRequest() {
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        request.getMimicState().setServletContext(context);
        return request;
    }

    @Test
    public void getSessionCreatesOneSessionInTheRequestsContext() {
        // A fixed clock makes the creation time checkable.
        SystemUtilities.setCurrentTime(1234567890000L, false);
        final HttpServletRequestMimic request = newRequest();
        assertNull(request.getSession(false));

        final HttpSession session = request.getSession();

        assertTrue(session instanceof HttpSessionMimic);
        assertSame(context, session.getServletContext());
        assertNotNull(session.getId());
        assertEquals(1234567890000L, session.getCreationTime());
        // The default timeout is in minutes and the interval in seconds, hence the factor of 60.
        assertEquals(ObMimic.getDefaultSessionTimeout() * 60, session.getMaxInactiveInterval());
        assertTrue(session.isNew());
        assertSame(session, request.getSession());
        assertSame(session, request.getSession(false));
    }

    @Test
    public void defaultMaxInactiveIntervalFollowsTheWebAppSessionTimeout() {
        final HttpSession session = newRequest().getSession();

        context.getMimicState().getWebAppConfig().setSessionTimeout(7);
        // The interval is read after the change, so the session follows a web-app timeout set
        // later: 7 minutes give 420 seconds.
        assertEquals(420, session.getMaxInactiveInterval());
        // Zero minutes: the session never times out.
        context.getMimicState().getWebAppConfig().setSessionTimeout(0);
        assertEquals(-1, session.getMaxInactiveInterval());
    }

    @Test
    public void sessionTrackingCookieNamesTheExistingSession() throws Exception {
        final HttpServletRequestMimic first = newRequest();
        final HttpServletResponseMimic firstResponse = new HttpServletResponseMimic();
        new VisitCountServlet().service(first, firstResponse);
        final HttpSession session = first.getSession(false);
        assertEquals("1", firstResponse.getMimicState().getBodyContentAsString());

        final HttpServletRequestMimic second = newRequest();
        // A new request in the same context carries the first session's ID in a JSESSIONID cookie.
        second.getMimicState().getCookies().add(new Cookie("JSESSIONID", session.getId()));

        assertEquals(session.getId(), second.getRequestedSessionId());
        assertTrue(second.isRequestedSessionIdFromCookie());
        assertFalse(second.isRequestedSessionIdFromURL());
        assertTrue(second.isRequestedSessionIdValid());
        final HttpServletResponseMimic secondResponse = new HttpServletResponseMimic();
        new VisitCountServlet().service(second, secondResponse);
        assertEquals("2", secondResponse.getMimicState().getBodyContentAsString());
        assertSame(session, second.getSession(false));
        // Once a request has joined the session by its ID, the session is no longer new.
        assertFalse(session.isNew());
    }

    @Test
    public void jsessionidPathParameterNamesTheExistingSession() {
        // A session built directly with this context and an ID is found by requests of that
        // context.
        final HttpSessionMimic session = new HttpSessionMimic();
        session.getMimicState().setServletContext(context);
        session.getMimicState().setSessionId("abc123");
        final HttpServletRequestMimic request = newRequest();

        // The ID comes from the ;jsessionid path parameter of the request line, not from a cookie.
        request.getMimicState().populateFromHttpFirstLine("GET /app/page;jsessionid=abc123 HTTP/1.1");

        assertEquals("abc123", request.getRequestedSessionId());
        assertTrue(request.isRequestedSessionIdFromURL());
        assertFalse(request.isRequestedSessionIdFromCookie());
        assertTrue(request.isRequestedSessionIdValid());
        assertSame(session, request.getSession(false));
    }

    @Test
    public void requestedIdOfAnotherContextsSessionFindsNothing() {
        final HttpSessionMimic elsewhere = new HttpSessionMimic();
        elsewhere.getMimicState().setServletContext(new ServletContextMimic());
        elsewhere.getMimicState().setSessionId("other");
        final HttpServletRequestMimic request = newRequest();
        request.getMimicState().getCookies().add(new Cookie("JSESSIONID", "other"));

        assertEquals("other", request.getRequestedSessionId());
        // The session lives in a different context, so its ID is not valid here.
        assertFalse(request.isRequestedSessionIdValid());
        assertNull(request.getSession(false));
        // getSession then makes a session with a fresh ID, and the requested ID stays invalid.
        final HttpSession created = request.getSession();
        assertNotSame(elsewhere, created);
        assertFalse("other".equals(created.getId()));
        assertFalse(request.isRequestedSessionIdValid());
    }

    @Test(expected = DuplicateSessionTrackingCookieException.class)
    public void twoSessionTrackingCookiesAreRejected() {
        final HttpServletRequestMimic request = newRequest();
        request.getMimicState().getCookies().add(new Cookie("JSESSIONID", "a"));
        // The second cookie of the same name throws at the add itself.
        request.getMimicState().getCookies().add(new Cookie("JSESSIONID", "b"));
    }

    @Test
    public void newSessionNeedingACookieCannotBeCreatedOnceTheResponseIsCommitted() {
        final HttpServletRequestMimic request = newRequest();
        // With the response marked committed, a new session would need a cookie that can no longer
        // be sent. getSession therefore throws and leaves no session.
        request.getMimicState().setExplicitResponseCommitted(Boolean.TRUE);
        try {
            request.getSession();
            fail("IllegalStateException expected");
        } catch (final IllegalStateException expected) {
            assertNull(request.getSession(false));
        }

        // A session found by its cookie needs no new cookie.
        final HttpSession existing = newRequest().getSession();
        request.getMimicState().getCookies().add(new Cookie("JSESSIONID", existing.getId()));
        assertSame(existing, request.getSession());
    }
}
