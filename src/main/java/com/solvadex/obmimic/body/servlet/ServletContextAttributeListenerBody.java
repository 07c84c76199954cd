package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletContextAttributeListenerMimic;
import com.solvadex.obmimic.state.servlet.ServletContextAttributeListenerState;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;

/**
 * Mimic body for the {@link ServletContextAttributeListener} interface.
 * 
 * <p>
 * Methods of the mimic must be called <em>in the correct order</em>.
 * </p>
 * 
 * <p>
 * A mimic of a {@link ServletContextAttributeListener} implements its method
 * on the basis of a model that assumes it was called under certain
 * circumstances. If some of the assumptions in that model do not hold, then an
 * ambiguity exists.
 * </p>
 * 
 * <p>
 * The assumption regarding the correct calling order is an example of a mimic
 * assumption: the state of the mimic must be what would be expected based on
 * the number, order and type of previous calls. In particular, a call to
 * {@link #attributeRemoved(ServletContextAttributeEvent)} for a certain
 * attribute must be preceded by a call to
 * {@link #attributeAdded(ServletContextAttributeEvent)} for the same attribute
 * or {@link #attributeReplaced(ServletContextAttributeEvent)} for the same
 * attribute and value.
 * </p>
 * 
 */
@Since(
        api = ApiEnum.SERVLET,
        since = "2.3")
