package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletConfigMimic;
import com.solvadex.obmimic.state.servlet.ServletConfigState;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Mimic implementation of {@link ServletConfig}.
 */
public class ServletConfigBody extends
  AbstractMimicBody<ServletConfigMimic, ServletConfigState> implements
  ServletConfig {

	/**
	 * Constructs an object.
	 * 
     * @param owningMimic The {@link ServletConfigMimic} object with which the
     *   new object is associated.
	 */
    public ServletConfigBody(final ServletConfigMimic owningMimic) {
        super(owningMimic, new ServletConfigState());
    }

    /**
     * Constructs an object with a given state object.
     * 
     * @param owningMimic The {@link ServletConfigMimic} object with which the
     *   new object is associated.
     * @param mimicState The state object.
     */
    protected ServletConfigBody(final ServletConfigMimic owningMimic,
      final ServletConfigState mimicState) {
        super(owningMimic, mimicState);
    }

    /**
     * There are no ambiguity checks here. The method returns whatever the state holds, which may
     * be null.
     */
    public String getServletName() {
        return getMimicState().getServletName();
    }

    public ServletContext getServletContext() {
        return getMimicState().getServletContext();
    }

    public String getInitParameter(final String name) {
        final Class<?>[] parameterTypes = {String.class};
        // This is null for a non-blank name, and then the block below is skipped.
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity =
          ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

        if (nullEmptyOrBlankStringAmbiguity != null) {
            // getInitParameter has a single parameter, so no argument position is given.
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletConfig.class,
              "getInitParameter", parameterTypes);

            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
              ApiAmbiguityOptionEnum.IGNORE_CALL,
              ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (nullEmptyOrBlankStringAmbiguity.evaluate()
              == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null; // Ignore the call.
            }
        }

        // Return the value if the parameter name is known, otherwise null.
        if (getMimicState().getInitParameters().contains(name)) {
            return getMimicState().getInitParameters().get(name);
        }
        else {
            return null;
        }
    }

    public Enumeration<String> getInitParameterNames() {
        // With no parameters, this gives an empty enumeration rather than null.
        return Collections
          .enumeration(getMimicState().getInitParameters().getNames());
    }
}
