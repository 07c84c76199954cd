package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.MimicState;

/**
 * The state of a {@link com.solvadex.obmimic.mimic.servlet.SingleThreadModelMimic
 * SingleThreadModelMimic}.
 * 
 * <h3>Concurrency</h3>
 * <p>The individual methods are thread-safe, ensuring a consistent view of the
 * state.  However another thread may modify the state between method calls. 
 * </p>
 * 
 * <h3>Mutability</h3>
 * <p>This class is mutable.</p>
 * 
 * @see SingleThreadModel
 * @see SingleThreadModelMimic
 * 
 * @see <c:package>com.solvadex.obmimic.mimic.servlet</c:package>
 */
public class SingleThreadModelState extends AbstractServletMimicState {

    /**
     * Restores this state to the state it had when it was first
     * constructed.
     */
    public void clear() {
        // clear is not synchronized here; the reset relies on copyFrom, which is.
        copyFrom(new SingleThreadModelState());
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void copyFrom(MimicState other) {
        // See the copyFrom() method for MimicState in the obmimic-core project
        // for general guidance on implementing this method.
        validateCopyFromArgument(other);
		//
		super.copyFrom(other);
		//
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected synchronized boolean internalEquals(Object other) {
		// See the internalEquals() method for MimicState in the obmimic-core
		// project for general guidance on implementing this method.
		if (!super.internalEquals(other))
			return false;
		// This class adds no fields, so equality is decided entirely by the superclass.
		return true;
	}
	
    /**
     * Returns a hash code for the state.
     * 
     * @return a hash code for the state.
     * 
     * @see <c:package>com.solvadex.obcommon.lang</c:package>
     */
    @Override
    public synchronized int hashCode() {
        // Only the superclass hash is used, which keeps hashCode consistent with internalEquals,
        // since that adds nothing beyond the superclass comparison.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
