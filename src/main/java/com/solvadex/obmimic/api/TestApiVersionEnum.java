package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.EnumSet;
import java.util.logging.Level;

/**
 * <p>The versions of the test API, as used for {@link ApiEnum#TEST}: a synthetic API for testing the
 * handling of API versions, element statuses and licensing without depending on a real API.</p>
 */
public enum TestApiVersionEnum {
    
    /** Test version 1.0 (valid, but not supported). */
    TEST_1_0(1, 0, null),
    
    /** Test version 2.0. */
    TEST_2_0(2, 0, null),
    
    /** Test version 2.1. */
    TEST_2_1(2, 1, null),
    
    /** Test version 3.0 (valid, but not supported). */
    TEST_3_0(3, 0, null);
    
    /** The message resource for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(TestApiVersionEnum.class);
    
    // Instance variables.
    // -------------------
    
    /** The major version number. */
    private int majorVersion;
    
    /** The minor version number. */
    private int minorVersion;
    
    /** The version qualifier, or {@code null} if there is no qualifier */
    private String versionQualifier;
    
    // Constructors.
    // -------------
    
    /**
     * <p>Creates a new element with the specified major and minor version numbers and optional
     * version qualifier.</p>
     *  
     * @param majorVersion the major version number.
     * @param minorVersion the minor version number.
     * @param versionQualifier the optional version qualifier.
     */
    private TestApiVersionEnum(int majorVersion, int minorVersion, String versionQualifier) {
        // The field values set the toString() form that isValid and parse match against.
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        // No constant has a qualifier, so every toString() is plain "major.minor", such as "2.1".
        this.versionQualifier = versionQualifier;
    }
    
    // Methods.
    // --------
    
    /**
     * Returns the lowest supported version.
     */
    public static TestApiVersionEnum getLowestSupported() {
        // Must not come after getHighestSupported() in declaration order, or EnumSet.range throws.
        return TEST_2_0;
    }
    
    /**
     * Returns the highest supported version.
     */
    public static TestApiVersionEnum getHighestSupported() {
        // Must stay at or after getLowestSupported in declaration order. The supported set is
        // TEST_2_0 and TEST_2_1 only, leaving TEST_1_0 below and TEST_3_0 above it, so both an
        // older and a newer unsupported version exist.
        return TEST_2_1;
    }
    
