package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

/**
 * Represents the configuration of a simulated web application, as a
 * deployment descriptor ("web.xml") would give it.
 *
 * <p>
 * The configuration holds the web application's display name, context
 * initialization parameters, default session timeout, MIME type mappings,
 * locale-encoding mappings, error pages, and the definitions and mappings of
 * its listeners, servlets and filters.
 * </p>
 *
 * <p>
 * Each of these parts other than the display name and the session timeout is
 * a substate object that is created with the configuration, is never
 * replaced, and is overwritten in place by {@link #copyFrom(MimicState)}, so
 * references returned by its getter stay valid.
 * </p>
 *
 * @see AbstractMimicState
 */
public class WebAppConfig extends AbstractMimicState {

    //---------- Private Instance Fields ----------------------------------

    /**
     * The display name, or null if there is none.
     */
    private String displayName = null;

    /**
     * The substate fields are final, so copyFrom and clear overwrite them in place rather than
     * replacing them.
     */
    private final InitParameters contextParams = new InitParameters();

    /**
     * The default session timeout in minutes, or null to use ObMimic's
     * default.
     */
    private Integer sessionTimeout = null;

    private final MimeTypes mimeTypes = new MimeTypes();

    private final LocaleEncodings localeEncodings = new LocaleEncodings();

    private final ErrorPageMappings errorPages = new ErrorPageMappings();

    private final ListenerDefinitions listenerDefinitions =
        new ListenerDefinitions();

    /**
     * Servlet definitions and servlet mappings are held separately; nothing here checks that a
     * mapping refers to a defined servlet.
     */
    private final ServletDefinitions servletDefinitions =
        new ServletDefinitions();

    private final ServletMappings servletMappings = new ServletMappings();

    /**
     * Filter definitions and filter mappings are likewise held separately, with no cross-check
     * here.
     */
    private final FilterDefinitions filterDefinitions =
        new FilterDefinitions();

    private final FilterMappings filterMappings = new FilterMappings();

    //---------- Constructors ---------------------------------------------

    /**
     * Creates an empty web application configuration: no display name, no
     * session timeout, and empty parameters, mappings and definitions.
     */
    public WebAppConfig() {
        super();
    }

    //---------- MimicState -----------------------------------------------

    /**
     * Clears the configuration, returning it to the state of a newly created
     * <code>WebAppConfig</code>.
     */
    public void clear() {
        // Copying from a fresh instance resets the superclass state too. The substates keep their
        // identity, because copyFrom writes into them.
        copyFrom(new WebAppConfig());   // Just copy an empty state.
    }

    /**
     * Overwrites this configuration with a copy of the given one.
     * <p>
     * Each substate of this configuration is overwritten in place from the
     * corresponding substate of the given configuration.
     * </p>
     * @param other the object to copy from, not <code>null</code>
     * @throws NullPointerException if the given object is <code>null</code>
     * @throws ClassCastException if the given object is not a compatible
     *   instance of this class
     */
    @Override
    public void copyFrom(
        final MimicState other) {

        // Validation comes before the identity check, so a bad argument is rejected even when this
        // object is copied onto itself.
        validateCopyFromArgument(other);
        // Copying from itself is skipped, as there is nothing to change.
        if (other != this) {
            // The superclass state is copied first, then each field of this class.
            super.copyFrom(other);

            WebAppConfig state =
                ClassUtilities.castKnownInstance(WebAppConfig.class, other);
            // String and Integer values cannot change, so sharing the references links nothing
            // between the two configurations.
            displayName = state.getDisplayName();
            // Each substate is overwritten through its own copyFrom, so references already handed
            // out by the getters show the copied values. How deep each copy goes depends on that
            // substate's copyFrom.
            contextParams.copyFrom(state.getContextParams());
            sessionTimeout = state.getSessionTimeout();
            mimeTypes.copyFrom(state.getMimeTypes());
            localeEncodings.copyFrom(state.getLocaleEncodings());
            errorPages.copyFrom(state.getErrorPages());
            listenerDefinitions.copyFrom(state.getListenerDefinitions());
            servletDefinitions.copyFrom(state.getServletDefinitions());
            servletMappings.copyFrom(state.getServletMappings());
            filterDefinitions.copyFrom(state.getFilterDefinitions());
            filterMappings.copyFrom(state.getFilterMappings());
        }
    }

