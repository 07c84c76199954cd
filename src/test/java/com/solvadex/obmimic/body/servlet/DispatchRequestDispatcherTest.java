package com.solvadex.obmimic.body.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.RequestDispatcherMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.substate.servlet.FilterDefinition;
import com.solvadex.obmimic.substate.servlet.FilterMapping;
import com.solvadex.obmimic.substate.servlet.ServletDefinition;
import com.solvadex.obmimic.substate.servlet.ServletMapping;
import com.solvadex.obmimic.substate.servlet.WebAppConfig;
import com.solvadex.obmimic.support.servlet.DispatcherTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * Forward, include and named dispatch from
 * {@code ServletContext.getRequestDispatcher}/{@code getNamedDispatcher} to the servlets and
 * filters of the context's web-app config.
 */
public class DispatchRequestDispatcherTest {

    /** What the filters and the target saw, in order. */
    static final List<String> SEEN = new ArrayList<String>();

    /** Records the request as the target sees it, then tries to change the response. */
    public static class TargetServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
                throws IOException {
            SEEN.add(request.getRequestURI() + " " + request.getServletPath() + " "
                    + request.getPathInfo() + " " + request.getQueryString());
            SEEN.add(String.valueOf(request.getAttribute("javax.servlet.forward.request_uri"))
                    + " " + request.getAttribute("javax.servlet.forward.servlet_path")
                    + " " + request.getAttribute("javax.servlet.forward.path_info")
                    + " " + request.getAttribute("javax.servlet.forward.query_string"));
            SEEN.add(String.valueOf(request.getAttribute("javax.servlet.include.request_uri"))
                    + " " + request.getAttribute("javax.servlet.include.servlet_path")
                    + " " + request.getAttribute("javax.servlet.include.path_info")
                    + " " + request.getAttribute("javax.servlet.include.query_string"));
            SEEN.add("q=" + String.join(",", orEmpty(request.getParameterValues("q")))
                    + " p=" + request.getParameter("p"));
            response.setStatus(299);
            response.setHeader("X-Target", "set");
            response.getWriter().print("[target]");
        }