    /**
     * Returns {@code true} if the specified version number is a supported version.
     * 
     * @throws NullArgumentException if <code>versionNumber</code> is {@code null}.
     * @throws IllegalArgumentException if <code>versionNumber</code> is not a
     *         {@code TestApiVersionEnum}.
     */
    public static boolean isSupported(Enum<?> versionNumber) {
        
        // Checked first, since the getClass call below needs a non-null reference.
        if (versionNumber == null) {
            NullArgumentException e = new NullArgumentException("versionNumber");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // An exact class check. Only TestApiVersionEnum is accepted, so a different enum type
        // throws rather than returning false.
        if (versionNumber.getClass() != TestApiVersionEnum.class) {
            // No constant has a class body. One that did would report an anonymous subclass from
            // getClass() and fail this check.
            String message = MESSAGES.getMessage(
                    "API_IS_SUPPORTED_INVALID_VERSION_NUMBER_TYPE",
                    TestApiVersionEnum.class.getName(), versionNumber.getClass().getName(),
                    versionNumber);
            IllegalArgumentException e = new IllegalArgumentException(message);
            // Logged at FINE before the throw, as with every failure in this class.
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Membership in the range fixed by the lowest and highest bounds, not simply any declared
        // constant.
        return getSupported().contains(versionNumber);
    }
    
    /**
     * Returns the supported versions, from the lowest to the highest supported version.
     */
    public static EnumSet<TestApiVersionEnum> getSupported() {
        // Declaration order is the ordering, so constants must stay declared from oldest to
        // newest.
        return EnumSet.range(getLowestSupported(), getHighestSupported());
    }
    
    /**
     * Returns the default version.
     */
    public static TestApiVersionEnum getDefault() {
        // The lowest supported version, inside the supported range; the servlet enum's default is
        // its highest instead.
        return TEST_2_0;
    }
    
    // Methods (class-specific).
    // -------------------------
    
    /**
     * <p>Returns the major version number for the API version represented by this enum element.
     * 
     * 
     * @return the major version number.
     */
    public int getMajorVersion() {
        return this.majorVersion;
    }
    
    /**
     * <p>Returns the minor version number for the API version represented by this enum element.
     * 
     * 
     * @return the minor version number.
     */
    public int getMinorVersion() {
        return this.minorVersion;
    }
    
    /**
     * <p>Returns the version qualifier for the API version represented by this enum element, or
     * {@code null} if the version has no qualifier.
     * 
     * @return the version qualifier, or {@code null} if no version qualifier applies.
     */
    public String getVersionQualifier() {
        return this.versionQualifier;
    }
    
    // Returns the version as "major.minor", with "-qualifier" appended if there is a qualifier.
    @Override
    public String toString() {
        // The toString() form is the sole key for isValid and parse, so changing it changes which
        // strings are accepted.
        return ApiVersionEnumUtilities.apiVersionNumberToString(
                this.majorVersion, this.minorVersion, this.versionQualifier);
    }
    
    // Methods (versionNumber-specific).
    // ---------------------------------
    
    /**
     * <p>Returns {@code true} if the string representation matches the result of
     * <code>toString()</code> on a member of this enum.</p>
     * 
     * @param stringRepresentation the string representation to find the matching member for.
     * @return whether there is a matching member.
     * @throws NullArgumentException if <code>stringRepresentation</code> is {@code null}.
     * @see #toString()
     */
    public static boolean isValid(String stringRepresentation) {
        
        if (stringRepresentation == null) {
            NullArgumentException e = new NullArgumentException("stringRepresentation");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Every declared constant is searched, including any outside the supported range, so valid
        // does not mean supported.
        TestApiVersionEnum[] javes = TestApiVersionEnum.values();
        
        // Four constants, searched in declaration order.
        for (TestApiVersionEnum jave : javes) {
            
            // An exact, case-sensitive match on "major.minor[-qualifier]".
            if (stringRepresentation.equals(jave.toString())) {
                return true;
            }
        }
        
        // Here "1.0" and "3.0" return true, although isSupported is false for TEST_1_0 and
        // TEST_3_0. "2" and "2.1 " return false.
        return false;
    }
    
    /**
     * <p>Parses a string representation of a version number to find the matching member of this
     * enum.</p>
     * 
     * @param stringRepresentation the string representation to find the matching member for.
     * @return the matching enum member.
     * @throws NullArgumentException if <code>stringRepresentation</code> is {@code null}.
     * @throws UnrecognisedApiVersionNumberException if no member matches
     *         <code>stringRepresentation</code>.
     */
    public static TestApiVersionEnum parse(String stringRepresentation)
            throws UnrecognisedApiVersionNumberException {
        
        if (stringRepresentation == null) {
            NullArgumentException e = new NullArgumentException("stringRepresentation");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // The same matching as isValid, so isValid(s) is true exactly when parse(s) does not
        // throw.
        for (TestApiVersionEnum jave : TestApiVersionEnum.values()) {
            
            if (stringRepresentation.equals(jave.toString())) {
                // The first match in declaration order wins. The four strings are distinct, so at
                // most one can match.
                return jave;
            }
        }
        
        // Reached only when nothing matched; the exception is logged at FINE before being thrown.
        UnrecognisedApiVersionNumberException e =
                new UnrecognisedApiVersionNumberException(ApiEnum.TEST, stringRepresentation);
        // The exception records ApiEnum.TEST and the rejected string.
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    
}
