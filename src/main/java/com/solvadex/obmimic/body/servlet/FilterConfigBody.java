package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.FilterConfigMimic;
import com.solvadex.obmimic.state.servlet.FilterConfigState;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * A mimic body for {@link javax.servlet.FilterConfig FilterConfig}.
 *
 * @see #FilterConfigBody(FilterConfigMimic)
 * @see FilterConfigMimic
 */
@Since(api = ApiEnum.SERVLET, since = "2.3")
public class FilterConfigBody extends
        AbstractMimicBody<FilterConfigMimic, FilterConfigState> implements
                FilterConfig { // SUPPRESS CHECKSTYLE Line (API UNCHANGED)

    /**
     * Constructs a mimic body for the {@link FilterConfigMimic} that
     * represents the mimic element in its default state.
     *
     * @param owningMimic the {@link FilterConfigMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     */
    public FilterConfigBody(FilterConfigMimic owningMimic) {
        super(owningMimic, new FilterConfigState());
    }

    /**
     * Constructs a mimic body for a subclass of {@link FilterConfigMimic}
     * that uses or extends the standard mimic state for
     * {@link FilterConfigMimic}.
     *
     * @param owningMimic the {@link FilterConfigMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     * @param mimicState the mimic state for the mimic body. Must not be
     *                   {@code null}.
     */
    protected FilterConfigBody(FilterConfigMimic owningMimic,
            FilterConfigState mimicState) {
        super(owningMimic, mimicState);
    }

    @Override
    public String getFilterName() {
        // No ambiguity handling here; the state's value is returned as is.
        return getMimicState().getFilterName();
    }

    @Override
    public ServletContext getServletContext() {
        return getMimicState().getServletContext();
    }

    @Override
    public String getInitParameter(String parameterName) {

        Class<?>[] parameterTypes = new Class<?>[] { String.class };

        //
        // Evaluate any relevant ambiguities and take the appropriate action.
        //

        // SUPPRESS CHECKSTYLE NestedIf 13
        //
        ApiAmbiguity ambiguity =
                ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                        parameterName);

        if (ambiguity != null) {

            ambiguity.setIdentity(FilterConfig.class, "getInitParameter",
                    parameterTypes);

            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // IGNORE_CALL returns null, which is the same result as an unknown name.
                return null;
            }

        }

        //
        // Access the required data in the mimic state.
        //
        if (getMimicState().getInitParameters().contains(parameterName)) {
            return getMimicState().getInitParameters().get(parameterName);
        } else {
            return null;
        }

    }

    @Override
    public Enumeration<String> getInitParameterNames() {

        // This is a fresh enumeration over the current names; it is an Enumeration, so it is
        // read-only.
        return Collections.enumeration(getMimicState().getInitParameters()
                .getNames());

    }

}
