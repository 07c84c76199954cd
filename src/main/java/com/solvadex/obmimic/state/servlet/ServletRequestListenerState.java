package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletRequestStatusEnum;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * Mimic state for an emulated {@link ServletRequestListener} instance.
 * 
 * <p>
 * An instance of this class is intended for the state of a single
 * {@link ServletRequestListener}.
 * </p>
 */
public class ServletRequestListenerState
  extends AbstractServletMimicState {

  /**
   * The {@link ServletContext} that initialized the
   * {@link ServletRequestListener}, or {@code null} if not set.
   */
  private ServletContext servletContext = null;

  /**
   * A map from each current {@link ServletRequest} to the number of times the
   * {@code requestInitialized(ServletRequestEvent)} method has been called for
   * that {@link ServletRequest}.
   */
  private final IdentityHashMap<ServletRequest, Integer>
      requestInitializedCounts = new IdentityHashMap<ServletRequest, Integer>();

  /**
   * A map from each current {@link ServletRequest} to the number of times the
   * {@code requestDestroyed(ServletRequestEvent)} method has been called for
   * that {@link ServletRequest}.
   */
  private final IdentityHashMap<ServletRequest, Integer>
      requestDestroyedCounts = new IdentityHashMap<ServletRequest, Integer>();

  /**
   * A map from each current {@link ServletRequest} to its status.
   */
  private final
      IdentityHashMap<ServletRequest, ServletRequestStatusEnum> requestStatuses
      = new IdentityHashMap<ServletRequest, ServletRequestStatusEnum>();

  /**
   * The {@link ServletRequestListener} instance that should be called whenever
   * the {@code requestInitialized(ServletRequestEvent)} or
   * {@code requestDestroyed(ServletRequestEvent)} method is called, or
   * {@code null} if there is none.
   */
  private ServletRequestListener chainedListener = null;

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method clears all the state for the {@link ServletRequestListener} to
   * which this state belongs.
   * </p>
   * 
   * @obmimic.method.clear
   */
  public synchronized void clear() {

    // Simply copy over self with a new, clean instance...
    copyFrom(new ServletRequestListenerState());
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method is the same as the {@code copyFrom(MimicState)} method in
   * {@link AbstractMimicState}, except that in addition, any state relating to
   * the {@link #getChainedListener() chained listener} is copied directly from
   * the supplied instance, without copying the state of the chained listener.
   * </p>
   * 
   * @obmimic.method.copyFrom Additional to
   *   {@link AbstractMimicState#copyFrom(MimicState)}
   */
  @Override
  public void copyFrom(MimicState other) {

    // Do nothing if the two arguments refer to the same mimic object...
    if (other != this) {

      // Perform standard checks...
      validateCopyFromArgument(other);

      // Cast to a more specific type.
      ServletRequestListenerState
          state = ClassUtilities.castKnownInstance(
          ServletRequestListenerState.class, other);

      // Enforce locking order before copyFrom method chaining.
      AbstractMimicState[] states = sortIntoLockOrder(this, state);
      // Both locks are taken in the order given by sortIntoLockOrder, so two threads copying
      // between the same pair in opposite directions take them in the same order and cannot
      // deadlock.
      synchronized (states[0]) {
        synchronized (states[1]) {

          // Copy state from the superclass first.
          super.copyFrom(other);

          // Copy state specific to this class.
          servletContext = state.getServletContext();
          // Each map is cleared before putAll, so requests known only to this instance do not
          // survive the copy. The maps are identity-keyed, so only the same request objects match,
          // never requests that are merely equal.
          requestInitializedCounts.clear();
          requestInitializedCounts.putAll(state.requestInitializedCounts);
          requestDestroyedCounts.clear();
          requestDestroyedCounts.putAll(state.requestDestroyedCounts);
          requestStatuses.clear();
          requestStatuses.putAll(state.requestStatuses);
          // Only the reference to the chained listener is copied. Both instances then share one
          // listener and its state is not copied.
          chainedListener = state.getChainedListener();
          TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
      }
    }

    return;
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method overrides the protected {@code internalEquals(Object)} method
   * in {@link AbstractMimicState} to compare against another instance of this
   * class.
   * </p>
   * 
   * @obmimic.method.equals Additional to
   *   {@link AbstractMimicState#equals(Object)} method
   */
  @Override
  protected boolean internalEquals(Object other) {

    // Perform standard checks...
    validateInternalEqualsArgument(other);

    // Cast to a more specific type.
    ServletRequestListenerState
        state = (ServletRequestListenerState)other;

    // Enforce locking order before chaining to super method.
    AbstractMimicState[] states = sortIntoLockOrder(this, state);

    synchronized (states[0]) {
      synchronized (states[1]) {
        // These nested locks are on the same two objects already held in sorted order, so they
        // re-enter locks this thread already owns and add no new ordering.
        synchronized (this) {
          synchronized (state) {

            // Compare with super class.
            if (!super.internalEquals(other)) {
              return false;
            }

            // Compare state specific to this class.
            if (servletContext != state.servletContext) {
              return false;
            }
            // The set of current requests is built from both count maps. Once the two sets match,
            // a request missing from either map reads as count 0 and status NOT_YET_INITIALIZED in
            // both states.
            Set<ServletRequest> currentServletRequests
                = getCurrentServletRequests();
            // HashSet equality uses each request's own equals. This can differ from the identity
            // matching used by the maps when a ServletRequest overrides equals.
            if (!currentServletRequests.equals(
                state.getCurrentServletRequests())) {
              return false;
            }
            Iterator<ServletRequest> iterator
                = currentServletRequests.iterator();
            while (iterator.hasNext()) {
              ServletRequest servletRequest = iterator.next();
              if (getRequestInitializedCount(servletRequest)
                  != state.getRequestInitializedCount(servletRequest)) {
                return false;
              }
              if (getRequestDestroyedCount(servletRequest)
                  != state.getRequestDestroyedCount(servletRequest)) {
                return false;
              }
              if (getRequestStatus(servletRequest)
                  != state.getRequestStatus(servletRequest)) {
                return false;
              }
            }
            // Listener and context are compared by reference, matching copyFrom, which shares
            // these references rather than copying them.
            if (chainedListener != state.chainedListener) {
              return false;
            }
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
          }
        }
      }
    }

    return true;
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method is responsible for calculating the value returned by the
   * {@code hashCode} method in {@link AbstractMimicState}.
   * </p>
   * 
   * @obmimic.method.hashCode Additional to {@code hashCode()} method in
   *   {@link AbstractMimicState#hashCode()}
   */
  @Override
  public synchronized int hashCode() {

    // Copy the identity-based maps into ordinary HashMaps for hashing.
    HashMap<ServletRequest, Integer> initializedCountsCopy
        = new HashMap<ServletRequest, Integer>(requestInitializedCounts);
    HashMap<ServletRequest, Integer> destroyedCountsCopy
        = new HashMap<ServletRequest, Integer>(requestDestroyedCounts);

    // Delegate to utility method.
    return ObjectUtilities.calculateStandardHashCode(
        super.hashCode(), // Part from super class.
        servletContext, // Part of this class.
        initializedCountsCopy, // Part of this class.
        destroyedCountsCopy, // Part of this class.
        requestStatuses, // Part of this class.
        chainedListener); // Part of this class.
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This method returns the string returned by the {@code toString} method in
   * {@link AbstractMimicState}.
   * </p>
   * 
   * @obmimic.method.toString Additional to {@code toString} method in
   *   {@link AbstractMimicState#toString()}
   */
  @Override
  public synchronized String toString() {

    return super.toString();
  }

  /**
   * Sets the {@link ServletContext} that initialized the
   * {@link ServletRequestListener}.
   * 
   * @param newServletContext the new {@link ServletContext}, or {@code null}
   * to unset the current {@link ServletContext}.
   */
  public synchronized void setServletContext(
      ServletContext newServletContext) {

    servletContext = newServletContext;
  }

  /**
   * Returns the {@link ServletContext} that initialized the
   * {@link ServletRequestListener}.
   * 
   * <p>
   * This method initially returns {@code null} until a new value is set using
   * the {@link #setServletContext} method.
   * </p>
   * 
   * @return the {@link ServletContext}, or {@code null} if not set.
   */
  public synchronized ServletContext getServletContext() {

    return servletContext;
  }

  /**
   * Modifies the state to indicate that the
   * {@code requestInitialized(ServletRequestEvent)} method has been called.
   * 
   * <p>
   * This method also calls the {@code requestInitialized(ServletRequestEvent)}
   * method in any {@link #getChainedListener() chained listener}, if defined.
   * </p>
   * 
   * @param event the received {@link ServletRequestEvent}, or {@code null}
   * if not received.
   */
  public synchronized void requestInitialized(ServletRequestEvent event) {

    // A null event is not recorded, but it is still passed to any chained listener below.
    if (event != null) {
      ServletRequest servletRequest = event.getServletRequest();
      // Counting starts from 0 for an unknown request. For example, a third call for the same
      // request object stores 3.
      int newCount = getRequestInitializedCount(servletRequest) + 1;
      requestInitializedCounts.put(servletRequest, newCount);
      // Initializing a request sets its status back to NORMAL even if it was DESTROYED, so the
      // status always reflects the latest call.
      requestStatuses.put(servletRequest, ServletRequestStatusEnum.NORMAL);
    }
    // The chained listener is called while this state's lock is held, so it runs after the counts
    // are updated.
    if (chainedListener != null) {
      chainedListener.requestInitialized(event);
    }
  }

  /**
   * Returns the number of times the {@code requestInitialized} method has been
   * called.
   * 
   * <p>
   * This method initially returns 0, until the number of times is incremented
   * by the {@link #requestInitialized} method.
   * </p>
   * 
   * @param request the {@link ServletRequest} for which the number of times is
   * required.
   * 
   * @return the current number of times, if any.
   */
  public synchronized int getRequestInitializedCount(ServletRequest request) {

    Integer count = requestInitializedCounts.get(request);
    return (count == null) ? 0 : count.intValue();
  }

  /**
   * Modifies the state to indicate that the
   * {@code requestDestroyed(ServletRequestEvent)} method has been called.
   * 
   * <p>
   * This method also calls the {@code requestDestroyed(ServletRequestEvent)}
   * method in any {@link #getChainedListener() chained listener}, if defined.
   * </p>
   * 
   * @param event the received {@link ServletRequestEvent}, or {@code null}
   * if not received.
   */
  public synchronized void requestDestroyed(ServletRequestEvent event) {

    if (event != null) {
      ServletRequest servletRequest = event.getServletRequest();
      int newCount = getRequestDestroyedCount(servletRequest) + 1;
      requestDestroyedCounts.put(servletRequest, newCount);
      // Destroying a request marks it DESTROYED even if it was never initialized. Its initialized
      // count stays 0.
      requestStatuses.put(servletRequest, ServletRequestStatusEnum.DESTROYED);
    }
    if (chainedListener != null) {
      chainedListener.requestDestroyed(event);
    }
  }

  /**
   * Returns the number of times the {@code requestDestroyed} method has been
   * called.
   * 
   * <p>
   * This method initially returns 0, until the number of times is incremented
   * by the {@link #requestDestroyed} method.
   * </p>
   * 
   * @param request the {@link ServletRequest} for which the number of times is
   * required.
   * 
   * @return the current number of times, if any.
   */
  public synchronized int getRequestDestroyedCount(ServletRequest request) {

    Integer count = requestDestroyedCounts.get(request);
    return (count == null) ? 0 : count.intValue();
  }

  /**
   * Returns the status for a {@link ServletRequest}.
   * 
   * <p>
   * This method initially returns
   * {@link ServletRequestStatusEnum#NOT_YET_INITIALIZED}, until the status is
   * modified by the {@link #requestInitialized} or {@link #requestDestroyed}
   * method.
   * </p>
   * 
   * @param request the {@link ServletRequest} for which the status is required.
   * 
   * @return the current status, which initially is
   * {@link ServletRequestStatusEnum#NOT_YET_INITIALIZED}.
   */
  public synchronized ServletRequestStatusEnum getRequestStatus(
      ServletRequest request) {

    // containsKey is checked rather than testing get for null, so that a stored null status would
    // be returned as null and not mapped to NOT_YET_INITIALIZED.
    if (requestStatuses.containsKey(request)) {
      return requestStatuses.get(request);
    }
    return ServletRequestStatusEnum.NOT_YET_INITIALIZED;
  }

  /**
   * Returns an unmodifiable set of the current {@link ServletRequest}s relating
   * to the current state.
   * 
   * <p>
   * This method can be used to check all the current {@link ServletRequest}s
   * at the same time.
   * </p>
   * 
   * <p>
   * The returned {@link Set} is a copy and does not reflect further changes
   * made to the state.
   * </p>
   * 
   * @return the set of {@link ServletRequest}s, which may be empty.
   */
  public synchronized Set<ServletRequest> getCurrentServletRequests() {

    // Requests present in either count map are included. requestStatuses is not consulted, because
    // every status put comes with a count put.
    Set<ServletRequest> requests = new HashSet<ServletRequest>();
    requests.addAll(requestInitializedCounts.keySet());
    requests.addAll(requestDestroyedCounts.keySet());
    return Collections.unmodifiableSet(requests);
  }

  /**
   * Removes all state for a {@link ServletRequest}.
   * 
   * <p>
   * The {@link ServletRequest} will become unknown and can only become a known
   * {@link ServletRequest} again if the {@link #requestInitialized} or
   * {@link #requestDestroyed} method is called for it.
   * </p>
   * 
   * <p>
   * Any chained listener is not called in any way.
   * </p>
   * 
   * @param request the {@link ServletRequest} to be removed.
   */
  public synchronized void removeServletRequest(ServletRequest request) {

    // All three maps are cleared for this request, so it reads back as count 0 and
    // NOT_YET_INITIALIZED.
    requestInitializedCounts.remove(request);
    requestDestroyedCounts.remove(request);
    requestStatuses.remove(request);
  }

  /**
   * Sets the {@link ServletRequestListener} instance that will subsequently be
   * called whenever the {@code requestInitialized(ServletRequestEvent)} or
   * {@code requestDestroyed(ServletRequestEvent)} method is called.
   * 
   * <p>
   * If the {@code requestInitialized(ServletRequestEvent)} or
   * {@code requestDestroyed(ServletRequestEvent)} method is called, and this
   * method has not been called, then no {@link ServletRequestListener} is
   * called.
   * </p>
   * 
   * @param newChainedListener the new chained
   * {@link ServletRequestListener}, or {@code null} to unset any current
   * chained {@link ServletRequestListener}.
   */
  public synchronized void setChainedListener(
      ServletRequestListener newChainedListener) {

    chainedListener = newChainedListener;
  }

  /**
   * Returns the {@link ServletRequestListener} instance that is currently
   * called whenever the {@code requestInitialized(ServletRequestEvent)} or
   * {@code requestDestroyed(ServletRequestEvent)} method is called.
   * 
   * <p>
   * This method initially returns {@code null} until a new value is set using
   * the {@link #setChainedListener(ServletRequestListener)} method.
   * </p>
   * 
   * @return the chained {@link ServletRequestListener}, or {@code null} if
   * not set.
   */
  public synchronized ServletRequestListener getChainedListener() {

    return chainedListener;
  }

}
