package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.FilterMimic;
import com.solvadex.obmimic.state.servlet.FilterState;
import com.solvadex.obmimic.support.servlet.FilterStatusEnum;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A mimic body for {@link javax.servlet.Filter Filter}.
 */
@Since(api = ApiEnum.SERVLET, since = "2.3")
public class FilterBody extends
        AbstractMimicBody<FilterMimic, FilterState> // SUPPRESS CHECKSTYLE Line
                implements Filter // SUPPRESS CHECKSTYLE Line (API UNCHANGED)
{

    /**
     * Messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    FilterBody.class);

    /**
     * Constructs a mimic body for the {@link FilterMimic} that represents
     * the mimic element in its default state.
     *
     * @param owningMimic the {@link FilterMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     */
    public FilterBody(FilterMimic owningMimic) {
        super(owningMimic, new FilterState());
    }

    /**
     * Constructs a mimic body for a subclass of {@link FilterMimic} that
     * uses or extends the standard mimic state for {@link FilterMimic}.
     *
     * @param owningMimic the {@link FilterMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     * @param mimicState the mimic state for the mimic body. Must not be
     *                   {@code null}.
     */
    protected FilterBody(FilterMimic owningMimic, FilterState mimicState) {
        super(owningMimic, mimicState);
    }

    @Override
    public void init(FilterConfig filterConfig)
            throws ServletException {

        Class<?>[] parameterTypes = new Class<?>[] { FilterConfig.class };

        //
        // Evaluate any relevant ambiguities and take the appropriate action.
        //
        try {

            // A repeated or late init is checked against the lifecycle ambiguity only when the
            // status has already left NOT_YET_INITIALIZED; IGNORE_CALL makes it a no-op.
            if ((getMimicState().getStatus() !=
                            FilterStatusEnum.NOT_YET_INITIALIZED) &&
                    (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                            Filter.class, "init", parameterTypes) ==
                            ApiAmbiguityOptionEnum.IGNORE_CALL)) {
                return;
            }

            // A null config and a config with no servlet context are handled as separate
            // ambiguities; only IGNORE_CALL returns, and any other result goes on to initialise.
            if (filterConfig == null) {

                if (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                        Filter.class, "init", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return;
                }

            } else if (filterConfig.getServletContext() == null) {

                if (ApiAmbiguityUtilities.evaluateNullArgumentElementAmbiguity(
                        Filter.class, "init", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return;
                }

            }

        } catch (ApiAmbiguityException e) {

            LoggingUtilities.logCatch(e, Level.FINE);
            // The status is marked failed before the exception is rethrown, so later calls see the
            // init as failed.
            getMimicState().setStatus(FilterStatusEnum.INITIALIZATION_FAILED);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        }

        //
        // Perform initialisation of the mimic state.
        //
        getMimicState().init(filterConfig);

        //
        // Examine the mimic state and throw any queued up exceptions.
        //
        if (getMimicState().isServletExceptionRequired()) {

            // A queued servlet exception also marks the status failed, matching the ambiguity
            // failure path above.
            getMimicState().setStatus(FilterStatusEnum.INITIALIZATION_FAILED);

            ServletException e = new ServletException(MESSAGES.getMessage(
                    "REQUIRED_SERVLET_EXCEPTION", getOwningMimic()));

            LoggingUtilities.logThrow(e, Level.FINE);

            throw e;

        }

    }

    @Override
    public void doFilter(ServletRequest request,
            ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {

        Class<?>[] parameterTypes =
                new Class<?>[] {
                        ServletRequest.class, ServletResponse.class,
                        FilterChain.class };

        //
        // Evaluate any relevant ambiguities and take the appropriate action.
        //

        // SUPPRESS CHECKSTYLE NestedIf 24
        //
        if ((getMimicState().getStatus() != FilterStatusEnum.NORMAL) &&
                (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                        Filter.class, "doFilter", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }

        if (request == null) {

            ApiAmbiguity ambiguity = new NullArgumentAmbiguity();
            // The last argument is the 1-based position of the null parameter: 1 request, 2
            // response, 3 chain.
            ambiguity.setIdentity(Filter.class, "doFilter", parameterTypes, 1);
            // Only IGNORE_CALL or IGNORE_AMBIGUITY are allowed; IGNORE_AMBIGUITY passes the null
            // on to the state.
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }

        }

        if (response == null) {

            ApiAmbiguity ambiguity = new NullArgumentAmbiguity();
            ambiguity.setIdentity(Filter.class, "doFilter", parameterTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }

        }

        if (filterChain == null) {

            ApiAmbiguity ambiguity = new NullArgumentAmbiguity();
            ambiguity.setIdentity(Filter.class, "doFilter", parameterTypes, 3);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }

        }

        //
        // Pass the active method call to the mimic state.
        //
        getMimicState().doFilter(request, response, filterChain);

        //
        // Examine the mimic state and throw any queued up exceptions.
        //
        if (getMimicState().isIOExceptionRequired()) {

            IOException e = new IOException(MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()));

            LoggingUtilities.logThrow(e, Level.FINE);

            throw e;

        } else if (getMimicState().isServletExceptionRequired()) {

            ServletException e = new ServletException(MESSAGES.getMessage(
                    "REQUIRED_SERVLET_EXCEPTION", getOwningMimic()));

            LoggingUtilities.logThrow(e, Level.FINE);

            throw e;

        }

    }

    @Override
    public void destroy() {

        //
        // Evaluate any relevant ambiguities and take the appropriate action.
        //
        if ((getMimicState().getStatus() != FilterStatusEnum.NORMAL) &&
                (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                        Filter.class, "destroy", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }

        //
        // Perform destroy of the mimic state.
        //
        getMimicState().destroy();

    }

}
