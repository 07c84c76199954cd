/*
 * Static helpers for equals, hashCode and toString implementations: a multiply-and-add hash over a
 * list of fields, a null-tolerant equality test, and two Object-style class@hex renderings.
 */
package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.util.logging.Level;

public final class ObjectUtilities {

    public static final int HASH_CODE_INIT = 17;
    public static final int HASH_CODE_MULTIPLE = 37;

    private ObjectUtilities() {
    }

    /**
     * Starts at 17, folds in a non-zero inherited hash, then for each element multiplies by 37 and
     * adds its hash; nulls add 0, Object[] elements recurse with inherited 0, and overflow wraps
     * as int arithmetic. Example: (0, "a") gives 17*37 + 97 = 726, and (0, "a", null) gives 726*37
     * = 26862. An inheritedHashCode of 0 gives the same result as having none. Primitive arrays
     * are not Object[], so they add their own array hashCode.
     */
    public static int calculateStandardHashCode(int inheritedHashCode,
                                                Object... elements) {
        if (elements == null) {
            NullArgumentException exception
                    = new NullArgumentException("elements");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        int hashCode = HASH_CODE_INIT;
        if (inheritedHashCode != 0) {
            hashCode = (hashCode * HASH_CODE_MULTIPLE) + inheritedHashCode;
        }

        for (Object element : elements) {
            hashCode *= HASH_CODE_MULTIPLE;
            if (element != null) {
                if (element instanceof Object[]) {
                    Object[] elementArray = (Object[]) element;
                    hashCode = hashCode + calculateStandardHashCode(0, elementArray);
                } else {
                    hashCode = hashCode + element.hashCode();
                }
            }
        }

        return hashCode;
    }

    public static boolean equals(Object a, Object b) {
        if (a == null) {
            return (b == null);
        } else {
            return a.equals(b);
        }
    }

    /**
     * Uses the object's own hashCode, which may be overridden, whereas getObjectIdentityToString
     * below uses System.identityHashCode and so does not depend on any hashCode override.
     */
    public static String getObjectToString(Object o) {
        if (o == null) {
            NullArgumentException exception
                    = new NullArgumentException("o");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return o.getClass().getName() + "@"
                + Integer.toHexString(o.hashCode());
    }

    public static String getObjectIdentityToString(Object o) {
        if (o == null) {
            NullArgumentException exception
                    = new NullArgumentException("o");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return o.getClass().getName() + "@"
                + Integer.toHexString(System.identityHashCode(o));
    }

}
