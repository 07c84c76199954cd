package com.solvadex.obcommon.beans;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.beans.Introspector;
import java.util.logging.Level;

/**
 * Static helpers for JavaBeans setter names; not instantiable.
 */
public final class BeanUtilities {
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(BeanUtilities.class);
	public static final String SETTER_METHOD_PREFIX = "set";

	private BeanUtilities() { }

	public static String getPropertyNameFromSetterMethodName(String methodName) {
		if (methodName == null) {
			NullArgumentException e = new NullArgumentException("methodName");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(methodName)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException("methodName");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (!BeanUtilities.isValidSetterMethodName(methodName)) {
			IllegalArgumentException e = new IllegalArgumentException(
					MESSAGES.getMessage("NOT_SETTER_METHOD", methodName));
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		// The "set" prefix is removed and Introspector.decapitalize applied, e.g. "setName" gives
		// "name", while "setURL" stays "URL" because its first two letters are both upper case.
		return Introspector.decapitalize(methodName.substring(SETTER_METHOD_PREFIX.length()));
	}

	// NOTE: This method assumes that the set prefix is in lowercase. It also assumes that
	// a valid property name must start with a Unicode uppercase character.
	public static boolean isValidSetterMethodName(String methodName) {
		if (methodName == null) {
			NullArgumentException e = new NullArgumentException("methodName");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(methodName)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException("methodName");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (!methodName.startsWith(SETTER_METHOD_PREFIX)) {
			return false;
		} 

		// "set" alone has no property part, so a name must be longer than the prefix.
		if (methodName.length() <= SETTER_METHOD_PREFIX.length()) {
			return false;
		} 

		// Assert: The 'set' prefix is present. There is at least one character after
		// the 'set' prefix. So, now check the initial character after 'set'.
		int initialCharCodePoint = methodName.codePointAt(SETTER_METHOD_PREFIX.length());
		// Tested by code point so that an upper-case supplementary character after "set" is
		// accepted.
		if (!Character.isUpperCase(initialCharCodePoint)) {
			return false;
		} 

		return true;
	}
}
