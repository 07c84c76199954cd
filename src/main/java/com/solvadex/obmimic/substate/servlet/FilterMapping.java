package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.DispatcherTypeEnum;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.URLPatternUtilities;

import java.util.EnumSet;
import java.util.logging.Level;

/**
 * Defines a mapping between a filter and a request. This describes which filter
 * will be called, and when, for a request with a particular URL or target
 * servlet.
 */
public class FilterMapping extends AbstractMimicState {

    // ************************************************************
    // CONSTANTS
    // ************************************************************

    /**
     * Filter name for the default filter mapping.
     */
    public static final String DEFAULT_FILTER_NAME = "default";

    /**
     * Resource bundle for log and exception messages.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                .getDefaultInstanceForClass(FilterMapping.class);

    // ************************************************************
    // FIELDS
    // ************************************************************

    /**
     * Name of the associated filter, matching that in
     * {@link FilterDefinition}.
     */
    private String filterName;

    /**
     * Name of the servlet for which this mapping applies, or NULL if this
     * mapping instead has a {@link #urlPattern}.
     */
    private String servletName;

    /**
     * URL pattern for which this mapping applies, or NULL if this mapping
     * instead has a {@link #servletName}.
     */
    private String urlPattern;

    /**
     * Enumerated set of all dispatcher types to which this mapping applies.
     * An empty set means the mapping applies only to REQUEST dispatches.
     */
    private EnumSet<DispatcherTypeEnum> dispatcherTypes;

    // ************************************************************
    // CONSTRUCTORS
    // ************************************************************

    /**
     * Creates a default filter mapping.
     * <p>
     * The default filter mapping has the filter name {@link #DEFAULT_FILTER_NAME},
     * a {@link #urlPattern} of "/" and an empty {@link #dispatcherTypes} set.
     */
    public FilterMapping() {

        // Null is passed for the servlet name and for the dispatcher types, which gives a
        // URL-pattern mapping of "/" with an empty dispatcher set.
        this(DEFAULT_FILTER_NAME, null, "/", null);
    }

