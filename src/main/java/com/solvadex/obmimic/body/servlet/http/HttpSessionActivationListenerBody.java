package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionActivationListenerMimic;
import com.solvadex.obmimic.state.servlet.http.HttpSessionActivationListenerState;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

/**
 * A mimic body that implements the behaviour of mimic objects that mimic
 * {@code javax.servlet.http.HttpSessionActivationListener}.
 */
@Since(api=ApiEnum.SERVLET, since="2.3")
public class HttpSessionActivationListenerBody
    extends AbstractMimicBody<HttpSessionActivationListenerMimic,
                              HttpSessionActivationListenerState>
    implements HttpSessionActivationListener {
    
    /*non-javadoc: constructors ----------------------------------------------
     * 
     */
    
    /**
     * {@inheritDoc}
     * 
     * <p>Creates new mimic state and a mimic body, and assigns them to the
     * given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     */
    public HttpSessionActivationListenerBody(
               final HttpSessionActivationListenerMimic owningMimic) {
        // Each listener built this way gets its own state, so its cached servlet context and its
        // record of passivated sessions are not shared.
        super(owningMimic, new HttpSessionActivationListenerState());
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Assigns the given mimic body and mimic state to the given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     * @param mimicState The mimic state object to use.
     */
    protected HttpSessionActivationListenerBody(
                  final HttpSessionActivationListenerMimic owningMimic,
                  final HttpSessionActivationListenerState mimicState) {
        // A given state can be shared, and then both listeners see one cached context and one
        // passivation record.
        super(owningMimic, mimicState);
    }
    
    /*non-javadoc: support methods -------------------------------------------
     * 
     */
    
    /**
     * Extract the servlet context from the given session event.
     * 
     * <p>If {@code sessionEvent} is {@code null}, {@code null} is returned.
     * Otherwise, {@code null} is returned if the session event's session is
     * {@code null}. Otherwise, the session event's session's servlet context is
     * returned.
     * </p>
     * 
     * @param sessionEvent The session event from which the session is
     *                     extracted. Can be {@code null}.
     * @return The servlet context extracted from the given session, or
     *         {@code null} if the servlet context couldn't be extracted.
     */
    protected static ServletContext extractServletContext(
                                        final HttpSessionEvent sessionEvent) {
        // The value stays null unless both the event and its session are present.
        ServletContext nServletContext = null;
        
        if (sessionEvent != null) {
            final HttpSession nSession = sessionEvent.getSession();
            if (nSession != null) {
                // This may itself be null; callers treat that as different from any cached
                // context.
                nServletContext = nSession.getServletContext();
            }
        }
        
        // Null here covers three cases: no event, no session, or a session without a context.
        return nServletContext;
    }
    
    /*non-javadoc: from HttpSessionActivationListener ------------------------
     * 
     */
    
    /**
     * {@inheritDoc}
     * 
     * <p>If {@code sessionEvent} is {@code null}, and
     * {@link ApiAmbiguityOptionEnum#IGNORE_CALL IGNORE_CALL} is evaluated
     * for the null argument, this method returns immediately.
     * </p>
     * 
     * <p>Otherwise, if no servlet context is cached yet, the servlet context
     * of the event's session is cached. A different servlet context on a
     * later call is evaluated as an object scope ambiguity.</p>
     */
    public void sessionWillPassivate(final HttpSessionEvent sessionEvent) {
        // Determine the API method identity.
        final Class<?>[] parameterTypes = {HttpSessionEvent.class};
        // The state is fetched once and used for the caching and the lifecycle checks that follow.
        final HttpSessionActivationListenerState mimicState = getMimicState();
        
        // Apply special handling of null arguments.
        if (sessionEvent == null) {
            // This decides what a null event does; if the call is not ignored, the later checks
            // skip it and the passivation step gets null.
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateNullArgumentAmbiguity(
                                                           HttpSessionActivationListener.class,
                                                           "sessionWillPassivate",
                                                           parameterTypes);
            // Returning here leaves the cached context and the passivation record unchanged.
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // A null session in a non-null event is a separate ambiguity, applied to element 1 of the
        // argument.
        if (sessionEvent != null && sessionEvent.getSession() == null) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionActivationListener.class,
                                  "sessionWillPassivate",
                                  parameterTypes,
                                  1);
            // Only ignoring the call or going on regardless is allowed for this case.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            // IGNORE_AMBIGUITY continues, so a session-less event can still reach caching and the
            // passivation step.
            final ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Element 2 covers a session without a servlet context; this check runs only once the
        // session itself is known to be non-null.
        if (sessionEvent != null && sessionEvent.getSession() != null
                && sessionEvent.getSession().getServletContext() == null) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionActivationListener.class,
                                  "sessionWillPassivate",
                                  parameterTypes,
                                  2);
            // The same two outcomes are allowed as for a missing session.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            final ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Apply special handling for different servlet contexts.
        final ServletContext servletContext = mimicState.getServletContext();
        // The context is taken again here through the helper, so null events and sessions give a
        // null context instead of an exception.
        final ServletContext servletContextFromEvent
                                 = extractServletContext(sessionEvent);
        // The contexts are compared by identity, so a null context from the event also counts as
        // different once one is cached. Before any context is cached this check is skipped.
        if (servletContext != null
                && servletContextFromEvent != servletContext) {
            // A mismatch means this listener is being used across more than one servlet context.
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateObjectScopeAmbiguity(
                                                           HttpSessionActivationListener.class,
                                                           "sessionWillPassivate",
                                                           parameterTypes);
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Apply special handling of certain object lifecycles.
        if (sessionEvent != null
                && mimicState.isSessionPassivated(sessionEvent.getSession())) {
            // Passivating a session already recorded as passivated is a lifecycle ambiguity. The
            // check needs a non-null event; a null session is still looked up.
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateObjectLifecycleAmbiguity(
                                                           HttpSessionActivationListener.class,
                                                           "sessionWillPassivate",
                                                           parameterTypes);
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Cache the servlet context.
        if (servletContext == null) {
            // Only the first context is kept and later calls never replace it, so a null context
            // from the first call stays cached.
            mimicState.setServletContext(servletContextFromEvent);
        }
        
        // Perform the service.
        mimicState.sessionWillPassivate(sessionEvent);
        return;
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>If {@code sessionEvent} is {@code null}, and
     * {@link ApiAmbiguityOptionEnum#IGNORE_CALL IGNORE_CALL} is evaluated
     * for the null argument, this method returns immediately.
     * </p>
     * 
     * <p>Otherwise, if no servlet context is cached yet, the servlet context
     * of the event's session is cached. A different servlet context on a
     * later call is evaluated as an object scope ambiguity.</p>
     */
    public void sessionDidActivate(final HttpSessionEvent sessionEvent) {
        // Determine the API method identity.
        final Class<?>[] parameterTypes = {HttpSessionEvent.class};
        final HttpSessionActivationListenerState mimicState = getMimicState();
        
        // Apply special handling of null arguments.
        if (sessionEvent == null) {
            // This decides what a null event does, as in sessionWillPassivate.
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateNullArgumentAmbiguity(
                                                           HttpSessionActivationListener.class,
                                                           "sessionDidActivate",
                                                           parameterTypes);
            // Ignoring the call leaves the state untouched.
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Element 1 is the event's session, checked only once the event is known to be non-null.
        if (sessionEvent != null && sessionEvent.getSession() == null) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionActivationListener.class,
                                  "sessionDidActivate",
                                  parameterTypes,
                                  1);
            // Either the call is ignored, or it goes on with a null session.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            final ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Element 2 is the session's servlet context.
        if (sessionEvent != null && sessionEvent.getSession() != null
                && sessionEvent.getSession().getServletContext() == null) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionActivationListener.class,
                                  "sessionDidActivate",
                                  parameterTypes,
                                  2);
            // The same allowed outcomes as for a missing session.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            final ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Apply special handling for different servlet contexts.
        final ServletContext servletContext = mimicState.getServletContext();
        // Null-tolerant extraction, so the comparison below works even with a null event.
        final ServletContext servletContextFromEvent
                                 = extractServletContext(sessionEvent);
        // Identity comparison against the first cached context; on the first call nothing is
        // cached, so it is skipped.
        if (servletContext != null
                && servletContextFromEvent != servletContext) {
            // Reported as an object scope ambiguity, as in sessionWillPassivate.
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateObjectScopeAmbiguity(
                                                           HttpSessionActivationListener.class,
                                                           "sessionDidActivate",
                                                           parameterTypes);
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Apply special handling of certain object lifecycles.
        if (sessionEvent != null
                && !mimicState.isSessionPassivated(sessionEvent.getSession())) {
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateObjectLifecycleAmbiguity(
                                                           HttpSessionActivationListener.class,
                                                           "sessionDidActivate",
                                                           parameterTypes);
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Cache the servlet context.
        if (servletContext == null) {
            // The cache is filled only if it is still empty, so an activation can also fix the
            // context first.
            mimicState.setServletContext(servletContextFromEvent);
        }
        
        // Perform the service.
        mimicState.sessionDidActivate(sessionEvent);
        return;
    }
    
}
