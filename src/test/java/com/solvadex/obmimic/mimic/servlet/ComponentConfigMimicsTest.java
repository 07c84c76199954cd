package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.Test;

/**
 * ServletConfigMimic and FilterConfigMimic give what their states hold; a plain config handed to a
 * servlet or filter mimic is kept as a snapshot of its values.
 */
public class ComponentConfigMimicsTest {

    /**
     * Read by the inner PlainConfig as well, so it must be set before any PlainConfig is asked for
     * its context.
     */
    private ServletContextMimic context;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        // A fresh context for each test; the assertSame checks compare against this instance.
        context = new ServletContextMimic();
    }

    @Test
    public void configMimicsGiveTheNameContextAndInitParametersOfTheirStates() {
        final ServletConfigMimic servletConfig = new ServletConfigMimic();
        servletConfig.getMimicState().setServletName("hello");
        servletConfig.getMimicState().setServletContext(context);
        servletConfig.getMimicState().getInitParameters().set("a", "1");
        servletConfig.getMimicState().getInitParameters().set("b", "2");

        assertEquals("hello", servletConfig.getServletName());
        assertSame(context, servletConfig.getServletContext());
        assertEquals("1", servletConfig.getInitParameter("a"));
        // An unknown name gives null; only blank names count as ambiguities.
        assertNull(servletConfig.getInitParameter("missing"));
        // Compared as sets, so neither the order of the enumeration nor duplicates matter.
        assertEquals(names("a", "b"), names(servletConfig.getInitParameterNames()));

        final FilterConfigMimic filterConfig = new FilterConfigMimic();
        filterConfig.getMimicState().setFilterName("logging");
        filterConfig.getMimicState().setServletContext(context);
        filterConfig.getMimicState().getInitParameters().set("level", "FINE");

        assertEquals("logging", filterConfig.getFilterName());
        assertSame(context, filterConfig.getServletContext());
        assertEquals("FINE", filterConfig.getInitParameter("level"));
        assertEquals(names("level"), names(filterConfig.getInitParameterNames()));
    }

    @Test
    public void blankInitParameterNameIsAnAmbiguity() {
        // Null, empty and whitespace-only names all count as blank.
        for (final String name : new String[] {null, "", " "}) {
            try {
                // A fresh config each time, so no earlier call affects the outcome.
                new ServletConfigMimic().getInitParameter(name);
                fail("ambiguity expected for [" + name + "]");
            } catch (final ApiAmbiguityException expected) {
                // The default option throws.
            }
            try {
                new FilterConfigMimic().getInitParameter(name);
                fail("ambiguity expected for [" + name + "]");
            } catch (final ApiAmbiguityException expected) {
                // The default option throws.
            }
        }
    }

    @Test
    public void plainConfigsAreCopiedAsSnapshots() throws Exception {
        // One PlainConfig serves both the servlet and the filter, since it implements both
        // interfaces.
        final PlainConfig plain = new PlainConfig();
        final ServletMimic servlet = new ServletMimic();
        servlet.init(plain);
        final FilterMimic filter = new FilterMimic();
        filter.init(plain);
        // Changed after both init calls; the checks below still see "plain", which shows each
        // mimic kept its own copy of the values.
        plain.name = "changed later";

        final ServletConfig servletConfig = servlet.getServletConfig();
        assertNotSame(plain, servletConfig);
        assertEquals("plain", servletConfig.getServletName());
        assertSame(context, servletConfig.getServletContext());
        assertEquals("x", servletConfig.getInitParameter("p"));
        assertEquals(names("p"), names(servletConfig.getInitParameterNames()));

        // The filter's copy is read through its state.
        final FilterConfig filterConfig = filter.getMimicState().getFilterConfig();
        assertEquals("plain", filterConfig.getFilterName());
        assertSame(context, filterConfig.getServletContext());
        assertEquals("x", filterConfig.getInitParameter("p"));
    }

    /**
     * Builds the expected set from literal names.
     */
    private static Set<String> names(final String... names) {
        final Set<String> result = new HashSet<String>();
        Collections.addAll(result, names);
        return result;
    }

    /**
     * Collects an enumeration into a set, so the comparison with the expected names ignores order.
     */
    private static Set<String> names(final Enumeration<String> names) {
        return new HashSet<String>(Collections.list(names));
    }

    /** A caller's own config, for servlets and filters alike. */
    private final class PlainConfig implements ServletConfig, FilterConfig {
        private String name = "plain";

        public String getServletName() {
            return name;
        }

        public String getFilterName() {
            return name;
        }

        public ServletContext getServletContext() {
            return context;
        }

        public String getInitParameter(final String parameterName) {
            return "p".equals(parameterName) ? "x" : null;
        }

        public Enumeration<String> getInitParameterNames() {
            return Collections.enumeration(Collections.singleton("p"));
        }
    }
}
