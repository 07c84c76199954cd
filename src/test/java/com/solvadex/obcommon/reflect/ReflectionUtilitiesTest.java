package com.solvadex.obcommon.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * Tests for {@link ReflectionUtilities}.
 */
public class ReflectionUtilitiesTest {

    /** A base class. */
    static class Base {
        /**
         * Fields cover each kind: plain, hidden by the subclass, private and static.
         */
        int shown;
        int hidden;
        private int secret;
        static int counter;

        void run() { }

        static void make() { }

        private void helper() { }
    }

    /** A derived class that overrides, hides and shadows members of its base. */
    static class Derived extends Base {
        int hidden;

        @Override
        void run() { }

        static void make() { }
    }

    private static List<String> names(final List<? extends Member> members) {
        final List<String> result = new ArrayList<String>();
        for (final Member member : members) {
            result.add(member.getDeclaringClass().getSimpleName() + "." + member.getName());
        }
        return result;
    }

    @Test
    public void listsTheHierarchyAndTheMembersFilteredByKind() {
        final Derived o = new Derived();
        // The order runs from the object's own class up to Object.
        assertEquals(Arrays.asList(Derived.class, Base.class, Object.class), ReflectionUtilities.listClassHierarchy(o));

        // With every flag false, the static, private and hidden fields are left out, and the
        // subclass's fields come first.
        assertEquals(Arrays.asList("Derived.hidden", "Base.shown"), names(ReflectionUtilities.listFields(o, false, false, false)));
        final List<String> allFields = names(ReflectionUtilities.listFields(o, true, true, true));
        // Even with every kind included, the most-derived class's fields are listed first.
        assertEquals("Derived.hidden", allFields.get(0));
        assertEquals(new HashSet<String>(Arrays.asList("Derived.hidden", "Base.shown", "Base.hidden", "Base.secret",
                "Base.counter")), new HashSet<String>(allFields));

        // The overridden Base.run gives way to Derived.run, private and static methods are left
        // out, and methods inherited from Object are listed.
        final List<String> plain = names(ReflectionUtilities.listMethods(o, false, false, false, false));
        assertTrue(plain.contains("Derived.run"));
        assertFalse(plain.contains("Base.run"));
        assertFalse(plain.contains("Base.helper"));
        assertFalse(plain.contains("Derived.make"));
        assertTrue(plain.contains("Object.hashCode"));
        final List<String> all = names(ReflectionUtilities.listMethods(o, true, true, true, true));
        assertTrue(all.containsAll(Arrays.asList("Derived.run", "Base.run", "Base.helper", "Derived.make", "Base.make")));
        // With only the first flag set, statics appear, but a static hidden by the subclass still
        // does not.
        final List<String> statics = names(ReflectionUtilities.listMethods(o, true, false, false, false));
        assertTrue(statics.contains("Derived.make"));
        assertFalse(statics.contains("Base.make"));
    }

    @Test
    public void relatesMembersByOverridingAndHiding() throws Exception {
        final Method derivedRun = Derived.class.getDeclaredMethod("run");
        final Method baseRun = Base.class.getDeclaredMethod("run");
        final Method derivedMake = Derived.class.getDeclaredMethod("make");
        final Method baseMake = Base.class.getDeclaredMethod("make");
        assertTrue(ReflectionUtilities.overrides(derivedRun, baseRun));
        // The relation is one-way: the base method does not override its subclass's method.
        assertFalse(ReflectionUtilities.overrides(baseRun, derivedRun));
        // A static method with the same signature hides and does not override; an instance method
        // overrides and does not hide.
        assertFalse(ReflectionUtilities.overrides(derivedMake, baseMake));
        assertTrue(ReflectionUtilities.hides(derivedMake, baseMake));
        assertFalse(ReflectionUtilities.hides(derivedRun, baseRun));
        // Methods with different names never relate.
        assertFalse(ReflectionUtilities.overrides(Derived.class.getDeclaredMethod("run"),
                Base.class.getDeclaredMethod("helper")));

        final Field derivedHidden = Derived.class.getDeclaredField("hidden");
        assertTrue(ReflectionUtilities.hides(derivedHidden, Base.class.getDeclaredField("hidden")));
        // Field hiding runs only from subclass to superclass, and only between fields of the same
        // name.
        assertFalse(ReflectionUtilities.hides(Base.class.getDeclaredField("hidden"), derivedHidden));
        assertFalse(ReflectionUtilities.hides(derivedHidden, Base.class.getDeclaredField("shown")));
        assertTrue(ReflectionUtilities.haveMatchingNames(derivedHidden, Base.class.getDeclaredField("hidden")));
        assertFalse(ReflectionUtilities.haveMatchingSignatures(baseRun, Object.class.getDeclaredMethod("equals", Object.class)));
    }
}
