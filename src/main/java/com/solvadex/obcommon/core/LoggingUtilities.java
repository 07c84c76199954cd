package com.solvadex.obcommon.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities for Logging including assisting classes to log expected
 * exceptions.
 * <p>
 * One of these utilities can be used to log an exception when it is thrown
 * or caught.
 * In either case the utility constructs a log message that specifies which
 * class and method the problem arose in.
 * It wraps assorted calls to {@link Logger} and {@link ResourceBundle}.
 * </p>
 * <p>
 * If none of these utilities is applicable in a specific context, then the
 * class should log messages itself.
 * </p>
 * <p>
 * Note that this class is marked as final as it is not expected to be
 * extended.
 * </p>
 */
public final class LoggingUtilities {


    /** The resource bundle for this class. */
    private static final ResourceBundle MESSAGES =
            ResourceBundle.getBundle("com.solvadex.obcommon.core.Messages");


    /**
     * Construct a new instance.
     *
     */
    private LoggingUtilities() {
        // Do nothing.
    }
    /**
     * The fallback logger, used when no logger can be obtained for the
     * class in which the event occurred.
     */
    private static final Logger LOGGER = Logger.getLogger(
    		"com.solvadex.obcommon.core.LoggingUtilities",
            "com.solvadex.obcommon.core.LogMessages");

	/**
	 * The caption to use for an unknown class name or method name.
	 *
	 */
	private static final String UNKNOWN_NAME = "unknown";

	/** The Openbrace namespace prefix. */
    private static final String OPENBRACE_PACKAGE_PREFIX = "com.solvadex.";

	/**
     * Log the specified {@link Throwable} at the specified {@link Level}
     * identifying the class and method in which it was created.
     * <p>
     * The class and method are taken from the top frame of the stack trace
     * of the specified {@link Throwable}.
	 * </p>
	 * @param e the exception to log. If null, no call is made to the
	 * 	Java Logging Facility (ie nothing is logged).
	 * @param level the Logging Level to be used for the log entry. If null
	 * 	the value {@link Level#INFO} is used.
     */
    public static void logThrow(Throwable e, Level level) {
    	/*
    	 * If no Throwable, then that rather defeats the purpose of the call.
    	 * No check is made on level as the Log Manager may be set to 
    	 * not log the particular level used here.
    	 */
        if (e != null) {
            /*
             * Construct the log message.
             * The "offending" stack frame is obtained from the stack, and
             * then diagnostics are extracted from the the offending frame.
             */
        	StackTrace offendingStackFrame = new StackTrace(e.getStackTrace());
            // Frame zero of the exception's own trace is where it was created, not where it is
            // being logged. An empty trace gives "unknown".
            String packageClassName =
            		offendingStackFrame.getTopElementClassName(UNKNOWN_NAME);
            // Falls back to "unknown" when the frame is missing or the method name is null or
            // empty.
            String methodName =
            		offendingStackFrame.getTopElementMethodName(UNKNOWN_NAME);
            // "unknown" is never looked up as a class, so this then returns the fallback logger.
            Logger logger = getLoggerForClassName(packageClassName);
            /*
             * Use INFO if the level is not specified in the arguments.
             */
            if (level == null) {
            	// Reassigning the parameter affects only this call.
            	level = Level.INFO;
            }
            /*
             * Log the event.
             * It is important to check if the level will be logged so that an
             * error with the log message format will not itself throw an
             * Exception.
             */
            if (logger.isLoggable(level)) {
	            // The only argument, {0}, is the exception class name. The Throwable itself is
	            // attached to the record below, so its stack trace is logged as well.
	            String eventMessage = MessageFormat.format(
	            		MESSAGES.getString("LOG_THROW"),
	                    new Object[] {e.getClass().getName()});
	            // Passing source class and method explicitly makes the record name the creating
	            // frame, not this utility.
	            logger.logrb(level, packageClassName, methodName, (String) null,
	                    eventMessage, e);
            }
       }
    }


