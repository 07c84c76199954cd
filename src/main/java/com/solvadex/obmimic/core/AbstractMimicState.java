package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectUtilities;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Base class for MimicState implementations.
 * <p>
 * The {@link #equals(Object)} method is final and only does the identity,
 * null and class tests. Sub-classes implement their own equality by
 * overriding {@linkplain #internalEquals(Object)}, which is only reached when:
 * <ul>
 * <li>The other object is non-null.</li>
 * <li>The other object is not the same object as this object.</li>
 * <li>The other object is of <em>precisely</em> the same class as this
 * object.</li>
 * </ul>
 * <p>
 * Code that needs to lock more than one MimicState at once can use
 * {@linkplain #sortIntoLockOrder(AbstractMimicState[])} to obtain the
 * MimicState objects in a consistent order.
 */
public abstract class AbstractMimicState implements MimicState {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    AbstractMimicState.class);

    /**
     * Used to obtain the next lockOrderId value to use for a MimicState object.
     */
    private static AtomicLong nextLockOrderId = new AtomicLong();

    /**
     * The <em>lockOrderId</em> for this MimicState object - i.e. the id of this
     * object in the ordering for locking multiple MimicState objects (c.f.
     * {@linkplain #sortIntoLockOrder(AbstractMimicState[])}).
     */
    private final long lockOrderId = nextLockOrderId.getAndIncrement();

    /**
     * Flag toggled by {@link MimicImpl}; it has no effect on any result.
     */
    public static boolean stateFlag;

    /**
     * Flag that enables shared evaluation counting; false (the default) is normal operation.
     */
    public static boolean z;

    /**
     * Returns a copy of the given MimicState objects, sorted into lock order.
     */
    protected static final AbstractMimicState[] sortIntoLockOrder(
            final AbstractMimicState... instances) {
        // Null checks come before the clone, so a bad argument is reported before any work is
        // done. The first null element is reported by its index.
        if (instances == null) {
            final NullArgumentException e =
                    new NullArgumentException("instances");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        for (int i = 0; i < instances.length; i++) {
            if (instances[i] == null) {
                final NullArgumentElementException e =
                        new NullArgumentElementException("instances", i);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }

        // The sort works on a copy, so the caller's array keeps its order.
        final AbstractMimicState[] states = instances.clone();
        // Every instance takes a distinct id from the atomic counter, so two different objects
        // never compare equal. Only the same object passed twice compares as 0. For example, ids
        // 7, 3 and 5 sort to 3, 5, 7.
        Arrays.sort(states, new Comparator<AbstractMimicState>() {
            public int compare(final AbstractMimicState a,
                    final AbstractMimicState b) {
                if (a == b) {
                    return 0;
                }
                if (a.getLockOrderId() < b.getLockOrderId()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return states;
    }

    /**
     * A field used by the {@linkplain #setSpecialTestOnlyState(boolean)}
     * method. This field is thread-safe on its own.
     */
    private final AtomicBoolean forceTestOfBaseClassNotEqual =
            new AtomicBoolean(false);

    /**
     * Returns the lockOrderId of this MimicState object.
     */
    protected final long getLockOrderId() {
        return lockOrderId;
    }

    /**
     * Validates that the other MimicState can be copied into this one.
     * Sub-classes that add state must copy it themselves.
     */
    public void copyFrom(MimicState other) {
        validateCopyFromArgument(other);
    }

    protected final void validateCopyFromArgument(MimicState other) {
        if (other == null) {
            final NullArgumentException e =
                    new NullArgumentException("other");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        /*
         * Verify that the other object is an instance of this object's
         * run-time class.
         */
        if (!getClass().isInstance(other)) {
            // isInstance also accepts subclasses of this object's run-time class, so it is looser
            // than the exact-class test in equals().
            final ClassCastException e = new ClassCastException(
                    MESSAGES.getMessage("COPY_FROM_INCOMPATIBLE_CLASS", other,
                            getClass().getName()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    /**
     * This method is final and does the identity, null and class tests, so
     * that sub-classes only need to compare their state in
     * {@link #internalEquals(Object)}.
     */
    @Override // from Object (via MimicState)
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Requires exactly the same class, so a subclass instance is never equal to its
        // superclass. This keeps equals symmetric.
        if (other.getClass() != getClass()) {
            return false;
        }
        return internalEquals(other);
    }

    /**
     * The base class has no state of its own, so any same-class object counts as equal unless the
     * test-only flag is set. Subclasses that override this should call
     * validateInternalEqualsArgument first.
     */
    protected boolean internalEquals(Object other) {
        validateInternalEqualsArgument(other);

        /*
         * FOR TESTING use only: the flag is only set through
         * setSpecialTestOnlyState().
         */
        if (forceTestOfBaseClassNotEqual.get()) {
            return false;
        }
        return true;
    }

    protected final void validateInternalEqualsArgument(Object other) {
        if (other == null) {
            final NullArgumentException e = new NullArgumentException("other");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Reaching this means internalEquals was called without going through equals(). The result
        // is treated as an internal logic error, not as a false answer.
        if (other.getClass() != getClass()) {
            final String message = MESSAGES.getMessage(
                    "INTERNAL_EQUALS_INCORRECT_CLASS", other.toString(),
                    getClass().getName());
            final InternalEqualsWrongClassException e =
                    new InternalEqualsWrongClassException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

    @Override // from Object (via MimicState)
    public int hashCode() {
        // Built from a constant and no fields, which is consistent with the base internalEquals
        // treating every same-class instance as equal.
        return ObjectUtilities.calculateStandardHashCode(0);
    }

    /**
     * Returns the default {@link Object#toString()} form.
     */
    @Override // from Object (via MimicState)
    public String toString() {
        return super.toString();
    }

    /**
     * FOR TESTING use only. If set, {@link #internalEquals(Object)} reports
     * objects as not equal.
     */
    @SuppressWarnings("javadoc")
    void setSpecialTestOnlyState(final boolean specialTestOnly) {
        // The flag is atomic, so a change here is seen by equals() calls on other threads.
        forceTestOfBaseClassNotEqual.set(specialTestOnly);
    }
}
