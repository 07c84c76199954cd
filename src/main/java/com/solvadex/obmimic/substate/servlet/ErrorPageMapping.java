package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.InvalidRelativePathException;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.http.HttpStatusCodeUtilities;

import java.util.logging.Level;

/**
 * Represents an error page mapping.
 * <p>
 * Each instance maps either an error code or an exception type (never both)
 * to the location of an error page.
 * </p>
 * @see ErrorPageMappings
 * @see AbstractMimicState
 */
public class ErrorPageMapping
extends AbstractMimicState {

    //--------------------------------------------------------------------------
    // Private constants
    //--------------------------------------------------------------------------

    /**
     * Access to the messages in property files.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
	    ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ErrorPageMapping.class);

    //--------------------------------------------------------------------------
    // Public constants
    //--------------------------------------------------------------------------

    /**
     * The default error code used by the no-argument constructor.
     */
    public static final Integer DEFAULT_ERROR_CODE = 500;

    /**
     * The default location used by the no-argument constructor.
     */
    public static final String DEFAULT_ERROR_PAGE_LOCATION = "/default-error-page.html";

    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------

    /**
     * The error code for which this mapping maps to a location,
     * or {@code null} if it is a mapping for an exception type.
     */
    private Integer errorCode;

    /**
     * The exception type for which this mapping maps to a location,
     * or {@code null} if it is a mapping for an error code.
     */
    private Class<? extends Throwable> exceptionType;

    /**
     * The location for a mapping, either for an error code or an exception type.
     */
    private String location;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    /**
     * Create a mapping to the default location for the default error code.
     * <p>
     * The error code is {@link #DEFAULT_ERROR_CODE}.
     * The location is {@link #DEFAULT_ERROR_PAGE_LOCATION}.
     * </p>
     */
    public ErrorPageMapping() {
	// The defaults must pass the constructor's own checks: 500 has to be a valid code and the
	// location a valid relative path.
	this(DEFAULT_ERROR_CODE, null, DEFAULT_ERROR_PAGE_LOCATION);
    }

    /**
     * Create a mapping to a location for an error code or exception type.
     * <p>
     * Exactly one of <em>{@code errorCode}</em> and <em>{@code exceptionType}</em>
     * must be specified (that is, not {@code null}). A specified error code must be
     * valid according to {@link HttpStatusCodeUtilities}.
     * </p><p>
     * <em>{@code location}</em> must always be specified and must be a valid
     * relative path.
     * </p>
     * @param errorCode
     * Error code, or {@code null} if a mapping for an exception type is being
     * created.
     * @param exceptionType
     * Exception type, or {@code null} if a mapping for an error code is being
     * created.
     * @param location
     * Location of the error page.
     * @throws IllegalArgumentException
     * If <em>{@code errorCode}</em> and <em>{@code exceptionType}</em>
     * are both {@code null} or both not {@code null}, or if <em>{@code errorCode}</em> is
     * specified but is not valid.
     * @throws NullArgumentException
     * If {@code location} is {@code null} (see {@link NullArgumentException} for
     * details). This check is done after the checks of
     * <em>{@code errorCode}</em> and <em>{@code exceptionType}</em>.
     * @throws InvalidRelativePathException
     * If {@code location} is not a valid relative path.
     */
    public ErrorPageMapping(Integer errorCode,
	    Class<? extends Throwable> exceptionType, String location) {

	// The mapping invariant is exactly one of errorCode and exceptionType being non-null. Every
	// constructor and setter keeps it.
	if ((errorCode == null) && (exceptionType == null)) {
	    String message = MESSAGES.getMessage(
		    "ERROR_PAGE_MAPPING_WITH_NEITHER_ERROR_CODE_NOR_EXCEPTION");
	    IllegalArgumentException e = new IllegalArgumentException(message);
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	} else if ((errorCode != null) && (exceptionType != null)) {
	    String message = MESSAGES.getMessage(
		    "ERROR_PAGE_MAPPING_WITH_BOTH_ERROR_CODE_AND_EXCEPTION",
		    errorCode,
		    ClassUtilities.getClassName(exceptionType));
	    IllegalArgumentException e = new IllegalArgumentException(message);
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	} else if ((errorCode != null) && (!HttpStatusCodeUtilities.isValidCode(errorCode))) {
	    String message = MESSAGES.getMessage(
		    "ERROR_PAGE_MAPPING_WITH_INVALID_ERROR_CODE",
		    errorCode);
	    IllegalArgumentException e = new IllegalArgumentException(message);
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// The location is checked after the code/type checks, so a call with both wrong reports the
	// code/type problem.
	if (location == null) {
	    NullArgumentException e = new NullArgumentException("location");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	} else if (!RelativePathUtilities.isValidRelativePath(location)) {
	    String message = MESSAGES.getMessage(
		    "ERROR_PAGE_MAPPING_WITH_INVALID_LOCATION",
		    location);
	    InvalidRelativePathException e = new InvalidRelativePathException(message);
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// Fields are assigned only after every check passes, so a failed construction leaves no
	// partial state.
	this.errorCode = errorCode;
	this.exceptionType = exceptionType;
	this.location = location;
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Reset this mapping.
     * <p>
     * This instance becomes the equivalent of a <em>newly created</em>
     * instance of this class, by means of {@link #copyFrom(MimicState)}
     * with a new instance of this class as the source.
     * </p>
     */
    public void clear() {
	// The new instance is a 500 error-code mapping to the default location, so a cleared mapping
	// is still a valid one.
	this.copyFrom(new ErrorPageMapping());
    }

    //--------------------------------------------------------------------------
    // Public methods that override methods in the superclass
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * <p>
     * This instance gets <em>{@code source}</em>'s error code,
     * exception type and location.
     * </p>
     * @see #clear()
     */
    @Override public void copyFrom(MimicState source) {
	// Validation runs even for a self-copy here, unlike Attributes, so a bad argument is always
	// reported.
	validateCopyFromArgument(source);
	if (source != this) {
	    super.copyFrom(source);
	    ErrorPageMapping sourcePage =
		    ClassUtilities.castKnownInstance(ErrorPageMapping.class, source);
	    // Copying all three fields together preserves the exactly-one invariant from the source.
	    this.errorCode = sourcePage.getErrorCode();
	    this.exceptionType = sourcePage.getExceptionType();
	    this.location = sourcePage.getLocation();
	}
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation compares the superclass using its implementation
     * then compares the error code, exception type, and location.
     * </p>
     */
    @Override protected boolean internalEquals(Object other) {
	if (!super.internalEquals(other)) return false;
	ErrorPageMapping that = (ErrorPageMapping)other;

	if (!ObjectUtilities.equals(this.errorCode, that.errorCode)) return false;
	if (!ObjectUtilities.equals(this.exceptionType, that.exceptionType)) return false;
	// The location is never null after construction or setLocation, so equals is called directly.
	if (!this.location.equals(that.location)) return false;
	return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation uses a standard hash code calculation based on the
     * superclass's hash code and the error code, exception type, and location.
     * </p>
     */
    @Override public int hashCode() {
	return ObjectUtilities.calculateStandardHashCode(
		super.hashCode(), errorCode, exceptionType, location);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation shows the superclass's representation
     * followed by the error code or exception type, and the location:
     * </p>
     * <pre>
     * ...{ error-code=501, location="/error.html" }
     * </pre>
     * <p>
     * or, for an exception type mapping:
     * </p>
     * <pre>
     * ...{ exception-type=java.io.EOFException, location="/error.html" }
     * </pre>
     * @return
     * {@inheritDoc}
     */
    @Override public String toString() {
	StringBuilder fields = new StringBuilder();
	// When the error code is null, the invariant guarantees an exception type is set for the else
	// branch.
	if (this.isMappingForErrorCode()) {
	    fields.append("error-code=");
	    fields.append(getErrorCode());
	} else {
	    fields.append("exception-type=");
	    fields.append(ClassUtilities.getClassName(getExceptionType()));
	}
	fields.append(", location=");
	fields.append("\"");
	fields.append(getLocation());
	fields.append("\"");

	return super.toString() + "{" + TextUtilities.SINGLE_SPACE +
		fields + TextUtilities.SINGLE_SPACE + "}";
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Whether <em>this</em> instance is for
     * an error code rather than an exception type.
     * @return
     * {@code true} if so, or {@code false} if it is for an exception type.
     */
    public boolean isMappingForErrorCode() {
	return (this.getErrorCode() != null);
    }

    /**
     * Set this instance to be for an error code,
     * including setting the required error code of
     * <em>{@code newErrorCode}</em>. The location
     * is not changed.
     * @param newErrorCode
     * Error code.
     * @throws IllegalArgumentException
     * If <em>{@code newErrorCode}</em> is not valid.
     * @throws NullArgumentException
     * If {@code newErrorCode} is {@code null} (see {@link NullArgumentException}
     * for details). This check is done first.
     * @see #setExceptionType(Class)
     */
    public void setErrorCode(Integer newErrorCode) {
	if (newErrorCode == null) {
	    NullArgumentException e = new NullArgumentException("newErrorCode");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	} else if (!HttpStatusCodeUtilities.isValidCode(newErrorCode)) {
	    String message = MESSAGES.getMessage(
		    "ERROR_PAGE_MAPPING_WITH_INVALID_ERROR_CODE",
		    newErrorCode);
	    IllegalArgumentException e = new IllegalArgumentException(message);
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// Clearing the exception type keeps exactly one of the two set; the location is untouched.
	this.errorCode = newErrorCode;
	this.exceptionType = null;
    }

    /**
     * Get the error code for which <em>this</em> instance maps
     * to a location.
     * @return
     * The error code, or {@code null} if <em>this</em>
     * instance is for an exception type rather
     * than an error code.
     */
    public Integer getErrorCode() {
	return errorCode;
    }

    /**
     * Set <em>this</em> instance to be for an exception type,
     * including setting the required exception type of
     * <em>{@code newExceptionType}</em>. The location
     * is not changed.
     * @param newExceptionType
     * Exception type.
     * @throws NullArgumentException
     * If {@code newExceptionType} is {@code null}
     * (see {@link NullArgumentException} for details).
     * @see #setErrorCode(Integer)
     */
    public void setExceptionType(Class<? extends Throwable> newExceptionType) {
	if (newExceptionType == null) {
	    NullArgumentException e = new NullArgumentException("newExceptionType");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// This mirrors setErrorCode: switching kind discards the other key. No validity check beyond
	// null is applied.
	this.errorCode = null;
	this.exceptionType = newExceptionType;
    }

    /**
     * Get the exception type for which <em>this</em> instance maps
     * to a location.
     * @return
     * The exception type, or {@code null} if <em>this</em>
     * instance is for an error code rather
     * than an exception type.
     */
    public Class<? extends Throwable> getExceptionType() {
	return exceptionType;
    }

    /**
     * Set <em>this</em> instance's error page location.
     * @param newLocation
     * New location.
     * @throws NullArgumentException
     * If {@code newLocation} is {@code null} (see {@link NullArgumentException} for
     * details). This check is done first.
     * @throws InvalidRelativePathException
     * If <em>{@code newLocation}</em> is not a valid relative path.
     */
    public void setLocation(String newLocation) {
	if (newLocation == null) {
	    NullArgumentException e = new NullArgumentException("newLocation");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	} else if (!RelativePathUtilities.isValidRelativePath(newLocation)) {
	    String message = MESSAGES.getMessage(
		    "ERROR_PAGE_MAPPING_WITH_INVALID_LOCATION",
		    newLocation);
	    InvalidRelativePathException e = new InvalidRelativePathException(message);
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	this.location = newLocation;
    }

    /**
     * Get the location of <em>this</em> error page.
     * @return
     * The location.
     */
    public String getLocation() {
	return location;
    }
}
