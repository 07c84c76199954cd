package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.FilterChainMimic;
import com.solvadex.obmimic.state.servlet.FilterChainState;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A mimic body for {@link javax.servlet.FilterChain FilterChain}.
 *
 * @see #FilterChainBody(FilterChainMimic)
 * @see FilterChainMimic
 */
@Since(api = ApiEnum.SERVLET, since = "2.3")
public class FilterChainBody extends
        AbstractMimicBody<FilterChainMimic, FilterChainState> implements
                FilterChain { // SUPPRESS CHECKSTYLE Line (API UNCHANGED)

    /**
     * Messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    FilterChainBody.class);

    /**
     * Constructs a mimic body for the {@link FilterChainMimic} that represents
     * the mimic element in its default state.
     *
     * @param owningMimic the {@link FilterChainMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     */
    public FilterChainBody(FilterChainMimic owningMimic) {
        super(owningMimic, new FilterChainState());
    }

    /**
     * Constructs a mimic body for a subclass of {@link FilterChainMimic} that
     * uses or extends the standard mimic state for {@link FilterChainMimic}.
     *
     * @param owningMimic the {@link FilterChainMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     * @param mimicState the mimic state for the mimic body. Must not be
     *                   {@code null}.
     */
    protected FilterChainBody(FilterChainMimic owningMimic,
            FilterChainState mimicState) {
        super(owningMimic, mimicState);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response)
            throws IOException, ServletException {

        Class<?>[] parameterTypes =
                new Class<?>[] { ServletRequest.class, ServletResponse.class };

        //
        // Evaluate any relevant ambiguities and take the appropriate action.
        //
        if (request == null) {

            ApiAmbiguity ambiguity = new NullArgumentAmbiguity();
            // The last argument is the 1-based position of the null parameter: 1 request, 2
            // response.
            ambiguity.setIdentity(FilterChain.class, "doFilter", parameterTypes,
                    1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }

        }

        if (response == null) {

            ApiAmbiguity ambiguity = new NullArgumentAmbiguity();
            ambiguity.setIdentity(FilterChain.class, "doFilter", parameterTypes,
                    2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }

        }

        //
        // Pass the call on to the target at the end of the chain, or else to
        // the next filter with the rest of the chain; an empty link has neither.
        //
        if (getMimicState().isEndOfChain()) {
            getMimicState().getTarget().service(request, response);
        } else if (getMimicState().getFilter() != null) {
            getMimicState().getFilter().doFilter(request, response,
                    getMimicState().getRestOfChain());
        }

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

}
