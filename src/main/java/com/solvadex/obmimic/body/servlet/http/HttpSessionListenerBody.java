package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionListenerMimic;
import com.solvadex.obmimic.state.servlet.http.HttpSessionListenerState;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Body implementation for {@link
 * com.solvadex.obmimic.mimic.servlet.http.HttpSessionListenerMimic}.
 * 
 * This class is the core class for the obmimic library's mimic of the
 * javax.servlet.http.HttpSessionListener interface.
 *
 */
@Since(api = ApiEnum.SERVLET, since = "2.3")
public class HttpSessionListenerBody
    extends AbstractMimicBody<HttpSessionListenerMimic, HttpSessionListenerState>
    implements HttpSessionListener {

    /**
     * Create a new HttpSessionListenerBody.
     * 
     * @param owningMimic The {@link
     *     com.solvadex.obmimic.mimic.servlet.http.HttpSessionListenerMimic}
     *     that owns this body. Must be non-null.
     * @throws IllegalArgumentException if {@code owningMimic} is null.
     */
    public HttpSessionListenerBody(final HttpSessionListenerMimic owningMimic) {

        super(owningMimic, new HttpSessionListenerState());
    }

    /**
     * Create a new HttpSessionListenerBody with a custom state object.
     * 
     * This constructor should be used when creating a subclass that needs a
     * custom state object of type FooHttpSessionListenerState where
     * FooHttpSessionListenerState is a subclass of {@link
     * HttpSessionListenerState}.
     * 
     * @param owningMimic The {@link
     *     com.solvadex.obmimic.mimic.servlet.http.HttpSessionListenerMimic}
     *     that owns this body. Must be non-null.
     * @param mimicState The state object. Must be non-null. It must be an
     *     instance of the state class required by the subclass being
     *     constructed.
     * @throws IllegalArgumentException if {@code owningMimic} or
     *     {@code mimicState} is null. Also if {@code mimicState} is not
     *     an instance of the appropriate state class required by the
     *     subclass being constructed.
     */
    protected HttpSessionListenerBody(
        final HttpSessionListenerMimic owningMimic,
        final HttpSessionListenerState mimicState) {

        super(owningMimic, mimicState);
    }

    // Extract the ServletContext from an event, returning null if the
    // event is null or the event's session is null and otherwise
    // returning the servlet context for session
    protected static ServletContext extractServletContext(
        final HttpSessionEvent event) {

        if (event == null) {
            return null;
        }
        if (event.getSession() == null) {
            return null;
        }
        return event.getSession().getServletContext();
    }

    @Override
    public void sessionCreated(final HttpSessionEvent se) {

        final Class[] paramTypes = { HttpSessionEvent.class };
        // The state is fetched once and used for every check and for the final update in this
        // call.
        final HttpSessionListenerState mimicState = this.getMimicState();
        if ((se == null)
                && (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                    HttpSessionListener.class, "sessionCreated", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        // Element index 1 is the session and index 2 is its servlet context. Only IGNORE_CALL or
        // IGNORE_AMBIGUITY may be chosen, and only IGNORE_CALL ends the call.
        if ((se != null) && (se.getSession() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionListener.class,
                "sessionCreated", paramTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((se != null) && (se.getSession() != null)
                && (se.getSession().getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionListener.class,
                "sessionCreated", paramTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        final ServletContext servletContext = mimicState.getServletContext();
        final ServletContext context = extractServletContext(se);
        // The scope check can fire only once a context has been recorded, and it compares by
        // reference. A null context from a null event or session also differs from a recorded one.
        if ((servletContext != null) && (context != servletContext)
                && (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                    HttpSessionListener.class, "sessionCreated", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        // With a null event the lifecycle check is skipped entirely. The session may still be null
        // here when the null-session check did not end the call, and the counts are then looked up
        // for null.
        if (se != null) {
            final HttpSession session = se.getSession();
            // A session may be created only once and never after it has been destroyed. Any
            // earlier create or destroy for it, such as a created count of 1, is a lifecycle
            // ambiguity.
            if ((mimicState.getSessionCreatedCount(session) != 0)
                    || (mimicState.getSessionDestroyedCount(session) != 0)) {

                if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                        HttpSessionListener.class, "sessionCreated", paramTypes)
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {

                    return;
                }
            }
        }

        // The context is recorded only when none is held and only after every check passes, so
        // rejected calls leave it unset. A null extracted context also leaves it unset for a later
        // call.
        if (servletContext == null) {
            mimicState.setServletContext(context);
        }
        // This is reached with a null event only when the null-argument ambiguity did not ignore
        // the call.
        mimicState.sessionCreated(se);
    }

    @Override
    public void sessionDestroyed(final HttpSessionEvent se) {

        final Class[] paramTypes = { HttpSessionEvent.class };
        final HttpSessionListenerState mimicState = this.getMimicState();
        if ((se == null)
                && (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                    HttpSessionListener.class, "sessionDestroyed", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        if ((se != null) && (se.getSession() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionListener.class,
                "sessionDestroyed", paramTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((se != null) && (se.getSession() != null)
                && (se.getSession().getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionListener.class,
                "sessionDestroyed", paramTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        final ServletContext servletContext = mimicState.getServletContext();
        final ServletContext context = extractServletContext(se);
        if ((servletContext != null) && (context != servletContext)
                && (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                    HttpSessionListener.class, "sessionDestroyed", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        if (se != null) {
            final HttpSession session = se.getSession();
            // Destroying is expected only for a session created exactly once and not yet
            // destroyed. A created count of 0 (never created) or a destroyed count of 1 (a second
            // destroy) both raise the lifecycle ambiguity.
            if ((mimicState.getSessionCreatedCount(session) != 1)
                    || (mimicState.getSessionDestroyedCount(session) != 0)) {

                if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                        HttpSessionListener.class, "sessionDestroyed", paramTypes)
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {

                    return;
                }
            }
        }

        // This follows the same recording rule as sessionCreated.
        if (servletContext == null) {
            mimicState.setServletContext(context);
        }
        mimicState.sessionDestroyed(se);
    }

}
