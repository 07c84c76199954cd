package com.solvadex.obcommon.core;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Wrapper for a {@link ResourceBundle} that adds exception-handling and
 * debugging support to the retrieval of messages.
 * <p>
 * Every exception thrown by this class is first logged via
 * {@link LoggingUtilities#logThrow(Throwable, Level)}.
 * </p>
 */
public class ResourceBundleMessagesWrapper {
    public static int count;

    /**
     * The Message wrapper.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            getDefaultInstanceForClass(ResourceBundleMessagesWrapper.class);


    /**
     * The wrapped resource bundle.
     */
    private final ResourceBundle bundle;


    /**
     * Construct a new instance that wraps the specified resource bundle
     * @param bundle the resource bundle to be wrapped.
     */
    public ResourceBundleMessagesWrapper(ResourceBundle bundle) {
        // Rejected here so getResourceBundle() can promise a non-null value to every method.
        if (bundle == null) {
            NullArgumentException e = new NullArgumentException("bundle");
            // Logged at FINE before throwing, as every exception thrown by this class is.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.bundle = bundle;
    }


    /**
     * Return the default {@link ResourceBundleMessagesWrapper} for the
     * specified {@link Class}.
     * @param owningClass the {@link Class} whose default
     *     {@link ResourceBundleMessagesWrapper} is to be obtained.
     * @return the default {@link ResourceBundleMessagesWrapper} for the
     * 	specified {@link Class}. This will never be null.
     * @throws NullArgumentException if <code>owningClass</code> is null.
     * @throws MissingResourceException if there is a problem obtaining the
     * 	{@link ResourceBundle} for this class. If the MissingResourceException
     * 	is thrown, then the expected {@link ResourceBundle} for the class:
     * 	resource bundle name:
     * 	<blockquote><i>(package name of class)</i>.Messages</blockquote>
     * 	was probably unavailable (ie not found in the paths on the classpath).
     */
    public static ResourceBundleMessagesWrapper getDefaultInstanceForClass(
            Class<?> owningClass) {
    	/*
    	 * Check the argument.
    	 */
    	if (owningClass == null) {
    		NullArgumentException e =
    				new NullArgumentException("owningClass");
    		LoggingUtilities.logThrow(e, Level.FINE);
    		throw e;
    	}
    	/*
    	 * Obtain the resource bundle.
    	 */
    	String owningClassPackage = owningClass.getPackage().getName();
    	// For example, a class in com.solvadex.obcommon.core gets the base name
    	// com.solvadex.obcommon.core.Messages.
    	String resourceBundleName = owningClassPackage + ".Messages";
    	ResourceBundle bundle;
    	try {
    		// Uses the owning class's loader, so the bundle is searched where that class was
    		// loaded from rather than where the caller was.
    		bundle = ResourceBundle.getBundle(resourceBundleName, 
    				Locale.getDefault(), owningClass.getClassLoader());
		} catch (MissingResourceException e) {
	        // Logged, then rethrown unchanged, so callers still see the original
	        // MissingResourceException.
	        LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
    	/*
    	 * Return the wrapped resource bundle
    	 */
        return new ResourceBundleMessagesWrapper(bundle);
    }


    /**
     * As this is the fundamental object of the wrapper class, toString is
     * overridden to include the detailed toString of the wrapped resource
     * bundle. The overridden implementation returns a String the same as
     * <blockquote>
     * super.toString() + <code>&quot;(&quot;</code> +
     * getResourceBundle().toString() + <code>&quot;)&quot;</code>
     * </blockquote>
     * @return the overridden {@link String} implementation as documented.
     *     This will never be null.
     */
    @Override
    public String toString() {
        // Never null, because the constructor guarantees a non-null bundle.
        return super.toString()
                + "("
                + getResourceBundle().toString()
                + ")";
    }


    /**
     * Return the wrapped {@link ResourceBundle}.
     * @return the wrapped {@link ResourceBundle}. This will never
     *     be null.
     */
    public ResourceBundle getResourceBundle() {
        return bundle;
    }


    /**
     * Return a (String) message from {@link #bundle} for the specified
     * key, formatted with the specified message arguments.
     * <p>
     * <i>Design Note:</i> A major purpose of the wrapper around
     * {@link ResourceBundle} is to wrap some null checking code around
     * the call to {@link ResourceBundle#getObject(String)}. This way there
     * is only one place that has the checking code.
     * </p>
     * @param key the key for the message in the wrapped resource bundle. May
     *     not be null.
     * @param messageArguments the arguments for the message. May not be null.
     * @return the retrieved resource bundle message for the specified
     *     key. This will never be null.
     * @throws NullArgumentException if key or messageArguments is null.
     * @throws MissingResourceException if the code and resource bundle are not
     *     properly aligned (ie the object retrieved from the resource bundle
     *     is missing, null or a blank String).
     * @throws ClassCastException if the code and resource bundle are not
     *     properly aligned (ie the object retrieved from the resource bundle
     *     for key is not a String). Specifically java.util.ResourceBundle can
     *     return any object, not just a String.
     */
    public String getMessage(String key, Object... messageArguments) {
        if (key == null) {
            NullArgumentException e = new NullArgumentException("key");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (messageArguments == null) {
            NullArgumentException e =
                    new NullArgumentException("messageArguments");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // getObject rather than getString lets a non-String value reach checkMessagePattern and
        // its logged ClassCastException. An absent key throws MissingResourceException here, and
        // that one is not logged.
        Object messageObject = getResourceBundle().getObject(key);
        // This must run before the cast below. It guarantees a non-blank String.
        checkMessagePattern(messageObject, key);
        // Arguments fill {0}, {1}, … in order. A placeholder with no argument is left as written,
        // and single quotes in the pattern act as MessageFormat quoting.
        return 
        		MessageFormat.format((String) messageObject, messageArguments);
    }


    /**
     * Checks the resource bundle message pattern exists, is a String and
     * is not blank.
     * <p>
     * Logs a message and throws an exception if there is a problem.
     * </p>
     * @param messagePattern the {@link Object} to be checked. If null, this
     *   is logged and an exception thrown. If not a string, this is logged and
     *   an exception thrown. If it is a blank string, this is logged and an
     *   exception thrown.
     * @param key the key that was used with {@link #getMessage(String, Object...)} 
     *   to generate the messagePattern object. May be null. This is used only 
     *   when an exception is thrown.
     * @throws MissingResourceException if the messagePattern object is null
     *   or a blank String. If this is thrown then the code and resource
     *   bundle are not properly aligned.
     * @throws ClassCastException if the messagePattern object is not a String. 
	 */
	protected void checkMessagePattern(Object messagePattern, String key) {
    	// The runtime bundle class name goes into the exception, not the base name.
    	String bundleClassName = getResourceBundle().getClass().getName();
        // Quoting distinguishes a key from null: key abc gives "\"abc\"", while a null key gives
        // the bare text null.
        String keyCaption = ((key == null) ? "null" : ("\"" + key + "\""));
        // Null message pattern.
		if (messagePattern == null) {
			/*
			 * Write a log entry and create and throw a MissingResourceException.
			 */
			String message = MESSAGES.getMessage("MISSING_RESOURCE_EXCEPTION",
					bundleClassName, keyCaption);
	        // key is passed as given, possibly null.
	        MissingResourceException e = new MissingResourceException(
	        			message, bundleClassName, key);
	        LoggingUtilities.logThrow(e, Level.FINE);
	        throw e;
		}
        // Messages cannot be anything other than Strings. 
		if (!(messagePattern instanceof String)) {
			// Reported as ClassCastException, matching what the cast in getMessage would raise,
			// but with bundle and key details.
			String message = MESSAGES.getMessage("NON_STRING_RESOURCE_EXCEPTION",
					bundleClassName, keyCaption);
			ClassCastException e = new ClassCastException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		String messagePatternString = (String) messagePattern;
		// Starts true so an empty pattern, which the loop never enters, counts as blank.
		boolean isBlank = true;
		/*
		 * Check that at least one code point is not white space.
		 */
		for (int charPos = 0; charPos < messagePatternString.length(); ) {
		    // Stepping by code point keeps surrogate pairs whole. A supplementary character
		    // advances charPos by 2.
		    int codepoint = messagePatternString.codePointAt(charPos);
			// Character.isWhitespace excludes non-breaking spaces, so a pattern of only U+00A0
			// counts as non-blank.
			if (!Character.isWhitespace(codepoint)) {
				isBlank = false;
				break;
		    }
			charPos += Character.charCount(codepoint);
        }
		if (isBlank) {
			/*
			 * Blank or zero length String message pattern.
			 * Write a log entry and create and throw a MissingResourceException.
			 */
			String message = MESSAGES.getMessage("BLANK_STRING_RESOURCE_EXCEPTION",
					bundleClassName, keyCaption);
			// Blank and zero-length patterns are reported like a missing resource, not a format
			// error.
			MissingResourceException e = new MissingResourceException(
        			message, bundleClassName, key);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
        }
	}
}
