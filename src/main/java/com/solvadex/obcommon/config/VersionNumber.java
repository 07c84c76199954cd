package com.solvadex.obcommon.config;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable parsed version: either "major.minor-beta-N" with N of at least 1, or "major.minor.FFF"
 * with exactly three fix-level digits. Major and minor take no leading zeros.
 */
public class VersionNumber {
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(VersionNumber.class);
	private static final String MAJOR_MINOR_REGEX_PATTERN =
			"(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)";
	private static final String BETA_NUMBER_REGEX_PATTERN = "\\-beta\\-([1-9][0-9]*)";
	private static final String FIX_LEVEL_REGEX_PATTERN = "\\.([0-9][0-9][0-9])";
	private static final Pattern BETA_REGEX_PATTERN = Pattern.compile(
			MAJOR_MINOR_REGEX_PATTERN + BETA_NUMBER_REGEX_PATTERN);
	private static final Pattern NONBETA_REGEX_PATTERN = Pattern.compile(
			MAJOR_MINOR_REGEX_PATTERN + FIX_LEVEL_REGEX_PATTERN);
	private final int majorVersion;
	private final int minorVersion;
	private final boolean betaRelease;
	private final int betaNumber;
	private final int fixLevel;

	public VersionNumber(String versionNumber) {
		if (versionNumber == null) {
			NullArgumentException e = new NullArgumentException("versionNumber");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(versionNumber)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException(
					"versionNumber");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		Matcher matcher = getMatcher(versionNumber);
		if (matcher.matches()) {
			// Groups 1 and 2 hold only digits here, but a very long number can still exceed int
			// range and make parseInt throw NumberFormatException.
			majorVersion = Integer.parseInt(matcher.group(1));
			minorVersion = Integer.parseInt(matcher.group(2));

			// Group 3 is the beta number or the fix level depending on which pattern matched; the
			// same "beta" test is used here and in getMatcher, so the meaning of group 3 always
			// agrees.
			betaRelease = versionNumber.contains("beta");
			if (betaRelease) {
				betaNumber = Integer.parseInt(matcher.group(3));
				fixLevel = 0;
			} else {
				betaNumber = 0;
				// The fix-level group is always three digits, e.g. "1.2.007" gives 7, so the value
				// lies in 0 to 999.
				fixLevel = Integer.parseInt(matcher.group(3));
			} 
		} else {
			throw new IllegalArgumentException(MESSAGES.getMessage(
					"VERSION_NUMBER_INVALID_SYNTAX", versionNumber,
					this.getClass().getName()));
		} 
	}

	public static boolean isValidVersionNumber(String versionNumber) {
		if (versionNumber == null) {
			NullArgumentException e = new NullArgumentException("versionNumber");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(versionNumber)) {
			// Blank input is reported as invalid rather than thrown as it is in the constructor
			// and in getMatcher.
			return false;
		} 

		return getMatcher(versionNumber).matches();
	}

	protected static Matcher getMatcher(String versionNumber) {
		if (versionNumber == null) {
			NullArgumentException e = new NullArgumentException("versionNumber");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		if (StringUtilities.isEmptyOrBlank(versionNumber)) {
			EmptyStringArgumentException e = new EmptyStringArgumentException(
					"versionNumber");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		} 

		Pattern pattern;
		// Any string containing "beta" is tested only against the beta pattern, so a string such
		// as "1.0.beta" is rejected, not parsed as a fix level.
		if (versionNumber.contains("beta")) {
			pattern = BETA_REGEX_PATTERN;
		} else {
			pattern = NONBETA_REGEX_PATTERN;
		} 

		return pattern.matcher(versionNumber);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other == null) {
			return false;
		} else if (other.getClass() != this.getClass()) {
			return false;
		} 

		VersionNumber otherVersion = (VersionNumber) other;
		if (majorVersion != otherVersion.majorVersion) {
			return false;
		} 

		if (minorVersion != otherVersion.minorVersion) {
			return false;
		} 

		if (betaRelease != otherVersion.betaRelease) {
			return false;
		} 

		// Only the field that matters for the release kind is compared; the other one is always 0,
		// so equal objects still have equal hash codes.
		if (betaRelease) {
			if (betaNumber != otherVersion.betaNumber) {
				return false;
			} 
		} else {
			if (fixLevel != otherVersion.fixLevel) {
				return false;
			} 
		} 

		return true;
	}

	@Override
	public int hashCode() {
		return ObjectUtilities.calculateStandardHashCode(0, majorVersion, minorVersion,
				betaRelease, betaNumber, fixLevel);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(majorVersion);
		buffer.append('.');
		buffer.append(minorVersion);

		if (isBetaRelease()) {
			buffer.append("-beta-");
			buffer.append(betaNumber);
		} else {
			buffer.append('.');
			// Zero-padding to three digits reproduces the parsed form, e.g. fix level 7 prints as
			// "1.2.007", so toString output parses back to an equal object.
			buffer.append(String.format("%03d", fixLevel));
		} 

		return buffer.toString();
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * <p>Returns a value indicating whether the version number represents a beta release.
	 * </p>
	 *
	 * <p>A version number is represented as a String with one of the following specific
	 * formats (using a regex for formal syntax description):</p>
	 * <ul><li>A beta version: <code>(0|[1-9][0-9]*)\.(0|[1-9][0-9]*)\-beta\-([1-9][0-9]*)
	 * </code></li>
	 * <li>A non beta version: <code>(0|[1-9][0-9]*)\.(0|[1-9][0-9]*)\.([0-9][0-9][0-9])
	 * </code></li></ul>
	 *
	 * <p>If this object represents a beta version number, this method returns
	 * <code>true</code>; otherwise, it returns <code>false</code>.</p>
	 *
	 * @return <code>true</code> if this object represents a beta version number; otherwise
	 *        , <code>false</code>.
	 *
	 * @see #getBetaNumber()
	 * @see #getFixLevel()
	 */
	public boolean isBetaRelease() {
		return betaRelease;
	}

	/**
	 * <p>Returns the beta number of a beta release.</p>
	 *
	 * <p>If this object represents a beta version number (i.e. {@link #isBetaRelease()}
	 * returns <code>true</code>), this method returns the beta number (e.g. 3 for
	 * '1.0-beta-3'). Otherwise, it returns 0.</p>
	 *
	 * @return if this object represents a beta version number, the beta number (e.g. 3
	 *        for '1.0-beta-3'); otherwise, 0.
	 *
	 * @see #isBetaRelease()
	 * @see #getMajorVersion()
	 * @see #getMinorVersion()
	 */
	public int getBetaNumber() {
		return isBetaRelease() ? betaNumber : 0;
	}

	/**
	 * <p>Returns the fix level number of a non-beta release.</p>
	 *
	 * <p>If this object does <em>not</em> represent a beta version number (i.e.
	 * {@link #isBetaRelease()} returns <code>false</code>), this method returns the fix
	 * level number (e.g. 3 for '1.0.003'). Otherwise, it returns 0.</p>
	 *
	 * <p>The valid range of values returned by this method is 0 &lt;= fixLevel &lt;=
	 * 999.</p>
	 *
	 * @return if this object does not represent a beta version number, the fix level
	 *        number (e.g. 3 for '1.0.003'); otherwise, 0.
	 *
	 * @see #isBetaRelease()
	 * @see #getMajorVersion()
	 * @see #getMinorVersion()
	 */
	public int getFixLevel() {
		return isBetaRelease() ? 0 : fixLevel;
	}
}
