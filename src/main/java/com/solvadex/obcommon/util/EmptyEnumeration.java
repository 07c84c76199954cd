package com.solvadex.obcommon.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An {@code Enumeration} that has no elements.
 *
 * @param <T> the element type.
 */
public class EmptyEnumeration<T> implements Enumeration<T> {

    /**
     * Creates an empty enumeration.
     */
    public EmptyEnumeration() {
    }

    /**
     * Always returns {@code false}.
     */
    public boolean hasMoreElements() {
        // No state is kept, so every call gives the same answer.
        return false;
    }

    /**
     * Always throws {@code NoSuchElementException}, as there are no elements.
     */
    public T nextElement() {
        // Callers must check hasMoreElements first.
        throw new NoSuchElementException();
    }

}
