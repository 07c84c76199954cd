package com.solvadex.obcommon.util;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.logging.Level;

/**
 * Static utility methods for arrays.
 */
public final class ArrayUtilities {

    /**
     * Only static methods; no instances.
     */
    private ArrayUtilities() {
    }

    /**
     * Returns {@code true} if the array is non-null and has at least one element.
     *
     * @param array the array to check, which may be {@code null}.
     * @return whether the array is non-null and non-empty.
     */
    public static boolean isNonNullAndNonEmpty(final Object[] array) {
        // Both null and a zero-length array give false.
        return (array != null) && (array.length > 0);
    }

    /**
     * Returns an {@code Enumeration} over the elements of an array, in array order.
     *
     * @param <T> the element type.
     * @param array the array.
     * @return an enumeration of the array's elements.
     * @throws NullArgumentException if {@code array} is {@code null}.
     */
    public static <T> Enumeration<T> enumeration(final T[] array) {
        checkNotNull(array, "array");
        // Arrays.asList wraps the array without copying, so element changes made before the
        // enumeration is read show through.
        return Collections.enumeration(Arrays.asList(array));
    }

    /**
     * Returns {@code true} if the array contains the element, compared by {@code equals} (or
     * {@code null} matching {@code null}).
     *
     * @param <T> the element type.
     * @param array the array to search.
     * @param element the element to find, which may be {@code null}.
     * @return whether the array contains the element.
     * @throws NullArgumentException if {@code array} is {@code null}.
     */
    public static <T> boolean contains(final T[] array, final T element) {
        checkNotNull(array, "array");
        // A null element matches null entries; any other element is compared with its equals
        // method.
        return Arrays.asList(array).contains(element);
    }

    /**
     * Returns a new array holding the elements of the first array followed by those of the
     * second, with the first array's component type.
     *
     * @param <T> the element type.
     * @param first the first array.
     * @param second the second array.
     * @return the concatenated array.
     * @throws NullArgumentException if either array is {@code null}.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] concatenateArrays(final T[] first, final T[] second) {
        checkNotNull(first, "first");
        checkNotNull(second, "second");
        // The result takes first's runtime component type, not second's. If second holds elements
        // that type cannot store, arraycopy throws ArrayStoreException. A length sum past
        // Integer.MAX_VALUE wraps negative and throws NegativeArraySizeException.
        final T[] result = (T[]) Array.newInstance(first.getClass().getComponentType(),
                first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        // Lengths 2 and 3 give a 5-element result, with second at indexes 2 to 4.
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Returns a new byte array holding the bytes of the first array followed by those of the
     * second.
     *
     * @param first the first array.
     * @param second the second array.
     * @return the concatenated array.
     * @throws NullArgumentException if either array is {@code null}.
     */
    public static byte[] concatenateArrays(final byte[] first, final byte[] second) {
        checkNotNull(first, "first");
        checkNotNull(second, "second");
        // copyOf copies first and pads it with zeros to the full length. The padding is then
        // overwritten by second.
        final byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** Throws a logged {@code NullArgumentException} if the argument is {@code null}. */
    private static void checkNotNull(final Object argument, final String argumentName) {
        if (argument == null) {
            final NullArgumentException e = new NullArgumentException(argumentName);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

}
