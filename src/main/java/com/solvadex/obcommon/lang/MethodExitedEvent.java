package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;
import java.util.logging.Level;

/**
 * An event describing an exited method.
 *
 * <h5 id="serialization">Serialization</h5>
 * Serialization is explicitly unsupported (this class specifies writeObject()
 * and readObject() methods that throw {@link NotSerializableException}).
 *
 * @see MethodExitListener
 */
public class MethodExitedEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * Creates an event describing an exited method.
     *
     * @param source object on which the event occurred.
     * @param methodResultDetails exited method information.
     *
     * @throws NullArgumentException if either argument is null.
     */
    public MethodExitedEvent(final Object source,
            final MethodResultDetails methodResultDetails) {
        // The source is checked inside the super call, because EventObject needs it before
        // anything else in this constructor runs.
        super(validateSource(source));

        if (methodResultDetails == null) {
            final NullArgumentException e
                    = new NullArgumentException("methodResultDetails");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The details object is stored by reference, not copied.
        this.methodResultDetails = methodResultDetails;
    }

    /**
     * Information describing the exited method.
     */
    private transient MethodResultDetails methodResultDetails = null;

    /**
     * Gets the available exited method information.
     *
     * @return exited method information.
     */
    public MethodResultDetails getMethodResultDetails() {
        return this.methodResultDetails;
    }

    /**
     * Validates the source argument as required by
     * {@link #MethodExitedEvent(Object, MethodResultDetails)}.
     *
     * @param source proposed source.
     *
     * @return the validated source.
     *
     * @throws NullArgumentException if the proposed source is null.
     */
    private static Object validateSource(final Object source) {
        if (source == null) {
            final NullArgumentException e
                    = new NullArgumentException("source");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        return source;
    }

    /**
     * Prevents serialization.
     *
     * @see <a href="#serialization">Serialization</a>
     */
    private void writeObject(final ObjectOutputStream stream)
            throws IOException {
        // The stream is passed to ignoreArgumentValue only to mark the parameter as used.
        SystemUtilities.ignoreArgumentValue(stream);

        // Any attempt to serialize an event fails, even though EventObject is Serializable.
        final NotSerializableException e
                = new NotSerializableException(this.getClass().getName());
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }

    /**
     * Prevents serialization.
     *
     * @see <a href="#serialization">Serialization</a>
     */
    private void readObject(final ObjectInputStream stream)
            throws IOException {
        // Deserialization is blocked as well, so a stream can never produce an event whose details
        // field is null.
        SystemUtilities.ignoreArgumentValue(stream);

        final NotSerializableException e
                = new NotSerializableException(this.getClass().getName());
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
}
