package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.logging.Level;

/**
 * {@link Class} utilities.
 *
 * <h4 id="isAssignmentCompatible">Assignment compatibility</h4>
 * <p>
 * For reference types, {@link #isAssignmentCompatible(Class, Object)} uses
 * {@link Class#isAssignableFrom(Class) Class.isAssignableFrom(Class)}; for
 * primitive types it accepts wrapper values that widen to the type.
 */
public final class ClassUtilities {
    /**
     * Holds only static methods, so no instances are ever created.
     */
    private ClassUtilities() { }

    /**
     * {@link ClassUtilities} resources.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ClassUtilities.class);

    /**
     * Indicates whether an object is null or an instance of the specified type.
     *
     * @param o object to test, or null.
     * @param type class.
     *
     * @return true if the object is null or an instance of the specified type,
     * false otherwise.
     *
     * @throws NullArgumentException if {@code type} is null.
     *
     * @see #isAssignmentCompatible(Class, Object)
     */
    public static boolean isInstanceOrNull(final Object o,
            final Class<?> type) {
        if (type == null) {
            final NullArgumentException e
                    = new NullArgumentException("type");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A null object passes for any type, including primitive class objects; a non-null object
        // never matches a primitive type, because isInstance is false for primitives.
        return (o == null) || type.isInstance(o);
    }

    /**
     * Indicates whether a value is assignment compatible with a primitive
     * type, wrapper type or other class.
     *
     * @param type primitive type, wrapper type or object.
     * @param value specified object, or null.
     *
     * @return true if the object is assignment compatible, false otherwise.
     *
     * @throws NullArgumentException if {@code type} is null.
     *
     * @see <a href="#isAssignmentCompatible">Assignment compatibility</a>
     */
    public static boolean isAssignmentCompatible(final Class<?> type,
            final Object value) {
        if (type == null) {
            final NullArgumentException e
                    = new NullArgumentException("type");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Nothing can be assigned to void, so this is false even for a null value.
        if (type == Void.TYPE) {
            return false;
        } else if (type == Boolean.TYPE) {
            // Each primitive branch accepts only wrapper values that widen to the primitive, so
            // null is always rejected for primitive types.
            return value instanceof Boolean;
        } else if (type == Byte.TYPE) {
            return value instanceof Byte;
        } else if (type == Short.TYPE) {
            // Character is not accepted for short, because char to short is not a widening
            // conversion.
            return (value instanceof Byte) || (value instanceof Short);
        } else if (type == Character.TYPE) {
            // Byte and Short are not accepted for char, because those conversions narrow or change
            // signedness.
            return value instanceof Character;
        } else if (type == Integer.TYPE) {
            return (value instanceof Byte) || (value instanceof Short)
                    || (value instanceof Character) || (value instanceof Integer);
        } else if (type == Long.TYPE) {
            return (value instanceof Byte) || (value instanceof Short)
                    || (value instanceof Character) || (value instanceof Integer)
                    || (value instanceof Long);
        } else if (type == Float.TYPE) {
            // Long widens to float even though precision can be lost, matching Java's widening
            // rules.
            return (value instanceof Byte) || (value instanceof Short)
                    || (value instanceof Character) || (value instanceof Integer)
                    || (value instanceof Long) || (value instanceof Float);
        } else if (type == Double.TYPE) {
            return (value instanceof Byte) || (value instanceof Short)
                    || (value instanceof Character) || (value instanceof Integer)
                    || (value instanceof Long) || (value instanceof Float)
                    || (value instanceof Double);
        } else if (value == null) {
            // A null is assignment compatible with any reference type.
            return true;
        }

        // Wrapper classes reach here as ordinary reference types, so Integer.class accepts only an
        // Integer value, not a Byte.
        return type.isAssignableFrom(value.getClass());
    }

    /**
     * Casts an object to a class known to be implemented, inherited or
     * extended.
     *
     * @param instance object.
     * @param targetClass known class.
     *
     * @return object as a target class instance.
     *
     * @throws NullArgumentException if {@code targetClass} is null.
     * @throws IllegalArgumentException if the argument is not a target class
     * instance.
     */
    public static <T> T castKnownInstance(final Class<T> targetClass,
            final Object instance) {
        // A null instance casts successfully to any type and is returned as null.
        if (targetClass == null) {
            final NullArgumentException e
                    = new NullArgumentException("targetClass");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        try {
            return targetClass.cast(instance);
        } catch (final ClassCastException e) {
            // Reached only with a non-null instance, because a null instance never fails the cast,
            // so getClass() is always safe to call here.
            final String message = MESSAGES.getMessage(
                    "CAST_KNOWN_INSTANCE_ARGUMENT_INVALID",
                    targetClass.getName(), instance,
                    instance.getClass().getName());
            final IllegalArgumentException e1
                    = new IllegalArgumentException(message, e);
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        }
    }

    /**
     * Gets the name of a type.
     * <p>
     * Depending on the specified type:
     * <ul>
     * <li>{@link Class#getCanonicalName()}</li>
     * <li>{@link Class#getName()}, if there is no canonical name</li>
     * </ul>
     *
     * @param type type.
     *
     * @return name of the type.
     *
     * @throws NullArgumentException if {@code type} is null.
     */
    public static String getClassName(final Class<?> type) {
        if (type == null) {
            final NullArgumentException e
                    = new NullArgumentException("type");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Local and anonymous classes, and arrays of them, have no canonical name, so the binary
        // name is used instead.
        final String canonicalName = type.getCanonicalName();
        if (canonicalName == null) {
            return type.getName();
        }

        return canonicalName;
    }
}
