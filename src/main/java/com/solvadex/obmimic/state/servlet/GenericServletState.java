package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.GenericServletMimic
 * GenericServletMimic}.
 *
 * <p>The servlet configuration itself is kept by {@link GenericServlet}; this
 * state keeps the status, the servlet information, the service count, the
 * chained servlet and the forced-exception flags.</p>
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
 * @see GenericServlet
 */
public class GenericServletState extends AbstractServletMimicState {

    /**
     * The servlet's status.
     */
    private ServletStatusEnum status = ServletStatusEnum.NOT_YET_INITIALIZED;

    /**
     * The servlet's information, returned by {@code getServletInfo}.
     */
    private String servletInformation = "";

    /**
     * Will an {@link IOException} be thrown by the servlet's {@code service}
     * method?
     */
    private boolean ioExceptionRequired = false;

    /**
     * Will a {@link ServletException} be thrown by the servlet's
     * {@code service} method?
     */
    private boolean servletExceptionRequired = false;

    /**
     * The number of times the servlet has been serviced since it was last
     * initialized.
     */
    private int serviceCount = 0;

    /**
     * The servlet to chain to, or null.
     */
    private Servlet chainedServlet = null;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // Copying from a new instance resets every field, including the status and the service
        // count, through the same path as any other copy.
        copyFrom(new GenericServletState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The chained servlet is copied by reference.</p>
     */
    @Override
    public void copyFrom(MimicState other) {
        // Copying onto itself would change nothing, so validation and locking are skipped.
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final GenericServletState state =
            ClassUtilities.castKnownInstance(GenericServletState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        // Both states are locked in the order sortIntoLockOrder gives. Two threads copying in
        // opposite directions then cannot deadlock.
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                super.copyFrom(other);
                // The getters re-enter the other state's lock, which is already held, so they
                // cannot block.
                status = state.getStatus();
                // Strings are immutable, so sharing the reference cannot let either state change
                // the other.
                servletInformation = state.getServletInformation();
                ioExceptionRequired = state.isIOExceptionRequired();
                servletExceptionRequired = state.isServletExceptionRequired();
                serviceCount = state.getServiceCount();
                // Copied by reference, matching the identity comparison in internalEquals and the
                // identity hash code in hashCode.
                chainedServlet = state.getChainedServlet();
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
        final GenericServletState state = (GenericServletState) other;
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
                        if (!ObjectUtilities.equals(servletInformation,
                                state.servletInformation)) {
                            return false;
                        }
                        if (ioExceptionRequired != state.ioExceptionRequired) {
                            return false;
                        }
                        if (servletExceptionRequired
                                != state.servletExceptionRequired) {
                            return false;
                        }
                        if (serviceCount != state.serviceCount) {
                            return false;
                        }
                        // This is identity, so a state copied by copyFrom compares equal only
                        // while both states still hold the same servlet object.
                        if (chainedServlet != state.chainedServlet) {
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
        // identityHashCode keeps the hash consistent with internalEquals, which compares the
        // chained servlet by identity.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            status, servletInformation, ioExceptionRequired,
            servletExceptionRequired, serviceCount,
            System.identityHashCode(chainedServlet));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Records a call of the servlet's {@code init} method: resets the service
     * count and initializes any chained servlet with the caller's
     * configuration.
     *
     * <p>The status is {@link ServletStatusEnum#INITIALIZATION_FAILED} while
     * this runs, and becomes {@link ServletStatusEnum#NORMAL} only if every
     * step succeeds.</p>
     *
     * @param servletConfig the servlet configuration. Can be null.
     *
     * @throws ServletException if the chained servlet's {@code init} throws
     * it.
     */
    public synchronized void init(ServletConfig servletConfig)
            throws ServletException {
        // Set first so that a chained init that throws leaves the status at INITIALIZATION_FAILED.
        setStatus(ServletStatusEnum.INITIALIZATION_FAILED);
        // Reset before the chained init, so the count is zero even when that init fails.
        serviceCount = 0;
        if (chainedServlet != null) {
            // No configuration is stored in this state; the caller's object is passed straight on.
            chainedServlet.init(servletConfig);
        }
        // Reached only if the chained init returned normally.
        setStatus(ServletStatusEnum.NORMAL);
    }

    /**
     * Records a call of the servlet's {@code service} method and passes the
     * call on to any chained servlet.
     *
     * @param request the request.
     * @param response the response.
     *
     * @throws IOException if the chained servlet throws it.
     * @throws ServletException if the chained servlet throws it.
     */
    public synchronized void service(ServletRequest request,
            ServletResponse response) throws IOException, ServletException {
        // Any call marks the servlet NORMAL, whatever its previous status, including DESTROYED.
        setStatus(ServletStatusEnum.NORMAL);
        // Counted before the chained call, so it counts even if that call throws.
        ++serviceCount;
        // Without a chained servlet, the call is only counted.
        if (chainedServlet != null) {
            chainedServlet.service(request, response);
        }
    }

    /**
     * Records a call of the servlet's {@code destroy} method and destroys any
     * chained servlet. The service count is kept.
     */
    public synchronized void destroy() {
        // Set before the chained servlet is destroyed, so the status reads DESTROYED even if that
        // call throws a runtime exception.
        setStatus(ServletStatusEnum.DESTROYED);
        if (chainedServlet != null) {
            chainedServlet.destroy();
        }
    }

    /**
     * Sets the servlet's status.
     *
     * @param newStatus the servlet's status. Must not be null.
     *
     * @throws NullArgumentException if {@code newStatus} is null.
     */
    public synchronized void setStatus(ServletStatusEnum newStatus) {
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
     * Returns the servlet's status.
     *
     * @return the servlet's status. Never null.
     */
    public synchronized ServletStatusEnum getStatus() {
        return status;
    }

    /**
     * Sets the servlet's information returned by {@code getServletInfo}.
     *
     * @param newServletInformation the servlet's information. Can be null.
     */
    public synchronized void setServletInformation(
            String newServletInformation) {
        // Null is accepted and kept as it is, so getServletInformation can return null.
        servletInformation = newServletInformation;
    }

    /**
     * Returns the servlet's information returned by {@code getServletInfo}.
     *
     * @return the servlet's information. Can be null.
     */
    public synchronized String getServletInformation() {
        return servletInformation;
    }

    /**
     * Sets whether an {@link IOException} will be thrown by the servlet's
     * {@code service} method.
     *
     * @param newIOExceptionRequired true if an {@code IOException} is to be
     * thrown.
     */
    public synchronized void setIOExceptionRequired(
            boolean newIOExceptionRequired) {
        ioExceptionRequired = newIOExceptionRequired;
    }

    /**
     * Returns whether an {@link IOException} will be thrown by the servlet's
     * {@code service} method.
     *
     * @return the {@code IOException} throws flag.
     */
    public synchronized boolean isIOExceptionRequired() {
        return ioExceptionRequired;
    }

    /**
     * Sets whether a {@link ServletException} will be thrown by the servlet's
     * {@code service} method.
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
     * servlet's {@code service} method.
     *
     * @return the {@code ServletException} throws flag.
     */
    public synchronized boolean isServletExceptionRequired() {
        return servletExceptionRequired;
    }

    /**
     * Returns the number of times the servlet has been serviced since it was
     * last initialized.
     *
     * @return the service count.
     */
    public synchronized int getServiceCount() {
        return serviceCount;
    }

    /**
     * Sets the servlet to chain to: it is initialized, serviced and destroyed
     * along with this servlet.
     *
     * @param newChainedServlet the servlet to chain to, or null for none.
     */
    public synchronized void setChainedServlet(Servlet newChainedServlet) {
        chainedServlet = newChainedServlet;
    }

    /**
     * Returns the servlet to chain to.
     *
     * @return the chained servlet, or null if there is none.
     */
    public synchronized Servlet getChainedServlet() {
        return chainedServlet;
    }
}
