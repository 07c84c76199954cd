package com.solvadex.obcommon.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable stack trace, for use in logging and testing.
 * <p>
 * The trace is either taken from the current thread or wrapped from a
 * supplied array of {@link StackTraceElement}s. Methods are provided to
 * obtain the class name, file name, line number and method name of any
 * frame, and whether the frame is a native method.
 * </p>
 */
public class StackTrace {

    /**
     * The list of Stack Trace elements, frame zero first.
     */
    private final List<StackTraceElement> trace;


    /**
     * Hold the Stack Trace of the current thread, removing the leading
     * {@link Thread} and {@link StackTrace} elements so that frame zero is
     * the caller of this constructor.
     */
    public StackTrace() {

        // Frames from java.lang.Thread, such as getStackTrace itself, may lead the array. They are
        // dropped below.
        StackTraceElement[] fullTrace = Thread.currentThread().getStackTrace();
        List<StackTraceElement> truncatingTrace = new ArrayList<StackTraceElement>();
        // Copied into a mutable list so leading frames can be removed. The array itself is never
        // changed.
        Collections.addAll(truncatingTrace, fullTrace);
        /*
         * Remove the leading elements in Thread.
         */
        while (truncatingTrace.get(0).getClassName()
                .equals("java.lang.Thread")) {
            // Only leading Thread frames are removed. The loop stops at the first frame of another
            // class.
            truncatingTrace.remove(0);
        }
        /*
         * Remove the elements of this class's constructor.
         */
        String classname = this.getClass().getName();
        // Uses the runtime class name and removes every leading frame of it, so frame zero becomes
        // the first frame outside that class.
        while (truncatingTrace.get(0).getClassName()
                .equals(classname)) {
            truncatingTrace.remove(0);
        }
        // The unmodifiable view wraps a list held nowhere else, so the trace cannot change after
        // construction.
        trace = Collections.unmodifiableList(truncatingTrace);
    }


    /**
     * Construct an instance that wraps the specified trace.
     * <p>
     * The supplied elements are copied unchanged. If the array is null, the
     * trace is empty.
     * </p>
     * @param elements the complete stack trace to be wrapped. May be null.
     */
    public StackTrace(StackTraceElement[] elements) {
        // Null gives an empty trace, so every depth is then invalid and getters return their
        // defaults.
        List<StackTraceElement> tidyingTrace = new ArrayList<StackTraceElement>();
        if (elements != null) {
            // Copies under the array's monitor. This only excludes writers that lock the same
            // array.
            synchronized (elements) {
                // The elements are shared, not cloned. Later changes to the array do not affect
                // this list.
                Collections.addAll(tidyingTrace, elements);
                TestUtilities.allowTestingOfExitDueToRuntimeException(
                		0);
            }
        }
        // Frames are kept in the given order, with none removed, unlike the no-argument
        // constructor.
        trace = Collections.unmodifiableList(tidyingTrace);
    }


    /**
     * Return a String representation of this instance consisting of the
     * standard String representation of this instance
     * followed by a colon and then a String representation of the element
     * identified by stack frame zero (ie the top of the trace).
     * If no such element exists, "null" follows the colon.
     * @return the representation of this instance.
     */
    @Override
    public String toString() {
        // For an empty trace the text ends in ":null", because toString(0, null) returns null and
        // concatenation writes it as "null".
        return super.toString() + ":" + toString(0, null);
    }


    /**
     * Return the depth of the stored stack trace.
     * @return the depth of the stack trace.
     */
    public int size() {
        return trace.size();
    }


    /**
     * Return whether or not the specified depth is the value of a stack frame
     * that actually exists in this stack trace.
     * 
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @return true if the depth identifies a frame that actually exists in the 
     * 	stored stack trace, otherwise false.
     */
    public boolean isValidDepth(int depth) {
        // Negative depths are rejected too, so callers may pass any int. For example, size 3
        // accepts 0 to 2.
        return ((depth >= 0) && (depth < size()));
    }


    /**
     * Return the {@link StackTraceElement} associated with the specified
     * depth, or null if there is none.
     * 
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @return the {@link StackTraceElement} for the indicated depth, or null
     * 	if none exists.
     */
    public StackTraceElement getElement(final int depth) {
        // An out-of-range depth gives null rather than an exception. Every getter below relies on
        // this.
        StackTraceElement element = null;
        if (isValidDepth(depth)) {
            element = trace.get(depth);
        }
        return element;
    }


    /**
     * Return a String representation of the element defined by the specified
     * stack trace depth, if any.
     * <p>
     * If there is an element defined, then return the result of calling
     * {@link StackTraceElement#toString()} on that stack trace element,
     * otherwise return defaultValue.
     * </p>
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @param defaultValue the value to be returned if there is no valid frame
     * 	for the supplied depth.
     * @return a String representation of the element at the specified depth,
     * 	or defaultValue if there is no such element. May be null.
     */
    public String toString(int depth, String defaultValue) {
        StackTraceElement element = getElement(depth);
        // defaultValue may itself be null, in which case null is returned.
        return (element == null) ? defaultValue : element.toString();
    }


