package com.solvadex.obmimic.api;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.util.EnumSet;
import java.util.logging.Level;

/**
 * <p>The versions of the Servlet API, as used for {@link ApiEnum#SERVLET}, declared from the oldest
 * to the newest.</p>
 */
public enum ServletApiVersionEnum {
    
    /** Version 2.0 of the Servlet API (valid, but not supported). */
    SERVLET_2_0(2, 0, null),
    
    /** Version 2.1 of the Servlet API (valid, but not supported). */
    SERVLET_2_1(2, 1, null),
    
    /** Version 2.2 of the Servlet API (valid, but not supported). */
    SERVLET_2_2(2, 2, null),
    
    /** Version 2.3 of the Servlet API. */
    SERVLET_2_3(2, 3, null),
    
    /** Version 2.4 of the Servlet API. */
    SERVLET_2_4(2, 4, null),
    
    /** Version 2.5 of the Servlet API. */
    SERVLET_2_5(2, 5, null),
    
    /**
     * <p>Version 3.0 of the Servlet API, as partially supported: the pre-3.0 behaviour with the
     * 3.0 changes that do not need the 3.0 API.</p>
     */
    SERVLET_3_0_PARTIAL(3, 0, "partial"),
    
    /** Version 3.0 of the Servlet API. */
    SERVLET_3_0(3, 0, null),
    
    /** Version 3.1 of the Servlet API. */
    SERVLET_3_1(3, 1, null);
    
    /** The message resource for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ServletApiVersionEnum.class);
    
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
    private ServletApiVersionEnum(int majorVersion, int minorVersion, String versionQualifier) {
        // The field values set the toString() form that isValid and parse match against.
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        // Only SERVLET_3_0_PARTIAL has a qualifier. It is what keeps its string apart from
        // SERVLET_3_0's, since both are 3.0.
        this.versionQualifier = versionQualifier;
    }
    
    // Methods.
    // --------
    
    /**
     * Returns the lowest supported version.
     */
    public static ServletApiVersionEnum getLowestSupported() {
        // Must not come after getHighestSupported() in declaration order, or EnumSet.range throws.
        return SERVLET_2_3;
    }
    
    /**
     * Returns the highest supported version.
     */
    public static ServletApiVersionEnum getHighestSupported() {
        // Must stay at or after getLowestSupported in declaration order. The range from 2.3 to 3.1
        // gives six supported constants, including SERVLET_3_0_PARTIAL; 2.0 to 2.2 stay outside
        // it.
        return SERVLET_3_1;
    }
    
