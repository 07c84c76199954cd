package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionContext;

import org.junit.Before;
import org.junit.Test;

/**
 * An {@link HttpSessionMimic}'s attributes, its listeners and its invalidation, with the session
 * got from an {@link HttpServletRequestMimic}.
 */
@SuppressWarnings("deprecation")
public class SessionAttributesAndInvalidationTest {

    private HttpSessionListenerMimic sessionListener;
    private HttpSessionAttributeListenerMimic attributeListener;
    private HttpServletRequestMimic request;
    private HttpSession session;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        final ServletContextMimic context = new ServletContextMimic();
        sessionListener = new HttpSessionListenerMimic();
        attributeListener = new HttpSessionAttributeListenerMimic();
        context.getMimicState().getSessionListeners().add(sessionListener);
        context.getMimicState().getSessionAttributeListeners().add(attributeListener);
        request = new HttpServletRequestMimic();
        // The session is made in this context, so the listeners registered on the context receive
        // its events.
        request.getMimicState().setServletContext(context);
        session = request.getSession();
    }

    @Test
    public void attributesAreKeptAndTheListenersTold() {
        // The getSession call in setUp is the one creation counted.
        assertEquals(1, sessionListener.getMimicState().getSessionCreatedCount(session));
        final HttpSessionBindingListenerMimic bound = new HttpSessionBindingListenerMimic();

        session.setAttribute("user", bound);
        session.setAttribute("colour", "red");

        assertSame(bound, session.getAttribute("user"));
        final Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("user", bound);
        expected.put("colour", "red");
        assertEquals(expected, attributeListener.getMimicState().getCurrentAttributes(session));
        assertTrue(bound.getMimicState().isBindingPresent(session, "user"));
        // The names are compared as sets, since their order is not checked.
        assertEquals(new HashSet<String>(Arrays.asList("colour", "user")),
                new HashSet<String>(Collections.list(session.getAttributeNames())));

        // Replacing the value unbinds the old one.
        session.setAttribute("user", "nobody");
        // Replacing the value unbinds the binding listener that was stored under that name.
        assertFalse(bound.getMimicState().isBindingPresent(session, "user"));
        assertEquals("nobody", attributeListener.getMimicState().getCurrentAttributes(session).get("user"));

        session.removeAttribute("colour");
        assertNull(session.getAttribute("colour"));
        assertEquals(Collections.singletonMap("user", (Object) "nobody"),
                attributeListener.getMimicState().getCurrentAttributes(session));
    }

    @Test
    public void replacingAnAttributeTellsTheListenersOfTheReplaceAlone() {
        final List<String> events = new ArrayList<String>();
        // The chained listener records each event the mimic listener receives.
        attributeListener.getMimicState().setChainedListener(new HttpSessionAttributeListener() {
            public void attributeAdded(final HttpSessionBindingEvent event) {
                events.add("added " + event.getValue());
            }
            public void attributeRemoved(final HttpSessionBindingEvent event) {
                events.add("removed " + event.getValue());
            }
            public void attributeReplaced(final HttpSessionBindingEvent event) {
                events.add("replaced " + event.getValue());
            }
        });

        session.setAttribute("colour", "red");
        // putValue, the deprecated form, replaces a value just as setAttribute does.
        session.putValue("colour", "blue");
        session.setAttribute("colour", "green");

        // A replace fires attributeReplaced alone, with no added or removed event. The event
        // carries the old value, so setting blue reports red.
        assertEquals(Arrays.asList("added red", "replaced red", "replaced blue"), events);
        assertEquals("green", attributeListener.getMimicState().getCurrentAttributes(session).get("colour"));
    }

    @Test
    public void invalidateUnbindsTheAttributesAndTellsTheListeners() {
        final HttpSessionBindingListenerMimic bound = new HttpSessionBindingListenerMimic();
        session.setAttribute("user", bound);

        session.invalidate();

        assertEquals(1, sessionListener.getMimicState().getSessionDestroyedCount(session));
        assertFalse(bound.getMimicState().isBindingPresent(session, "user"));
        // Invalidation removes every attribute, so the listener's view of the session is empty.
        assertTrue(attributeListener.getMimicState().getCurrentAttributes(session).isEmpty());
        // After invalidation the request holds no session. getSession then makes a distinct one,
        // which is counted as created once.
        assertNull(request.getSession(false));
        final HttpSession next = request.getSession();
        assertNotSame(session, next);
        assertEquals(1, sessionListener.getMimicState().getSessionCreatedCount(next));
    }

    @Test
    public void invalidatedSessionRejectsTheMethodsTheApiForbids() {
        final String id = session.getId();
        session.invalidate();

        // Insertion order makes the calls run, and fail, in the order listed.
        final Map<String, Runnable> forbidden = new LinkedHashMap<String, Runnable>();
        forbidden.put("getCreationTime", () -> session.getCreationTime());
        forbidden.put("getLastAccessedTime", () -> session.getLastAccessedTime());
        forbidden.put("getAttribute", () -> session.getAttribute("a"));
        forbidden.put("getValue", () -> session.getValue("a"));
        forbidden.put("getAttributeNames", () -> session.getAttributeNames());
        forbidden.put("getValueNames", () -> session.getValueNames());
        forbidden.put("setAttribute", () -> session.setAttribute("a", "b"));
        forbidden.put("putValue", () -> session.putValue("a", "b"));
        forbidden.put("removeAttribute", () -> session.removeAttribute("a"));
        forbidden.put("removeValue", () -> session.removeValue("a"));
        forbidden.put("isNew", () -> session.isNew());
        // A second invalidate is refused like the other calls.
        forbidden.put("invalidate", () -> session.invalidate());
        for (final Map.Entry<String, Runnable> entry : forbidden.entrySet()) {
            try {
                entry.getValue().run();
                fail(entry.getKey() + " should throw IllegalStateException");
            } catch (final IllegalStateException expected) {
                // The message must also name the method that was refused.
                assertTrue(expected.getMessage().contains(entry.getKey()));
            }
        }

        // Still allowed (Servlet 2.5 on for getId).
        assertEquals(id, session.getId());
        assertNotNull(session.getServletContext());
        session.setMaxInactiveInterval(60);
        assertEquals(60, session.getMaxInactiveInterval());
    }

    @Test
    public void requestedIdOfAnInvalidatedSessionIsNotValid() {
        final HttpServletRequestMimic later = new HttpServletRequestMimic();
        later.getMimicState().setServletContext(session.getServletContext());
        // The cookie names the session while it is still live. Once the session is invalidated,
        // that ID is no longer valid and finds no session.
        later.getMimicState().getCookies().add(new Cookie("JSESSIONID", session.getId()));
        session.invalidate();

        assertFalse(later.isRequestedSessionIdValid());
        assertNull(later.getSession(false));
    }

    @Test
    public void sessionContextIsTheDeprecatedEmptyOne() {
        final HttpSessionContext sessionContext = session.getSessionContext();

        assertTrue(sessionContext instanceof HttpSessionContextMimic);
        // The session context knows no session, not even this one by its own ID.
        assertNull(sessionContext.getSession(session.getId()));
        assertFalse(sessionContext.getIds().hasMoreElements());
    }
}
