/*
 * Holds an ordered list of listener definitions as copyable mimic state. Duplicates are allowed,
 * and the list stays in the order entries were added. Definitions are copied when they come in
 * through add or copyFrom, and again when they go out through getDefinitions or the iterator, so
 * callers never hold the stored objects. Equality and hash code depend on the list's order.
 */
package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class ListenerDefinitions extends AbstractMimicState
    implements Iterable<ListenerDefinition> {

    // The order of listener definitions is preserved, and the same
    // listener class may appear more than once.
    private final List<ListenerDefinition> definitions =
        new ArrayList<ListenerDefinition>();

    // Public methods.

    /**
     * Removes all listener definitions.
     */
    public void clear() {
        // Copying from a fresh instance empties the list and also resets whatever state the
        // superclass copies.
        copyFrom(new ListenerDefinitions());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(final MimicState source) {
        validateCopyFromArgument(source);
        // Skipping a self-copy is required: otherwise definitions.clear() would empty the list
        // that is about to be read as the source, leaving it empty.
        if (source != this) {
            // Copy any super-class state.
            super.copyFrom(source);

            // Copy state.
            final ListenerDefinitions castSource = ClassUtilities
                .castKnownInstance(ListenerDefinitions.class, source);

            definitions.clear();
            for (final ListenerDefinition definition : castSource.definitions) {
                // Each entry is copied, so the two instances never share a ListenerDefinition
                // object.
                definitions.add(getCopyOfListenerDefinition(definition));
            }
        }
    }

    @Override
    protected boolean internalEquals(final Object obj) {
        if (!super.internalEquals(obj)) {
            return false;
        }
        final ListenerDefinitions rhs = (ListenerDefinitions) obj;

        // List equality is order-sensitive and counts duplicates, so [A, B] differs from both [B,
        // A] and [A, B, A].
        if (!definitions.equals(rhs.definitions)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), definitions);
    }

    @Override
    public String toString() {
        final StringBuilder definitionString = new StringBuilder();
        if (size() > 0) {
            definitionString.append(' ');
            for (final ListenerDefinition definition : definitions) {
                // The length is above one only after the leading space and at least one entry, so
                // a separator goes before every entry but the first. Two entries give "{ A, B }",
                // with each class name wrapped in quotes.
                if (definitionString.length() > 1) {
                    definitionString.append(',');
                    definitionString.append(' ');
                }
                definitionString.append(TextUtilities
                    .wrapStringWithQuotes(definition.getListenerClass()));
            }
            definitionString.append(' ');
        }
        return super.toString() + "{" + definitionString + "}";
    }

    public boolean isEmpty() {
        return definitions.isEmpty();
    }

    public int size() { return definitions.size(); }

    /**
     * A null argument is logged at FINE and rethrown. Because a copy is stored, later changes to
     * the caller's object do not alter this state.
     */
    public void add(final ListenerDefinition newListenerDefinition) {
        if (newListenerDefinition == null) {
            final NullArgumentException e =
                new NullArgumentException("newListenerDefinition");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Note that we don't check to see if an equivalent
        // listener class is already present.
        definitions.add(getCopyOfListenerDefinition(newListenerDefinition));
    }

    /**
     * Returns fresh copies in an unmodifiable list, so neither the list nor changes to its
     * elements reach the stored definitions.
     */
    public List<ListenerDefinition> getDefinitions() {
        final List<ListenerDefinition> copies =
            new ArrayList<ListenerDefinition>();
        for (final ListenerDefinition definition : definitions) {
            copies.add(getCopyOfListenerDefinition(definition));
        }
        return Collections.unmodifiableList(copies);
    }

    /**
     * {@inheritDoc}
     * 
     * This class supports iteration over ListenerDefinition instances
     * in the order they were added.
     */
    @Override
    public Iterator<ListenerDefinition> iterator() {
        // The iterator walks the copies from getDefinitions, so removing through it throws
        // UnsupportedOperationException.
        return getDefinitions().iterator();
    }

    // Private methods.

    private static ListenerDefinition getCopyOfListenerDefinition(
        final ListenerDefinition source
    ) {
        if (source == null) {
            final NullArgumentException e =
                new NullArgumentException("source");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final ListenerDefinition copy = new ListenerDefinition();
        copy.copyFrom(source);
        return copy;
    }

}
