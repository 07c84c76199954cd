package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Represents the resources of a simulated web application: the files held
 * below the web application's root, each identified by its context-relative
 * path (such as "/index.html" or "/WEB-INF/web.xml"), and the real path of the
 * web application's root, if it has one.
 *
 * <p>
 * Directories are not held separately: a directory exists wherever at least
 * one resource lies below it, and the root directory "/" always exists.
 * </p>
 *
 * <p>
 * The {@link ReadableResource} objects themselves are not copied, so each
 * {@link #getResource(String) returned} resource is the same object as the one
 * that was {@link #setResource(String, ReadableResource) set}.
 * </p>
 *
 * @see javax.servlet.ServletContext#getResource(String)
 * @see javax.servlet.ServletContext#getResourceAsStream(String)
 * @see javax.servlet.ServletContext#getResourcePaths(String)
 * @see javax.servlet.ServletContext#getRealPath(String)
 * @see AbstractMimicState
 */
public class WebAppResources extends AbstractMimicState {

    //---------- Private Instance Fields ----------------------------------

    /**
     * The resources, keyed by complete context-relative path.
     */
    private final Map<String, ReadableResource> resources =
        new HashMap<String, ReadableResource>();

    /**
     * The real path of the web application's root, or null if it has none.
     */
    private String contextRootRealPath = null;

    //---------- Constructors ---------------------------------------------

    /**
     * Creates an empty set of web application resources, whose root has no
     * real path.
     */
    public WebAppResources() {
        super();
    }

    //---------- MimicState -----------------------------------------------

    /**
     * Clears the resources, returning them to the state of a newly created
     * <code>WebAppResources</code>.
     */
    public void clear() {
        copyFrom(new WebAppResources());   // Just copy an empty state.
    }

    /**
     * Overwrites these resources with the given state's resources, under the
     * same paths, and with its root real path.
     * <p>
     * <b>Note:</b> The <code>ReadableResource</code> instances themselves are
     * not copied.
     * </p>
     * @param other the object to copy from, not <code>null</code>
     * @throws NullPointerException if the given object is <code>null</code>
     * @throws ClassCastException if the given object is not a compatible
     *   instance of this class
     */
    @Override
    public void copyFrom(
        final MimicState other) {

        // Validation comes before the identity check, so a bad argument is rejected even when this
        // object is copied onto itself.
        validateCopyFromArgument(other);
        // Without this check the clear below would empty the map that putAll then copies from.
        if (other != this) {
            super.copyFrom(other);

            WebAppResources state =
                ClassUtilities.castKnownInstance(WebAppResources.class, other);
            // Clearing first makes this a replacement: paths held here but absent from the other
            // state are dropped.
            resources.clear();
            resources.putAll(state.resources);
            // The real path is a String, so sharing the reference ties nothing between the two
            // states.
            contextRootRealPath = state.getContextRootRealPath();
        }
    }

    @Override
    protected boolean internalEquals(
        final Object other) {

        if (!super.internalEquals(other)) {
            return false;
        }

        WebAppResources state = (WebAppResources)other;
        // The nullable real path is compared first, before the more costly per-path identity
        // checks.
        if (!ObjectUtilities.equals(
                contextRootRealPath, state.contextRootRealPath)) {
            return false;
        }
        // The loop below walks only this instance's paths, so without this check a path held only
        // by the other instance would go unnoticed.
        if (!resources.keySet().equals(state.resources.keySet())) {
            return false;
        }
        for (Map.Entry<String, ReadableResource> entry : resources.entrySet()) {
            // Resources are compared by identity, as they are shared rather than copied.
            if (entry.getValue() != state.resources.get(entry.getKey())) {   // Identity!
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the paths and the root real path only, which equal instances
     * always share.
     */
    @Override
    public int hashCode() {
        // Equal instances share the same paths and real path, and are not required to have equal
        // resource contents, so the resources themselves are left out of the hash.
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            resources.keySet(),
            contextRootRealPath);
    }

    /**
     * Returns a string representation of this object, which includes the
     * root real path and the paths of the resources.
     * @return the string representation, not <code>null</code>
     */
    @Override
    public String toString() {
        // With real path "/r" and paths "/b" and "/a", the result is the superclass text followed
        // by "{", the quoted "/r", then ", " before each quoted path in the order "/a", "/b", and
        // " }".
        StringBuilder buffer = new StringBuilder();
        buffer.append(' ');
        buffer.append(TextUtilities.wrapStringWithQuotes(contextRootRealPath));
        // The paths are sorted so that equal instances print the same text.
        for (String path : new TreeSet<String>(resources.keySet())) {
            buffer.append(',');
            buffer.append(' ');
            buffer.append(TextUtilities.wrapStringWithQuotes(path));
        }
        buffer.append(' ');

        return super.toString() + "{" + buffer + "}";
    }

    //---------- Context root real path -----------------------------------

    /**
     * Returns the real (file-system) path of the web application's root.
     * @return the root real path, or <code>null</code> if the web
     *   application's root has no real path
     * @see javax.servlet.ServletContext#getRealPath(String)
     * @see #setContextRootRealPath(String)
     */
    public String getContextRootRealPath() {
        return contextRootRealPath;
    }

    /**
     * Sets the real (file-system) path of the web application's root.
     * @param newContextRootRealPath the root real path, or <code>null</code>
     *   if the web application's root has no real path
     * @see #getContextRootRealPath()
     */
    public void setContextRootRealPath(
        final String newContextRootRealPath) {

        contextRootRealPath = newContextRootRealPath;
    }

    //---------- Resources ------------------------------------------------

    /**
     * Adds the given resource at the given path, replacing any resource
     * already at that path.
     * @param path the complete context-relative path of the resource, such as
     *   "/images/logo.png", not <code>null</code>
     * @param resource the resource, not <code>null</code>
     * @throws NullArgumentException if the path or the resource is
     *   <code>null</code>
     * @throws com.solvadex.obmimic.support.servlet.InvalidCompleteRelativePathException
     *   if the path is not a valid complete relative path
     * @see #getResource(String)
     * @see #removeResource(String)
     */
    public void setResource(
        final String path,
        final ReadableResource resource) {

        // The path is checked before the resource, so when both are null the error concerns the
        // path, and an invalid path is never stored.
        RelativePathUtilities.validateCompleteRelativePathArgument(path);
        if (resource == null) {
            NullArgumentException e = new NullArgumentException("resource");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        resources.put(path, resource);
    }

    /**
     * Removes the resource at the given path. Removing a path that holds no
     * resource does nothing.
     * @param path the complete context-relative path of the resource, not
     *   <code>null</code>
     * @throws NullArgumentException if the path is <code>null</code>
     * @throws com.solvadex.obmimic.support.servlet.InvalidCompleteRelativePathException
     *   if the path is not a valid complete relative path
     * @see #setResource(String, ReadableResource)
     */
    public void removeResource(
        final String path) {

        // This uses the same validation as setResource, so every path that can be stored can also
        // be removed.
        RelativePathUtilities.validateCompleteRelativePathArgument(path);
        resources.remove(path);
    }

    /**
     * Returns the resource at the given path.
     * @param path the context-relative path of the resource, not
     *   <code>null</code>
     * @return the resource, or <code>null</code> if there is no resource at
     *   the path (which is always so for a path ending in "/")
     * @throws NullArgumentException if the path is <code>null</code>
     * @throws com.solvadex.obmimic.support.servlet.InvalidRelativePathException
     *   if the path is not a valid relative path
     * @see #setResource(String, ReadableResource)
     */
    public ReadableResource getResource(
        final String path) {

        // This validation is looser than setResource's, so a relative path that could never have
        // been stored is accepted and simply returns null.
        RelativePathUtilities.validateRelativePathArgument(path);
        return resources.get(path);
    }

    /**
     * Indicates whether the given path is a directory, that is, the root
     * directory or a path below which at least one resource lies. A trailing
     * "/" on the path makes no difference.
     * @param path the context-relative path, not <code>null</code>
     * @return <code>true</code> if the path is a directory, otherwise
     *   <code>false</code>
     * @throws NullArgumentException if the path is <code>null</code>
     * @throws com.solvadex.obmimic.support.servlet.InvalidRelativePathException
     *   if the path is not a valid relative path
     */
    public boolean isDirectory(
        final String path) {

        RelativePathUtilities.validateRelativePathArgument(path);
        // For example, "/a" and "/a/" are both directories if "/a/b.html" is a resource.
        String prefix = (path.endsWith(RelativePathUtilities.SEPARATOR) ? path
            : (path + RelativePathUtilities.SEPARATOR));
        // The root is a directory even when there are no resources at all.
        if (prefix.equals(RelativePathUtilities.SEPARATOR)) {
            return true;
        }
        // This is a linear scan over every path that stops at the first match. A resource stored
        // exactly at "/a" does not make "/a" a directory, because "/a" does not start with "/a/".
        for (String resourcePath : resources.keySet()) {
            if (resourcePath.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a directory-like listing of the given directory: the paths of
     * the resources directly in it, and the paths, ending in "/", of the
     * directories directly below it. For example, if the only resources are
     * "/welcome.html" and "/catalog/index.html", listing "/" gives
     * "/welcome.html" and "/catalog/", and listing "/catalog/" gives
     * "/catalog/index.html".
     * <p>
     * The returned set is {@link Collections#unmodifiableSet(Set) unmodifiable},
     * and changing these resources afterwards has no effect on it.
     * </p>
     * @param partialPath the context-relative path of the directory, ending in
     *   "/", not <code>null</code>
     * @return the paths, empty if the directory holds nothing, not
     *   <code>null</code>
     * @throws NullArgumentException if the path is <code>null</code>
     * @throws com.solvadex.obmimic.support.servlet.InvalidPartialRelativePathException
     *   if the path is not a valid partial relative path
     * @see javax.servlet.ServletContext#getResourcePaths(String)
     */
    public Set<String> listContentsOf(
        final String partialPath) {

        // Matching is by plain prefix, so the partial path must end in "/". "/" lists the top
        // level.
        RelativePathUtilities.validatePartialRelativePathArgument(partialPath);
        Set<String> contents = new HashSet<String>();
        for (String resourcePath : resources.keySet()) {
            if (resourcePath.startsWith(partialPath)) {
                // A resource further down gives the directory directly below partialPath.
                int end = resourcePath.indexOf(
                    RelativePathUtilities.SEPARATOR, partialPath.length());
                // For "/catalog/" (length 9) and "/catalog/x/y.html", the search starts at index 9
                // and finds "/" at 10, giving "/catalog/x/". The set keeps one such entry however
                // many resources lie below it.
                contents.add((end < 0) ? resourcePath
                    : resourcePath.substring(0, end + 1));
            }
        }
        // The set is newly built on every call, so later changes to the resources do not reach a
        // set already returned.
        return Collections.unmodifiableSet(contents);
    }
}
