/*
 * Mimics a servlet HttpSessionAttributeListener: each of the three callbacks screens its binding
 * event through the same fixed chain of ambiguity checks and, if none of them ends the call,
 * records the event in the mimic state. The chain covers, in order, a null event, a null session,
 * a session with no servlet context, a null name, an empty name, a blank name and a null value. A
 * check that evaluates to IGNORE_CALL returns at once and leaves the state untouched. The callback
 * then compares the event's servlet context with the one held in the state, and checks the
 * attribute against the state's current attributes for that session. The first call to reach the
 * end stores its context in the state, so later calls from another context raise the object-scope
 * ambiguity instead.
 */
package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentElementAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionAttributeListenerMimic;
import com.solvadex.obmimic.state.servlet.http.HttpSessionAttributeListenerState;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * A mimic for the Java Servlet API
 * {@link javax.servlet.http.HttpSessionAttributeListener} interface.
 */
@Since(api = ApiEnum.SERVLET, since = "2.3")
public class HttpSessionAttributeListenerBody
    extends AbstractMimicBody<HttpSessionAttributeListenerMimic, 
    HttpSessionAttributeListenerState> 
    implements HttpSessionAttributeListener {

    /**
     * Construct a new listener body.
     *
     * @param owningMimic the mimic that owns this body.
     */
    public HttpSessionAttributeListenerBody(
        final HttpSessionAttributeListenerMimic owningMimic) {

        // Each body built this way gets its own fresh state object, so no recorded attributes or
        // context are shared with other bodies.
        super(owningMimic, new HttpSessionAttributeListenerState());
    }

    /**
     * Construct this mimic body.
     * @param owningMimic the mimic that owns this body.
     * @param mimicState the state to be used with this mimic body.
     */
    protected HttpSessionAttributeListenerBody(
        final HttpSessionAttributeListenerMimic owningMimic,
        final HttpSessionAttributeListenerState mimicState) {

        // Lets a subclass supply its own state instance instead of the default one.
        super(owningMimic, mimicState);
    }

    /**
     * {@inheritDoc}
     */
    public void attributeAdded(
        final HttpSessionBindingEvent se) {

        // This signature, together with the method name, identifies the callback in every
        // ambiguity raised below.
        final Class[] argumentTypes = 
            new Class[]{HttpSessionBindingEvent.class};

        // If the evaluation returns anything other than IGNORE_CALL, execution goes on with a null
        // event. Every later check guarded by se != null is then skipped, and the event reaches
        // the context lookup and the state update.
        if (se == null && ApiAmbiguityUtilities.
            evaluateNullArgumentAmbiguity(HttpSessionAttributeListener.class, 
            "attributeAdded", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // The trailing index names the event element at fault: 1 for the session, 2 for its
        // servlet context, 3 for the name and 4 for the value. Only IGNORE_CALL or
        // IGNORE_AMBIGUITY may be chosen.
        if (se != null && se.getSession() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeAdded", argumentTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        // Reached only when a session exists, so the session-level and context-level ambiguities
        // are never both raised for the same event.
        if (se != null && se.getSession() != null && se.getSession().
            getServletContext() == null) {

            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeAdded", argumentTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        // A null name is handled here, apart from the empty and blank cases, because those checks
        // need a non-null name before they can call length().
        if (se != null && se.getName() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeAdded", argumentTypes, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        // A non-null name with length below 1 can only be "", so this branch covers exactly the
        // empty string.
        if (se != null && se.getName() != null 
            && se.getName().length() < 1 
            && ApiAmbiguityUtilities.
            evaluateEmptyStringArgumentElementAmbiguity(
            HttpSessionAttributeListener.class,
            "attributeAdded", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // The length > 0 guard keeps "" out of this branch, so an empty name is never judged
        // twice. A name such as "   " with three spaces has length 3, passes isEmptyOrBlank and
        // reaches the blank-string ambiguity.
        if (se != null && se.getName() != null 
            && se.getName().length() > 0 
            && StringUtilities.isEmptyOrBlank(se.getName()) 
            && ApiAmbiguityUtilities.
            evaluateBlankStringArgumentElementAmbiguity(
            HttpSessionAttributeListener.class,
            "attributeAdded", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // Checked last among the element checks, so a value ambiguity is only raised for events
        // whose session, context and name already passed or were accepted.
        if (se != null && se.getValue() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeAdded", argumentTypes, 4);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() 
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        // The context stored in the state stays null until the first call reaches the end of a
        // callback.
        final ServletContext servletContext = 
            getMimicState().getServletContext();
        final ServletContext context = 
            HttpSessionBindingListenerBody.extractServletContext(se);

        // The comparison is by reference, not equals. For example, if the state holds context A
        // and the event's session reports context B, the object-scope ambiguity is consulted. With
        // nothing stored yet, no comparison is made.
        if (servletContext != null && context != servletContext 
            && ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
            HttpSessionAttributeListener.class, "attributeAdded", 
            argumentTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // For an add, the lifecycle ambiguity arises when the state already holds the name for
        // that session. Only the name is checked here, so a differing value still counts as a
        // duplicate add.
        if (se != null && isAttributePresent(se) 
            && ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
            HttpSessionAttributeListener.class, "attributeAdded", 
            argumentTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // The context is stored only when none is held yet, so the first accepted call fixes it
        // and a mismatching later call never overwrites it.
        if (servletContext == null) {
            getMimicState().setServletContext(context);
        } // if
        // The state update comes last, after every check has passed, so an ignored call leaves no
        // trace in the recorded attributes.
        getMimicState().attributeAdded(se);
    } // attributeAdded()

    /**
    * {@inheritDoc}
    */
    public void attributeRemoved(
        final HttpSessionBindingEvent se) {

        final Class[] argumentTypes = 
            new Class[]{HttpSessionBindingEvent.class};

        // The same check chain as attributeAdded follows, with every ambiguity identified as
        // attributeRemoved.
        if (se == null && ApiAmbiguityUtilities.
            evaluateNullArgumentAmbiguity(HttpSessionAttributeListener.class,
            "attributeRemoved", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        if (se != null && se.getSession() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeRemoved", argumentTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        if (se != null && se.getSession() != null 
            && se.getSession().
            getServletContext() == null) {

            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeRemoved", argumentTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        if (se != null && se.getName() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeRemoved", argumentTypes, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        if (se != null && se.getName() != null 
            && se.getName().length() < 1 
            && ApiAmbiguityUtilities.
            evaluateEmptyStringArgumentElementAmbiguity(
            HttpSessionAttributeListener.class,
            "attributeRemoved", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        if (se != null && se.getName() != null 
            && se.getName().length() > 0 
            && StringUtilities.isEmptyOrBlank(se.getName()) 
            && ApiAmbiguityUtilities.
            evaluateBlankStringArgumentElementAmbiguity(
            HttpSessionAttributeListener.class, 
            "attributeRemoved", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        if (se != null && se.getValue() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeRemoved", argumentTypes, 4);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() 
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        final ServletContext servletContext = 
            getMimicState().getServletContext();
        final ServletContext context = 
            HttpSessionBindingListenerBody.extractServletContext(se);

        if (servletContext != null && context != servletContext 
            && ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
            HttpSessionAttributeListener.class, "attributeRemoved", 
            argumentTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // A removal is expected to match what the state currently holds, in both name and value.
        // For example, if the state maps "cart" to X and the event reports "cart" with value Y,
        // the lifecycle ambiguity is consulted even though the name is present.
        if (se != null && !isAttributePresentWithValue(se) 
            && ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
            HttpSessionAttributeListener.class, "attributeRemoved", 
            argumentTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // As in attributeAdded, only the first accepted call stores its context.
        if (servletContext == null) {
            getMimicState().setServletContext(context);
        } // if
        // Reached even for a null event when the null-argument ambiguity did not choose
        // IGNORE_CALL.
        getMimicState().attributeRemoved(se);
    } // attributeRemoved()

    /**
    * {@inheritDoc}
    */
    public void attributeReplaced(
        final HttpSessionBindingEvent se) {

        final Class[] argumentTypes = 
            new Class[]{HttpSessionBindingEvent.class};

        // The same check chain as attributeAdded follows, with every ambiguity identified as
        // attributeReplaced.
        if (se == null && ApiAmbiguityUtilities.
            evaluateNullArgumentAmbiguity(HttpSessionAttributeListener.class, 
            "attributeReplaced", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        if (se != null && se.getSession() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeReplaced", argumentTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        if (se != null && se.getSession() != null 
            && se.getSession().
            getServletContext() == null) {

            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeReplaced", argumentTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        if (se != null && se.getName() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeReplaced", argumentTypes, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        if (se != null && se.getName() != null 
            && se.getName().length() < 1 
            && ApiAmbiguityUtilities.
            evaluateEmptyStringArgumentElementAmbiguity(
            HttpSessionAttributeListener.class,
            "attributeReplaced", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        if (se != null && se.getName() != null 
            && se.getName().length() > 0 
            && StringUtilities.isEmptyOrBlank(se.getName()) 
            && ApiAmbiguityUtilities.
            evaluateBlankStringArgumentElementAmbiguity(
            HttpSessionAttributeListener.class,
            "attributeReplaced", argumentTypes) 
            == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        if (se != null && se.getValue() == null) {
            final ApiAmbiguity ambiguity =
                new NullArgumentElementAmbiguity();
            ambiguity.setIdentity(HttpSessionAttributeListener.class, 
                "attributeReplaced", argumentTypes, 4);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() 
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } // if
        } // if

        final ServletContext servletContext = 
            getMimicState().getServletContext();
        final ServletContext context = 
            HttpSessionBindingListenerBody.extractServletContext(se);

        if (servletContext != null && context != servletContext 
            && ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
            HttpSessionAttributeListener.class, "attributeReplaced", 
            argumentTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // Under the servlet API, a replacement event carries the attribute's previous value. This
        // check therefore expects the state to still hold that previous value under the name, and
        // any mismatch or absent name raises the lifecycle ambiguity.
        if (se != null && !isAttributePresentWithValue(se) 
            && ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
            HttpSessionAttributeListener.class, "attributeReplaced", 
            argumentTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL) {

            return;
        } // if

        // As in the other callbacks, only the first accepted call stores its context.
        if (servletContext == null) {
            getMimicState().setServletContext(context);
        } // if
        // Handing the event to the state is what lets later presence and value checks see the new
        // binding.
        getMimicState().attributeReplaced(se);
    } // attributeReplaced()

    /**
     * Evaluates whether the attribute associated with an event is present
     * in the session.
     *
     * @param event event object to evaluate.
     *
     * @return true if the attribute associated with the event is present;
     *    false otherwise.
     */
    protected boolean isAttributePresent(
        final HttpSessionBindingEvent event) {

        // A null event counts as not present. The callers also guard with se != null, so this
        // branch only matters to other callers.
        if (event == null) {
            return false;
        } // if

        final String name = event.getName();
        // Attributes are looked up per session, so a name held in one session does not count as
        // present for another.
        final Map<String, Object> attributes = 
            getMimicState().getCurrentAttributes(event.getSession());

        // containsKey is used rather than get, so a name that maps to a null value still counts as
        // present.
        return attributes.containsKey(name);
    } // isAttributePresent()

    /**
     * Evaluates whether the attribute associated with an event is present
     * in the session with a value equal to the event's value.
     *
     * @param event event object to evaluate.
     *
     * @return true if the attribute is present with the event's value;
     *    false otherwise.
     */
    protected boolean isAttributePresentWithValue(
        final HttpSessionBindingEvent event) {

        if (event == null) {
            return false;
        } // if

        final String name = event.getName();
        final Map<String, Object> attributes = 
            getMimicState().getCurrentAttributes(event.getSession());
        
        // Testing the key first separates an absent name from one that maps to null, which get
        // alone would report the same way.
        if (!attributes.containsKey(name)) {
            return false;
        } // if

        // Both values are read only after the name is known to be present.
        final Object attributeValue = attributes.get(name);
        final Object eventValue = event.getValue();

        // The event value is compared with the recorded one through ObjectUtilities.equals. For
        // example, if the state maps "count" to 5, an event value of 5 returns true and 6 returns
        // false.
        if (!ObjectUtilities.equals(eventValue, attributeValue)) {
            return false;
        } // if

        return true;
    }
} // HttpSessionAttributeListenerBody
