package com.solvadex.obmimic.mimic.jdk.security;

/**
 * A factory to create instances of PrincipalMimic.
 * 
 * <p>
 * This factory can be used to create instances of
 * <a href="PrincipalMimic.html"><code>PrincipalMimic</code></a>,
 * in various states. For further information, see the PrincipalMimic class.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class PrincipalMimicFactory {

    /**
     * Static methods only; this class is never instantiated.
     */
    private PrincipalMimicFactory() {
        // No instances.
    }

    // Constructor Wrappers

    /**
     * Creates an empty instance of PrincipalMimic, equivalent to using
     * the PrincipalMimic constructor.
     * 
     * @return The created object.
     */
    public static PrincipalMimic createPrincipalMimic() {
        return new PrincipalMimic();
    }

    // Other Methods

    public static PrincipalMimic createPrincipalMimic(String name) {
        // The name is stored as given. Unlike other factories, null is not rejected here.
        PrincipalMimic result = new PrincipalMimic();
        result.getMimicState().setName(name);
        return result;
    }
}
