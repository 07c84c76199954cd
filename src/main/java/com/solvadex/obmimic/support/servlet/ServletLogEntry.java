package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;

/**
 * An object representing a servlet log entry, consisting of a message and
 * an optional throwable.
 */
public class ServletLogEntry {
	
	private final String message;
	private final Throwable throwable;
	
	/**
	 * Creates a new <code>ServletLogEntry</code> object for the specified
	 * message.
	 * 
	 * @param message the message string.  Can be null.
	 * 
	 * @see #ServletLogEntry(String, Throwable)
	 */
	public ServletLogEntry(String message) {
		this(message, null);
	}
	
	/**
	 * Creates a new <code>ServletLogEntry</code> object for the specified
	 * message and throwable.
	 * 
	 * @param message the message string.  Can be null.
	 * 
	 * @param throwable the throwable.  Can be null.
	 * 
	 * @see #ServletLogEntry(String)
	 */
	public ServletLogEntry(String message, Throwable throwable) {
		this.message = message;
		this.throwable = throwable;
	}

	/**
	 * Returns the message string.
	 * 
	 * @return the message string.  Can be null.
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Returns the throwable.
	 * 
	 * @return the throwable.  Can be null.
	 */
	public Throwable getThrowable() {
		return throwable;
	}
	
	
	/**
	 * Returns true if other is of the same class, has an equal message and
	 * refers to the same throwable instance.
	 */
	@Override
	public boolean equals(Object other) {
		// Equality uses an equal message but the same throwable instance, since Throwable does not
		// override equals.
		if (other == this) { return true; }
		if (other == null) { return false; }
		if (other.getClass() != getClass()) { return false; }
		
		ServletLogEntry that = (ServletLogEntry) other;
		if (!ObjectUtilities.equals(this.message, that.message)) { return false; }
		// Identity comparison here stays consistent with hashCode, because Throwable's hashCode is
		// identity-based.
		if (this.throwable != that.throwable) { return false; }
		return true;
	}
	
	@Override
	public int hashCode() {
		return ObjectUtilities.calculateStandardHashCode(0,
				message, throwable);
	}
	
	
	/**
	 * Returns {@link Object#toString()} + "(" +
	 * <code>"</code> + {@link #getMessage()} + <code>"</code> + "," + {@link
	 * TextUtilities#SINGLE_SPACE} +
	 * {@link ClassUtilities#getClassName(Class)} of the throwable's class + ")",
	 * or if the corresponding value is null then the string "null" is used for
	 * that value.
	 */
	@Override
	public String toString() {
		String messageString;
		if (getMessage() == null) {
			messageString = "null";
		} else {
			// Quotes tell a null message apart from the literal text "null".
			messageString = "\"" + getMessage() + "\"";
		}
		
		String throwableString;
		if (getThrowable() == null) {
			throwableString = "null";
		} else {
			throwableString = ClassUtilities.getClassName(getThrowable().getClass());
		}
		
		// super.toString() is Object's class-and-hash form, not ObjectUtilities.getObjectToString
		// as the event classes use.
		return super.toString() + "(" +
				messageString + "," + TextUtilities.SINGLE_SPACE +
				throwableString + ")";
	}

}
