package com.solvadex.obmimic.lifecycle.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.jndi.ObMimicJndi;
import com.solvadex.obmimic.mimic.servlet.ServletContextListenerMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.substate.servlet.FilterDefinition;
import com.solvadex.obmimic.substate.servlet.ListenerDefinition;
import com.solvadex.obmimic.substate.servlet.ServletDefinition;
import com.solvadex.obmimic.substate.servlet.WebAppConfig;
import com.solvadex.obmimic.support.servlet.ServletContextStatusEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.GenericServlet;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web-app lifecycle of a servlet context mimic, run by {@link ServletContextMimicManager}
 * from the listener, servlet and filter definitions of its {@link WebAppConfig}.
 */
public class ServletContextWebAppLifecycleTest {

    /** What the web-app components of these tests did, in order. */
    static final List<String> EVENTS = new ArrayList<String>();

    private ServletContextMimic context;

    private ServletContextState state;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        // EVENTS is static and shared by all these tests, so it is cleared before each one.
        EVENTS.clear();
        context = new ServletContextMimic();
        state = context.getMimicState();
        // The java:comp/env entry belongs to this context's JNDI bindings only.
        ObMimicJndi.setCurrentServletContext(context);
        ObMimicJndi.getCurrentJndiBindings().bind("java:comp/env/greeting", "hello");
        // The current JNDI context is left unset, so the tests can check that the manager restores
        // it.
        ObMimicJndi.setCurrentServletContext(null);
    }

    @After
    public void tearDown() {
        // Clears the current context even if a test failed while it was set.
        ObMimicJndi.setCurrentServletContext(null);
    }

    @Test
    public void managerInitialisesAndDestroysTheWebApp() {
        final WebAppConfig config = state.getWebAppConfig();
        config.getListenerDefinitions().add(new ListenerDefinition(RecordingListener.class.getName()));
        // A definition without a class name yields a ServletContextListenerMimic, which
        // findListenerMimic looks for.
        config.getListenerDefinitions().add(new ListenerDefinition());
        // Added before "early" but given load-on-startup 2, so initialization follows
        // load-on-startup and not list order.
        config.getServletDefinitions().add(
                new ServletDefinition("late", LateServlet.class.getName(), null, 2));
        config.getServletDefinitions().add(
                new ServletDefinition("early", EarlyServlet.class.getName(), null, 1));
        config.getFilterDefinitions().add(
                new FilterDefinition("audit", RecordingFilter.class.getName(), null));
        // Set before initialization. Destruction must clear it.
        state.getAttributes().set("kept", "value");
        final ServletContextMimicManager manager = new ServletContextMimicManager(context);

        manager.initializeContext();

        assertEquals(ServletContextStatusEnum.NORMAL, state.getStatus());
        // Listeners are told first, then servlets start in load-on-startup order, then filters.
        // Each component gets its PostConstruct callback before init. "hello" shows that injection
        // saw java:comp/env even though no JNDI context was current beforehand.
        assertEquals(Arrays.asList("contextInitialized",
                "postConstruct early hello", "init early",
                "postConstruct late hello", "init late",
                "postConstruct audit hello", "init audit"), EVENTS);
        assertTrue(state.getServlets().get("early") instanceof EarlyServlet);
        assertTrue(state.getFilters().get("audit") instanceof RecordingFilter);
        final ServletContextListenerMimic listenerMimic = findListenerMimic();
        assertEquals(1, listenerMimic.getMimicState().getContextInitializedCount());
        assertSame(context, listenerMimic.getMimicState().getServletContext());
        // The initialisation left the JNDI current context as it found it.
        assertEquals(null, ObMimicJndi.getCurrentServletContext());

        EVENTS.clear();
        // Destruction runs in reverse: filters first, then servlets, then listeners. Each
        // component's destroy comes before its PreDestroy callback.
        manager.destroyContext();

        assertEquals(ServletContextStatusEnum.DESTROYED, state.getStatus());
        assertEquals("destroy audit", EVENTS.get(0));
        assertEquals("preDestroy audit", EVENTS.get(1));
        // The relative order of the two servlets is not fixed, only that their four events fall
        // between the filter's and the listener's.
        assertTrue(EVENTS.subList(2, 6).containsAll(Arrays.asList(
                "destroy early", "preDestroy early", "destroy late", "preDestroy late")));
        assertEquals("contextDestroyed", EVENTS.get(6));
        // Exactly seven events, so no component was destroyed twice.
        assertEquals(7, EVENTS.size());
        assertEquals(ServletContextStatusEnum.DESTROYED,
                listenerMimic.getMimicState().getContextStatus());
        assertTrue(state.getAttributes().getNames().isEmpty());
        assertTrue(state.getServlets().isEmpty());
        assertTrue(state.getContextListeners().isEmpty());
        // A destroyed context is not initialised again: a call meets its lifecycle check.
        try {
            context.getAttribute("kept");
            fail("a destroyed context answered");
        } catch (final ApiAmbiguityException expected) {
            assertEquals(ServletContextStatusEnum.DESTROYED, state.getStatus());
        }
    }

    @Test
    public void shutdownLookupsSeeTheContextsBindings() {
        state.getWebAppConfig().getListenerDefinitions().add(
                new ListenerDefinition(LookingUpListener.class.getName()));
        final ServletContextMimicManager manager = new ServletContextMimicManager(context);

        manager.initializeContext();
        manager.destroyContext();

        // The lookup succeeded during both initialization and destruction. A failed lookup would
        // record the exception's class name instead.
        assertEquals(Arrays.asList("contextInitialized hello", "contextDestroyed hello"), EVENTS);
        assertEquals(null, ObMimicJndi.getCurrentServletContext());
    }

    @Test
    public void theFirstContextCallInitialisesTheWebApp() {
        state.getWebAppConfig().getServletDefinitions().add(
                new ServletDefinition("early", EarlyServlet.class.getName(), null, 1));

        // Any call on a context that is not yet initialized initializes the web app first.
        context.getServletContextName();

        assertEquals(ServletContextStatusEnum.NORMAL, state.getStatus());
        assertEquals(Arrays.asList("postConstruct early hello", "init early"), EVENTS);
    }

    @Test
    public void aServletWhoseInitFailsIsReportedWithTheManagersException() {
        state.getWebAppConfig().getServletDefinitions().add(
                new ServletDefinition("broken", FailingServlet.class.getName(), null, 1));
        try {
            new ServletContextMimicManager(context).initializeContext();
            fail("the failing init was not reported");
        } catch (final WebComponentInitializationException expected) {
            // The manager's message names the failing servlet.
            assertTrue(expected.getMessage().contains("broken"));
            // The servlet's own exception is kept in the cause chain.
            Throwable cause = expected.getCause();
            // The servlet's exception may be wrapped more than once, so the whole cause chain is
            // walked.
            while ((cause != null) && !(cause instanceof ServletException)) {
                cause = cause.getCause();
            }
            assertEquals("cannot start", cause.getMessage());
        }
    }

    private ServletContextListenerMimic findListenerMimic() {
        for (final ServletContextListener listener : state.getContextListeners()) {
            if (listener instanceof ServletContextListenerMimic) {
                return (ServletContextListenerMimic) listener;
            }
        }
        // Fails the test when no mimic listener was loaded.
        throw new AssertionError("no ServletContextListenerMimic loaded");
    }

    /** A servlet that records its lifecycle under a name. */
    public abstract static class RecordingServlet extends GenericServlet {
        private static final long serialVersionUID = 1L;

        /**
         * Injected by name from the context's java:comp/env bindings.
         */
        @Resource(name = "greeting")
        private String greeting;

        private final String label;

        /**
         * The concrete subclasses supply the label through public no-argument constructors, since
         * a definition gives only a class name.
         */
        RecordingServlet(final String label) {
            this.label = label;
        }

        @PostConstruct
        public void ready() {
            // Records the injected greeting, showing injection ran before this callback.
            EVENTS.add("postConstruct " + label + " " + greeting);
        }

        @PreDestroy
        public void finish() {
            EVENTS.add("preDestroy " + label);
        }

        @Override
        public void init() throws ServletException {
            EVENTS.add("init " + label);
        }

        @Override
        public void destroy() {
            EVENTS.add("destroy " + label);
        }

        @Override
        public void service(final ServletRequest request, final ServletResponse response) {
            // Not used.
        }
    }

    /** Loaded first (load-on-startup 1). */
    public static class EarlyServlet extends RecordingServlet {
        private static final long serialVersionUID = 1L;

        public EarlyServlet() {
            super("early");
        }
    }

    /** Loaded second (load-on-startup 2). */
    public static class LateServlet extends RecordingServlet {
        private static final long serialVersionUID = 1L;

        public LateServlet() {
            super("late");
        }
    }

    /** A servlet whose init fails. */
    public static class FailingServlet extends GenericServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void init() throws ServletException {
            // The test checks for this message in the cause chain.
            throw new ServletException("cannot start");
        }

        @Override
        public void service(final ServletRequest request, final ServletResponse response) {
            // Not used.
        }
    }

    /** A filter that records its lifecycle. */
    public static class RecordingFilter implements Filter {
        @Resource(name = "greeting")
        private String greeting;

        @PostConstruct
        public void ready() {
            EVENTS.add("postConstruct audit " + greeting);
        }

        @PreDestroy
        public void finish() {
            EVENTS.add("preDestroy audit");
        }

        public void init(final FilterConfig filterConfig) {
            EVENTS.add("init audit");
        }

        public void doFilter(final ServletRequest request, final ServletResponse response,
                final FilterChain chain) {
            // Not used.
        }

        public void destroy() {
            EVENTS.add("destroy audit");
        }
    }

    /** A context listener that records the greeting it looks up when told. */
    public static class LookingUpListener implements ServletContextListener {
        public void contextInitialized(final ServletContextEvent event) {
            EVENTS.add("contextInitialized " + lookUpGreeting());
        }

        public void contextDestroyed(final ServletContextEvent event) {
            EVENTS.add("contextDestroyed " + lookUpGreeting());
        }

        /**
         * Returns the exception's simple name instead of throwing, so a failed lookup shows in
         * EVENTS.
         */
        private static Object lookUpGreeting() {
            try {
                return new InitialContext().lookup("java:comp/env/greeting");
            } catch (final NamingException e) {
                return e.getClass().getSimpleName();
            }
        }
    }

    /** A context listener that records what it is told. */
    public static class RecordingListener implements ServletContextListener {
        public void contextInitialized(final ServletContextEvent event) {
            EVENTS.add("contextInitialized");
        }

        public void contextDestroyed(final ServletContextEvent event) {
            EVENTS.add("contextDestroyed");
        }
    }
}
