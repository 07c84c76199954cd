package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.core.UnsupportedStandardCharsetException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obcommon.util.URLEncodingUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.Filters;
import com.solvadex.obmimic.substate.servlet.ServletContainer;
import com.solvadex.obmimic.substate.servlet.ServletContextAttributeListeners;
import com.solvadex.obmimic.substate.servlet.ServletContextListeners;
import com.solvadex.obmimic.substate.servlet.ServletContexts;
import com.solvadex.obmimic.substate.servlet.ServletLog;
import com.solvadex.obmimic.substate.servlet.ServletRequestAttributeListeners;
import com.solvadex.obmimic.substate.servlet.ServletRequestListeners;
import com.solvadex.obmimic.substate.servlet.Servlets;
import com.solvadex.obmimic.substate.servlet.WebAppConfig;
import com.solvadex.obmimic.substate.servlet.WebAppResources;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionAttributeListeners;
import com.solvadex.obmimic.substate.servlet.http.HttpSessionListeners;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.ServletContextStateContextPathChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletContextStateListener;
import com.solvadex.obmimic.support.servlet.ServletContextStatusEnum;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Holds the simulated state of one servlet context. The mutable parts live in substate objects
 * that are final and are overwritten in place by copyFrom. Only the container, context path and
 * status references can be replaced.
 */
public class ServletContextState extends AbstractServletMimicState {
	private static AtomicInteger defaultContextPathId = new AtomicInteger(0);
	
	private ServletContainer container;
	
	private String contextPath;
	
	private final WebAppConfig webAppConfig;
	
	private final Filters filters;
	
	private final Servlets servlets;
	
	private final WebAppResources webAppResources;
	
	private ServletContextStatusEnum status;
	
	private final ServletLog servletLog;
	
	private final Attributes attributes;
	
	private final ServletContexts accessibleContexts;
	
	/* ---------- Servlet listeners ---------- */
	
	private final ServletContextListeners contextListeners;
	
	private final ServletContextAttributeListeners contextAttributeListeners;
	
	private final ServletRequestListeners requestListeners;
	
	private final ServletRequestAttributeListeners requestAttributeListeners;
	
	/* ---------- HTTP servlet listeners ---------- */
	
	private final HttpSessionListeners sessionListeners;
	
	private final HttpSessionAttributeListeners sessionAttributeListeners;
	
	/* ---------- internal listeners ---------- */
	
	private final Map<ServletContextStateListener,Object> weakServletContextStateListeners;
	
	/* ---------- construction ---------- */
	
	/**
	 * Create a new empty {@link ServletContextState} object with a <i>default</i> context path.
	 * <p>
	 * This constructor allocates a <i>default</i> context path string of the form "/contextpath-<i>integerN</i>" where
	 * <i>integerN</i> is an integer that increments from 1 each time this constructor is called.
	 * </p>
	 */
	public ServletContextState() {
		// Each call consumes one number from the shared default path sequence, even if the
		// instance is later given another path.
		this(allocateDefaultContextPath());
	}
	
