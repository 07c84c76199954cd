package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.io.ByteArrayReadableResource;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.substate.servlet.ServletContainer;
import com.solvadex.obmimic.substate.servlet.WebAppResources;
import com.solvadex.obmimic.support.servlet.ServletLogEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;

import org.junit.Before;
import org.junit.Test;

/**
 * The servlet context mimic as a caller's test uses it: context data, attributes and their
 * listeners, web-app resources and other contexts, all set through {@code getMimicState()}.
 */
public class ServletContextMimicBehaviourTest {

    private ServletContextMimic context;

    private ServletContextState state;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        context = new ServletContextMimic();
        state = context.getMimicState();
    }

    @Test
    public void contextDataComesFromTheStateAndLogEntriesAreRecorded() {
        state.setContextPath("/shop");
        state.getWebAppConfig().setDisplayName("Shop");
        state.getWebAppConfig().getContextParams().set("mode", "test");
        state.getWebAppConfig().getMimeTypes().setMimeTypeForExtension("html", "text/html");
        state.getContainer().setServerInfo("Mimic/1.0");

        assertEquals("/shop", context.getContextPath());
        assertEquals("Shop", context.getServletContextName());
        assertEquals("test", context.getInitParameter("mode"));
        assertNull(context.getInitParameter("absent"));
        assertEquals(Collections.singletonList("mode"),
                Collections.list(context.getInitParameterNames()));
        assertEquals("text/html", context.getMimeType("index.html"));
        assertNull(context.getMimeType("index.txt"));
        assertEquals("Mimic/1.0", context.getServerInfo());
        // The default API level is 3.1.
        assertEquals(3, context.getMajorVersion());
        assertEquals(1, context.getMinorVersion());

        final Exception problem = new IllegalStateException("broken");
        context.log("started");
        context.log("failed", problem);
        final List<ServletLogEntry> entries = state.getServletLog().getLogEntries();
        assertEquals(2, entries.size());
        assertEquals("started", entries.get(0).getMessage());
        assertNull(entries.get(0).getThrowable());
        assertEquals("failed", entries.get(1).getMessage());
        assertSame(problem, entries.get(1).getThrowable());
    }

    @Test
    public void attributeListenersAreToldOfAddReplaceAndRemoveInOrder() {
        final List<String> heard = new ArrayList<String>();
        final ServletContextAttributeListener plain = new ServletContextAttributeListener() {
            public void attributeAdded(final ServletContextAttributeEvent event) {
                heard.add("added " + event.getName() + "=" + event.getValue());
            }
            public void attributeReplaced(final ServletContextAttributeEvent event) {
                heard.add("replaced " + event.getName() + "=" + event.getValue());
            }
            public void attributeRemoved(final ServletContextAttributeEvent event) {
                heard.add("removed " + event.getName() + "=" + event.getValue());
            }
        };
        final ServletContextAttributeListenerMimic mimic =
            ServletContextAttributeListenerMimicFactory.createServletContextAttributeListenerMimic(
                context, plain);
        // The first call initialises the context, which loads its listeners from its definitions;
        // listeners added directly to the state come after that.
        assertNull(context.getAttribute("colour"));
        state.getContextAttributeListeners().add(mimic);

        context.setAttribute("colour", "red");
        assertEquals("red", mimic.getMimicState().getCurrentAttributes().get("colour"));
        context.setAttribute("colour", "blue");
        assertEquals("blue", context.getAttribute("colour"));
        assertEquals("blue", mimic.getMimicState().getCurrentAttributes().get("colour"));
        context.setAttribute("size", "large");
        assertEquals(new HashSet<String>(Arrays.asList("colour", "size")),
                new HashSet<String>(Collections.list(context.getAttributeNames())));
        context.removeAttribute("colour");
        // Setting null removes, as the API says.
        context.setAttribute("size", null);

        assertNull(context.getAttribute("colour"));
        assertTrue(mimic.getMimicState().getCurrentAttributes().isEmpty());
        // Replaced and removed events carry the old value.
        assertEquals(Arrays.asList("added colour=red", "replaced colour=red",
                "added size=large", "removed colour=blue", "removed size=large"), heard);
    }

    @Test
    public void aNullAttributeNameIsRefused() {
        try {
            context.setAttribute(null, "x");
            fail("a null name was accepted");
        } catch (final ApiAmbiguityException expected) {
            // The null-argument ambiguity, evaluated with the default options, refuses the call.
        }
        assertTrue(state.getAttributes().getNames().isEmpty());
    }

    @Test
    public void webAppResourcesAnswerTheResourceMethods() throws IOException {
        final byte[] page = "<html/>".getBytes("UTF-8");
        final WebAppResources resources = state.getWebAppResources();
        resources.setResource("/index.html", new ByteArrayReadableResource(page));
        resources.setResource("/dir/a.txt", new ByteArrayReadableResource(new byte[] {1}));
        resources.setResource("/dir/sub/b.txt", new ByteArrayReadableResource(new byte[] {2}));
        resources.setContextRootRealPath("/srv/app/");
        state.getContainer().setFileSeparator(false, "/");

        assertArrayEquals(page, read(context.getResource("/index.html").openStream()));
        assertArrayEquals(page, read(context.getResourceAsStream("/index.html")));
        assertEquals(new HashSet<String>(Arrays.asList("/dir/a.txt", "/dir/sub/")),
                context.getResourcePaths("/dir/"));
        assertEquals(new HashSet<String>(Arrays.asList("/index.html", "/dir/")),
                context.getResourcePaths("/"));
        assertEquals("/srv/app/dir/a.txt", context.getRealPath("/dir/a.txt"));

        assertNull(context.getResource("/absent.html"));
        assertNull(context.getResourceAsStream("/absent.html"));
        assertNull(context.getResourcePaths("/absent/"));
    }

    @Test
    public void aResourcePathWithoutLeadingSlashIsRefused() {
        state.getWebAppResources().setResource("/index.html",
                new ByteArrayReadableResource(new byte[0]));
        try {
            context.getResource("index.html");
            fail("getResource accepted a path without a leading slash");
        } catch (final MalformedURLException expected) {
            // As the body checks: always refused.
        }
        try {
            context.getResourceAsStream("index.html");
            fail("getResourceAsStream accepted a path without a leading slash");
        } catch (final IllegalArgumentException expected) {
            assertTrue(expected.getCause() instanceof MalformedURLException);
        }
    }

    @Test
    public void getContextFindsAnotherContextAmongTheAccessibleContexts() {
        final ServletContextMimic other = new ServletContextMimic();
        other.getMimicState().setContextPath("/other");
        state.getAccessibleContexts().set(other);
        state.getAccessibleContexts().set(context);

        assertSame(other, context.getContext("/other"));
        assertNull(context.getContext("/missing"));
    }

    @Test
    public void clearingAContextLeavesASharedContainerAlone() {
        final ServletContextMimic other = new ServletContextMimic();
        other.getMimicState().setContainer(state.getContainer());
        state.getContainer().setServerInfo("Shared/1.0");

        state.clear();

        assertEquals("Shared/1.0", other.getServerInfo());
        assertTrue(context.getServerInfo().startsWith(ServletContainer.DEFAULT_SERVER_NAME));
    }

    private static byte[] read(final InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                out.write(b);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
