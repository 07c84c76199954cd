package com.solvadex.obcommon.io;

import java.io.OutputStream;

/**
 * A writable resource is a data destination that can be written to using an
 * {@link OutputStream}. Writable resources have textual descriptions (that can
 * normally be used to retrieve more information about the resource for a
 * human).
 *
 * Some writable resources are file based. This interface uses the term
 * <em>file</em> to mean <em>anything that can be represented by a file
 * name</em>. This includes a variety of resources such as traditional files,
 * file system resources, and entries in Zip and Jar files.
 *
 */
public interface WritableResource {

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
     * Returns an output stream for writing to this resource.
     *
     * @return An output stream for this resource.
     * @throws ResourceNotFoundException if the resource cannot be found.
     */
    OutputStream getOutputStream() throws ResourceNotFoundException;

}
