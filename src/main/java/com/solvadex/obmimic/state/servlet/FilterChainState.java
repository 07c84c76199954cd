package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.FilterChainMimic
 * FilterChainMimic}.
 *
 * <p>A filter chain mimic is one link of a chain. It is either the end of the
 * chain, in which case it passes each call to its target servlet, or it holds a
 * filter and the rest of the chain, in which case it passes each call to the
 * filter together with the rest of the chain. Until
 * {@link #setAsEndOfChain(Servlet)} or {@link #setAsFilter(Filter, FilterChain)}
 * is called the link has neither, and a call on it is passed nowhere.</p>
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
 * @see FilterChain
 */
public class FilterChainState extends AbstractServletMimicState {

    /**
     * Is this link the end of the chain?
     */
    private boolean endOfChain = false;

    /**
     * The servlet at the end of the chain, if this link is the end of the
     * chain, otherwise null.
     */
    private Servlet target = null;

    /**
     * The filter of this link, if this link is not the end of the chain,
     * otherwise null.
     */
    private Filter filter = null;

    /**
     * The rest of the chain after this link's filter, if this link is not the
     * end of the chain, otherwise null.
     */
    private FilterChain restOfChain = null;

    /**
     * Will an {@link IOException} be thrown by the chain's
     * {@code doFilter} method?
     */
    private boolean ioExceptionRequired = false;

    /**
     * Will a {@link ServletException} be thrown by the chain's
     * {@code doFilter} method?
     */
    private boolean servletExceptionRequired = false;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // A fresh state is an unset link: not end of chain, no target, filter or rest of chain,
        // and both exception flags false.
        copyFrom(new FilterChainState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The target servlet, the filter and the rest of the chain are copied
     * by reference.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final FilterChainState state =
            ClassUtilities.castKnownInstance(FilterChainState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        // Both states are locked in the sorted order so that the six fields are copied as one
        // consistent set.
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                super.copyFrom(other);
                // endOfChain is copied together with the three links, which keeps the rule intact:
                // target is set only at the end of the chain, and filter and rest of chain only on
                // a filter link. Afterwards both states share the same linked objects.
                endOfChain = state.isEndOfChain();
                target = state.getTarget();
                filter = state.getFilter();
                restOfChain = state.getRestOfChain();
                ioExceptionRequired = state.isIOExceptionRequired();
                servletExceptionRequired = state.isServletExceptionRequired();
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean internalEquals(Object other) {
        validateInternalEqualsArgument(other);
        final FilterChainState state = (FilterChainState) other;
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                // Already held through objects. Reentrant locking makes this cost nothing.
                synchronized (this) {
                    synchronized (state) {
                        if (!super.internalEquals(other)) {
                            return false;
                        }
                        if (endOfChain != state.endOfChain) {
                            return false;
                        }
                        // The linked objects are compared by identity, matching copyFrom, which
                        // shares them by reference.
                        if (target != state.target) {
                            return false;
                        }
                        if (filter != state.filter) {
                            return false;
                        }
                        if (restOfChain != state.restOfChain) {
                            return false;
                        }
                        if (ioExceptionRequired != state.ioExceptionRequired) {
                            return false;
                        }
                        if (servletExceptionRequired
                                != state.servletExceptionRequired) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                        return true;
                    }
                }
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
        // Identity hashes, matching the identity comparison in internalEquals.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            endOfChain, identityHash(target), identityHash(filter),
            identityHash(restOfChain), ioExceptionRequired,
            servletExceptionRequired);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Makes this link the end of the chain, passing each call to the given
     * servlet. Any filter and rest of chain set before are dropped.
     *
     * @param newTarget the servlet at the end of the chain. Must not be null.
     *
     * @throws NullArgumentException if {@code newTarget} is null.
     */
    public synchronized void setAsEndOfChain(Servlet newTarget) {
        // The argument is checked before any field changes, so a rejected call leaves the previous
        // link fully intact.
        if (newTarget == null) {
            final NullArgumentException e = new NullArgumentException("newTarget");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Clearing filter and rest of chain keeps a link from being both an end and a filter link.
        endOfChain = true;
        target = newTarget;
        filter = null;
        restOfChain = null;
    }

    /**
     * Makes this link a filter link, passing each call to the given filter
     * together with the rest of the chain. Any target servlet set before is
     * dropped.
     *
     * @param newFilter the filter of this link. Must not be null.
     * @param newRestOfChain the rest of the chain. Must not be null.
     *
     * @throws NullArgumentException if either argument is null.
     */
    public synchronized void setAsFilter(Filter newFilter,
            FilterChain newRestOfChain) {
        // Both arguments are checked before anything is assigned. A valid filter with a null rest
        // of chain therefore still changes nothing.
        if (newFilter == null) {
            final NullArgumentException e = new NullArgumentException("newFilter");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (newRestOfChain == null) {
            final NullArgumentException e =
                new NullArgumentException("newRestOfChain");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Clearing target keeps the two kinds of link exclusive.
        endOfChain = false;
        target = null;
        filter = newFilter;
        restOfChain = newRestOfChain;
    }

    /**
     * Returns whether this link is the end of the chain.
     *
     * @return true if this link passes calls to a target servlet.
     */
    public synchronized boolean isEndOfChain() {
        // False for both a filter link and a link never set. getFilter, which is null only in the
        // latter case, tells them apart.
        return endOfChain;
    }

    /**
     * Returns the servlet at the end of the chain.
     *
     * @return the target servlet, or null if this link is not the end of the
     * chain.
     */
    public synchronized Servlet getTarget() {
        return target;
    }

    /**
     * Returns the filter of this link.
     *
     * @return the filter, or null if this link is the end of the chain or
     * not yet set.
     */
    public synchronized Filter getFilter() {
        return filter;
    }

    /**
     * Returns the rest of the chain after this link's filter.
     *
     * @return the rest of the chain, or null if this link is the end of the
     * chain or not yet set.
     */
    public synchronized FilterChain getRestOfChain() {
        return restOfChain;
    }

    /**
     * Sets whether an {@link IOException} will be thrown by the chain's
     * {@code doFilter} method, after the call has been passed on.
     *
     * @param newIOExceptionRequired true if an {@code IOException} is to be
     * thrown.
     */
    public synchronized void setIOExceptionRequired(
            boolean newIOExceptionRequired) {
        // Both exception flags can be true at once. This state does not rank them.
        ioExceptionRequired = newIOExceptionRequired;
    }

    /**
     * Returns whether an {@link IOException} will be thrown by the chain's
     * {@code doFilter} method.
     *
     * @return the {@code IOException} throws flag.
     */
    public synchronized boolean isIOExceptionRequired() {
        return ioExceptionRequired;
    }

    /**
     * Sets whether a {@link ServletException} will be thrown by the chain's
     * {@code doFilter} method, after the call has been passed on.
     *
     * @param newServletExceptionRequired true if a {@code ServletException}
     * is to be thrown.
     */
    public synchronized void setServletExceptionRequired(
            boolean newServletExceptionRequired) {
        servletExceptionRequired = newServletExceptionRequired;
    }

    /**
     * Returns whether a {@link ServletException} will be thrown by the
     * chain's {@code doFilter} method.
     *
     * @return the {@code ServletException} throws flag.
     */
    public synchronized boolean isServletExceptionRequired() {
        return servletExceptionRequired;
    }

    /**
     * Returns the identity hash code of an object, or 0 for null.
     *
     * @param o the object, or null.
     * @return the identity hash code.
     */
    private static int identityHash(Object o) {
        // Any hashCode override on a Servlet, Filter or FilterChain is ignored. Two distinct links
        // that are equal by equals therefore hash differently, just as internalEquals treats them
        // as different.
        return System.identityHashCode(o);
    }
}
