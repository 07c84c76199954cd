package com.solvadex.obcommon.io;

import java.io.InputStream;
import java.net.URL;

/**
 * A readable resource is a source of data that can be read using an {@link
 * InputStream} or merely referenced by a {@link URL}. Readable resources have
 * textual descriptions (that can normally be used to retrieve more information
 * about the resource for a human).
 *
 * Some readable resources are file based. This interface uses the term
 * <em>file</em> to mean <em>anything that can be represented by a file
 * name</em>. This includes a variety of resources such as traditional files,
 * file system resources, and entries in Zip and Jar files.
 *
 */
public interface ReadableResource {

    /**
     * Returns a string that describes this resource.
     *
     * Callers are not required to catch unchecked exceptions. If a subclass of
     * this class overrides this method to throw an unchecked exception then
     * JavaDoc for the subclass's overriding method should document this and
     * applications should expect the exception to be thrown.
     *
     * @return A string describing this resource. This will typically be the
     *         file name (when the resource is backed by a file). It will
     *         never be {@code null} or a {@linkplain
     *         StringUtilities#isEmptyOrBlank zero-length or all-whitespace
     *         string}.
     * @throws RuntimeException (unchecked) if this method's implementation
     *         requires other code to be invoked and that code throws an
     *         unchecked exception.
     */
    String getDescription();

    /**
     * Returns an input stream for this resource, or {@code null} if the
     * resource cannot be found.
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
     *         resource cannot be found and {@code mustExist} is {@code false}.
     * @throws ResourceNotFoundException if the resource is not found and
     *         {@code mustExist} is {@code true} (this is an {@code
     *         IOException} and not unchecked).
     * @throws RuntimeException (unchecked) if this method's implementation
     *         requires other code to be invoked and that code throws an
     *         unchecked exception.
     */
    InputStream getInputStream(boolean mustExist)
            throws ResourceNotFoundException;

    /**
     * Returns a URL for this resource, or {@code null} if the resource cannot
     * be found.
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
     *         cannot be found and {@code mustExist} is {@code false}.
     * @throws ResourceNotFoundException if the resource is not found and
     *         {@code mustExist} is {@code true} (this is an {@code
     *         IOException} and not unchecked).
     * @throws RuntimeException (unchecked) if this method's implementation
     *         requires other code to be invoked and that code throws an
     *         unchecked exception.
     */
    URL getURL(boolean mustExist)
            throws ResourceNotFoundException;

}
