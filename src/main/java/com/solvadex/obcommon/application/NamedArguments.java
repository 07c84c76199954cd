package com.solvadex.obcommon.application;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Parses arguments of the form "-name value value -other value" into a read-only map keyed by the
 * upper-cased name, so lookups ignore case.
 */
public class NamedArguments {
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(NamedArguments.class);
	private static final Locale DEFAULT_LOCALE = Locale.getDefault();
	private final Map<String, List<String>> logicalArguments;

	public NamedArguments(String[] args) throws InvalidArgException {
		if (args == null) {
			NullArgumentException e = new NullArgumentException("args");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		// Every element is checked for null first because isName throws on null, and the parse
		// loop must only ever see non-null strings.
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				NullArgumentElementException e = new NullArgumentElementException("args", i);
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			} 
		}

		Map<String, List<String>> model =
				new HashMap<String, List<String>>();

		int argIndex = 0;
		while (argIndex < args.length) {
			String arg = args[argIndex];
			// The first argument must be a name; any value that does not follow a name is rejected
			// rather than skipped.
			if (isName(arg)) {
				String name = arg.substring(1);
				if (StringUtilities.isEmptyOrBlank(name)) {
					InvalidArgException e = new InvalidArgException(
							MESSAGES.getMessage("ARG_NAME_EMPTY_OR_BLANK", argIndex));
					LoggingUtilities.logThrow(e, Level.FINE);
					throw e;
				} 

				// Walks by code point, not char, so supplementary characters are tested whole and
				// a surrogate is never mistaken for a hyphen or whitespace.
				int i = 0;
				while (i < name.length()) {
					int codePoint = name.codePointAt(i);
					if (codePoint == '-') {
						InvalidArgException e = new InvalidArgException(
								MESSAGES.getMessage("ARG_NAME_INCLUDES_HYPHEN", argIndex, name));
						LoggingUtilities.logThrow(e, Level.FINE);
						throw e;
					} 

					if (Character.isWhitespace(codePoint)) {
						InvalidArgException e = new InvalidArgException(
								MESSAGES.getMessage("ARG_NAME_INCLUDES_WHITESPACE",
										argIndex, name));
						LoggingUtilities.logThrow(e, Level.FINE);
						throw e;
					} 

					i += Character.charCount(codePoint);
				}

				// Upper-casing uses the default locale captured at class load; every lookup method
				// uses the same locale, so keys and queries fold identically.
				String key = name.toUpperCase(DEFAULT_LOCALE);
				// Duplicates are detected after case folding, so "-Out" and "-OUT" clash. A name
				// with no values maps to an empty list, not null, so this check still catches it.
				if (model.get(key) != null) {
					InvalidArgException e = new InvalidArgException(
							MESSAGES.getMessage("ARG_NAME_DUPLICATED", argIndex, name));
					LoggingUtilities.logThrow(e, Level.FINE);
					throw e;
				} 
				argIndex++;

				List<String> namedArgumentValues = new ArrayList<String>();
				// Collects values up to the next hyphen-prefixed argument; a value that itself
				// starts with '-' is therefore read as a new name.
				while ((argIndex < args.length) && !isName(args[argIndex])) {
					namedArgumentValues.add(args[argIndex]);
					argIndex++;
				}
				model.put(key, namedArgumentValues);
			} else {
				InvalidArgException e = new InvalidArgException(
						MESSAGES.getMessage("ARG_IS_NOT_NAME", argIndex, arg));
				LoggingUtilities.logThrow(e, Level.FINE);
				throw e;
			} 
		}

		logicalArguments = Collections.unmodifiableMap(model);
	}

	/**
	 * <p>Test whether an argument is a <em>name</em>.</p>
	 *
	 * <p>An argument is a <em>name</em> if it has the format of an argument name, i.e.
	 * it is a string which begins with '-' (a <em>hyphen</em> character). This method
	 * does <em>not</em> check that there is text following the initial '-', so names
	 * such as "-" and "- " are considered valid names by this method.</p>
	 *
	 * <p>In most cases it is simpler to use an instance of the
	 * {@link NamedArguments} class, as it will perform all necessary validity
	 * checks.</p>
	 *
	 * @param arg the arg to be checked.
	 *
	 * @return <code>true</code> if <tt>arg</tt> is a <em>name</em>; otherwise,
	 * <code>false</code>. Note that <em>name</em> arguments are case-insensitive.
	 *
	 * @exception NullArgumentException if <tt>arg</tt> is <code>null</code>.
	 */
	protected boolean isName(String arg) {
		if (arg == null) {
			NullArgumentException e = new NullArgumentException("arg");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		return arg.length() > 0 && arg.codePointAt(0) == '-';
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "(" + logicalArguments.toString() + ")";
	}

	public int getNumberOfArguments() {
		return logicalArguments.size();
	}

	public Set<String> getArgumentNames() {
		// Returns a copy, so changes made by the caller do not touch the parsed arguments; the
		// names come back upper-cased.
		return new HashSet<String>(logicalArguments.keySet());
	}

	public boolean isArgumentPresent(String name) {
		if (name == null) {
			NullArgumentException e = new NullArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(name)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		return logicalArguments.containsKey(name.toUpperCase(DEFAULT_LOCALE));
	}

	public int getNumberOfValues(String name) {
		if (name == null) {
			NullArgumentException e = new NullArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(name)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		List<String> namedArgumentValues = logicalArguments.get(name.toUpperCase(DEFAULT_LOCALE));
		if (namedArgumentValues == null) {
			return 0;
		} else {
			return namedArgumentValues.size();
		} 
	}

	public String getArgumentValue(String name) {
		if (name == null) {
			NullArgumentException e = new NullArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(name)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		List<String> namedArgumentValues = logicalArguments.get(name.toUpperCase(DEFAULT_LOCALE));
		// Null means either the name was absent or it was given with no values; use
		// isArgumentPresent to tell these apart.
		if ((namedArgumentValues == null) || namedArgumentValues.isEmpty()) {
			return null;
		} else {
			return namedArgumentValues.get(0);
		} 
	}

	public String[] getArgumentValuesArray(String name) {
		if (name == null) {
			NullArgumentException e = new NullArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(name)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException("name");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		List<String> namedArgumentValues = logicalArguments.get(name.toUpperCase(DEFAULT_LOCALE));
		if (namedArgumentValues == null) {
			// An absent name yields an empty array, never null, as does a name given with no
			// values.
			return new String[0];
		} else {
			return namedArgumentValues.toArray(
					new String[namedArgumentValues.size()]);
		} 
	}
}
