package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.substate.servlet.InitParameters;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.FilterConfigMimic
 * FilterConfigMimic}: the filter name, the servlet context and the
 * initialization parameters.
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
 * @see FilterConfig
 */
public class FilterConfigState extends AbstractServletMimicState {

    /**
     * The filter's name, or null if not set.
     */
    private String filterName = null;

    /**
     * The servlet context, or null if not set.
     */
    private ServletContext servletContext = null;

    /**
     * The initialization parameters. Final, so the object returned by
     * {@link #getInitParameters()} stays the one this state uses.
     */
    private final InitParameters initParameters = new InitParameters();

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // initParameters is final, so clearing cannot replace it. copyFrom fills the existing
        // object from a fresh state's parameters, and references already handed out by
        // getInitParameters stay valid.
        copyFrom(new FilterConfigState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The servlet context is copied by reference; the initialization
     * parameters are copied by value.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final FilterConfigState state =
            ClassUtilities.castKnownInstance(FilterConfigState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                super.copyFrom(other);
                filterName = state.getFilterName();
                // Shared by reference. internalEquals and hashCode treat it by identity to match.
                servletContext = state.getServletContext();
                // The values are copied into this state's own object rather than sharing the
                // other's. Later changes to either state's parameters do not reach the other.
                initParameters.copyFrom(state.getInitParameters());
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
        final FilterConfigState state = (FilterConfigState) other;
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                synchronized (this) {
                    synchronized (state) {
                        if (!super.internalEquals(other)) {
                            return false;
                        }
                        if (!ObjectUtilities.equals(filterName,
                                state.filterName)) {
                            return false;
                        }
                        // The context is compared by identity, matching copyFrom.
                        if (servletContext != state.servletContext) {
                            return false;
                        }
                        // Compared by value, matching the value copy in copyFrom.
                        if (!initParameters.equals(state.initParameters)) {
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
        // The context hash is by identity, matching the != comparison in internalEquals. The
        // parameters hash by value.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            filterName, System.identityHashCode(servletContext),
            initParameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Sets the filter's name.
     *
     * @param newFilterName the filter's name. Can be null.
     */
    public synchronized void setFilterName(String newFilterName) {
        filterName = newFilterName;
    }

    /**
     * Returns the filter's name.
     *
     * @return the filter's name, or null if not set.
     */
    public synchronized String getFilterName() {
        return filterName;
    }

    /**
     * Sets the servlet context.
     *
     * @param newServletContext the servlet context. Can be null.
     */
    public synchronized void setServletContext(
            ServletContext newServletContext) {
        servletContext = newServletContext;
    }

    /**
     * Returns the servlet context.
     *
     * @return the servlet context, or null if not set.
     */
    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Returns the initialization parameters. The live object is returned, so
     * changes to it change this state.
     *
     * @return the initialization parameters. Never null.
     */
    public synchronized InitParameters getInitParameters() {
        // The lock is released on return, so changes made through the returned object are not
        // under this state's monitor.
        return initParameters;
    }
}
