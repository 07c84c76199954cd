package com.solvadex.obmimic.jndi;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * A set of JNDI bindings: absolute {@code java:} URLs (such as
 * "{@code java:comp/env/jdbc/Db}") and the objects bound to them.
 *
 * <p>
 * The names are held exactly as given, in the form that {@link ObMimicJndiContext} builds
 * when it resolves a name against a context's URL. A name may be bound to {@code null}.
 * Directories such as "{@code java:comp/env}" need no binding of their own: they exist
 * when a bound name starts with them followed by "{@code /}".
 *
 * <p>
 * All methods synchronize on the instance, which may also be used as a lock by callers that
 * need several calls to see the same content.
 *
 * @see ObMimicJndi#getCurrentJndiBindings()
 */
public class JndiBindings {

    /**
     * Exception messages are looked up by key from this class's resource bundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(JndiBindings.class);

    /** The scheme that every bound name must start with: "{@code java:}". */
    private static final String SCHEME_IDENTIFIER = "java:";

    /** The bound values, by absolute name, in the order in which the names were first bound. */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();


    /**
     * Create a new, empty set of bindings.
     */
    JndiBindings() {
    }


    /**
     * Bind the specified absolute {@code java:} URL to the specified value, replacing any
     * value already bound to it.
     *
     * @param absoluteName the absolute {@code java:} URL to be bound (for example
     *                     "{@code java:comp/env/jdbc/Db}").
     * @param value the value to bind (may be {@code null}).
     *
     * @throws NullArgumentException if {@code absoluteName} is {@code null}.
     * @throws IllegalArgumentException if {@code absoluteName} does not start with
     *                                  "{@code java:}".
     */
    public synchronized void bind(final String absoluteName, final Object value) {

        // Null is tested before the scheme, so a null name gets NullArgumentException rather than
        // a NullPointerException from startsWith.
        if (absoluteName == null) {
            final NullArgumentException e = new NullArgumentException("absoluteName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Lookups only ever query names that start with the scheme, so any other name could
        // never be found.
        if (!absoluteName.startsWith(SCHEME_IDENTIFIER)) {
            // startsWith is case-sensitive, so a name such as "JAVA:comp/env/x" is refused. The
            // message includes the rejected name.
            final IllegalArgumentException e = new IllegalArgumentException(
                MESSAGES.getMessage("BINDING_NAME_NOT_JAVA_URL", absoluteName)
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Rebinding an existing name replaces its value but keeps its first-bound position in
        // getNames(), because LinkedHashMap keeps insertion order when an existing key is put
        // again.
        this.values.put(absoluteName, value);
    }


    /**
     * Create a copy of these bindings, which is not affected by later changes to them.
     *
     * @return a new {@link JndiBindings} with the same names and values.
     */
    synchronized JndiBindings copy() {

        // The copy is filled while this instance's lock is held, so it reflects one consistent
        // state. The new instance is not yet visible to anyone else, so it needs no lock of its
        // own.
        final JndiBindings result = new JndiBindings();
        // The values themselves are shared, not cloned.
        result.values.putAll(this.values);
        return result;
    }


    /**
     * Determine whether a value (possibly {@code null}) is bound to the specified absolute
     * name.
     *
     * @param absoluteName the absolute {@code java:} URL to check.
     *
     * @return true if {@code absoluteName} is bound, false otherwise.
     *
     * @throws NullArgumentException if {@code absoluteName} is {@code null}.
     */
    synchronized boolean isBindingPresent(final String absoluteName) {

        if (absoluteName == null) {
            final NullArgumentException e = new NullArgumentException("absoluteName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // containsKey is needed rather than a null test on get(), because a name bound to null
        // still counts as present. Only exact names match: "java:comp/env" is absent unless it is
        // itself bound, even when names below it are.
        return this.values.containsKey(absoluteName);
    }


    /**
     * Get the value bound to the specified absolute name.
     *
     * @param absoluteName the absolute {@code java:} URL whose value is wanted.
     *
     * @return the value bound to {@code absoluteName}, or {@code null} if it is bound to
     *         {@code null} or not bound at all (see {@link #isBindingPresent(String)}).
     *
     * @throws NullArgumentException if {@code absoluteName} is {@code null}.
     */
    synchronized Object getBoundValue(final String absoluteName) {

        if (absoluteName == null) {
            final NullArgumentException e = new NullArgumentException("absoluteName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A null result can mean either unbound or bound to null. Callers that must tell these
        // apart should call isBindingPresent as well while holding this instance's lock, so no
        // bind can come between the two calls.
        return this.values.get(absoluteName);
    }


    /**
     * Get the absolute names that are bound.
     *
     * @return an unmodifiable snapshot of the bound names, in the order in which they were
     *         first bound.
     */
    synchronized Set<String> getNames() {

        // A snapshot, so that iterating it needs no lock and never sees a later bind.
        return Collections.unmodifiableSet(new LinkedHashSet<String>(this.values.keySet()));
    }
}
