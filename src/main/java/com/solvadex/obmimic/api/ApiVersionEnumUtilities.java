package com.solvadex.obmimic.api;

/**
 * A class containing utility methods for the API version enums.
 */
public final class ApiVersionEnumUtilities {
    
    // Constructors.
    // -------------
    
    /**
     * <p>This constructor is private as this utility class is not intended to be instantiated.</p>
     */
    private ApiVersionEnumUtilities() {
        // (Nothing to do)
    }
    
    // Package-scope utility methods.
    // ------------------------------
    
    /**
     * <p>Converts a version number into a string representation of the form
     * <code>major.minor</code> or <code>major.minor-qualifier</code>.</p>
     *
     * @param majorVersion the major version number.
     * @param minorVersion the minor version number.
     * @param versionQualifier the optional version qualifier, or {@code null}.
     * @return the string representation of the specified version number.
     */
    static String apiVersionNumberToString(int majorVersion, int minorVersion,
            String versionQualifier) {
        // For example (6, 0, null) gives "6.0" and (3, 0, "beta") gives "3.0-beta". An empty
        // qualifier still adds a trailing "-".
        return majorVersion + "." + minorVersion
                + (versionQualifier == null ? "" : "-" + versionQualifier);
    }
    
}
