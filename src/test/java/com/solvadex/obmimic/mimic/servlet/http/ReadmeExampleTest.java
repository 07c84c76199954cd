package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertEquals;

import com.solvadex.obmimic.config.ConfigTestHelper;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * The README's example of a caller's test, run as written there (behind the signature check).
 */
public class ReadmeExampleTest {

    /** The servlet under test. */
    public static class HelloServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
                throws IOException {
            response.setContentType("text/plain");
            // getParameter gives null for an absent name, so the body would then read "Hello,
            // null".
            response.getWriter().print("Hello, " + request.getParameter("name"));
        }
    }

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    @Test
    public void greetsByName() throws Exception {
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        // Parameters are set directly on the state; no query string or body is needed.
        request.getMimicState().getRequestParameters().set("name", "World");
        final HttpServletResponseMimic response = new HttpServletResponseMimic();

        // No method is set, so the request's default GET reaches doGet.
        new HelloServlet().service(request, response);

        assertEquals("Hello, World", response.getMimicState().getBodyContentAsString());
        // The recorded MIME type is "text/plain" alone; the comparison expects no charset in it.
        assertEquals("text/plain", response.getMimicState().getContentTypeMimeType());
    }

}
