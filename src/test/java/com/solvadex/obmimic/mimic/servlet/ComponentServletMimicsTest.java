package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.junit.Before;
import org.junit.Test;

/**
 * The servlet mimics ServletMimic and GenericServletMimic: lifecycle, chaining, required exceptions
 * and calls out of lifecycle order.
 */
public class ComponentServletMimicsTest {

    private ServletConfigMimic config;
    private HttpServletRequestMimic request;
    private HttpServletResponseMimic response;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        config = new ServletConfigMimic();
        config.getMimicState().setServletName("hello");
        config.getMimicState().setServletContext(new ServletContextMimic());
        // A known init parameter, to check that the config's values reach each servlet.
        config.getMimicState().getInitParameters().set("greeting", "hi");
        request = new HttpServletRequestMimic();
        response = new HttpServletResponseMimic();
    }

    @Test
    public void servletMimicRunsItsLifecycleAndForwardsToItsChainedServlet() throws Exception {
        final ServletMimic servlet = new ServletMimic();
        final ServletMimic chained = new ServletMimic();
        servlet.getMimicState().setServletInformation("info");
        // Set before init, so init, service and destroy are each forwarded to the chained servlet.
        servlet.getMimicState().setChainedServlet(chained);

        servlet.init(config);
        servlet.service(request, response);
        servlet.service(request, response);

        assertEquals(ServletStatusEnum.NORMAL, servlet.getMimicState().getStatus());
        assertEquals("info", servlet.getServletInfo());
        assertEquals("hello", servlet.getServletConfig().getServletName());
        assertEquals("hi", servlet.getServletConfig().getInitParameter("greeting"));
        assertEquals(2, servlet.getMimicState().getServiceCount());
        assertEquals(2, chained.getMimicState().getServiceCount());
        // The chained servlet received the same config values through the forwarded init.
        assertEquals("hello", chained.getServletConfig().getServletName());

        servlet.destroy();
        assertEquals(ServletStatusEnum.DESTROYED, servlet.getMimicState().getStatus());
        assertEquals(ServletStatusEnum.DESTROYED, chained.getMimicState().getStatus());
        // Destroy leaves the service count as it was.
        assertEquals(2, servlet.getMimicState().getServiceCount());
    }

    @Test
    public void servletMimicThrowsTheExceptionsItsStateAsksFor() throws Exception {
        final ServletMimic servlet = new ServletMimic();
        servlet.init(config);
        servlet.getMimicState().setServletExceptionRequired(true);
        // The exception is thrown after the call is counted.
        assertServiceThrows(servlet, ServletException.class);
        // IOException takes precedence over ServletException; the call is still counted.
        servlet.getMimicState().setIOExceptionRequired(true);
        assertServiceThrows(servlet, IOException.class);
        // Both throwing calls were counted.
        assertEquals(2, servlet.getMimicState().getServiceCount());

        final ServletMimic failing = new ServletMimic();
        // A required ServletException makes init fail too, leaving the status
        // INITIALIZATION_FAILED.
        failing.getMimicState().setServletExceptionRequired(true);
        try {
            failing.init(config);
            fail("init should throw");
        } catch (final ServletException expected) {
            assertEquals(ServletStatusEnum.INITIALIZATION_FAILED,
                failing.getMimicState().getStatus());
        }
    }

    @Test
    public void serviceOutsideTheLifecycleIsAnAmbiguity() throws Exception {
        final ServletMimic servlet = new ServletMimic();
        // Before init the call is out of lifecycle.
        assertServiceThrows(servlet, ApiAmbiguityException.class);
        servlet.init(config);
        servlet.destroy();
        // After destroy the call is out of lifecycle again.
        assertServiceThrows(servlet, ApiAmbiguityException.class);
        // Refused calls are never counted.
        assertEquals(0, servlet.getMimicState().getServiceCount());

        final GenericServletMimic generic = new GenericServletMimic();
        // GenericServletMimic refuses service before init in the same way.
        assertServiceThrows(generic, ApiAmbiguityException.class);
    }

    @Test
    public void genericServletMimicRunsItsLifecycleAndThrowsWhatItsStateAsksFor()
            throws Exception {
        final GenericServletMimic servlet = new GenericServletMimic();
        final ServletMimic chained = new ServletMimic();
        servlet.getMimicState().setServletInformation("generic");
        servlet.getMimicState().setChainedServlet(chained);

        servlet.init(config);
        servlet.service(request, response);

        assertEquals(ServletStatusEnum.NORMAL, servlet.getMimicState().getStatus());
        // GenericServletMimic keeps the config instance it was given.
        assertSame(config, servlet.getServletConfig());
        assertEquals("hello", servlet.getServletName());
        assertEquals("hi", servlet.getInitParameter("greeting"));
        assertEquals("generic", servlet.getServletInfo());
        assertEquals(1, servlet.getMimicState().getServiceCount());
        assertEquals(1, chained.getMimicState().getServiceCount());

        servlet.getMimicState().setIOExceptionRequired(true);
        assertServiceThrows(servlet, IOException.class);
        // Cleared so that the next call tests the ServletException alone.
        servlet.getMimicState().setIOExceptionRequired(false);
        servlet.getMimicState().setServletExceptionRequired(true);
        assertServiceThrows(servlet, ServletException.class);

        servlet.destroy();
        assertEquals(ServletStatusEnum.DESTROYED, servlet.getMimicState().getStatus());
        assertEquals(ServletStatusEnum.DESTROYED, chained.getMimicState().getStatus());
    }

    /**
     * Any other exception is rethrown, so a wrong type fails the test with its own stack trace.
     */
    private void assertServiceThrows(final Servlet servlet,
            final Class<? extends Exception> expected) throws Exception {
        try {
            servlet.service(request, response);
            fail("service should throw " + expected.getSimpleName());
        } catch (final Exception e) {
            if (!expected.isInstance(e)) {
                throw e;
            }
        }
    }
}
