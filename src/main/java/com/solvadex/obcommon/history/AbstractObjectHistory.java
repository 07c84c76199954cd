package com.solvadex.obcommon.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class to manage the recording of method calls against an
 * object.
 *
 * When an instance of an ObjectHistory records details of a method call
 * it also records the arguments and subsequent results of the method call.
 *<p>
 * This class is thread-safe.  However, for consistency it locks on itself.
 * As most methods are <code>synchronized</code> this means that some dead-lock
 * problems can occur between threads.  In particular when a foreign object
 * that may take an unknown period to complete calls back to a subclass method.
 */
public abstract class AbstractObjectHistory implements ObjectHistory {
    /**
     * Flag that tracks whether recording is active or not.
     */
    private boolean recording;

    /**
     * List of recorded calls.
     */
    private final List<RecordedCall> recordedCalls;

    /**
     * Initialise the ObjectHistory; recording is initially stopped.
     */
    public AbstractObjectHistory() {
        this.recording = false;

        this.recordedCalls = new ArrayList<RecordedCall>();
    }

    /**
     * Start recording any method calls against the object.
     */
    @Override
    public synchronized void startRecording() {
        this.recording = true;
    }

    /**
     * Stop recording any method calls against the object.
     */
    @Override
    public synchronized void stopRecording() {
        this.recording = false;
    }

    /**
     * Whether recording is enabled.
     * @return true if recording is enabled; and false otherwise.
     */
    @Override
    public synchronized boolean isRecording() {
        return this.recording;
    }

    /**
     * Clear all entries in the recorded details of method calls against
     * the object, and optionally start recording.
     * @param startRecording true if this ObjectHistory instance should
     * start recording any method calls after clearing.
     */
    @Override
    public synchronized void clear(boolean startRecording) {
        this.recordedCalls.clear();
        // Clearing and setting the flag happen under one lock, so no call is recorded between the
        // two steps.
        this.recording = startRecording;
    }

    /**
     * Get an unmodifiable copy of the current list of recorded calls of
     * method calls against the object.
     * @return the list of recorded calls of method calls against the object.
     */
    @Override
    public synchronized List<RecordedCall> getRecordedCalls() {
        // Create a copy to ensure that result is static and doesn't change.
        final List<RecordedCall> resultList = new ArrayList<RecordedCall>(
                getInternalRecordedCalls());

        // The wrapped copy is a snapshot; calls recorded later do not appear in it and callers
        // cannot change the internal list.
        return Collections.unmodifiableList(resultList);
    }

    /**
     * Returns an iterator over the list of all calls (queries and updates)
     * against the object that have been recorded.
     * @return an iterator over the list of all recorded calls.
     */
    @Override
    public synchronized Iterator<RecordedCall> iterator() {
        // Iterates over a snapshot, so recording during iteration never causes a concurrent
        // modification error.
        return getRecordedCalls().iterator();
    }

    /**
     * Internal accessor method for the list of recorded calls of method calls
     * against the object.
     * @return the list of recorded calls of method calls against the object.
     */
    protected synchronized List<RecordedCall> getInternalRecordedCalls() {
        // Returns the live list; callers must hold this object's lock while using it, since the
        // list itself is not synchronized.
        return this.recordedCalls;
    }

    /**
     * Method to find the recorded call with the specified callId.
     * @param callId the callId of the required recorded call.
     * @return the recorded call, if found; or null otherwise.
     */
    protected synchronized RecordedCall getInternalRecordedCall(long callId) {
        final List<RecordedCall> recordedCalls = getInternalRecordedCalls();
        // Zero is the id returned when recording was off, so it never matches a recorded call and
        // is skipped.
        if (callId != 0) {
            // Searches from newest to oldest, since the calls still awaiting an outcome are
            // usually the most recent.
            for (int index = (recordedCalls.size() - 1); index >= 0; index--) {
                final RecordedCall recordedCall = recordedCalls.get(index);
                if (recordedCall.getCallId() == callId) {
                    return recordedCall;
                }
            }
        }
        return null;
    }
}
