package com.solvadex.obmimic.config;

import com.solvadex.obcommon.io.NotFoundReadableResource;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.io.SystemReadableResource;

/**
 * ObMimic's built-in configuration and licensing resources.
 * 
 * <p>
 * A resource can be unavailable when internal problems prevent it from being
 * loaded.
 * </p>
 * 
 * 
 * <a id="testOnly"></a>
 * <h4>Special test-only static state:</h4>
 * 
 * <p>
 * The package-access {@link #setSpecialTestOnlyStateConfig(boolean)
 * setSpecialTestOnlyStateConfig},
 * {@link #setSpecialTestOnlyStateLicence(boolean)
 * setSpecialTestOnlyStateLicence} and
 * {@link #setSpecialTestOnlyStateVersion(boolean)
 * setSpecialTestOnlyStateVersion} methods can be used to obtain an
 * {@linkplain NotFoundReadableResource unavailable built-in resource} instead
 * of the real resource.
 * </p>
 * 
 * <p>
 * This is intended for testing code against the effects of missing/damaged
 * resources that are otherwise hard to simulate.
 * </p>
 * 
 * <p>
 * <b>Do not use these methods in production code unless you know what you're
 * doing.</b>
 * </p>
 * 
 */
final class BuiltInResources {

    /**
     * Dots become slashes so the class path names resources by package; for this class the result
     * is "com/solvadex/obmimic/config".
     */
    private static final String CONFIG_PACKAGE_RESOURCE_NAME = BuiltInResources.class
            .getPackage().getName().replace('.', '/');

    /**
     * Class path resource name relative to the root, e.g.
     * "com/solvadex/obmimic/config/defaultconfig.properties", with no leading slash.
     */
    private static final String DEFAULT_CONFIG_RESOURCE_NAME = CONFIG_PACKAGE_RESOURCE_NAME
            + "/defaultconfig.properties";

    private static final String DEFAULT_LICENCE_RESOURCE_NAME = CONFIG_PACKAGE_RESOURCE_NAME
            + "/defaultlicence.properties";

    private static final String VERSION_RESOURCE_NAME = CONFIG_PACKAGE_RESOURCE_NAME
            + "/version.properties";

    /**
     * During testing, force {@link #getDefaultConfigResource()
     * getDefaultConfigResource} to simulate a missing
     * {@code defaultconfig.properties} resource?
     */
    private static boolean forceConfigResourceNotFound = false;

    /**
     * During testing, force {@link #getDefaultLicenceResource()
     * getDefaultLicenceResource} to simulate a missing
     * {@code defaultlicence.properties} resource?
     */
    private static boolean forceLicenceResourceNotFound = false;

    /**
     * During testing, force {@link #getVersionResource() getVersionResource} to
     * simulate a missing {@code version.properties} resource?
     */
    private static boolean forceVersionResourceNotFound = false;

    /**
     * Not publicly instantiable constructor.
     */
    private BuiltInResources() {
    }

    /**
     * Returns the default configuration properties resource (the
     * {@code defaultconfig.properties} file).
     * 
     * @return The default configuration properties resource (the
     *         {@code defaultconfig.properties} file).
     */
    public static synchronized ReadableResource getDefaultConfigResource() {
        // The flag is read under the class lock, so a test that flips it with the matching setter
        // sees the change on the next call from any thread.
        if (forceConfigResourceNotFound == true) {
            // A fresh resource is built on every call, so no cached state carries over between
            // forced and normal modes.
            return new NotFoundReadableResource();
        } else {
            // Each call gives a new resource object; callers own it and nothing is shared between
            // calls.
            return new SystemReadableResource(DEFAULT_CONFIG_RESOURCE_NAME);
        }
    }

    /**
     * Returns the default licence properties resource (the
     * {@code defaultlicence.properties} file).
     * 
     * @return The default licence properties resource (the
     *         {@code defaultlicence.properties} file).
     */
    public static synchronized ReadableResource getDefaultLicenceResource() {
        // Same test switch as the config resource, but independent of it; each resource can be
        // forced missing on its own.
        if (forceLicenceResourceNotFound == true) {
            return new NotFoundReadableResource();
        } else {
            return new SystemReadableResource(DEFAULT_LICENCE_RESOURCE_NAME);
        }
    }

    /**
     * Returns the version properties resource (the {@code version.properties}
     * file).
     * 
     * @return The version properties resource (the {@code version.properties}
     *         file).
     */
    public static synchronized ReadableResource getVersionResource() {
        // Forcing the version resource missing leaves the config and licence resources untouched.
        if (forceVersionResourceNotFound == true) {
            return new NotFoundReadableResource();
        } else {
            return new SystemReadableResource(VERSION_RESOURCE_NAME);
        }
    }

    /**
     * Sets the special test-only state relating to the availability of the
     * default configuration properties resource.
     * 
     * <p>
     * Setting the {@code forceNotFound} flag {@code true} will cause
     * {@link #getDefaultConfigResource() getDefaultConfigResource} to return an
     * {@linkplain NotFoundReadableResource unavailable built-in resource}
     * instead of the real resource.
     * </p>
     * 
     * @param forceNotFound
     *            is {@code true} to have
     *            {@link #getDefaultConfigResource() getDefaultConfigResource}
     *            return a resource which is
     *            {@linkplain NotFoundReadableResource not found},
     *            or {@code false} for normal operation.
     * 
     * @see <a href="#testOnly">BuiltInResources (special test-only static
     *      state)</a>
     */
    static synchronized void setSpecialTestOnlyStateConfig(
            final boolean forceNotFound) {
        // This stays in force until reset to false; a test that sets it should reset it
        // afterwards, because the state is static and outlives the test.
        forceConfigResourceNotFound = forceNotFound;
    }

    /**
     * Sets the special test-only state relating to the availability of the
     * default licence properties resource.
     * 
     * <p>
     * Setting the {@code forceNotFound} flag {@code true} will cause
     * {@link #getDefaultLicenceResource() getDefaultLicenceResource} to return
     * an {@linkplain NotFoundReadableResource unavailable built-in resource}
     * instead of the real resource.
     * </p>
     * 
     * @param forceNotFound
     *            is {@code true} to have
     *            {@link #getDefaultLicenceResource() getDefaultLicenceResource}
     *            return a resource which is
     *            {@linkplain NotFoundReadableResource not found},
     *            or {@code false} for normal operation.
     * 
     * @see <a href="#testOnly">BuiltInResources (special test-only static
     *      state)</a>
     */
    static synchronized void setSpecialTestOnlyStateLicence(
            final boolean forceNotFound) {
        // Static state shared by every caller in the JVM; reset to false after use.
        forceLicenceResourceNotFound = forceNotFound;
    }

    /**
     * Sets the special test-only state relating to the availability of the
     * version properties resource.
     * 
     * <p>
     * Setting the {@code forceNotFound} flag {@code true} will cause
     * {@link #getVersionResource() getVersionResource} to return an
     * {@linkplain NotFoundReadableResource unavailable built-in resource}
     * instead of the real resource.
     * </p>
     * 
     * @param forceNotFound
     *            is {@code true} to have
     *            {@link #getVersionResource() getVersionResource} return a
     *            resource which is
     *            {@linkplain NotFoundReadableResource not found},
     *            or {@code false} for normal operation.
     * 
     * @see <a href="#testOnly">BuiltInResources (special test-only static
     *      state)</a>
     */
    static synchronized void setSpecialTestOnlyStateVersion(
            final boolean forceNotFound) {
        // Static state shared by every caller in the JVM; reset to false after use.
        forceVersionResourceNotFound = forceNotFound;
    }

}
