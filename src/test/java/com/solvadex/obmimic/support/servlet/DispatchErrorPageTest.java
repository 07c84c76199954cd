package com.solvadex.obmimic.support.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.substate.servlet.ErrorPageMapping;
import com.solvadex.obmimic.substate.servlet.FilterDefinition;
import com.solvadex.obmimic.substate.servlet.FilterMapping;
import com.solvadex.obmimic.substate.servlet.InconsistentWebAppConfigException;
import com.solvadex.obmimic.substate.servlet.ServletDefinition;
import com.solvadex.obmimic.substate.servlet.ServletMapping;
import com.solvadex.obmimic.substate.servlet.WebAppConfig;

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
 * The {@link ErrorDispatcher} sends an exception or a status
 * code to the error page mapped for it, or to the {@link DefaultErrorPageServlet}.
 */
public class DispatchErrorPageTest {

    /** What the error filter and page saw, in order. */
    static final List<String> SEEN = new ArrayList<String>();

    /** The application's error page: records the error attributes and its own path. */
    public static class ErrorPageServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void service(final HttpServletRequest request,
                final HttpServletResponse response) throws IOException {
            for (final String name : new String[] {"status_code", "exception_type", "message",
                    "exception", "request_uri"}) {
                SEEN.add(name + "=" + request.getAttribute("javax.servlet.error." + name));
            }
            SEEN.add(request.getServletPath());
            response.getWriter().print("[error page]");
        }
    }

    /** A filter mapped for ERROR dispatches. */
    public static class ErrorFilter implements Filter {
        public void init(final FilterConfig config) {
        }

        public void doFilter(final ServletRequest request, final ServletResponse response,
                final FilterChain chain) throws IOException, ServletException {
            SEEN.add("error filter");
            chain.doFilter(request, response);
        }

        public void destroy() {
        }
    }

    private ServletContextMimic context;
    private String contextPath;
    private HttpServletRequestMimic request;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        // SEEN is static and shared by every test, so it is cleared here so that each test's
        // indices start at 0.
        SEEN.clear();
        context = new ServletContextMimic();
        contextPath = context.getMimicState().getContextPath();
        final WebAppConfig config = context.getMimicState().getWebAppConfig();
        config.getServletDefinitions().add(
                new ServletDefinition("errorPage", ErrorPageServlet.class.getName(), null, null));
        config.getServletMappings().add(new ServletMapping("errorPage", "/error/*"));
        config.getFilterDefinitions().add(
                new FilterDefinition("errorFilter", ErrorFilter.class.getName(), null));
        config.getFilterMappings().add(new FilterMapping("errorFilter", null, "/error/*",
                EnumSet.of(DispatcherTypeEnum.ERROR)));
        // This mapping matches by exception type with no status code, while the next one matches
        // status 404 with no exception type.
        config.getErrorPages().add(
                new ErrorPageMapping(null, IllegalStateException.class, "/error/state"));
        config.getErrorPages().add(new ErrorPageMapping(404, null, "/error/missing"));

        request = new HttpServletRequestMimic();
        request.getMimicState().setServletContext(context);
        // The original URI is the context path plus "/page"; the tests expect it back as
        // request_uri and in the default error page.
        request.getMimicState().setURIFromEncodedContainerRelativePath(contextPath + "/page");
    }

    @Test
    public void exceptionGoesToItsMappedErrorPageWithErrorAttributes() throws Exception {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        // This output is written before the forward. The last assertion shows that only "[error
        // page]" is left, so the forward drops the earlier body.
        response.getWriter().print("discarded");
        final IllegalStateException exception = new IllegalStateException("boom");

        ErrorDispatcherFactory.createErrorDispatcher(context, exception)
                .forward(request, response);

        // The order is the filter, then the five error attributes in the servlet's loop order,
        // then the servlet path.
        assertEquals("error filter", SEEN.get(0));
        assertEquals("status_code=null", SEEN.get(1));
        assertEquals("exception_type=" + IllegalStateException.class, SEEN.get(2));
        assertEquals("message=boom", SEEN.get(3));
        assertEquals("exception=" + exception, SEEN.get(4));
        assertEquals("request_uri=" + contextPath + "/page", SEEN.get(5));
        assertEquals("/error", SEEN.get(6));
        assertEquals("[error page]", response.getMimicState().getBodyContentAsString());
    }

    @Test
    public void sendErrorGoesToTheErrorPageMappedForTheStatusCode() throws Exception {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        // No request is used here, so the response is given the context whose 404 mapping
        // sendError is expected to reach.
        response.getMimicState().setServletContext(context);

        response.sendError(404, "gone");

        // Index 0 is the error filter. The attributes start at index 1.
        assertEquals("status_code=404", SEEN.get(1));
        assertEquals("exception_type=null", SEEN.get(2));
        assertEquals("message=gone", SEEN.get(3));
        assertEquals("[error page]", response.getMimicState().getBodyContentAsString());
    }

    @Test
    public void unmappedErrorGoesToTheDefaultErrorPage() throws Exception {
        final HttpServletResponseMimic response = new HttpServletResponseMimic();

        // 503 has no mapping, so the default page is used. The message holds '<' and '>' to show
        // that they are HTML-escaped.
        ErrorDispatcherFactory.createErrorDispatcher(context, 503, "a <b> c")
                .forward(request, response);

        // Neither the error filter nor the mapped error page ran for the default page.
        assertEquals(0, SEEN.size());
        final String page = response.getMimicState().getBodyContentAsString();
        assertTrue(page, page.contains("<td>503</td>"));
        assertTrue(page, page.contains("<td>a &lt;b&gt; c</td>"));
        assertTrue(page, page.contains("<td>" + contextPath + "/page</td>"));
        assertEquals("text/html", response.getMimicState().getContentTypeMimeType());
    }

    @Test
    public void errorPageWhoseLocationReachesNoServletIsAnInconsistentConfig() {
        context.getMimicState().getWebAppConfig().getErrorPages().add(
                new ErrorPageMapping(500, null, "/nowhere"));
        try {
            // The refusal comes when the dispatcher is created, before any forward.
            ErrorDispatcherFactory.createErrorDispatcher(context, 500, null);
            fail("error page without a servlet");
        } catch (final InconsistentWebAppConfigException expected) {
            // refused
        }
    }
}
