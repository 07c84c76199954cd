package com.solvadex.obmimic.jndi;

import com.solvadex.obcommon.naming.NamingUtilities;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Holds the JNDI bindings that ObMimic's {@code java:} URL context ({@link ObMimicJndiContext})
 * serves, and the {@link ServletContext} that is "current" for JNDI lookups.
 *
 * <p>
 * Each {@link ServletContext} (compared by identity) has its own bindings, which are the
 * current bindings while it is the current servlet context, as it is while a
 * {@link javax.servlet.RequestDispatcher} of that context dispatches to its target. While no
 * servlet context is current, one shared set of bindings is current.
 *
 * <p>
 * Values are bound through the current bindings, for example:
 * {@code ObMimicJndi.getCurrentJndiBindings().bind("java:comp/env/jdbc/Db", dataSource)}.
 *
 * <p>
 * Initialising this class installs this package as a JNDI URL package prefix, so that a
 * plain {@code new javax.naming.InitialContext()} created afterwards resolves {@code java:}
 * names through {@link com.solvadex.obmimic.jndi.java.javaURLContextFactory}.
 */
public final class ObMimicJndi {

    /**
     * The JNDI URL package prefix under which
     * {@link com.solvadex.obmimic.jndi.java.javaURLContextFactory} is found: this package.
     */
    private static final String URL_PACKAGE_PREFIX = "com.solvadex.obmimic.jndi";

    /** The bindings that are current while no servlet context is current. */
    private static final JndiBindings SHARED_BINDINGS = new JndiBindings();

    /** The bindings of each servlet context, by identity, created when first needed. */
    private static final Map<ServletContext, JndiBindings> SERVLET_CONTEXT_BINDINGS =
        new IdentityHashMap<ServletContext, JndiBindings>();

    /** The current servlet context, or {@code null} if there is none. */
    private static ServletContext currentServletContext = null;

    static {
        // NamingManager only finds java.javaURLContextFactory in a package listed in the
        // "java.naming.factory.url.pkgs" system property, which an InitialContext reads when it
        // is created.
        NamingUtilities.installUrlPackagePrefix(URL_PACKAGE_PREFIX);
    }


    /**
     * Private constructor to prevent instantiation.
     */
    private ObMimicJndi() {
    }


    /**
     * Get the current JNDI bindings: those of the current servlet context, or the shared
     * bindings if no servlet context is current.
     *
     * @return the current JNDI bindings (never {@code null}).
     */
    public static synchronized JndiBindings getCurrentJndiBindings() {

        // This case is tested first, so the shared bindings are never stored in the map and null
        // never becomes a key.
        if (currentServletContext == null) {
            return SHARED_BINDINGS;
        }

        // IdentityHashMap compares keys with ==, so two servlet contexts that are equal() still
        // get separate bindings.
        JndiBindings bindings = SERVLET_CONTEXT_BINDINGS.get(currentServletContext);
        // Bindings are created on first request and never removed here. Each context's bindings
        // therefore last, and the map keeps the context reachable, for as long as this class is
        // loaded.
        if (bindings == null) {
            bindings = new JndiBindings();
            SERVLET_CONTEXT_BINDINGS.put(currentServletContext, bindings);
        }
        return bindings;
    }


    /**
     * Get the current servlet context.
     *
     * @return the current servlet context, or {@code null} if there is none.
     */
    public static synchronized ServletContext getCurrentServletContext() {

        return currentServletContext;
    }


    /**
     * Set the current servlet context, whose bindings then become the current JNDI
     * bindings.
     *
     * @param servletContext the servlet context to make current, or {@code null} for none
     *                       (so that the shared bindings become current).
     */
    public static synchronized void setCurrentServletContext(
        final ServletContext servletContext) {

        // This is one static value, not one per thread, so every thread sees the change. The next
        // getCurrentJndiBindings() call picks up the new context's bindings, and bindings already
        // fetched are unaffected.
        currentServletContext = servletContext;
    }
}
