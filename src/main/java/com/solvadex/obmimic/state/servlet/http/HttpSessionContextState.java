/*
 * A mimic HTTP session-context state with no fields of its own, so clearing, copying and equality
 * involve only the inherited state. clear copies from a new instance.
 */
package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.AbstractServletMimicState;

/**
 * The {@link MimicState} for <span class="emphasis">Object Brace</span> mimic
 * HTTP session contexts.
 *
 */
public class HttpSessionContextState extends AbstractServletMimicState {

    //
    // clear()
    //
    public void clear() {
        copyFrom(new HttpSessionContextState());

        return;
    }

    //
    // copyFrom(MimicState)
    //
    @Override
    public void copyFrom(MimicState source) {
        // There is no self-copy check or locking here; the copy is done entirely by the
        // superclass.
        validateCopyFromArgument(source);
        super.copyFrom(source);

        return;
    }

    //
    // internalEquals(Object)
    //
    @Override
    protected boolean internalEquals(Object another) {
        if (!super.internalEquals(another)) {
            return false;
        }

        return true;
    }

    //
    // hashCode()
    //
    @Override
    public int hashCode() {
        int result;
        // The hash depends on no state, so every instance gets the same value, and that holds
        // whatever equality decides.
        result = ObjectUtilities.calculateStandardHashCode(0);

        return result;
    }

    //
    // toString()
    //
    @Override
    public String toString() {
        String result = super.toString();
        return result;
    }
}
