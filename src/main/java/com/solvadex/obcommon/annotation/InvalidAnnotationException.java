package com.solvadex.obcommon.annotation;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.lang.annotation.Annotation;

/**
 * Checked exception carrying both the formatted detail message and the raw parts, so callers can
 * read the annotation text and reason separately.
 */
public class InvalidAnnotationException extends Exception {
	private static final long serialVersionUID = 1L;
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper.getDefaultInstanceForClass(InvalidAnnotationException.class);
	private final String annotationDetails;
	private final String reasonMessage;

	public InvalidAnnotationException(Annotation annotation, String reasonMessage) {
		// The detail message is built before the fields are set, so it cannot use them; a null
		// annotation or blank reason falls back to the generic bundle messages.
		super(constructDetailedMessage(annotation, reasonMessage));

		if (annotation == null) {
			annotationDetails = null;
		} else {
			annotationDetails = annotation.toString();
		} 

		this.reasonMessage = reasonMessage;
	}

	public InvalidAnnotationException(Annotation annotation, String reasonMessage,
			Throwable cause) {
		super(constructDetailedMessage(annotation, reasonMessage), cause);

		if (annotation == null) {
			annotationDetails = null;
		} else {
			annotationDetails = annotation.toString();
		} 

		this.reasonMessage = reasonMessage;
	}

	public String getAnnotationDetails() {
		return annotationDetails;
	}

	public String getReasonMessage() {
		return reasonMessage;
	}

	/**
	 * A null, empty or blank reason becomes the bundle's unknown-reason text; a null annotation
	 * selects the message form that omits the annotation.
	 */
	protected static String constructDetailedMessage(Annotation annotation,
			String reasonMessage) {
		String reason;
		if (reasonMessage == null || StringUtilities.isEmptyOrBlank(reasonMessage)) {
			reason = MESSAGES.getMessage("INVALID_ANNOTATION_EXCEPTION_UNKNOWN_REASON");
		} else {
			reason = reasonMessage;
		} 

		if (annotation == null) {
			return MESSAGES.getMessage("INVALID_UNKNOWN_ANNOTATION_EXCEPTION_DETAIL_MESSAGE",
					reason);
		} else {
			return MESSAGES.getMessage("INVALID_ANNOTATION_EXCEPTION_DETAIL_MESSAGE",
					annotation.toString(), reason);
		} 
	}
}
