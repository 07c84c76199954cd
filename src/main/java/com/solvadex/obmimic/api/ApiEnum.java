package com.solvadex.obmimic.api;

import java.util.EnumSet;

/**
 * <p>The APIs whose versions are known to the system.</p>
 */
public enum ApiEnum {
    
    /**
     * The Servlet API. See {@link ServletApiVersionEnum} for its versions.
     */
    SERVLET("Servlet") {
        
        // Each constant forwards to its own version enum, so the Enum<?> results are always of
        // that API's version type.
        @Override
        public ServletApiVersionEnum getLowestSupportedVersionNumber() {
            return ServletApiVersionEnum.getLowestSupported();
        }
        
        @Override
        public ServletApiVersionEnum getHighestSupportedVersionNumber() {
            return ServletApiVersionEnum.getHighestSupported();
        }
        
        @Override
        public boolean isSupportedVersionNumber(Enum<?> versionNumber) {
            // The version enum's check throws on null and on a different enum type, rather than
            // returning false.
            return ServletApiVersionEnum.isSupported(versionNumber);
        }
        
        @Override
        public EnumSet<?> getSupportedVersionNumbers() {
            // The set runs from the lowest to the highest supported version, inclusive.
            return ServletApiVersionEnum.getSupported();
        }
        
        @Override
        public ServletApiVersionEnum getDefaultVersionNumber() {
            return ServletApiVersionEnum.getDefault();
        }
        
        @Override
        public boolean isValidVersionNumber(String stringRepresentation) {
            return ServletApiVersionEnum.isValid(stringRepresentation);
        }
        
        @Override
        public ServletApiVersionEnum parseVersionNumber(String stringRepresentation)
                throws UnrecognisedApiVersionNumberException {
            // Parsing matches the version enum's toString() exactly, e.g. "5.0" for JDK.
            return ServletApiVersionEnum.parse(stringRepresentation);
        }
        
    },
    
    /**
     * The Java Development Kit (JDK) API. See {@link JdkApiVersionEnum} for its versions.
     */
    JDK("JDK") {
        
        @Override
        public JdkApiVersionEnum getLowestSupportedVersionNumber() {
            return JdkApiVersionEnum.getLowestSupported();
        }
        
        @Override
        public JdkApiVersionEnum getHighestSupportedVersionNumber() {
            return JdkApiVersionEnum.getHighestSupported();
        }
        
        @Override
        public boolean isSupportedVersionNumber(Enum<?> versionNumber) {
            return JdkApiVersionEnum.isSupported(versionNumber);
        }
        
        @Override
        public EnumSet<?> getSupportedVersionNumbers() {
            return JdkApiVersionEnum.getSupported();
        }
        
        @Override
        public JdkApiVersionEnum getDefaultVersionNumber() {
            return JdkApiVersionEnum.getDefault();
        }
        
        @Override
        public boolean isValidVersionNumber(String stringRepresentation) {
            return JdkApiVersionEnum.isValid(stringRepresentation);
        }
        
        @Override
        public JdkApiVersionEnum parseVersionNumber(String stringRepresentation)
                throws UnrecognisedApiVersionNumberException {
            return JdkApiVersionEnum.parse(stringRepresentation);
        }
        
    },
    
    /**
     * The test API. See {@link TestApiVersionEnum} for its versions.
     */
    TEST("TEST") {
        
        @Override
        public TestApiVersionEnum getLowestSupportedVersionNumber() {
            return TestApiVersionEnum.getLowestSupported();
        }
        
        @Override
        public TestApiVersionEnum getHighestSupportedVersionNumber() {
            return TestApiVersionEnum.getHighestSupported();
        }
        
        @Override
        public boolean isSupportedVersionNumber(Enum<?> versionNumber) {
            return TestApiVersionEnum.isSupported(versionNumber);
        }
        
        @Override
        public EnumSet<?> getSupportedVersionNumbers() {
            return TestApiVersionEnum.getSupported();
        }
        
        @Override
        public TestApiVersionEnum getDefaultVersionNumber() {
            return TestApiVersionEnum.getDefault();
        }
        
        @Override
        public boolean isValidVersionNumber(String stringRepresentation) {
            return TestApiVersionEnum.isValid(stringRepresentation);
        }
        
        @Override
        public TestApiVersionEnum parseVersionNumber(String stringRepresentation)
                throws UnrecognisedApiVersionNumberException {
            return TestApiVersionEnum.parse(stringRepresentation);
        }
        
    };
    
