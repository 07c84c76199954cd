package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;

/** Servlet contexts state for the Mimic framework.
 */
public class ServletContexts extends AbstractMimicState {

    /** Servlet contexts map for this object, keyed by context path. */
    private final Map<String, ServletContext> servletContexts =
        new HashMap<>();

    /** Clear the property values stored in this object and restore them to
     * their defaults.
     */
    public void clear() {
        // A new instance holds no contexts, so this removes every registered context.
        copyFrom(new ServletContexts());
    }

    /** Determine whether or not this object contains any data, i.e. whether or
     *  not any servlet contexts have been registered.
     *
     * @return <code>true</code> if there are no servlet contexts;
     * <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return servletContexts.isEmpty();
    }

    /** Copy property values from the specified
     * <code>ServletContexts</code> state object
     * <code>other</code>, overwriting all property values in this
     * object. If <code>other</code> is this object, i.e. <code>other</code>
     * and <code>this</code> are the same object, then no action is taken.
     *
     * @param other the <code>ServletContexts</code> state
     * object from which to copy.
     *
     * @throws NullArgumentException if <code>other</code> is <code>null</code>.
     *
     * @throws ClassCastException if <code>other</code> is not an instance of
     * <code>ServletContexts</code>.
     */
    @Override public void copyFrom(final MimicState other) {
        validateCopyFromArgument(other);
        if (other != this) {
            super.copyFrom(other);
            final ServletContexts state =
                ClassUtilities.castKnownInstance(ServletContexts.class, other);
            // The map is replaced rather than merged, so paths absent from the source are dropped.
            // The context objects are shared between both states, not copied.
            servletContexts.clear();
            servletContexts.putAll(state.servletContexts);
        }
    }

    /** Determine whether this object is "equal to"
     * the specified <code>Object</code> <code>obj</code>.
     * Servlet contexts are compared by identity.
     *
     * @param obj the <code>Object</code> against which to test.
     *
     * @return <code>true</code> if this object is "equal to" <code>obj</code>;
     * <code>false</code> otherwise.
     */
    @Override protected boolean internalEquals(final Object obj) {
        if (!super.internalEquals(obj)) return false;
        final ServletContexts other = (ServletContexts)obj;
        // Equal key sets plus the same context instance under each key means the maps match by
        // identity. A different context that happens to be equal does not count as a match.
        final Set<String> keySet = servletContexts.keySet();
        if (!keySet.equals(other.servletContexts.keySet())) return false;
        for (final String key: keySet) {
            if (servletContexts.get(key) !=
                other.servletContexts.get(key)) return false;
        }
        return true;
    }

    /** Calculate a hash code for this object.
     *
     * @return a hash code for this object.
     */
    @Override public int hashCode() {
        // The map's hash code depends on the contexts' own hashCode, while equality uses identity;
        // contexts that are identical are equal objects, so equal states still hash alike.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(), servletContexts);
    }

