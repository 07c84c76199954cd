package com.solvadex.obcommon.reflect;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * This utility class provides various methods to interact with
 * other code in Java by using the Java reflection API.
 * <p>
 * This class is safe for use by multiple concurrent threads.
 */
public final class ReflectionUtilities {

    /**
     * Private constructor, to prevent instantiation of this class.
     */
    private ReflectionUtilities() {
    }

    /**
     * List all classes in the class hierarchy for the specified object.
     * The list returned by this method starts with the object's own class,
     * followed by all of its superclasses. Interfaces are not included.
     * @param o The object for which to list the class hierarchy. The
     *           class hierarchy shown is what the object actually has
     *           at the time when this method is used.
     * @return A {@link List} of one or more {@link Class} objects.
     * @throws NullArgumentException if <code>o</code> is <code>null</code>.
     */
    public static List<Class<?>> listClassHierarchy(Object o) {
        if (o == null) {
            NullArgumentException e =
                new NullArgumentException("o");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final List<Class<?>> result = new ArrayList<Class<?>>();
        // getSuperclass() returns null for Object, interfaces and primitives, which ends the loop;
        // for an ordinary object the list always ends with Object.
        Class<?> lastNonNullIthSuperclass = o.getClass();
        while (lastNonNullIthSuperclass != null) {
            result.add(lastNonNullIthSuperclass);
            lastNonNullIthSuperclass =
                lastNonNullIthSuperclass.getSuperclass();
        }
        return result;
    }

    /**
     * List the fields for the specified object.
     * This method goes through the fields declared by the object's class
     * and by all of its superclasses, starting with the object's own class.
     * Synthetic fields are never listed. By specifying the "include"
     * arguments, it is possible to control if static, private and hidden
     * fields should be listed as well.
     * <p>
     * A field is considered hidden if it is not private and a field with
     * the same name is declared by a subclass in the object's class
     * hierarchy.
     * <p>
     * <b>See also</b>: {@link #listMethods(Object, boolean, boolean, boolean, boolean)},
     * {@link #hides(Field, Field)}.
     * @param o The object for which to list the fields.
     * @param includeStatic Specify if to list any static fields as well.
     * @param includePrivate Specify if to list any private fields as well.
     * @param includeHidden Specify if to list hidden fields as well.
     * @return A {@link List} of zero or more {@link Field} objects.
     * @throws NullArgumentException if <code>o</code> is <code>null</code>.
     */
    public static List<Field> listFields(final Object o,
            final boolean includeStatic, final boolean includePrivate,
            final boolean includeHidden) {
        if (o == null) {
            NullArgumentException e =
                new NullArgumentException("o");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Holds every field seen so far, whether listed or not, so that a superclass field can be
        // marked hidden by a subclass field even when the subclass field was filtered out.
        final List<Field> inheritedFields = new ArrayList<Field>();
        final List<Field> result = new ArrayList<Field>();
        // Subclasses come first, so every possible hiding field is already in inheritedFields when
        // the field it hides is reached.
        for (final Class<?> c : listClassHierarchy(o)) {
            for (final Field f : c.getDeclaredFields()) {
                final boolean isPrivate =
                    Modifier.isPrivate(f.getModifiers());
                final boolean isStatic =
                    Modifier.isStatic(f.getModifiers());
                boolean isHidden = false;
                for (final Field inheritedField : inheritedFields) {
                    /* Check if the field is hidden. */
                    if (hides(inheritedField, f)) {
                        isHidden = true;
                    }
                }
                final boolean listField =
                    (!isStatic || includeStatic) &&
                    (!isPrivate || includePrivate) &&
                    (!isHidden || includeHidden);
                // Synthetic fields are dropped whatever the include flags say.
                if (!f.isSynthetic() && listField) {
                    result.add(f);
                }
                // A field is added after its own check, so it is never compared with itself or
                // with fields declared later in the same class.
                inheritedFields.add(f);
            }
        }
        return result;
    }

    /**
     * List the methods for the specified object.
     * This method goes through the methods declared by the object's class
     * and by all of its superclasses, starting with the object's own class.
     * Synthetic methods are never listed. By specifying the "include"
     * arguments, it is possible to control if static, private, overridden
     * and hidden methods should be listed as well.
     * <ul>
     *   <li>A method is considered overridden if it is neither static nor
     *     private and a subclass declares a non-static method with a
     *     matching signature.
     *   <li>A method is considered hidden if it is not private and a
     *     subclass declares a static method with a matching signature.
     * </ul>
     * <p>
     * <b>See also</b>: {@link #listFields(Object, boolean, boolean, boolean)},
     * {@link #overrides(Method, Method)},
     * {@link #hides(Method, Method)},
     * {@link #haveMatchingSignatures(Method, Method)}.
     * @param o The object for which to list the methods.
     * @param includeStatic Specify if to list any static methods as well.
     * @param includePrivate Specify if to list any private methods as well.
     * @param includeOverridden Specify if to list overridden methods as
     *           well.
     * @param includeHidden Specify if to list hidden methods as well.
     * @return A {@link List} of zero or more {@link Method} objects.
     * @throws NullArgumentException if <code>o</code> is <code>null</code>.
     */
    public static List<Method> listMethods(final Object o,
            final boolean includeStatic, final boolean includePrivate,
            final boolean includeOverridden, final boolean includeHidden) {
        if (o == null) {
            NullArgumentException e =
                new NullArgumentException("o");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // As in listFields, methods are collected whether listed or not, so that filtering out a
        // subclass method does not hide the override relationship.
        final List<Method> inheritedMethods = new ArrayList<Method>();
        final List<Method> result = new ArrayList<Method>();
        for (final Class<?> c : listClassHierarchy(o)) {
            for (final Method m : c.getDeclaredMethods()) {
                final boolean isPrivate =
                    Modifier.isPrivate(m.getModifiers());
                final boolean isStatic =
                    Modifier.isStatic(m.getModifiers());
                boolean isOverridden = false;
                // Overriding and hiding are checked separately; a method can be neither, and only
                // the includeOverridden and includeHidden flags decide whether it is shown.
                for (final Method inheritedMethod : inheritedMethods) {
                    /* Check if the method is overridden. */
                    if (overrides(inheritedMethod, m)) {
                        isOverridden = true;
                    }
                }
                boolean isHidden = false;
                for (final Method inheritedMethod : inheritedMethods) {
                    /* Check if the method is hidden. */
                    if (hides(inheritedMethod, m)) {
                        isHidden = true;
                    }
                }
                final boolean listMethod =
                    (!isStatic || includeStatic) &&
                    (!isPrivate || includePrivate) &&
                    (!isOverridden || includeOverridden) &&
                    (!isHidden || includeHidden);
                // Synthetic methods, such as bridge methods, are never listed, even when every
                // include flag is true.
                if (!m.isSynthetic() && listMethod) {
                    result.add(m);
                }
                // Adding after the checks keeps a method from being compared with itself.
                inheritedMethods.add(m);
            }
        }
        return result;
    }

    /**
     * Find out if the specified method <code>m1</code> overrides
     * the specified method <code>m2</code>.
     * <p>
     * The {@code java.lang.reflect} classes do not reflect this
     * relationship between methods. This method merely checks a
     * few conditions that must be met for a method to override
     * another method.
     * <p>
     * <b>See also</b>: {@link #listMethods(Object, boolean, boolean, boolean, boolean)},
     * {@link #hides(Method, Method)},
     * {@link #haveMatchingSignatures(Method, Method)}.
     * @param m1 A {@link Method} that may be overriding the
     *           specified method <code>m2</code>.
     * @param m2 A {@link Method} that may be overridden by the
     *           specified method <code>m1</code>.
     * @return <code>true</code> if both <code>m1</code> and
     *           <code>m2</code> are non-static, have matching
     *           signatures, are declared on different classes,
     *           <code>m1</code>'s declaring class derives from
     *           <code>m2</code>'s declaring class, and <code>m2</code>
     *           is not private; <code>false</code> otherwise.
     * @throws NullArgumentException if <code>m1</code> is <code>null</code>.
     * @throws NullArgumentException if <code>m2</code> is <code>null</code>.
     */
    public static boolean overrides(final Method m1, final Method m2) {
        if (m1 == null) {
            NullArgumentException e =
                new NullArgumentException("m1");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (m2 == null) {
            NullArgumentException e =
                new NullArgumentException("m2");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final boolean haveDifferentDeclaringClass =
            m1.getDeclaringClass() != m2.getDeclaringClass();
        final boolean isDeclaredInDerivedClass =
            m2.getDeclaringClass().isAssignableFrom(m1.getDeclaringClass());
        final boolean areInDifferentClasses =
            haveDifferentDeclaringClass && isDeclaredInDerivedClass;
        // Return types are not compared, so a covariant override still counts; access levels other
        // than private are not checked.
        final boolean result = areInDifferentClasses &&
            haveMatchingSignatures(m1, m2) &&
            !Modifier.isStatic(m1.getModifiers()) &&
            !Modifier.isStatic(m2.getModifiers()) &&
            !Modifier.isPrivate(m2.getModifiers());
        return result;
    }

    /**
     * Find out if the specified method <code>m1</code> hides
     * the specified method <code>m2</code>.
     * <p>
     * The {@code java.lang.reflect} classes do not reflect this
     * relationship between methods.
     * <p>
     * <b>See also</b>: {@link #listMethods(Object, boolean, boolean, boolean, boolean)},
     * {@link #overrides(Method, Method)},
     * {@link #haveMatchingSignatures(Method, Method)}.
     * @param m1 A {@link Method} that may be hiding the specified
     *           method <code>m2</code>.
     * @param m2 A {@link Method} that may be hidden by the specified
     *           method <code>m1</code>.
     * @return <code>true</code> if <code>m1</code> is static,
     *           <code>m2</code> is not private, both methods
     *           have matching signatures, are declared on different
     *           classes, and <code>m1</code>'s declaring class derives
     *           from <code>m2</code>'s declaring class;
     *           <code>false</code> otherwise.
     * @throws NullArgumentException if <code>m1</code> is <code>null</code>.
     * @throws NullArgumentException if <code>m2</code> is <code>null</code>.
     */
    public static boolean hides(final Method m1, final Method m2) {
        if (m1 == null) {
            NullArgumentException e =
                new NullArgumentException("m1");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (m2 == null) {
            NullArgumentException e =
                new NullArgumentException("m2");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final boolean haveDifferentDeclaringClass =
            m1.getDeclaringClass() != m2.getDeclaringClass();
        final boolean isDeclaredInDerivedClass =
            m2.getDeclaringClass().isAssignableFrom(m1.getDeclaringClass());
        final boolean areInDifferentClasses =
            haveDifferentDeclaringClass && isDeclaredInDerivedClass;
        // Only m1 has to be static; m2 may be an instance method, which Java would reject but
        // which this check still reports as hidden.
        final boolean result = areInDifferentClasses &&
            haveMatchingSignatures(m1, m2) &&
            Modifier.isStatic(m1.getModifiers()) &&
            !Modifier.isPrivate(m2.getModifiers());
        return result;
    }

    /**
     * Find out if the specified field <code>f1</code> hides
     * the specified field <code>f2</code>. This is the case if both
     * fields have the same name, <code>f2</code> is not private, and
     * <code>f1</code> is declared on a subclass of <code>f2</code>'s
     * declaring class.
     * <p>
     * <b>See also</b>: {@link #listFields(Object, boolean, boolean, boolean)},
     * {@link #haveMatchingNames(Member, Member)}.
     * @param f1 A {@link Field} that may be hiding the specified
     *           field <code>f2</code>.
     * @param f2 A {@link Field} that may be hidden by the specified
     *           field <code>f1</code>.
     * @return <code>true</code> if both fields have matching names,
     *           <code>f2</code> is not private, and <code>f1</code>'s
     *           declaring class is a different class that derives from
     *           <code>f2</code>'s declaring class;
     *           <code>false</code> otherwise.
     * @throws NullArgumentException if <code>f1</code> is <code>null</code>.
     * @throws NullArgumentException if <code>f2</code> is <code>null</code>.
     */
    public static boolean hides(final Field f1, final Field f2) {
        if (f1 == null) {
            NullArgumentException e =
                new NullArgumentException("f1");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (f2 == null) {
            NullArgumentException e =
                new NullArgumentException("f2");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final boolean haveDifferentDeclaringClass =
            f1.getDeclaringClass() != f2.getDeclaringClass();
        final boolean isDeclaredInDerivedClass =
            f2.getDeclaringClass().isAssignableFrom(f1.getDeclaringClass());
        final boolean areInDifferentClasses =
            haveDifferentDeclaringClass && isDeclaredInDerivedClass;
        // Types and static-ness are ignored; only the name, the class relationship and m2 not
        // being private count.
        final boolean result = areInDifferentClasses &&
            haveMatchingNames(f1, f2) &&
            !Modifier.isPrivate(f2.getModifiers());
        return result;
    }

    /**
     * Find out if the specified methods <code>m1</code> and <code>m2</code>
     * have matching signatures, by comparing their names and parameter types.
     * <p>
     * <b>See also</b>: {@link #listMethods(Object, boolean, boolean, boolean, boolean)},
     * {@link #haveMatchingNames(Member, Member)},
     * {@link #overrides(Method, Method)},
     * {@link #hides(Method, Method)}.
     * @param m1 A {@link Method} that may have a matching signature
     *           with the specified method <code>m2</code>.
     * @param m2 A {@link Method} that may have a matching signature
     *           with the specified method <code>m1</code>.
     * @return <code>true</code> if both <code>m1</code> and
     *           <code>m2</code> have matching names and identical
     *           parameter types; <code>false</code> otherwise.
     * @throws NullArgumentException if <code>m1</code> is <code>null</code>.
     * @throws NullArgumentException if <code>m2</code> is <code>null</code>.
     */
    public static boolean haveMatchingSignatures(final Method m1,
            final Method m2) {
        if (m1 == null) {
            NullArgumentException e =
                new NullArgumentException("m1");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (m2 == null) {
            NullArgumentException e =
                new NullArgumentException("m2");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return haveMatchingNames(m1, m2) &&
            Arrays.equals(m1.getParameterTypes(), m2.getParameterTypes());
    }

    /**
     * Find out if the specified fields or methods have the same name.
     * <p>
     * <b>See also</b>: {@link #listFields(Object, boolean, boolean, boolean)},
     * {@link #listMethods(Object, boolean, boolean, boolean, boolean)},
     * {@link #hides(Field, Field)},
     * {@link #haveMatchingSignatures(Method, Method)}.
     * @param m1 A {@link Field} or a {@link Method}
     *           that should have the same name as <code>m2</code>.
     * @param m2 A {@link Field} or a {@link Method}
     *           that should have the same name as <code>m1</code>.
     * @return <code>true</code> if both <code>m1</code> and <code>m2</code>
     *           have the same name; <code>false</code> otherwise.
     * @throws NullArgumentException if <code>m1</code> is <code>null</code>.
     * @throws NullArgumentException if <code>m2</code> is <code>null</code>.
     */
    public static boolean haveMatchingNames(final Member m1,
            final Member m2) {
        if (m1 == null) {
            NullArgumentException e =
                new NullArgumentException("m1");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (m2 == null) {
            NullArgumentException e =
                new NullArgumentException("m2");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Only the simple name is compared, so a field and a method with the same name also match.
        return m1.getName().equals(m2.getName());
    }

}
