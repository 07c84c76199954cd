package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.logging.Level;

/**
 * The features of ObMimic that need to be licensed, each with a message for
 * when the feature is used without a licence.
 */
public enum ProFeature {

    /**
     * Mimic history.
     */
    MIMIC_HISTORY,

    /**
     * Mimic listeners.
     */
    MIMIC_LISTENERS,

    /**
     * Configuration of the API version.
     */
    CONFIGURE_API_VERSION,

    /**
     * Configuration of API ambiguity handling.
     */
    CONFIGURE_API_AMBIGUITY_HANDLING,

    /**
     * Configuration of API element status handling.
     */
    CONFIGURE_API_ELEMENT_STATUS_HANDLING;

    /**
     * Gets the standard interface messages resource bundle for this type.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ProFeature.class);

    /**
     * The prefix of the name of each message in the resource bundle.
     */
    private static final String MESSAGE_NAME_PREFIX = "UNLICENSED_";

    /**
     * Gets the message to display when an attempt is made to use this
     * feature without a licence.
     *
     * @param messageArguments Any substitution parameters required by the
     *        message's text.
     *
     * @return this feature's message followed by the standard message for
     *         unlicensed features.
     *
     * @throws NullArgumentException if messageArguments is null.
     */
    public String getUnlicensedMessage(final Object... messageArguments) {
        // Only an explicit null array is rejected. A call with no arguments passes an empty array,
        // which is accepted.
        if (messageArguments == null) {
            final NullArgumentException cause =
                    new NullArgumentException("messageArguments");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        // The key is the prefix plus the constant name, so MIMIC_HISTORY reads
        // "UNLICENSED_MIMIC_HISTORY". Renaming a constant needs the matching bundle entry renamed
        // too.
        final String featureMessage = MESSAGES.getMessage(
                MESSAGE_NAME_PREFIX + name(), messageArguments);
        final String standardMessage = MESSAGES.getMessage(
                "UNLICENSED_FEATURE_STANDARD_MESSAGE");
        // The feature text comes first, then one space, then the shared text.
        return featureMessage + TextUtilities.SINGLE_SPACE + standardMessage;
    }
}
