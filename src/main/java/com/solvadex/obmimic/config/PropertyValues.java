package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.SimpleDateParser;

import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Constants and methods for interpreting property values.
 */
public final class PropertyValues {
	
	/** A property value that explicitly specifies that something is absent. */
	public static final String EXPLICITLY_ABSENT = "ABSENT";
	
	/** A property value that evaluates to <code>true</code> for boolean-valued
	 * properties. */
	public static final String TRUE = "TRUE";
	
	/** A property value that evaluates to <code>false</code> for boolean-valued
	 * properties. */
	public static final String FALSE = "FALSE";
	
	
	/** The size of an <i>ID property</i>. This is the required length of an ID
	 * property's value once leading and trailing whitespace has been removed
	 * (if there was any). An ID property is a property, such as {@link
	 * PropertyNames#LICENCE_ID_PROPERTY_NAME}, whose value must contain exactly this many
	 * characters after trimming. */
	public static final int ID_PROPERTY_LENGTH = 10;
	
	/** The UTC time zone. */
	public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	/** The parser for <i>date properties</i>. A date property's value must be a
	 * date in the {@code "yyyy-MM-dd"} format, and is evaluated in the UTC time
	 * zone. */
	public static final SimpleDateParser DATE_PROPERTY_PARSER =
			new SimpleDateParser("yyyy-MM-dd", UTC);
	
	/** The required length of the <i>date property</i> value (after leading and
	 * trailing whitespace has been removed, if necessary). */
	public static final int DATE_PROPERTY_REQUIRED_LENGTH =
			DATE_PROPERTY_PARSER.getPattern().length();
	
	
	
	/** The resource bundle containing <i>ObMimic</i>'s error message templates. */
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(PropertyValues.class);
	
