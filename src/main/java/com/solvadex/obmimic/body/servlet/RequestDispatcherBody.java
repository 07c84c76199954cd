/*
 * Carries out RequestDispatcher forward and include for the mimic, driven by the settings held in
 * its RequestDispatcherState. Each call first settles null arguments as ambiguities. It then
 * points the request, the response and the JNDI lookup context at the state's ServletContext, and
 * hands wrapped copies of the arguments to the configured target. Last, it throws any IOException
 * or ServletException the state asks for. Forward also rejects a committed response, clears the
 * buffer beforehand, and flushes and closes the response afterwards. Include saves the previous
 * contexts and restores them in a finally block, so the caller sees them unchanged afterwards.
 */
package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.jndi.ObMimicJndi;
import com.solvadex.obmimic.mimic.servlet.RequestDispatcherMimic;
import com.solvadex.obmimic.state.servlet.RequestDispatcherState;
import com.solvadex.obmimic.support.servlet.DispatchingUtilities;
import com.solvadex.obmimic.wrappers.servlet.WrapperFactory;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class RequestDispatcherBody extends
  AbstractMimicBody<RequestDispatcherMimic, RequestDispatcherState> implements
  RequestDispatcher {
    /**
     * Message bundle for this class, used to build the texts of the exceptions that forward and
     * include throw.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
      ResourceBundleMessagesWrapper
      .getDefaultInstanceForClass(RequestDispatcherBody.class);

    public RequestDispatcherBody(final RequestDispatcherMimic owningMimic) {
        super(owningMimic, new RequestDispatcherState());
    }

    protected RequestDispatcherBody(final RequestDispatcherMimic owningMimic, final RequestDispatcherState mimicState) {
        super(owningMimic, mimicState);
    }

    public void forward(final ServletRequest request,
      final ServletResponse response)
    throws IOException, ServletException {
        // Identifies the forward(ServletRequest, ServletResponse) signature to both ambiguities;
        // the trailing 1 or 2 passed to setIdentity gives the position of the null argument in
        // this array.
        final Class<?>[] parameterTypes =
          { ServletRequest.class, ServletResponse.class };

        // A null request is a null-argument ambiguity; its evaluation
        // decides whether the call is ignored.
        if (request == null) {
            final ApiAmbiguity ambiguity = new NullArgumentAmbiguity();

            ambiguity.setIdentity(RequestDispatcher.class, "forward",
              parameterTypes, 1);
            ambiguity.setAllowedResults(
              ApiAmbiguityOptionEnum.IGNORE_CALL,
              ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            // Only IGNORE_CALL ends the call. If the result is IGNORE_AMBIGUITY, forward carries
            // on with a null request, which the wrapping step passes to the target as null.
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        // Likewise for a null response.
        if (response == null) {
            final ApiAmbiguity ambiguity = new NullArgumentAmbiguity();

            ambiguity.setIdentity(RequestDispatcher.class, "forward",
              parameterTypes, 2);
            ambiguity.setAllowedResults(
              ApiAmbiguityOptionEnum.IGNORE_CALL,
              ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        // The null test is needed because a null response can get this far when its ambiguity is
        // ignored. Checking commitment before resetBuffer matters: the Servlet API has resetBuffer
        // throw IllegalStateException on a committed response, so this check raises the
        // message-bearing exception first.
        if ((response != null) && response.isCommitted()) {
            final IllegalStateException e = new IllegalStateException(
              MESSAGES.getMessage("FORWARD_PROHIBITED_COMMITTED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Clear any data in the response's buffer before forwarding.
        if (response != null) {
            response.resetBuffer();
            DispatchingUtilities.resetResponseWritingStatus(response);
        }

        // Make the request and response report the ServletContext from which
        // this RequestDispatcher was obtained.
        final ServletContext servletContext =
          getMimicState().getServletContext();

        // Forward keeps none of the previous contexts. After it returns, the request, the response
        // and the JNDI current context still report this dispatcher's ServletContext.
        DispatchingUtilities.changeServletContext(request, servletContext);
        DispatchingUtilities.changeServletContext(response, servletContext);

        // Set the current ServletContext used for JNDI lookups by the target.
        ObMimicJndi.setCurrentServletContext(servletContext);

        // If the target throws, the flush, the close and the required-exception checks below are
        // all skipped.
        invokeForwardTargetWithWrappedRequestAndResponse(request, response);

        // Send any buffered data and mark the response as closed.
        if (response != null) {
            // Under the Servlet API, flushBuffer commits the response. After this, the caller
            // cannot add further output to it.
            response.flushBuffer();
            DispatchingUtilities.closeResponse(response);
        }

        // Configured exceptions are raised only after the target has run and the response has been
        // flushed and closed, so a test sees both. IOException is checked first, so if both are
        // required only the IOException is thrown.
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

    public void include(final ServletRequest request,
      final ServletResponse response)
    throws IOException, ServletException {
        final Class<?>[] parameterTypes =
          { ServletRequest.class, ServletResponse.class };

        // A null request is a null-argument ambiguity; its evaluation
        // decides whether the call is ignored.
        if (request == null) {
            final ApiAmbiguity ambiguity = new NullArgumentAmbiguity();

            ambiguity.setIdentity(RequestDispatcher.class, "include",
              parameterTypes, 1);
            ambiguity.setAllowedResults(
              ApiAmbiguityOptionEnum.IGNORE_CALL,
              ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        // Likewise for a null response.
        if (response == null) {
            final ApiAmbiguity ambiguity = new NullArgumentAmbiguity();

            ambiguity.setIdentity(RequestDispatcher.class, "include",
              parameterTypes, 2);
            ambiguity.setAllowedResults(
              ApiAmbiguityOptionEnum.IGNORE_CALL,
              ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // Ignore the call.
            }
        }

        // Make the request and response report the ServletContext from which
        // this RequestDispatcher was obtained, keeping the previous ones.
        final ServletContext servletContext =
          getMimicState().getServletContext();

        // Each previous context is kept so the finally block can put it back once the include
        // target finishes.
        final ServletContext oldRequestServletContext =
          DispatchingUtilities.changeServletContext(request,
          servletContext);
        final ServletContext oldResponseServletContext =
          DispatchingUtilities.changeServletContext(response,
          servletContext);

        // Set the current ServletContext used for JNDI lookups by the target.
        final ServletContext oldCurrentServletContext =
          ObMimicJndi.getCurrentServletContext();
        ObMimicJndi.setCurrentServletContext(servletContext);

        // The finally block restores the contexts even when the target throws. It undoes them in
        // reverse order of setting: response, then request, then the JNDI context.
        try {
            invokeIncludeTargetWithWrappedRequestAndResponse(request, response);
        }
        finally { // Restore the previous ServletContexts.
            DispatchingUtilities.changeServletContext(response,
              oldResponseServletContext);
            DispatchingUtilities.changeServletContext(request,
              oldRequestServletContext);
            ObMimicJndi.setCurrentServletContext(oldCurrentServletContext);
        }

        // Required exceptions are thrown only after the contexts have been restored, so the
        // caller's request and response are back to their own contexts when the exception arrives.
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
     * Wraps each non-null argument with the forward wrapper from WrapperFactory, tied to the
     * owning mimic, and passes a null argument on as null. The pair then goes to doFilter on the
     * state's forward target. The method is protected so a subclass can change how the target is
     * invoked.
     */
    protected void invokeForwardTargetWithWrappedRequestAndResponse(
      final ServletRequest request, final ServletResponse response)
      throws IOException, ServletException {
    	final ServletRequest wrappedRequest; // for target

    	if (request == null) {
    		wrappedRequest = null;
    	}
    	else {
    		wrappedRequest =
      		  WrapperFactory.createRequestForwardWrapper(request,
      		  getOwningMimic());
    	}

    	final ServletResponse wrappedResponse; // for target

    	if (response == null) {
    		wrappedResponse = null;
    	}
    	else {
    		wrappedResponse =
      		  WrapperFactory.createResponseForwardWrapper(response,
      		  getOwningMimic());
    	}

    	getMimicState().getForwardTarget().doFilter(wrappedRequest, wrappedResponse);
    }
    
    /**
     * Same steps as the forward variant, but with the include wrappers and the state's include
     * target. Include calls it between saving and restoring the ServletContexts.
     */
    protected void invokeIncludeTargetWithWrappedRequestAndResponse(
      final ServletRequest request, final ServletResponse response)
      throws IOException, ServletException {

    	final ServletRequest wrappedRequest; // for target

    	if (request == null) {
    		wrappedRequest = null;
    	}
    	else {
    		wrappedRequest =
      		  WrapperFactory.createRequestIncludeWrapper(request,
      		  getOwningMimic());
    	}

    	final ServletResponse wrappedResponse; // for target

    	if (response == null) {
    		wrappedResponse = null;
    	}
    	else {
    		wrappedResponse =
      		  WrapperFactory.createResponseIncludeWrapper(response,
      		  getOwningMimic());
    	}

    	getMimicState().getIncludeTarget().doFilter(wrappedRequest, wrappedResponse);
    }
}