        private static String[] orEmpty(final String[] values) {
            return (values == null) ? new String[0] : values;
        }
    }

    /** Records that it ran, by its filter name. */
    public static class NamedFilter implements Filter {
        private String name;

        public void init(final FilterConfig config) {
            name = config.getFilterName();
        }

        public void doFilter(final ServletRequest request, final ServletResponse response,
                final FilterChain chain) throws IOException, ServletException {
            SEEN.add("filter " + name);
            chain.doFilter(request, response);
        }

        public void destroy() {
        }
    }

    private ServletContextMimic context;
    private String contextPath;
    private HttpServletRequestMimic request;
    private HttpServletResponseMimic response;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        SEEN.clear();
        context = new ServletContextMimic();
        contextPath = context.getMimicState().getContextPath();
        final WebAppConfig config = context.getMimicState().getWebAppConfig();
        config.getServletDefinitions().add(
                new ServletDefinition("target", TargetServlet.class.getName(), null, null));
        config.getServletMappings().add(new ServletMapping("target", "/b/*"));
        config.getServletMappings().add(new ServletMapping("target", "/a/*"));
        filter(config, "onForward", new FilterMapping("onForward", null, "/b/*",
                EnumSet.of(DispatcherTypeEnum.FORWARD)));
        filter(config, "onInclude", new FilterMapping("onInclude", null, "/b/*",
                EnumSet.of(DispatcherTypeEnum.INCLUDE)));
        filter(config, "onRequest", new FilterMapping("onRequest", null, "/*", null));
        filter(config, "byName", new FilterMapping("byName", "target", null,
                EnumSet.of(DispatcherTypeEnum.FORWARD)));

        // The original request: "/a/y?q=1" in the context.
        request = new HttpServletRequestMimic();
        request.getMimicState().setServletContext(context);
        request.getMimicState().setURIFromEncodedContainerRelativePath(contextPath + "/a/y");
        request.getMimicState().setExplicitQueryString("q=1&p=orig");
        response = new HttpServletResponseMimic();
    }

    private static void filter(final WebAppConfig config, final String name,
            final FilterMapping mapping) {
        config.getFilterDefinitions().add(
                new FilterDefinition(name, NamedFilter.class.getName(), null));
        config.getFilterMappings().add(mapping);
    }

    @Test
    public void forwardRunsForwardFiltersThenTargetWithTargetPathsAndForwardAttributes()
            throws Exception {
        response.getWriter().print("discarded");

        context.getRequestDispatcher("/b/x?q=2").forward(request, response);

        assertEquals("filter onForward", SEEN.get(0));
        // Filters mapped by URL pattern come before those mapped by servlet name.
        assertEquals("filter byName", SEEN.get(1));
        assertEquals(contextPath + "/b/x /b /x q=2", SEEN.get(2));
        assertEquals(contextPath + "/a/y /a /y q=1&p=orig", SEEN.get(3));
        assertEquals("null null null null", SEEN.get(4));
        // The dispatch's parameters come before the original request's.
        assertEquals("q=2,1 p=orig", SEEN.get(5));
        assertEquals(6, SEEN.size());
        assertEquals("[target]", response.getMimicState().getBodyContentAsString());
        assertEquals(Integer.valueOf(299), response.getMimicState().getExplicitHttpStatusCode());
        assertArrayEquals(new String[] {"set"}, response.getMimicState().getHeaders().getValues("X-Target"));
    }

    @Test
    public void forwardAfterTheResponseIsCommittedIsRefused() throws Exception {
        response.getWriter().print("sent");
        response.flushBuffer();
        try {
            context.getRequestDispatcher("/b/x").forward(request, response);
            fail("forward on a committed response");
        } catch (final IllegalStateException expected) {
            assertEquals(0, SEEN.size());
        }
    }

    @Test
    public void includeKeepsOriginalPathsAddsIncludeAttributesAndOutputIgnoresStatusAndHeaders()
            throws Exception {
        response.getWriter().print("before");

        context.getRequestDispatcher("/b/x?q=2").include(request, response);
        response.getWriter().print("after");

        assertEquals("filter onInclude", SEEN.get(0));
        assertEquals(contextPath + "/a/y /a /y q=1&p=orig", SEEN.get(1));
        assertEquals("null null null null", SEEN.get(2));
        assertEquals(contextPath + "/b/x /b /x q=2", SEEN.get(3));
        assertEquals("q=2,1 p=orig", SEEN.get(4));
        assertEquals(5, SEEN.size());
        assertEquals("before[target]after", response.getMimicState().getBodyContentAsString());
        assertNull(response.getMimicState().getExplicitHttpStatusCode());
        assertFalse(response.getMimicState().getHeaders().contains("X-Target"));
        // After the include the request is as it was.
        assertNull(request.getAttribute("javax.servlet.include.servlet_path"));
        assertEquals("1", request.getParameter("q"));
    }

    @Test
    public void aPlainDispatcherReachesItsEmptyTargetsThenThrowsWhatItsStateRequires()
            throws Exception {
        final RequestDispatcherMimic dispatcher = new RequestDispatcherMimic();
        dispatcher.include(new HttpServletRequestMimic(), new HttpServletResponseMimic());
        dispatcher.forward(new HttpServletRequestMimic(), new HttpServletResponseMimic());

        dispatcher.getMimicState().setIOExceptionRequired(true);
        try {
            dispatcher.forward(new HttpServletRequestMimic(), new HttpServletResponseMimic());
            fail("the required IOException was not thrown");
        } catch (final IOException expected) {
            assertEquals(0, SEEN.size());
        }
    }

    @Test
    public void namedDispatcherReachesServletByNameWithoutChangingPaths() throws Exception {
        context.getNamedDispatcher("target").forward(request, response);

        // Only the filter mapped to the servlet's name applies; no path is dispatched to.
        assertEquals("filter byName", SEEN.get(0));
        assertEquals(contextPath + "/a/y /a /y q=1&p=orig", SEEN.get(1));
        assertEquals("null null null null", SEEN.get(2));
        assertEquals("q=1 p=orig", SEEN.get(4));
        assertEquals("[target]", response.getMimicState().getBodyContentAsString());
        assertNull(context.getNamedDispatcher("unknown"));
    }
}
