/*
 * Keeps an ordered list of MIME headers in which a name may repeat. Lookups by name (contains,
 * getValues, remove) match names case-insensitively through namesEqual and normalizeName. getNames
 * collapses names that differ only in case, keeping the first spelling seen. Headers are stored by
 * reference, while the iterator works over a snapshot of the list.
 */
package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.mime.MimeHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

public class MimeHeaders extends AbstractMimicState
    implements Iterable<MimeHeader> {

    /**
     * Kept in insertion order. After add(MimeHeader) or copyFrom, the same MimeHeader object is
     * shared with the caller or the source instance.
     */
    private final List<MimeHeader> headers = new ArrayList<MimeHeader>();

    // Public methods.

    /**
     * Removes all headers, and also resets any and all other state to
     * its defaults.
     */
    public void clear() {
        // Copying from a new, empty instance clears the headers and resets any superclass state
        // too.
        copyFrom(new MimeHeaders());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(final MimicState source) {
        validateCopyFromArgument(source);
        // The self-copy guard matters: headers.clear() on this would erase the source before
        // addAll reads it.
        if (source != this) {
            // Copy any super-class state.
            super.copyFrom(source);

            // Copy state.
            final MimeHeaders castSource = ClassUtilities
                .castKnownInstance(MimeHeaders.class, source);

            headers.clear();
            // References are added, not copies, so both instances hold the same MimeHeader
            // objects.
            headers.addAll(castSource.headers);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean internalEquals(final Object obj) {
        if (!super.internalEquals(obj)) {
            return false;
        }
        final MimeHeaders rhs = (MimeHeaders) obj;

        // Order-sensitive: the same headers in a different order make the objects unequal.
        if (!headers.equals(rhs.headers)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), headers);
    }

    @Override
    public String toString() {
        final StringBuilder headerString = new StringBuilder();
        if (!headers.isEmpty()) {
            headerString.append(' ');
            for (final MimeHeader header : headers) {
                // The separator goes before every entry except the first. Headers A: 1 and B: 2
                // produce { "A=1", "B=2" }.
                if (headerString.length() > 1) {
                    headerString.append(',');
                    headerString.append(' ');
                }
                headerString.append('"');
                headerString.append(header.getName());
                headerString.append('=');
                headerString.append(header.getValue());
                headerString.append('"');
            }
            headerString.append(' ');
        }
        return super.toString() + "{" + headerString + "}";
    }

    public boolean isEmpty() {
        return headers.isEmpty();
    }

    public int size() {
        return headers.size();
    }

    public void add(final MimeHeader header) {
        if (header == null) {
            final NullArgumentException e =
                new NullArgumentException("header");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        headers.add(header);
    }

    /**
     * Both arguments are checked before a new MimeHeader is built, so a failure leaves the list
     * unchanged.
     */
    public void add(final String name, final String value) {
        if (name == null) {
            final NullArgumentException e =
                new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (value == null) {
            final NullArgumentException e =
                new NullArgumentException("value");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        headers.add(new MimeHeader(name, value));
    }

    public Set<String> getNames() {
        // Header names are compared case-insensitively.
        // So we treat "mY-HeadER" as equivalent to "MY-Header" and return
        // just the 1st name added to the set of headers.
        final Set<String> normalizedNames = new HashSet<String>();
        final Set<String> names = new HashSet<String>();

        // Headers named "Accept", "ACCEPT" and "Host" yield {"Accept", "Host"}. Because the result
        // is a HashSet, its order is not the order of the headers.
        for (final MimeHeader header : headers) {
            final String name = header.getName();
            final String normalizedName = normalizeName(name);
            if (!normalizedNames.contains(normalizedName)) {
                normalizedNames.add(normalizedName);
                names.add(name);
            }
        }

        return Collections.unmodifiableSet(names);
    }

    public boolean contains(final String name) {
        if (name == null) {
            final NullArgumentException e =
                new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        for (final MimeHeader header : headers) {
            // Returns on the first match; an empty list gives false.
            if (namesEqual(header.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    public String[] getValues(final String name) {
        if (name == null) {
            final NullArgumentException e =
                new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final List<String> values = new ArrayList<String>();
        for (final MimeHeader header : headers) {
            // Values come back in header order. With no match the result is an empty array, never
            // null.
            if (namesEqual(header.getName(), name)) {
                values.add(header.getValue());
            }
        }
        return values.toArray(new String[values.size()]);
    }

    public void remove(final String name) {
        if (name == null) {
            final NullArgumentException e =
                new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Removing through the ListIterator allows deleting while looping without a
        // ConcurrentModificationException. Every matching header is removed, not just the first.
        final ListIterator<MimeHeader> iterator = headers.listIterator();
        while (iterator.hasNext()) {
            if (namesEqual(iterator.next().getName(), name)) {
                iterator.remove();
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * This class supports iteration over MimeHeader instances
     * in the order they were added.
     */
    @Override
    public Iterator<MimeHeader> iterator() {
        // Iterating over a snapshot means later changes to headers do not affect an iteration
        // already in progress, and remove through this iterator throws
        // UnsupportedOperationException.
        final List<MimeHeader> headersCopy =
            new ArrayList<MimeHeader>(headers);
        return Collections.unmodifiableList(headersCopy).iterator();
    }

    // Protected methods.

    protected boolean namesEqual(
        final String name, final String otherName
    ) {
        if (name == null) {
            final NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (otherName == null) {
            final NullArgumentException e =
                new NullArgumentException("otherName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Equality is decided on normalized names, so a subclass that overrides normalizeName
        // changes matching in contains, getValues, remove and getNames.
        return normalizeName(name).equals(normalizeName(otherName));
    }

    protected String normalizeName(final String name) {
        if (name == null) {
            final NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Using the fixed Locale.US keeps the result independent of the default locale. For
        // example, "Content-TYPE" becomes "content-type".
        return name.toUpperCase(Locale.US).toLowerCase(Locale.US);
    }

}
