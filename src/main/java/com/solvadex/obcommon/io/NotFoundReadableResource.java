package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * A resource that supports {@link ReadableResource#getInputStream} and
 * {@link ReadableResource#getURL} and always indicates that a resource is not
 * found.
 *
 */
public class NotFoundReadableResource implements ReadableResource {

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(NotFoundReadableResource.class);

    /**
     * Creates a readable resource that always indicates that a resource is not
     * found.
     */
    public NotFoundReadableResource() {

        /* Do nothing. */

    }

    /**
     * Returns a string that describes this resource.
     *
     * @return A string describing this resource. It will never be {@code null}
     *         or a {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *         all-whitespace string}.
     */
    @Override
    public String getDescription() {
        // The description carries no per-instance data, so every instance describes itself the
        // same way.
        return MESSAGES
                .getMessage("NOT_FOUND_READABLE_RESOURCE_DESCRIPTION");
    }

    /**
     * Returns {@code null} unless {@code mustExist} is {@code true} in which
     * case it throws {@link ResourceNotFoundException}.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param mustExist is {@code true} if the method should throw a {@link
     *        ResourceNotFoundException} or {@code false} if the method should
     *        return {@code null}.
     * @return {@code null} (only when {@code mustExist} is {@code false}).
     * @throws ResourceNotFoundException if {@code mustExist} is {@code true}
     *         (this is an {@code IOException} and not unchecked).
     */
    @Override
    public InputStream getInputStream(final boolean mustExist)
            throws ResourceNotFoundException {
        // This resource never has data, so the result depends only on mustExist: an exception when
        // true, null when false.
        if (mustExist) {
            final ResourceNotFoundException e
                    = new ResourceNotFoundException(
                            MESSAGES.getMessage("READABLE_RESOURCE_NOT_FOUND",
                                    getDescription()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else {
            return null;
        }
    }

    /**
     * Returns {@code null} unless {@code mustExist} is {@code true} in which
     * case it throws {@link ResourceNotFoundException}.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param mustExist is {@code true} if the method should throw a {@link
     *        ResourceNotFoundException} or {@code false} if the method should
     *        return {@code null}.
     * @return {@code null} (only when {@code mustExist} is {@code false}).
     * @throws ResourceNotFoundException if {@code mustExist} is {@code true}
     *         (this is an {@code IOException} and not unchecked).
     */
    @Override
    public URL getURL(final boolean mustExist)
            throws ResourceNotFoundException {
        // Same rule as getInputStream: no URL ever exists, so mustExist alone decides between
        // throwing and returning null.
        if (mustExist) {
            final ResourceNotFoundException e
                    = new ResourceNotFoundException(
                            MESSAGES.getMessage("READABLE_RESOURCE_NOT_FOUND",
                                    getDescription()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else {
            return null;
        }
    }

}
