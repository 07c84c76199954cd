package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.PartialResourcePathBehaviourEnum;

import java.util.logging.Level;

/** Container behaviour configuration state for the Mimic framework.
 */
public class ServletContainerBehaviour extends AbstractMimicState {

    /** Variable for the
     * {@link #setServletContextAttributeNamesNullIfEmpty
     * servletContextAttributeNamesNullIfEmpty} property.
     */
    private boolean servletContextAttributeNamesNullIfEmpty = false;

    /** Variable for the {@link #setServletContextGetResourcePathsReturnsModifiableSet
     * servletContextGetResourcePathsReturnsModifiableSet} property.
     */
    private boolean servletContextGetResourcePathsReturnsModifiableSet = false;

    /** Variable for the
     * {@link #setServletContextGetContextSupportsContainedPaths
     * servletContextGetContextSupportsContainedPaths} property.
     */
    private boolean servletContextGetContextSupportsContainedPaths = false;

    /** Variable for the
     * {@link #setHttpSessionAttributeNamesNullIfEmpty
     * httpSessionAttributeNamesNullIfEmpty} property.
     */
    private boolean httpSessionAttributeNamesNullIfEmpty = false;

    /** Variable for the
     * {@link #setHttpSessionValueNamesNullIfEmpty
     * httpSessionValueNamesNullIfEmpty} property.
     */
    private boolean httpSessionValueNamesNullIfEmpty = false;

    /** Variable for the
     * {@link #setNotifyAttributeListenersIfUnchanged
     * notifyAttributeListenersIfUnchanged} property.
     */
    private boolean notifyAttributeListenersIfUnchanged = false;

    /** Variable for the
     * {@link #setHttpServletRequestGetHeadersProhibited
     * httpServletRequestGetHeadersProhibited} property.
     */
    private boolean httpServletRequestGetHeadersProhibited = false;

    /** Variable for the
     * {@link #setHttpServletRequestGetHeaderNamesProhibited
     * httpServletRequestGetHeaderNamesProhibited} property.
     */
    private boolean httpServletRequestGetHeaderNamesProhibited = false;

    /** Variable for the
     * {@link #setHttpServletResponseResetClearsCookies
     * httpServletResponseResetClearsCookies} property.
     */
    private boolean httpServletResponseResetClearsCookies = false;

    /** Variable for the
     * {@link #setHttpServletResponseSetStatusClearsBuffer
     * httpServletResponseSetStatusClearsBuffer} property.
     */
    private boolean httpServletResponseSetStatusClearsBuffer = false;

    /** Variable for the {@link #setRejectInvalidSessionId
     * rejectInvalidSessionId} property.
     */
    private boolean rejectInvalidSessionId = false;

    /** Variable for the
     * {@link #setSuppressSessionTrackingByCookies
     * suppressSessionTrackingByCookies} property.
     */
    private boolean suppressSessionTrackingByCookies = false;

    /** Variable for the
     * {@link #setSuppressSessionTrackingByUrlRewriting
     * suppressSessionTrackingByUrlRewriting} property.
     */
    private boolean suppressSessionTrackingByUrlRewriting = false;

    /** Variable for the
     * {@link #setRetainSessionOnlyIfHttpSessionRetrieved
     * retainSessionOnlyIfHttpSessionRetrieved} property.
     */
    private boolean retainSessionOnlyIfHttpSessionRetrieved = false;

    /** Variable for the {@link #setSendSessionCookieOnlyOnce
     * sendSessionCookieOnlyOnce} property.
     */
    private boolean sendSessionCookieOnlyOnce = false;

    /** Variable for the
     * {@link #setServletContextGetResourcePartialPathBehaviour
     * servletContextGetResourcePartialPathBehaviour} property.
     */
    private PartialResourcePathBehaviourEnum servletContextGetResourcePartialPathBehaviour =
        PartialResourcePathBehaviourEnum.TREAT_AS_INVALID;

