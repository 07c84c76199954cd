/*
 * Wraps a method-invocation record as a java.util.EventObject, so listeners receive both the
 * source and the MethodInvocationDetails. The constructor rejects a null source or null details
 * with a logged NullArgumentException, so the getter never returns null. Java serialization is
 * refused in both directions: the private writeObject and readObject hooks always throw
 * NotSerializableException, so the transient details field is never written or restored.
 */
package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.logging.Level;

public class MethodInvokedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient MethodInvocationDetails methodInvocationDetails = null;

    public MethodInvokedEvent(Object source,
                              MethodInvocationDetails methodInvocationDetails) {
        // The null check has to run inside the super(...) argument because a constructor may not
        // execute statements before the superclass call; it raises NullArgumentException instead
        // of the IllegalArgumentException that EventObject itself gives for a null source.
        super(validateSource(source));
        if (methodInvocationDetails == null) {
            NullArgumentException exception
                    = new NullArgumentException("methodInvocationDetails");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        this.methodInvocationDetails = methodInvocationDetails;
    }

    public MethodInvocationDetails getMethodInvocationDetails() {
        return methodInvocationDetails;
    }

    private static Object validateSource(Object source) {
        if (source == null) {
            NullArgumentException exception
                    = new NullArgumentException("source");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        return source;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        SystemUtilities.ignoreArgumentValue(stream);
        NotSerializableException exception
                = new NotSerializableException(this.getClass().getName());
        LoggingUtilities.logThrow(exception, Level.FINE);
        throw exception;
    }

    private void readObject(ObjectInputStream stream) throws IOException {
        SystemUtilities.ignoreArgumentValue(stream);
        NotSerializableException exception
                = new NotSerializableException(this.getClass().getName());
        LoggingUtilities.logThrow(exception, Level.FINE);
        throw exception;
    }

}
