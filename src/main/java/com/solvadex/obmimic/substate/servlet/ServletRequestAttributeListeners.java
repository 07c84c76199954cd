/*
 * Keeps servlet request attribute listeners as mimic state. copyFrom copies superclass state and
 * then replaces this list with the source's listener references, and clear resets by copying from
 * a new empty instance.
 */
package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.MimicState;

import javax.servlet.ServletRequestAttributeListener;

public class ServletRequestAttributeListeners extends
        AbstractMimicStateListeners<ServletRequestAttributeListener> {
    
    public void clear() {
        copyFrom(new ServletRequestAttributeListeners());
    }
    
    
    @Override
    public void copyFrom(MimicState other) {
        validateCopyFromArgument(other);
        // Self-copy is skipped because clearing first would empty the source before addAll.
        if (other != this) {
            super.copyFrom(other);
            ServletRequestAttributeListeners source =
                    ClassUtilities.castKnownInstance(
                    ServletRequestAttributeListeners.class, other);
            internalGetListeners().clear();
            internalGetListeners().addAll(source.internalGetListeners());
        }
    }
    
}
