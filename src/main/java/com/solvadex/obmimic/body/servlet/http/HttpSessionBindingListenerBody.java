/*
 * Implements a session-binding listener for a mimic: each valueBound or valueUnbound event passes
 * through the same ordered series of ambiguity checks, and any check that evaluates to IGNORE_CALL
 * ends the call with no state change. Events that pass every check are recorded in the mimic's
 * state object. That state also holds the servlet context the listener is tied to, fixed by the
 * first accepted event, and the (session, name) bindings that isBindingPresent queries. The two
 * listener methods differ only in the lifecycle check: binding requires the pair to be absent,
 * unbinding requires it to be present.
 */
package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionBindingListenerMimic;
import com.solvadex.obmimic.state.servlet.http.HttpSessionBindingListenerState;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * body implementation for {@link
 * com.solvadex.obmimic.mimic.servlet.http.HttpSessionBindingListenerMimic}.
 * 
 * This class is the core class for the obmimic library's mimic of the
 * javax.servlet.http.HttpSessionBindingListener interface.
 *
 */
public class HttpSessionBindingListenerBody
    extends AbstractMimicBody<HttpSessionBindingListenerMimic,
                              HttpSessionBindingListenerState>
    implements HttpSessionBindingListener {

    /**
     * Create a new HttpSessionBindingListenerBody.
     * 
     * @param owningMimic The {@link
     *     com.solvadex.obmimic.mimic.servlet.http.HttpSessionBindingListenerMimic}
     *     that owns this body. Must be non-null.
     * @throws IllegalArgumentException if {@code owningMimic} is null.
     */
    public HttpSessionBindingListenerBody(
        final HttpSessionBindingListenerMimic owningMimic) {

        // Each body gets its own fresh state object, so bindings and the remembered servlet
        // context start empty and are never shared between instances created here.
        super(owningMimic, new HttpSessionBindingListenerState());
    }

    /**
     * Create a new HttpSessionBindingListenerBody with a custom state object.
     * 
     * This constructor should be used when creating a subclass that needs a
     * custom state object of type FooHttpSessionBindingListenerState where
     * FooHttpSessionBindingListenerState is a subclass of {@link
     * HttpSessionBindingListenerState}.
     * 
     * @param owningMimic The {@link
     *     com.solvadex.obmimic.mimic.servlet.http.HttpSessionBindingListenerMimic}
     *     that owns this body. Must be non-null.
     * @param mimicState The state object. Must be non-null. It must be an
     *     instance of the state class required by the subclass being
     *     constructed.
     * @throws IllegalArgumentException if {@code owningMimic} or
     *     {@code mimicState} is null. Also if {@code mimicState} is not
     *     an instance of the appropriate state class required by the
     *     subclass being constructed.
     */
    protected HttpSessionBindingListenerBody(
        final HttpSessionBindingListenerMimic owningMimic,
        final HttpSessionBindingListenerState mimicState) {

        // The superclass check that mimicState matches the subclass's state type is what lets
        // getMimicState return the narrower type safely.
        super(owningMimic, mimicState);
    }

    // Extract the ServletContext from an event, returning null if the
    // event is null or the event's session is null and otherwise
    // returning the servlet context for session
    protected static ServletContext extractServletContext(
        final HttpSessionBindingEvent event) {

        // A null event gives a null context, so a null event is later treated like one from a
        // session outside any context.
        if (event == null) {
            return null;
        }
        // Checked separately so that a sessionless event yields null instead of a
        // NullPointerException.
        if (event.getSession() == null) {
            return null;
        }
        // The context can still be null here; callers compare it by reference, not with equals.
        return event.getSession().getServletContext();
    }

    /**
     * Checks run from the whole event down to its parts, then its value, then scope, then
     * lifecycle, so each later check may assume the earlier parts are non-null unless an earlier
     * ambiguity chose IGNORE_AMBIGUITY.
     */
    public void valueBound(final HttpSessionBindingEvent event) {
        // The same array is passed to every ambiguity so each one names the single-argument
        // valueBound signature.
        final Class[] paramTypes = { HttpSessionBindingEvent.class };
        // If the null-argument ambiguity does not say IGNORE_CALL, the null event falls through:
        // every event-guarded check below is skipped and the state is still called with null.
        if ((event == null)
                && ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                    HttpSessionBindingListener.class, "valueBound", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        }
        // Each element check passes a different number to setIdentity, so the null session, null
        // context, null name and null value cases are reported as separate ambiguities.
        if ((event != null) && (event.getSession() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueBound", paramTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Reached only when the session is non-null, either because it was present or because the
        // previous ambiguity chose IGNORE_AMBIGUITY.
        if ((event != null) && (event.getSession() != null)
                && (event.getSession().getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueBound", paramTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // A null name is checked before the empty and blank tests, which both need a non-null name
        // to call length().
        if ((event != null) && (event.getName() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueBound", paramTypes, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Only a zero-length name reaches this check; a name such as "  " has length 2 and is
        // handled by the blank check below instead.
        if ((event != null) && (event.getName() != null)
                && (event.getName().length() < 1)
                && (ApiAmbiguityUtilities.evaluateEmptyStringArgumentElementAmbiguity(
                    HttpSessionBindingListener.class, "valueBound", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        // The length > 0 guard keeps an empty name from being counted both as empty and as blank.
        if ((event != null) && (event.getName() != null)
                && (event.getName().length() > 0)
                && (StringUtilities.isEmptyOrBlank(event.getName()))
                && (ApiAmbiguityUtilities.evaluateBlankStringArgumentElementAmbiguity(
                    HttpSessionBindingListener.class, "valueBound", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        if ((event != null) && (event.getValue() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueBound", paramTypes, 4);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // This compares by reference, so a value that is equal to the owning mimic but is a
        // different object still raises the identity ambiguity.
        if ((event != null) && (event.getValue() != null)
                && (event.getValue() != this.getOwningMimic())
                && (ApiAmbiguityUtilities.evaluateIncorrectArgumentIdentityAmbiguity(
                    HttpSessionBindingListener.class, "valueBound",
                    paramTypes, this.getOwningMimic(),
                    event.getValue())
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }

        // Null means no event has been accepted yet, so the scope check below is skipped.
        final ServletContext servletContext
            = this.getMimicState().getServletContext();
        // Example: if the state already holds context A and the event's session belongs to context
        // B, or has no session, then context != servletContext and the scope ambiguity is
        // evaluated.
        final ServletContext context = extractServletContext(event);
        if ((servletContext != null) && (context != servletContext)
                && (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                    HttpSessionBindingListener.class, "valueBound", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        // Rejects binding the same (session, name) pair twice; the opposite test in valueUnbound
        // rejects unbinding a pair that is not bound.
        if ((event != null) && (isBindingPresent(event))
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpSessionBindingListener.class, "valueBound", paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            // The (session, name) binding of the event is already present.
            return;
        }

        // The context is stored only after every check has passed, so an ignored call never fixes
        // it; if the accepted event's context is null, the field stays null and the next accepted
        // event sets it.
        if (servletContext == null) {
            this.getMimicState().setServletContext(context);
        }
        // Recording the binding here is what makes a later valueUnbound for the same pair pass its
        // lifecycle check.
        this.getMimicState().valueBound(event);
    }

    /**
     * Same check sequence as valueBound, with the ambiguities identified under valueUnbound.
     */
    public void valueUnbound(final HttpSessionBindingEvent event) {
        final Class[] paramTypes = { HttpSessionBindingEvent.class };
        if ((event == null)
                && ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                    HttpSessionBindingListener.class, "valueUnbound",
                    paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        }
        if ((event != null) && (event.getSession() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueUnbound", paramTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((event != null) && (event.getSession() != null)
                && (event.getSession().getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueUnbound", paramTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((event != null) && (event.getName() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueUnbound", paramTypes, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((event != null) && (event.getName() != null)
                && (event.getName().length() < 1)
                && (ApiAmbiguityUtilities.evaluateEmptyStringArgumentElementAmbiguity(
                    HttpSessionBindingListener.class, "valueUnbound",
                    paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        if ((event != null) && (event.getName() != null)
                && (event.getName().length() > 0)
                && (StringUtilities.isEmptyOrBlank(event.getName()))
                && (ApiAmbiguityUtilities.evaluateBlankStringArgumentElementAmbiguity(
                    HttpSessionBindingListener.class, "valueUnbound",
                    paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        if ((event != null) && (event.getValue() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionBindingListener.class,
                "valueUnbound", paramTypes, 4);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((event != null) && (event.getValue() != null)
                && (event.getValue() != this.getOwningMimic())
                && (ApiAmbiguityUtilities.evaluateIncorrectArgumentIdentityAmbiguity(
                    HttpSessionBindingListener.class, "valueUnbound",
                    paramTypes, this.getOwningMimic(),
                    event.getValue())
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }

        final ServletContext servletContext
            = this.getMimicState().getServletContext();
        final ServletContext context = extractServletContext(event);
        if ((servletContext != null) && (context != servletContext)
                && (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                    HttpSessionBindingListener.class, "valueUnbound",
                    paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            return;
        }
        // Example: unbinding a name that was never bound, or one already unbound, makes
        // isBindingPresent false and raises the lifecycle ambiguity.
        if ((event != null) && (!isBindingPresent(event))
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpSessionBindingListener.class, "valueUnbound",
                    paramTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)) {

            // The (session, name) binding of the event is not present.
            return;
        }

        // As in valueBound, the first accepted event fixes the context, even when that event is an
        // unbind.
        if (servletContext == null) {
            this.getMimicState().setServletContext(context);
        }
        // The state records the unbinding, which is expected to clear the pair that
        // isBindingPresent looks up.
        this.getMimicState().valueUnbound(event);
    }

    // Return whether this mimic's state object has an existing binding
    // for the session and value name of the given event.
    // If the event is null then return false.
    protected boolean isBindingPresent(final HttpSessionBindingEvent event) {

        // Returns false so a null event is treated as having no binding.
        if (event == null) {
            return false;
        }
        final HttpSession session = event.getSession();
        final String name = event.getName();
        // The session and name go to the state unchecked and may be null when an earlier ambiguity
        // chose IGNORE_AMBIGUITY.
        return this.getMimicState().isBindingPresent(session, name);
    }

}
