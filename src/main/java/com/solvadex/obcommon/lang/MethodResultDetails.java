/*
 * Records the outcome of one method invocation: the MethodInvocationDetails it belongs to, plus
 * either a returned value or a thrown exception. A null thrownException means success, and
 * whenever an exception is held the returned value is null; the constructor and both setters keep
 * this. The invocation details are fixed at construction and must be non-null, while the outcome
 * can later be switched with setSuccessful or setUnsuccessful.
 */
package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.logging.Level;

public class MethodResultDetails {

    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(MethodResultDetails.class);

    private MethodInvocationDetails invocationDetails;
    private Throwable thrownException;
    private Object returnedValue;

    public MethodResultDetails(MethodInvocationDetails invocationDetails,
            Throwable thrownException, Object returnedValue) {
        if (invocationDetails == null) {
            NullArgumentException exception
                    = new NullArgumentException("invocationDetails");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        this.invocationDetails = invocationDetails;
        if (thrownException == null) {
            this.thrownException = null;
            this.returnedValue = returnedValue;
        } else {
            // A failure that also carries a non-null return value is contradictory, so it is
            // rejected rather than silently dropped; a null returnedValue is accepted alongside an
            // exception.
            if (returnedValue != null) {
                IllegalArgumentException exception
                        = new IllegalArgumentException(
                                MESSAGES.getMessage(
                                        "NON_NULL_RETURNED_VALUE_FROM_UNSUCCESSFUL_CALL",
                                        returnedValue, thrownException));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
            this.thrownException = thrownException;
            this.returnedValue = null;
        }
    }

    /**
     * Any value, including null, counts as success; clearing the exception is what makes
     * wasSuccessful return true.
     */
    public void setSuccessful(Object newReturnedValue) {
        this.returnedValue = newReturnedValue;
        this.thrownException = null;
    }

    public void setUnsuccessful(Throwable newThrownException) {
        // Null is refused because a null exception would be read back as success by wasSuccessful.
        if (newThrownException == null) {
            NullArgumentException exception
                    = new NullArgumentException("newThrownException");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        this.returnedValue = null;
        this.thrownException = newThrownException;
    }

    public MethodInvocationDetails getInvocationDetails() {
        return invocationDetails;
    }

    public boolean wasSuccessful() {
        return (thrownException == null);
    }

    public Throwable getThrownException() {
        return thrownException;
    }

    public Object getReturnedValue() {
        return returnedValue;
    }

    @Override
    public String toString() {
        // super.toString() is Object's class-name@hex-hash form, so the text reads like
        // "com.solvadex.obcommon.lang.MethodResultDetails@<hash>: <details> returned <value>" or
        // "... <details> failed with <exception>".
        String string = super.toString() + ":" + TextUtilities.SINGLE_SPACE
                + invocationDetails + TextUtilities.SINGLE_SPACE;
        if (wasSuccessful()) {
            string += "returned "
                    + TextUtilities.wrapWithQuotesIfString(returnedValue);
        } else {
            string += "failed with " + thrownException;
        }
        return string;
    }

}
