/*
 * Runs the Servlet lifecycle for the mimic against a ServletState, whose status value gates each
 * call. Init expects NOT_YET_INITIALIZED, while getServletConfig, service and destroy expect
 * NORMAL. Any other status, a null argument, or a config lacking a ServletContext is handed to an
 * ambiguity evaluation, which can make the call be ignored. Otherwise the work is delegated to the
 * state's init, service or destroy. Init and service then throw a ServletException or IOException
 * when the state asks for one. A failed init leaves the status at INITIALIZATION_FAILED, so later
 * calls take the lifecycle-ambiguity path.
 */
package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletMimic;
import com.solvadex.obmimic.state.servlet.ServletState;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ServletBody extends AbstractMimicBody<ServletMimic, ServletState>
  implements Servlet {
    /**
     * Message bundle for this class, used for the texts of the required IOException and
     * ServletException.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
      ResourceBundleMessagesWrapper
      .getDefaultInstanceForClass(ServletBody.class);

    public ServletBody(final ServletMimic owningMimic) {
        super(owningMimic, new ServletState());
    }

    protected ServletBody(final ServletMimic owningMimic,
      final ServletState mimicState) {
        super(owningMimic, mimicState);
    }

	public void init(final ServletConfig servletConfig)
	throws ServletException {
        final Class<?>[] parameterTypes = {ServletConfig.class};

        // Every ambiguity evaluation in init runs inside this try, so an ApiAmbiguityException
        // from any of them is caught and recorded as a failed initialization.
        try {
            // The lifecycle check comes before the argument checks, so a repeated init is judged
            // on status even when its config is valid.
            if (getMimicState().getStatus() !=
              ServletStatusEnum.NOT_YET_INITIALIZED) {
                // Init on a servlet that is not in its initial state is a
                // lifecycle ambiguity.
                if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                  Servlet.class, "init", parameterTypes)
                  == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                      return; // Ignore the call.
                }
            }

            if (servletConfig == null) {
            	// A null servletConfig is a null-argument ambiguity.
                if (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                  Servlet.class, "init", parameterTypes)
                  == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return; // Ignore the call.
                }
            }
            else if (servletConfig.getServletContext() == null) {
            	// A servletConfig without a ServletContext is a null-element
            	// ambiguity.
                if (ApiAmbiguityUtilities.evaluateNullArgumentElementAmbiguity(
                  Servlet.class, "init", parameterTypes)
                  == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return; // Ignore the call.
                }
            }
        }
        catch (final ApiAmbiguityException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            // Setting INITIALIZATION_FAILED before rethrowing means a later getServletConfig,
            // service or destroy finds a non-NORMAL status and goes through its own lifecycle
            // ambiguity.
            getMimicState().setStatus(ServletStatusEnum.INITIALIZATION_FAILED);

            // We throw the same exception we caught.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // State init is also reached with a null config, or one lacking a context, when the
        // ambiguity result is not IGNORE_CALL.
        getMimicState().init(servletConfig);

        // State init has already run at this point, but the status is still overwritten to
        // INITIALIZATION_FAILED, so the servlet is treated as not in service afterwards.
        if (getMimicState().isServletExceptionRequired()) {
            getMimicState().setStatus(ServletStatusEnum.INITIALIZATION_FAILED);

            final ServletException e = new ServletException(
              MESSAGES.getMessage("REQUIRED_SERVLET_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

	public ServletConfig getServletConfig() {
        if (getMimicState().getStatus() != ServletStatusEnum.NORMAL) {
            // Not initialized, failed or destroyed: a lifecycle ambiguity.
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
              Servlet.class, "getServletConfig", new Class<?>[] {})
              == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // A null from here can mean either an ignored call or a state holding no config.
                return null; // Ignore the call.
            }
        }

        return getMimicState().getServletConfig();
    }

    public void service(final ServletRequest request,
      final ServletResponse response)
    throws ServletException, IOException {
        final Class<?>[] parameterTypes =
          {ServletRequest.class, ServletResponse.class};

        // Any status other than NORMAL, such as NOT_YET_INITIALIZED, INITIALIZATION_FAILED or any
        // other value, is treated as a lifecycle ambiguity here.
        if (getMimicState().getStatus() != ServletStatusEnum.NORMAL) {
            // Service is only valid on an initialized, not yet destroyed
            // servlet.
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
              Servlet.class, "service", parameterTypes)
              == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        if (request == null) {
        	// A null request is a null-argument ambiguity.
            final ApiAmbiguity ambiguity = new NullArgumentAmbiguity();

            // Unlike init, service builds each ambiguity itself so that the argument position can
            // be recorded: 1 for the request, 2 for the response.
            ambiguity.setIdentity(Servlet.class, "service", parameterTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        if (response == null) {
        	// A null response is a null-argument ambiguity.
            final ApiAmbiguity ambiguity = new NullArgumentAmbiguity();

            ambiguity.setIdentity(Servlet.class, "service", parameterTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        // The state's service can receive null arguments when their ambiguities resolve to
        // IGNORE_AMBIGUITY.
        getMimicState().service(request, response);

        // IOException is checked before ServletException, so if both are required only the
        // IOException is thrown, and only after the state's service has run.
        if (getMimicState().isIOExceptionRequired()) {
            final IOException e = new IOException(
              MESSAGES.getMessage("REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (getMimicState().isServletExceptionRequired()) {
            final ServletException e = new ServletException(
              MESSAGES.getMessage("REQUIRED_SERVLET_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

	/**
	 * No status check is made, so this returns the state's information in any lifecycle status.
	 */
	public String getServletInfo() {
        return getMimicState().getServletInformation();
    }
    
    public void destroy() {
        // Only a NORMAL status passes straight through to the state's destroy; any other status
        // first goes through a lifecycle ambiguity that may ignore the call.
        if (getMimicState().getStatus() != ServletStatusEnum.NORMAL) {
        	// Destroying a servlet that is not in normal service is a
        	// lifecycle ambiguity.
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
              Servlet.class, "destroy", new Class<?>[] {})
              == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        getMimicState().destroy();
    }
}
