package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.GenericServletMimic;
import com.solvadex.obmimic.mimic.servlet.GenericServletMimickedMethods;
import com.solvadex.obmimic.state.servlet.GenericServletState;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * @see #GenericServletBody(GenericServletMimic)
 */
public class GenericServletBody extends
        AbstractMimicBody<GenericServletMimic, GenericServletState> implements
                GenericServletMimickedMethods {

    /**
     * Messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    GenericServletBody.class);

    /**
     * Constructs a mimic body for a {@link GenericServletMimic}.
     *
     * @param owningMimic the {@link GenericServletMimic} to which the
     *                    constructed mimic body belongs. Must not be
     *                    {@code null}.
     */
    public GenericServletBody(GenericServletMimic owningMimic) {
        super(owningMimic, new GenericServletState());
    }

    /**
     * Constructs a mimic body for a subclass of {@link GenericServletMimic}
     * that uses or extends the standard mimic state for
     * {@link GenericServletMimic}.
     *
     * @param owningMimic the {@link GenericServletMimic} to which the
     *                    constructed mimic body belongs. Must not be
     *                    {@code null}.
     * @param mimicState the mimic state for the mimic body. Must not be
     *                   {@code null}.
     */
    protected GenericServletBody(GenericServletMimic owningMimic,
            GenericServletState mimicState) {
        super(owningMimic, mimicState);
    }

    @Override
    public String getServletInfo() {

        // Returns the stored information string as is, null included.
        return getMimicState().getServletInformation();

    }

    /**
     * Evaluates this service request for any relevant ambiguities that
     * require handling here and then delegates to the appropriate mimic
     * state method.
     *
     * @param request the {@link ServletRequest} object that contains
     *        the client's request.
     * @param response the {@link ServletResponse} object that contains
     *        the servlet's response to the client's request.
     *
     * @throws IOException if the mimic state requires an IO exception to be
     *                     thrown.
     * @throws ServletException if the mimic state requires a servlet
     *                          exception to be thrown.
     *
     * @see GenericServlet#service(ServletRequest, ServletResponse)
     */
    @Override
    public void service(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {

        Class<?>[] parameterTypes =
                new Class<?>[] { ServletRequest.class, ServletResponse.class };

        //
        // Evaluate any relevant ambiguities and take the appropriate action.
        //

        // SUPPRESS CHECKSTYLE NestedIf 24
        //
        if ((getMimicState().getStatus() != ServletStatusEnum.NORMAL) &&
                (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                        GenericServlet.class, "service", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }

        if (request == null) {

            ApiAmbiguity ambiguity = new NullArgumentAmbiguity();
            // The last argument is the 1-based position of the null parameter: 1 request, 2
            // response.
            ambiguity.setIdentity(GenericServlet.class, "service",
                    parameterTypes, 1);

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
            ambiguity.setIdentity(GenericServlet.class, "service",
                    parameterTypes, 2);

            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }

        }

        //
        // Pass the active method call to the mimic state.
        //
        getMimicState().service(request, response);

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
