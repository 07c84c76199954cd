package com.solvadex.obcommon.lang;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.text.TextUtilities;

import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * {@link Method} invocation information.
 *
 * @see MethodInvokedEvent
 */
public class MethodInvocationDetails {
    /**
     * {@link MethodInvocationDetails} class resources.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(MethodInvocationDetails.class);

    /**
     * Target object.
     *
     * @see #MethodInvocationDetails
     * @see #getTargetObject()
     */
    private Object targetObject = null;

    /**
     * Method.
     *
     * @see #MethodInvocationDetails
     * @see #getMethod()
     */
    private Method method = null;

    /**
     * Arguments.
     *
     * @see #MethodInvocationDetails
     * @see #getArguments()
     * @see #getArgumentsCount()
     * @see #getArgument
     * @see #setArgument
     */
    private Object[] arguments = null;

    /**
     * Creates an object containing information about a method invocation.
     *
     * @param targetObject object that the method will be invoked on.
     * @param method method to invoke.
     * @param arguments method invocation arguments.
     *
     * @throws NullArgumentException if any argument is null.
     */
    public MethodInvocationDetails(final Object targetObject,
            final Method method, final Object[] arguments) {
        if(targetObject == null) {
            final NullArgumentException e
                    = new NullArgumentException("targetObject");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if(method == null) {
            final NullArgumentException e = new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if(arguments == null) {
            final NullArgumentException e
                    = new NullArgumentException("arguments");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        this.targetObject = targetObject;
        this.method = method;
        // The array is copied so later changes to the caller's array do not reach these details;
        // the argument objects themselves are shared.
        this.arguments = arguments.clone();
    }

    /**
     * Gets the target object.
     * <p>
     * The method will be invoked on this object.
     *
     * @return target object.
     */
    public Object getTargetObject() {
        return this.targetObject;
    }

    /**
     * Gets the method.
     *
     * @return method.
     */
    public Method getMethod() {
        return this.method;
    }

    /**
     * Gets a copy of the arguments array.
     * <p>
     * Note that changing elements of the returned array won't change
     * the invocation details.
     *
     * @return arguments array, with the same length and elements as the
     * underlying array.
     *
     * @see #setArgument
     */
    public Object[] getArguments() {
        // A copy is returned; only setArgument changes the stored arguments.
        return this.arguments.clone();
    }

    /**
     * Returns the length of the arguments array.
     *
     * @return arguments array length.
     */
    public int getArgumentsCount() {
        return this.arguments.length;
    }

    /**
     * Gets the method invocation argument at the specified zero-based index.
     *
     * @param index desired argument index.
     *
     * @return argument at the specified index.
     *
     * @throws IllegalArgumentException if {@code index} is negative or
     * greater than or equal to {@link #getArgumentsCount()}.
     *
     * @see #setArgument
     */
    public Object getArgument(final int index) {
        if (index < 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_ARGUMENTS_INDEX", index,
                    getArgumentsCount()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // With no arguments any index is out of range; this check only picks a message that names
        // that case.
        if (getArgumentsCount() < 1) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("INVALID_ARGUMENTS_INDEX_NO_ARGUMENTS",
                    index));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // This is reached only when there is at least one argument, so getArgumentsCount() is at
        // least 1 here.
        if (index >= getArgumentsCount()) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("INVALID_ARGUMENTS_INDEX", index,
                    getArgumentsCount()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        return this.arguments[index];
    }

    /**
     * Sets the method invocation argument at the specified zero-based index.
     * <p>
     * (Afterwards, {@code getArgument(index)} and
     * {@code getArguments()[index]} will return the new argument value.)
     *
     * @param index argument index.
     * @param newArgumentValue new argument value.
     *
     * @throws IllegalArgumentException if {@code index} is negative or
     * greater than or equal to {@link #getArgumentsCount()}.
     */
    public void setArgument(final int index, final Object newArgumentValue) {
        if (index < 0) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_ARGUMENTS_INDEX", index,
                    getArgumentsCount()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Uses the same checks in the same order as getArgument, so both methods reject the same
        // indexes with the same messages.
        if (getArgumentsCount() < 1) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("INVALID_ARGUMENTS_INDEX_NO_ARGUMENTS",
                    index));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (index >= getArgumentsCount()) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("INVALID_ARGUMENTS_INDEX", index,
                    getArgumentsCount()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The value is written into the internal copy, so the caller's original array is
        // unchanged.
        this.arguments[index] = newArgumentValue;
    }

    /**
     * Gets a string describing the method invocation details.
     * <p>
     * The format and contents of the returned string are unspecified.
     *
     * @return string containing the method invocation details.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (final Object argument : this.arguments) {
            // The separator is added only after a non-empty builder. An argument that renders as
            // empty text adds no separator, so [x, "" ] gives "x" with no trailing comma.
            if (builder.length() > 0) {
                builder.append(',');
                builder.append(' ');
            }
            builder.append(TextUtilities.wrapWithQuotesIfString(argument));
        }

        // The result has the form "<Object.toString>: target.name(a, b)".
        return super.toString() + ":" + TextUtilities.SINGLE_SPACE
                + this.targetObject + "." + this.method.getName() + "("
                + builder + ")";
    }
}