	public ServletContextState(String contextPath) {
		// Null is rejected here explicitly, before validateContextPathArgument is reached.
		if (contextPath == null) {
			NullArgumentException e = new NullArgumentException("contextPath");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		// Validation runs only after the null check and before any field is set, so a rejected
		// path leaves no partly built object.
		RelativePathUtilities.validateContextPathArgument(contextPath);
		
		this.container = new ServletContainer();
		this.contextPath = contextPath;
		this.webAppConfig = new WebAppConfig();
		this.filters = new Filters();
		this.servlets = new Servlets();
		this.webAppResources = new WebAppResources();
		this.status = ServletContextStatusEnum.NOT_YET_INITIALIZED;
		this.servletLog = new ServletLog();
		this.attributes = new Attributes();
		this.accessibleContexts = new ServletContexts();
		this.contextListeners = new ServletContextListeners();
		this.contextAttributeListeners = new ServletContextAttributeListeners();
		this.requestListeners = new ServletRequestListeners();
		this.requestAttributeListeners = new ServletRequestAttributeListeners();
		this.sessionListeners = new HttpSessionListeners();
		this.sessionAttributeListeners = new HttpSessionAttributeListeners();
		// Keys are held weakly, so a listener that nothing else references can vanish without
		// being removed. The map is wrapped in synchronizedMap because WeakHashMap is not
		// thread-safe; only the key set is used and every value is null.
		this.weakServletContextStateListeners = Collections.synchronizedMap(new WeakHashMap<>());
	}
	
	protected static String allocateDefaultContextPath() {
		// incrementAndGet makes the first path "/contextpath-1", then "/contextpath-2" and so on.
		// It is atomic, so concurrent constructions never get the same number. The counter is
		// static and shared by every instance in the class loader.
		return "/contextpath-" + defaultContextPathId.incrementAndGet();
	}
	
	/**
	 * Reset/restart the default context path number sequence to 1.
	 */
	protected static final void resetDefaultContextPath() {
		// Setting the counter to 0 makes the next allocated path "/contextpath-1" again, so paths
		// already handed out can be repeated after a reset.
		defaultContextPathId.set(0);
	}
	
	/**
	 * Clear the state.
	 * <p>
	 * This method is equivalent to "<code>state.copyFrom(new {@link ServletContextState}())</code>".
	 * </p>
	 */
	public void clear() {
		// A freshly built state takes a new default context path, so each clear() advances the
		// shared counter. For example, after two no-argument constructions a clear() sets the path
		// to "/contextpath-3". Copying also notifies listeners of the path change.
		copyFrom(new ServletContextState());  // IDEA: Optimise this (e.g. avoid re-setting container, attributes, listeners?).
	}
	
	/**
	 * Overwrite the state with a copy of the state from another {@link MimicState} object.
	 * <p>
	 * After copying, the {@link #notifyContextPathChanged() notifyContextPathChanged()} method is called to notify
	 * interested code (e.g. associated objects) of the possibly changed context path.
	 * </p>
	 * 
	 * @param other the {@link MimicState} object to copy the state from
	 */
	@Override
	public void copyFrom(MimicState other) {
		validateCopyFromArgument(other);
		
		// Copying from itself is skipped entirely, so no copying work happens and no context path
		// notification is sent.
		if (other != this) {
			super.copyFrom(other);
			// validateCopyFromArgument has already run, so the cast is expected to succeed for any
			// argument that got this far.
			ServletContextState state = ClassUtilities.castKnownInstance(ServletContextState.class, other);
			
			// The other state's container object is not shared: it is copied into a new container,
			// so a container that setContainer shared with other contexts is left as it was.
			this.container = new ServletContainer();
			this.container.copyFrom(state.getContainer());
			this.contextPath = state.getContextPath();
			this.webAppConfig.copyFrom(state.getWebAppConfig());
			this.filters.copyFrom(state.getFilters());
			this.servlets.copyFrom(state.getServlets());
			this.webAppResources.copyFrom(state.getWebAppResources());
			this.status = state.getStatus();
			this.servletLog.copyFrom(state.getServletLog());
			this.attributes.copyFrom(state.getAttributes());
			this.accessibleContexts.copyFrom(state.getAccessibleContexts());
			this.contextListeners.copyFrom(state.getContextListeners());
			this.contextAttributeListeners.copyFrom(state.getContextAttributeListeners());
			this.requestListeners.copyFrom(state.getRequestListeners());
			this.requestAttributeListeners.copyFrom(state.getRequestAttributeListeners());
			this.sessionListeners.copyFrom(state.getSessionListeners());
			this.sessionAttributeListeners.copyFrom(state.getSessionAttributeListeners());
			
			// Listeners are notified only after every field has been copied, so a callback reading
			// this state sees the new context path together with the rest of the copied state. The
			// weak listener map itself is never copied: each state keeps its own listeners.
			notifyContextPathChanged();
		}
	}
	
	@Override
	protected boolean internalEquals(Object other) {
		// The superclass check runs first, which is what makes the cast below sound.
		if (!super.internalEquals(other)) {
			return false;
		}
		ServletContextState state = (ServletContextState)other;
		
		/* NB: accessibleContexts, filters, servlets and the listeners are not compared. */
		
		if (!this.container.equals(state.container)) {
			return false;
		}
		if (!this.contextPath.equals(state.contextPath)) {
			return false;
		}
		if (!this.webAppConfig.equals(state.webAppConfig)) {
			return false;
		}
		if (!this.webAppResources.equals(state.webAppResources)) {
			return false;
		}
		// Status is an enum, so comparing by identity is enough.
		if (this.status != state.status) {
			return false;
		}
		if (!this.servletLog.equals(state.servletLog)) {
			return false;
		}
		if (!this.attributes.equals(state.attributes)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		/* NB: Uses the same fields as internalEquals(). */
		return ObjectUtilities.calculateStandardHashCode(super.hashCode(), container, contextPath, webAppConfig,
				webAppResources, status, servletLog, attributes);
	}
	
	@Override
	public String toString() {
		// Only the display name is shown, so states that differ in other fields can print the same
		// text.
		return super.toString() + "{"
				+ TextUtilities.SINGLE_SPACE
				+ TextUtilities.wrapStringWithQuotes(webAppConfig.getDisplayName())
				+ TextUtilities.SINGLE_SPACE
				+ "}";
	}
	
	/* ---------- servlet container ---------- */
	
	/**
	 * Get the servlet container associated with the servlet context.
	 * 
	 * @return the servlet container
	 * 
	 * @see #getContextPath() getContextPath()
	 */
	public ServletContainer getContainer() {
		return this.container;
	}
	
	/**
	 * Set the servlet container associated with the servlet context.
	 * 
	 * @param newContainer the new servlet container to associate with the servlet context (must be non-null)
	 * 
	 * @throws NullArgumentException if <code>newContainer</code> is <code>null</code>
	 */
	public void setContainer(ServletContainer newContainer) {
		if (newContainer == null) {
			NullArgumentException e = new NullArgumentException("newContainer");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		// The given container is stored by reference, not copied. Later changes to it through
		// other holders are seen here.
		this.container = newContainer;
	}
	
	/* ---------- context path ---------- */
	
	/**
	 * Set the context path of the servlet context within the container.
	 * <p>
	 * After the context path is set, the {@link #notifyContextPathChanged() notifyContextPathChanged()} method is
	 * called to notify interested code (e.g. associated objects) that the context path has been changed.
	 * </p>
	 * 
	 * @param newContextPath the new context path for the servlet context (must be valid and non-null)
	 * 
	 * @throws NullArgumentException if <code>newContextPath</code> is <code>null</code>
	 * 
	 * @see #getContextPath() getContextPath()
	 * @see ServletContainer
	 */
	public void setContextPath(String newContextPath) {
		if (newContextPath == null) {
			NullArgumentException e = new NullArgumentException("newContextPath");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		// The path is validated before it is stored, so an invalid path leaves the old one in
		// place and no listeners are notified.
		RelativePathUtilities.validateContextPathArgument(newContextPath);
		
		this.contextPath = newContextPath;
		// Listeners are notified on every successful call, even when the new path equals the old
		// one.
		notifyContextPathChanged();
	}
	
	/**
	 * Get the context path of the servlet context within the container.
	 * <p>
	 * This method returns a <i>decoded</i> context path (i.e. <i>not</i> a URL/URI-encoded context path).
	 * </p>
	 * 
	 * @return the context path
	 * 
	 * @see #setContextPath(String) setContextPath()
	 * @see ServletContainer
	 */
	public String getContextPath() {
		return this.contextPath;
	}
	
	/**
	 * Get the context path of the servlet context within the container, URL-encoded for inclusion in a URL/URI.
	 * <p>
	 * This method uses {@link URLEncodingUtilities#urlEncodePath(String, String) URLEncodingUtilities.urlEncodePath(getContextPath(), "US-ASCII")}
	 * to encode the context path returned by {@link #getContextPath() getContextPath()}.
	 * </p>
	 * 
	 * @return the URL/URI-encoded context path
	 * 
	 * @throws UnsupportedStandardCharsetException (a <code>RuntimeException</code>) If the platform does not support
	 *         the "US-ASCII" character set. The exception is logged and includes the original
	 *         <code>UnsupportedEncodingException</code> as the cause.
	 * 
	 * @see #getContextPath() getContextPath()
	 * @see "Obcommon: URLEncodingUtilities"
	 */
	public String getUrlEncodedContextPath() {
		try {
			// "US-ASCII" is one of the charsets every Java platform must support, so the catch
			// branch below is not expected to run in practice.
			return URLEncodingUtilities.urlEncodePath(getContextPath(), "US-ASCII");
		}
		catch (UnsupportedEncodingException e) {
			LoggingUtilities.logCatch(e, Level.FINE);
			// The checked exception is wrapped in a runtime exception with the original as its
			// cause, so callers need no throws clause.
			UnsupportedStandardCharsetException e1 = new UnsupportedStandardCharsetException("US-ASCII", e);
			LoggingUtilities.logThrow(e1, Level.FINE);
			throw e1;
		}
	}
	
	/* ---------- web application configuration ---------- */
	
	/**
	 * Get the web application configuration for the servlet context.
	 * 
	 * @return the web application configuration
	 * 
	 * @see #getFilters() getFilters()
	 * @see #getServlets() getServlets()
	 */
	public WebAppConfig getWebAppConfig() {
		return this.webAppConfig;
	}
	
	/**
	 * Get the filters registered with the servlet context.
	 * 
	 * @return the filters
	 * 
	 * @see #getWebAppConfig() getWebAppConfig()
	 */
	public Filters getFilters() {
		return this.filters;
	}
	
	/**
	 * Get the servlets registered with the servlet context.
	 * 
	 * @return the servlets
	 * 
	 * @see #getWebAppConfig() getWebAppConfig()
	 */
	public Servlets getServlets() {
		return this.servlets;
	}
	
	/**
	 * Get the web application resources for the servlet context.
	 * 
	 * @return the web application resources
	 * 
	 * @see #getFilters() getFilters()
	 * @see #getServlets() getServlets()
	 */
	public WebAppResources getWebAppResources() {
		return this.webAppResources;
	}
	
	/* ---------- status ---------- */
	
	/**
	 * Set the status of the servlet context's web application.
	 * 
	 * @param newStatus the new status
	 * 
	 * @throws NullArgumentException if <code>newStatus</code> is <code>null</code>
	 * 
	 * @see #getStatus() getStatus()
	 */
	public void setStatus(ServletContextStatusEnum newStatus) {
		if (newStatus == null) {
			NullArgumentException e = new NullArgumentException("newStatus");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		// Any status value may be set here; this method does not check which transitions between
		// statuses are allowed.
		this.status = newStatus;
	}
	
	/**
	 * Get the status of the servlet context's web application.
	 * 
	 * @return the status
	 * 
	 * @see #setStatus(ServletContextStatusEnum) setStatus()
	 */
	public ServletContextStatusEnum getStatus() {
		return this.status;
	}
	
	/* ---------- servlet log ---------- */
	
	/**
	 * Get the servlet log that records calls to the servlet context's log() methods.
	 * 
	 * @return the servlet log
	 * 
	 * @see javax.servlet.GenericServlet#log(String) GenericServlet.log(String msg)
	 * @see javax.servlet.GenericServlet#log(String, Throwable) GenericServlet.log(String message, Throwable t)
	 * @see javax.servlet.ServletContext#log(String) ServletContext.log(String message)
	 * @see javax.servlet.ServletContext#log(String, Throwable) ServletContext.log(String message, Throwable t)
	 */
	public ServletLog getServletLog() {
		return this.servletLog;
	}
	
	/* ---------- attributes ---------- */
	
	/**
	 * Get the set of attributes associated with the servlet context.
	 * 
	 * @return the set of attributes
	 * 
	 * @see javax.servlet.ServletContext#getAttribute(String) ServletContext.getAttribute(String name)
	 * @see javax.servlet.ServletContext#getAttributeNames() ServletContext.getAttributeNames()
	 * @see javax.servlet.ServletContext#removeAttribute(String) ServletContext.removeAttribute(String name)
	 * @see javax.servlet.ServletContext#setAttribute(String, Object) ServletContext.setAttribute(String name, Object object)
	 */
	public Attributes getAttributes() {
		return this.attributes;
	}
	
	/* ---------- accessible contexts ---------- */
	
	/**
	 * Get the set of servlet contexts accessible from this servlet context.
	 * 
	 * @return the set of accessible servlet contexts
	 * 
	 * @see javax.servlet.ServletContext#getContext(String) ServletContext.getContext(String uripath)
	 */
	public ServletContexts getAccessibleContexts() {
		return this.accessibleContexts;
	}
	
	/* ---------- servlet context listeners ---------- */
	
	/**
	 * Get the set of servlet context listeners associated with the servlet context.
	 * 
	 * @return the set of servlet context listeners
	 * 
	 * @see javax.servlet.ServletContext#addListener(Class) ServletContext.addListener(Class<? extends EventListener> listenerClass)
	 * @see javax.servlet.ServletContext#addListener(EventListener) ServletContext.addListener(T t)
	 * @see javax.servlet.ServletContext#addListener(String) ServletContext.addListener(String className)
	 * @see javax.servlet.ServletContextListener (a high-level description)
	 * @see javax.servlet.ServletContextEvent (a high-level description)
	 */
	public ServletContextListeners getContextListeners() {
		return this.contextListeners;
	}
	
	/* ---------- servlet context attribute listeners ---------- */
	
	/**
	 * Get the set of servlet context <i>attribute</i> listeners associated with the servlet context.
	 * 
	 * @return the set of servlet context attribute listeners
	 * 
	 * @see javax.servlet.ServletContext#addListener(Class) ServletContext.addListener(Class<? extends EventListener> listenerClass)
	 * @see javax.servlet.ServletContext#addListener(EventListener) ServletContext.addListener(T t)
	 * @see javax.servlet.ServletContext#addListener(String) ServletContext.addListener(String className)
	 * @see javax.servlet.ServletContextAttributeListener (a high-level description)
	 * @see javax.servlet.ServletContextAttributeEvent (a high-level description)
	 */
	public ServletContextAttributeListeners getContextAttributeListeners() {
		return this.contextAttributeListeners;
	}
	
	/* ---------- servlet request listeners ---------- */
	
	/**
	 * Get the set of servlet request listeners associated with the servlet context.
	 * 
	 * @return the set of servlet request listeners
	 * 
	 * @see javax.servlet.ServletContext#addListener(Class) ServletContext.addListener(Class<? extends EventListener> listenerClass)
	 * @see javax.servlet.ServletContext#addListener(EventListener) ServletContext.addListener(T t)
	 * @see javax.servlet.ServletContext#addListener(String) ServletContext.addListener(String className)
	 * @see javax.servlet.ServletRequestListener (a high-level description)
	 * @see javax.servlet.ServletRequestEvent (a high-level description)
	 */
	public ServletRequestListeners getRequestListeners() {
		return this.requestListeners;
	}
	
	/* ---------- servlet request attribute listeners ---------- */
	
	/**
	 * Get the set of servlet request <i>attribute</i> listeners associated with the servlet context.
	 * 
	 * @return the set of servlet request attribute listeners
	 * 
	 * @see javax.servlet.ServletContext#addListener(Class) ServletContext.addListener(Class<? extends EventListener> listenerClass)
	 * @see javax.servlet.ServletContext#addListener(EventListener) ServletContext.addListener(T t)
	 * @see javax.servlet.ServletContext#addListener(String) ServletContext.addListener(String className)
	 * @see javax.servlet.ServletRequestAttributeListener (a high-level description)
	 * @see javax.servlet.ServletRequestAttributeEvent (a high-level description)
	 */
	public ServletRequestAttributeListeners getRequestAttributeListeners() {
		return this.requestAttributeListeners;
	}
	
	/* ---------- HTTP session listeners ---------- */
	
	/**
	 * Get the set of HTTP session listeners associated with the servlet context.
	 * 
	 * @return the set of HTTP session listeners
	 * 
	 * @see javax.servlet.ServletContext#addListener(Class) ServletContext.addListener(Class<? extends EventListener> listenerClass)
	 * @see javax.servlet.ServletContext#addListener(EventListener) ServletContext.addListener(T t)
	 * @see javax.servlet.ServletContext#addListener(String) ServletContext.addListener(String className)
	 * @see javax.servlet.http.HttpSessionListener (a high-level description)
	 * @see javax.servlet.http.HttpSessionEvent (a high-level description)
	 */
	public HttpSessionListeners getSessionListeners() {
		return this.sessionListeners;
	}
	
	/* ---------- HTTP session attribute listeners ---------- */
	
	/**
	 * Get the set of HTTP session <i>attribute</i> listeners associated with the servlet context.
	 * 
	 * @return the set of HTTP session attribute listeners
	 * 
	 * @see javax.servlet.ServletContext#addListener(Class) ServletContext.addListener(Class<? extends EventListener> listenerClass)
	 * @see javax.servlet.ServletContext#addListener(EventListener) ServletContext.addListener(T t)
	 * @see javax.servlet.ServletContext#addListener(String) ServletContext.addListener(String className)
	 * @see javax.servlet.http.HttpSessionAttributeListener (a high-level description)
	 * @see javax.servlet.http.HttpSessionBindingEvent (a high-level description)
	 */
	public HttpSessionAttributeListeners getSessionAttributeListeners() {
		return this.sessionAttributeListeners;
	}
	
	/* ---------- ServletContextStateListener ---------- */
	
	/**
	 * Add a weak reference to an object that will implement callback methods to be notified of servlet context state
	 * changes.
	 * 
	 * @param listener the listener to add (must be non-null)
	 * 
	 * @throws NullArgumentException if <code>listener</code> is <code>null</code>
	 * 
	 * @see ServletContextStateListener
	 * @see #removeServletContextStateListener(ServletContextStateListener) removeServletContextStateListener()
	 */
	public void addWeakServletContextStateListener(ServletContextStateListener listener) {
		if (listener == null) {
			NullArgumentException e = new NullArgumentException("listener");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		/* NB: Adding a listener that is already present has no further effect. */
		this.weakServletContextStateListeners.put(listener, null);  // (The value is unused.)
	}
	
	/**
	 * Remove a servlet context state listener.
	 * 
	 * @param listener the listener to remove (must be non-null)
	 * 
	 * @throws NullArgumentException if <code>listener</code> is <code>null</code>
	 * 
	 * @see ServletContextStateListener
	 * @see #addWeakServletContextStateListener(ServletContextStateListener) addWeakServletContextStateListener()
	 */
	public void removeServletContextStateListener(ServletContextStateListener listener) {
		if (listener == null) {
			NullArgumentException e = new NullArgumentException("listener");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		/* NB: Removing a listener that is not present does nothing. */
		this.weakServletContextStateListeners.remove(listener);
	}
	
	/**
	 * Remove all servlet context state listeners.
	 * 
	 * @see ServletContextStateListener
	 * @see #removeServletContextStateListener(ServletContextStateListener) removeServletContextStateListener()
	 */
	public void removeAllServletContextStateListeners() {
		// After this, notifyContextPathChanged reaches no one until listeners are registered
		// again.
		this.weakServletContextStateListeners.clear();
	}
	
	/* ---------- notifications ---------- */
	
	/**
	 * Notify all registered servlet context state listeners that the context path has changed.
	 */
	protected void notifyContextPathChanged() {
		// A single event object is built and passed to every listener in this round of
		// notification.
		ServletContextStateContextPathChangedEvent event = new ServletContextStateContextPathChangedEvent(this);
		// Iteration must hold the map's own lock, because Collections.synchronizedMap only guards
		// single calls; without it a concurrent add or remove during the loop can throw
		// ConcurrentModificationException. A listener that registers or removes listeners on this
		// state from inside its callback runs on the same thread, so the lock does not stop it,
		// and the iteration can still fail.
		synchronized(weakServletContextStateListeners) {
			for (ServletContextStateListener listener : weakServletContextStateListeners.keySet()) {
				listener.contextPathChanged(event);
			}
			// The keySet view is read only while the lock is held.
			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
		}
	}
	
	/* ---------- unit and other automatic test support methods ---------- */
	
	protected Set<ServletContextStateListener> getServletContextStateListeners() {
		// The listener set is snapshotted into a new HashSet under the lock, so the caller gets a
		// stable, unmodifiable view. Later registrations, or keys dropped by the weak map, do not
		// change it.
		Set<ServletContextStateListener> listeners;
		synchronized(weakServletContextStateListeners) {
			// The copy is taken while the lock is held, so a concurrent add or remove cannot
			// change the set halfway through.
			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
			listeners = Collections.unmodifiableSet(new HashSet<ServletContextStateListener>(
					weakServletContextStateListeners.keySet()));
		}
		return listeners;
	}
	
	public boolean checkServletContextStateListeners(Set<ServletContextStateListener> expectedListeners) {
		// Null is rejected rather than treated as an empty set.
		if (expectedListeners == null) {
			NullArgumentException e = new NullArgumentException("expectedListeners");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		boolean passed;
		synchronized(weakServletContextStateListeners) {
			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
			// This compares against the live key set while locked. The result depends on which
			// weakly held listeners are still reachable at this moment.
			passed = this.weakServletContextStateListeners.keySet().equals(expectedListeners);
		}
		return passed;
	}
}
