package com.solvadex.obmimic.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of ObMimic's {@code java:} JNDI namespace, reached through a plain
 * {@link InitialContext}. Each test runs with a servlet context of its own as the current
 * one, so its bindings are not seen by other tests. None of this touches the ObMimic
 * configuration.
 */
public class ObMimicJndiContextTest {

    /**
     * Only its identity is checked, through assertSame.
     */
    private final Object dataSource = new Object();

    @Before
    public void setUp() {
        // Each test gets a fresh servlet context as the current one, so it starts with only these
        // two bindings.
        ObMimicJndi.setCurrentServletContext(newServletContext());
        final JndiBindings bindings = ObMimicJndi.getCurrentJndiBindings();
        // Bindings are made through JndiBindings, because binding through a naming Context is not
        // supported.
        bindings.bind("java:comp/env/jdbc/Db", dataSource);
        bindings.bind("java:comp/env/greeting", "Hello");
    }

    @After
    public void tearDown() {
        // Clears the current context, so later tests see none of these bindings.
        ObMimicJndi.setCurrentServletContext(null);
    }

    @Test
    public void lookupThroughPlainInitialContextReturnsBoundValue() throws Exception {
        assertSame(dataSource, new InitialContext().lookup("java:comp/env/jdbc/Db"));
    }

    @Test
    public void listAndListBindingsGiveBothNames() throws Exception {
        final InitialContext initialContext = new InitialContext();

        final Set<String> listed = new HashSet<String>();
        final NamingEnumeration<NameClassPair> pairs = initialContext.list("java:comp/env");
        while (pairs.hasMore()) {
            listed.add(pairs.next().getName());
        }
        // Listing gives only the direct children of java:comp/env. So "jdbc" appears as a name,
        // not "jdbc/Db".
        assertEquals(setOf("jdbc", "greeting"), listed);

        final Map<String, Object> bound = new HashMap<String, Object>();
        final NamingEnumeration<Binding> bindings =
            initialContext.listBindings("java:comp/env");
        while (bindings.hasMore()) {
            final Binding binding = bindings.next();
            bound.put(binding.getName(), binding.getObject());
        }
        assertEquals(setOf("jdbc", "greeting"), bound.keySet());
        assertEquals("Hello", bound.get("greeting"));
        // An intermediate name such as "jdbc" is bound to a subcontext.
        assertTrue(bound.get("jdbc") instanceof Context);
    }

    @Test
    public void subContextLookupIsRelativeToIt() throws Exception {
        // A looked-up subcontext resolves names relative to itself.
        final Context env = (Context) new InitialContext().lookup("java:comp/env");
        assertSame(dataSource, env.lookup("jdbc/Db"));
        final Context jdbc = (Context) env.lookup("jdbc");
        assertSame(dataSource, jdbc.lookup("Db"));
    }

    @Test(expected = NameNotFoundException.class)
    public void unboundNameIsNotFound() throws Exception {
        new InitialContext().lookup("java:comp/env/jdbc/Missing");
    }

    @Test(expected = OperationNotSupportedException.class)
    public void bindThroughContextIsNotSupported() throws Exception {
        new InitialContext().bind("java:comp/env/jdbc/Other", new Object());
    }

    @Test
    public void bindingsBelongToTheCurrentServletContext() throws Exception {
        final ServletContext first = ObMimicJndi.getCurrentServletContext();
        // Another current context hides the first one's bindings. Switching back shows them again,
        // so bindings are kept per context rather than cleared on a switch.
        ObMimicJndi.setCurrentServletContext(newServletContext());
        try {
            new InitialContext().lookup("java:comp/env/jdbc/Db");
            fail("a binding of another servlet context was seen");
        } catch (final NameNotFoundException e) {
            // expected
        }
        ObMimicJndi.setCurrentServletContext(first);
        assertSame(dataSource, new InitialContext().lookup("java:comp/env/jdbc/Db"));
    }

    private static Set<String> setOf(final String... names) {
        final Set<String> result = new HashSet<String>();
        for (final String name : names) {
            result.add(name);
        }
        return result;
    }

    /** A servlet context that does nothing; only its identity matters here. */
    private static ServletContext newServletContext() {
        // Each call gives a new proxy instance, so each one is a distinct context with bindings of
        // its own.
        return (ServletContext) Proxy.newProxyInstance(
            ServletContext.class.getClassLoader(),
            new Class<?>[] {ServletContext.class},
            new InvocationHandler() {
                public Object invoke(final Object proxy, final Method method, final Object[] args) {
                    return null;
                }
            });
    }
}
