package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.lifecycle.servlet.ServletContextMimicManager;
import com.solvadex.obmimic.lifecycle.servlet.ServletManager;
import com.solvadex.obmimic.mimic.servlet.ServletConfigMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.ServletResponseMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.state.servlet.ServletResponseState;
import com.solvadex.obmimic.substate.servlet.Filters;
import com.solvadex.obmimic.substate.servlet.InconsistentWebAppConfigException;
import com.solvadex.obmimic.wrappers.servlet.WrapperUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Utilities for dispatching requests within a mimicked web application: finding
 * the servlet and filters that a context-relative path or a servlet name
 * leads to, providing the default error page servlet, and adjusting the
 * requests and responses that take part in a dispatch.
 *
 * <p>
 * Servlets and filters are found through the servlet context's
 * {@link com.solvadex.obmimic.substate.servlet.WebAppConfig WebAppConfig}
 * (its servlet and filter mappings) and the servlet and filter instances held
 * by its {@link ServletContextState}; a context not yet initialized is
 * initialized first, as its own methods do, so that these instances exist.
 * The methods that change a request or
 * response act on the innermost request or response (after unwrapping any
 * wrappers), and only if that is an ObMimic mimic; other requests and
 * responses are left unchanged.
 * </p>
 */
public final class DispatchingUtilities {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    DispatchingUtilities.class);

    /**
     * The servlet name given to the default error page servlet.
     */
    private static final String DEFAULT_ERROR_PAGE_SERVLET_NAME =
            "Default Error Page";

    /**
     * Not instantiable.
     */
    private DispatchingUtilities() {
    }

    /**
     * Returns the servlet that a context-relative path is mapped to by the
     * servlet context's servlet mappings.
     *
     * @param servletContext the servlet context. Must not be null.
     * @param contextRelativePath the context-relative path. Must not be null.
     *
     * @return the servlet, or null if the path is not mapped to a servlet or
     *         the servlet mapped to has no instance in the context.
     *
     * @throws NullArgumentException if either argument is null.
     */
    public static Servlet getServletForRelativePath(
            final ServletContextMimic servletContext,
            final String contextRelativePath) {
        // Arguments are checked before the context is touched, so a null argument never causes the
        // context to be initialized.
        checkNotNull(servletContext, "servletContext");
        checkNotNull(contextRelativePath, "contextRelativePath");

        // Servlet instances exist only once the context is initialized, so the lookup has to come
        // after this call.
        final ServletContextState state = getInitializedState(servletContext);
        final String servletName =
                getServletNameForRelativePath(state, contextRelativePath);
        // An unmapped path and a mapped name with no servlet instance both come back as null, so
        // callers cannot tell them apart.
        return (servletName == null) ? null
                : state.getServlets().get(servletName);
    }

    /**
     * Returns the servlet with a given name in the servlet context.
     *
     * @param servletContext the servlet context. Must not be null.
     * @param servletName the servlet's name. Must not be null.
     *
     * @return the servlet, or null if the context has no servlet of that
     *         name.
     *
     * @throws NullArgumentException if either argument is null.
     */
    public static Servlet getServletForServletName(
            final ServletContextMimic servletContext,
            final String servletName) {
        // The checks come first so that a null argument never initializes the context.
        checkNotNull(servletContext, "servletContext");
        checkNotNull(servletName, "servletName");

        return getInitializedState(servletContext).getServlets().get(servletName);
    }

    /**
     * Returns the filters, in chain order, that apply to a request for a
     * context-relative path dispatched with a given dispatcher type.
     *
     * <p>
     * As the servlet specification requires, these are first the filters
     * whose URL pattern matches the path, in the order of their mappings, and
     * then the filters mapped to the name of the servlet that the path leads
     * to, in the order of their mappings. Filters that have no instance in the
     * context are left out.
     * </p>
     *
     * @param servletContext the servlet context. Must not be null.
     * @param contextRelativePath the context-relative path. Must not be null.
     * @param dispatcherType the dispatcher type. Must not be null.
     *
     * @return the filters. Never null; empty if no filter applies.
     *
     * @throws NullArgumentException if any argument is null.
     */
    public static Filter[] getFiltersForRelativePath(
            final ServletContextMimic servletContext,
            final String contextRelativePath,
            final DispatcherTypeEnum dispatcherType) {
        // All three arguments are checked before the context is initialized.
        checkNotNull(servletContext, "servletContext");
        checkNotNull(contextRelativePath, "contextRelativePath");
        checkNotNull(dispatcherType, "dispatcherType");

        final ServletContextState state = getInitializedState(servletContext);
        // The mapped names are copied into a new list so that appending the servlet-name filters
        // below never alters the list the filter mappings returned.
        final List<String> filterNames = new ArrayList<String>(
                state.getWebAppConfig().getFilterMappings()
                        .getFilterNamesForContextRelativePath(
                                contextRelativePath, dispatcherType));
        final String servletName =
                getServletNameForRelativePath(state, contextRelativePath);
        // When the path leads to no servlet, only the URL-pattern filters apply.
        if (servletName != null) {
            filterNames.addAll(state.getWebAppConfig().getFilterMappings()
                    .getFilterNamesForServletName(servletName, dispatcherType));
        }
        // Names are not de-duplicated, so a filter matched both by pattern and by servlet name
        // appears twice in the chain.
        return getFilters(state.getFilters(), filterNames);
    }

    /**
     * Returns the filters, in chain order, that apply to a request for a
     * named servlet dispatched with a given dispatcher type: the filters
     * mapped to the servlet's name, in the order of their mappings. Filters
     * that have no instance in the context are left out.
     *
     * @param servletContext the servlet context. Must not be null.
     * @param servletName the servlet's name. Must not be null.
     * @param dispatcherType the dispatcher type. Must not be null.
     *
     * @return the filters. Never null; empty if no filter applies.
     *
     * @throws NullArgumentException if any argument is null.
     */
    public static Filter[] getFiltersForServletName(
            final ServletContextMimic servletContext,
            final String servletName,
            final DispatcherTypeEnum dispatcherType) {
        checkNotNull(servletContext, "servletContext");
        checkNotNull(servletName, "servletName");
        checkNotNull(dispatcherType, "dispatcherType");

        final ServletContextState state = getInitializedState(servletContext);
        // A named dispatch involves no path, so only the servlet-name mappings are consulted.
        return getFilters(state.getFilters(),
                state.getWebAppConfig().getFilterMappings()
                        .getFilterNamesForServletName(servletName, dispatcherType));
    }

    /**
     * Returns a new, initialized instance of the servlet context's default
     * error page servlet: the class nominated by the context's servlet
     * container (by default {@link DefaultErrorPageServlet}), initialized with
     * a servlet configuration named "Default Error Page" for the context,
     * with no init parameters.
     *
     * @param servletContext the servlet context. Must not be null.
     *
     * @return the default error page servlet. Never null.
     *
     * @throws NullArgumentException if {@code servletContext} is null.
     * @throws InconsistentWebAppConfigException if the nominated servlet class
     *         cannot be instantiated.
     * @throws com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException
     *         if the servlet's initialization fails.
     */
    public static Servlet getServletForDefaultErrorPage(
            final ServletContextMimic servletContext) {
        checkNotNull(servletContext, "servletContext");

        // The class is read from the container on every call, and each call builds and initializes
        // a new instance; nothing is cached.
        final Class<? extends Servlet> servletClass = servletContext
                .getMimicState().getContainer().getDefaultErrorPageServletClass();

        final Servlet servlet;
        try {
            // Class.newInstance needs an accessible no-argument constructor; anything the
            // constructor itself throws passes through unwrapped.
            servlet = servletClass.newInstance();
        } catch (final InstantiationException e) {
            // Both reflective failures become the same unchecked exception, which names the
            // servlet class.
            throw defaultErrorPageFailure(servletClass, e);
        } catch (final IllegalAccessException e) {
            throw defaultErrorPageFailure(servletClass, e);
        }

        // A fresh configuration for each call keeps this servlet from sharing configuration state
        // with the context's own servlets.
        final ServletConfigMimic servletConfig = new ServletConfigMimic();
        servletConfig.getMimicState().setServletContext(servletContext);
        servletConfig.getMimicState().setServletName(
                DEFAULT_ERROR_PAGE_SERVLET_NAME);
        // Clearing here guarantees that the servlet always sees an empty set of init parameters.
        servletConfig.getMimicState().getInitParameters().clear();
        // The manager wraps any initialization failure in an unchecked
        // WebComponentInitializationException, which is passed on unchanged.
        new ServletManager(servlet).initialize(servletConfig);
        return servlet;
    }

    /**
     * Makes a request report a given servlet context, returning the servlet
     * context that it reported before.
     *
     * <p>
     * This acts on the innermost request within any request wrappers, and
     * only if that is a {@link ServletRequestMimic}; otherwise nothing is
     * changed and null is returned. Nothing is changed either if the request
     * or the new servlet context is null (so that a null returned by an
     * earlier call can be "restored" harmlessly).
     * </p>
     *
     * @param request the request. May be null.
     * @param newServletContext the servlet context the request is to report.
     *        May be null.
     *
     * @return the servlet context that the request reported before, or null
     *         if the request is null or not a mimic.
     */
    public static ServletContext changeServletContext(
            final ServletRequest request,
            final ServletContext newServletContext) {
        // Only the innermost request carries the mimic state, so that is what has to be changed.
        final ServletRequest innermostRequest =
                WrapperUtilities.unwrapRequest(request);
        if (!(innermostRequest instanceof ServletRequestMimic)) {
            // Returning null signals that nothing was changed. Passing that null back later as the
            // new context is a no-op, so callers can restore unconditionally.
            return null;
        }
        final ServletRequestMimic mimic = (ServletRequestMimic) innermostRequest;
        // The old value is read before any change so that the caller can restore it after the
        // dispatch.
        final ServletContext oldServletContext =
                mimic.getMimicState().getServletContext();
        // A null new context leaves the request as it is, but its current context is still
        // returned.
        if (newServletContext != null) {
            mimic.getMimicState().setServletContext(newServletContext);
        }
        return oldServletContext;
    }

    /**
     * Makes a response report a given servlet context, returning the servlet
     * context that it reported before.
     *
     * <p>
     * This acts on the innermost response within any response wrappers, and
     * only if that is a {@link ServletResponseMimic}; otherwise nothing is
     * changed and null is returned. Nothing is changed either if the response
     * or the new servlet context is null.
     * </p>
     *
     * @param response the response. May be null.
     * @param newServletContext the servlet context the response is to report.
     *        May be null.
     *
     * @return the servlet context that the response reported before, or null
     *         if the response is null or not a mimic.
     */
    public static ServletContext changeServletContext(
            final ServletResponse response,
            final ServletContext newServletContext) {
        // This follows the same rules as the request overload, using the shared unwrap-and-check
        // helper.
        final ServletResponseState state = getResponseMimicState(response);
        if (state == null) {
            return null;
        }
        final ServletContext oldServletContext = state.getServletContext();
        if (newServletContext != null) {
            state.setServletContext(newServletContext);
        }
        return oldServletContext;
    }

    /**
     * Resets a response's writing status, so that the target of a dispatch
     * can choose afresh between its writer and its output stream.
     *
     * <p>
     * This acts on the innermost response within any response wrappers, and
     * only if that is a {@link ServletResponseMimic}; otherwise, or if the
     * response is null, nothing is changed.
     * </p>
     *
     * @param response the response. May be null.
     *
     * @throws IllegalStateException if the response is committed or has
     *         content written to it.
     */
    public static void resetResponseWritingStatus(
            final ServletResponse response) {
        // Only a mimic is reset. Any other response keeps whatever choice of writer or stream it
        // has already made.
        final ServletResponseState state = getResponseMimicState(response);
        if (state != null) {
            state.resetWritingStatus();
        }
    }

    /**
     * Closes a response at the end of a forward or error dispatch, so that
     * nothing more can be written to the client.
     *
     * <p>
     * This acts on the innermost response within any response wrappers, and
     * only if that is a {@link ServletResponseMimic}; otherwise, or if the
     * response is null, nothing is changed.
     * </p>
     *
     * @param response the response. May be null.
     */
    public static void closeResponse(final ServletResponse response) {
        final ServletResponseState state = getResponseMimicState(response);
        if (state != null) {
            // The close is applied to the mimic state of the response's output stream, not through
            // the ServletOutputStream API.
            state.getOutputStream().getMimicState().close();
        }
    }

    /**
     * Returns the state of a servlet context, first initializing the context
     * (loading its servlets and filters) if it is not yet initialized.
     *
     * @param servletContext the servlet context.
     *
     * @return the servlet context's state.
     */
    private static ServletContextState getInitializedState(
            final ServletContextMimic servletContext) {
        // Only NOT_YET_INITIALIZED leads to initialization; a context in any other status is used
        // as it stands.
        if (servletContext.getMimicState().getStatus()
                == ServletContextStatusEnum.NOT_YET_INITIALIZED) {
            // Initialization goes through the manager so that servlets and filters are loaded just
            // as on the context's own first use.
            new ServletContextMimicManager(servletContext).initializeContext();
        }
        return servletContext.getMimicState();
    }

    /**
     * Returns the name of the servlet that a context-relative path is mapped
     * to.
     *
     * @param state the servlet context's state.
     * @param contextRelativePath the context-relative path.
     *
     * @return the servlet's name, or null if the path is not mapped.
     */
    private static String getServletNameForRelativePath(
            final ServletContextState state,
            final String contextRelativePath) {
        // Null means that no servlet mapping matches the path.
        return state.getWebAppConfig().getServletMappings()
                .getServletNameForContextRelativePath(contextRelativePath);
    }

    /**
     * Returns the filter instances for a list of filter names, in the same
     * order, leaving out names that have no instance.
     *
     * @param filters the filter instances of the servlet context.
     * @param filterNames the filter names.
     *
     * @return the filters.
     */
    private static Filter[] getFilters(final Filters filters,
            final List<String> filterNames) {
        // The order of the names is kept. The result may be empty but is never null.
        final List<Filter> result = new ArrayList<Filter>();
        for (final String filterName : filterNames) {
            final Filter filter = filters.get(filterName);
            if (filter != null) {
                result.add(filter);
            }
        }
        return result.toArray(new Filter[result.size()]);
    }

    /**
     * Returns the state of the innermost response within any response
     * wrappers, if that is a mimic.
     *
     * @param response the response. May be null.
     *
     * @return the mimic's state, or null if the response is null or not a
     *         mimic.
     */
    private static ServletResponseState getResponseMimicState(
            final ServletResponse response) {
        final ServletResponse innermostResponse =
                WrapperUtilities.unwrapResponse(response);
        // instanceof is false for null, so a null result from unwrapping also yields null here.
        if (innermostResponse instanceof ServletResponseMimic) {
            return ((ServletResponseMimic) innermostResponse).getMimicState();
        }
        return null;
    }

    /**
     * Builds (and logs) the exception for a default error page servlet that
     * cannot be instantiated or initialized.
     *
     * @param servletClass the servlet's class.
     * @param cause the failure.
     *
     * @return the exception to throw.
     */
    private static InconsistentWebAppConfigException defaultErrorPageFailure(
            final Class<? extends Servlet> servletClass, final Throwable cause) {
        // The cause is logged as caught and the new exception as thrown, both at FINE.
        LoggingUtilities.logCatch(cause, Level.FINE);
        final InconsistentWebAppConfigException e =
                new InconsistentWebAppConfigException(MESSAGES.getMessage(
                        "DEFAULT_ERROR_PAGE_SERVLET_UNAVAILABLE",
                        servletClass.getName()), cause);
        LoggingUtilities.logThrow(e, Level.FINE);
        return e;
    }

    /**
     * Throws a {@link NullArgumentException} if an argument is null.
     *
     * @param argument the argument's value.
     * @param name the argument's name.
     */
    private static void checkNotNull(final Object argument, final String name) {
        // The exception is logged before being thrown so that the argument's name shows in FINE
        // logs.
        if (argument == null) {
            final NullArgumentException e = new NullArgumentException(name);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
}