    /**
     * Log the specified {@link Throwable} at the specified {@link Level}
     * identifying the calling class and method.
     * <p>
     * This method should be called for any {@link Throwable} that is caught
     * but not immediately rethrown or used asynchronously. Typically this is
	 * in a <code>catch</code> block.
     * </p>
     * @param e the exception to log. If null, no call is made to the
	 * 	Java Logging Facility (ie nothing is logged).
     * @param level the Logging Level to be used for the log entry. If null
	 * 	the value {@link Level#INFO} is used.
     */
    public static void logCatch(Throwable e, Level level) {
        /*
         * If no Throwable, then that rather defeats the purpose of the call.
         * No check is made on level as the Log Manager may be set to 
         * not log the particular level used here.
         */
        if (e != null) {
            /*
             * Construct the log message.
             * Frame 1 is the caller of this method.
             */
            StackTrace callingStackElements = new StackTrace();
            // StackTrace drops its own frames, so frame 0 is logCatch itself. Index 0 would name
            // this utility instead of the catching code.
            String packageClassName = callingStackElements
            		.getElementClassName(1, UNKNOWN_NAME);
            String methodName =
            		callingStackElements.getElementMethodName(1, UNKNOWN_NAME);
            // A caller class that cannot be loaded, or the "unknown" placeholder, yields the
            // fallback logger.
            Logger logger = getLoggerForClassName(packageClassName);
            /*
             * Use INFO if the level is not specified in the arguments.
             */
            if (level == null) {
            	level = Level.INFO;
            }
            /*
             * Log the event.
             * It is important to check if the level will be logged so that an
             * error with the log message format will not itself throw an
             * Exception.
             */
            if (logger.isLoggable(level)) {
	            // {0} is the method, {1} the class and {2} e.toString(). Unlike logThrow, the
	            // Throwable is not attached, so no stack trace is logged.
	            String eventMessage = MessageFormat.format(
	            		MESSAGES.getString("LOG_CATCH"),
	                    new Object[] {methodName, packageClassName,
	                    		e.toString()});
	            // Explicit source class and method make the record name the catching frame rather
	            // than this utility.
	            logger.logrb(level, packageClassName, methodName, null,
	                    eventMessage);
            }
        }
    }


    
    /**
     * Return an appropriate logger for the specified class name.
     * @param packageClassName the name of the class for which a logger is 
     *  required. This must be the package and the class name, not just the
     *  class name. If this is null, empty or unknown, then the Logger for this
     *  class is used.
     * @return the defined Logger or the logger for this class if none is
     *  defined.
     */
    static Logger getLoggerForClassName(String packageClassName) {
        // Starting from the fallback means every path, including a skipped lookup, returns a
        // non-null logger.
        Logger logger = LOGGER;
        // The "unknown" default supplied by the logging methods is a placeholder, so it is never
        // passed to Class.forName.
        boolean isOKPackageClass = (packageClassName != null)
        		&& (packageClassName.length() > 0)
        		&& (!packageClassName.equals(UNKNOWN_NAME));
        if (isOKPackageClass) {
            try {
                // Class.forName also initialises the class. An initialiser failure arrives as
                // ExceptionInInitializerError, a LinkageError, and is caught below.
                Class<?> clazz = Class.forName(packageClassName);
                // IllegalStateException from this call is not caught here and reaches the caller.
                logger = getDefaultLoggerForClass(clazz);
        		/*
        		 * Throw a selection of possible Exceptions for testing.
        		 */
        		TestUtilities.allowTestingOfSpecifiedThrowable(1, 
        				new ExceptionInInitializerError());
        		TestUtilities.allowTestingOfSpecifiedThrowable(2, 
        				new LinkageError());
            } catch (ClassNotFoundException e) {
            	/*
                 * Cannot find the class. Use this class's logger.
                 */
                logger = LOGGER;
            } catch (LinkageError e) {
            	/*
                 * Cannot load the class. Use this class's logger.
                 */
                logger = LOGGER;
            }
        }
        // Never null: either the class's logger or the fallback.
        return logger;
    }

    
    
    /**
     * Return the default {@link Logger} for the specified class.
     * @param owningClass the {@link Class} whose default {@link Logger} is to be
     * 		obtained.
     * @return the default {@link Logger} for the specified {@link Class}.
     * @throws NullArgumentException if <code>owningClass</code> is null.
     * @throws IllegalStateException if there is a problem obtaining the 
     * 		{@link Logger} for the specified class.
     */
    public static Logger getDefaultLoggerForClass(Class<?> owningClass) {
    	/*
    	 * Check the argument.
    	 */
        if (owningClass == null) {
            // Reported as an IllegalArgumentException subclass rather than NullPointerException.
            throw new NullArgumentException("owningClass");
        }
    	/*
    	 * Obtain the Logger
    	 */
        String ownerClassPackage = owningClass.getPackage().getName();
        // The full class name is the logger name, so loggers follow the package hierarchy.
        String ownerClassName = owningClass.getName();
        Logger logger;
		try {
			// Only classes under com.solvadex. get a localising bundle named after their package.
			// For example, com.solvadex.obcommon.core gives
			// com.solvadex.obcommon.core.LogMessages. Other classes get a logger with no bundle.
			if (ownerClassPackage.startsWith(OPENBRACE_PACKAGE_PREFIX)) {
	            String messagesBundleBaseName = ownerClassPackage 
            			+ ".LogMessages";
	            logger = Logger.getLogger(ownerClassName, 
	            		messagesBundleBaseName);
	        } else {
	            logger = Logger.getLogger(ownerClassName);
	        }
		} catch (IllegalArgumentException e) {
			// Logger.getLogger throws IllegalArgumentException when the logger already has a
			// different bundle. The original is kept as the cause. A MissingResourceException for
			// an absent bundle is not caught.
			throw new IllegalStateException(e);
		}
        return logger;
    }
    
}
