package com.solvadex.obmimic.substate.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.substate.servlet.AbstractMimicStateListeners;

import javax.servlet.http.HttpSessionAttributeListener;

/**
 * Mimic state holding the {@link HttpSessionAttributeListener}s.
 */
public class HttpSessionAttributeListeners
    extends AbstractMimicStateListeners<HttpSessionAttributeListener> {
  
  /**
   * Construct an empty {@code HttpSessionAttributeListeners} object.
   */
  public HttpSessionAttributeListeners() {
  }

  
  /** 
   * {@inheritDoc}
   * 
   * <p>This implementation completely resets the mimic state by replacing the
   * mimic state with a new {@code HttpSessionAttributeListeners} object.
   * 
   * @see #copyFrom(MimicState)
   */
  public void clear() { 
    /*
     * To completely clear ourself we simply replace all of our state with a
     * new HttpSessionAttributeListeners object representing the default state.
     */
    copyFrom(new HttpSessionAttributeListeners());
  } 
  
  
  /** {@inheritDoc} */
  public void copyFrom(MimicState other) { 
    validateCopyFromArgument(other);
    
    // Copying onto itself returns early, because clearing the listeners first would empty the
    // source before addAll reads it.
    if (other == this) return;
    
    super.copyFrom(other);
    
    // Cast to the known sub-class to access it's specific state.
    final HttpSessionAttributeListeners attributeListeners = ClassUtilities.castKnownInstance(
        HttpSessionAttributeListeners.class, other);
    
    // Replace our listeners with those of the other object.
    this.internalGetListeners().clear();
    // The listener objects are shared, not copied, and they replace this object's existing
    // listeners entirely.
    this.internalGetListeners().addAll(attributeListeners.internalGetListeners());
  } 
}
