package com.solvadex.obmimic.lifecycle.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.support.servlet.ServletRequestStatusEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.junit.Before;
import org.junit.Test;

/**
 * The request lifecycle: {@link ServletRequestMimicManager} tells the context's and the request's
 * own request listeners of initialization (on first use) and destruction.
 */
public class RequestLifecycleManagerTest {

    private final List<String> events = new ArrayList<String>();
    private ServletContextMimic context;
    private HttpServletRequestMimic request;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        context = new ServletContextMimic();
        request = new HttpServletRequestMimic();
        // The request is tied to the context, so the context's listeners are told and each event
        // carries this context.
        request.getMimicState().setServletContext(context);
    }

    private ServletRequestListener recorder(final String tag) {
        return new ServletRequestListener() {
            public void requestInitialized(final ServletRequestEvent e) {
                check(e);
                events.add(tag + ":initialized");
            }

            public void requestDestroyed(final ServletRequestEvent e) {
                check(e);
                events.add(tag + ":destroyed");
            }

            private void check(final ServletRequestEvent e) {
                // Every event must carry this request and its context.
                assertSame(request, e.getServletRequest());
                assertSame(context, e.getServletContext());
            }
        };
    }

    @Test
    public void firstUseInitializesAndTheManagerDestroys() {
        context.getMimicState().getRequestListeners().add(recorder("context"));
        request.getMimicState().getRequestListeners().add(recorder("request"));
        context.getMimicState().getRequestAttributeListeners().add(
                new ServletRequestAttributeListener() {
                    public void attributeAdded(final ServletRequestAttributeEvent e) {
                    }

                    public void attributeReplaced(final ServletRequestAttributeEvent e) {
                    }

                    public void attributeRemoved(final ServletRequestAttributeEvent e) {
                        events.add("removed " + e.getName() + "=" + e.getValue());
                    }
                });
        // A new request is not initialized until it is first used.
        assertEquals(ServletRequestStatusEnum.NOT_YET_INITIALIZED,
                request.getMimicState().getStatus());

        // This first call initializes the request, while the later getMethod call does not
        // initialize it again. Adding the attribute records nothing.
        request.setAttribute("a", "1");
        request.getMethod();
        assertEquals(ServletRequestStatusEnum.NORMAL, request.getMimicState().getStatus());

        new ServletRequestMimicManager(request).destroyRequest();

        assertEquals(ServletRequestStatusEnum.DESTROYED, request.getMimicState().getStatus());
        assertTrue(request.getMimicState().getAttributes().getNames().isEmpty());
        // Context listeners are told of initialization before the request's own and of destruction
        // after them. The attribute is removed after both destroyed notices, and the context's
        // attribute listeners hear the removal.
        assertEquals(Arrays.asList("context:initialized", "request:initialized",
                "request:destroyed", "context:destroyed", "removed a=1"), events);
    }
}
