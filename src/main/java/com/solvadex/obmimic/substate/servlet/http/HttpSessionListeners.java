package com.solvadex.obmimic.substate.servlet.http;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.substate.servlet.AbstractMimicStateListeners;

import javax.servlet.http.HttpSessionListener;

/**
 * Mimic state holding the {@link HttpSessionListener}s.
 */
public class HttpSessionListeners
    extends AbstractMimicStateListeners<HttpSessionListener> {
  
  /**
   * Construct an empty {@code HttpSessionListeners} object.
   */
  public HttpSessionListeners() {
  }

  
  /** 
   * {@inheritDoc}
   * 
   * <p>This implementation completely resets the mimic state by replacing the
   * mimic state with a new {@code HttpSessionListeners} object.
   * 
   * @see #copyFrom(MimicState)
   */
  public void clear() { 
    /*
     * To completely clear ourself we simply replace all of our state with a
     * new HttpSessionListeners object representing the default state.
     */
    copyFrom(new HttpSessionListeners());
  } 
  
  
  /** {@inheritDoc} */
  public void copyFrom(MimicState other) { 
    // Null or unsuitable arguments are rejected before any listeners are cleared.
    validateCopyFromArgument(other);
    
    // Copying onto itself returns early, because clearing the listeners first would empty the
    // source before addAll reads it.
    if (other == this) return;
    
    // The inherited state is copied first, then this object's listeners are replaced.
    super.copyFrom(other);
    
    // Cast to the known sub-class to access it's specific state.
    final HttpSessionListeners sessionListeners = ClassUtilities.castKnownInstance(
        HttpSessionListeners.class, other);
    
    // Replace our listeners with those of the other object.
    this.internalGetListeners().clear();
    // The listener objects are shared, not copied, and they replace this object's existing
    // listeners entirely.
    this.internalGetListeners().addAll(sessionListeners.internalGetListeners());
  } 
}
