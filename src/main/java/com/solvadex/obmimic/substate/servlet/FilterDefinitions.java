package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

/**
 * Simulates the definitions of all the {@code javax.servlet.Filter} instances
 * of a web application.
 */
public class FilterDefinitions extends AbstractMimicState
                               implements Iterable<FilterDefinition> {

    // ************************************************************
    // FIELDS
    // ************************************************************

    private final Set<FilterDefinition> definitions;

    // ************************************************************
    // CONSTRUCTORS
    // ************************************************************

    /**
     * Creates a new, empty collection of filter definitions.
     * <p>
     * The new collection is empty and can be populated by calling
     * {@link #add add}.
     */
    public FilterDefinitions() {

        // The set relies on FilterDefinition's equals and hashCode. Uniqueness by filter name is
        // enforced separately in add.
        this.definitions = new HashSet<FilterDefinition>();
    }

    // ************************************************************
    // MIMICSTATE METHODS
    // ************************************************************

    /**
     * Clears the state of this filter definitions collection.
     */
    @Override
    public void clear() {

        // A fresh empty instance is copied in, so the set is emptied and the superclass state is
        // reset as well.
        this.copyFrom(new FilterDefinitions());
    }

    /**
     * Copies and overwrites the state of this filter definitions collection with
     * the state of the specified source {@code FilterDefinitions}.
     * 
     * @param source
     *        the source of the state
     */
    @Override
    public void copyFrom(final MimicState source) {

        validateCopyFromArgument(source);

        // Returning early on a self-copy stops the set from being cleared before the loop reads
        // it.
        if (source == this) {
            return; // nothing to do
        }

        super.copyFrom(source);
        FilterDefinitions sourceFDs = ClassUtilities.castKnownInstance(
            FilterDefinitions.class, source);

        this.definitions.clear();
        for (FilterDefinition sourceFD: sourceFDs.definitions) {
            // Each element is copied so that no definition is shared with the source collection.
            this.definitions.add(getCopyOfFilterDefinition(sourceFD));
        }
    }

    /**
     * Gets a hash code for this filter definitions collection.
     */
    @Override
    public int hashCode() {

        // The hash depends on the contents of the set, so it changes whenever definitions are
        // added or replaced.
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), definitions);
    }

    /**
     * Tests if the internal state of the specified object is equal to the
     * internal state of this {@code FilterDefinitions}.
     * 
     * @param that
     *        the other object
     */
    @Override
    protected boolean internalEquals(final Object that) {

        if (! super.internalEquals(that)) {
            return false;
        }

        FilterDefinitions thatTC = (FilterDefinitions) that;
        if (! this.definitions.equals(thatTC.definitions)) {
            return false;
        }

        return true;
    }

    /**
     * Converts this filter definitions collection to a human-readable string
     * for display purposes.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // With no elements the output is just "{}". Otherwise the list is padded by one space on
        // each side.
        if (this.size() > 0) {
            sb.append(' ');
            for (FilterDefinition filterDef: definitions) {
                // A length above 1 means that at least one entry follows the leading space, so a
                // separator is needed before the next one.
                if (sb.length() > 1) {
                    sb.append(',');
                    sb.append(' ');
                }
                sb.append('(');
                sb.append(TextUtilities.wrapStringWithQuotes(
                    filterDef.getFilterName()));
                sb.append(',');
                sb.append(' ');
                sb.append(TextUtilities.wrapStringWithQuotes(
                    filterDef.getFilterClass()));
                sb.append(')');
            }
            sb.append(' ');
        }

        return super.toString() + "{" + sb + "}";
    }

    // ************************************************************
    // PUBLIC PROPERTIES
    // ************************************************************

    public boolean isEmpty() {

        return this.definitions.isEmpty();
    }

    public int size() {

        return this.definitions.size();
    }

    // ************************************************************
    // PUBLIC METHODS
    // ************************************************************

    /**
     * Adds a new filter definition.
     * <p>
     * If there is already a filter definition with the same filter name, that
     * previous filter definition is removed from the collection.
     * <p>
     * Note: This method copies the specified {@code FilterDefinition} object.
     * 
     * @param newFilterDefinition
     *        the new {@code FilterDefinition} to add to the collection
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code newFilterDefinition}
     *         argument is NULL
     */
    public void add(final FilterDefinition newFilterDefinition) {

        if (newFilterDefinition == null) {
            NullArgumentException e =
                    new NullArgumentException("newFilterDefinition");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        FilterDefinition removeExisting = null;
        // The whole set is scanned with no early exit. Names are compared with
        // ObjectUtilities.equals, so a null name matches an existing null name.
        for (FilterDefinition fd: definitions) {
            if (ObjectUtilities.equals(
                fd.getFilterName(), newFilterDefinition.getFilterName())) {
                removeExisting = fd;
            }
        } 
        if (removeExisting != null) {
            // The old entry is removed before the copy is added, so at most one definition per
            // name exists. Without this, a same-named definition with a different class would sit
            // beside the old one.
            definitions.remove(removeExisting);
        }

        // The stored object is a copy, so later changes to the caller's object cannot alter the
        // set or corrupt the hashes of its elements.
        this.definitions.add(getCopyOfFilterDefinition(newFilterDefinition));
    }

    /**
     * Gets an immutable set of all the filter definitions.
     * <p>
     * The filter definitions are copies of those in the collection.
     */
    public Set<FilterDefinition> getDefinitions() {

        // Handing out copies keeps callers from mutating elements inside the HashSet, because a
        // mutated element could no longer be found by its hash.
        Set<FilterDefinition> copies = new HashSet<FilterDefinition>();
        for (FilterDefinition definition: definitions) {
            copies.add(getCopyOfFilterDefinition(definition));
        }

        return Collections.unmodifiableSet(copies);
    }

    /**
     * Gets a copy of the filter definition with the specified filter name.
     * 
     * @param filterName
     *        name used to identify the filter definition in this collection
     * @return a copy of the filter definition identified by the name, or
     *         NULL if no such filter exists
     */
    public FilterDefinition getDefinition(final String filterName) {

        // A null name can match a definition whose own name is null.
        for (FilterDefinition definition: definitions) {
            if (ObjectUtilities.equals(
                definition.getFilterName(), filterName)) {
                return getCopyOfFilterDefinition(definition); // found
            }
        } 

        return null; // not found
    }

    /**
     * Returns an iterator of all the definitions of all the filters.
     * 
     * @return a read-only iterator over copies of all filter definitions,
     *         not affected by subsequent modifications to this collection.
     */
    public Iterator<FilterDefinition> iterator() {

        // The iterator runs over a snapshot of copies, so it cannot fail on concurrent
        // modification, and remove is not supported.
        return getDefinitions().iterator();
    }

    // ************************************************************
    // PRIVATE METHODS
    // ************************************************************

    /**
     * Gets a copy of the specified filter definition.
     * 
     * @param source
     *        the filter definition to be copied
     * @return a copy of the specified filter definition
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code source} argument is NULL
     */
    private static FilterDefinition getCopyOfFilterDefinition(
        final FilterDefinition source) {

        if (source == null) {
            NullArgumentException e = new NullArgumentException("source");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Creating the copy through the default constructor uses up a default-name id before
        // copyFrom overwrites the name.
        FilterDefinition newFilterDefinition = new FilterDefinition();
        newFilterDefinition.copyFrom(source);

        return newFilterDefinition;
    }
}