	/** The <code>PropertyValues</code> class cannot be instantiated. */
	private PropertyValues() {}
	
	
	/** Returns <code>true</code> if and only if the specified property value,
	 * after removing leading and trailing whitespace, has exactly {@link
	 * PropertyValues#ID_PROPERTY_LENGTH} characters.
	 * 
	 * @param propertyValue the property value being interpreted.
	 * @return <code>true</code> if and only if the specified <code>propertyValue</code>
	 *         argument represents an <i>ID property-length string</i>.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *         <code>null</code>. */
	public static boolean isIdPropertyValid(final String propertyValue) {
		// The same named-null check runs before any trimming, as in every method of this class.
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		// The length is counted after trimming, so " ABCDEFGHIJ " passes while an inner space
		// counts as a character. Only the length is checked, not the content.
		return StringUtilities.trimWhitespaces(propertyValue).length() == ID_PROPERTY_LENGTH;
	}
	
	
	/** Returns <code>true</code> if and only if the specified property value
	 * represents a date property according to the {@linkplain
	 * PropertyValues#DATE_PROPERTY_PARSER date property parser}. Leading and
	 * trailing whitespace in the property value is ignored, and the trimmed value
	 * must have exactly {@link #DATE_PROPERTY_REQUIRED_LENGTH} characters.
	 * 
	 * @param propertyValue the property value being interpreted.
	 * @return <code>true</code> if and only if the specified <code>propertyValue</code>
	 *         argument is a valid date property value.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *         <code>null</code>. */
	public static boolean isDatePropertyValid(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
		// The required length is the pattern length. "yyyy-MM-dd" has 10 characters, so for
		// example "2020-1-5" is rejected before parsing even if the parser might accept it.
		if(trimmed.length() != DATE_PROPERTY_REQUIRED_LENGTH) {
			return false;
		} else {
			return DATE_PROPERTY_PARSER.isValid(trimmed);
		}
	}
	
	
	/** Returns the start of the day denoted by the specified date property, as
	 * {@linkplain SimpleDateParser#parse(String) parsed} from the trimmed
	 * <code>propertyValue</code> in the UTC time zone.
	 * 
	 * @param propertyValue the property's value (which will be trimmed first).
	 * @return the date property value's date.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *         <code>null</code>.
	 * @throws IllegalArgumentException if the <code>propertyValue</code> argument
	 *         is not a {@linkplain #isDatePropertyValid(String) valid date property
	 *         value}. */
	public static Date parseDatePropertyAsStartOfDay(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(!isDatePropertyValid(propertyValue)) {
			final String message = MESSAGES.getMessage("DATE_PROPERTY_VALUE_INVALID",
													propertyValue);
			final IllegalArgumentException e = new IllegalArgumentException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else {
			// The value is trimmed again because isDatePropertyValid only returns a boolean. The
			// parse here should not fail, because the same trimmed text already passed isValid.
			final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
			return DATE_PROPERTY_PARSER.parse(trimmed);
		}
	}
	
	
	/** Returns the last millisecond of the day denoted by the specified date
	 * property. This is the {@linkplain SimpleDateParser#parse(String) parsed date}
	 * of the trimmed <code>propertyValue</code> plus <code>24*60*60*1000 - 1</code>
	 * milliseconds.
	 * 
	 * @param propertyValue the property's value (which will be trimmed first).
	 * @return the last millisecond of the date property value's date.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *         <code>null</code>.
	 * @throws IllegalArgumentException if the <code>propertyValue</code> argument
	 *         is not a {@linkplain #isDatePropertyValid(String) valid date property
	 *         value}. */
	public static Date parseDatePropertyAsEndOfDay(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(!isDatePropertyValid(propertyValue)) {
			final String message = MESSAGES.getMessage("DATE_PROPERTY_VALUE_INVALID",
													propertyValue);
			final IllegalArgumentException e = new IllegalArgumentException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else {
			final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
			final Date date = DATE_PROPERTY_PARSER.parse(trimmed);
			
			// 1000*60*60*24 - 1 = 86,399,999 ms, which is 23:59:59.999 UTC of the same day. The
			// long literals keep the arithmetic in long. The result assumes every day is 24 hours
			// long, which holds in UTC.
			return new Date(date.getTime() + 1000L * 60L * 60L * 24L - 1L);
		}
	}
	
	
	/** Returns <code>true</code> if and only if the specified <i>property value</i>,
	 * after removing leading and trailing whitespace, is non-empty and can be
	 * parsed by {@link Integer#parseInt(String)}.
	 * 
	 * @param propertyValue the property value being interpreted.
	 * @return <code>true</code> if and only if the specified <code>propertyValue</code>
	 *         represents an <code>int</code> value.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *         <code>null</code>. */
	public static boolean isIntPropertyValid(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
		// Integer.parseInt throws on an empty string anyway. This explicit check returns false
		// without building an exception.
		if(trimmed.length() < 1) {
			return false;
		}
		
		try {
			// The parse result is thrown away. Only whether it throws matters, so values out of
			// int range, or containing a decimal point, are invalid.
			Integer.parseInt(trimmed);
			return true;
		} catch(final NumberFormatException e) {
			return false;
		}
	}
	
	
	/** Returns the <code>int</code> value that the specified <i>property value</i>
	 * represents, ignoring leading and trailing whitespace.
	 * 
	 * @param propertyValue the property value being interpreted.
	 * @return the integer value represented by the specified <code>propertyValue</code> argument.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is <code>null</code>.
	 * @throws IllegalArgumentException if the <code>propertyValue</code> argument is not
	 *        a {@linkplain #isIntPropertyValid(String) valid int property value}. */
	public static int parseIntProperty(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(!isIntPropertyValid(propertyValue)) {
			final String message = MESSAGES.getMessage("INT_PROPERTY_VALUE_INVALID",
													propertyValue);
			final IllegalArgumentException e = new IllegalArgumentException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
		// The trimmed value parsed here is the same text that was validated, so no
		// NumberFormatException can escape.
		return Integer.parseInt(trimmed);
	}
	
	
	/** Returns <code>true</code> if and only if the specified <i>property value</i>
	 * is exactly {@linkplain PropertyValues#TRUE TRUE} or {@linkplain PropertyValues#FALSE
	 * FALSE}. Leading and trailing whitespace is ignored; the comparison is
	 * case-sensitive.
	 * 
	 * @param propertyValue the property value being interpreted.
	 * @return <code>true</code> if and only if the specified <code>propertyValue</code>
	 *         parameter's content (after removing leading and trailing whitespace)
	 *         equals <code>"TRUE"</code> or <code>"FALSE"</code>.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *         <code>null</code>. */
	public static boolean isBooleanPropertyValid(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
		// The match is case-sensitive, so "true" or "True" are invalid even though
		// Boolean.parseBoolean would accept them.
		return (trimmed.equals(TRUE) || trimmed.equals(FALSE));
	}
	
	
	/** Returns the <code>boolean</code> value that the specified <i>property value</i>
	 * represents, where the property's value must be {@linkplain PropertyValues#TRUE TRUE}
	 * or {@linkplain PropertyValues#FALSE FALSE}. Leading and trailing whitespace is ignored.
	 * 
	 * @param propertyValue the property value being interpreted.
	 * @return <code>true</code> if and only if the specified <code>propertyValue</code>
	 *       parameter's content (after removing leading and trailing whitespace)
	 *       is <code>"TRUE"</code>.
	 * @throws NullArgumentException if the <code>propertyValue</code> argument is
	 *       <code>null</code>.
	 * @throws IllegalArgumentException if the <code>propertyValue</code> argument is
	 *       not a {@linkplain #isBooleanPropertyValid(String) valid boolean property
	 *       value}. */
	public static boolean parseBooleanProperty(final String propertyValue) {
		if(propertyValue == null) {
			final NullArgumentException e = new NullArgumentException("propertyValue");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} else if(!isBooleanPropertyValid(propertyValue)) {
			final String message = MESSAGES.getMessage("BOOLEAN_PROPERTY_VALUE_INVALID",
													propertyValue);
			final IllegalArgumentException e = new IllegalArgumentException(message);
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		final String trimmed = StringUtilities.trimWhitespaces(propertyValue);
		// Boolean.parseBoolean ignores case, but validation has already limited the value to
		// exactly "TRUE" or "FALSE", so this yields true only for "TRUE".
		return Boolean.parseBoolean(trimmed);
	}
	
}
