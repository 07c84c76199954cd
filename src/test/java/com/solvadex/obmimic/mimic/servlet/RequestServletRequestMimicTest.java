package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.state.servlet.ServletRequestState;
import com.solvadex.obmimic.support.servlet.EndPoint;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

import org.junit.Before;
import org.junit.Test;

/**
 * The non-HTTP request mimic through {@code new ServletRequestMimic()} and {@code getMimicState()}:
 * attributes with their listeners, locales, scheme and security, and end points.
 */
public class RequestServletRequestMimicTest {

    /**
     * The request under test, fixed as the source of every attribute event the recorders check.
     */
    private ServletRequestMimic request;
    private ServletRequestState state;
    /**
     * Attribute events from all recorders in the order they arrive; JUnit makes a fresh instance
     * per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        request = new ServletRequestMimic();
        state = request.getMimicState();
    }

    /** A listener that records "tag:kind name=value" for each event. */
    private ServletRequestAttributeListener recorder(final String tag) {
        return new ServletRequestAttributeListener() {
            public void attributeAdded(final ServletRequestAttributeEvent e) {
                record(tag, "added", e);
            }

            public void attributeReplaced(final ServletRequestAttributeEvent e) {
                record(tag, "replaced", e);
            }

            public void attributeRemoved(final ServletRequestAttributeEvent e) {
                record(tag, "removed", e);
            }

            private void record(final String t, final String kind, final ServletRequestAttributeEvent e) {
                // Each event must carry this test's request as its source, or the test fails
                // inside the listener call.
                assertSame(request, e.getServletRequest());
                events.add(t + ":" + kind + " " + e.getName() + "=" + e.getValue());
            }
        };
    }

    @Test
    public void attributesNotifyContextAndRequestListeners() {
        final ServletContextMimic context = new ServletContextMimic();
        context.getMimicState().getRequestAttributeListeners().add(recorder("context"));
        // The context's listeners come before the request's own, so each pair in the expected list
        // starts with "context".
        state.setServletContext(context);
        state.getRequestAttributeListeners().add(recorder("request"));

        request.setAttribute("a", "1");
        // The replaced event carries the old value 1, not the new value 2.
        request.setAttribute("a", "2");
        request.setAttribute("b", "3");
        assertEquals("2", request.getAttribute("a"));
        // getAttributeNames has no fixed order, so the names are sorted before comparing.
        assertEquals(Arrays.asList("a", "b"), sorted(Collections.list(request.getAttributeNames())));
        request.removeAttribute("a");
        // Setting null removes "b", so it fires "removed b=3" as removeAttribute would.
        request.setAttribute("b", null);
        // Removing a name that was never set fires no event; the expected list has nothing for
        // "never".
        request.removeAttribute("never");

        assertNull(request.getAttribute("a"));
        assertFalse(request.getAttributeNames().hasMoreElements());
        assertEquals(Arrays.asList(
                "context:added a=1", "request:added a=1",
                "context:replaced a=1", "request:replaced a=1",
                "context:added b=3", "request:added b=3",
                "context:removed a=2", "request:removed a=2",
                "context:removed b=3", "request:removed b=3"), events);
    }

    @Test
    public void localesSchemeAndEndPoints() throws Exception {
        state.setDefaultLocale(Locale.GERMANY);
        assertEquals(Locale.GERMANY, request.getLocale());
        assertEquals(Arrays.asList(Locale.GERMANY), Collections.list(request.getLocales()));
        // Explicit locales override the default locale, and getLocale gives the first of them.
        state.setLocales(Locale.FRANCE, Locale.US);
        assertEquals(Locale.FRANCE, request.getLocale());
        assertEquals(Arrays.asList(Locale.FRANCE, Locale.US), Collections.list(request.getLocales()));

        assertEquals("http", request.getScheme());
        assertFalse(request.isSecure());
        state.setScheme("https");
        state.setSecure(true);
        assertEquals("https", request.getScheme());
        assertTrue(request.isSecure());

        assertEquals("localhost", request.getServerName());
        assertEquals(80, request.getServerPort());
        state.setServerEndPoint(new EndPoint("www.example.com", "192.0.2.1", 8443));
        // With no host name and no port, getRemoteHost falls back to the address and getRemotePort
        // gives 0.
        state.setRemoteEndPoint(new EndPoint(null, "192.0.2.7", null));
        state.setLocalEndPoint(new EndPoint("node1", "10.0.0.5", 8443));
        assertEquals("www.example.com", request.getServerName());
        assertEquals(8443, request.getServerPort());
        assertEquals("192.0.2.7", request.getRemoteAddr());
        assertEquals("192.0.2.7", request.getRemoteHost());
        assertEquals(0, request.getRemotePort());
        assertEquals("node1", request.getLocalName());
        assertEquals("10.0.0.5", request.getLocalAddr());
        assertEquals(8443, request.getLocalPort());

        // A non-HTTP request never takes its body as parameters, and reads it in ISO-8859-1.
        state.setContentTypeMimeType("application/x-www-form-urlencoded");
        state.getInputStream().getMimicState().populateBodyContent(
                "a=\u00e9".getBytes(StandardCharsets.ISO_8859_1));
        assertNull(request.getParameter("a"));
        // No encoding is declared, so getCharacterEncoding stays null even though the reader
        // decodes ISO-8859-1.
        assertNull(request.getCharacterEncoding());
        assertEquals("a=\u00e9", request.getReader().readLine());
    }

    /**
     * Sorts in place and returns the same list; Collections.list gives a new list, so the request
     * is not changed.
     */
    private static List<String> sorted(final List<String> list) {
        Collections.sort(list);
        return list;
    }
}
