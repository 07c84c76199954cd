package com.solvadex.obcommon.naming;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * An implementation of
 * {@link javax.naming.NamingEnumeration} for enumeration of
 * {@linkplain javax.naming.NameClassPair name-class pairs}. No functionality
 * beyond enumeration is provided.
 * 
 * <p>The {@link SimpleNameClassPairEnumeration} is backed by a standard
 * {@link java.util.Iterator Iterator} over a fixed internal copy of the
 * initial collection, so modifications to the initial collection have no
 * impact.
 * </p>
 */
public class SimpleNameClassPairEnumeration
        implements NamingEnumeration<NameClassPair> {
    /**
     * The messages used when creating messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(SimpleNameClassPairEnumeration.class);

    /**
     * The underlying {@link java.util.Iterator Iterator} over the internal
     * copy of the initial collection of
     * {@linkplain javax.naming.NameClassPair name-class} pairs;
     * <code>null</code> once closed.
     */
    private Iterator<NameClassPair> iterator;

    /**
     * Initially <code>false</code>, and set to <code>true</code> when closed.
     */
    private boolean closed;

    /**
     * Constructs a new {@link SimpleNameClassPairEnumeration} initialized with
     * the contents of the specified collection of
     * {@linkplain javax.naming.NameClassPair name-class} pairs.
     * 
     * <p>Each {@linkplain javax.naming.NameClassPair name-class pair} in the
     * initial collection is copied by this constructor via a call to
     * {@linkplain
     * NamingUtilities#copyNameClassPair(NameClassPair) copyNameClassPair(NameClassPair)}.
     * </p>
     * 
     * @param contents
     *            the contents to use to initialize the {@link
     *            SimpleNameClassPairEnumeration}.
     * 
     * @throws NullArgumentException
     *             if the initial collection is <code>null</code>.
     * @throws NullArgumentElementException
     *             if any of the elements of the initial collection are
     *             <code>null</code>.
     */
    public SimpleNameClassPairEnumeration(final List<NameClassPair> contents) {
        if (contents == null) {
            final NullArgumentException e = new NullArgumentException(
                    "contents");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Each pair is copied as the list is traversed, so later changes to the caller's pairs do
        // not affect the enumeration.
        final List<NameClassPair> pairs = new ArrayList<NameClassPair>();
        // An index loop is used so that the position of a null element can be reported in the
        // exception.
        for (int i = 0; i < contents.size(); i++) {
            final NameClassPair pair = contents.get(i);
            // A null element stops construction partway through, and no enumeration is created.
            if (pair == null) {
                final NullArgumentElementException e = new NullArgumentElementException(
                        "contents", i);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            final NameClassPair newPair = NamingUtilities.copyNameClassPair(pair);
            pairs.add(newPair);
        }
        this.iterator = pairs.iterator();
        this.closed = false;
    }

    public boolean hasMore() throws NamingException {
        return hasMoreElements();
    }

    public boolean hasMoreElements() {
        // After close the iterator is null, so the closed flag must be checked first;
        // short-circuit evaluation prevents a NullPointerException.
        return !isClosed() && iterator.hasNext();
    }

    public NameClassPair next() throws NamingException {
        return nextElement();
    }

    public NameClassPair nextElement() {
        // After close the iterator is null, so this check must come before any use of it.
        if (isClosed()) {
            final NoSuchElementException e = new NoSuchElementException(
                    MESSAGES.getMessage(
                            "NAMING_ENUMERATION_NO_SUCH_ELEMENT_CLOSED", this));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        try {
            return iterator.next();
        } catch (NoSuchElementException e) {
            // The iterator's exception is replaced by one whose message names this enumeration; it
            // is logged but not chained as the cause.
            LoggingUtilities.logCatch(e, Level.FINE);
            final NoSuchElementException e2 = new NoSuchElementException(
                    MESSAGES.getMessage(
                            "NAMING_ENUMERATION_NO_SUCH_ELEMENT", this));
            LoggingUtilities.logThrow(e2, Level.FINE);
            throw e2;
        }
    }

    public void close() throws NamingException {
        // Closing again just repeats the same assignments; dropping the iterator releases the
        // copied pairs.
        this.closed = true;
        this.iterator = null;
    }

    public boolean isClosed() {
        return this.closed;
    }
}
