package com.solvadex.obcommon.history;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectEncoder;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Represents a call to a supplied object.
 *
 * This stores the details of the call, and optionally also the
 * result if the call resulted in a normal return, or the
 * exception if the call resulted in an exception.
 *<p>
 * To enable both the start and end of a method call to be recorded
 * as a single RecordedCall an instance of RecordedCall has a
 * unique <em>callId</em> for the call, which is based on an
 * auto-incrementing number.
 *<p>
 * To make recorded values <quote>self-contained</quote> such that
 * changes to the values after they have been recorded have no
 * effect, all argument and return values are encoded using a supplied
 * ObjectEncoder instance.
 *<p>
 * This class is thread-safe.  However, for consistency it locks on itself.
 * This means that some dead-lock problems can occur between threads.
 * In particular when a foreign object that may take an unknown period to
 * complete calls back to a subclass method.
 */
public class RecordedCall {
    /** Message localizer. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    RecordedCall.class);

    /** Next unique id. */
    private static AtomicLong nextCallId = new AtomicLong(1);

    /** The ObjectEncoder to use to encode the argument and result values. */
    private final ObjectEncoder encoder;

    /** The unique call id, allocated immediately from nextCallId. */
    private final long callId;

    /** The start time of the call. */
    private final Date startTime;

    /** The id of the thread that performed the call. */
    private final long threadId;

    /** The String representation of the Thread that performed the call. */
    private final String threadToString;

    /** The class of the object that the call was performed against. */
    private final String targetObjectClassName;

    /** The hashCode of the object that the call was performed against. */
    private final int targetObjectHashCode;

    /** The toString() representation of the object that the call
     * was performed against. */
    private final String targetObjectToString;

    /** The method that was called. */
    private final Method method;

    /** The types of the arguments for this method call.
     * Parallel array to <code>encodedArguments</code>.
     * A <code>null</code> value in this array means that the method argument
     * was null. */
    private final Class<?>[] argumentTypes;

    /** The arguments for this method call.
     * Parallel array to <code>argumentTypes</code>. */
    private final Object[] encodedArguments;

    /** Whether the result of the call is known yet. */
    private boolean resultKnown;

    /** The finish time of the call.
     * Null if the result is not yet known. */
    private Date endTime;

    /** Whether this is a normal return (true) or a throw (false).
     * Null if the result is not yet known. */
    private Boolean resultSuccessful;

    /** The returned type for this method call.
     * null if the returned value was null or not yet known */
    private Class<?> returnType;

    /** The encoded object that was returned from this method call.
     * null if not yet known */
    private Object encodedReturnValue;

    /** The exception that was thrown by this method call.
     * null if no exception was thrown */
    private Throwable thrownException;

