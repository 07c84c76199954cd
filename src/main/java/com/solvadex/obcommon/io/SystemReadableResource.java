package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * A system resource that supports {@link ReadableResource#getInputStream} and
 * {@link ReadableResource#getURL}.
 *
 */
public class SystemReadableResource implements ReadableResource {

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(SystemReadableResource.class);

    /**
     * The name of the resource (never {@code null} or a {@linkplain
     * StringUtilities#isEmptyOrBlank zero-length or all-whitespace string}).
     */
    private final String resourceName;

    /**
     * Creates a readable resource that corresponds to a system resource.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * The resource is located using {@link
     * java.lang.ClassLoader#getSystemResourceAsStream
     * ClassLoader.getSystemResourceAsStream} and {@link
     * java.lang.ClassLoader#getSystemResource ClassLoader.getSystemResource}.
     *
     * @param resourceName the name of the resource (not {@code null} or a
     *        {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *        all-whitespace string}).
     * @throws NullArgumentException if, by any chance, the given resource name
     *         is {@code null} (this is unchecked).
     * @throws EmptyStringArgumentException if the given resource name is a
     *         {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *         all-whitespace string} (this is unchecked).
     */
    public SystemReadableResource(final String resourceName) {
        if (resourceName == null) {
            final NullArgumentException e
                    = new NullArgumentException("resourceName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Blank names are rejected here so getDescription always has a meaningful name to include.
        if (StringUtilities.isEmptyOrBlank(resourceName)) {
            final EmptyStringArgumentException e
                    = new EmptyStringArgumentException("resourceName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.resourceName = resourceName;
    }

    /**
     * Returns a string that describes this resource.
     *
     * @return A string describing this resource, including the resource name.
     *         It will never be {@code null} or a
     *         {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *         all-whitespace string}.
     */
    @Override
    public String getDescription() {
        // The description is built on every call from the fixed resource name.
        return MESSAGES.getMessage("SYSTEM_READABLE_RESOURCE_DESCRIPTION",
                resourceName);
    }

    /**
     * Returns an input stream for the readable resource, or {@code null} if the
     * resource cannot be found.
     *
     * This method uses {@link
     * java.lang.ClassLoader#getSystemResourceAsStream
     * ClassLoader.getSystemResourceAsStream} to attempt to find the system
     * resource.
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
     *         resource cannot be found.
     * @throws ResourceNotFoundException if the resource is not found and {@code
     *         mustExist} is {@code true} (this is an {@code IOException} and
     *         not unchecked).
     * @throws RuntimeException (unchecked) some runtime exceptions are thrown
     *         by the implementation of the {@link
     *         java.lang.ClassLoader#getSystemClassLoader
     *         ClassLoader.getSystemClassLoader} method. Refer to the
     *         documentation for that method for more information.
     */
    @Override
    public InputStream getInputStream(final boolean mustExist)
            throws ResourceNotFoundException {
        // A fresh stream is opened on each call, and the caller owns and must close it.
        final InputStream stream
                = ClassLoader.getSystemResourceAsStream(resourceName);
        // The system class loader signals a missing resource with null, which is turned into the
        // mustExist contract here.
        if (stream == null) {
            if (mustExist) {
                final ResourceNotFoundException e
                        = new ResourceNotFoundException(
                                MESSAGES.getMessage(
                                        "READABLE_RESOURCE_NOT_FOUND",
                                        getDescription()));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            } else {
                return null;
            }
        } else {
            return stream;
        }
    }

    /**
     * Returns a URL for the readable resource, or {@code null} if the resource
     * cannot be found.
     *
     * This method uses {@link
     * java.lang.ClassLoader#getSystemResource ClassLoader.getSystemResource} to
     * attempt to find the system resource.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @param mustExist is {@code true} if the method should throw a {@link
     *        ResourceNotFoundException} or {@code false} if the method should
     *        return {@code null} when the resource does not exist.
     * @return A readable URL for the resource or {@code null} if the resource
     *         cannot be found.
     * @throws ResourceNotFoundException if the resource is not found and {@code
     *         mustExist} is {@code true} (this is an {@code IOException} and
     *         not unchecked).
     * @throws RuntimeException (unchecked) some runtime exceptions are thrown
     *         by the implementation of the {@link
     *         java.lang.ClassLoader#getSystemClassLoader
     *         ClassLoader.getSystemClassLoader} method. Refer to the
     *         documentation for that method for more information.
     */
    @Override
    public URL getURL(final boolean mustExist)
            throws ResourceNotFoundException {
        // The URL is looked up again on each call; a null result means the resource was not found.
        final URL url = ClassLoader.getSystemResource(resourceName);
        // A missing resource is mapped to either an exception or null depending on mustExist,
        // matching getInputStream.
        if (url == null) {
            if (mustExist) {
                final ResourceNotFoundException e
                        = new ResourceNotFoundException(
                                MESSAGES.getMessage(
                                        "READABLE_RESOURCE_NOT_FOUND",
                                        getDescription()));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            } else {
                return null;
            }
        } else {
            return url;
        }
    }

}
