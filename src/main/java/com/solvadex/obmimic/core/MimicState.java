/*
 * Contract for a mimic's state: value equality and hashing, reset with clear, and copying from
 * another state.
 */
package com.solvadex.obmimic.core;

public interface MimicState {
    public String toString();
    
    public boolean equals(Object other);
    
    public int hashCode();
    
    public void clear();
    
    public void copyFrom(MimicState other);
}
