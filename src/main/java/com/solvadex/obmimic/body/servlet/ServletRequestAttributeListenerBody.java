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
import com.solvadex.obmimic.mimic.servlet.ServletRequestAttributeListenerMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestAttributeListenerState;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

/**
 * The mimic body for {@code ServletRequestAttributeListener}-mimic objects.
 *
 * @see ServletRequestAttributeListenerState
 * @see ServletRequestAttributeListenerMimic
 */
@Since(api = ApiEnum.SERVLET, since = "2.4")
public class ServletRequestAttributeListenerBody
		extends
		AbstractMimicBody<ServletRequestAttributeListenerMimic, ServletRequestAttributeListenerState>
		implements ServletRequestAttributeListener {

	/**
	 * Create a new body object for the given mimic object and with
	 * {@link ServletRequestAttributeListenerState} mimic state.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 */
	public ServletRequestAttributeListenerBody(
			final ServletRequestAttributeListenerMimic owningMimic) {
		super(owningMimic, new ServletRequestAttributeListenerState());
	}

	/**
	 * Create a new body object for the given mimic object and mimic state.
	 * <p>
	 * This is a protected alternative constructor to allow an alternative
	 * mimic-state type to be used.
	 *
	 * @param owningMimic
	 *            the mimic object that owns this body object. Not {@code null}.
	 * @param mimicState
	 *            the mimic state object to be managed by this body object. Not
	 *            {@code null}.
	 */
	protected ServletRequestAttributeListenerBody(
			final ServletRequestAttributeListenerMimic owningMimic,
			final ServletRequestAttributeListenerState mimicState) {
		super(owningMimic, mimicState);
	}

	/**
	 * Return the {@code ServletContext} that the given event relates to.
	 *
	 * @param event
	 *            the event for which the {@code ServletContext} is to be
	 *            returned. May be {@code null}.
	 *
	 * @return the {@code ServletContext} that {@code event} relates to. May be
	 *         {@code null}.
	 */
	protected static ServletContext extractServletContext(
			final ServletRequestAttributeEvent event) {
		// A null event gives a null context rather than an exception, so callers can pass on an
		// event that the null-argument check let through.
		return event == null ? null : event.getServletContext();
	}

	/**
	 * Mimic the {@code attributeAdded} method of the
	 * {@link ServletRequestAttributeListener} interface.
	 *
	 * @param srae
	 *            the event containing the attribute addition. May be
	 *            {@code null}.
	 *
	 * @see ServletRequestAttributeListener#attributeAdded
	 * @see ServletRequestAttributeListenerState#attributeAdded
	 */
	@Override
	public void attributeAdded(final ServletRequestAttributeEvent srae) {
		// The parameter types, with the interface and method name, identify this method to every
		// ambiguity evaluated below, so each check reports against the same signature.
		final Class<?>[] cs = { ServletRequestAttributeEvent.class };

		// A null event is dropped only when the ambiguity evaluates to IGNORE_CALL. Any other
		// outcome falls through, every later check is guarded by srae != null, and the null event
		// reaches the mimic state.
		if (srae == null
				&& ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeAdded", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		// Each null element is reported with its own index: 1 the servlet context, 2 the request,
		// 3 the name, 4 the value. Only ignoring the call or ignoring the ambiguity is allowed as
		// a result.
		if (srae != null && srae.getServletContext() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeAdded", cs, 1);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null && srae.getServletRequest() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeAdded", cs, 2);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null && srae.getName() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeAdded", cs, 3);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		// This follows the null-name check, so the name is non-null here. A length below 1 means
		// empty. The next check takes only names of length 1 or more, so an empty name is never
		// also reported as blank.
		if (srae != null
				&& srae.getName() != null
				&& srae.getName().length() < 1
				&& ApiAmbiguityUtilities.evaluateEmptyStringArgumentElementAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeAdded", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null
				&& srae.getName() != null
				&& srae.getName().length() > 0
				&& StringUtilities.isEmptyOrBlank(srae.getName())
				&& ApiAmbiguityUtilities.evaluateBlankStringArgumentElementAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeAdded", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null && srae.getValue() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeAdded", cs, 4);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		// servletContext is the context first recorded by the state; context is the event's own,
		// and is null when the event is null.
		final ServletContext servletContext = getMimicState().getServletContext();
		final ServletContext context = extractServletContext(srae);

		// Compared by identity, not equals. Once a context has been recorded, an event from any
		// other context object, including a null one, is a scope ambiguity.
		if (servletContext != null
				&& context != servletContext
				&& ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeAdded", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		// Adding a name that is already present, whatever its value, is a lifecycle ambiguity.
		if (srae != null
				&& isAttributePresent(srae)
				&& ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeAdded", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		// The first context is recorded only after every check has passed, so an ignored call
		// never binds this listener to a context. With a null event this stores null, and the next
		// event records again.
		if (servletContext == null) {
			getMimicState().setServletContext(context);
		}

		// srae can still be null here when the null-argument ambiguity did not ask for the call to
		// be ignored.
		getMimicState().attributeAdded(srae);
	}

	/**
	 * Mimic the {@code attributeRemoved} method of the
	 * {@link ServletRequestAttributeListener} interface.
	 *
	 * @param srae
	 *            the event containing the attribute removal. May be
	 *            {@code null}.
	 *
	 * @see ServletRequestAttributeListener#attributeRemoved
	 * @see ServletRequestAttributeListenerState#attributeRemoved
	 */
	@Override
	public void attributeRemoved(final ServletRequestAttributeEvent srae) {
		final Class<?>[] cs = { ServletRequestAttributeEvent.class };

		if (srae == null
				&& ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeRemoved", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null && srae.getServletContext() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeRemoved", cs, 1);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null && srae.getServletRequest() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeRemoved", cs, 2);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null && srae.getName() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeRemoved", cs, 3);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null
				&& srae.getName() != null
				&& srae.getName().length() < 1
				&& ApiAmbiguityUtilities.evaluateEmptyStringArgumentElementAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeRemoved", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null
				&& srae.getName() != null
				&& srae.getName().length() > 0
				&& StringUtilities.isEmptyOrBlank(srae.getName())
				&& ApiAmbiguityUtilities.evaluateBlankStringArgumentElementAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeRemoved", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null && srae.getValue() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeRemoved", cs, 4);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		final ServletContext servletContext = getMimicState().getServletContext();
		final ServletContext context = extractServletContext(srae);

		if (servletContext != null
				&& context != servletContext
				&& ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeRemoved", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		// A removal must match an attribute currently present with the same value as the event;
		// anything else is a lifecycle ambiguity.
		if (srae != null
				&& !isAttributePresentWithValue(srae)
				&& ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeRemoved", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (servletContext == null) {
			getMimicState().setServletContext(context);
		}

		getMimicState().attributeRemoved(srae);
	}

	/**
	 * Mimic the {@code attributeReplaced} method of the
	 * {@link ServletRequestAttributeListener} interface.
	 *
	 * @param srae
	 *            the event containing the attribute replacement. May be
	 *            {@code null}.
	 *
	 * @see ServletRequestAttributeListener#attributeReplaced
	 * @see ServletRequestAttributeListenerState#attributeReplaced
	 */
	@Override
	public void attributeReplaced(final ServletRequestAttributeEvent srae) {
		final Class<?>[] cs = { ServletRequestAttributeEvent.class };

		if (srae == null
				&& ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeReplaced", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null && srae.getServletContext() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeReplaced", cs, 1);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null && srae.getServletRequest() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeReplaced", cs, 2);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null && srae.getName() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeReplaced", cs, 3);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (srae != null
				&& srae.getName() != null
				&& srae.getName().length() < 1
				&& ApiAmbiguityUtilities.evaluateEmptyStringArgumentElementAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeReplaced", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null
				&& srae.getName() != null
				&& srae.getName().length() > 0
				&& StringUtilities.isEmptyOrBlank(srae.getName())
				&& ApiAmbiguityUtilities.evaluateBlankStringArgumentElementAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeReplaced", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (srae != null && srae.getValue() == null) {
			final ApiAmbiguity ambiguity = new NullArgumentElementAmbiguity();
			ambiguity.setIdentity(ServletRequestAttributeListener.class,
					"attributeReplaced", cs, 4);
			ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		final ServletContext servletContext = getMimicState().getServletContext();
		final ServletContext context = extractServletContext(srae);

		if (servletContext != null
				&& context != servletContext
				&& ApiAmbiguityUtilities.evaluateObjectScopeAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeReplaced", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		// A replacement event carries the old value, so it must match the value currently stored
		// under that name.
		if (srae != null
				&& !isAttributePresentWithValue(srae)
				&& ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
						ServletRequestAttributeListener.class,
						"attributeReplaced", cs) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
			return;
		}

		if (servletContext == null) {
			getMimicState().setServletContext(context);
		}

		getMimicState().attributeReplaced(srae);
	}

	/**
	 * Indicate whether the given event relates to an attribute that is
	 * currently present, no matter what the value.
	 *
	 * @param event
	 *            the event. May be {@code null}.
	 *
	 * @return {@code true} if an attribute with the same name is currently
	 *         present
	 * @return {@code false} otherwise
	 */
	protected boolean isAttributePresent(final ServletRequestAttributeEvent event) {
		if (event == null) {
			return false;
		}

		final String name = event.getName();
		// Attributes are looked up for the event's own request, so the result depends on which
		// request the event names.
		final Map<String, Object> currentAttributes = getMimicState()
				.getCurrentAttributes(event.getServletRequest());

		return currentAttributes.containsKey(name);
	}

	/**
	 * Indicate whether the given event relates to an attribute that is
	 * currently present and has this value.
	 *
	 * @param event
	 *            the event. May be {@code null}.
	 *
	 * @return {@code true} if an attribute with the same name and value is
	 *         currently present
	 * @return {@code false} otherwise
	 */
	protected boolean isAttributePresentWithValue(
			final ServletRequestAttributeEvent event) {
		if (event == null) {
			return false;
		}

		final String name = event.getName();
		final Map<String, Object> currentAttributes = getMimicState()
				.getCurrentAttributes(event.getServletRequest());

		// This is checked before get, because get gives null both for a missing name and for a
		// name stored with a null value. Only the latter goes on to the comparison.
		if (!currentAttributes.containsKey(name)) {
			return false;
		}

		final Object o = currentAttributes.get(name);

		// The event's value is compared with the stored one. For a removal or replacement event,
		// that is the value being removed or replaced.
		return ObjectUtilities.equals(event.getValue(), o);
	}
}
