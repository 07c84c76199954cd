package com.solvadex.obmimic.ambiguity;

/**
 * Represents an ambiguity in how an API method may respond, together
 * with the options for resolving it.
 *
 * @see AbstractApiAmbiguity
 * @see ApiAmbiguityUtilities
 */
public interface ApiAmbiguity {

    /**
     * Sets the API ambiguity's identity.
     *
     * @param apiClass the API class.
     * @param apiMethodName the API method name.
     * @param apiMethodSignature the API method signature.
     */
    void setIdentity(Class<?> apiClass, String apiMethodName,
                    Class<?>[] apiMethodSignature);

    /**
     * Sets the API ambiguity's identity, including an ambiguity ID.
     *
     * @param apiClass the API class.
     * @param apiMethodName the API method name.
     * @param apiMethodSignature the API method signature.
     * @param ambiguityId the ambiguity ID.
     */
    void setIdentity(Class<?> apiClass, String apiMethodName,
                    Class<?>[] apiMethodSignature, int ambiguityId);

    /**
     * Gets the API ambiguity's identity.
     *
     * @return the identity, or <code>null</code> if none has been set.
     */
    ApiAmbiguityIdentity getIdentity();

    /**
     * Gets a description of the API ambiguity.
     *
     * @return the description.
     */
    String getDescription();

    /**
     * Gets the options supported by the API ambiguity.
     *
     * @return the supported options.
     */
    ApiAmbiguityOptionEnum[] getSupportedOptions();

    /**
     * Indicates whether the given option is supported by the API
     * ambiguity.
     *
     * @param option the option to check.
     * @return whether the option is supported.
     */
    boolean isSupportedOption(ApiAmbiguityOptionEnum option);

    /**
     * Sets the options that the {@link #evaluate()} method is allowed
     * to return.
     *
     * @param newAllowedResults the allowed options.
     */
    void setAllowedResults(ApiAmbiguityOptionEnum... newAllowedResults);

    /**
     * Gets the options that the {@link #evaluate()} method is allowed
     * to return.
     *
     * @return the allowed options.
     */
    ApiAmbiguityOptionEnum[] getAllowedResults();

    /**
     * Determines the option to be used for the API ambiguity.
     *
     * @return the option to be used.
     */
    ApiAmbiguityOptionEnum evaluate();
}
