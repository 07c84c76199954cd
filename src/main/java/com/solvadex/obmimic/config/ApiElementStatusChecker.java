package com.solvadex.obmimic.config;

import com.solvadex.obcommon.annotation.InvalidAnnotationException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.EnumUtilities;
import com.solvadex.obmimic.annotation.InternalInvalidAnnotationException;
import com.solvadex.obmimic.annotation.Removed;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiElementStatusEnum;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.UnrecognisedApiVersionNumberException;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * A class for querying the status of methods and classes, as defined by their
 * annotations.
 *
 */
public class ApiElementStatusChecker {
    /**
     * The internationalized messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ApiElementStatusChecker.class);

    /**
     * Returns the status that the given <code>implementingClass</code> has
     * according to its annotations. The status returned will be in the context
     * of the currently-loaded ObMimic API.
     * <p>
     * The status is determined according to <code>implementingClass</code>'s
     * annotations according to the returned {@link ApiElementStatusEnum}'s
     * descriptions.
     * </p>
     * 
     * @param implementingClass
     *            the class (the methods in which may be annotated) whose status
     *            the caller wants to determine; must not be null.
     * 
     * @return the status of the given <code>implementingClass</code> according
     *         to its annotations, in the context of the currently-loaded
     *         ObMimic API.
     * 
     * @throws NullArgumentException
     *             if <code>implementingClass</code> is null.
     * 
     * @throws InternalInvalidAnnotationException
     *             if any relevant annotation is detected to be invalid, or if
     *             an unexpected low-level reflection error occurs.
     */
    public ApiElementStatusEnum getApiClassStatus(final Class<?> implementingClass) {
        /*
         * Basic checks.
         */
        if (implementingClass == null) {
            final NullArgumentException e = new NullArgumentException("implementingClass");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * If the API class itself is unavailable in this version of the API
         * then it is unavailable.
         */
        if (isApiElementUnavailable(implementingClass)) {
            // The checks run in this order: unavailable, then removed, then deprecated. An element
            // that matches more than one is reported with the earliest status in that list.
            return ApiElementStatusEnum.UNAVAILABLE;
        }
        /*
         * If the API class itself has been removed in this version of the API
         * then it is removed.
         */
        if (isApiElementRemoved(implementingClass)) {
            return ApiElementStatusEnum.REMOVED;
        }
        /*
         * If the API class itself is deprecated then it is deprecated.
         */
        if (isApiElementDeprecated(implementingClass)) {
            return ApiElementStatusEnum.DEPRECATED;
        }
        /*
         * Otherwise it is a normal, fully-supported class.
         */
        return ApiElementStatusEnum.NORMAL;
    }

    /**
     * Returns the status that the given <code>implementingMethod</code> has
     * according to its annotations and those of its
     * <code>implementingClass</code>. The status returned will be in the
     * context of the currently-loaded ObMimic API.
     * <p>
     * The status is determined according to <code>implementingClass</code>'s
     * and <code>implementingMethod</code>'s annotations according to the
     * returned {@link ApiElementStatusEnum}'s descriptions.
     * </p>
     * 
     * @param implementingClass
     *            the <code>implementingMethod</code>'s class; must not be null.
     * 
     * @param implementingMethod
     *            the method whose status the caller wants to determine; must
     *            not be null.
     * 
     * @return the status of the given <code>implementingMethod</code> according
     *         to its annotations, and those of its
     *         <code>implementingClass</code>, in the context of the
     *         currently-loaded ObMimic API.
     * 
     * @throws NullArgumentException
     *             if <code>implementingClass</code> or
     *             <code>implementingMethod</code> is null.
     * 
     * @throws InternalInvalidAnnotationException
     *             if any relevant annotation is detected to be invalid, or if
     *             an unexpected low-level reflection error occurs.
     */
    public ApiElementStatusEnum getApiMethodStatus(final Class<?> implementingClass, final Method implementingMethod) {
        /*
         * Basic checks.
         */
        if (implementingClass == null) {
            final NullArgumentException e = new NullArgumentException("implementingClass");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (implementingMethod == null) {
            final NullArgumentException e = new NullArgumentException("implementingMethod");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * If the class is unavailable or removed in this version of the API
         * then so is the method.
         */
        if (isApiElementUnavailable(implementingClass)) {
            // The class status is checked before the method's own annotations, so an unavailable
            // or removed class overrides anything annotated on the method.
            return ApiElementStatusEnum.UNAVAILABLE;
        }
        if (isApiElementRemoved(implementingClass)) {
            return ApiElementStatusEnum.REMOVED;
        }
        /*
         * If the method itself is unavailable in this version of the API then
         * it is unavailable.
         */
        if (isApiElementUnavailable(implementingMethod)) {
            return ApiElementStatusEnum.UNAVAILABLE;
        }
        /*
         * If the method itself has been removed in this version of the API
         * then it is removed.
         */
        if (isApiElementRemoved(implementingMethod)) {
            return ApiElementStatusEnum.REMOVED;
        }
        /*
         * If either the class or the method itself is deprecated then it is
         * deprecated.
         */
        if (isApiElementDeprecated(implementingClass)
            || isApiElementDeprecated(implementingMethod)) {
            return ApiElementStatusEnum.DEPRECATED;
        }
        /*
         * Otherwise it is a normal, fully-supported method.
         */
        return ApiElementStatusEnum.NORMAL;
    }

    /**
     * Returns true if the given <code>apiElement</code> is annotated as
     * unavailable in the currently-loaded ObMimic API version.
     * <p>
     * Note that the API element could be a class or a method. This method is
     * intended to be called for both classes and methods.
     * </p>
     * 
     * @param apiElement
     *            the class or method which is checked for a {@link Since @Since}
     *            annotation, to see if the <code>apiElement</code> is
     *            unavailable in the currently-loaded ObMimic API; must not be
     *            null.
     * 
     * @return true if the <code>apiElement</code> is annotated with {@link Since
     *         @Since} as unavailable in the currently-loaded ObMimic API
     *         version, otherwise false.
     * 
     * @throws NullArgumentException
     *             if <code>apiElement</code> is null.
     * 
     * @throws InternalInvalidAnnotationException
     *             if the element may have a {@link Since @Since} annotation but
     *             the annotation is invalid.
     */
    protected boolean isApiElementUnavailable(final AnnotatedElement apiElement) {
        /*
         * Basic checks.
         */
        if (apiElement == null) {
            final NullArgumentException e = new NullArgumentException("apiElement");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Get a nice convenient Since object.
         */
        final Since since = apiElement.getAnnotation(Since.class);
        if (since == null) {
            // A missing @Since means the element has been available from the start.
            return false; // no annotation, so it isn't unavailable
        }
        /*
         * Do the comparison.
         */
        final ApiEnum apiEnum = since.api();
        final Enum<?> sinceVersionNumber = parseVersionNumber(since, apiEnum, since.since());
        final Enum<?> currentApiVersion = ObMimic.getApiVersion(apiEnum);
        // Unavailable only when the @Since version is strictly later than the current version. For
        // example, @Since 2.0 with current 1.5 is unavailable, and with current 2.0 it is
        // available.
        return (EnumUtilities.compare(sinceVersionNumber, currentApiVersion) > 0);
    }

    /**
     * Returns true if the given <code>apiElement</code> is annotated as
     * deprecated in the currently-loaded ObMimic API version.
     * <p>
     * Note that the API element could be a class or a method. This method is
     * intended to be called for both classes and methods.
     * </p>
     * 
     * @param apiElement
     *            the class or method which is checked for a {@link
     *            com.solvadex.obmimic.annotation.Deprecated @Deprecated}
     *            annotation, to see if the <code>apiElement</code> is
     *            annotated as deprecated in the currently-loaded ObMimic API;
     *            must not be null.
     * 
     * @return true if the <code>apiElement</code> is annotated with {@link
     *         com.solvadex.obmimic.annotation.Deprecated @Deprecated} as
     *         deprecated in the currently-loaded ObMimic API version,
     *         otherwise false.
     * 
     * @throws NullArgumentException
     *             if <code>apiElement</code> is null.
     * 
     * @throws InternalInvalidAnnotationException
     *             if the element may have a {@link
     *             com.solvadex.obmimic.annotation.Deprecated @Deprecated}
     *             annotation but the annotation is invalid.
     */
    protected boolean isApiElementDeprecated(final AnnotatedElement apiElement) {
        /*
         * Basic checks.
         */
        if (apiElement == null) {
            final NullArgumentException e = new NullArgumentException("apiElement");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Get a nice convenient Deprecated object.
         */
        final com.solvadex.obmimic.annotation.Deprecated deprecated = apiElement.getAnnotation(com.solvadex.obmimic.annotation.Deprecated.class);
        if (deprecated == null) {
            return false; // no annotation, so it isn't deprecated
        }
        /*
         * Do the comparison.
         */
        final ApiEnum apiEnum = deprecated.api();
        final Enum<?> deprecatedVersionNumber = parseVersionNumber(deprecated, apiEnum, deprecated.since());
        final Enum<?> currentApiVersion = ObMimic.getApiVersion(apiEnum);
        // Inclusive comparison: deprecated from the named version onward, including that version
        // itself.
        return (EnumUtilities.compare(deprecatedVersionNumber, currentApiVersion) <= 0);
    }

    /**
     * Returns true if the given <code>apiElement</code> is annotated as
     * removed in the currently-loaded ObMimic API version.
     * <p>
     * Note that the API element could be a class or a method. This method is
     * intended to be called for both classes and methods.
     * </p>
     * 
     * @param apiElement
     *            the class or method which is checked for a {@link Removed
     *            @Removed} annotation, to see if the <code>apiElement</code>
     *            is removed in the currently-loaded ObMimic API; must not be
     *            null.
     * 
     * @return true if the <code>apiElement</code> is annotated with {@link
     *         Removed @Removed} as removed in the currently-loaded ObMimic API
     *         version, otherwise false.
     * 
     * @throws NullArgumentException
     *             if <code>apiElement</code> is null.
     * 
     * @throws InternalInvalidAnnotationException
     *             if the element may have a {@link Removed @Removed} annotation
     *             but the annotation is invalid.
     */
    protected boolean isApiElementRemoved(final AnnotatedElement apiElement) {
        /*
         * Basic checks.
         */
        if (apiElement == null) {
            final NullArgumentException e = new NullArgumentException("apiElement");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Get a nice convenient Removed object.
         */
        final Removed removed = apiElement.getAnnotation(Removed.class);
        if (removed == null) {
            return false; // no annotation, so it isn't removed
        }
        /*
         * Do the comparison.
         */
        final ApiEnum apiEnum = removed.api();
        final Enum<?> removedVersionNumber = parseVersionNumber(removed, apiEnum, removed.since());
        final Enum<?> currentApiVersion = ObMimic.getApiVersion(apiEnum);
        // Inclusive comparison, the same as for deprecation: removed in the named version and
        // every later one.
        return (EnumUtilities.compare(removedVersionNumber, currentApiVersion) <= 0);
    }

    /**
     * Parses the given <code>stringRepresentation</code> as a version number
     * of the given <code>apiEnum</code>.
     * <p>
     * If <code>stringRepresentation</code> is a valid version number for the
     * <code>apiEnum</code> then the corresponding enum value is returned.
     * Otherwise an {@link InternalInvalidAnnotationException} is thrown.
     * </p>
     * 
     * @param annotation
     *            the annotation that contains the
     *            <code>stringRepresentation</code> that we want to convert into
     *            a version enum value; must not be null.
     * 
     * @param apiEnum
     *            the api in question (the type should be in sync with the type
     *            specified by <code>annotation</code>); must not be null.
     * 
     * @param stringRepresentation
     *            the string representation of a valid version number for
     *            <code>apiEnum</code>.
     * 
     * @return the version enum value which <code>stringRepresentation</code>
     *         corresponds to.
     * 
     * @throws NullArgumentException
     *             if <code>annotation</code>, <code>apiEnum</code> or
     *             <code>stringRepresentation</code> is null.
     * 
     * @throws InternalInvalidAnnotationException
     *             if the <code>annotation</code>'s {@link Since#since() since}
     *             value is invalid.
     */
    protected Enum<?> parseVersionNumber(final Annotation annotation, final ApiEnum apiEnum, final String stringRepresentation) {
        /*
         * Basic checks.
         */
        if (annotation == null) {
            final NullArgumentException e = new NullArgumentException("annotation");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiEnum == null) {
            // The exception names the argument "api", not "apiEnum".
            final NullArgumentException e = new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (stringRepresentation == null) {
            final NullArgumentException e = new NullArgumentException("stringRepresentation");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        /*
         * Parse the string representation.
         */
        try {
            return apiEnum.parseVersionNumber(stringRepresentation);
        } catch (final UnrecognisedApiVersionNumberException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            // Throw an InternalInvalidAnnotationException.
            final String message = MESSAGES.getMessage("API_VERSION_ANNOTATION_SINCE_INVALID", apiEnum.toString(), stringRepresentation);
            // The parse failure is wrapped twice: first as an InvalidAnnotationException that
            // holds the annotation, then in the internal type that callers of this class are
            // documented to receive.
            final InvalidAnnotationException e2 = new InvalidAnnotationException(annotation, message, e);
            final InternalInvalidAnnotationException e3 = new InternalInvalidAnnotationException(e2);
            LoggingUtilities.logThrow(e3, Level.FINE);
            throw e3;
        }
    }
}
