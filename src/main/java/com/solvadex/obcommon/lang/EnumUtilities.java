package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.util.ArrayUtilities;

import java.util.logging.Level;

/**
 * {@link Enum} utilities.
 */
public final class EnumUtilities {
    /**
     * Holds only static methods, so no instances are ever created.
     */
    private EnumUtilities() { }

    /**
     * {@link EnumUtilities} resources.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(EnumUtilities.class);

    /**
     * Indicates whether a value name is a known value name for a given
     * enum type.
     *
     * @param enumType enum type.
     * @param name value name.
     *
     * @return true if valid, false otherwise.
     *
     * @throws NullArgumentException if {@code enumType} is null.
     * @throws NullArgumentException if {@code name} is null.
     */
    static public <E extends Enum<E>> boolean isValidName(final Class<E> enumType,
            String name) {
        if (enumType == null) {
            final NullArgumentException e
                    = new NullArgumentException("enumType");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (name == null) {
            final NullArgumentException e = new NullArgumentException("name");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // getEnumConstants can return null even for a Class bound to an enum type, so the array is
        // checked before the loop.
        final E[] enumConstants = enumType.getEnumConstants();
        if (ArrayUtilities.isNonNullAndNonEmpty(enumConstants)) {
            for (final E constant : enumConstants) {
                // The name match is exact and case-sensitive, like Enum.valueOf, but this reports
                // a missing name by returning false instead of throwing.
                if (constant.name().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares an enum constant to another for ordering.
     *
     * @param a enum constant.
     * @param b another enum constant of the same type.
     *
     * @return a value less than, equal to or greater than zero if the ordinal
     * of {@code a} is less than, equal to or greater than that of {@code b},
     * respectively.
     *
     * @throws NullArgumentException if {@code a} is null.
     * @throws NullArgumentException if {@code b} is null.
     * @throws IllegalArgumentException if the arguments are not of the same
     * type.
     */
    public static int compare(final Enum<?> a, final Enum<?> b) {
        if (a == null) {
            final NullArgumentException e = new NullArgumentException("a");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (b == null) {
            final NullArgumentException e = new NullArgumentException("b");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Constants with their own class bodies are subclasses of the enum
        // type, so compare the declaring enum types.
        if (a.getDeclaringClass() != b.getDeclaringClass()) {
            // Mixed types are rejected because ordinals of different enum types do not form a
            // common order.
            final String message = MESSAGES.getMessage(
                    "COMPARE_ENUM_VALUES_INVALID", a.toString(), b.toString());
            final IllegalArgumentException e
                    = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Only the sign is returned, so callers get exactly -1, 0 or 1.
        if (b.ordinal() == a.ordinal()) {
            return 0;
        } else if (a.ordinal() < b.ordinal()) {
            return -1;
        } else {
            return 1;
        }
    }
}