    /** Variable for the
     * {@link #setServletContextGetResourceAsStreamPartialPathBehaviour
     * servletContextGetResourceAsStreamPartialPathBehaviour} property.
     */
    private PartialResourcePathBehaviourEnum servletContextGetResourceAsStreamPartialPathBehaviour =
        PartialResourcePathBehaviourEnum.TREAT_AS_INVALID;

    /** Clear the property values stored in this object and restore them to
     * their defaults.
     */
    public void clear() {
        // A freshly constructed instance holds the field initialiser defaults: every boolean false
        // and both partial path behaviours TREAT_AS_INVALID. Copying from it resets all properties
        // at once, so a property added later is reset here without further change, provided
        // copyFrom also copies it.
        copyFrom(new ServletContainerBehaviour());
    }

    /** Copy property values from the specified <code>ServletContainerBehaviour</code> state
     * object <code>other</code>, overwriting all property values in this
     * object. If <code>other</code> is this object, i.e. <code>other</code>
     * and <code>this</code> are the same object, then no action is taken.
     *
     * @param other the <code>ServletContainerBehaviour</code> state object from which
     * to copy.
     *
     * @throws NullArgumentException if <code>other</code> is <code>null</code>.
     *
     * @throws ClassCastException if <code>other</code> is not an instance of
     * <code>ServletContainerBehaviour</code>.
     */
    @Override public void copyFrom(final MimicState other) {
        // Validation runs before the self check, so a null argument is rejected even though a copy
        // onto itself would otherwise do nothing.
        validateCopyFromArgument(other);
        // Copying onto itself is skipped; the fields would only be reassigned with their own
        // values.
        if (other != this) {
            // The superclass state is copied first, then every property declared here. A new field
            // must be added to this list, to internalEquals and to hashCode, or copies and clear
            // will silently keep stale values.
            super.copyFrom(other);
            // The cast goes through castKnownInstance so a state of another class fails here,
            // before any field of this object has been overwritten by this method.
            final ServletContainerBehaviour state =
                ClassUtilities.castKnownInstance(ServletContainerBehaviour.class, other);
            servletContextAttributeNamesNullIfEmpty =
                state.getServletContextAttributeNamesNullIfEmpty();
            servletContextGetResourcePathsReturnsModifiableSet =
                state.getServletContextGetResourcePathsReturnsModifiableSet();
            servletContextGetContextSupportsContainedPaths =
                state.getServletContextGetContextSupportsContainedPaths();
            httpSessionAttributeNamesNullIfEmpty =
                state.getHttpSessionAttributeNamesNullIfEmpty();
            httpSessionValueNamesNullIfEmpty =
                state.getHttpSessionValueNamesNullIfEmpty();
            notifyAttributeListenersIfUnchanged =
                state.getNotifyAttributeListenersIfUnchanged();
            httpServletRequestGetHeadersProhibited =
                state.getHttpServletRequestGetHeadersProhibited();
            httpServletRequestGetHeaderNamesProhibited =
                state.getHttpServletRequestGetHeaderNamesProhibited();
            httpServletResponseResetClearsCookies =
                state.getHttpServletResponseResetClearsCookies();
            httpServletResponseSetStatusClearsBuffer =
                state.getHttpServletResponseSetStatusClearsBuffer();
            rejectInvalidSessionId = state.getRejectInvalidSessionId();
            suppressSessionTrackingByCookies =
                state.getSuppressSessionTrackingByCookies();
            suppressSessionTrackingByUrlRewriting =
                state.getSuppressSessionTrackingByUrlRewriting();
            retainSessionOnlyIfHttpSessionRetrieved =
                state.getRetainSessionOnlyIfHttpSessionRetrieved();
            sendSessionCookieOnlyOnce = state.getSendSessionCookieOnlyOnce();
            // The source's getters never return null, because both setters reject null and the
            // defaults are non-null, so the copied behaviours keep that rule.
            servletContextGetResourcePartialPathBehaviour =
                state.getServletContextGetResourcePartialPathBehaviour();
            servletContextGetResourceAsStreamPartialPathBehaviour =
                state.getServletContextGetResourceAsStreamPartialPathBehaviour();
        }
    }