    /** Return a string representation of this object.
     *
     * @return a string representation of this object.
     */
    @Override public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // An empty map prints as "{}". Otherwise each entry is written as "path"=context, comma
        // separated and padded by a space on each side, e.g. { "/a"=x, "/b"=y }. The path order
        // follows the hash set and is not fixed.
        if (size() > 0) {
            stringBuilder.append(' ');
            for (final String contextPath: getContextPaths()) {
                // The length is 1 only after the leading space, so no comma is written before the
                // first entry.
                if (stringBuilder.length() > 1) {
                    stringBuilder.append(',');
                    stringBuilder.append(' ');
                }
                stringBuilder.append("\"" + contextPath + "\"");
                stringBuilder.append('=');
                stringBuilder.append(get(contextPath).toString());
            }
            stringBuilder.append(' ');
        }
        return super.toString() + "{" + stringBuilder + "}";
    }

    /** Number of servlet contexts in this object.
     *
     * @return the number of registered servlet contexts.
     */
    public int size() {
        return servletContexts.size();
    }

    /** Absolute context paths of the registered servlet contexts.
     *
     * @return an unmodifiable copy of the registered context paths; empty,
     * but non-<code>null</code>, if no servlet contexts have been registered.
     */
    public Set<String> getContextPaths() {
        // Returns a snapshot: later registrations or removals do not show in it, and callers
        // cannot modify it.
        return Collections.unmodifiableSet(new HashSet<>(servletContexts.keySet()));
    }

    /** Set the servlet context for the specified absolute context path.
     *
     * @param contextPath the absolute context path of the servlet
     * context to set.
     *
     * @param servletContext the servlet context to set.
     *
     * @throws NullArgumentException if <code>contextPath</code> or
     * <code>servletContext</code> is <code>null</code>.
     */
    public void set(
        final String contextPath, final ServletContext servletContext) {
        if (contextPath == null) {
            final NullArgumentException exception =
                new NullArgumentException("contextPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The path is checked for null separately first, so a null gets a NullArgumentException
        // naming contextPath before the path format is validated.
        RelativePathUtilities.validateContextPathArgument(contextPath);
        if (servletContext == null) {
            final NullArgumentException exception =
                new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // An existing context under the same path is replaced.
        servletContexts.put(contextPath, servletContext);
    }

    /** Set a servlet context under its own context path.
     *
     * @param servletContext the servlet context to set.
     *
     * @throws NullArgumentException if <code>servletContext</code> is <code>null</code>
     */
    public void set(final ServletContextMimic servletContext) {
        if (servletContext == null) {
            final NullArgumentException exception =
                new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // The key comes from the mimic's own state, and this overload does not run
        // validateContextPathArgument on it, unlike the two-argument set.
        final String contextPath =
            servletContext.getMimicState().getContextPath();
        servletContexts.put(contextPath, servletContext);
    }

    /** Get the servlet context bound to the specified absolute context path
     * or <code>null</code> if none.
     *
     * @param contextPath a valid context path.
     *
     * @return the servlet context bound to the
     * specified absolute context path or <code>null</code> if none.
     *
     * @throws NullArgumentException if <code>contextPath</code> is <code>null</code>.
     */
    public ServletContext get(final String contextPath) {
        if (contextPath == null) {
            final NullArgumentException exception =
                new NullArgumentException("contextPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        RelativePathUtilities.validateContextPathArgument(contextPath);
        return servletContexts.get(contextPath);
    }

    /** Remove a servlet context.
     * If the servlet context is found then it is removed.
     * If no such servlet context could be found then no action is
     * performed.
     *
     * @param contextPath a valid context path.
     *
     * @throws NullArgumentException if <code>contextPath</code> is
     * <code>null</code>.
     */
    public void remove(final String contextPath) {
        if (contextPath == null) {
            final NullArgumentException exception =
                new NullArgumentException("contextPath");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        RelativePathUtilities.validateContextPathArgument(contextPath);
        servletContexts.remove(contextPath);
    }

    /** Determine the longest registered context path that contains the
     * specified path, i.e. that equals the path (ignoring a trailing slash)
     * or is followed in it by a slash.
     *
     * @param path a non-blank, relative path.
     *
     * @return the longest context path containing
     * the specified path or <code>null</code> if none.
     *
     * @throws NullArgumentException if <code>path</code> is <code>null</code>.
     *
     * @throws EmptyStringArgumentException if <code>path</code> is blank.
     */
    public String getContainingContextPath(final String path) {
        if (path == null) {
            final NullArgumentException exception =
                new NullArgumentException("path");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (StringUtilities.isEmptyOrBlank(path)) {
            final EmptyStringArgumentException exception =
                new EmptyStringArgumentException("path");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        RelativePathUtilities.validateRelativePathArgument(path);
        // A single trailing slash is dropped, so "/shop/" is matched like "/shop". Only one slash
        // is removed: "/shop//" becomes "/shop/".
        String candidatePath = path;
        if (candidatePath.endsWith("/")) {
            candidatePath = candidatePath.substring(0, (candidatePath.length() - "/".length()));
        }
        final Set<String> contextPaths = new HashSet<>();
        for (final String contextPath: servletContexts.keySet()) {
            // The trailing "/" stops partial name matches. For example, with contexts "/a" and
            // "/a/b", the path "/a/b/c" matches both and "/a/b" is returned, while "/ab" matches
            // neither. An empty context path "" matches any path starting with "/".
            final boolean containsContextPath =
                candidatePath.equals(contextPath) ||
                candidatePath.startsWith(contextPath + "/");
            if (containsContextPath) contextPaths.add(contextPath);
        }
        // If no registered path matched, the set is empty and the result is null, as documented.
        return StringUtilities.getLongestString(contextPaths);
    }
}
