package com.solvadex.obcommon.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.EmptyStringArgumentException;

import javax.naming.Binding;
import javax.naming.NameClassPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests for {@link NamingUtilities}.
 */
public class NamingUtilitiesTest {

    private static final String PKGS = "java.naming.factory.url.pkgs";

    private String saved;

    @Before
    public void setUp() {
        // The property is JVM-wide, so each test starts with no prefixes and the old value is put
        // back afterwards.
        saved = System.getProperty(PKGS);
        System.clearProperty(PKGS);
    }

    @After
    public void tearDown() {
        // A null value needs clearProperty, since System.setProperty rejects a null value.
        if (saved == null) {
            System.clearProperty(PKGS);
        } else {
            System.setProperty(PKGS, saved);
        }
    }

    @Test
    public void installsAndUninstallsAUrlPackagePrefixAtTheFrontOnce() {
        NamingUtilities.installUrlPackagePrefix("com.example");
        assertEquals("com.example", System.getProperty(PKGS));
        // A prefix already present anywhere in the list is not added again, even when it is not
        // first.
        System.setProperty(PKGS, "org.other:com.example");
        NamingUtilities.installUrlPackagePrefix("com.example");
        assertEquals("org.other:com.example", System.getProperty(PKGS));
        // New prefixes go at the front, joined with colons.
        NamingUtilities.installUrlPackagePrefix("com.first");
        assertEquals("com.first:org.other:com.example", System.getProperty(PKGS));

        NamingUtilities.uninstallUrlPackagePrefix("org.other");
        assertEquals("com.first:com.example", System.getProperty(PKGS));
        NamingUtilities.uninstallUrlPackagePrefix("com.first");
        NamingUtilities.uninstallUrlPackagePrefix("com.example");
        // Removing the last prefix removes the property instead of leaving an empty value.
        assertNull(System.getProperty(PKGS));
    }

    @Test
    public void rejectsABlankOrMultiplePackagePrefix() {
        try {
            NamingUtilities.installUrlPackagePrefix(" ");
            fail();
        } catch (final EmptyStringArgumentException e) {
            assertEquals("packagePrefix", e.getArgumentName());
        }
        try {
            // A value holding a colon names more than one prefix; it is rejected as a plain
            // IllegalArgumentException, not the blank-string subtype.
            NamingUtilities.uninstallUrlPackagePrefix("com.a:com.b");
            fail();
        } catch (final IllegalArgumentException e) {
            assertFalse(e instanceof EmptyStringArgumentException);
        }
        // Failed calls leave the property as it was.
        assertNull(System.getProperty(PKGS));
    }

    @Test
    public void copiesNameClassPairsAndBindingsWithTheirFlagsAndNamespaceNames() {
        final NameClassPair pair = new NameClassPair("a", "java.lang.String", false);
        pair.setNameInNamespace("java:comp/env/a");
        final NameClassPair pairCopy = NamingUtilities.copyNameClassPair(pair);
        assertNotSame(pair, pairCopy);
        assertEquals(pair.toString(), pairCopy.toString());
        assertEquals("java:comp/env/a", pairCopy.getNameInNamespace());

        final Object bound = new Object();
        final Binding binding = new Binding("b", "java.lang.Object", bound, true);
        final Binding bindingCopy = NamingUtilities.copyBinding(binding);
        // The bound object is shared, not copied.
        assertSame(bound, bindingCopy.getObject());
        assertEquals(binding.toString(), bindingCopy.toString());
        try {
            // An unset namespace name stays unset in the copy, so the javax.naming getter still
            // throws.
            bindingCopy.getNameInNamespace();
            fail();
        } catch (final UnsupportedOperationException e) {
            // the source had none either
        }
    }
}
