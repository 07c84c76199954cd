package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletContextListenerMimic;
import com.solvadex.obmimic.state.servlet.ServletContextListenerState;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Mimic body for the {@link ServletContextListener} interface.
 *
 * <p>Each call is checked for ambiguities (a null event, an event without a
 * servlet context, an event from another servlet context than the one the
 * listener belongs to, and a call out of lifecycle order: the context must be
 * initialized once and then destroyed once). Unless an ambiguity resolves to
 * ignoring the call, the call is recorded in the
 * {@link ServletContextListenerState}, which passes it on to any chained
 * listener.</p>
 *
 * @see ServletContextListenerMimic
 */
@Since(api = ApiEnum.SERVLET, since = "2.3")
public class ServletContextListenerBody extends
        AbstractMimicBody<ServletContextListenerMimic, ServletContextListenerState>
        implements ServletContextListener {

    /**
     * Constructs a mimic body for a {@link ServletContextListenerMimic}, with
     * a new mimic state.
     *
     * @param owningMimic the mimic to which the body belongs.
     */
    public ServletContextListenerBody(
            final ServletContextListenerMimic owningMimic) {
        super(owningMimic, new ServletContextListenerState());
    }

    /**
     * Constructs a mimic body for a subclass of
     * {@link ServletContextListenerMimic} with a given mimic state.
     *
     * @param owningMimic the mimic to which the body belongs.
     * @param mimicState the mimic state for the body.
     */
    protected ServletContextListenerBody(
            final ServletContextListenerMimic owningMimic,
            final ServletContextListenerState mimicState) {
        super(owningMimic, mimicState);
    }

    /**
     * Returns the servlet context of an event, or null if the event is null.
     *
     * @param event the event, or null.
     * @return the event's servlet context, or null.
     */
    protected static ServletContext extractServletContext(
            final ServletContextEvent event) {
        return (event == null) ? null : event.getServletContext();
    }

    /**
     * Mimic implementation of
     * {@link ServletContextListener#contextInitialized(ServletContextEvent)}.
     * In lifecycle order only if no event has been received before.
     *
     * @param sce the event.
     */
    @Override
    public void contextInitialized(final ServletContextEvent sce) {
        final ServletContextListenerState mimicState = getMimicState();
        // Both counts must be zero, so a second initialization, or one after destruction, counts
        // as out of order.
        if (isCallIgnored(sce, "contextInitialized",
                (mimicState.getContextInitializedCount() != 0)
                || (mimicState.getContextDestroyedCount() != 0))) {
            // An ignored call is neither recorded nor counted, so the counts stay as they were. A
            // later contextInitialized can still be in order.
            return;
        }
        // A call whose event has no context, or no event at all, binds null here. That leaves the
        // binding open for the next call.
        if (mimicState.getServletContext() == null) {
            // Only a call that passed every check binds the context.
            mimicState.setServletContext(extractServletContext(sce));
        }
        mimicState.contextInitialized(sce);
    }

    /**
     * Mimic implementation of
     * {@link ServletContextListener#contextDestroyed(ServletContextEvent)}.
     * In lifecycle order only after exactly one {@code contextInitialized}
     * and no {@code contextDestroyed}.
     *
     * @param sce the event.
     */
    @Override
    public void contextDestroyed(final ServletContextEvent sce) {
        final ServletContextListenerState mimicState = getMimicState();
        if (isCallIgnored(sce, "contextDestroyed",
                (mimicState.getContextInitializedCount() != 1)
                || (mimicState.getContextDestroyedCount() != 0))) {
            return;
        }
        // This binds the context when no earlier call did, for example when the initialization was
        // ignored.
        if (mimicState.getServletContext() == null) {
            mimicState.setServletContext(extractServletContext(sce));
        }
        mimicState.contextDestroyed(sce);
    }

    /**
     * Evaluates the ambiguities of a call, in order: null event, event
     * without servlet context, event from another servlet context, and call
     * out of lifecycle order.
     *
     * @param sce the event, or null.
     * @param methodName the name of the listener method called.
     * @param outOfLifecycleOrder whether the call is out of lifecycle order.
     * @return true if an ambiguity resolved to ignoring the call.
     */
    private boolean isCallIgnored(final ServletContextEvent sce,
            final String methodName, final boolean outOfLifecycleOrder) {
        // Identifies the listener method by name and signature for every ambiguity raised below.
        final Class<?>[] parameterTypes =
            new Class<?>[] {ServletContextEvent.class};

        // If the null-event ambiguity does not resolve to ignoring the call, the later checks
        // still run with a null event.
        if ((sce == null)
                && (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                        ServletContextListener.class, methodName,
                        parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return true;
        }
        if ((sce != null) && (sce.getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextListener.class, methodName,
                parameterTypes, 1);
            // Only two outcomes are allowed here. Anything other than IGNORE_CALL lets the call go
            // on to the remaining checks.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return true;
            }
        }

        // Contexts are compared by identity; until one is bound any context is accepted.
        final ServletContext servletContext =
            getMimicState().getServletContext();
        // A null event yields a null context, so once a context is bound it also raises this scope
        // ambiguity.
        if ((servletContext != null)
                && (extractServletContext(sce) != servletContext)
                && (ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
                        ServletContextListener.class, methodName,
                        parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return true;
        }

        // A null event has no lifecycle to check.
        if ((sce != null) && outOfLifecycleOrder
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                        ServletContextListener.class, methodName,
                        parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return true;
        }
        // Either no ambiguity applied, or every one that did was resolved to let the call be
        // recorded.
        return false;
    }
}
