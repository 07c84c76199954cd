package com.solvadex.obmimic.mimic.jdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.solvadex.obmimic.config.ConfigTestHelper;

import java.security.Principal;

import org.junit.Before;
import org.junit.Test;

/**
 * PrincipalMimic gives its configured name, and is equal to another PrincipalMimic exactly when
 * their states are equal.
 */
public class ComponentPrincipalMimicTest {

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    @Test
    public void givesItsNameAndIsEqualByState() {
        // Two principals built apart with the same name must be equal with matching hash codes, or
        // they would not work as keys in hash sets.
        final PrincipalMimic alice = principal("alice");
        final PrincipalMimic otherAlice = principal("alice");
        final PrincipalMimic bob = principal("bob");

        assertEquals("alice", alice.getName());
        assertEquals(alice, otherAlice);
        assertEquals(alice.hashCode(), otherAlice.hashCode());
        assertNotEquals(alice, bob);
        // Principals with untouched default states are equal too, so equality needs no name to be
        // set.
        assertEquals(new PrincipalMimic(), new PrincipalMimic());

        // Another Principal with the same name is not a PrincipalMimic, so not equal.
        final Principal plain = new Principal() {
            public String getName() {
                return "alice";
            }
        };
        assertFalse(alice.equals(plain));
        assertFalse(alice.equals(null));
    }

    /**
     * Sets the name through the mimic's state rather than a constructor.
     */
    private static PrincipalMimic principal(final String name) {
        final PrincipalMimic result = new PrincipalMimic();
        result.getMimicState().setName(name);
        return result;
    }
}
