package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletContextStatusEnum;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The state of a
 * {@link com.solvadex.obmimic.mimic.servlet.ServletContextListenerMimic
 * ServletContextListenerMimic}. It records the servlet context the listener
 * belongs to, how often {@code contextInitialized} and
 * {@code contextDestroyed} have been received, the resulting status of the
 * context as seen by the listener, and an optional chained listener to which
 * each event is passed on.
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
 * @see ServletContextListener
 */
public class ServletContextListenerState extends AbstractServletMimicState {

    /**
     * The servlet context in which the listener was configured, or null if
     * not set.
     */
    private ServletContext servletContext = null;

    /**
     * The number of {@code contextInitialized} events received.
     */
    private int contextInitializedCount = 0;

    /**
     * The number of {@code contextDestroyed} events received.
     */
    private int contextDestroyedCount = 0;

    /**
     * The status of the servlet context as seen from the events received.
     */
    private ServletContextStatusEnum contextStatus =
        ServletContextStatusEnum.NOT_YET_INITIALIZED;

    /**
     * The listener to which each received event is passed on, or null.
     */
    private ServletContextListener chainedListener = null;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // Copying from a fresh instance restores the initializer defaults: zero counts,
        // NOT_YET_INITIALIZED status and no chained listener. It also resets the inherited state.
        copyFrom(new ServletContextListenerState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The servlet context and the chained listener are copied by
     * reference.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        // Copying from itself changes nothing, so it returns before validation and before any
        // locking.
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final ServletContextListenerState state =
            ClassUtilities.castKnownInstance(
                ServletContextListenerState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                // The inherited fields are copied under both locks, so they come from the same
                // view as the counts and status.
                super.copyFrom(other);
                servletContext = state.getServletContext();
                // The counts and status are copied together under both locks, so a state never
                // ends up with counts from one moment and status from another.
                contextInitializedCount = state.getContextInitializedCount();
                contextDestroyedCount = state.getContextDestroyedCount();
                contextStatus = state.getContextStatus();
                chainedListener = state.getChainedListener();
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
        final ServletContextListenerState state =
            (ServletContextListenerState) other;
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                synchronized (this) {
                    synchronized (state) {
                        if (!super.internalEquals(other)) {
                            return false;
                        }
                        // Context and listener are compared by identity, matching copyFrom.
                        if (servletContext != state.servletContext) {
                            return false;
                        }
                        if (contextInitializedCount
                                != state.contextInitializedCount) {
                            return false;
                        }
                        if (contextDestroyedCount
                                != state.contextDestroyedCount) {
                            return false;
                        }
                        if (contextStatus != state.contextStatus) {
                            return false;
                        }
                        if (chainedListener != state.chainedListener) {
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
        // The context and listener are hashed by identity to match internalEquals. An unset one
        // contributes System.identityHashCode(null), which is 0.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            System.identityHashCode(servletContext), contextInitializedCount,
            contextDestroyedCount, contextStatus,
            System.identityHashCode(chainedListener));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        // Overridden only to hold this object's lock while the inherited text is built.
        return super.toString();
    }

    /**
     * Sets the servlet context in which the listener was configured.
     *
     * @param newServletContext the servlet context, or null to unset it.
     */
    public synchronized void setServletContext(
            ServletContext newServletContext) {
        servletContext = newServletContext;
    }

    /**
     * Returns the servlet context in which the listener was configured.
     *
     * @return the servlet context, or null if not set.
     */
    public synchronized ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Records a {@code contextInitialized} event: the count goes up and the
     * status becomes {@link ServletContextStatusEnum#NORMAL}. The event is
     * then passed on to any chained listener.
     *
     * @param event the received event, or null. A null event records
     * nothing but is still passed on.
     */
    public synchronized void contextInitialized(ServletContextEvent event) {
        if (event != null) {
            // The count is a plain int. After Integer.MAX_VALUE events, the next increment wraps
            // it to a negative value.
            ++contextInitializedCount;
            // The status becomes NORMAL whatever it was before, even DESTROYED. For example, the
            // events initialized, destroyed, initialized leave counts of 2 and 1 with status
            // NORMAL.
            contextStatus = ServletContextStatusEnum.NORMAL;
        }
        if (chainedListener != null) {
            // The chained listener is called while this state's lock is held, after the count and
            // status have been updated. A null event is passed on as it is.
            chainedListener.contextInitialized(event);
        }
    }

    /**
     * Records a {@code contextDestroyed} event: the count goes up and the
     * status becomes {@link ServletContextStatusEnum#DESTROYED}. The event is
     * then passed on to any chained listener.
     *
     * @param event the received event, or null. A null event records
     * nothing but is still passed on.
     */
    public synchronized void contextDestroyed(ServletContextEvent event) {
        if (event != null) {
            ++contextDestroyedCount;
            // No prior contextInitialized is required. A lone contextDestroyed leaves counts of 0
            // and 1 with status DESTROYED.
            contextStatus = ServletContextStatusEnum.DESTROYED;
        }
        if (chainedListener != null) {
            chainedListener.contextDestroyed(event);
        }
    }

    /**
     * Returns the number of {@code contextInitialized} events received.
     *
     * @return the count, initially 0.
     */
    public synchronized int getContextInitializedCount() {
        return contextInitializedCount;
    }

    /**
     * Returns the number of {@code contextDestroyed} events received.
     *
     * @return the count, initially 0.
     */
    public synchronized int getContextDestroyedCount() {
        return contextDestroyedCount;
    }

    /**
     * Returns the status of the servlet context as seen from the events
     * received.
     *
     * @return the status, initially
     * {@link ServletContextStatusEnum#NOT_YET_INITIALIZED}. Never null.
     */
    public synchronized ServletContextStatusEnum getContextStatus() {
        // The status reflects only the latest non-null event. The counts keep the full history.
        return contextStatus;
    }

    /**
     * Sets the listener to which each received event is passed on.
     *
     * @param newChainedListener the chained listener, or null for none.
     */
    public synchronized void setChainedListener(
            ServletContextListener newChainedListener) {
        chainedListener = newChainedListener;
    }

    /**
     * Returns the listener to which each received event is passed on.
     *
     * @return the chained listener, or null if not set.
     */
    public synchronized ServletContextListener getChainedListener() {
        return chainedListener;
    }
}