    /**
     * Returns {@code true} if the specified version number is a supported version.
     * 
     * @throws NullArgumentException if <code>versionNumber</code> is {@code null}.
     * @throws IllegalArgumentException if <code>versionNumber</code> is not a
     *         {@code ServletApiVersionEnum}.
     */
    public static boolean isSupported(Enum<?> versionNumber) {
        
        // Checked first, as the getClass call below would otherwise throw NullPointerException.
        if (versionNumber == null) {
            NullArgumentException e = new NullArgumentException("versionNumber");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // An exact class check. Only ServletApiVersionEnum is accepted, so a different enum type
        // throws rather than returning false.
        if (versionNumber.getClass() != ServletApiVersionEnum.class) {
            // None of the constants has a class body. One that did would have an anonymous
            // subclass as getClass() and be rejected here.
            String message = MESSAGES.getMessage(
                    "API_IS_SUPPORTED_INVALID_VERSION_NUMBER_TYPE",
                    ServletApiVersionEnum.class.getName(), versionNumber.getClass().getName(),
                    versionNumber);
            IllegalArgumentException e = new IllegalArgumentException(message);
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
    public static EnumSet<ServletApiVersionEnum> getSupported() {
        // Declaration order is the ordering, so constants must stay declared from oldest to
        // newest.
        return EnumSet.range(getLowestSupported(), getHighestSupported());
    }
    
    /**
     * Returns the default version.
     */
    public static ServletApiVersionEnum getDefault() {
        // The level of the servlet library that the build uses, so every mimic method is usable
        // without configuring a version.
        return SERVLET_3_1;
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
        // This string is the only key that isValid and parse match on, so changing its format
        // changes which strings they accept.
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
        ServletApiVersionEnum[] javes = ServletApiVersionEnum.values();
        
        // Nine constants, each tested in declaration order until one matches.
        for (ServletApiVersionEnum jave : javes) {
            
            // An exact, case-sensitive match on "major.minor[-qualifier]".
            if (stringRepresentation.equals(jave.toString())) {
                return true;
            }
        }
        
        // No trimming or case folding is done, so "3.0-PARTIAL", " 3.1" and the empty string all
        // give false.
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
    public static ServletApiVersionEnum parse(String stringRepresentation)
            throws UnrecognisedApiVersionNumberException {
        
        if (stringRepresentation == null) {
            NullArgumentException e = new NullArgumentException("stringRepresentation");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // The same matching as isValid, so isValid(s) is true exactly when parse(s) does not
        // throw.
        for (ServletApiVersionEnum jave : ServletApiVersionEnum.values()) {
            
            if (stringRepresentation.equals(jave.toString())) {
                // The first match in declaration order is returned, so if two constants ever gave
                // the same string the later one could not be parsed.
                return jave;
            }
        }
        
        // Reached only when nothing matched; the exception is logged at FINE before being thrown.
        UnrecognisedApiVersionNumberException e =
                new UnrecognisedApiVersionNumberException(ApiEnum.SERVLET, stringRepresentation);
        // The exception records the API, ApiEnum.SERVLET, and the rejected string.
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    
    // Methods (servlet library on the class path).
    // --------------------------------------------
    
    /**
     * <p>Checks that the Servlet API library on the class path is usable, which needs at least the
     * Servlet 2.3 API (the lowest supported version, which introduced {@code javax.servlet.Filter}).
     * </p>
     * 
     * @throws IllegalStateException if the Servlet API library on the class path is not usable.
     */
    public static void checkServletJarAcceptable() {
        // Only loadability is tested. The presence of javax.servlet.Filter is taken as the mark of
        // a 2.3 or later library.
        if (!isClassPresent("javax.servlet.Filter")) {
            // The message names getLowestSupported(), but the class tested above is fixed, so the
            // two must be changed together.
            final IllegalStateException e = new IllegalStateException(
                    MESSAGES.getMessage("SERVLET_JAR_NOT_ACCEPTABLE", getLowestSupported()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
    
    /**
     * Returns {@code true} if the Servlet 3.0 API classes are present on the class path.
     */
    public static boolean isServlet30ApiPresent() {
        // AsyncContext is new in Servlet 3.0.
        return isClassPresent("javax.servlet.AsyncContext");
    }
    
    /**
     * Returns {@code true} if the Servlet 3.1 API classes are present on the class path.
     */
    public static boolean isServlet31ApiPresent() {
        // ReadListener is new in Servlet 3.1.
        return isClassPresent("javax.servlet.ReadListener");
    }
    
    /**
     * <p>Checks that the Servlet 3.0 API is present, for a call of a Servlet 3.0 method.</p>
     * 
     * @param interfaceSimpleName the simple name of the interface whose method is called.
     * @param methodName the name of the method called.
     * @throws UnsupportedOperationException if the Servlet 3.0 API is not present.
     */
    public static void checkServlet30ApiPresent(final String interfaceSimpleName,
            final String methodName) {
        // The class path is tested again on each call; nothing is cached.
        if (!isServlet30ApiPresent()) {
            // Reports SERVLET_3_0, shown as plain "3.0", as the version the method needs.
            throwApiMethodNotPresent(SERVLET_3_0, interfaceSimpleName, methodName);
        }
    }
    
    /**
     * <p>Checks that the Servlet 3.1 API is present, for a call of a Servlet 3.1 method.</p>
     * 
     * @param interfaceSimpleName the simple name of the interface whose method is called.
     * @param methodName the name of the method called.
     * @throws UnsupportedOperationException if the Servlet 3.1 API is not present.
     */
    public static void checkServlet31ApiPresent(final String interfaceSimpleName,
            final String methodName) {
        if (!isServlet31ApiPresent()) {
            // The absence of ReadListener is reported as a need for SERVLET_3_1.
            throwApiMethodNotPresent(SERVLET_3_1, interfaceSimpleName, methodName);
        }
    }
    
    /** Throws the unsupported-method exception for a method of a version not on the class path. */
    private static void throwApiMethodNotPresent(final ServletApiVersionEnum version,
            final String interfaceSimpleName, final String methodName) {
        final UnsupportedOperationException e = new UnsupportedOperationException(
                MESSAGES.getMessage("SERVLET_API_METHOD_NOT_PRESENT", interfaceSimpleName,
                        methodName, version));
        // Logged at FINE, like the other argument and state failures in this class.
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }
    
    /** Returns whether the named class can be loaded by this class's class loader. */
    private static boolean isClassPresent(final String className) {
        try {
            // Passing false skips static initialisers, so the check runs no servlet-library code.
            // This class's own loader is used, not the thread's context loader, so the answer
            // follows where this class was loaded from.
            Class.forName(className, false, ServletApiVersionEnum.class.getClassLoader());
            return true;
        } catch (final ClassNotFoundException e) {
            // A missing class is an expected answer, logged only at FINEST.
            LoggingUtilities.logCatch(e, Level.FINEST);
            return false;
        } catch (final LinkageError e) {
            // A class that is found but cannot be loaded also counts as absent, for example
            // through NoClassDefFoundError for a missing superclass.
            LoggingUtilities.logCatch(e, Level.FINEST);
            return false;
        }
    }
    
}
