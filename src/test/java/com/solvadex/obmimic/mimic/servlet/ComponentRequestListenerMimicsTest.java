package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.substate.servlet.ListenerDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.junit.Before;
import org.junit.Test;

/**
 * ServletRequestListenerMimic and ServletRequestAttributeListenerMimic record the events they are
 * given, forward them to a chained listener and refuse a null event.
 */
public class ComponentRequestListenerMimicsTest {

    /**
     * Records what the chained listeners receive, in the order they receive it.
     */
    private final List<String> forwarded = new ArrayList<String>();
    private ServletContextMimic context;
    private HttpServletRequestMimic request;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        context = new ServletContextMimic();
        request = new HttpServletRequestMimic();
    }

    @Test
    public void requestListenerRecordsAndForwardsEvents() {
        final ServletRequestListenerMimic listener = new ServletRequestListenerMimic();
        // The chained listener is given each event after the mimic has recorded it.
        listener.getMimicState().setChainedListener(new ServletRequestListener() {
            public void requestInitialized(final ServletRequestEvent sre) {
                forwarded.add("initialized");
            }

            public void requestDestroyed(final ServletRequestEvent sre) {
                forwarded.add("destroyed");
            }
        });
        final ServletRequestEvent event = new ServletRequestEvent(context, request);

        listener.requestInitialized(event);
        // Counts are kept per request, so the count is read for this one.
        assertEquals(1, listener.getMimicState().getRequestInitializedCount(request));
        listener.requestDestroyed(event);

        assertEquals(1, listener.getMimicState().getRequestDestroyedCount(request));
        assertEquals("[initialized, destroyed]", forwarded.toString());
        // Destroying the request again is out of its lifecycle.
        try {
            // A second destroy for the same request is out of its lifecycle.
            listener.requestDestroyed(event);
            fail("lifecycle ambiguity expected");
        } catch (final ApiAmbiguityException expected) {
            // The refused call is not counted.
            assertEquals(1, listener.getMimicState().getRequestDestroyedCount(request));
        }
    }

    @Test
    public void attributeListenerRecordsAndForwardsEvents() {
        final ServletRequestAttributeListenerMimic listener =
            new ServletRequestAttributeListenerMimic();
        listener.getMimicState().setChainedListener(new ServletRequestAttributeListener() {
            public void attributeAdded(final ServletRequestAttributeEvent srae) {
                forwarded.add("added " + srae.getValue());
            }

            public void attributeReplaced(final ServletRequestAttributeEvent srae) {
                forwarded.add("replaced " + srae.getValue());
            }

            public void attributeRemoved(final ServletRequestAttributeEvent srae) {
                forwarded.add("removed " + srae.getValue());
            }
        });

        listener.attributeAdded(new ServletRequestAttributeEvent(context, request, "a", "1"));
        // Current attributes are tracked per request and follow each event's name and value.
        assertEquals("1", listener.getMimicState().getCurrentAttributes(request).get("a"));
        listener.attributeRemoved(new ServletRequestAttributeEvent(context, request, "a", "1"));
        // Removal drops the key altogether, not just its value.
        assertFalse(listener.getMimicState().getCurrentAttributes(request).containsKey("a"));
        listener.attributeAdded(new ServletRequestAttributeEvent(context, request, "b", "2"));
        listener.attributeReplaced(new ServletRequestAttributeEvent(context, request, "b", "2"));

        // Every event was forwarded, in the same order it was given.
        assertEquals("[added 1, removed 1, added 2, replaced 2]", forwarded.toString());
    }

    @Test
    public void attributeListenerOfTheContextFollowsARequestsReplacedAttribute() {
        // Registered by class name, so the context builds its own instance, which is fetched
        // below.
        context.getMimicState().getWebAppConfig().getListenerDefinitions().add(
            new ListenerDefinition(ServletRequestAttributeListenerMimic.class.getName()));
        // Ties the request to the context, so the request's attribute changes reach the context's
        // listeners.
        request.getMimicState().setServletContext(context);
        // The first context call initialises the web app, loading the listener.
        context.getServletContextName();

        request.setAttribute("x", "1");
        // Setting "x" again is a replacement, and the listener's tracked value follows it to "2".
        request.setAttribute("x", "2");
        final ServletRequestAttributeListenerMimic listener =
            (ServletRequestAttributeListenerMimic)
                context.getMimicState().getRequestAttributeListeners().getListeners().get(0);
        assertEquals("2", listener.getMimicState().getCurrentAttributes(request).get("x"));
        request.removeAttribute("x");

        // After the removal no attributes are tracked for this request.
        assertTrue(listener.getMimicState().getCurrentAttributes(request).isEmpty());
    }

    @Test
    public void nullEventsAreRefused() {
        final ServletRequestListenerMimic requestListener = new ServletRequestListenerMimic();
        final ServletRequestAttributeListenerMimic attributeListener =
            new ServletRequestAttributeListenerMimic();
        // Each call passes a null event; the index in the failure message shows which one did not
        // throw.
        final Runnable[] calls = {
            () -> requestListener.requestInitialized(null),
            () -> requestListener.requestDestroyed(null),
            () -> attributeListener.attributeAdded(null),
            () -> attributeListener.attributeReplaced(null),
            () -> attributeListener.attributeRemoved(null),
        };
        for (int i = 0; i < calls.length; i++) {
            try {
                calls[i].run();
                fail("call " + i + " should refuse a null event");
            } catch (final ApiAmbiguityException expected) {
                // The null-argument ambiguity throws by default.
            }
        }
    }
}
