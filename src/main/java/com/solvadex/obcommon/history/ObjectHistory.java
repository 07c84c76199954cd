package com.solvadex.obcommon.history;

import java.util.Iterator;
import java.util.List;

/**
 * Interface to manage the recording of method calls against an object.
 */
public interface ObjectHistory extends Iterable<RecordedCall> {

    /**
     * Start recording method calls against the object.
     */
    void startRecording();

    /**
     * Stop recording method calls against the object.
     */
    void stopRecording();

    /**
     * Determine whether recording is active or not.
     *
     * @return false if recording is not active; and true otherwise.
     */
    boolean isRecording();

    /**
     * Clear all entries in the object history, and optionally start recording.
     *
     * @param startRecording true if this object's history should start
     * recording method calls after clearing; and false otherwise.
     */
    void clear(boolean startRecording);

    /**
     * Returns a List containing the recorded calls of method calls against
     * the object.
     *
     * @return the list of recorded calls of method calls against the object.
     */
    List<RecordedCall> getRecordedCalls();

    /**
     * Returns an iterator over the list of all method calls against the
     * object that have been recorded.
     *
     * @return an iterator over the list of all recorded method calls.
     */
    Iterator<RecordedCall> iterator();

}
