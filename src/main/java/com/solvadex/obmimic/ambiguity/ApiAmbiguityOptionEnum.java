package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

/**
 * The options for resolving an {@link ApiAmbiguity}.
 * <p>
 * Options that have a runtime exception class resolve the ambiguity by
 * throwing an instance of that class.
 *
 * @see ApiAmbiguityUtilities
 */
public enum ApiAmbiguityOptionEnum {

    /** Throw an {@link ApiAmbiguityException}. */
    THROW_API_AMBIGUITY_EXCEPTION(ApiAmbiguityException.class),

    /** Throw a {@link NullPointerException}. */
    THROW_NULL_POINTER_EXCEPTION(NullPointerException.class),

    /** Throw an {@link IllegalArgumentException}. */
    THROW_ILLEGAL_ARGUMENT_EXCEPTION(IllegalArgumentException.class),

    /** Throw an {@link IllegalStateException}. */
    THROW_ILLEGAL_STATE_EXCEPTION(IllegalStateException.class),

    /** Throw a servlet exception. Not a runtime exception option. */
    THROW_SERVLET_EXCEPTION(null),

    /** Throw a malformed URL exception. Not a runtime exception option. */
    THROW_MALFORMED_URL_EXCEPTION(null),

    /** Throw an I/O exception. Not a runtime exception option. */
    THROW_IO_EXCEPTION(null),

    /** Ignore the call. */
    IGNORE_CALL(null),

    /** Ignore the ambiguity. */
    IGNORE_AMBIGUITY(null);

    /** Resource bundle providing the localizable messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(ApiAmbiguityOptionEnum.class);

    /**
     * The runtime exception class used to implement the option. A
     * non-<code>null</code> value indicates that the option is
     * resolved by throwing an exception of this class, and
     * <code>null</code> indicates that it is not.
     */
    private Class<? extends RuntimeException> runtimeExceptionClass;

    /**
     * Enumeration constructor. Records the runtime exception class, if
     * any, that implements the option.
     *
     * @param runtimeExceptionClass the class used to construct the
     *     <code>RuntimeException</code> that implements the option, or
     *     <code>null</code> for options that are not resolved by
     *     throwing a runtime exception.
     */
    ApiAmbiguityOptionEnum(Class<? extends RuntimeException> runtimeExceptionClass) {
        // Validate the runtime exception class, if any.
        if (runtimeExceptionClass != null) {
            // Checking the constructor here makes a bad exception class fail when the enum class
            // loads, not on the first evaluation.
            validateRuntimeExceptionClass(runtimeExceptionClass);
        }

        // Null marks the option as not resolved by throwing, which isRuntimeExceptionOption relies
        // on.
        this.runtimeExceptionClass = runtimeExceptionClass;
    }

