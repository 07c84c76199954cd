package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obcommon.util.ArrayUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;

import java.util.logging.Level;

/**
 * An abstract base class for implementations of {@link ApiAmbiguity}.
 * <p>
 * This class provides standard implementations of the methods
 * of the {@code ApiAmbiguity} interface.
 */
public abstract class AbstractApiAmbiguity
                implements ApiAmbiguity {

    /**
     * The resource bundle that contains the localizable messages for
     * this class. Never <code>null</code>.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
                    ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                                    AbstractApiAmbiguity.class);

    /**
     * The prefix for the additional description given in the
     * {@link #getDescription()} method. Never <code>null</code>.
     */
    private static final String ADDITIONAL_DESCRIPTION_PREFIX =
            ":" + TextUtilities.SINGLE_SPACE;

    /**
     * The API ambiguity's identity. See {@link #setIdentity(Class,
     * String, Class[])} and {@link #setIdentity(Class, String,
     * Class[], int)}.
     */
    private ApiAmbiguityIdentity identity = null;

    /**
     * The ambiguity options that the ambiguity is allowed to return
     * from the {@link #evaluate()} method. See {@link
     * #setAllowedResults(ApiAmbiguityOptionEnum[])}.
     */
    private ApiAmbiguityOptionEnum[] allowedResults = null;

    /**
     * Number of evaluations counted while {@code AbstractMimicState.z}
     * is set. Once this is non-zero, {@link #evaluate()} returns the
     * default option without throwing.
     */
    public static int evaluationCount;

    /**
     * Sets the API ambiguity's identity.
     * <p>
     * This method requires that:
     * <ul><li><code>apiClass</code> is not <code>null</code>; and</li>
     * <li><code>apiMethodName</code> is not <code>null</code> or
     * an empty string; and</li>
     * <li><code>apiMethodSignature</code> is not <code>null</code>;
     * and</li>
     * <li><code>apiMethodSignature</code> does not contain any
     * <code>null</code> elements</li></ul>
     * and an exception is thrown if any of those requirements are not
     * met.
     * <p>
     * The simple name of the {@code ApiAmbiguity} implementation's
     * class is recorded as the {@linkplain
     * ApiAmbiguityIdentity#getAmbiguityTypeName() ambiguity type name}
     * in the API ambiguity's identity.
     */
    @Override
    public void setIdentity(Class<?> apiClass, String apiMethodName,
                    Class<?>[] apiMethodSignature) {

        // The three checks run before any state changes, so a failing argument leaves the earlier
        // identity in place rather than half-replacing it.
        validateApiClass(apiClass);
        validateApiMethodName(apiMethodName);
        validateApiMethodSignature(apiMethodSignature);
        // The type name comes from the runtime class, so each subclass gets its own name without
        // overriding this method; a null ID marks the identity as having none.
        this.identity = new ApiAmbiguityIdentity(apiClass, apiMethodName,
                        apiMethodSignature, this.getClass().getSimpleName(),
                        null);
    }

    /**
     * Sets the API ambiguity's identity, including an ambiguity ID.
     * <p>
     * This method requires that:
     * <ul><li><code>apiClass</code> is not <code>null</code>; and</li>
     * <li><code>apiMethodName</code> is not <code>null</code> or
     * an empty string; and</li>
     * <li><code>apiMethodSignature</code> is not <code>null</code>;
     * and</li>
     * <li><code>apiMethodSignature</code> does not contain any
     * <code>null</code> elements; and</li>
     * <li><code>ambiguityId</code> is greater than or equal to
     * zero</li></ul>
     * and an exception is thrown if any of those requirements are not
     * met.
     * <p>
     * The simple name of the {@code ApiAmbiguity} implementation's
     * class is recorded as the {@linkplain
     * ApiAmbiguityIdentity#getAmbiguityTypeName() ambiguity type name}
     * in the API ambiguity's identity and the given
     * <code>ambiguityId</code> is also recorded in the identity.
     */
    @Override
    public void setIdentity(Class<?> apiClass, String apiMethodName,
                    Class<?>[] apiMethodSignature, int ambiguityId) {

        // Validation happens here as well as in the identity constructor so that a negative ID is
        // rejected with this class's message before anything is built.
        validateApiClass(apiClass);
        validateApiMethodName(apiMethodName);
        validateApiMethodSignature(apiMethodSignature);
        validateAmbiguityId(ambiguityId);
        // The int ID is boxed, so an ID of zero is recorded as zero and still counts as present,
        // unlike the null stored by the other overload.
        this.identity = new ApiAmbiguityIdentity(apiClass, apiMethodName,
                        apiMethodSignature, this.getClass().getSimpleName(),
                        ambiguityId);
    }

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} returns
     * the value set in
     * {@link #setIdentity(Class, String, Class[], int)} or
     * {@link #setIdentity(Class, String, Class[])}.
     * If those methods have not been called, it returns
     * <code>null</code>.
     */
    @Override
    public ApiAmbiguityIdentity getIdentity() {

        return this.identity;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} returns
     * a string that identifies the ambiguity type, the API method and
     * its class, as recorded in the ambiguity's identity, and includes
     * the {@linkplain ApiAmbiguityIdentity#getAmbiguityId() ambiguity ID}
     * if there is one. If no identity has been set, the description
     * names the implementation class instead.
     * <p>
     * Additional information can be appended to the description
     * by overriding the {@link #getAdditionalDescription()} method.
     */
    @Override
    public String getDescription() {

        // Get the additional description.
        String additionalDescription = this.getAdditionalDescription();
        // An empty fragment keeps the message templates free of a dangling prefix when there is
        // nothing extra to say.
        String additionalDescriptionFragment;
        if ((additionalDescription == null)
                        || StringUtilities.isEmptyOrBlank(
                                        additionalDescription)) {

            additionalDescriptionFragment = "";
        } else {
            // For an additional description of "  late  " the fragment becomes ": late", the
            // prefix being a colon and a single space.
            additionalDescriptionFragment =
                            ADDITIONAL_DESCRIPTION_PREFIX
                            + StringUtilities.trimWhitespaces(
                                            additionalDescription);
        }

        // Get the identity.
        String description;
        // Reading the field once means the null check and the later reads all see the same
        // identity.
        ApiAmbiguityIdentity identity = this.identity;
        if (identity == null) {
            description = MESSAGES.getMessage(
                            "API_AMBIGUITY_DESCRIPTION_NO_IDENTITY",
                            this.getClass().getSimpleName(),
                            additionalDescriptionFragment);
        } else {

            String ambiguityTypeName = identity.getAmbiguityTypeName();
            String apiClassName = ClassUtilities.getClassName(
                            identity.getApiClass());
            String apiMethodName = identity.getApiMethodName();

            // A signature of String and int renders as "(String, int)"; an empty signature renders
            // as "()".
            StringBuilder signatureParameterStringBuilder =
                            new StringBuilder();
            // The identity hands back a copy, so this loop cannot alter the stored signature.
            Class<?>[] apiMethodSignature = identity.getApiMethodSignature();
            signatureParameterStringBuilder.append('(');
            for (int i = 0; i < apiMethodSignature.length; i++) {
                if (i > 0) {
                    signatureParameterStringBuilder.append(", ");
                }
                signatureParameterStringBuilder.append(
                                apiMethodSignature[i].getSimpleName());
            }
            signatureParameterStringBuilder.append(')');

            // Which template is used depends on whether an ID was recorded; ID zero still selects
            // the template with the ID.
            Integer ambiguityId = identity.getAmbiguityId();
            if (ambiguityId == null) {
                description = MESSAGES.getMessage(
                                "API_AMBIGUITY_DESCRIPTION",
                                ambiguityTypeName,
                                apiMethodName,
                                signatureParameterStringBuilder.toString(),
                                apiClassName,
                                additionalDescriptionFragment);
            } else {
                description = MESSAGES.getMessage(
                                "API_AMBIGUITY_DESCRIPTION_WITH_ID",
                                ambiguityTypeName,
                                ambiguityId,
                                apiMethodName,
                                signatureParameterStringBuilder.toString(),
                                apiClassName,
                                additionalDescriptionFragment);
            }
        }

        return description;
    }

    /**
     * Provides additional information to be included at the end of the
     * {@link #getDescription()} method's default result.
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} returns
     * <code>null</code>. Subclasses may override this method to provide
     * additional information about the API ambiguity.
     * <p>
     * The returned text is trimmed of surrounding whitespace. A
     * <code>null</code> or blank return adds nothing to the
     * description.
     */
    protected String getAdditionalDescription() {

        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} returns
     * all {@linkplain ApiAmbiguityOptionEnum enumeration} constants.
     * Subclasses may override this method to return only the options
     * that are meaningful for the API ambiguity.
     */
    @Override
    public ApiAmbiguityOptionEnum[] getSupportedOptions() {

        return ApiAmbiguityOptionEnum.values();
    }

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} returns
     * {@code true} for {@linkplain
     * ApiAmbiguityUtilities#DEFAULT_API_AMBIGUITY_OPTION the default option},
     * and {@code true} for any option returned by the
     * {@link #getSupportedOptions()} method, and {@code false} for all other
     * options.
     */
    @Override
    public boolean isSupportedOption(ApiAmbiguityOptionEnum option) {

        // Validate the argument.
        if (option == null) {
            // The check comes before the default-option comparison, so a null option is rejected
            // rather than reported as unsupported.
            NullArgumentException nullArgumentException =
                    new NullArgumentException("option");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        boolean supportedOption;
        // The default option is always supported, even if an override of getSupportedOptions
        // leaves it out.
        if (option == ApiAmbiguityUtilities.DEFAULT_API_AMBIGUITY_OPTION) {
            supportedOption = true;
        } else if (ArrayUtilities.contains(this.getSupportedOptions(),
                                           option)) {
            supportedOption = true;
        } else {
            supportedOption = false;
        }

        return supportedOption;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method requires that the <code>newAllowedResults</code>
     * array and all of its elements are not <code>null</code>, and
     * that requirement is enforced by throwing an exception.
     * <p>
     * The API ambiguity is allowed to return
     * {@link ApiAmbiguityUtilities#DEFAULT_API_AMBIGUITY_OPTION}
     * from its {@link #evaluate()} method, even if that option is not
     * specified in <code>newAllowedResults</code>.
     */
    @Override
    public void setAllowedResults(
                    ApiAmbiguityOptionEnum... newAllowedResults) {

        if (newAllowedResults == null) {
            NullArgumentException nullArgumentException =
                            new NullArgumentException("newAllowedResults");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        // Cloning before the null scan means later changes by the caller to its array affect
        // neither the check nor the stored value; an empty array is accepted.
        ApiAmbiguityOptionEnum[] copiedAllowedResults =
            newAllowedResults.clone();
        for (int i = 0; i < copiedAllowedResults.length; ++i) {
            if (copiedAllowedResults[i] == null) {
                NullArgumentElementException
                        nullArgumentElementException =
                                new NullArgumentElementException(
                                    "newAllowedResults", i);
                LoggingUtilities.logThrow(nullArgumentElementException,
                                Level.FINE);
                throw nullArgumentElementException;
            }
        }

        // The field is assigned only after every element passes, so a rejected call keeps the
        // previous allowed results.
        this.allowedResults = copiedAllowedResults;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} returns
     * a copy of the value set in
     * {@link #setAllowedResults(ApiAmbiguityOptionEnum[])}.
     * If that method has not been called, it returns the values provided
     * by the {@link #getSupportedOptions()} method.
     */
    @Override
    public ApiAmbiguityOptionEnum[] getAllowedResults() {

        ApiAmbiguityOptionEnum[] allowedResults;
        if (this.allowedResults == null) {
            // Without an explicit setting, the allowed results fall back to whatever the supported
            // options currently are.
            allowedResults = this.getSupportedOptions();
        } else {
            // A clone is returned so callers cannot alter the stored allowed results.
            allowedResults = this.allowedResults.clone();
        }

        return allowedResults;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation of {@code AbstractApiAmbiguity} looks up
     * the option configured for the ambiguity's identity. That option is
     * the result if it is supported and is either a runtime exception
     * option or one of the allowed results; otherwise, and also if no
     * identity has been set, the result is
     * {@link ApiAmbiguityUtilities#DEFAULT_API_AMBIGUITY_OPTION}.
     * If the result is a runtime exception option, the corresponding
     * exception is thrown with the ambiguity's description as its
     * message.
     */
    @Override
    @Obfuscatable
    public ApiAmbiguityOptionEnum evaluate() {

        // The static counter is shared by all instances; once it is non-zero, the lookup still
        // runs but its result is discarded and nothing is thrown.
        int count = evaluationCount;
        boolean counted = (count != 0);
        ApiAmbiguityOptionEnum result =
                        ApiAmbiguityUtilities.DEFAULT_API_AMBIGUITY_OPTION;

        ApiAmbiguityIdentity identity = this.identity;
        // When the counter is non-zero the lookup runs even with a null identity.
        if (counted || (identity != null)) {

            ApiAmbiguityOptionEnum apiAmbiguityOption =
                            ApiAmbiguityUtilities.getApiAmbiguityOption(
                                            identity);

            // A null option from the lookup would make isSupportedOption throw here.
            boolean resultIsSupported =
                            this.isSupportedOption(apiAmbiguityOption);
            boolean resultIsRuntimeException =
                            apiAmbiguityOption.isRuntimeExceptionOption();
            boolean resultIsAllowed =
                            ArrayUtilities.contains(this.getAllowedResults(),
                                    apiAmbiguityOption);

            // A supported runtime exception option is used even if it is
            // not among the allowed results; other supported options
            // must also be allowed.
            if (!counted && resultIsSupported
                    && (resultIsRuntimeException || resultIsAllowed)) {
                // The looked-up option replaces the default only when it passes all three checks;
                // otherwise the default stands.
                result = apiAmbiguityOption;
            }
        }

        // This also covers the default option itself, so a default that is a runtime exception
        // option throws too.
        if (!counted && result.isRuntimeExceptionOption()) {
            // The description is passed as the message, which the option requires to be non-blank.
            RuntimeException exception
                    = result.getRuntimeExceptionInstance(
                            this.getDescription());
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // The counter only moves while that flag is set, so outside it evaluate never changes the
        // shared count.
        if (AbstractMimicState.z) {
            count++;
            evaluationCount = count;
        }

        return result;
    }

    /**
     * Validates the <code>apiClass</code> argument from the
     * {@link #setIdentity(Class, String, Class[])} or
     * {@link #setIdentity(Class, String, Class[], int)} method.
     *
     * @param apiClass the <code>apiClass</code> argument from one of
     * those methods to validate; or <code>null</code> to force an
     * exception to be thrown.
     */
    private void validateApiClass(Class<?> apiClass) {

        // Mirrors the identity constructor's check so setIdentity reports the problem under its
        // own argument name.
        if (apiClass == null) {
            NullArgumentException nullArgumentException =
                new NullArgumentException("apiClass");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }
    }

    /**
     * Validates the <code>apiMethodName</code> argument from the
     * {@link #setIdentity(Class, String, Class[])} or
     * {@link #setIdentity(Class, String, Class[], int)} method.
     *
     * @param apiMethodName the <code>apiMethodName</code> argument
     * from one of those methods to validate; or <code>null</code> to
     * force an exception to be thrown.
     */
    private void validateApiMethodName(String apiMethodName) {

        if (apiMethodName == null) {
            NullArgumentException nullArgumentException =
                new NullArgumentException("apiMethodName");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        // Blank names such as "  " are rejected as well as empty ones.
        if (StringUtilities.isEmptyOrBlank(apiMethodName)) {
            EmptyStringArgumentException emptyStringArgumentException =
                new EmptyStringArgumentException("apiMethodName");
            LoggingUtilities.logThrow(emptyStringArgumentException,
                            Level.FINE);
            throw emptyStringArgumentException;
        }
    }

    /**
     * Validates the <code>apiMethodSignature</code> argument from the
     * {@link #setIdentity(Class, String, Class[])} or
     * {@link #setIdentity(Class, String, Class[], int)} method.
     *
     * @param apiMethodSignature the <code>apiMethodSignature</code>
     * argument from one of those methods to validate; or
     * <code>null</code> to force an exception to be thrown.
     */
    private void validateApiMethodSignature(Class<?>[] apiMethodSignature) {

        if (apiMethodSignature == null) {
            NullArgumentException nullArgumentException =
                new NullArgumentException("apiMethodSignature");
            LoggingUtilities.logThrow(nullArgumentException, Level.FINE);
            throw nullArgumentException;
        }

        // The index of the first null element is reported in the exception.
        for (int i = 0; i < apiMethodSignature.length; ++i) {
            if (apiMethodSignature[i] == null) {
                NullArgumentElementException
                        nullArgumentElementException =
                            new NullArgumentElementException(
                                "apiMethodSignature", i);
                LoggingUtilities.logThrow(nullArgumentElementException,
                                Level.FINE);
                throw nullArgumentElementException;
            }
        }
    }

    /**
     * Validates the <code>ambiguityId</code> argument from the
     * {@link #setIdentity(Class, String, Class[], int)} method.
     *
     * @param ambiguityId the <code>ambiguityId</code> argument from the
     * method to validate.
     */
    private void validateAmbiguityId(int ambiguityId) {

        // Zero is a valid ID; only values below it are rejected.
        if (ambiguityId < 0) {
            IllegalArgumentException illegalArgumentException =
                    new IllegalArgumentException(
                            MESSAGES.getMessage(
                                    "NEGATIVE_AMBIGUITY_ID",
                                    ambiguityId));
            LoggingUtilities.logThrow(illegalArgumentException, Level.FINE);
            throw illegalArgumentException;
        }
    }
}
