package com.solvadex.obcommon.history;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectEncoder;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.logging.Level;

/**
 * Implementation of ObjectHistory.
 */
public class ObjectHistoryImpl extends AbstractObjectHistory {
    /** Message localizer. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    ObjectHistoryImpl.class);

    /** ObjectEncoder to encode any arguments or results. */
    private static final ObjectEncoder ENCODER = new RecordedCallEncoder();

    /**
     * Get the ObjectEncoder that is used by ObjectHistoryImpl.
     *
     * @return ObjectEncoder that is used by ObjectHistoryImpl.
     */
    public ObjectEncoder getEncoder() {
        return ENCODER;
    }

    /**
     * Method to record the start of a method call.
     * @param targetObject the target object for the method call.
     * @param method the method being called.
     * @param args the arguments for the method.
     * @return an identifier for the recorded call which should be supplied to
     * either the methodCallCompleted or methodCallFailed call of this same
     * instance to supply the outcome; or 0 if recording is not active.
     */
    public synchronized long methodCallStarting(
            Object targetObject,
            Method method,
            Object[] args) {
        // Argument checking.
        if (targetObject == null) {
            final NullArgumentException e =
                    new NullArgumentException("targetObject");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (method == null) {
            final NullArgumentException e =
                    new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (args == null) {
            final NullArgumentException e = new NullArgumentException("args");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        final long callId;
        // This method is synchronized, so recording cannot be stopped by another thread between
        // this check and the add below.
        if (!isRecording()) {
            // Zero tells the caller nothing was recorded; the completion methods then find no call
            // and do nothing.
            callId = 0;
        } else {
            // Record the start time before anything else, to give the
            // most accurate time.
            Date startTime = SystemUtilities.getCurrentDate();

            // Record the detail of the call.
            final RecordedCall recordedCall =
                    new RecordedCall(
                            startTime,
                            Thread.currentThread(),
                            targetObject,
                            method,
                            args,
                            getEncoder());
            // Adds to the live list through the synchronized accessor; the add itself runs while
            // this object's lock is held.
            getInternalRecordedCalls().add(recordedCall);

            callId = recordedCall.getCallId();
        }
        return callId;
    }

    /**
     * Record the successful outcome of a method call.
     * @param callId the identifier for the recorded call to be updated.
     * @param result the result of the method call.
     */
    public synchronized void methodCallCompleted(long callId, Object result) {
        // The lookup happens before the recording check, so an unknown id is silently ignored
        // whether or not recording is on.
        final RecordedCall recordedCall = getInternalRecordedCall(callId);
        // Outcomes are dropped if recording was stopped after the call started, leaving that
        // call's result unknown.
        if (isRecording() && (recordedCall != null)) {
            // Record the end time before anything else, to give the most
            // accurate time.
            final Date endTime = SystemUtilities.getCurrentDate();

            try {
                // Throws if an outcome was already set for this call, for example a completion
                // following a failure.
                recordedCall.setResultSuccessful(endTime, result);
            } catch (final IllegalStateException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // The outcome of this call has already been recorded;
                // report it with the call id.
                String message = MESSAGES.getMessage(
                        "METHOD_CALL_OUTCOME_ALREADY_RECORDED", callId);

                // Rewrapped so the message names the call id while keeping the original as the
                // cause.
                final IllegalStateException newException =
                        new IllegalStateException(message, e);
                LoggingUtilities.logThrow(newException, Level.FINE);
                throw newException;
            }
        }
    }

    /**
     * Record the exception thrown by a method call.
     * @param callId the identifier for the recorded call to be updated.
     * @param thrownException the exception thrown by the method call.
     */
    public synchronized void methodCallFailed(
            long callId,
            Throwable thrownException) {
        // Checked before the lookup so a null exception is rejected even when recording is off or
        // the id is unknown.
        if (thrownException == null) {
            final NullArgumentException e =
                    new NullArgumentException("thrownException");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        final RecordedCall recordedCall = getInternalRecordedCall(callId);
        // If recordedCall is null then no call with this id is in the
        // internal list of calls.
        if (isRecording() && (recordedCall != null)) {
            // Record the end time before anything else, to give the most
            // accurate time.
            final Date endTime = SystemUtilities.getCurrentDate();

            try {
                // Fails the same way as a completion when the outcome is already known; only the
                // first outcome is kept.
                recordedCall.setResultFailed(endTime, thrownException);
            } catch (final IllegalStateException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // The outcome of this call has already been recorded;
                // report it with the call id.
                String message = MESSAGES.getMessage(
                        "METHOD_CALL_OUTCOME_ALREADY_RECORDED", callId);

                final IllegalStateException newException =
                        new IllegalStateException(message, e);
                LoggingUtilities.logThrow(newException, Level.FINE);
                throw newException;
            }
        }
    }
}
