package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.ServletConfigMimic;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.ServletMimic
 * ServletMimic}.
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
 * @see Servlet
 * @see ServletMimic
 * 
 * @see <c:package>com.solvadex.obmimic.mimic.servlet</c:package>
 */
public class ServletState extends AbstractServletMimicState {
	
    /**
     * The servlet's status.
     * 
     * @see #setStatus(ServletStatusEnum)
     */
    private ServletStatusEnum status = ServletStatusEnum.NOT_YET_INITIALIZED;
	
	/**
	 * The servlet's configuration.
	 */
	private ServletConfigMimic servletConfig = new ServletConfigMimic();

	/**
	 * The servlet's information.
	 */
	private String servletInformation = "";

    /**
     * Will an {@link IOException} or {@link UnavailableException} be thrown by
     * the servlet's {@link ServletMimic#service(ServletRequest,
     * ServletResponse) ServletMimic.service(request, response)} method?
     * 
     * @see #setIOExceptionRequired(boolean)
     * @see #isIOExceptionRequired()
     */
    private boolean ioExceptionRequired = false;
    
    /**
     * Will an {@link ServletException} be thrown by the servlet's {@link
     * ServletMimic#service(ServletRequest, ServletResponse)
     * ServletMimic.service(request, response)} method?
     * 
     * @see #setServletExceptionRequired(boolean)
     * @see #isServletExceptionRequired()
     */
    private boolean servletExceptionRequired = false;
    
	/**
	 * The number of times the servlet has been serviced.
	 */
	private int serviceCount = 0;

    /**
     * The servlet to chain to.
     */
    private Servlet chainedServlet = null;