    /**
     * Creates a new filter mapping.
     * <p>
     * One of the {@code servletName} and {@code urlPattern} arguments must be
     * NULL and the other must not be.
     * <p>
     * A NULL {@code dispatcherTypes} argument is treated as though it were an
     * empty set.
     * 
     * @param filterName name of the associated filter, matching that in
     *        {@link FilterDefinition}
     * @param servletName name of the servlet for which this mapping applies,
     *        or NULL if a {@code urlPattern} argument is specified instead
     * @param urlPattern URL pattern for which this mapping applies,
     *        or NULL if a {@code servletName} argument is specified instead
     * @param dispatcherTypes enumerated set of all dispatcher types
     *        to which this mapping applies, or NULL
     */
    public FilterMapping(final String filterName, final String servletName,
                         final String urlPattern,
                         final EnumSet<DispatcherTypeEnum> dispatcherTypes) {

        // validate argument - must have a filter name

        if (filterName == null) {
            // Every mapping must name a filter. The setter enforces the same rule, so filterName
            // is never null.
            NullArgumentException e = new NullArgumentException("filterName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // validate argument - must have exactly one of 'servletName' and
        // 'urlPattern'

        if (servletName == null && urlPattern == null) {
            // Exactly one target is allowed. This invariant makes isMappingForServletName a plain
            // null test on servletName.
            String m = MESSAGES.getMessage(
                "FILTER_MAPPING_WITH_NEITHER_SERVLET_NOR_URLPATTERN");
            IllegalArgumentException e = new IllegalArgumentException(m);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (servletName != null && urlPattern != null) {
            String m = MESSAGES.getMessage(
                "FILTER_MAPPING_WITH_BOTH_SERVLET_AND_URLPATTERN",
                servletName, urlPattern);
            IllegalArgumentException e = new IllegalArgumentException(m);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (urlPattern != null) {
            // Only URL patterns are checked for being blank and well formed. A servlet name may be
            // empty.
            if (StringUtilities.isEmptyOrBlank(urlPattern)) {
                EmptyStringArgumentException e =
                        new EmptyStringArgumentException("urlPattern");
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            URLPatternUtilities.validateURLPattern(urlPattern);
        }

        // set the attribute values

        this.filterName = filterName;
        // This is not a copy of the string. Strings are immutable, so no copy is needed.
        this.servletName = servletName;
        this.urlPattern = urlPattern;

        // NOTE: If a NULL set of dispatcher types is specified, an empty set is
        //       used instead. Otherwise the specified set is copied so that
        //       later changes to it do not affect this FilterMapping.

        if (dispatcherTypes == null) {
            // dispatcherTypes is never null after construction, and both equals and the clear in
            // copyFrom rely on that.
            this.dispatcherTypes =
                EnumSet.noneOf(DispatcherTypeEnum.class);
        } else {
            // Passing an empty EnumSet to copyOf is fine here, because the overload taking an
            // EnumSet needs no element to find the enum type.
            this.dispatcherTypes =
                EnumSet.copyOf(dispatcherTypes);
        }
    }

    // ************************************************************
    // MIMICSTATE METHODS
    // ************************************************************

    /**
     * Clears the state of this filter mapping.
     * <p>
     * After this method has been called, this {@code FilterMapping} will be as
     * it was when first created using {@link #FilterMapping() FilterMapping()}.
     * In particular, it will represent the default filter mapping.
     */
    @Override
    public void clear() {

        // After clearing, the mapping is the default one, with filter name "default" and URL
        // pattern "/", not an empty mapping.
        this.copyFrom(new FilterMapping());
    }

    /**
     * Copies and overwrites the state of this filter mapping with the state of
     * the specified source {@code FilterMapping}.
     * 
     * @param source
     *        the source of the state
     */
    @Override
    public void copyFrom(final MimicState source) {

        validateCopyFromArgument(source);

        if (source == this) {
            return; // nothing to do
        }

        super.copyFrom(source);
        FilterMapping sourceMapping =
                ClassUtilities.castKnownInstance(FilterMapping.class, source);

        this.filterName = sourceMapping.getFilterName();
        this.servletName = sourceMapping.getServletName();
        this.urlPattern = sourceMapping.getUrlPattern();

        // NOTE: The source's set is copied rather than its reference taken,
        //       as the set is modifiable and must not be shared between two
        //       FilterMapping objects.

        this.dispatcherTypes.clear(); // needed in case source is empty set
        this.dispatcherTypes.addAll(sourceMapping.getDispatcherTypes());
    }

    /**
     * Gets a hash code for this filter mapping.
     */
    @Override
    public int hashCode() {

        // Dispatcher types are part of the hash, so changing the live set returned by
        // getDispatcherTypes changes this hash code.
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            filterName, servletName, urlPattern, dispatcherTypes);
    }

    /**
     * Tests if the internal state of the specified object is equal to the
     * internal state of this {@code FilterMapping}.
     * 
     * @param that
     *        the other object
     */
    @Override
    protected boolean internalEquals(final Object that) {

        if (! super.internalEquals(that)) {
            return false;
        }

        FilterMapping thatTC = (FilterMapping) that;
        if (! ObjectUtilities.equals(this.filterName, thatTC.filterName)) {
            return false;
        }
        if (! ObjectUtilities.equals(this.servletName, thatTC.servletName)) {
            return false;
        }
        if (! ObjectUtilities.equals(this.urlPattern, thatTC.urlPattern)) {
            return false;
        }
        // This compares the sets directly without a null check, because the constructor always
        // assigns a non-null set.
        if (! this.dispatcherTypes.equals(thatTC.dispatcherTypes)) { // no NULL
            return false;
        }

        return true;
    }

    /**
     * Converts this filter mapping to a human-readable string for display
     * purposes.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append(TextUtilities.wrapStringWithQuotes(getFilterName()));
        sb.append(", ");
        // Only one branch is taken because exactly one of servletName and urlPattern is set.
        if (this.isMappingForServletName()) {
            sb.append("servlet-name=");
            sb.append(TextUtilities.wrapStringWithQuotes(getServletName()));
        } else {
            sb.append("url-pattern=");
            sb.append(TextUtilities.wrapStringWithQuotes(getUrlPattern()));
        }
        sb.append(", dispatchers=");
        sb.append(getDispatcherTypes().toString());

        return super.toString() + "{" + TextUtilities.SINGLE_SPACE
                + sb + TextUtilities.SINGLE_SPACE
                + "}";
    }

    // ************************************************************
    // PUBLIC PROPERTIES
    // ************************************************************

    /**
     * Sets the name of the associated filter, matching that in
     * {@link FilterDefinition}.
     * 
     * @param newFilterName the new name of the associated filter.
     *        A copy of the string is NOT made.
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code newFilterName} argument is
     *         NULL
     */
    public void setFilterName(final String newFilterName) {

        if (newFilterName == null) {
            NullArgumentException e =
                    new NullArgumentException("newFilterName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.filterName = newFilterName;
    }

    /**
     * Gets the name of the associated filter.
     * 
     * @return the name of the associated filter.
     *         The string is NOT a copy of the internal string.
     */
    public String getFilterName() {

        return this.filterName;
    }

    /**
     * Tests whether this filter mapping matches requests for a particular
     * servlet using the servlet name.
     * <p>
     * If so, {@link #getServletName()} on this filter mapping will be the name
     * of the servlet. If not, {@link #getUrlPattern()} on this filter mapping
     * will be the URL pattern of the requests to be filtered.
     * 
     * @return {@code true} if this mapping has a servlet name;<br>
     *         otherwise {@code false}.
     */
    public boolean isMappingForServletName() {

        return (this.getServletName() != null);
    }

    /**
     * Names the servlet for which this mapping applies.
     * <p>
     * This sets {@link #servletName} and removes any {@link #urlPattern}.
     * 
     * @param newServletName the new servlet name.
     *        A copy of the string is NOT made.
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code newServletName} argument is
     *         NULL
     * @see #isMappingForServletName
     */
    public void setServletName(final String newServletName) {

        if (newServletName == null) {
            NullArgumentException e =
                    new NullArgumentException("newServletName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.servletName = newServletName;
        // Clearing the pattern keeps the exactly-one-target invariant. Without it,
        // isMatchForContextRelativePath could still match on a stale pattern.
        this.urlPattern = null; // remove any pattern
    }

    /**
     * Gets the name of the servlet for which this mapping applies.
     * 
     * @return
     *         <ul>
     *         <li>If this filter mapping matches requests for a particular
     *         servlet, the name of the servlet instance.
     *         <li>Otherwise, NULL.
     *         </ul>
     *         If the string is not NULL, it is NOT a copy of the internal
     *         string.
     */
    public String getServletName() {

        return this.servletName;
    }

    /**
     * Sets the URL pattern matching the requests to which this filter applies.
     * <p>
     * This sets {@link #urlPattern} and removes any {@link #servletName}.
     * 
     * @param newUrlPattern new URL pattern.
     *        A copy of the string is NOT made.
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code newUrlPattern} argument is
     *         NULL
     * @throws EmptyStringArgumentException
     *         (unchecked exception) if the {@code newUrlPattern} argument is
     *         empty or blank
     * @see #isMappingForServletName
     */
    public void setUrlPattern(final String newUrlPattern) {

        // NOTE: Validation is needed for consistency with the constructor.

        if (newUrlPattern == null) {
            NullArgumentException e =
                    new NullArgumentException("newUrlPattern");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(newUrlPattern)) {
            EmptyStringArgumentException e =
                    new EmptyStringArgumentException("newUrlPattern");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The pattern is validated before any field changes, so a rejected pattern leaves the
        // mapping exactly as it was.
        URLPatternUtilities.validateURLPattern(newUrlPattern);
 
        // Clearing the servlet name keeps the exactly-one-target invariant, and switches the
        // mapping to matching by URL pattern.
        this.servletName = null; // remove any servlet name
        this.urlPattern = newUrlPattern;
    }

    /**
     * Gets the URL pattern matching the requests to which this filter applies.
     * 
     * @return
     *         <ul>
     *         <li>If this filter mapping instead matches requests based on URL
     *         pattern, that pattern, as a string.
     *         <li>Otherwise, NULL.
     *         </ul>
     *         If the string is not NULL, it is NOT a copy of the internal
     *         string.
     */
    public String getUrlPattern() {

        return this.urlPattern;
    }

    /**
     * Gets the enumerated set of all dispatcher types to which this mapping
     * applies.
     * <p>
     * The returned set is the actual set used internally by this
     * {@code FilterMapping} instance, not a copy.
     * 
     * @return the enumerated set of all dispatcher types to which this
     *         mapping applies.
     *         <b>NOTE:</b> The returned set will never be NULL. If it is empty,
     *         this mapping applies only to REQUEST dispatches.
     */
    public EnumSet<DispatcherTypeEnum> getDispatcherTypes() {

        // The internal set is returned without a copy. Changes made through it take effect at once
        // and change the hash code.
        return dispatcherTypes;
    }

    // ************************************************************
    // PUBLIC METHODS
    // ************************************************************

    /**
     * Tests if this filter mapping is effective for a particular request
     * based on the context-relative path of the target.
     * <p>
     * Tests this based on:
     * <ul>
     * <li>A mapping by servlet name is never effective here.
     * <li>A match of a URL pattern to the context-relative path.
     * <li>Whether or not the dispatcher type of the request is one to which
     * this filter mapping applies.
     * </ul>
     * 
     * @param contextRelativePath the context-relative path of the request
     * @param dispatcherType the dispatcher type of the request
     * @return {@code true} if this filter mapping is effective for the request
     *         with the specified target context-relative path;<br>
     *         otherwise {@code false}.
     * @throws NullArgumentException
     *         (unchecked exception) if any argument is NULL
     */
    public boolean isMatchForContextRelativePath(
                       final String contextRelativePath,
                       final DispatcherTypeEnum dispatcherType) {

        // validate arguments

        if (contextRelativePath == null) {
            // Path validation comes before the null check on dispatcherType, so a bad path is
            // reported even when both arguments are invalid.
            NullArgumentException e =
                    new NullArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException e =
                    new EmptyStringArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        RelativePathUtilities.validateRelativePathArgument(
            contextRelativePath);

        if (dispatcherType == null) {
            NullArgumentException e = new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // determine if it matches

        return (! this.isMappingForServletName())
                && URLPatternUtilities.isMatch(
                    this.getUrlPattern(), contextRelativePath)
                && this.isApplicableForDispatcherType(dispatcherType);
    }

    /**
     * Tests if this filter mapping is effective for a particular request
     * based on the name of the target servlet.
     * <p>
     * Tests this based on:
     * <ul>
     * <li>Whether or not the servlet name matches.
     * <li>Whether or not the dispatcher type of the request is one to which
     * this filter mapping applies.
     * </ul>
     * 
     * @param name the name of the servlet targetted by the request
     * @param dispatcherType the dispatcher type of the request
     * @return {@code true} if this filter mapping is effective for the request
     *         targetted by the named servlet;<br>
     *         otherwise {@code false}.
     * @throws NullArgumentException
     *         (unchecked exception) if any argument is NULL
     */
    public boolean isMatchForServletName(
                       final String name,
                       final DispatcherTypeEnum dispatcherType) {

        // validate arguments

        if (name == null) {
            NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (dispatcherType == null) {
            NullArgumentException e = new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // determine if it matches

        if (! this.isMappingForServletName()) {
            return false;
        }

        // From Servlet 2.5 on, a servlet name of "*" matches any servlet.
        boolean matchesServletName = false;
            // Names are compared exactly and case-sensitively. The null check above makes
            // name.equals safe here.
            if (name.equals(this.getServletName()) ) {
                matchesServletName = true;
            }
        
            // The test for "*" is gated on the API version. Below 2.5, a mapping named "*" matches
            // only a servlet whose name is literally "*".
            if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5)
            && this.getServletName().equals("*") ) {
                matchesServletName = true;
            }

        // Even when the name matches, the dispatcher type must still apply. With an empty set,
        // only REQUEST passes.
        return matchesServletName
               && this.isApplicableForDispatcherType(dispatcherType);
    }

    /**
     * Checks if this filter mapping applies to the specified dispatcher type.
     * 
     * @param dispatcherType the dispatcher type
     * @return true if this filter mapping applies;<br>
     *         otherwise false
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code dispatcherType} argument is
     *         NULL
     */
    protected boolean isApplicableForDispatcherType(
                          final DispatcherTypeEnum dispatcherType) {

        if (dispatcherType == null) {
            NullArgumentException e =
                    new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // NOTE: Dispatcher types are only taken into account from Servlet 2.4
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)) {
            // An empty set is read as REQUEST only, not as all dispatcher types. For example, with
            // no types set a FORWARD dispatch does not match.
            if (this.getDispatcherTypes().isEmpty()) {
                // no dispatcher types set so apply only to REQUEST
                return (dispatcherType == DispatcherTypeEnum.REQUEST);
            }
            // From 2.4 on, a non-empty set is matched on exact membership only. REQUEST is not
            // implied unless it is in the set.
            return this.getDispatcherTypes().contains(dispatcherType);
        }
        // Before Servlet 2.4 the concept of dispatcher type did not exist.

        return (dispatcherType == DispatcherTypeEnum.REQUEST);
    }
}