    /** Determine whether this object is "equal to"
     * the specified <code>Object</code> <code>obj</code>.
     *
     * @param obj the <code>Object</code> against which to test.
     *
     * @return <code>true</code> if this object is "equal to" <code>obj</code>;
     * <code>false</code> otherwise.
     */
    @Override protected boolean internalEquals(final Object obj) {
        // The superclass check has to pass before the cast below; it is relied on to reject null
        // and objects of another class, since the cast would throw otherwise.
        if (!super.internalEquals(obj)) return false;
        final ServletContainerBehaviour other = (ServletContainerBehaviour)obj;
        if (servletContextAttributeNamesNullIfEmpty !=
            other.servletContextAttributeNamesNullIfEmpty) return false;
        if (servletContextGetResourcePathsReturnsModifiableSet !=
            other.servletContextGetResourcePathsReturnsModifiableSet) return false;
        if (servletContextGetContextSupportsContainedPaths !=
            other.servletContextGetContextSupportsContainedPaths) return false;
        if (httpSessionAttributeNamesNullIfEmpty !=
            other.httpSessionAttributeNamesNullIfEmpty) return false;
        if (httpSessionValueNamesNullIfEmpty !=
            other.httpSessionValueNamesNullIfEmpty) return false;
        if (notifyAttributeListenersIfUnchanged !=
            other.notifyAttributeListenersIfUnchanged) return false;
        if (httpServletRequestGetHeadersProhibited !=
            other.httpServletRequestGetHeadersProhibited) return false;
        if (httpServletRequestGetHeaderNamesProhibited !=
            other.httpServletRequestGetHeaderNamesProhibited) return false;
        if (httpServletResponseResetClearsCookies !=
            other.httpServletResponseResetClearsCookies) return false;
        if (httpServletResponseSetStatusClearsBuffer !=
            other.httpServletResponseSetStatusClearsBuffer) return false;
        if (rejectInvalidSessionId != other.rejectInvalidSessionId) return false;
        if (suppressSessionTrackingByCookies !=
            other.suppressSessionTrackingByCookies) return false;
        if (suppressSessionTrackingByUrlRewriting !=
            other.suppressSessionTrackingByUrlRewriting) return false;
        if (retainSessionOnlyIfHttpSessionRetrieved !=
            other.retainSessionOnlyIfHttpSessionRetrieved) return false;
        if (sendSessionCookieOnlyOnce != other.sendSessionCookieOnlyOnce)
            return false;
        // Enum constants are singletons, so comparing them with != is the same as comparing with
        // equals.
        if (servletContextGetResourcePartialPathBehaviour !=
            other.servletContextGetResourcePartialPathBehaviour) return false;
        if (servletContextGetResourceAsStreamPartialPathBehaviour !=
            other.servletContextGetResourceAsStreamPartialPathBehaviour)
            return false;
        return true;
    }