    /**
     * Restores this servlet state to the state it had when it was first
     * constructed.
     */
    public synchronized void clear() {
    	// Copying from a freshly built instance resets every field, including the inherited state,
    	// through one path, so a field added to copyFrom is reset here too. The lock on this is
    	// taken before copyFrom takes the two locks in sorted order.
    	copyFrom(new ServletState());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(MimicState other) {
        // See the copyFrom() method for MimicState in the obmimic-core project
        // for general guidance on implementing this method.
        if (other == this)
            return;
        // The same-instance check comes first, so copying a state onto itself returns before
        // validation and before any lock is taken.
        validateCopyFromArgument(other);
        //
        final ServletState state = 
            ClassUtilities.castKnownInstance(ServletState.class, other);
        //
        // Sort objects to ensure state is locked in same order by other threads.
        AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        //
        synchronized (objects[0]) {
            // Both states are locked in the order given by sortIntoLockOrder. Two threads copying
            // a into b and b into a then take the locks in the same order and cannot deadlock.
            synchronized (objects[1]) {
                super.copyFrom(other);
                //
                status = state.getStatus();
                //
                if (state.getServletConfig() == null) {
                	// A null config in the source gives a null config here, matching
                	// setServletConfig, which also accepts null.
                	servletConfig = null;
                } else {
                	// A fresh ServletConfigMimic gets a copy of the other state's config, so the
                	// two states never share one config object. A later change to one state's
                	// config leaves the other unchanged.
                	servletConfig = new ServletConfigMimic();
                	servletConfig.getMimicState().copyFrom(
                		state.getServletConfig().getMimicState());
                }
                //
                servletInformation = state.getServletInformation();
                //
                ioExceptionRequired = state.isIOExceptionRequired();
                //
                servletExceptionRequired = state.isServletExceptionRequired();
                //
                serviceCount = state.getServiceCount();
                //
                chainedServlet = state.getChainedServlet();
                // Check for invalid testing exemption.
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }            
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean internalEquals(Object other) {
		// See the internalEquals() method for MimicState in the obmimic-core
		// project for general guidance on implementing this method.
		validateInternalEqualsArgument(other);
		//
		final ServletState state = (ServletState)other;
		// Sort objects to ensure state is locked in same order by other threads.
		AbstractMimicState[] objects = sortIntoLockOrder(this, state);
		//
		synchronized (objects[0]) {
			synchronized (objects[1]) {
				// The this and state locks are taken again inside the sorted pair. Both are
				// already held through objects[0] and objects[1], so these nested blocks re-enter
				// monitors that this thread already owns.
				synchronized (this) {
					synchronized (state) {
						if (!super.internalEquals(other))
							return false;
						//
						if (status != state.status)
							return false;
						//
						if ((servletConfig == null) || (state.servletConfig == null)) {
							// If either config is null, the two are equal only when both are null.
							// This avoids calling getMimicState on a null reference.
							if (servletConfig != state.servletConfig)
								return false;
						} else {
							// Configs are compared by the content of their mimic states, not by
							// identity, because copyFrom always builds a new ServletConfigMimic.
							if (!servletConfig.getMimicState().equals(
								state.servletConfig.getMimicState())) {
								return false;
							}
						}
						//
						if (!ObjectUtilities.equals(
							servletInformation, state.servletInformation))
						{
							// servletInformation can be null on either side, so the comparison
							// goes through ObjectUtilities.equals rather than String.equals.
							return false;
						}
						//
						if (ioExceptionRequired != state.ioExceptionRequired)
							return false;
						//
						if (servletExceptionRequired != state.servletExceptionRequired)
							return false;
						//
						if (serviceCount != state.serviceCount)
							return false;
						//
						if (chainedServlet != state.chainedServlet)
							return false;
						// Check for invalid testing exemption.
						TestUtilities.allowTestingOfExitDueToRuntimeException(0);
						// ioExceptionRequired and servletExceptionRequired are compared here and
						// used by hashCode as well.
						return true;
					}
				}
			}
		}
	}
	
    /**
     * Returns a hash code for the servlet state.
     * 
     * @return a hash code for the servlet state.
     * 
     * @see <c:package>com.solvadex.obcommon.lang</c:package>
     */
    @Override
    public synchronized int hashCode() {
		// hashCode uses the config's mimic state rather than the config object, because equality
		// compares configs by state content. A null config contributes null.
		final ServletConfigState servletConfigState = (servletConfig == null) ?
				null : servletConfig.getMimicState();
        // These fields must match the ones compared in internalEquals, so that equal states give
        // equal hash codes.
        return ObjectUtilities.calculateStandardHashCode(
			super.hashCode(), status, servletConfigState, servletInformation,
			ioExceptionRequired, servletExceptionRequired,
			serviceCount, chainedServlet);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void init(ServletConfig newServletConfig)
    										throws ServletException {
        // The status is set to INITIALIZATION_FAILED before any step that can throw. If
        // setServletConfig or the chained servlet's init throws, that status stays in place, and
        // NORMAL is set only after every step succeeds.
        setStatus(ServletStatusEnum.INITIALIZATION_FAILED);
        setServletConfig(newServletConfig);
        // Each init starts the count again from zero. For example, three service calls followed by
        // init leave getServiceCount at 0.
        serviceCount = 0;  // Reset count when servlet re-initialized.
        // The chained servlet is initialized with the caller's config, not the copy kept in this
        // state.
        if (getChainedServlet() != null)
            getChainedServlet().init(newServletConfig);
        setStatus(ServletStatusEnum.NORMAL);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void service(ServletRequest request,
    	ServletResponse response) throws IOException, ServletException {
        // Every service call sets the status to NORMAL, whatever it was before, even DESTROYED.
        setStatus(ServletStatusEnum.NORMAL);
        // The count goes up before the chained servlet is called, so the call is counted even if
        // the chained servlet throws.
        ++serviceCount;
        // The exception flags are not checked here, so this method never throws on their account.
        // Only the chained servlet can throw.
        if (getChainedServlet() != null)
            getChainedServlet().service(request, response);
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void destroy() {
        // The status becomes DESTROYED before the chained servlet is destroyed, so it is already
        // set even if the chained destroy throws. The service count is kept.
        setStatus(ServletStatusEnum.DESTROYED);
        if (getChainedServlet() != null)
            getChainedServlet().destroy();
    }

    /**
     * Sets the servlet's status.
     * 
     * @param newStatus the servlet's status.  Must not be null.
     * 
     * @throws NullArgumentException if <code>newStatus</code> is null.
     * 
     * @see #getStatus()
     */
    public synchronized void setStatus(ServletStatusEnum newStatus) {
        // A null status is rejected, so getStatus never returns null. The exception is logged at
        // FINE before it is thrown.
        if (newStatus == null) {
            NullArgumentException e = new NullArgumentException("newStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        status = newStatus;
    }
    
    /**
     * Returns the servlet's status.
     * 
     * @return the servlet's status.  Never null.
     * 
     * @see #setStatus(ServletStatusEnum)
     */
    public synchronized ServletStatusEnum getStatus() {
        return status;
    }
	
	/**
	 * Sets the servlet's configuration.
	 * 
	 * <p><code>newServletConfig</code> may be null.</p>
	 * 
	 * <p>If this method is called more than once, only the last <code>
	 * newServletConfig</code> argument specified is kept.  It replaces all
	 * previous <code>newServletConfig</code> arguments specified.</p>
	 * 
	 * @param newServletConfig the servlet's configuration.
	 * Can be null.
	 * 
	 * @see #getServletConfig()
	 */
	public synchronized void setServletConfig(ServletConfig newServletConfig)
	{
        // The caller's object is never kept. A new mimic is filled with a snapshot of its values
        // instead.
        if (newServletConfig == null)
        	servletConfig = null;
        else { 
        	servletConfig = new ServletConfigMimic();
        	// newServletConfig could be modified during copyFrom call.
        	synchronized (newServletConfig) {
        		// The lock on newServletConfig keeps other code that synchronizes on that object
        		// from changing it in the middle of the copy.
        		servletConfig.getMimicState().copyFrom(newServletConfig);
                // Check for invalid testing exemption. 
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        	}
        }
	}
	
	/**
	 * Returns the servlet's configuration.
	 * 
	 * <p>The user can modify the <code>ServletConfigMimic</code> returned by
	 * this method to set the values that are returned.</p>
	 * 
	 * @return the servlet's configuration, if any.  Can be null.
	 * 
	 * @see #setServletConfig(ServletConfig)
	 * @see ServletMimic
	 */
	public synchronized ServletConfigMimic getServletConfig() {
		// The live object is returned, not a copy, so a caller's changes show up directly in this
		// state.
		return servletConfig;
	}

    /**
     * Sets the servlet's information for
     * {@link ServletMimic#getServletInfo()}.
     * 
     * <p><code>newServletInformation</code> may be null, although the
     * <code>getServletInfo</code> method's documentation recommends that null
     * values in <code>newServletInformation</code> should not be used.</p>
     * 
     * @param newServletInformation the servlet's information.
     * Can be null.
     * 
     * @see #getServletInformation()
     */
    public synchronized void setServletInformation(String newServletInformation) {
        servletInformation = newServletInformation;
    }
    
    /**
     * <p>The value returned by this method is identical to the value set by the
     * last call to {@link #setServletInformation(String)
     * setServletInformation(newServletInformation)}.</p>
     * 
     * @return the servlet's information for
     * {@link ServletMimic#getServletInfo()}.  Can be null.
     * 
     * @see #setServletInformation(String)
     */
    public synchronized String getServletInformation() {
        return servletInformation;
    }

    /**
     * Sets whether an {@link IOException} or {@link UnavailableException} will
     * be thrown by the servlet's {@link ServletMimic#service(ServletRequest,
     * ServletResponse) ServletMimic.service(request, response)} method.
     * 
     * @param newIOExceptionRequired does an <code>IOException</code> or 
     * <code>UnavailableException</code> need to be thrown if the servlet is
     * serviced?
     * 
     * @see #isIOExceptionRequired()
     * @see #setServletExceptionRequired(boolean)
     */
    public synchronized void setIOExceptionRequired(boolean newIOExceptionRequired) {
        ioExceptionRequired = newIOExceptionRequired;
    }
    
    /**
     * Returns a flag indicating whether an {@link IOException} or {@link
     * UnavailableException} will be thrown by the servlet's {@link
     * ServletMimic#service(ServletRequest, ServletResponse)
     * ServletMimic.service(request, response)} method.
     * 
     * @return an <code>IOException</code> or <code>UnavailableException</code> 
     * throws flag.
     * 
     * @see #setIOExceptionRequired(boolean)
     */
    public synchronized boolean isIOExceptionRequired() {
        return ioExceptionRequired;
    }
    
    /**
     * Sets whether a {@link ServletException} will be thrown by the servlet's
     * {@link ServletMimic#service(ServletRequest, ServletResponse)
     * ServletMimic.service(request, response)} method.
     * 
     * @param newServletExceptionRequired does a <code>ServletException</code>
     * need to be thrown if the servlet is serviced?
     * 
     * @see #isServletExceptionRequired()
     * @see #setIOExceptionRequired(boolean)
     */
    public synchronized void setServletExceptionRequired(
    											boolean newServletExceptionRequired) {
        servletExceptionRequired = newServletExceptionRequired;
    }
    
    /**
     * Returns a flag indicating whether a {@link ServletException} will be
     * thrown by the servlet's {@link ServletMimic#service(ServletRequest,
     * ServletResponse) ServletMimic.service(request, response)} method.
     * 
     * @return a <code>ServletException</code> throws flag.
     * 
     * @see #setServletExceptionRequired(boolean)
     */
    public synchronized boolean isServletExceptionRequired() {
        return servletExceptionRequired;
    }
    
	/**
	 * Returns the number of times the servlet has been serviced.
	 * 
	 * <p>The servlet's service count is reset to zero if the servlet's {@link
	 * ServletMimic#init(ServletConfig) init(ServletConfig)} method is called.</p>
     * 
     * <p>If the servlet's {@link ServletMimic#destroy() destroy()} method is
     * called, the servlet's service count is not reset.</p>
	 * 
	 * @return the number of times the servlet has been serviced.
	 * 
	 * @see #getChainedServlet()
	 */
	public synchronized int getServiceCount() {
		return serviceCount;
	}

    /**
     * Sets the servlet to chain to.
     * 
     * <p>The <code>newChainedServlet</code> argument can be null to chain to
     * nothing.  This is the default and so this method only needs to be called
     * to change the chained servlet (from the default) or from a previous call
     * to this method.</p>
     * 
     * <p>If the servlet's {@link ServletMimic#init(ServletConfig)
     * init(ServletConfig)} method is called, the new chained servlet is
     * initialized.  If the servlet's {@link ServletMimic#destroy()} method is
     * called, the new chained servlet is destroyed.  If the servlet's {@link
     * ServletMimic#service(ServletRequest, ServletResponse)
     * service(ServletRequest, ServletResponse)} method is called, the new
     * chained servlet is serviced with the same <code>ServletRequest</code> and
     * <code>ServletResponse</code>.</p> 
     * 
     * @param newChainedServlet the servlet to chain to.  Can be null to chain
     * to nothing.
     * 
     * @see #getChainedServlet()
     */
    public synchronized void setChainedServlet(Servlet newChainedServlet) {
        // Only the reference is stored; the chained servlet is not copied. copyFrom and equals
        // also treat this field by identity.
        chainedServlet = newChainedServlet;
    }
    
    /**
     * Returns the servlet to chain to.
     * 
     * <p>If the last call to {@link #setChainedServlet(Servlet)} set a null
     * <code>newChainedServlet</code> argument, or if the servlet's chained
     * servlet has never been set, the value returned by this method is null
     * to indicate that the servlet doesn't chain to anything.</p> 
     * 
     * <p>This method always returns the servlet to chain to regardless of
     * whether the servlet has been initialized or any attempts have been made
     * to call methods on the servlet.</p>
     * 
     * @return the servlet to chain to.  Null if there is no servlet to chain 
     * to.
     * 
     * @see #setChainedServlet(Servlet)
     */
    public synchronized Servlet getChainedServlet() {
        return chainedServlet;
    }
    
}
