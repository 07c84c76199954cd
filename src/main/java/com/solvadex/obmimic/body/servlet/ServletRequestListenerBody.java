package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletRequestListenerMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestListenerState;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**

The S-ObMimic body class for the Servlet API's
{@link javax.servlet.ServletRequestListener} interface.

**/
@Since(api=ApiEnum.SERVLET, since="2.4")
public class ServletRequestListenerBody
extends AbstractMimicBody<ServletRequestListenerMimic,
                          ServletRequestListenerState>
implements ServletRequestListener {
    /**

    Constructs a new S-ObMimic body class instance for the Servlet API's
    {@link javax.servlet.ServletRequestListener} interface. A
    corresponding mimic state class instance is also created.

    @param owningMimic the S-ObMimic mimic class instance that owns the
        new body class instance and is responding to the
        {@link javax.servlet.ServletRequestListener} calls.
    **/
    public ServletRequestListenerBody(ServletRequestListenerMimic owningMimic) {
        // Use a new mimic state.
        super(owningMimic, new ServletRequestListenerState());
    }


    /**

    Constructs a new S-ObMimic body class instance for the Servlet API's
    {@link javax.servlet.ServletRequestListener} interface. The
    specified mimic state class instance is used by the new body
    instance.

    <i>This constructor is intended for subclasses.</i>

    @param owningMimic the S-ObMimic mimic class instance that owns the
        new body class instance and is responding to the
        {@link javax.servlet.ServletRequestListener} calls.

    @param mimicState the state class instance that is used by the new
        body class instance.
    **/
    protected ServletRequestListenerBody(
            ServletRequestListenerMimic owningMimic,
            ServletRequestListenerState mimicState) {
        // The supplied state is used as given, so a subclass can share one state between bodies or
        // pass a state subclass; a new state is created only by the public constructor.
        super(owningMimic, mimicState);
    }


    /**

    Extracts the servlet context from a servlet request event object.

    @param ev the servlet request event object that is the argument
        to the {@link #requestDestroyed(javax.servlet.ServletRequestEvent)}
        or {@link #requestInitialized(javax.servlet.ServletRequestEvent)}
        call. It may be null.

    @return the servlet context (i.e. the result of
        {@link javax.servlet.ServletRequestEvent#getServletContext()})
        or null if ev is null.
    **/
    protected static ServletContext extractServletContext(
            ServletRequestEvent ev) {
        // A null event yields a null context, which the callers rely on after a null-argument
        // ambiguity was resolved as something other than ignoring the call.
        return (ev == null) ? null : ev.getServletContext();
    }


    /**

    <i>This method overrides a method from
    {@link javax.servlet.ServletRequestListener}.</i>

    <p>Provides default implementations for the mimic state updates
    and ambiguity evaluations for a
    {@link javax.servlet.ServletRequestListener}'s
    <code>requestDestroyed(ServletRequestEvent)</code> method.

    <p>A subclass can override this method if it needs custom handling,
    e.g. for an actual <code>ServletRequestEvent</code> of a subclass.
    **/
    @Override
    public void requestDestroyed(ServletRequestEvent sre) {
        // Create a Class object array for the method's parameter types. We
        // need this so that we can pass it to the utility methods and to the
        // ApiAmbiguity class instantiations.
        Class<?>[] parameterTypes = new Class<?>[] {ServletRequestEvent.class};

        // We will need the mimic state.
        ServletRequestListenerState mimicState = getMimicState();

        // Evaluate the ambiguities. If an ambiguity occurred and its
        // result is to ignore the call then do nothing.
        if ((sre == null) && (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                ServletRequestListener.class,
                "requestDestroyed",
                parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }
        // Element index 1 identifies the event's servlet context; a null context is either ignored
        // as a whole call or accepted and processed with no context.
        if ((sre != null) && (sre.getServletContext() == null)) {
            ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletRequestListener.class,
                                  "requestDestroyed",
                                  parameterTypes,
                                  1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Element index 2 identifies the event's servlet request, checked only after the context
        // so that an ignore on the context short-circuits this evaluation.
        if ((sre != null) && (sre.getServletRequest() == null)) {
            ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletRequestListener.class,
                                  "requestDestroyed",
                                  parameterTypes,
                                  2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // The first non-ignored call fixes the listener's servlet context; any later call with a
        // different context, compared by identity, raises an object scope ambiguity.
        ServletContext servletContext = mimicState.getServletContext();
        ServletContext newServletContext = extractServletContext(sre);
        if ((servletContext != null) &&
                (newServletContext != servletContext) &&
                (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                    ServletRequestListener.class,
                    "requestDestroyed",
                    parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }

        // The lifecycle check is skipped for a null event, since there is no request whose counts
        // could be looked up.
        if (sre != null) {
            ServletRequest servletRequest = sre.getServletRequest();
            // A destroy is in order only for a request that was initialized exactly once and not
            // yet destroyed; for example counts of 1 and 0 pass, while 0 and 0 or 1 and 1 raise
            // the lifecycle ambiguity.
            if (((mimicState.getRequestInitializedCount(servletRequest) != 1) ||
                 (mimicState.getRequestDestroyedCount(servletRequest) != 0)) &&
                (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    ServletRequestListener.class,
                    "requestDestroyed",
                    parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
                return;
            }
        }

        // No servlet context is stored yet, so store it in the mimic
        // state now.
        if (servletContext == null) {
            // This runs only after every ambiguity check has passed, so an ignored call never
            // records a context; the stored value can still be null when a null event or null
            // context was accepted.
            mimicState.setServletContext(newServletContext);
        }

        // Update the mimic state.
        mimicState.requestDestroyed(sre);
    }


    /**

    <i>This method overrides a method from
    {@link javax.servlet.ServletRequestListener}.</i>

    <p>Provides default implementations for the mimic state updates
    and ambiguity evaluations for a
    {@link javax.servlet.ServletRequestListener}'s
    <code>requestInitialized(ServletRequestEvent)</code> method.

    <p>A subclass can override this method if it needs custom handling,
    e.g. for an actual <code>ServletRequestEvent</code> of a subclass.
    **/
    @Override
    public void requestInitialized(ServletRequestEvent sre) {
        // Create a Class object array for the method's parameter types. We
        // need this so that we can pass it to the utility methods and to the
        // ApiAmbiguity class instantiations.
        Class<?>[] parameterTypes = new Class<?>[] {ServletRequestEvent.class};

        // We will need the mimic state.
        ServletRequestListenerState mimicState = getMimicState();

        // Evaluate the ambiguities. If an ambiguity occurred and its
        // result is to ignore the call then do nothing.
        if ((sre == null) && (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                ServletRequestListener.class,
                "requestInitialized",
                parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }
        // Same element check as in requestDestroyed, index 1 for the servlet context, with the
        // call either ignored or the ambiguity accepted.
        if ((sre != null) && (sre.getServletContext() == null)) {
            ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletRequestListener.class,
                                  "requestInitialized",
                                  parameterTypes,
                                  1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        // Element index 2 is the servlet request; it is checked only when the context check did
        // not end the call.
        if ((sre != null) && (sre.getServletRequest() == null)) {
            ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletRequestListener.class,
                                  "requestInitialized",
                                  parameterTypes,
                                  2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Identity comparison against the context stored by the first accepted call; with no
        // stored context yet, any context is accepted.
        ServletContext servletContext = mimicState.getServletContext();
        ServletContext newServletContext = extractServletContext(sre);
        if ((servletContext != null) &&
                (newServletContext != servletContext) &&
                (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                    ServletRequestListener.class,
                    "requestInitialized",
                    parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }

        if (sre != null) {
            ServletRequest servletRequest = sre.getServletRequest();
            // An initialize is in order only for a request never seen before; any earlier
            // initialize or destroy, for example counts of 1 and 0, raises the lifecycle
            // ambiguity.
            if (((mimicState.getRequestInitializedCount(servletRequest) != 0) ||
                 (mimicState.getRequestDestroyedCount(servletRequest) != 0)) &&
                (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    ServletRequestListener.class,
                    "requestInitialized",
                    parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
                return;
            }
        }

        // No servlet context is stored yet, so store it in the mimic
        // state now.
        if (servletContext == null) {
            // The context is stored only after all checks pass and before the state update, so the
            // state sees the context of the first accepted call.
            mimicState.setServletContext(newServletContext);
        }

        // Update the mimic state.
        mimicState.requestInitialized(sre);
    }
}