    // Instance variables.
    // -------------------
    
    private String internalStringRepresentation;
    /**
     * Not read or written by any code here.
     */
    public static int counter;
    
    // Constructors.
    // -------------
    
    /**
     * Creates a new element with the specified string representation.
     *
     * @param internalStringRepresentation the string representation for the enum element.
     */
    private ApiEnum(String internalStringRepresentation) {
        
        // This value is what toString() returns, e.g. "Servlet" for SERVLET, and it differs from
        // name() for all but TEST.
        this.internalStringRepresentation = internalStringRepresentation;
    }
    
    // Methods.
    // --------
    
    /**
     * <p>Returns the string representation for this API enum element (e.g.
     * <code>Servlet</code> for the <code>SERVLET</code> element).</p>
     * 
     * @return the string representation for this API enum element.
     */
    @Override
    public String toString() {
        // Callers that need the constant name must use name(), because this returns the display
        // form.
        return this.internalStringRepresentation;
    }
    
    /**
     * <p>Returns the lowest (i.e. earliest) supported version number for the API. The returned
     * value will be an element of this API's version enum.</p>
     * 
     * @return the lowest (i.e. earliest) supported API version number for the API.
     */
    public abstract Enum<?> getLowestSupportedVersionNumber();
    
    /**
     * <p>Returns the highest (i.e. latest) supported version number for the API. The returned
     * value will be an element of this API's version enum.</p>
     * 
     * @return the highest (i.e. latest) supported API version number for the API.
     */
    public abstract Enum<?> getHighestSupportedVersionNumber();
    
    /**
     * <p>Returns {@code true} if the specified version number is a supported version number for
     * this API.</p>
     * 
     * @param versionNumber the version number to check.
     * @return {@code true} if the specified API version number is supported for this API.
     * @throws NullArgumentException if <code>versionNumber</code> is {@code null}.
     * @throws IllegalArgumentException if <code>versionNumber</code> is not of this API's
     *         version enum type.
     */
    public abstract boolean isSupportedVersionNumber(Enum<?> versionNumber);
    
    /**
     * <p>Returns an {@link EnumSet} containing the supported version numbers for the API.</p>
     * 
     * @return the supported API version numbers for the API.
     */
    public abstract EnumSet<?> getSupportedVersionNumbers();
    
    /**
     * <p>Returns the default version number for the API. The returned value will be an element
     * of this API's version enum.</p>
     * 
     * @return the default API version number for the API.
     */
    public abstract Enum<?> getDefaultVersionNumber();
    
    /**
     * <p>Returns {@code true} if the string representation matches the string representation of
     * a member of this API's version enum.</p>
     * 
     * @param stringRepresentation the string representation to find the matching member for.
     * @return whether there is a matching member.
     * @throws NullArgumentException if <code>stringRepresentation</code> is {@code null}.
     * @see #parseVersionNumber(String)
     */
    public abstract boolean isValidVersionNumber(String stringRepresentation);
    
    /**
     * <p>Parses a string representation to find the matching member of this API's version
     * enum.</p>
     * 
     * @param stringRepresentation the string representation to find the matching member for.
     * @return the matching member.
     * @throws NullArgumentException if <code>stringRepresentation</code> is {@code null}.
     * @throws UnrecognisedApiVersionNumberException if no member matches
     *         <code>stringRepresentation</code>.
     * @see #isValidVersionNumber(String)
     */
    public abstract Enum<?> parseVersionNumber(String stringRepresentation)
            throws UnrecognisedApiVersionNumberException;
    
}
