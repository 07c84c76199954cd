package com.solvadex.obcommon.util;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.logging.Level;

/**
 * An abstract base for a list of event listeners, in the order they were added. The lock is the
 * object itself, so subclasses iterate {@link #internalGetListeners()} inside their own
 * {@code synchronized} methods.
 *
 * @param <L> the type of listener.
 */
public abstract class AbstractListeners<L extends EventListener> {

    /** The listeners, in the order they were added. */
    private final List<L> listeners = new ArrayList<L>();

    /**
     * Adds a listener at the end of the list.
     *
     * @param listener the listener to add.
     * @throws NullArgumentException if {@code listener} is {@code null}.
     */
    protected synchronized void add(final L listener) {
        // Rejecting null here means code walking the list never meets a null entry.
        if (listener == null) {
            final NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Duplicates are not checked: adding the same listener twice gives two entries.
        this.listeners.add(listener);
    }

    /**
     * Returns the number of listeners.
     *
     * @return the number of listeners.
     */
    public synchronized int size() {
        return this.listeners.size();
    }

    /**
     * Returns the internal list of listeners, for use while holding this object's lock.
     *
     * @return the internal list of listeners.
     */
    protected List<L> internalGetListeners() {
        // This is the live list, not a copy. Read it only while synchronized on this object, and
        // do not keep it past that block.
        return this.listeners;
    }

}