    /**
     * Validates a runtime exception class.
     * <p>
     * This method checks that the given class has a public constructor
     * that takes a single <code>String</code> argument.
     *
     * @param runtimeExceptionClass the class to validate. Must not be
     * <code>null</code>.
     */
    protected static void validateRuntimeExceptionClass(
                    Class<? extends RuntimeException> runtimeExceptionClass) {

        if (runtimeExceptionClass == null) {
            NullArgumentException nullArgumentException =
                    new NullArgumentException("runtimeExceptionClass");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        // getConstructor finds public constructors only, matching what
        // constructRuntimeExceptionInstance later calls.
        try {
            // Check that the class has a constructor that takes
            // a single String argument.
            runtimeExceptionClass.getConstructor(String.class);
        } catch (NoSuchMethodException noSuchMethodException) {
            String message = MESSAGES.getMessage(
                            "API_AMBIGUITY_OPTION_INVALID_RUNTIME_EXCEPTION_CLASS",
                            ClassUtilities.getClassName(runtimeExceptionClass));
            InternalApiAmbiguityOptionException internalApiAmbiguityOptionException =
                    new InternalApiAmbiguityOptionException(message, noSuchMethodException);
            LoggingUtilities.logThrow(internalApiAmbiguityOptionException, Level.FINE);
            throw internalApiAmbiguityOptionException;
        }
    }

    /**
     * Indicates whether this option is resolved by throwing a runtime
     * exception.
     */
    public boolean isRuntimeExceptionOption() {

        return (runtimeExceptionClass != null);
    }

    /**
     * Gets the runtime exception class for this option.
     *
     * @return the class used to construct the
     * <code>RuntimeException</code> that implements this option. This is
     * <code>null</code> if {@link #isRuntimeExceptionOption()} is
     * <code>false</code>.
     */
    public Class<? extends RuntimeException> getRuntimeExceptionClass() {

        return runtimeExceptionClass;
    }

    /**
     * Constructs an instance of the runtime exception for this option.
     *
     * @param message the message for the runtime exception. Must not
     * be <code>null</code> or an empty string, otherwise an exception
     * is thrown.
     *
     * @return a runtime exception instance for this option, or
     * <code>null</code> if {@link #isRuntimeExceptionOption()} is
     * <code>false</code>.
     */
    public RuntimeException getRuntimeExceptionInstance(String message) {

        // Validate the arguments.
        if (message == null) {
            NullArgumentException nullArgumentException = new NullArgumentException("message");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        // The message is checked before the option type, so a blank message throws even for
        // options that would return null.
        if (StringUtilities.isEmptyOrBlank(message)) {
            EmptyStringArgumentException emptyStringArgumentException =
                            new EmptyStringArgumentException("message");
            LoggingUtilities.logThrow(emptyStringArgumentException, Level.FINE);
            throw emptyStringArgumentException;
        }

        // Return null if this isn't a runtime exception option.
        if (!isRuntimeExceptionOption()) {
            // Callers must handle the null return for options without an exception class.
            return null;
        }

        return constructRuntimeExceptionInstance(runtimeExceptionClass, message);
    }

    /**
     * Constructs an instance of the given runtime exception class.
     *
     * @param runtimeExceptionClass the class for the runtime
     * exception to be constructed. Must not be <code>null</code>,
     * otherwise an exception is thrown.
     *
     * @param message the message for the runtime exception. Must not
     * be <code>null</code> or an empty string, otherwise an exception
     * is thrown.
     *
     * @return the constructed runtime exception instance.
     */
    protected static RuntimeException constructRuntimeExceptionInstance(
                    Class<? extends RuntimeException> runtimeExceptionClass,
                    String message) {

        // Validate the arguments.
        if (runtimeExceptionClass == null) {
            NullArgumentException nullArgumentException = new NullArgumentException("runtimeExceptionClass");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }
        if (message == null) {
            NullArgumentException nullArgumentException = new NullArgumentException("message");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        if (StringUtilities.isEmptyOrBlank(message)) {
            EmptyStringArgumentException emptyStringArgumentException =
                            new EmptyStringArgumentException("message");
            LoggingUtilities.logThrow(emptyStringArgumentException, Level.FINE);
            throw emptyStringArgumentException;
        }

        // Construct the runtime exception.
        RuntimeException runtimeExceptionInstance = null;

        String runtimeExceptionMessage = null;
        Throwable problem = null;
        try {
            // Reflection wraps a constructor's own failure in InvocationTargetException, so its
            // cause is unwrapped below and that underlying error is what gets reported.
            runtimeExceptionInstance = runtimeExceptionClass.getConstructor(String.class).newInstance(message);
            runtimeExceptionMessage = runtimeExceptionInstance.getMessage();
        } catch (InvocationTargetException invocationTargetException) {
            problem = invocationTargetException.getCause();
            LoggingUtilities.logCatch(problem, Level.FINE);
        } catch (Throwable throwable) {
            problem = throwable;
            LoggingUtilities.logCatch(problem, Level.FINE);
        }

        // Check that the runtime exception was constructed
        // without problems.
        if (problem != null) {
            String messageText = MESSAGES.getMessage(
                            "API_AMBIGUITY_OPTION_RUNTIME_EXCEPTION_CONSTRUCTOR_FAILED",
                            ClassUtilities.getClassName(runtimeExceptionClass));
            InternalApiAmbiguityOptionException internalApiAmbiguityOptionException =
                            new InternalApiAmbiguityOptionException(messageText, problem);
            LoggingUtilities.logThrow(internalApiAmbiguityOptionException, Level.FINE);
            throw internalApiAmbiguityOptionException;
        }

        // Check that the runtime exception has the message
        // we expect.
        if (!message.equals(runtimeExceptionMessage)) {
            String messageText = MESSAGES.getMessage(
                            "API_AMBIGUITY_OPTION_RUNTIME_EXCEPTION_CONSTRUCTOR_INCORRECT",
                            ClassUtilities.getClassName(runtimeExceptionClass));
            InternalApiAmbiguityOptionException internalApiAmbiguityOptionException =
                            new InternalApiAmbiguityOptionException(messageText);
            LoggingUtilities.logThrow(internalApiAmbiguityOptionException, Level.FINE);
            throw internalApiAmbiguityOptionException;
        }

        return runtimeExceptionInstance;
    }
}
