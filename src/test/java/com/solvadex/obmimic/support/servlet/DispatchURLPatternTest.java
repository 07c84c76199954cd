package com.solvadex.obmimic.support.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.substate.servlet.FilterMapping;
import com.solvadex.obmimic.substate.servlet.ServletDefinition;
import com.solvadex.obmimic.substate.servlet.ServletMapping;
import com.solvadex.obmimic.substate.servlet.WebAppConfig;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * A context-relative path reaches its servlet by the servlet
 * specification's url-pattern rules, with the servlet path and path info that the rule gives.
 */
public class DispatchURLPatternTest {

    /** Writes the name it is known by, and the servlet path and path info it sees. */
    public static class NamingServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
                throws IOException {
            response.getWriter().print(getServletName() + " " + request.getServletPath() + " "
                    + request.getPathInfo());
        }
    }

    private ServletContextMimic context;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        context = new ServletContextMimic();
        final WebAppConfig config = context.getMimicState().getWebAppConfig();
        // These mappings are added in an order unrelated to precedence. The test shows exact
        // first, then longest path prefix, then extension, then default.
        map(config, "exact", "/a/exact");
        map(config, "longer", "/a/b/*");
        map(config, "path", "/a/*");
        map(config, "extension", "*.jsp");
        map(config, "default", "/");
    }

    private static void map(final WebAppConfig config, final String name, final String pattern) {
        config.getServletDefinitions().add(
                new ServletDefinition(name, NamingServlet.class.getName(), null, null));
        config.getServletMappings().add(new ServletMapping(name, pattern));
    }

    private String dispatch(final String path) throws Exception {
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        // Each dispatch uses a new request and response, so the body holds only this servlet's
        // output.
        context.getRequestDispatcher(path).forward(request, response);
        return response.getMimicState().getBodyContentAsString();
    }

    @Test
    public void pathReachesServletByExactLongestPrefixExtensionThenDefault() throws Exception {
        assertEquals("exact /a/exact null", dispatch("/a/exact"));
        assertEquals("longer /a/b /c/d", dispatch("/a/b/c/d"));
        assertEquals("path /a null", dispatch("/a"));
        // A path mapping wins over an extension mapping.
        assertEquals("path /a /x.jsp", dispatch("/a/x.jsp"));
        assertEquals("extension /z/x.jsp null", dispatch("/z/x.jsp"));
        // An extension counts only in the last segment; "/ab" is not below "/a".
        assertEquals("default /z.jsp/x null", dispatch("/z.jsp/x"));
        // A prefix matches only at a segment boundary, so "/ab" falls to the default.
        assertEquals("default /ab null", dispatch("/ab"));
    }

    @Test
    public void pathMappingForEverythingGivesEmptyServletPath() throws Exception {
        map(context.getMimicState().getWebAppConfig(), "all", "/*");
        assertEquals("all  /z/x.jsp", dispatch("/z/x.jsp"));
        assertEquals("exact /a/exact null", dispatch("/a/exact"));
    }

    @Test
    public void invalidUrlPatternIsRefusedByServletAndFilterMappings() {
        // In order: no leading "/" or "*.", "*" in the middle, "*" not after "/", empty extension,
        // "/" after the extension, and a doubled "*".
        for (final String pattern : new String[] {"a/b", "/a/*/b", "/a*", "*.", "*.a/b", "**.jsp"}) {
            try {
                new ServletMapping("s", pattern);
                fail("servlet mapping accepted " + pattern);
            } catch (final InvalidURLPatternException expected) {
                // refused
            }
            try {
                new FilterMapping("f", null, pattern, null);
                fail("filter mapping accepted " + pattern);
            } catch (final InvalidURLPatternException expected) {
                // refused
            }
        }
    }

    @Test
    public void pathThatNoPatternMatchesHasNoDispatcher() {
        final ServletContextMimic bare = new ServletContextMimic();
        final WebAppConfig config = bare.getMimicState().getWebAppConfig();
        map(config, "path", "/a/*");
        // This context has no "/" default mapping, so an unmatched path gives null rather than an
        // exception.
        assertNull(bare.getRequestDispatcher("/b"));
    }
}