    /**
     * Return the class name of the trace element at the specified depth in the
     * stack trace, or defaultValue if there is none.
     * <p>
     * If the trace at depth is defined and the returned className is not either
     * null or zero length, then return the class name of the trace.
     * </p>
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @param defaultValue the value to be returned if there is no valid
     * 	{@link StackTraceElement} (or no valid class name string) for the indicated depth.
     * @return the name of the class at the indicated depth in the trace, or
     *   defaultValue if the trace at depth does not exist or the class name
     *   is null or zero length.
     */
    public String getElementClassName(int depth, String defaultValue) {
        StackTraceElement element = getElement(depth);
        // A missing frame and a null name are merged, so both lead to the default.
        String className = (element == null) ? null : element.getClassName();
        // An empty class name also gives the default. Any other name is returned as is.
        return (isDefaultValueRequired(className)) ? defaultValue : className;
    }


    /**
     * Return the class name of stack frame zero.
     * @param defaultValue the value to be returned if there is none.
     * @return as {@link #getElementClassName}(0, defaultValue).
     */
    public String getTopElementClassName(String defaultValue) {
        return getElementClassName(0, defaultValue);
    }


    /**
     * Return the file name of the trace element at the specified depth in the
     * stack trace, or defaultValue if there is none.
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @param defaultValue the value to be returned if there is no valid
     * 	{@link StackTraceElement} (or no valid file name string) for the indicated depth
     * @return the file name of the trace at the specified depth, or
     *   defaultValue if the trace at depth does not exist or the file name
     *   is null or zero length.
     */
    public String getElementFileName(int depth, String defaultValue) {
        StackTraceElement element = getElement(depth);
        // getFileName is null when the frame has no file information. That yields the default too.
        String fileName = (element == null) ? null : element.getFileName();
        return (isDefaultValueRequired(fileName)) ? defaultValue : fileName;
    }


    /**
     * Return the file name of stack frame zero.
     * @param defaultValue the value to be returned if there is none.
     * @return as {@link #getElementFileName}(0, defaultValue).
     */
    public String getTopElementFileName(String defaultValue) {
        return getElementFileName(0, defaultValue);
    }

    
    
    /**
     * Return the line number of the trace element at the specified depth in 
     * the stack trace, or 0 if there is no such element.
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @return the line number of the trace at the specified depth, or 0
     *   if the trace at depth does not exist.
     */
    public int getElementLineNumber(final int depth) {
        StackTraceElement element = getElement(depth);
        // 0 stands for a missing frame. Negative values from StackTraceElement, such as -2 for a
        // native method, are passed through unchanged.
        return (element == null) ? 0 : element.getLineNumber();
    }


    /**
     * Return the line number of stack frame zero.
     * @return as {@link #getElementLineNumber}(0).
     */
    public int getTopElementLineNumber() {
        return getElementLineNumber(0);
    }


    /**
     * Return the method name of the trace element at the specified depth in the
     * stack trace, or defaultValue if there is none.
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @param defaultValue the value to be returned if there is no 
     * 	(valid) {@link StackTraceElement} for the indicated depth
     * @return the name of the method at the specified depth, or defaultValue
     *   if the trace at depth does not exist or the method name
     *   is null or zero length.
     */
    public String getElementMethodName(int depth, String defaultValue) {
        StackTraceElement element = getElement(depth);
        // A missing frame and a null or empty method name all give the default.
        String methodName = (element == null) ? null : element.getMethodName();
        return (isDefaultValueRequired(methodName)) ? defaultValue : methodName;
    }


    /**
     * Return the method name of stack frame zero.
     * @param defaultValue the value to be returned if there is none.
     * @return as {@link #getElementMethodName}(0, defaultValue).
     */
    public String getTopElementMethodName(String defaultValue) {
        return getElementMethodName(0, defaultValue);
    }


    /**
     * Return whether or not stack frame zero is a native method.
     * @return as {@link #isElementNativeMethod}(0).
     */
    public boolean isTopElementNativeMethod() {
        return isElementNativeMethod(0);
    }


    /**
     * Return whether or not the indicated stack frame is a native method.
     * @param depth the stack frame depth. Zero is the top of the trace.
     * @return true if a (valid) native method is at the stated level in the 
     * 	stored stack trace, else false.
     */
    public boolean isElementNativeMethod(int depth) {
        StackTraceElement element = getElement(depth);
        /*
         * Null element indicates an invalid element for depth.
         */
        return (element == null) ? false : element.isNativeMethod();
    }


    /**
     * Return true if the reference parameter is not defined - is null or zero 
     * length, otherwise return false.
     * @param value the value to be tested.
     * @return true if value is not defined, otherwise false.
     */
    protected boolean isDefaultValueRequired(String value) {
        // Only null or zero length count. A blank name such as " " is kept.
        return ((value == null) || (value.length() < 1));
    }
}
