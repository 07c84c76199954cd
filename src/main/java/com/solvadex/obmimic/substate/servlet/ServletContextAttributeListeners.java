package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.MimicState;

import javax.servlet.ServletContextAttributeListener;

/** Servlet context attribute listeners state for the Mimic framework.
 */
public class ServletContextAttributeListeners extends
    AbstractMimicStateListeners<ServletContextAttributeListener> {

    /** Clear the property values stored in this object and restore them to
     * their defaults.
     */
    public void clear() {
        // A new instance has no listeners, so copying from it empties this object's listener list
        // along with the superclass state.
        copyFrom(new ServletContextAttributeListeners());
    }

    /** Copy property values from the specified
     * <code>ServletContextAttributeListeners</code> state object
     * <code>other</code>, overwriting all property values in this
     * object. If <code>other</code> is this object, i.e. <code>other</code>
     * and <code>this</code> are the same object, then no action is taken.
     *
     * @param other the <code>ServletContextAttributeListeners</code> state
     * object from which to copy.
     *
     * @throws NullArgumentException if <code>other</code> is <code>null</code>.
     *
     * @throws ClassCastException if <code>other</code> is not an instance of
     * <code>ServletContextAttributeListeners</code>.
     */
    @Override public void copyFrom(final MimicState other) {
        validateCopyFromArgument(other);
        if (other != this) {
            super.copyFrom(other);
            final ServletContextAttributeListeners state =
                ClassUtilities.castKnownInstance(ServletContextAttributeListeners.class, other);
            // The list is cleared before adding, so the result holds exactly the source's
            // listeners in its order, with no duplicates carried over from before. The listener
            // objects themselves are shared, not copied.
            internalGetListeners().clear();
            internalGetListeners().addAll(state.internalGetListeners());
        }
    }
}