    /**
     * Record a call on an object.
     *<p>
     * All parameters should be non-null.
     *
     * @param startTime the start time of the call.
     * Is used to initialise the start time of the call, which is stored.
     * @param thread the thread that performed the call.
     * Information is used to initialise the information about the calling
     * thread, which is stored.
     * @param target the target object for the call.
     * Is used to initialise the class and hashcode of the object, which
     * is stored.
     * @param method the method that was called.
     * Is stored directly, and is used in the associated methods.
     * @param arguments the arguments for this method call
     * @param encoder the ObjectEncoder to use to encode the argument and
     * result values.
     *
     * @throws NullArgumentException if any parameter is null.
     */
    public RecordedCall(
            Date startTime,
            Thread thread,
            Object target,
            Method method,
            Object[] arguments,
            ObjectEncoder encoder) {
        // All arguments are checked before any field is set or an id is taken, so a rejected call
        // never uses up an id.
        if (encoder == null) {
            final NullArgumentException e =
                    new NullArgumentException("encoder");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (startTime == null) {
            final NullArgumentException e =
                    new NullArgumentException("startTime");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (thread == null) {
            final NullArgumentException e = new NullArgumentException("thread");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (target == null) {
            final NullArgumentException e =
                    new NullArgumentException("target");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (method == null) {
            final NullArgumentException e =
                    new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (arguments == null) {
            final NullArgumentException e =
                    new NullArgumentException("args");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The atomic counter gives each call a distinct id across threads, starting at 1 so that 0
        // stays free to mean "not recorded".
        this.callId = nextCallId.getAndIncrement();
        this.encoder = encoder;

        // Copied so later changes to the caller's Date do not alter the recorded start.
        this.startTime = new Date(startTime.getTime());

        // Only the id and text of the thread are kept, not the Thread, so a finished thread is not
        // held on to.
        this.threadId = thread.getId();
        this.threadToString = thread.toString();

        // The target's class, hash and text are captured now instead of keeping the object, so
        // later changes to it are not reflected.
        this.targetObjectClassName =
                ClassUtilities.getClassName(target.getClass());
        this.targetObjectHashCode = target.hashCode();
        this.targetObjectToString = target.toString();

        this.method = method;
        // Build parallel arrays.
        final int numberOfArguments = arguments.length;
        this.argumentTypes = new Class<?>[numberOfArguments];
        this.encodedArguments = new Object[numberOfArguments];
        for (int index = 0; index < numberOfArguments; index++) {
            // A null argument has no class, so its type entry stays null; encoding it also gives
            // null. For three arguments ("a", null, 5) the types are String, null, Integer.
            if (arguments[index] == null) {
                // Specifically show as being set to a null value.
                this.argumentTypes[index] = null;
            } else {
                this.argumentTypes[index] = arguments[index].getClass();
            }
            // Each argument is encoded here so the stored value reflects its state at call time.
            this.encodedArguments[index] =
                    this.encoder.encode(arguments[index]);
        }

        /* These fields will be properly set when setResultSuccessful or
         * setResultFailed is called. */
        this.resultKnown = false;  // The result isn't known yet.
        // Every outcome field starts empty until one of the two setters sets them together under
        // the lock.
        this.endTime = null;
        this.resultSuccessful = null;
        this.returnType = null;
        this.encodedReturnValue = null;
        this.thrownException = null;
    }

    /**
     * Obtain the unique call id of this call.
     *
     * @return the unique call id of this call.
     */
    public long getCallId() {
        return this.callId;
    }

    /**
     * Obtain the ObjectEncoder that is used by this RecordedCall.
     *
     * @return the ObjectEncoder that is used by this RecordedCall.
     */
    public ObjectEncoder getEncoder() {
        return this.encoder;
    }

    /**
     * Obtain the start time of the call.
     *
     * @return the start time of the call.
     */
    public Date getStartTime() {
        return new Date(this.startTime.getTime());
    }

    /**
     * Obtain the identifier of the thread that performed the call.
     *
     * @return the identifier of the thread that performed the call.
     */
    public long getThreadId() {
        return this.threadId;
    }

    /**
     * Get the String representation of the Thread that performed the call.
     *
     * @return the String representation of the Thread that performed the call.
     */
    public String getThreadToString() {
        return this.threadToString;
    }

    /**
     * Get the class name of the object that the call was performed against.
     *
     * @return the class name of the object that the call was performed against.
     */
    public String getTargetObjectClassName() {
        return this.targetObjectClassName;
    }

    /**
     * Get the hashCode of the object that the call was performed against.
     *
     * @return the hashCode of the object that the call was performed against.
     */
    public int getTargetObjectHashCode() {
        return this.targetObjectHashCode;
    }

    /**
     * Get the toString() representation of the object that the call was
     * performed against.
     *
     * @return the toString() representation of the object that the call
     * was performed against.
     */
    public String getTargetObjectToString() {
        return this.targetObjectToString;
    }

    /**
     * Obtain the method that has been called.
     *
     * @return the method that has been called.
     */
    public Method getMethod() {
        return this.method;
    }

    /**
     * The types of the arguments for this method call.
     *
     * A null value for an argument means that the argument was explicitly
     * set to a null value (like func((String) null)).
     *
     * @return an array of the classes of the arguments.
     */
    public Class<?>[] getArgumentTypes() {
        // Clones are returned so callers cannot change the stored arrays; the encoded elements
        // themselves are shared.
        return this.argumentTypes.clone();
    }

    /**
     * All arguments for this method call.
     *
     * @return an array of the encoded arguments, which will be empty if there
     * were no arguments.
     */
    public Object[] getEncodedArguments() {
        return this.encodedArguments.clone();
    }

    /**
     * Set details of a normal return of the method call.
     *
     * @param endTime the end time of the call.
     * @param resultValue a normal result from the call.
     * If the result is null then no return type is recorded.
     *
     * @throws NullArgumentException if the endTime is null.
     * @throws IllegalStateException if the result has already been set.
     */
    public synchronized void setResultSuccessful(
            Date endTime,
            Object resultValue) {
        // The already-known check comes before the null check, so a repeated set is reported even
        // with a null end time.
        if (this.resultKnown) {
            String message =
                    MESSAGES.getMessage(
                            "RECORDED_CALL_REPEATED_SET_RESULT",
                            this.toString(),
                            this.callId);

            final IllegalStateException e = new IllegalStateException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (endTime == null) {
            final NullArgumentException e =
                    new NullArgumentException("resultEndTime");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Set before the value fields; an encoder exception below would leave the call marked
        // known with an incomplete outcome.
        this.resultKnown = true;
        this.endTime = new Date(endTime.getTime());
        this.resultSuccessful = true;
        // A null result leaves the return type null, the same as an unknown result; use
        // isResultKnown to tell them apart.
        if (resultValue == null) {
          this.returnType = null;
        } else {
          this.returnType = resultValue.getClass();
        }
        // The result goes through the same encoder as the arguments; a null result stays null.
        this.encodedReturnValue = this.encoder.encode(resultValue);
    }

    /**
     * Set details of an exception thrown by the method call.
     *
     * @param endTime the end time of the call.
     * @param thrownException the exception thrown by the call.
     *
     * @throws NullArgumentException if any parameter is null.
     * @throws IllegalStateException if the result has already been set.
     */
    public synchronized void setResultFailed(
            Date endTime,
            Throwable thrownException) {
        if (this.resultKnown) {
            String message =
                MESSAGES.getMessage(
                        "RECORDED_CALL_REPEATED_SET_RESULT",
                        this.toString(),
                        this.callId);

            final IllegalStateException e = new IllegalStateException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (endTime == null) {
            final NullArgumentException e =
                    new NullArgumentException("resultEndTime");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (thrownException == null) {
            final NullArgumentException e =
                    new NullArgumentException("resultThrownException");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Set only after both checks pass, so a rejected call can still be given an outcome later.
        this.resultKnown = true;
        // Use a copy here just to be certain.
        this.endTime = new Date(endTime.getTime());
        this.resultSuccessful = false;
        // The exception is stored as given, not encoded; throwables are kept unchanged by the
        // encoder as well.
        this.thrownException = thrownException;
    }

    /**
     * Whether result is known yet.
     *
     * @return true if the result of the call is known; and false otherwise.
     */
    public synchronized boolean isResultKnown() {
        return this.resultKnown;
    }

    /**
     * The end time of the call.
     *
     * @return the end time of the call, or null if it is not yet set.
     */
    public synchronized Date getEndTime() {
        if (this.resultKnown) {
            // The end time is non-null only once the result is known, so that flag guards the
            // copy.
            return new Date(this.endTime.getTime());
        } else {
            return null;
        }
    }

    /**
     * Whether this is a normal return (true) or a throw (false). Is null if
     * the result is not yet set.
     *
     * @return true for a normal return and false for a throw.
     *   null if result not yet known.
     */
    public synchronized Boolean isResultSuccessful() {
        // Null until an outcome is set, so callers must not unbox it without checking.
        return this.resultSuccessful;
    };

    /**
     * Obtain the returned type for this method call.
     * Returns null if the returned value was null or is not yet known.
     *
     * @return object representing the class of the returned object
     *                  from this method call.
     */
    public synchronized Class<?> getReturnType() {
        return this.returnType;
    }

    /**
     * The encoded return value for this method call.
     * Returns null if the result is not yet known or was not a normal return.
     *
     * @return the encoded object that was returned from this method call.
     */
    public synchronized Object getEncodedReturnValue() {
        return this.encodedReturnValue;
    }

    /**
     * Any exception thrown by this method call.
     *
     * @return the exception if it was thrown, or null if not.
     */
    public synchronized Throwable getThrownException() {
        return this.thrownException;
    }
}
