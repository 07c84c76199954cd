package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.FilterChainMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.RequestDispatcherMimic
 * RequestDispatcherMimic}.
 *
 * <p>A request dispatcher belongs to a {@link ServletContext} and identifies its
 * target either by a servlet name (a <em>named dispatcher</em>) or by a
 * context-relative path URI with an optional query string. The resources that
 * are actually invoked are held as two {@link FilterChain}s: one for forwards
 * and one for includes (as the filters that apply can differ between the two).
 * </p>
 *
 * <h3>Concurrency</h3>
 * <p>The individual methods are thread-safe, ensuring a consistent view of the
 * state. However another thread may modify the state between method calls.
 * (This does not apply to the {@link #copyFrom(MimicState) copyFrom} method
 * which uses locking to ensure a consistent view of both states being copied.)
 * </p>
 *
 * <h3>Mutability</h3>
 * <p>This class is mutable.</p>
 *
 * @see RequestDispatcher
 * @see com.solvadex.obmimic.mimic.servlet.RequestDispatcherMimic
 */
public class RequestDispatcherState extends AbstractServletMimicState {

    /**
     * The ServletContext from which the request dispatcher was obtained.
     * Never null.
     */
    private ServletContext servletContext =
            ServletContextMimicFactory.getDefaultServletContext();

    /**
     * The name of the target servlet of a named dispatcher, or null if the
     * dispatcher is not a named dispatcher.
     */
    private String servletName = null;

    /**
     * The context-relative path URI of the target (by default, the root of
     * the default servlet context), or null for a named dispatcher.
     */
    private ServletRequestRelativeURI relativePathURI = new ServletRequestRelativeURI(
            ServletContextMimicFactory.getDefaultServletContext(), "");

    /**
     * The (encoded) query string of the target's path, or null if none.
     */
    private String relativePathQueryString = null;

    /**
     * The resources invoked by a forward. Never null.
     */
    private FilterChain forwardTarget = new FilterChainMimic();

    /**
     * The resources invoked by an include. Never null.
     */
    private FilterChain includeTarget = new FilterChainMimic();

    /**
     * Will an {@link IOException} be thrown after a forward or include?
     */
    private boolean ioExceptionRequired = false;

    /**
     * Will a {@link ServletException} be thrown after a forward or include?
     */
    private boolean servletExceptionRequired = false;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // Copying from a freshly built instance resets every field through one path.
        copyFrom(new RequestDispatcherState());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(MimicState other) {
        // Copying onto itself would change nothing, so validation and locking are skipped.
        if (other == this)
            return;
        validateCopyFromArgument(other);
        //
        final RequestDispatcherState state =
            ClassUtilities.castKnownInstance(RequestDispatcherState.class, other);
        //
        // Sort objects to ensure state is locked in same order by other threads.
        AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        //
        synchronized (objects[0]) {
            // Below, the other state's fields are read directly rather than through its getters.
            // That is consistent only because both locks are held here.
            synchronized (objects[1]) {
                super.copyFrom(other);
                //
                servletContext = state.servletContext;
                // Name, URI and query string are copied together, so the copy keeps the rule that
                // exactly one of name and path is set.
                servletName = state.servletName;
                // The URI is copied, so the two states never share one URI object.
                relativePathURI = copyOf(state.relativePathURI);
                relativePathQueryString = state.relativePathQueryString;
                // The targets are shared by reference, as a chained servlet is in ServletState.
                forwardTarget = state.forwardTarget;
                // Both targets are shared, so invoking either one through either state reaches the
                // same chain object.
                includeTarget = state.includeTarget;
                ioExceptionRequired = state.ioExceptionRequired;
                servletExceptionRequired = state.servletExceptionRequired;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean internalEquals(Object other) {
        validateInternalEqualsArgument(other);
        //
        final RequestDispatcherState state = (RequestDispatcherState) other;
        // Sort objects to ensure state is locked in same order by other threads.
        AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        //
        synchronized (objects[0]) {
            // Fields are read directly under both locks, so the two states are compared as of one
            // moment.
            synchronized (objects[1]) {
                if (!super.internalEquals(other))
                    return false;
                // The context and targets are compared by identity, as they are copied by
                // reference.
                if (servletContext != state.servletContext)
                    return false;
                if (!ObjectUtilities.equals(servletName, state.servletName))
                    return false;
                // The URI is compared by content, since each state holds its own copy of it;
                // hashCode hashes it the same way.
                if (!ObjectUtilities.equals(relativePathURI, state.relativePathURI))
                    return false;
                if (!ObjectUtilities.equals(relativePathQueryString,
                        state.relativePathQueryString))
                    return false;
                // Identity, matching the shared reference that copyFrom gives and the identity
                // hash codes used in hashCode.
                if (forwardTarget != state.forwardTarget)
                    return false;
                if (includeTarget != state.includeTarget)
                    return false;
                if (ioExceptionRequired != state.ioExceptionRequired)
                    return false;
                if (servletExceptionRequired != state.servletExceptionRequired)
                    return false;
                return true;
            }
        }
    }

    /**
     * Returns a hash code for the state.
     *
     * @return a hash code for the state.
     */
    @Override
    public synchronized int hashCode() {
        // Identity hash codes for the fields compared by identity in internalEquals.
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), System.identityHashCode(servletContext),
            servletName, relativePathURI, relativePathQueryString,
            System.identityHashCode(forwardTarget),
            System.identityHashCode(includeTarget),
            ioExceptionRequired, servletExceptionRequired);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Sets the ServletContext from which the request dispatcher was obtained.
     *
     * @param newServletContext the ServletContext. Must not be null.
     *
     * @throws NullArgumentException if {@code newServletContext} is null.
     *
     * @see #getServletContext()
     */
    public synchronized void setServletContext(ServletContext newServletContext) {
        // The context is never null; getServletContext promises this. The rejection is logged at
        // FINE before it is thrown.
        if (newServletContext == null) {
            NullArgumentException e = new NullArgumentException("newServletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        servletContext = newServletContext;
    }

    /**
     * Returns the ServletContext from which the request dispatcher was
     * obtained (by default, the default servlet context).
     *
     * @return the ServletContext. Never null.
     *
     * @see #setServletContext(ServletContext)
     */
    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Sets the name of the target servlet, making the dispatcher a named
     * dispatcher. Any relative path URI and query string are removed.
     *
     * @param newServletName the servlet name. Must not be null.
     *
     * @throws NullArgumentException if {@code newServletName} is null.
     *
     * @see #getServletName()
     * @see #isNamedDispatcher()
     */
    public synchronized void setServletName(String newServletName) {
        if (newServletName == null) {
            NullArgumentException e = new NullArgumentException("newServletName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A dispatcher has either a servlet name or a path, never both.
        servletName = newServletName;
        // Clearing the path keeps isNamedDispatcher and the getters in step: a named dispatcher
        // returns null for both the path and the query string.
        relativePathURI = null;
        relativePathQueryString = null;
    }

    /**
     * Returns the name of the target servlet of a named dispatcher.
     *
     * @return the servlet name, or null if the dispatcher is not a named
     *         dispatcher.
     *
     * @see #setServletName(String)
     */
    public synchronized String getServletName() {
        return servletName;
    }

    /**
     * Returns whether the dispatcher is a named dispatcher, i.e. whether it
     * identifies its target by servlet name rather than by path.
     *
     * @return true if a servlet name is set, false otherwise.
     */
    public synchronized boolean isNamedDispatcher() {
        // Derived from the name alone. Construction, setServletName, setRelativePathURI and
        // copyFrom all keep exactly one of name and path non-null.
        return servletName != null;
    }

    /**
     * Sets the context-relative path URI of the target and its query string.
     * Any servlet name is removed, so the dispatcher is not a named
     * dispatcher.
     *
     * @param newRelativePathURI the target's path URI. Must not be null. A
     *        copy of it is kept.
     * @param newRelativePathQueryString the target's (encoded) query string,
     *        or null if none.
     *
     * @throws NullArgumentException if {@code newRelativePathURI} is null.
     *
     * @see #getRelativePathURI()
     * @see #getRelativePathQueryString()
     */
    public synchronized void setRelativePathURI(
            ServletRequestRelativeURI newRelativePathURI,
            String newRelativePathQueryString) {
        if (newRelativePathURI == null) {
            NullArgumentException e = new NullArgumentException("newRelativePathURI");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Clearing the name makes this a path-based dispatcher. The query string is always
        // replaced as well, so passing null removes any earlier one.
        servletName = null;
        // A copy is kept, so later changes to the caller's URI object do not alter this state.
        relativePathURI = copyOf(newRelativePathURI);
        relativePathQueryString = newRelativePathQueryString;
    }

    /**
     * Returns the context-relative path URI of the target.
     *
     * @return the target's path URI (by default, the root of the default
     *         servlet context), or null for a named dispatcher.
     *
     * @see #setRelativePathURI(ServletRequestRelativeURI, String)
     */
    public synchronized ServletRequestRelativeURI getRelativePathURI() {
        return relativePathURI;
    }

    /**
     * Returns the (encoded) query string of the target's path.
     *
     * @return the query string, or null if none.
     *
     * @see #setRelativePathURI(ServletRequestRelativeURI, String)
     */
    public synchronized String getRelativePathQueryString() {
        return relativePathQueryString;
    }

    /**
     * Sets the resources invoked by a forward and by an include.
     *
     * @param newForwardTarget the filter chain invoked by a forward. Must not
     *        be null.
     * @param newIncludeTarget the filter chain invoked by an include. Must not
     *        be null.
     *
     * @throws NullArgumentException if either argument is null.
     *
     * @see #getForwardTarget()
     * @see #getIncludeTarget()
     */
    public synchronized void setTargetResources(FilterChain newForwardTarget,
            FilterChain newIncludeTarget) {
        if (newForwardTarget == null) {
            NullArgumentException e = new NullArgumentException("newForwardTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (newIncludeTarget == null) {
            NullArgumentException e = new NullArgumentException("newIncludeTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Both arguments are checked before either is stored, so a rejected call leaves both
        // targets unchanged.
        forwardTarget = newForwardTarget;
        includeTarget = newIncludeTarget;
    }

    /**
     * Returns the resources invoked by a forward (by default, an empty filter
     * chain that does nothing).
     *
     * @return the forward target. Never null.
     *
     * @see #setTargetResources(FilterChain, FilterChain)
     */
    public synchronized FilterChain getForwardTarget() {
        return forwardTarget;
    }

    /**
     * Returns the resources invoked by an include (by default, an empty filter
     * chain that does nothing).
     *
     * @return the include target. Never null.
     *
     * @see #setTargetResources(FilterChain, FilterChain)
     */
    public synchronized FilterChain getIncludeTarget() {
        return includeTarget;
    }

    /**
     * Sets whether an {@link IOException} will be thrown by the dispatcher's
     * forward and include methods (after the target has been invoked).
     *
     * @param newIOExceptionRequired whether an IOException is required.
     *
     * @see #isIOExceptionRequired()
     */
    public synchronized void setIOExceptionRequired(boolean newIOExceptionRequired) {
        ioExceptionRequired = newIOExceptionRequired;
    }

    /**
     * Returns whether an {@link IOException} will be thrown by the
     * dispatcher's forward and include methods.
     *
     * @return the IOException flag.
     *
     * @see #setIOExceptionRequired(boolean)
     */
    public synchronized boolean isIOExceptionRequired() {
        return ioExceptionRequired;
    }

    /**
     * Sets whether a {@link ServletException} will be thrown by the
     * dispatcher's forward and include methods (after the target has been
     * invoked, and only if no IOException is required).
     *
     * @param newServletExceptionRequired whether a ServletException is
     *        required.
     *
     * @see #isServletExceptionRequired()
     */
    public synchronized void setServletExceptionRequired(
            boolean newServletExceptionRequired) {
        servletExceptionRequired = newServletExceptionRequired;
    }

    /**
     * Returns whether a {@link ServletException} will be thrown by the
     * dispatcher's forward and include methods.
     *
     * @return the ServletException flag.
     *
     * @see #setServletExceptionRequired(boolean)
     */
    public synchronized boolean isServletExceptionRequired() {
        return servletExceptionRequired;
    }

    /**
     * Returns a copy of a URI, or null for null.
     *
     * @param uri the URI to copy. May be null.
     *
     * @return a new URI with the same state, or null.
     */
    private static ServletRequestRelativeURI copyOf(ServletRequestRelativeURI uri) {
        // Null passes through, because a named dispatcher holds no URI.
        if (uri == null) {
            return null;
        }
        // A new instance filled by copyFrom gives a separate URI object with the same state as the
        // source.
        final ServletRequestRelativeURI copy = new ServletRequestRelativeURI();
        copy.copyFrom(uri);
        return copy;
    }
}
