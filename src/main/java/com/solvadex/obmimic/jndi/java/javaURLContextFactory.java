package com.solvadex.obmimic.jndi.java;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.jndi.ObMimicJndiContext;

import java.util.Hashtable;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * ObMimic's implementation of the component that is returned by
 * {@link javax.naming.spi.NamingManager#getURLContext(String, Hashtable)}
 * when the specified URL scheme is {@code java:}.
 *
 * <p>
 * It is the responsibility of this component to handle URLs with the
 * {@code java:} scheme as described by the
 * {@link javax.naming.spi.ObjectFactory ObjectFactory} interface.
 *
 * <p>
 * See the ObMimic documentation for details of ObMimic's naming (JNDI)
 * support.
 *
 * @see javax.naming.spi.NamingManager#getURLContext(String, Hashtable)
 */
public class javaURLContextFactory implements ObjectFactory {

    /** The resource bundle for this class's messages. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            javaURLContextFactory.class);

    /**
     * Default constructor.
     */
    public javaURLContextFactory() {
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * With a {@code null} {@code obj} this returns a new root context.
     * With a {@code String} or {@code String[]} it looks up the first
     * {@code java:} URL that can be resolved, returning {@code null} if
     * there is none.
     */
    public Object
    getObjectInstance(
        final Object obj,
        final Name nameOrNameSubstitute,
        final Context nameOrNameSubstituteCtx,
        final Hashtable<?,?> environment
    )
        throws
            Exception
    {
        // Both name arguments must be null. Either one being set is rejected with an
        // IllegalArgumentException, logged at FINE and thrown before any context is created.
        if (nameOrNameSubstitute != null) {
            // Shouldn't happen - this factory is only used for URLs.
            final String message = MESSAGES.getMessage(
                "NAME_NON_NULL_FOR_URL_GET_OBJECT_INSTANCE",
                nameOrNameSubstitute);
            final IllegalArgumentException logThrowable =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        if (nameOrNameSubstituteCtx != null) {
            // Shouldn't happen - this factory is only used for URLs.
            final String message = MESSAGES.getMessage(
                "NAME_CTX_NON_NULL_FOR_URL_GET_OBJECT_INSTANCE",
                nameOrNameSubstituteCtx);
            final IllegalArgumentException logThrowable =
                new IllegalArgumentException(message);
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        // The root context is built from the caller's environment before obj is examined. It is
        // returned open only when obj is null; on every other path the finally below closes it,
        // including when an exception propagates.
        final ObMimicJndiContext rootContext =
            new ObMimicJndiContext("", environment);
        if (obj == null) {
            return rootContext;
        } else {
            try {
                if (obj instanceof String) {
                    final String urlString = (String)obj;
                    // Unlike an array entry, a NamingException for a single string is not caught
                    // here and reaches the caller. A string without the "java:" prefix gives null.
                    return getObjectInstanceForUrlString(
                        rootContext, urlString);
                } else if (obj instanceof String[]) {
                    final String[] urlStrings = (String[])obj;
                    // Entries are tried in array order. Null entries and entries without the
                    // "java:" prefix are skipped, and a NamingException only moves on to the next
                    // entry. The first lookup that completes ends the loop, even if it returns
                    // null.
                    for (final String urlString: urlStrings) {
                        if (urlString != null) {
                            if (urlString.startsWith("java:")) {
                                try {
                                    return getObjectInstanceForUrlString(
                                        rootContext, urlString);
                                } catch (final NamingException e) {
                                    // Log this and try the next URL
                                    // string.
                                    LoggingUtilities.logCatch(e, Level.FINE);
                                }
                            }
                        }
                    }
                }
                // Reached for any other obj type, for an empty array, or when no entry could be
                // looked up.
                return null;
            } finally {
                rootContext.close();
            }
        }
    }

    /**
     * Internally used method for the case where the
     * {@link #getObjectInstance(Object, Name, Context, Hashtable)} method
     * has a URL string to look up.
     *
     * @param rootContext the initial context made from the {@code
     *     environment} argument passed to
     *     {@link #getObjectInstance(Object, Name, Context, Hashtable)}.
     *     This cannot be {@code null}.
     * @param urlString the name being looked up. This can be {@code null}
     *     in which case this method simply returns {@code null}.
     * @return the object bound to {@code urlString}, or {@code null} if
     *     {@code urlString} is {@code null} or not a {@code java:} URL
     * @throws NullArgumentException if {@code rootContext} is {@code null}.
     * @throws NamingException if a naming exception is encountered
     * @see #getObjectInstance(Object, Name, Context, Hashtable)
     * @see com.solvadex.obmimic.jndi.ObMimicJndiContext#lookup(String)
     */
    protected Object
    getObjectInstanceForUrlString(
        final Context rootContext,
        final String urlString
    )
        throws
            NamingException
    {
        if (rootContext == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("rootContext");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        // A null urlString gives null rather than an exception. The prefix test is case-sensitive,
        // so "JAVA:comp" also gives null.
        if (urlString == null) {
            return null;
        } else if (urlString.startsWith("java:")) {
            return rootContext.lookup(urlString);
        } else {
            return null;
        }
    }
}
