package com.solvadex.obmimic.state.jdk.security;

import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.security.Principal;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.jdk.security.PrincipalMimic
 * PrincipalMimic}: the principal's name.
 *
 * <h3>Concurrency</h3>
 * <p>The individual methods are thread-safe, ensuring a consistent view of the
 * state. However another thread may modify the state between method calls.
 * (This does not apply to the {@link #copyFrom(MimicState) copyFrom} method
 * which uses locking to ensure a consistent view of both states being copied.)
 * </p>
 *
 * <h3>Mutability</h3>
 * <p>This class is mutable.</p>
 *
 * @see Principal
 */
public class PrincipalState extends AbstractMimicState {

    /**
     * The principal's name, or null if not set.
     */
    private String name = null;

    /**
     * Restores this state to the state it had when it was first constructed.
     */
    public synchronized void clear() {
        // Resetting by copying from a fresh instance keeps clear() in step with the field
        // initializers. A new field is reset only if copyFrom copies it.
        copyFrom(new PrincipalState());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(MimicState other) {
        // Copying onto itself changes nothing, so it returns before validation and locking.
        if (other == this) {
            return;
        }
        validateCopyFromArgument(other);
        final PrincipalState state =
            ClassUtilities.castKnownInstance(PrincipalState.class, other);
        // Sort objects to ensure state is locked in same order by other threads.
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        // Both states are locked in the shared sorted order. The other's fields are then read as
        // one consistent set, and this state is never seen half-copied.
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                super.copyFrom(other);
                // getName locks state again. This is already held, and Java monitors are
                // reentrant.
                name = state.getName();
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean internalEquals(Object other) {
        validateInternalEqualsArgument(other);
        final PrincipalState state = (PrincipalState) other;
        final AbstractMimicState[] objects = sortIntoLockOrder(this, state);
        synchronized (objects[0]) {
            synchronized (objects[1]) {
                // These monitors are already held through objects. Because locks are reentrant,
                // this adds no waiting.
                synchronized (this) {
                    synchronized (state) {
                        if (!super.internalEquals(other)) {
                            return false;
                        }
                        if (!ObjectUtilities.equals(name, state.name)) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Returns a hash code for the state.
     *
     * @return a hash code for the state.
     */
    @Override
    public synchronized int hashCode() {
        // This uses the same field that internalEquals compares, so equal states give equal hash
        // codes.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(), name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return super.toString();
    }

    /**
     * Sets the principal's name.
     *
     * @param newName the principal's name. Can be null.
     */
    public synchronized void setName(String newName) {
        name = newName;
    }

    /**
     * Returns the principal's name.
     *
     * @return the principal's name, or null if not set.
     */
    public synchronized String getName() {
        return name;
    }
}