public class ServletContextAttributeListenerBody extends
        AbstractMimicBody<ServletContextAttributeListenerMimic, ServletContextAttributeListenerState>
        implements ServletContextAttributeListener {

    /**
     * Constructs a {@code ServletContextAttributeListenerBody} initially
     * associated with a specified {@code ServletContextAttributeListenerMimic}.
     * 
     * @param owningMimic
     *            the current initial associated
     *            {@code ServletContextAttributeListenerMimic}.
     */
    public ServletContextAttributeListenerBody(
            final ServletContextAttributeListenerMimic owningMimic) {
        // Each instance gets its own fresh state, so the scope starts unbound and no attributes
        // are recorded.
        super(owningMimic, new ServletContextAttributeListenerState());
    }

    /**
     * Constructs a {@code ServletContextAttributeListenerBody} initially
     * associated with a specified {@code ServletContextAttributeListenerMimic}
     * and backed by a specified {@code ServletContextAttributeListenerState}.
     * 
     * @param owningMimic
     *            the current initial associated
     *            {@code ServletContextAttributeListenerMimic}.
     * @param mimicState
     *            the {@code ServletContextAttributeListenerState} that will
     *            back the constructed object.
     */
    protected ServletContextAttributeListenerBody(
            final ServletContextAttributeListenerMimic owningMimic,
            final ServletContextAttributeListenerState mimicState) {
        // Lets a subclass supply the backing state instead of a fresh one.
        super(owningMimic, mimicState);
    }

    /**
     * Returns the {@code ServletContext} associated with a {@code
     * ServletContextAttributeEvent}, or {@code null} if the specified event is
     * {@code null}.
     * 
     * @param event
     *            the {@code ServletContextAttributeEvent} to extract the
     *            {@code ServletContext} from.
     * @return the {@code ServletContext} associated with {@code event}.
     */
    protected static ServletContext extractServletContext(
            final ServletContextAttributeEvent event) {
        // Null-safe so that the scope check can run even for a null event.
        return (event == null) ? null : event.getServletContext();
    }

    /**
     * Mimic implementation of
     * {@code ServletContextAttributeListener.attributeAdded()}.
     * 
     * @param scab
     *            the {@code ServletContextAttributeEvent} passed to
     *            {@code attributeAdded()}.
     */
    public void attributeAdded(final ServletContextAttributeEvent scab) {
        // The listener method's parameter types, passed with its name so each ambiguity can
        // identify the method that raised it.
        final Class<?>[] cs = {ServletContextAttributeEvent.class};

        // Null argument ambiguity.
        if (scab == null) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateNullArgumentAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeAdded", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((scab != null) && (scab.getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeAdded", cs, 1);
            // Only IGNORE_CALL ends the call. With IGNORE_AMBIGUITY processing carries on to the
            // next check with the null element still in place.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((scab != null) && (scab.getName() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeAdded", cs, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Empty argument element ambiguity.
        if ((scab != null) && (scab.getName() != null)
                && (scab.getName().length() < 1)) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateEmptyStringArgumentElementAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeAdded", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Blank argument element ambiguity.
        if ((scab != null) && (scab.getName() != null)
                && (scab.getName().length() > 0)
                && (StringUtilities.isEmptyOrBlank(scab.getName()))) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateBlankStringArgumentElementAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeAdded", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Null argument element ambiguity.
        if ((scab != null) && (scab.getValue() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeAdded", cs, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Object scope ambiguity.
        final ServletContext servletContext = getMimicState()
                .getServletContext();
        // scab may still be null here if the null-argument ambiguity did not resolve to
        // IGNORE_CALL, so the null-safe helper is used.
        final ServletContext eventServletContext = extractServletContext(scab);
        // Contexts are compared by identity, not equality. Until a context is bound nothing is
        // compared, so the first call may come from any context. A null event reaching this point
        // with a bound context always counts as out of scope, because extractServletContext gives
        // null.
        if ((servletContext != null) && (eventServletContext != servletContext)) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateObjectScopeAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeAdded", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Object lifecycle ambiguity.
        if ((scab != null) && (isAttributePresent(scab))) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeAdded", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // The context is bound only here, after every check has passed, so a call that returns
        // early never fixes the scope. The first call to get through binds it, and later calls are
        // compared against that context.
        if (servletContext == null) {
            getMimicState().setServletContext(eventServletContext);
        }
        // Hands the event to the state. The lifecycle checks of later calls read
        // getCurrentAttributes() from that same state, so skipping this would break the ordering
        // rules.
        getMimicState().attributeAdded(scab);
    }

    /**
     * Mimic implementation of
     * {@code ServletContextAttributeListener.attributeRemoved()}.
     * 
     * @param scab
     *            the {@code ServletContextAttributeEvent} passed to
     *            {@code attributeRemoved()}.
     */
    public void attributeRemoved(final ServletContextAttributeEvent scab) {
        final Class<?>[] cs = {ServletContextAttributeEvent.class};

        // Null argument ambiguity.
        if (scab == null) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateNullArgumentAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeRemoved", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((scab != null) && (scab.getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeRemoved", cs, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((scab != null) && (scab.getName() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeRemoved", cs, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Empty argument element ambiguity.
        if ((scab != null) && (scab.getName() != null)
                && (scab.getName().length() < 1)) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateEmptyStringArgumentElementAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeRemoved", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Blank argument element ambiguity.
        if ((scab != null) && (scab.getName() != null)
                && (scab.getName().length() > 0)
                && (StringUtilities.isEmptyOrBlank(scab.getName()))) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateBlankStringArgumentElementAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeRemoved", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Null argument element ambiguity.
        if ((scab != null) && (scab.getValue() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeRemoved", cs, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Object scope ambiguity.
        final ServletContext servletContext = getMimicState()
                .getServletContext();
        final ServletContext eventServletContext = extractServletContext(scab);
        if ((servletContext != null) && (eventServletContext != servletContext)) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateObjectScopeAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeRemoved", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Object lifecycle ambiguity.
        if ((scab != null) && (!isAttributePresentWithValue(scab))) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeRemoved", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Same binding rule as in attributeAdded: only a call that passed every check binds the
        // context.
        if (servletContext == null) {
            getMimicState().setServletContext(eventServletContext);
        }
        getMimicState().attributeRemoved(scab);
    }

    /**
     * Mimic implementation of
     * {@code ServletContextAttributeListener.attributeReplaced()}.
     * 
     * @param scab
     *            the {@code ServletContextAttributeEvent} passed to
     *            {@code attributeReplaced()}.
     */
    public void attributeReplaced(final ServletContextAttributeEvent scab) {
        final Class<?>[] cs = {ServletContextAttributeEvent.class};

        // Null argument ambiguity.
        if (scab == null) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateNullArgumentAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeReplaced", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((scab != null) && (scab.getServletContext() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeReplaced", cs, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        if ((scab != null) && (scab.getName() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeReplaced", cs, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Empty argument element ambiguity.
        if ((scab != null) && (scab.getName() != null)
                && (scab.getName().length() < 1)) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateEmptyStringArgumentElementAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeReplaced", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Blank argument element ambiguity.
        if ((scab != null) && (scab.getName() != null)
                && (scab.getName().length() > 0)
                && (StringUtilities.isEmptyOrBlank(scab.getName()))) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateBlankStringArgumentElementAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeReplaced", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Null argument element ambiguity.
        if ((scab != null) && (scab.getValue() == null)) {
            final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(ServletContextAttributeListener.class,
                    "attributeReplaced", cs, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Object scope ambiguity.
        final ServletContext servletContext = getMimicState()
                .getServletContext();
        final ServletContext eventServletContext = extractServletContext(scab);
        if ((servletContext != null) && (eventServletContext != servletContext)) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateObjectScopeAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeReplaced", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Object lifecycle ambiguity.
        if ((scab != null) && (!isAttributePresentWithValue(scab))) {
            final ApiAmbiguityOptionEnum ambiguityOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(
                            ServletContextAttributeListener.class,
                            "attributeReplaced", cs);
            if (ambiguityOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Same binding rule as in attributeAdded: only a call that passed every check binds the
        // context.
        if (servletContext == null) {
            getMimicState().setServletContext(eventServletContext);
        }
        getMimicState().attributeReplaced(scab);
    }

    /**
     * Determines whether an attribute is present in the current state -- that
     * is, whether the current state has an attribute with the same name as
     * the {@code ServletContextAttributeEvent}.
     * 
     * <p>
     * Returns {@code false} if {@code event} is {@code null}.
     * </p>
     * 
     * @param event
     *            the {@code ServletContextAttributeEvent} to check.
     * @return {@code true} if and only if {@code event} is not {@code null} and
     *         the current state has an attribute with the same name as the
     *         event has.
     */
    protected boolean isAttributePresent(
            final ServletContextAttributeEvent event) {
        if (event == null) {
            return false;
        }
        final String name = event.getName();
        // Only the name is compared; the stored value is ignored.
        return getMimicState().getCurrentAttributes().containsKey(name);
    }

    /**
     * Determines whether an attribute with a particular value is present in the
     * current state -- that is, whether the current state has an attribute
     * with the same name and the same value as the
     * {@code ServletContextAttributeEvent}.
     * 
     * <p>
     * Returns {@code false} if {@code event} is {@code null}.
     * </p>
     * 
     * @param event
     *            the {@code ServletContextAttributeEvent} to check.
     * @return {@code true} if and only if {@code event} is not {@code null} and
     *         the current state has an attribute with the same name as the
     *         event has and that attribute has the same value as the event has.
     */
    protected boolean isAttributePresentWithValue(
            final ServletContextAttributeEvent event) {
        if (event == null) {
            return false;
        }
        final String name = event.getName();
        // containsKey is tested first so that a name stored with a null value is told apart from a
        // missing name, since get() alone gives null for both.
        if (!getMimicState().getCurrentAttributes().containsKey(name)) {
            return false;
        }
        final Object value = getMimicState().getCurrentAttributes().get(name);
        return ObjectUtilities.equals(event.getValue(), value);
    }
}
