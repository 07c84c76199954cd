package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.support.servlet.FilterStatusEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * FilterMimic and FilterChainMimic: passing a request down a chain of filters to its servlet, and
 * the exceptions a link's state asks for.
 */
public class ComponentFilterMimicsTest {

    /**
     * Shared log written by the recording filters, chain and servlet; the assertions check the
     * order of its entries.
     */
    private final List<String> calls = new ArrayList<String>();
    private FilterConfigMimic config;
    private HttpServletRequestMimic request;
    private HttpServletResponseMimic response;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        config = new FilterConfigMimic();
        config.getMimicState().setFilterName("logging");
        config.getMimicState().setServletContext(new ServletContextMimic());
        request = new HttpServletRequestMimic();
        response = new HttpServletResponseMimic();
    }

    @Test
    public void filterMimicPassesTheRequestDownTheChainAndRecordsIt() throws Exception {
        final FilterMimic filter = new FilterMimic();
        final Filter chained = new RecordingFilter("chained");
        // Set before init, so the first doFilter passes through this filter and logs "chained"
        // before the given chain logs "chain".
        filter.getMimicState().setChainedFilter(chained);
        filter.init(config);
        assertEquals("logging", filter.getMimicState().getFilterConfig().getFilterName());

        filter.doFilter(request, response, new RecordingChain());
        // With no chained filter the mimic calls the given chain directly, which adds only
        // "chain".
        filter.getMimicState().setChainedFilter(null);
        filter.doFilter(request, response, new RecordingChain());

        assertEquals(FilterStatusEnum.NORMAL, filter.getMimicState().getStatus());
        // The count covers both calls, the one with and the one without a chained filter.
        assertEquals(2, filter.getMimicState().getDoFilterCount());
        assertEquals("[chained, chain, chain]", calls.toString());

        // Destroying sets DESTROYED and leaves the doFilter count as it was.
        filter.destroy();
        assertEquals(FilterStatusEnum.DESTROYED, filter.getMimicState().getStatus());
        assertEquals(2, filter.getMimicState().getDoFilterCount());
    }

    @Test
    public void filterMimicThrowsWhatItsStateAsksForAndChecksItsLifecycle() throws Exception {
        final FilterMimic filter = new FilterMimic();
        // Before init the call is out of lifecycle and never reaches the chain, so the log later
        // holds two entries, not three.
        assertDoFilterThrows(filter, ApiAmbiguityException.class);
        filter.init(config);
        filter.getMimicState().setServletExceptionRequired(true);
        assertDoFilterThrows(filter, ServletException.class);
        // The ServletException flag is still set; with both flags set the IOException is what is
        // thrown.
        filter.getMimicState().setIOExceptionRequired(true);
        assertDoFilterThrows(filter, IOException.class);
        // The chain was still called before each required exception.
        assertEquals("[chain, chain]", calls.toString());

        // A required ServletException applies to init as well, and leaves the status
        // INITIALIZATION_FAILED.
        final FilterMimic failing = new FilterMimic();
        failing.getMimicState().setServletExceptionRequired(true);
        try {
            failing.init(config);
            fail("init should throw");
        } catch (final ServletException expected) {
            assertEquals(FilterStatusEnum.INITIALIZATION_FAILED,
                failing.getMimicState().getStatus());
        }
    }

    @Test
    public void chainOfTwoFiltersRunsThemInOrderAndThenTheServlet() throws Exception {
        // Built from the end backwards, because each link needs its successor when it is set.
        final FilterChainMimic end = new FilterChainMimic();
        end.getMimicState().setAsEndOfChain(new RecordingServlet());
        final FilterChainMimic second = new FilterChainMimic();
        second.getMimicState().setAsFilter(new RecordingFilter("second"), end);
        final FilterChainMimic first = new FilterChainMimic();
        first.getMimicState().setAsFilter(new RecordingFilter("first"), second);

        // Each filter logs its name and passes the call on, so the servlet runs last.
        first.doFilter(request, response);

        assertEquals("[first, second, servlet]", calls.toString());

        // A caller's filter given an empty chain mimic: the call ends there.
        new RecordingFilter("mine").doFilter(request, response, new FilterChainMimic());
        // An empty FilterChainMimic, with neither filter nor end set, adds nothing after "mine".
        assertEquals("[first, second, servlet, mine]", calls.toString());
    }

    @Test
    public void chainLinkThrowsWhatItsStateAsksForAfterPassingTheCallOn() throws Exception {
        final FilterChainMimic end = new FilterChainMimic();
        end.getMimicState().setAsEndOfChain(new RecordingServlet());
        final FilterChainMimic link = new FilterChainMimic();
        link.getMimicState().setAsFilter(new RecordingFilter("filter"), end);

        // Required at the end link; the exception reaches the caller through the filter and the
        // outer link.
        end.getMimicState().setServletExceptionRequired(true);
        try {
            link.doFilter(request, response);
            fail("ServletException expected");
        } catch (final ServletException expected) {
            // No cause: the mimic throws its own exception rather than wrapping another.
            assertNull(expected.getCause());
        }
        // Cleared so that only the outer link's IOException flag is active in the next call.
        end.getMimicState().setServletExceptionRequired(false);
        link.getMimicState().setIOExceptionRequired(true);
        try {
            link.doFilter(request, response);
            fail("IOException expected");
        } catch (final IOException expected) {
            // Thrown by the link itself after the filter and servlet ran.
        }
        // Both calls ran the filter and the servlet in full, so each exception is thrown after the
        // call has been passed on.
        assertEquals("[filter, servlet, filter, servlet]", calls.toString());
    }

    /**
     * Any other exception is rethrown, so a wrong type fails the test with its own stack trace.
     */
    private void assertDoFilterThrows(final Filter filter,
            final Class<? extends Exception> expected) throws Exception {
        try {
            filter.doFilter(request, response, new RecordingChain());
            fail("doFilter should throw " + expected.getSimpleName());
        } catch (final Exception e) {
            if (!expected.isInstance(e)) {
                throw e;
            }
        }
    }

    /** A caller's filter: records its name, then passes the call on. */
    private final class RecordingFilter implements Filter {
        private final String name;

        RecordingFilter(final String name) {
            this.name = name;
        }

        public void init(final FilterConfig filterConfig) {
            // Nothing to set up.
        }

        public void doFilter(final ServletRequest req, final ServletResponse resp,
                final FilterChain chain) throws IOException, ServletException {
            calls.add(name);
            chain.doFilter(req, resp);
        }

        public void destroy() {
            // Nothing to release.
        }
    }

    /** A caller's chain: records that it was called. */
    private final class RecordingChain implements FilterChain {
        public void doFilter(final ServletRequest req, final ServletResponse resp) {
            calls.add("chain");
        }
    }

    /** A caller's servlet: records that it was called. */
    private final class RecordingServlet extends GenericServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void service(final ServletRequest req, final ServletResponse resp) {
            calls.add("servlet");
        }
    }
}
