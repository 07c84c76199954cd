package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ObjectUtilities;

import java.util.logging.Level;

/**
 * <code>Ambiguity</code> indicating that an ObMimic user passed an object with
 * the incorrect <em>identity</em> as part of an API call; in other words, the
 * object passed was a different object from the one required.
 * <p>
 * </p>
 * <p>
 * This API ambiguity type includes, as an extra ambiguity description, the
 * identity of the <em>required</em> object (and the <code>String</code>
 * returned by its <code>toString</code> method if it has one), and also the
 * identity of the <em>actual</em> object passed (and the
 * <code>String</code> returned by its <code>toString</code> method if it has
 * one).
 * </p>
 */
public class IncorrectArgumentIdentityAmbiguity extends AbstractApiAmbiguity {
    /**
     * Wrapper providing locale-specific messages for enclosing class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(IncorrectArgumentIdentityAmbiguity.class);

    /**
     * The <em>required</em> object.
     */
    private Object requiredObject = null;

    /**
     * The <em>actual</em> object passed.
     */
    private Object actualObject = null;

    /**
     * Sets the <em>required</em> object.
     *
     * @param newRequiredObject
     *            the <em>required</em> object.
     *
     * @throws NullArgumentException
     *             if {@code newRequiredObject} is {@code null}.
     *
     * @see #getRequiredObject()
     */
    public void setRequiredObject(final Object newRequiredObject) {
        // Null is rejected because a null field means "not set" to the getter and to
        // getAdditionalDescription; once set, requiredObject can never return to null.
        if (newRequiredObject == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newRequiredObject");
            // The exception is logged at FINE before being thrown, so the rejection leaves a trace
            // even if the caller catches it.
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Only the reference is stored, so the report reflects the object's state when the
        // description is built, not when it was set.
        requiredObject = newRequiredObject;
    }

    /**
     * Gets the <em>required</em> object.
     *
     * @return the <em>required</em> object, if it has been set previously using
     *         {@link #setRequiredObject(Object)}&#32;; {@code null}&#32;if it
     *         has not been set.
     *
     * @see #setRequiredObject(Object)
     */
    public Object getRequiredObject() {
        return requiredObject;
    }

    /**
     * Sets the <em>actual</em> object.
     *
     * @param newActualObject
     *            the <em>actual</em> object.
     *
     * @throws NullArgumentException
     *             if {@code newActualObject} is {@code null}.
     *
     * @see #getActualObject()
     */
    public void setActualObject(final Object newActualObject) {
        if (newActualObject == null) {
            final NullArgumentException exception =
                    new NullArgumentException("newActualObject");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        actualObject = newActualObject;
    }

    /**
     * Gets the <em>actual</em> object.
     *
     * @return the <em>actual</em> object passed originally, if it has been set
     *         previously using {@link #setActualObject(Object)}&#32;;
     *         {@code null}&#32;if it has not been set.
     *
     * @see #setActualObject(Object)
     */
    public Object getActualObject() {
        return actualObject;
    }

    /**
     * {@inheritDoc}
     * <p>
     * </p>
     * <p>
     * This implementation includes, as an extra ambiguity description,
     * information about both the object originally required, and the object
     * actually passed, each giving both the <em>identity</em> of the object
     * (using the pattern
     * {@code <className>@<hashCode in hexadecimal notation>} &ndash; this is the
     * default string representation for an object, and its hash code matches the
     * value returned by the object's {@code hashCode} method) and the
     * <code>String</code> returned by the object's {@code toString} method
     * (if the object defines its own {@code toString} method).
     * </p>
     *
     * @return the extra ambiguity description, or {@code null}&#32;if the
     *         ambiguity is incompletely initialized (e.g. neither the
     *         <em>required</em> object nor the <em>actual</em> object have
     *         been set).
     *
     * @see #setRequiredObject(Object)
     * @see #setActualObject(Object)
     */
    @Override
    protected String getAdditionalDescription() {
        // The locals shadow the fields, and the values are read through the public getters, so a
        // subclass overriding them changes which branch runs.
        final Object requiredObject = getRequiredObject();
        final Object actualObject = getActualObject();

        /* If only one of the objects has been set, describe just that one. */
        if (requiredObject == null) {
            // Neither object is set, so there is no extra description at all, matching the
            // documented null return.
            if (actualObject == null) {
                return null;
            }
            // Only the actual object is known. The message gets two arguments: its toString()
            // result, then ObjectUtilities.getObjectToString of it.
            return MESSAGES.getMessage(
                    "INCORRECT_ARGUMENT_IDENTITY_AMBIGUITY_ADDITIONAL_NO_REQ",
                    actualObject.toString(), ObjectUtilities.
                            getObjectToString(actualObject));
        }
        // Only the required object is known, so the same two-argument shape is used under a
        // separate key.
        if (actualObject == null) {
            return MESSAGES.getMessage(
                    "INCORRECT_ARGUMENT_IDENTITY_AMBIGUITY_ADDITIONAL_NO_ACT",
                    requiredObject.toString(), ObjectUtilities.
                            getObjectToString(requiredObject));
        }

        // The argument order is actual object first, then required object, two values each. The
        // message pattern's placeholders must follow that order, or the report swaps them.
        return MESSAGES.getMessage(
                "INCORRECT_ARGUMENT_IDENTITY_AMBIGUITY_ADDITIONAL",
                actualObject.toString(), ObjectUtilities.
                        getObjectToString(actualObject), requiredObject.
                        toString(), ObjectUtilities.getObjectToString(
                        requiredObject));
    }
}
