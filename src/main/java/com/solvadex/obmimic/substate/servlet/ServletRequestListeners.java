/*
 * Keeps servlet request listeners as mimic state. copyFrom copies superclass state and then
 * replaces this list with the source's listener references, while clear resets by copying from a
 * new empty instance.
 */
package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.MimicState;

import javax.servlet.ServletRequestListener;

public class ServletRequestListeners extends
        AbstractMimicStateListeners<ServletRequestListener> {
    
    public void clear() {
        copyFrom(new ServletRequestListeners());
    }
    
    
    @Override
    public void copyFrom(MimicState other) {
        validateCopyFromArgument(other);
        // Skipping self-copy avoids clearing the list before it is re-added.
        if (other != this) {
            super.copyFrom(other);
            ServletRequestListeners source = ClassUtilities.castKnownInstance(
                    ServletRequestListeners.class, other);
            internalGetListeners().clear();
            internalGetListeners().addAll(source.internalGetListeners());
        }
    }
    
}