    /**
     * This compares the same fields that hashCode uses, so equal configurations get equal hash
     * codes.
     */
    @Override
    protected boolean internalEquals(
        final Object other) {

        if (!super.internalEquals(other)) {
            return false;
        }

        // This cast is reached only after the superclass check has passed; any other type would
        // throw ClassCastException.
        WebAppConfig state = (WebAppConfig)other;
        // Only the display name and the session timeout can be null, so only they go through
        // ObjectUtilities.equals. The final substates are never null and use equals directly.
        if (!ObjectUtilities.equals(displayName, state.displayName)) {
            return false;
        }
        if (!contextParams.equals(state.contextParams)) {
            return false;
        }
        // Timeouts are compared by value, so two distinct Integer objects holding 30 count as
        // equal.
        if (!ObjectUtilities.equals(sessionTimeout, state.sessionTimeout)) {
            return false;
        }
        if (!mimeTypes.equals(state.mimeTypes)) {
            return false;
        }
        if (!localeEncodings.equals(state.localeEncodings)) {
            return false;
        }
        if (!errorPages.equals(state.errorPages)) {
            return false;
        }
        if (!listenerDefinitions.equals(state.listenerDefinitions)) {
            return false;
        }
        if (!servletDefinitions.equals(state.servletDefinitions)) {
            return false;
        }
        if (!servletMappings.equals(state.servletMappings)) {
            return false;
        }
        if (!filterDefinitions.equals(state.filterDefinitions)) {
            return false;
        }
        if (!filterMappings.equals(state.filterMappings)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as internalEquals, so equal instances get equal
     * hash codes.
     */
    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            displayName,
            contextParams,
            sessionTimeout,
            mimeTypes,
            localeEncodings,
            errorPages,
            listenerDefinitions,
            servletDefinitions,
            servletMappings,
            filterDefinitions,
            filterMappings);
    }

    /**
     * Returns a string representation of this object, which includes the
     * display name.
     * @return the string representation, not <code>null</code>
     */
    @Override
    public String toString() {
        // Only the display name is shown; the substates have their own
        // toString.
        return super.toString() + "{"
            + TextUtilities.SINGLE_SPACE
            + TextUtilities.wrapStringWithQuotes(displayName)
            + TextUtilities.SINGLE_SPACE
            + "}";
    }

    //---------- Display name ---------------------------------------------

    /**
     * Returns the display name of the web application.
     * @return the display name, or <code>null</code> if there is none
     * @see javax.servlet.ServletContext#getServletContextName()
     * @see #setDisplayName(String)
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the display name of the web application.
     * @param newDisplayName the new display name, or <code>null</code> for
     *   none
     * @see #getDisplayName()
     */
    public void setDisplayName(
        final String newDisplayName) {

        displayName = newDisplayName;
    }

    //---------- Context parameters ---------------------------------------

    /**
     * Returns the context initialization parameters of the web application.
     * @return the context parameters, not <code>null</code>
     * @see javax.servlet.ServletContext#getInitParameter(String)
     */
    public InitParameters getContextParams() {
        // This returns the live substate, not a copy: changes made through it change this
        // configuration, and it is the same object for the configuration's whole life.
        return contextParams;
    }

    //---------- Session timeout ------------------------------------------

    /**
     * Returns the default session timeout of the web application.
     * @return the session timeout in minutes, or <code>null</code> if ObMimic's
     *   default session timeout is to be used
     * @see #setSessionTimeout(Integer)
     */
    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Sets the default session timeout of the web application. As in a
     * deployment descriptor, a value of zero or less means that sessions
     * never time out.
     * @param newSessionTimeout the session timeout in minutes, or
     *   <code>null</code> to use ObMimic's default session timeout
     * @see #getSessionTimeout()
     */
    public void setSessionTimeout(
        final Integer newSessionTimeout) {

        // No range check is made, so negative values are stored as given. Null and 0 differ: null
        // defers to the default, while 0 means sessions never time out.
        sessionTimeout = newSessionTimeout;
    }

    //---------- Substates ------------------------------------------------

    /**
     * Returns the MIME type mappings of the web application.
     * @return the MIME type mappings, not <code>null</code>
     * @see javax.servlet.ServletContext#getMimeType(String)
     */
    public MimeTypes getMimeTypes() {
        // This is the live, never-replaced substate; the same applies to each getter below.
        return mimeTypes;
    }

    /**
     * Returns the locale-encoding mappings of the web application.
     * @return the locale-encoding mappings, not <code>null</code>
     * @see javax.servlet.ServletResponse#setLocale(java.util.Locale)
     */
    public LocaleEncodings getLocaleEncodings() {
        return localeEncodings;
    }

    /**
     * Returns the error page mappings of the web application.
     * @return the error page mappings, not <code>null</code>
     */
    public ErrorPageMappings getErrorPages() {
        return errorPages;
    }

    /**
     * Returns the listener definitions of the web application.
     * @return the listener definitions, not <code>null</code>
     */
    public ListenerDefinitions getListenerDefinitions() {
        return listenerDefinitions;
    }

    /**
     * Returns the servlet definitions of the web application.
     * @return the servlet definitions, not <code>null</code>
     * @see #getServletMappings()
     */
    public ServletDefinitions getServletDefinitions() {
        return servletDefinitions;
    }

    /**
     * Returns the servlet mappings of the web application.
     * @return the servlet mappings, not <code>null</code>
     * @see #getServletDefinitions()
     */
    public ServletMappings getServletMappings() {
        return servletMappings;
    }

    /**
     * Returns the filter definitions of the web application.
     * @return the filter definitions, not <code>null</code>
     * @see #getFilterMappings()
     */
    public FilterDefinitions getFilterDefinitions() {
        return filterDefinitions;
    }

    /**
     * Returns the filter mappings of the web application.
     * @return the filter mappings, not <code>null</code>
     * @see #getFilterDefinitions()
     */
    public FilterMappings getFilterMappings() {
        return filterMappings;
    }
}
