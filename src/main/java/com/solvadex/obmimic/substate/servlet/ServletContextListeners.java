package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.MimicState;

import javax.servlet.ServletContextListener;

/** Servlet context listeners state for the Mimic framework.
 */
public class ServletContextListeners extends
    AbstractMimicStateListeners<ServletContextListener> {

    /** Clear the property values stored in this object and restore them to
     * their defaults.
     */
    public void clear() {
        // A new instance has no listeners, so copying from it empties this object's listener list
        // along with the superclass state.
        copyFrom(new ServletContextListeners());
    }

    /** Copy property values from the specified
     * <code>ServletContextListeners</code> state object
     * <code>other</code>, overwriting all property values in this
     * object. If <code>other</code> is this object, i.e. <code>other</code>
     * and <code>this</code> are the same object, then no action is taken.
     *
     * @param other the <code>ServletContextListeners</code> state
     * object from which to copy.
     *
     * @throws NullArgumentException if <code>other</code> is <code>null</code>.
     *
     * @throws ClassCastException if <code>other</code> is not an instance of
     * <code>ServletContextListeners</code>.
     */
    @Override public void copyFrom(final MimicState other) {
        validateCopyFromArgument(other);
        if (other != this) {
            super.copyFrom(other);
            final ServletContextListeners state =
                ClassUtilities.castKnownInstance(ServletContextListeners.class, other);
            // The list is cleared before adding, so the result holds exactly the source's
            // listeners in its order. The listener objects themselves are shared, not copied.
            internalGetListeners().clear();
            internalGetListeners().addAll(state.internalGetListeners());
        }
    }
}
