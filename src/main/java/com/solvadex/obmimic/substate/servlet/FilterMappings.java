package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.DispatcherTypeEnum;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Allows {@link FilterMapping FilterMapping}s to be configured. 
 * @see FilterMapping
 * @see AbstractMimicState
 */
public class FilterMappings
    extends AbstractMimicState
    implements Iterable<FilterMapping> {

    //---------- Private Instance Fields ----------------------------------

    private final List<FilterMapping> mappings = 
        new ArrayList<FilterMapping>();

    //---------- MimicState -----------------------------------------------

    public void clear() {
        // Clearing is done by copying a freshly constructed instance, so any state held by the
        // superclass is also reset to its defaults, not just the mapping list.
        copyFrom(new FilterMappings());   // Just copy an empty state
    }

    /**
     * Adds {@link FilterMapping copies} of the given state's filter mappings 
     * in the order in which they appear.
     * <p>
     * <b>Note:</b> Each of the {@link #getMappings() returned} 
     * {@link FilterMapping FilterMapping} objects is a copy of the given 
     * state's filter mapping with the same zero-based 
     * {@link List#get(int) index} and is not the object itself (so that 
     * references to the given state's filter mappings are not 
     * copied).
     * </p>
     * @param other the object to copy from, not <code>null</code>
     * @throws NullPointerException if the given object is <code>null</code>
     * @throws IllegalArgumentException if the given object is not a compatible
     *   instance of this class
     * 
     * @see #getMappings()
     */
    @Override
    public void copyFrom(
        final MimicState other) {

        // Validation comes before the identity check, so a null or incompatible argument is
        // rejected even though copying onto itself would do nothing.
        validateCopyFromArgument(other);
        // Copying from itself is skipped; otherwise the clear below would empty the very list
        // being iterated and the state would be lost.
        if (other != this) {
            super.copyFrom(other);

            // Add the copies.
            FilterMappings state =
                ClassUtilities.castKnownInstance(FilterMappings.class, other);
            // The existing mappings are discarded first, so the result mirrors the other state
            // exactly rather than appending to the current mappings.
            mappings.clear();
            for (FilterMapping mapping : state.mappings) {
                // Each mapping is copied so that later changes to the other state's FilterMapping
                // objects cannot reach this one, and the order and indexes are kept.
                mappings.add(getCopyOfFilterMapping(mapping));
            }
        }
    }

    /**
     * The superclass check runs first and is relied on to reject null and other classes, which is
     * what makes the unchecked cast below safe to reach.
     */
    @Override
    protected boolean internalEquals(
        final Object other) {

        if (!super.internalEquals(other)) {
            return false;
        }

        FilterMappings state = (FilterMappings)other;
        // List equality compares in order, so the same mappings in a different order are not
        // equal; order is significant because matches are returned in list order.
        if (!mappings.equals(state.mappings)) {
            return false;
        }

        return true;
    }

    /**
     * The hash uses the same list that equality compares, keeping equal instances with equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            mappings);
    }

    /**
     * Returns a string representation of this object. The returned value 
     * includes the contents of the filter mappings in the order in which 
     * they appear.
     * @return the string representation, not <code>null</code>
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        // An empty list prints as "{}" with no inner spaces; a non-empty one is padded, for
        // example "{ (...), (...) }".
        if (!mappings.isEmpty()) {
            buffer.append(' ');

            for (FilterMapping mapping : mappings) {
                // The buffer already holds one leading space, so a length above 1 means an entry
                // has been written and a separator is needed.
                if (buffer.length() > 1) {
                    buffer.append(',');
                    buffer.append(' ');
                }

                buffer.append('(');
                buffer.append(
                    TextUtilities.wrapStringWithQuotes(
                        mapping.getFilterName()));
                buffer.append(',');
                buffer.append(' ');
                // A mapping is shown by servlet name or by URL pattern, never both, following
                // which kind of mapping it is.
                if (mapping.isMappingForServletName()) {
                    buffer.append("servlet-name=");
                    buffer.append(
                        TextUtilities.wrapStringWithQuotes(
                            mapping.getServletName()));
                } else {
                    buffer.append("url-pattern=");
                    buffer.append(
                        TextUtilities.wrapStringWithQuotes(
                            mapping.getUrlPattern()));
                }
                buffer.append(", dispatchers=");
                buffer.append(mapping.getDispatcherTypes().toString());

                buffer.append(')');
            }

            buffer.append(' ');
        }

        return super.toString() + "{" + buffer + "}";
    }

    //---------- New Instance Methods -------------------------------------

    /**
     * Indicates whether or not there are any filter mappings. 
     * @return <code>true</code> if there are no filter mappings, otherwise 
     *   <code>false</code>
     */
    public boolean isEmpty() {
        return mappings.isEmpty();
    }

    /**
     * Returns the number of filter mappings. 
     * @return the number
     * @see #getMappings()
     */
    public int size() {
        return mappings.size();
    }

    /**
     * Adds a {@link FilterMapping copy} of the given filter mapping to the 
     * <code>FilterMappings</code>.
     * <p>
     * <b>Note:</b>The copy (and not the given filter mapping object) is added 
     * to the end of the list of filter mappings (so that references to the 
     * given filter mapping are not copied). The given filter mapping can be 
     * further modified with no effect.
     * </p>
     * @param newFilterMapping the filter mapping to add, not <code>null</code>
     * @throws NullPointerException if the given filter mapping is 
     *   <code>null</code>
     */
    public void add(
        final FilterMapping newFilterMapping) {

        // Null is rejected here with the argument name, rather than being left to fail later
        // inside the copy helper under the name "source".
        if (newFilterMapping == null) {
            NullArgumentException e = 
                new NullArgumentException("newFilterMapping");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A copy is appended, so the caller may keep changing its own object without affecting the
        // mappings, and duplicates are kept.
        mappings.add(getCopyOfFilterMapping(newFilterMapping));
    }

    /**
     * Returns {@link FilterMapping copies} of the filter mappings in the same 
     * order in which they appear.
     * <p>
     * <b>Note:</b> Each of the returned filter mappings is a copy of the 
     * corresponding filter mapping and is not the object itself (so that 
     * references to the filter mappings are not returned). The 
     * <code>FilterMappings</code> can be further modified with no effect on 
     * the {@link java.util.List#size() size} or {@link List#get(int) index}s 
     * of the returned list or the returned filter mappings.
     * </p><p>
     * The returned list is 
     * {@link Collections#unmodifiableList(List) unmodifiable}.
     * </p>
     * @return the {@link List#isEmpty() empty} list if there are no filter 
     *   mappings, otherwise the list of filter mappings, not <code>null</code> 
     *   and not containing <code>null</code>
     */
    public List<FilterMapping> getMappings() {
        // The list and its elements are both fresh copies, so neither adding mappings nor changing
        // a returned mapping affects this state.
        List<FilterMapping> result = new ArrayList<FilterMapping>();
        for (FilterMapping mapping : mappings) {
            result.add(getCopyOfFilterMapping(mapping));
        }
        return Collections.unmodifiableList(result);
    }
    
    /**
     * Returns {@link FilterMapping copies} of the filter mappings that apply 
     * to the given context-relative path for the specified dispatcher in the 
     * same order in which they appear.
     * <p>
     * <b>Note:</b> Each of the returned filter mappings is a copy of the 
     * corresponding filter mapping and is not the object itself (so that 
     * references to the filter mappings are not returned). The 
     * <code>FilterMappings</code> can be further modified with no effect on 
     * the {@link java.util.List#size() size} or {@link List#get(int) index}s 
     * of the returned list or the returned filter mappings.
     * </p><p>
     * The returned list is 
     * {@link Collections#unmodifiableList(List) unmodifiable}.
     * </p>
     * 
     * @param contextRelativePath a context-relative path, not 
     *   <code>null</code> and not empty or blank
     * @param dispatcherType the specific dispatcher type to check, not 
     *   <code>null</code>
     * @return the {@link List#isEmpty() empty} list if there are no filter 
     *   mappings that match the given path, otherwise the list of filter 
     *   mappings, not <code>null</code> and not containing <code>null</code>
     * @throws NullPointerException if the given path or dispatcher type is 
     *   <code>null</code>
     * @throws EmptyStringArgumentException if the given path is empty or blank
     * 
     * @see #getFilterNamesForContextRelativePath(String, DispatcherTypeEnum)
     * @see FilterMapping#isMatchForContextRelativePath(String, DispatcherTypeEnum)  
     */
    public List<FilterMapping> getMappingsForContextRelativePath(
        final String contextRelativePath, 
        final DispatcherTypeEnum dispatcherType) {

        // The checks run in a fixed order: null, then empty or blank, then the relative-path
        // format, then the dispatcher type; so a blank path reports as empty rather than as
        // invalid.
        if (contextRelativePath == null) {
            NullArgumentException e = 
                new NullArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException e= new EmptyStringArgumentException(
                "contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // This applies the relative-path format rules beyond emptiness; what it rejects is defined
        // by RelativePathUtilities.
        RelativePathUtilities.validateRelativePathArgument(
            contextRelativePath);
        if (dispatcherType == null) {
            NullArgumentException e = 
                new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        List<FilterMapping> result = new ArrayList<FilterMapping>();
        // Matches are kept in list order, which is the order filters are to be applied; every
        // match is included, not only the first.
        for (FilterMapping mapping : mappings) {
            if (mapping.isMatchForContextRelativePath(
                contextRelativePath,
                dispatcherType)) {

                result.add(getCopyOfFilterMapping(mapping));
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns the filter names of filter mappings that apply to the given 
     * context-relative path for the specified dispatcher in the same order in 
     * which they appear.
     * <p>
     * The returned list is 
     * {@link Collections#unmodifiableList(List) unmodifiable}.
     * </p>
     * 
     * @param contextRelativePath a context-relative path, not 
     *   <code>null</code> and not empty or blank
     * @param dispatcherType the specific dispatcher type to check, not 
     *   <code>null</code>
     * @return the {@link List#isEmpty() empty} list if there are no filter 
     *   mappings that match the given path, otherwise the list of filter 
     *   names, which may {@link List#contains(Object) contain} duplicates
     * @throws NullPointerException if the given path or dispatcher type is 
     *   <code>null</code>
     * @throws EmptyStringArgumentException if the given path is empty or blank
     * 
     * @see #getMappingsForContextRelativePath(String, DispatcherTypeEnum)
     * @see #getFilterNamesForServletName(String, DispatcherTypeEnum)
     * @see FilterMapping#isMatchForContextRelativePath(String, DispatcherTypeEnum)  
     */
    public List<String> getFilterNamesForContextRelativePath(
        final String contextRelativePath, 
        final DispatcherTypeEnum dispatcherType) {

        // These checks repeat those made by the method called below so that failures are reported
        // from this method with the same argument names.
        if (contextRelativePath == null) {
            NullArgumentException e = 
                new NullArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
            EmptyStringArgumentException e= new EmptyStringArgumentException(
                "contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        RelativePathUtilities.validateRelativePathArgument(
            contextRelativePath);
        if (dispatcherType == null) {
            NullArgumentException e = 
                new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The copies returned here are used only to read filter names and are then dropped.
        List<FilterMapping> matchingMappings =
            getMappingsForContextRelativePath(
                contextRelativePath,
                dispatcherType);

        // A filter name appears once per matching mapping, so a filter mapped twice to the same
        // path appears twice.
        List<String> result = new ArrayList<String>();
        for (FilterMapping mapping : matchingMappings) {
            result.add(mapping.getFilterName());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns {@link FilterMapping copies} of the filter mappings that apply 
     * to the given servlet name for the specified dispatcher in the same order 
     * in which they appear.
     * <p>
     * <b>Note:</b> Each of the returned filter mappings is a copy of the 
     * corresponding filter mapping and is not the object itself (so that 
     * references to the filter mappings are not returned). The 
     * <code>FilterMappings</code> can be further modified with no effect on 
     * the {@link java.util.List#size() size} or {@link List#get(int) index}s 
     * of the returned list or the returned filter mappings.
     * </p><p>
     * The returned list is 
     * {@link Collections#unmodifiableList(List) unmodifiable}.
     * </p>
     * @param servletName a servlet name, for example as defined in a 
     *   <code>web.xml</code> file, not <code>null</code>
     * @param dispatcherType the specific dispatcher type to check, not 
     *   <code>null</code>
     * @return the {@link List#isEmpty() empty} list if there are no filter 
     *   mappings that match the given servlet name, otherwise the list of 
     *   filter mappings, not <code>null</code> and not containing 
     *   <code>null</code>
     * @throws NullPointerException if the given servlet name or dispatcher 
     *   type is <code>null</code>
     * 
     * @see #getFilterNamesForServletName(String, DispatcherTypeEnum)
     * @see #getMappingsForContextRelativePath(String, DispatcherTypeEnum)
     * @see FilterMapping#isMatchForServletName(String, DispatcherTypeEnum)  
     */
    public List<FilterMapping> getMappingsForServletName(
        final String servletName, 
        final DispatcherTypeEnum dispatcherType) {

        // An empty servlet name is accepted here, unlike an empty path in the path-based lookup.
        if (servletName == null) {
            NullArgumentException e = 
                new NullArgumentException("servletName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (dispatcherType == null) {
            NullArgumentException e = 
                new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        List<FilterMapping> result = new ArrayList<FilterMapping>();
        for (FilterMapping mapping : mappings) {
            if (mapping.isMatchForServletName(servletName, dispatcherType)) {
                result.add(getCopyOfFilterMapping(mapping));
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns the filter names of filter mappings that apply to the given 
     * servlet name for the specified dispatcher in the same order in which 
     * they appear.
     * <p>
     * The returned list is 
     * {@link Collections#unmodifiableList(List) unmodifiable}.
     * </p>
     * @param servletName a servlet name, for example as defined in a 
     *   <code>web.xml</code> file, not <code>null</code>
     * @param dispatcherType the specific dispatcher type to check, not 
     *   <code>null</code>
     * @return the {@link List#isEmpty() empty} list if there are no filter 
     *   mappings that match the given servlet name, otherwise the list of 
     *   filter names, which may {@link List#contains(Object) contain} 
     *   duplicates
     * @throws NullPointerException if the given servlet name or dispatcher 
     *   type is <code>null</code>
     * 
     * @see #getMappingsForServletName(String, DispatcherTypeEnum)
     * @see #getFilterNamesForContextRelativePath(String, DispatcherTypeEnum)
     * @see FilterMapping#isMatchForServletName(String, DispatcherTypeEnum)  
     */
    public List<String> getFilterNamesForServletName(
        final String servletName, 
        final DispatcherTypeEnum dispatcherType) {

        // The checks are repeated from the method called below so that failures are logged and
        // thrown from this method.
        if (servletName == null) {
            NullArgumentException e = 
                new NullArgumentException("servletName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (dispatcherType == null) {
            NullArgumentException e = 
                new NullArgumentException("dispatcherType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        List<FilterMapping> matchingMappings =
            getMappingsForServletName(
                servletName,
                dispatcherType);

        // Duplicates are kept when several mappings for one filter match the same servlet name.
        List<String> result = new ArrayList<String>();
        for (FilterMapping mapping : matchingMappings) {
            result.add(mapping.getFilterName());
        }
        return Collections.unmodifiableList(result);
    }

    //---------- Iterable -------------------------------------------------

    /**
     * Returns an {@link Iterator} over {@link FilterMapping copies} of the 
     * filter mappings in the same order in which they appear. The 
     * <code>FilterMappings</code> can be further modified with no effect on 
     * the returned <code>Iterator</code>.
     * <p>
     * The {@link Iterator} 
     * {@link Iterator#remove() does not support removal}, so it cannot modify 
     * the filter mappings.
     * </p>
     * @return the <code>Iterator</code>, not <code>null</code>
     * 
     * @see #getMappings()
     */
    public Iterator<FilterMapping> iterator() {
        // The iterator runs over a snapshot of copies in an unmodifiable list, so it never sees
        // later changes and cannot remove anything.
        return getMappings().iterator();
    }

    //---------- Private Class Methods ------------------------------------

    private static FilterMapping getCopyOfFilterMapping(
        final FilterMapping source) {

        // Every caller passes an element of the list or an argument already checked, so this
        // guards the invariant that the list holds no nulls.
        if (source == null) {
            NullArgumentException e = new NullArgumentException("source");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A fresh FilterMapping takes on the source's state through copyFrom, which gives a
        // detached copy.
        FilterMapping result = new FilterMapping();
        result.copyFrom(source);
        return result;
    }
}