    /** Calculate a hash code for this object.
     *
     * @return a hash code for this object.
     */
    @Override public int hashCode() {
        // Every field compared in internalEquals is passed here in the same set, so equal objects
        // give equal hash codes; adding a field to one place without the other breaks that rule.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
            servletContextAttributeNamesNullIfEmpty,
            servletContextGetResourcePathsReturnsModifiableSet,
            servletContextGetContextSupportsContainedPaths,
            httpSessionAttributeNamesNullIfEmpty,
            httpSessionValueNamesNullIfEmpty,
            notifyAttributeListenersIfUnchanged,
            httpServletRequestGetHeadersProhibited,
            httpServletRequestGetHeaderNamesProhibited,
            httpServletResponseResetClearsCookies,
            httpServletResponseSetStatusClearsBuffer, rejectInvalidSessionId,
            suppressSessionTrackingByCookies,
            suppressSessionTrackingByUrlRewriting,
            retainSessionOnlyIfHttpSessionRetrieved,
            sendSessionCookieOnlyOnce,
            servletContextGetResourcePartialPathBehaviour,
            servletContextGetResourceAsStreamPartialPathBehaviour);
    }

    /** Return a string representation of this object.
     *
     * @return a string representation of this object.
     */
    @Override public String toString() {
        // No properties are added to the text; the result is whatever the superclass produces.
        return super.toString();
    }

    /** Set the <code>ServletContext</code> attribute names nullability strategy.
     *  If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.ServletContext#getAttributeNames()} returns
     *      <code>null</code> if the ServletContext attributes set is empty.
     *  </li>
     * </ul>
     *
     * @param newServletContextAttributeNamesNullIfEmpty a boolean value.
     */
    public void setServletContextAttributeNamesNullIfEmpty(
        final boolean newServletContextAttributeNamesNullIfEmpty) {
        servletContextAttributeNamesNullIfEmpty =
            newServletContextAttributeNamesNullIfEmpty;
    }

    /** Get the <code>ServletContext</code> attribute names nullability strategy.
     *  If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.ServletContext#getAttributeNames()} returns
     *      <code>null</code> if the ServletContext attributes set is empty.
     *  </li>
     * </ul>
     *
     * @return a boolean value.
     */
    public boolean getServletContextAttributeNamesNullIfEmpty() {
        return servletContextAttributeNamesNullIfEmpty;
    }

    /** Set the <code>ServletContext</code> resource paths collection
     * modifiability strategy. If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.ServletContext#getResourcePaths(String)}
     *      returns a modifiable set.
     *  </li>
     * </ul>
     *
     * @param newServletContextGetResourcePathsReturnsModifiableSet a boolean
     * value.
     */
    public void setServletContextGetResourcePathsReturnsModifiableSet(
        final boolean newServletContextGetResourcePathsReturnsModifiableSet) {
        servletContextGetResourcePathsReturnsModifiableSet =
            newServletContextGetResourcePathsReturnsModifiableSet;
    }

    /** Get the <code>ServletContext</code> resource paths collection
     * modifiability strategy. If <code>true</code>, then:
     *
     * <ul>
     * <li>
     *     {@link javax.servlet.ServletContext#getResourcePaths(String)}
     *     returns a modifiable set.
     * </li>
     * </ul>
     *
     * @return a boolean value.
     */
    public boolean getServletContextGetResourcePathsReturnsModifiableSet() {
        return servletContextGetResourcePathsReturnsModifiableSet;
    }

    /** Set the <code>ServletContext.getContext(String)</code> method contained
     * context paths support strategy.
     * If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.ServletContext#getContext(String)} supports
     *      paths that lie within a servlet context's path, using the servlet
     *      context with the longest context path that contains the requested
     *      path.
     *  </li>
     * </ul>
     *
     * @param newServletContextGetContextSupportsContainedPaths a boolean value.
     */
    public void setServletContextGetContextSupportsContainedPaths(
        final boolean newServletContextGetContextSupportsContainedPaths) {
        servletContextGetContextSupportsContainedPaths =
            newServletContextGetContextSupportsContainedPaths;
    }

    /** Get the <code>ServletContext.getContext(String)</code> method contained
     * context paths support strategy.
     * If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.ServletContext#getContext(String)} supports
     *      paths that lie within a servlet context's path, using the servlet
     *      context with the longest context path that contains the requested
     *      path.
     *  </li>
     * </ul>
     *
     * @return a boolean value.
     */
    public boolean getServletContextGetContextSupportsContainedPaths() {
        return servletContextGetContextSupportsContainedPaths;
    }

    /** Set the HTTP session attribute names nullability strategy.
     * If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.http.HttpSession#getAttributeNames()} returns
     *      <code>null</code> if the session attributes set is empty.
     *  </li>
     * </ul>
     *
     * @param newHttpSessionAttributeNamesNullIfEmpty a boolean value.
     */
    public void setHttpSessionAttributeNamesNullIfEmpty(
        final boolean newHttpSessionAttributeNamesNullIfEmpty) {
        httpSessionAttributeNamesNullIfEmpty =
            newHttpSessionAttributeNamesNullIfEmpty;
    }

    /** Get the HTTP session attribute names nullability strategy.
     * If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.http.HttpSession#getAttributeNames()} returns
     *      <code>null</code> if the session attributes set is empty.
     *  </li>
     * </ul>
     *
     * @return a boolean value.
     */
    public boolean getHttpSessionAttributeNamesNullIfEmpty() {
        return httpSessionAttributeNamesNullIfEmpty;
    }

    /** Set the HTTP session value names nullability strategy.
     * If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.http.HttpSession#getValueNames()} returns
     *      <code>null</code> if the session attributes set is empty.
     *  </li>
     * </ul>
     *
     * @param newHttpSessionValueNamesNullIfEmpty a boolean value.
     */
    public void setHttpSessionValueNamesNullIfEmpty(
        final boolean newHttpSessionValueNamesNullIfEmpty) {
        httpSessionValueNamesNullIfEmpty =
            newHttpSessionValueNamesNullIfEmpty;
    }

    /** Get the HTTP session value names nullability strategy.
     * If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.http.HttpSession#getValueNames()} returns
     *      <code>null</code> if the session attributes set is empty.
     *  </li>
     * </ul>
     *
     * @return a boolean value.
     */
    public boolean getHttpSessionValueNamesNullIfEmpty() {
        return httpSessionValueNamesNullIfEmpty;
    }

    /** Set the notify attribute listeners if unchanged strategy.
     *  If <code>true</code>, then attribute listeners are notified even if
     *  the value of an existing attribute is not changed by setting or
     *  removing it.
     *
     * @param newNotifyAttributeListenersIfUnchanged a boolean value.
     */
    public void setNotifyAttributeListenersIfUnchanged(
        final boolean newNotifyAttributeListenersIfUnchanged) {
        notifyAttributeListenersIfUnchanged =
            newNotifyAttributeListenersIfUnchanged;
    }

    /** Get the notify attribute listeners if unchanged strategy.
     *  If <code>true</code>, then attribute listeners are notified even if
     *  the value of an existing attribute is not changed by setting or
     *  removing it.
     *
     * @return a boolean value.
     */
    public boolean getNotifyAttributeListenersIfUnchanged() {
        return notifyAttributeListenersIfUnchanged;
    }

    /**
     * Set the prohibit HttpServletRequest getHeaders strategy. The value is only stored here and
     * is copied, compared and hashed with the other properties.
     */
    public void setHttpServletRequestGetHeadersProhibited(
        final boolean newHttpServletRequestGetHeadersProhibited) {
        httpServletRequestGetHeadersProhibited =
            newHttpServletRequestGetHeadersProhibited;
    }

    /**
     * Get the prohibit HttpServletRequest getHeaders strategy; false unless it has been set.
     */
    public boolean getHttpServletRequestGetHeadersProhibited() {
        return httpServletRequestGetHeadersProhibited;
    }

    /**
     * Set the prohibit HttpServletRequest getHeaderNames strategy. The value is only stored here
     * and is copied, compared and hashed with the other properties.
     */
    public void setHttpServletRequestGetHeaderNamesProhibited(
        final boolean newHttpServletRequestGetHeaderNamesProhibited) {
        httpServletRequestGetHeaderNamesProhibited =
            newHttpServletRequestGetHeaderNamesProhibited;
    }

    /**
     * Get the prohibit HttpServletRequest getHeaderNames strategy; false unless it has been set.
     */
    public boolean getHttpServletRequestGetHeaderNamesProhibited() {
        return httpServletRequestGetHeaderNamesProhibited;
    }

    /** Set the HTTP Servlet response reset clears cookies strategy.
     *  If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.http.HttpServletResponse#reset} clears cookies.
     *  </li>
     * </ul>
     *
     * @param newHttpServletResponseResetClearsCookies a boolean value.
     */
    public void setHttpServletResponseResetClearsCookies(
        final boolean newHttpServletResponseResetClearsCookies) {
        httpServletResponseResetClearsCookies =
            newHttpServletResponseResetClearsCookies;
    }

    /** Get the HTTP Servlet response reset clears cookies strategy.
     *  If <code>true</code>, then:
     *
     *  <ul>
     *  <li>
     *      {@link javax.servlet.http.HttpServletResponse#reset} clears cookies.
     *  </li>
     * </ul>
     *
     * @return a boolean value.
     */
    public boolean getHttpServletResponseResetClearsCookies() {
        return httpServletResponseResetClearsCookies;
    }

    /**
     * Get the HTTP Servlet response setStatus clears buffer strategy; false unless it has been
     * set.
     */
    public boolean getHttpServletResponseSetStatusClearsBuffer() {
        return httpServletResponseSetStatusClearsBuffer;
    }

    /**
     * Set the HTTP Servlet response setStatus clears buffer strategy. The value is only stored
     * here and is copied, compared and hashed with the other properties.
     */
    public void setHttpServletResponseSetStatusClearsBuffer(
        final boolean newHttpServletResponseSetStatusClearsBuffer) {
        httpServletResponseSetStatusClearsBuffer =
            newHttpServletResponseSetStatusClearsBuffer;
    }

    /** Set the reject invalid session ID strategy. If <code>true</code>, then
     * a requested session ID that does not identify a valid session is
     * rejected.
     *
     * @param newRejectInvalidSessionId a boolean value.
     */
    public void setRejectInvalidSessionId(
        final boolean newRejectInvalidSessionId) {
        rejectInvalidSessionId = newRejectInvalidSessionId;
    }

    /** Get the reject invalid session ID strategy. If <code>true</code>, then
     * a requested session ID that does not identify a valid session is
     * rejected.
     *
     * @return a boolean value.
     */
    public boolean getRejectInvalidSessionId() {
        return rejectInvalidSessionId;
    }

    /** Set the suppress session tracking by cookies strategy.
     * If <code>true</code>, then a session ID
     * is not obtained from a cookie.
     *
     * @param newSuppressSessionTrackingByCookies a boolean value.
     */
    public void setSuppressSessionTrackingByCookies(
        final boolean newSuppressSessionTrackingByCookies) {
        suppressSessionTrackingByCookies = newSuppressSessionTrackingByCookies;
    }

    /** Get the suppress session tracking by cookies strategy.
     * If <code>true</code>, then a session ID
     * is not obtained from a cookie.
     *
     * @return a boolean value.
     */
    public boolean getSuppressSessionTrackingByCookies() {
        return suppressSessionTrackingByCookies;
    }

    /** Set the suppress session tracking by URL rewriting strategy.
     * If <code>true</code>, then a session ID
     * is not obtained from a URL.
     *
     * @param newSuppressSessionTrackingByUrlRewriting a boolean value.
     */
    public void setSuppressSessionTrackingByUrlRewriting(
        final boolean newSuppressSessionTrackingByUrlRewriting) {
        suppressSessionTrackingByUrlRewriting =
            newSuppressSessionTrackingByUrlRewriting;
    }

    /** Get the suppress session tracking by URL rewriting strategy.
     * If <code>true</code>, then a session ID
     * is not obtained from a URL.
     *
     * @return a boolean value.
     */
    public boolean getSuppressSessionTrackingByUrlRewriting() {
        return suppressSessionTrackingByUrlRewriting;
    }

    /** Set the retain a session only if the HTTP session has been
     * retrieved strategy. If <code>true</code>, then a session is retained
     * only if its <code>HttpSession</code> has been retrieved.
     *
     * @param newRetainSessionOnlyIfHttpSessionRetrieved a boolean value.
     */
    public void setRetainSessionOnlyIfHttpSessionRetrieved(
        final boolean newRetainSessionOnlyIfHttpSessionRetrieved) {
        retainSessionOnlyIfHttpSessionRetrieved =
            newRetainSessionOnlyIfHttpSessionRetrieved;
    }

    /** Get the retain a session only if the HTTP session has been
     * retrieved strategy. If <code>true</code>, then a session is retained
     * only if its <code>HttpSession</code> has been retrieved.
     *
     * @return a boolean value.
     */
    public boolean getRetainSessionOnlyIfHttpSessionRetrieved() {
        return retainSessionOnlyIfHttpSessionRetrieved;
    }

    /** Set the send session cookie only once strategy.
     * If <code>true</code>, then if the session cookie would be sent to the client more than
     * once during a request, then it is only sent once.
     *
     * @param newSendSessionCookieOnlyOnce a boolean value.
     */
    public void setSendSessionCookieOnlyOnce(
        final boolean newSendSessionCookieOnlyOnce) {
        sendSessionCookieOnlyOnce = newSendSessionCookieOnlyOnce;
    }

    /** Get the send session cookie only once strategy.
     * If <code>true</code>, then if the session cookie would be sent to the client more than
     * once during a request, then it is only sent once.
     *
     * @return a boolean value.
     */
    public boolean getSendSessionCookieOnlyOnce() {
        return sendSessionCookieOnlyOnce;
    }

    /** Set the ServletContext.getResource method partial path behaviour,
     * which determines how a partial path is treated.
     *
     * @param newServletContextGetResourcePartialPathBehaviour A non-<code>null</code>
     * partial path behaviour enum constant.
     *
     * @throws NullArgumentException if <code>newServletContextGetResourcePartialPathBehaviour</code>
     * is <code>null</code>.
     */
    public void setServletContextGetResourcePartialPathBehaviour(
        final PartialResourcePathBehaviourEnum
            newServletContextGetResourcePartialPathBehaviour) {
        // Null is rejected so the getter can promise a non-null constant; the exception is logged
        // at FINE before it is thrown, and the stored value stays unchanged.
        if (newServletContextGetResourcePartialPathBehaviour == null) {
            NullArgumentException exception =
                new NullArgumentException(
                    "newServletContextGetResourcePartialPathBehaviour"
                );
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        servletContextGetResourcePartialPathBehaviour =
            newServletContextGetResourcePartialPathBehaviour;
    }

    /** Get the ServletContext.getResource method partial path behaviour,
     * which determines how a partial path is treated.
     *
     * @return a non-<code>null</code>
     * partial path behaviour enum constant.
     */
    public PartialResourcePathBehaviourEnum
        getServletContextGetResourcePartialPathBehaviour() {
        return servletContextGetResourcePartialPathBehaviour;
    }

    /** Set the ServletContext.getResourceAsStream partial path behaviour,
     * which determines how a partial path is treated.
     *
     * @param newServletContextGetResourceAsStreamPartialPathBehaviour A non-<code>null</code>
     * partial path behaviour enum constant.
     *
     * @throws NullArgumentException if <code>newServletContextGetResourceAsStreamPartialPathBehaviour</code>
     * is <code>null</code>.
     */
    public void setServletContextGetResourceAsStreamPartialPathBehaviour(
        final PartialResourcePathBehaviourEnum
            newServletContextGetResourceAsStreamPartialPathBehaviour) {
        // Same rule as the getResource behaviour: null is rejected, logged at FINE and thrown, so
        // the stored value stays non-null.
        if (newServletContextGetResourceAsStreamPartialPathBehaviour == null) {
            NullArgumentException exception =
                new NullArgumentException(
                    "newServletContextGetResourceAsStreamPartialPathBehaviour"
                );
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        servletContextGetResourceAsStreamPartialPathBehaviour =
            newServletContextGetResourceAsStreamPartialPathBehaviour;
    }

    /** Get the ServletContext.getResourceAsStream partial path behaviour,
     * which determines how a partial path is treated.
     *
     * @return a non-<code>null</code>
     * partial path behaviour enum constant.
     */
    public PartialResourcePathBehaviourEnum
        getServletContextGetResourceAsStreamPartialPathBehaviour() {
        return servletContextGetResourceAsStreamPartialPathBehaviour;
    }

}
