package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.FilterConfigMimic;
import com.solvadex.obmimic.support.servlet.FilterStatusEnum;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.FilterMimic
 * FilterMimic}.
 *
 * <p>By default the filter passes each {@code doFilter} call on to the filter
 * chain it is given. If a chained filter is set, the call is passed to the
 * chained filter instead, which then decides whether to go on down the
 * chain.</p>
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
 * @see Filter
 */
public class FilterState extends AbstractServletMimicState {

    /**
     * The filter's status.
     */
    private FilterStatusEnum status = FilterStatusEnum.NOT_YET_INITIALIZED;

    /**
     * The filter's configuration, or null if not set.
     */
    private FilterConfigMimic filterConfig = null;

    /**
     * Will an {@link IOException} be thrown by the filter's {@code doFilter}
     * method?
     */
    private boolean ioExceptionRequired = false;

    /**
     * Will a {@link ServletException} be thrown by the filter's {@code init}
     * or {@code doFilter} method?
     */
    private boolean servletExceptionRequired = false;

    /**
     * The number of times the filter's {@code doFilter} method has been
     * called since it was last initialized.
     */
    private int doFilterCount = 0;

    /**
     * The filter to chain to, or null.
     */
    private Filter chainedFilter = null;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // Copying from a new instance resets every field, including the status to
        // NOT_YET_INITIALIZED and the count to zero, through the same path as any other copy.
        copyFrom(new FilterState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The filter configuration is copied into a new
     * {@link FilterConfigMimic}; the chained filter is copied by reference.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        // This early return is needed. Copying onto itself would replace filterConfig with a new
        // empty mimic and then copy that empty mimic's state into itself, which loses the
        // configuration.
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final FilterState state =
            ClassUtilities.castKnownInstance(FilterState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        // Both states are locked in the order sortIntoLockOrder gives. A copy from a to b and a
        // copy from b to a on other threads then cannot each hold one lock while waiting for the
        // other.
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                super.copyFrom(other);
                // The getters synchronize on the other state, whose lock is already held here, so
                // these reads cannot block.
                status = state.getStatus();
                if (state.getFilterConfig() == null) {
                    filterConfig = null;
                } else {
                    // The two states never share one config object.
                    filterConfig = new FilterConfigMimic();
                    // Copying the mimic's state gives an equal but separate config, so later
                    // changes to either state's config leave the other alone.
                    filterConfig.getMimicState().copyFrom(
                        state.getFilterConfig().getMimicState());
                }
                ioExceptionRequired = state.isIOExceptionRequired();
                servletExceptionRequired = state.isServletExceptionRequired();
                doFilterCount = state.getDoFilterCount();
                // The filter is copied by reference, so both states then drive the same filter
                // object, which internalEquals and hashCode compare by identity.
                chainedFilter = state.getChainedFilter();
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
        final FilterState state = (FilterState) other;
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                synchronized (this) {
                    synchronized (state) {
                        if (!super.internalEquals(other)) {
                            return false;
                        }
                        if (status != state.status) {
                            return false;
                        }
                        // A null config only equals another null config; a config mimic is never
                        // equal to a missing one.
                        if ((filterConfig == null) || (state.filterConfig == null)) {
                            if (filterConfig != state.filterConfig) {
                                return false;
                            }
                        } else if (!filterConfig.getMimicState().equals(
                                state.filterConfig.getMimicState())) {
                            // Configs are compared by content, as copyFrom always builds a new one.
                            return false;
                        }
                        if (ioExceptionRequired != state.ioExceptionRequired) {
                            return false;
                        }
                        if (servletExceptionRequired
                                != state.servletExceptionRequired) {
                            return false;
                        }
                        if (doFilterCount != state.doFilterCount) {
                            return false;
                        }
                        // This is identity, not equals. A state copied by copyFrom shares the
                        // filter object, so this holds after a copy and matches the identity hash
                        // code used in hashCode.
                        if (chainedFilter != state.chainedFilter) {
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
        // The config's state is hashed, not the mimic object, so two states whose configs have
        // equal contents get equal hash codes, as internalEquals requires.
        final FilterConfigState filterConfigState = (filterConfig == null)
            ? null : filterConfig.getMimicState();
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            status, filterConfigState, ioExceptionRequired,
            servletExceptionRequired, doFilterCount,
            System.identityHashCode(chainedFilter));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Records a call of the filter's {@code init} method: keeps a snapshot of
     * the configuration, resets the {@code doFilter} count and initializes
     * any chained filter with the caller's configuration.
     *
     * <p>The status is {@link FilterStatusEnum#INITIALIZATION_FAILED} while
     * this runs, and becomes {@link FilterStatusEnum#NORMAL} only if every
     * step succeeds.</p>
     *
     * @param newFilterConfig the filter configuration. Can be null.
     *
     * @throws ServletException if the chained filter's {@code init} throws it.
     */
    public synchronized void init(FilterConfig newFilterConfig)
            throws ServletException {
        // Set first so that if storing the config or the chained filter's init throws, the status
        // is left at INITIALIZATION_FAILED.
        setStatus(FilterStatusEnum.INITIALIZATION_FAILED);
        // The snapshot is stored even if the chained init then fails.
        setFilterConfig(newFilterConfig);
        // Reset on every init, so the count only covers calls since the most recent one. It is an
        // int, so after 2147483647 calls it wraps to a negative value.
        doFilterCount = 0;
        if (chainedFilter != null) {
            // The chained filter gets the caller's config object, not this state's snapshot.
            chainedFilter.init(newFilterConfig);
        }
        // Reached only when nothing above threw.
        setStatus(FilterStatusEnum.NORMAL);
    }

    /**
     * Records a call of the filter's {@code doFilter} method and passes the
     * call on: to the chained filter if there is one, otherwise to the given
     * filter chain (if not null).
     *
     * @param request the request.
     * @param response the response.
     * @param chain the filter chain.
     *
     * @throws IOException if the chained filter or the chain throws it.
     * @throws ServletException if the chained filter or the chain throws it.
     */
    public synchronized void doFilter(ServletRequest request,
            ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Any call marks the filter NORMAL, whatever its previous status, including DESTROYED or
        // NOT_YET_INITIALIZED.
        setStatus(FilterStatusEnum.NORMAL);
        // Counted before passing the call on, so it counts even if the call throws.
        ++doFilterCount;
        // The chained filter receives the chain and decides whether to call it. This state then
        // does not call the chain itself, so the chain is not invoked twice from here.
        if (chainedFilter != null) {
            chainedFilter.doFilter(request, response, chain);
        } else if (chain != null) {
            chain.doFilter(request, response);
        }
    }

    /**
     * Records a call of the filter's {@code destroy} method and destroys any
     * chained filter. The {@code doFilter} count is kept.
     */
    public synchronized void destroy() {
        // Set before the chained filter is destroyed, so the status reads DESTROYED even if that
        // call throws a runtime exception.
        setStatus(FilterStatusEnum.DESTROYED);
        if (chainedFilter != null) {
            chainedFilter.destroy();
        }
    }

    /**
     * Sets the filter's status.
     *
     * @param newStatus the filter's status. Must not be null.
     *
     * @throws NullArgumentException if {@code newStatus} is null.
     */
    public synchronized void setStatus(FilterStatusEnum newStatus) {
        // The status is never null; getStatus promises this. The rejection is logged at FINE
        // before it is thrown.
        if (newStatus == null) {
            final NullArgumentException e = new NullArgumentException("newStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        status = newStatus;
    }

    /**
     * Returns the filter's status.
     *
     * @return the filter's status. Never null.
     */
    public synchronized FilterStatusEnum getStatus() {
        return status;
    }

    /**
     * Sets the filter's configuration. The given object is not kept: a new
     * {@link FilterConfigMimic} is filled with a snapshot of its values.
     *
     * @param newFilterConfig the filter's configuration. Can be null.
     */
    public synchronized void setFilterConfig(FilterConfig newFilterConfig) {
        // A null config clears the stored one rather than being rejected.
        if (newFilterConfig == null) {
            filterConfig = null;
            return;
        }
        final FilterConfigMimic config = new FilterConfigMimic();
        final FilterConfigState configState = config.getMimicState();
        // The source's monitor is held while it is read, so the snapshot is consistent against
        // other code that also synchronizes on it. This lock is taken while this state's own lock
        // is held.
        synchronized (newFilterConfig) {
            if (newFilterConfig instanceof FilterConfigMimic) {
                // Another mimic is copied by state, which carries everything it holds. Any other
                // FilterConfig yields only its name, its context and its init parameters.
                configState.copyFrom(
                    ((FilterConfigMimic) newFilterConfig).getMimicState());
            } else {
                configState.setFilterName(newFilterConfig.getFilterName());
                configState.setServletContext(
                    newFilterConfig.getServletContext());
                final Enumeration<String> names =
                    newFilterConfig.getInitParameterNames();
                // A null enumeration is treated as no init parameters.
                while ((names != null) && names.hasMoreElements()) {
                    final String name = names.nextElement();
                    configState.getInitParameters().set(name,
                        newFilterConfig.getInitParameter(name));
                }
            }
        }
        // Assigned only after the snapshot is complete, so if reading the source throws, the
        // previous config is kept.
        filterConfig = config;
    }

    /**
     * Returns the filter's configuration. The live object is returned, so
     * changes to it change this state.
     *
     * @return the filter's configuration, or null if not set.
     */
    public synchronized FilterConfigMimic getFilterConfig() {
        return filterConfig;
    }

    /**
     * Sets whether an {@link IOException} will be thrown by the filter's
     * {@code doFilter} method.
     *
     * @param newIOExceptionRequired true if an {@code IOException} is to be
     * thrown.
     */
    public synchronized void setIOExceptionRequired(
            boolean newIOExceptionRequired) {
        ioExceptionRequired = newIOExceptionRequired;
    }

    /**
     * Returns whether an {@link IOException} will be thrown by the filter's
     * {@code doFilter} method.
     *
     * @return the {@code IOException} throws flag.
     */
    public synchronized boolean isIOExceptionRequired() {
        return ioExceptionRequired;
    }

    /**
     * Sets whether a {@link ServletException} will be thrown by the filter's
     * {@code init} and {@code doFilter} methods.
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
     * filter's {@code init} and {@code doFilter} methods.
     *
     * @return the {@code ServletException} throws flag.
     */
    public synchronized boolean isServletExceptionRequired() {
        return servletExceptionRequired;
    }

    /**
     * Returns the number of times the filter's {@code doFilter} method has
     * been called since it was last initialized.
     *
     * @return the {@code doFilter} count.
     */
    public synchronized int getDoFilterCount() {
        return doFilterCount;
    }

    /**
     * Sets the filter to chain to: it is initialized, called and destroyed
     * along with this filter.
     *
     * @param newChainedFilter the filter to chain to, or null for none.
     */
    public synchronized void setChainedFilter(Filter newChainedFilter) {
        // The filter is only stored here. It is not initialized until the next init call.
        chainedFilter = newChainedFilter;
    }

    /**
     * Returns the filter to chain to.
     *
     * @return the chained filter, or null if there is none.
     */
    public synchronized Filter getChainedFilter() {
        return chainedFilter;
    }
}
