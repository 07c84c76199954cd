package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * A collection of readable resources, prioritized so that {@link
 * #getInputStream} and {@link #getURL} find the resource that first has an
 * input stream or a URL (whichever is requested).
 *
 */
public class PrioritizedReadableResources implements ReadableResource {

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(
                            PrioritizedReadableResources.class);

    /**
     * The priority-ordered array of readable resources.
     */
    private final ReadableResource[] resources;

    /**
     * Creates prioritized readable resources.
     *
     * The given readable resources array is copied. This ensures that changes
     * to the given array's contents do not affect this object.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param resources the zero or more readable resources in priority order.
     *        The highest priority resource is the first element in the array.
     * @throws NullPointerException if the array itself is {@code null} (this
     *         is unchecked). Note that the array may have any number of
     *         {@code null} elements.
     */
    public PrioritizedReadableResources(final ReadableResource... resources) {
        // Locking the caller's array keeps another thread that also synchronizes on it from
        // changing elements mid-copy; a null array fails here with NullPointerException.
        synchronized (resources) {
            // The array is copied element by element so later changes to the caller's array do not
            // change the priority order; null elements are kept as they are.
            this.resources = new ReadableResource[resources.length];
            for (int i = 0; i < resources.length; ++i) {
                this.resources[i] = resources[i];
            }
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
        // TODO null check and logging
    }

    /**
     * Returns a string that describes this readable resource.
     *
     * The description is an aggregation of the {@linkplain
     * ReadableResource#getDescription descriptions} of the readable resources
     * that were supplied in the constructor.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @return A string describing this readable resource. It will never be
     *         {@code null} or a {@linkplain StringUtilities#isEmptyOrBlank
     *         zero-length or all-whitespace string}.
     * @throws RuntimeException (unchecked) if the {@link
     *         ReadableResource#getDescription} method for any of the readable
     *         resources supplied in the constructor throws an unchecked
     *         exception.
     */
    @Override
    public String getDescription() {
        final StringBuilder builder = new StringBuilder();
        boolean foundElement = false;

        // No synchronization needed here because resources array is final and
        // all our methods cause "happens before" relationships due to creation
        // or synchronization.

        for (final ReadableResource resource : resources) {
            // A separator goes before every element except the first, so three resources produce
            // "a, b, c".
            if (foundElement) {
                builder.append(", ");
            } else {
                foundElement = true;
            }
            // Null entries are still listed, using a fixed placeholder description, so the
            // description keeps one entry per constructor element.
            if (resource == null) {
                builder.append(MESSAGES
                        .getMessage("NULL_READABLE_RESOURCE_DESCRIPTION"));
            } else {
                synchronized (resource) {

                    // The resource is locked while it is queried.
                    builder.append(resource.getDescription());
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
            }
        }
        // foundElement is true whenever the array had at least one element, including null
        // elements; only a zero-length array uses the empty description.
        if (foundElement) {
            return MESSAGES
                    .getMessage("PRIORITIZED_READABLE_RESOURCE_DESCRIPTION",
                            builder);
        } else {
            return MESSAGES
                    .getMessage("EMPTY_PRIORITIZED_READABLE_RESOURCE_"
                            + "DESCRIPTION");
        }
    }

    /**
     * Returns an input stream for the readable resource that was supplied first
     * in the constructor and has a non-{@code null} object for a readable
     * input stream.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param mustExist is {@code true} if the method should throw a {@link
     *        ResourceNotFoundException} or {@code false} if the method should
     *        return {@code null} when the resource does not exist.
     * @return A readable input stream for a resource or {@code null} if a
     *         resource cannot be found. If a resource returns a {@code null}
     *         input stream then the next resource is queried. This
     *         continues until either an input stream is found (in which case
     *         the input stream is returned) or no more resources have been
     *         queried (in which case the behaviour is either to return {@code
     *         null} or throw {@link ResourceNotFoundException} depending on the
     *         value of {@code mustExist}).
     * @throws RuntimeException (unchecked) if the {@link
     *         ReadableResource#getInputStream} method for any of the readable
     *         resources supplied in the constructor throws an unchecked
     *         exception.
     * @throws ResourceNotFoundException if a resource is not found and {@code
     *         mustExist} is {@code true} (this is an {@code IOException} and
     *         not unchecked).
     */
    @Override
    public InputStream getInputStream(final boolean mustExist)
            throws ResourceNotFoundException {

        // No synchronization needed here because resources array is final and
        // all our methods cause "happens before" relationships due to creation
        // or synchronization.

        for (final ReadableResource resource : resources) {
            // Null entries are skipped, so they never stop the search for a lower-priority
            // resource.
            if (resource != null) {
                final InputStream inputStream;
                synchronized (resource) {

                    // The resource is locked while it is queried.
                    inputStream = resource.getInputStream(false);
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
                // The first non-null stream wins; later resources are not queried at all.
                if (inputStream != null) {
                    return inputStream;
                }
            }
        }
        // Reached when every entry was null or returned null, including for a zero-length array.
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
     * Returns the URL for the readable resource that was supplied first in the
     * constructor and has a non-{@code null} object for a readable URL.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param mustExist is {@code true} if the method should throw a {@link
     *        ResourceNotFoundException} or {@code false} if the method should
     *        return {@code null} when the resource does not exist.
     * @return A readable URL for a resource or {@code null} if a resource
     *         cannot be found. If a resource returns a {@code null} URL then
     *         the next resource is queried. This continues until either a URL
     *         is found (in which case the URL is returned) or no more
     *         resources have been queried (in which case the behaviour is
     *         either to return {@code null} or throw {@link
     *         ResourceNotFoundException} depending on the value of {@code
     *         mustExist}).
     * @throws RuntimeException (unchecked) if the {@link
     *         ReadableResource#getURL} method for any of the readable
     *         resources supplied in the constructor throws an unchecked
     *         exception.
     * @throws ResourceNotFoundException if a resource is not found and {@code
     *         mustExist} is {@code true} (this is an {@code IOException} and
     *         not unchecked).
     */
    @Override
    public URL getURL(final boolean mustExist)
            throws ResourceNotFoundException {

        // No synchronization needed here because resources array is final and
        // all our methods cause "happens before" relationships due to creation
        // or synchronization.

        for (final ReadableResource resource : resources) {
            // Null entries are skipped, so they never stop the search for a lower-priority
            // resource.
            if (resource != null) {
                final URL url;
                synchronized (resource) {

                    // The resource is locked while it is queried.
                    url = resource.getURL(false);
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
                // The first non-null URL wins; lower-priority resources are not queried.
                if (url != null) {
                    return url;
                }
            }
        }
        // Reached when no entry supplied a URL, including for a zero-length array.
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
