package com.solvadex.obcommon.history;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectEncoder;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * ObjectEncoder implementation used to encode the arguments and results
 * of recorded calls.
 *
 */
public class RecordedCallEncoder implements ObjectEncoder {
    /** Message localizer. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    RecordedCallEncoder.class);

    /** The array of the classes of object that can be self-encoding.
     * May not include arrays of primitive types directly. */
    private static final Class<?>[] SELF_ENCODING_CLASSES_ARRAY =
            {
                    Boolean.class,
                    Byte.class,
                    Character.class,
                    Double.class,
                    Float.class,
                    Integer.class,
                    Long.class,
                    Short.class,
                    String.class,
                    BigInteger.class,
                    BigDecimal.class,
                    Throwable.class,
            };

    /** The hashset of the classes of object that can be self-encoding.
     * May not include arrays of primitive types directly. */
    private final static Set<Class<?>> SELF_ENCODING_CLASSES =
            new HashSet<Class<?>>(
                    Arrays.asList(SELF_ENCODING_CLASSES_ARRAY));

    /**
     * Encode all object types.
     *<ul>
     *<li>null is returned as null.</li>
     *<li>Instances of the self-encoding classes (wrapped primitive types,
     * Strings, BigInteger, BigDecimal and Throwable) are returned
     * directly.</li>
     *<li>Dates and primitive arrays are copied.</li>
     *<li>Object arrays and Collections are encoded into a new Object array
     * with each element encoded.</li>
     *<li>Maps are encoded as the Collection of their entries, and each
     * Map.Entry as an array of [key, value].</li>
     *<li>Any other object is encoded as its toString() representation,
     * which captures its state at the time it was encoded.</li>
     *</ul>
     */
    @Override
    public Object encode(Object object) {
        if (object == null) {
            // Leave nulls as-is.  No adjustment needed here.
            return null;
        }

        // Self-encoding classes.
        for (Class<?> clazz : SELF_ENCODING_CLASSES) {
            if (clazz.isInstance(object)) {
                // ie, if object is a type that is in the allowed classes.
                return object;
            }
        }

        // Mutable classes with immutable content that we can copy by value out
        // of.  These include primitive arrays and Date.
        if (object instanceof Date) {
            // Date is mutable, so it is copied by value rather than returned.
            return new Date(((Date) object).getTime());
        } else if (object instanceof boolean[]) {
            return ((boolean[]) object).clone();
        } else if (object instanceof char[]) {
            return ((char[]) object).clone();
        } else if (object instanceof byte[]) {
            return ((byte[]) object).clone();
        } else if (object instanceof short[]) {
            return ((short[]) object).clone();
        } else if (object instanceof int[]) {
            return ((int[]) object).clone();
        } else if (object instanceof long[]) {
            return ((long[]) object).clone();
        } else if (object instanceof float[]) {
            return ((float[]) object).clone();
        } else if (object instanceof double[]) {
            return ((double[]) object).clone();
        }

        // Compound classes.
        if (object instanceof Object[]) {
            // Object arrays are tested after primitive arrays, which are not Object[]. Elements
            // are encoded recursively, so an array that contains itself recurses without end.
            return this.encodeObjectArray((Object[]) object);
        } else if (object instanceof Map) {
            // Expand the map out as-if a Collection of Map.Entry.
            return this.encode(((Map<?, ?>) object).entrySet());
        } else if (object instanceof Map.Entry) {
            // Expand as-if the values of the entry are an array of
            // [key, value].
            Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) object;
            Object[] values = new Object[] {
                    mapEntry.getKey(),
                    mapEntry.getValue()};
            return this.encodeObjectArray(values);
        } else if (object instanceof Collection) {
            // A collection becomes an Object array, so its collection type is lost; a set keeps
            // only its iteration order.
            Object[] values = ((Collection<?>) object).toArray();
            return this.encodeObjectArray(values);
        }

        // Other classes.
        // Use the instance toString() which makes a representation that
        // represents the state of this object at this point in time.
        return object.toString();
    }

    /**
     * Helper method to encode an array of Objects into a new array.
     * @param array the array whose elements are to be encoded.
     * @return Object[] result of encoding.
     */
    private Object[] encodeObjectArray(Object[] array) {
        // ie, Object[] or similar.
        if (array == null) {
            final NullArgumentException e =
                    new NullArgumentException("array");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The result is a new array of the same length; an empty input gives an empty array.
        final int length = array.length;
        final Object[] values = new Object[length];
        for (int index = 0; index < length; index++) {
            values[index] = this.encode(array[index]);
        }
        return values;
    }

    /**
     * Say that this ObjectEncoder does not support the decode method.
     * @return false
     */
    @Override
    public boolean isDecodeSupported() {
        return false;
    }

    /**
     * Decoding is not supported by this ObjectEncoder.
     *
     * @param encodedRepresentation ignored
     * @return never returns
     * @throws UnsupportedOperationException always
     */
    @Override
    public Object decode(Object encodedRepresentation) {
        // Ignore additional parameter.
        SystemUtilities.ignoreArgumentValue(encodedRepresentation);

        String message =
                MESSAGES.getMessage("DECODE_NOT_SUPPORTED", getClass().getName());

        final UnsupportedOperationException exception =
                new UnsupportedOperationException(message);
        // Always throws, matching isDecodeSupported returning false; the argument is never used.
        throw exception;
    }
}
