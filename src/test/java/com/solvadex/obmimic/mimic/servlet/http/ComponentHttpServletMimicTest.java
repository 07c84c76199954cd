package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.ServletConfigMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletState;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * HttpServletMimic: its lifecycle and how it answers each HTTP method through HttpServlet.service.
 */
public class ComponentHttpServletMimicTest {

    private HttpServletMimic servlet;

    @Before
    public void setUp() throws Exception {
        ConfigTestHelper.begin();
        servlet = new HttpServletMimic();
        final ServletConfigMimic config = new ServletConfigMimic();
        config.getMimicState().setServletContext(new ServletContextMimic());
        // Every test starts from a servlet initialised with a config whose context is set.
        servlet.init(config);
    }

    @Test
    public void answersEachHttpMethodAndRecordsTheCall() throws Exception {
        servlet.getMimicState().setServletInformation("http");
        // After init the servlet's status is NORMAL.
        assertEquals(ServletStatusEnum.NORMAL, servlet.getMimicState().getStatus());
        assertEquals("http", servlet.getServletInfo());

        // HttpServlet's own doGet/doPost/doPut/doDelete answer 405 under HTTP/1.1.
        for (final String method : new String[] {"GET", "POST", "PUT", "DELETE"}) {
            assertEquals(method, HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                service(method).getMimicState().getExplicitHttpStatusCode().intValue());
        }
        try {
            service("HEAD");
            fail("HEAD should end in the response's ambiguity");
        } catch (final ApiAmbiguityException expected) {
            // HttpServlet.doHead sets the content length after doGet's 405 has committed the
            // response, which the response mimic reports as a lifecycle ambiguity.
        }
        // Allow is one comma-joined header value naming only TRACE and OPTIONS.
        final HttpServletResponseMimic options = service("OPTIONS");
        assertArrayEquals(new String[] {"TRACE, OPTIONS"},
            options.getMimicState().getHeaders().getValues("Allow"));

        final HttpServletState state = servlet.getMimicState();
        // HttpServlet.doHead runs doGet on a body-less response.
        assertEquals(2, state.getDoGetCount());
        assertEquals(1, state.getDoHeadCount());
        assertEquals(1, state.getDoPostCount());
        assertEquals(1, state.getDoPutCount());
        assertEquals(1, state.getDoDeleteCount());
        assertEquals(1, state.getDoOptionsCount());

        servlet.destroy();
        assertEquals(ServletStatusEnum.DESTROYED, state.getStatus());
    }

    @Test
    public void getAnswersNotModifiedFromTheStatesLastModifiedTime() throws Exception {
        // This is 1000000000000 ms, exactly the If-Modified-Since time below, so the resource
        // counts as not modified.
        servlet.getMimicState().setRequestLastModifiedTime(1000000000000L);
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        request.getMimicState().getHeaders().add("If-Modified-Since",
            "Sun, 09 Sep 2001 01:46:40 GMT");
        final HttpServletResponseMimic response = new HttpServletResponseMimic();

        servlet.service(request, response);

        assertEquals(HttpServletResponse.SC_NOT_MODIFIED,
            response.getMimicState().getExplicitHttpStatusCode().intValue());
        // The 304 is answered without calling doGet, so its count stays 0.
        assertEquals(0, servlet.getMimicState().getDoGetCount());
    }

    @Test
    public void initAgainResetsTheCounts() throws Exception {
        service("POST");
        // A second init with a fresh config sets the counts back to zero.
        servlet.init(new ServletConfigMimic());
        assertEquals(0, servlet.getMimicState().getDoPostCount());
    }

    /**
     * Uses a new request and response on every call, and returns the response so its status can be
     * checked.
     */
    private HttpServletResponseMimic service(final String method) throws Exception {
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        request.getMimicState().setHttpMethodName(method);
        final HttpServletResponseMimic response = new HttpServletResponseMimic();
        servlet.service(request, response);
        return response;
    }
}
