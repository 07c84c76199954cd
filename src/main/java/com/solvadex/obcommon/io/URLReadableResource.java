package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * A resource that supports {@link ReadableResource#getInputStream} and
 * {@link ReadableResource#getURL}.
 *
 */
public class URLReadableResource implements ReadableResource {

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(URLReadableResource.class);

    /**
     * The URL for the readable resource (never {@code null}).
     */
    private final URL url;

    /**
     * Creates a readable resource that corresponds to a URL-based resource.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param url the URL for the readable resource (not {@code null}).
     * @throws NullArgumentException if, by any chance, the given resource URL
     *         is {@code null} (this is unchecked).
     */
    public URLReadableResource(final URL url) {
        if (url == null) {
            final NullArgumentException e
                    = new NullArgumentException("url");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.url = url;
    }

    /**
     * Returns a string that describes this readable resource.
     *
     * @return A string describing this readable resource, including the
     *         external form of the resource URL. It will never be {@code null}
     *         or a {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *         all-whitespace string}.
     */
    @Override
    public String getDescription() {
        // toExternalForm gives the full URL text, so the description identifies exactly which URL
        // was used.
        return MESSAGES.getMessage("URL_READABLE_RESOURCE_DESCRIPTION",
                url.toExternalForm());
    }

    /**
     * Returns an input stream for the readable resource. The readable resource
     * does not exist if {@linkplain URL#openStream this readable resource's
     * URL's <code>openStream</code> method} throws an exception.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param mustExist is {@code true} if the method should throw a {@link
     *        ResourceNotFoundException} or {@code false} if the method should
     *        return {@code null} when the resource does not exist.
     * @return A readable input stream for the resource or {@code null} if the
     *         resource does not exist.
     * @throws ResourceNotFoundException if the {@code InputStream} cannot be
     *         obtained from the URL and {@code mustExist} is {@code true} (this
     *         is an {@code IOException} and not unchecked). Instances of this
     *         exception class will contain a message indicating the nature of
     *         the problem encountered and a non-{@code null} object for
     *         {@link Exception#getCause}.
     */
    @Override
    public InputStream getInputStream(final boolean mustExist)
            throws ResourceNotFoundException {
        // A new connection is opened on each call, and the caller owns and must close the returned
        // stream.
        try {
            return url.openStream();
        } catch (IOException e) {
            // Any IOException from opening the stream counts as not found, not only a missing
            // target.
            if (mustExist) {
                final String message
                        = MESSAGES.getMessage(
                                "READABLE_RESOURCE_NOT_FOUND",
                                getDescription());
                // The original IOException is kept as the cause so the real failure reason is not
                // lost.
                final ResourceNotFoundException notFound
                        = new ResourceNotFoundException(message, e);
                LoggingUtilities.logThrow(notFound, Level.FINE);
                throw notFound;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the URL for the readable resource.
     *
     * The URL is not guaranteed to exist: refer to the JavaDoc for the {@link
     * #getInputStream} method for more information.
     *
     * @param mustExist is ignored.
     * @return The URL for the resource (never {@code null}).
     */
    @Override
    public URL getURL(final boolean mustExist) {
        // The stored URL is returned whether or not its target exists, so this never throws and
        // never returns null.
        SystemUtilities.ignoreArgumentValue(mustExist);
        return url;
    }

}
