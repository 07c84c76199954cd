package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;

/**
 * A readable resource for a file in the file system.
 */
public class FileReadableResource extends AbstractFileResource
                                  implements ReadableResource
{

    // Member Variables.

    /**
     * The message bundle for the class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    FileReadableResource.class);

    // Constructors.

    /**
     * Constructs a resource using the supplied <var>filename</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if the <var>filename</var>
     * is <code>null</code>.
     * <p>
     * Throws a <code>EmptyStringArgumentException</code> if the
     * <var>filename</var> is empty or blank;
     * see {@link StringUtilities#isEmptyOrBlank(String)}.
     * @param filename the filename.
     */
    public FileReadableResource(final String filename)
    {
        super(filename);
    }


    /**
     * Constructs a resource using the environment variable named
     * <var>environmentVariableName</var>'s value, if defined, as a prefix to
     * the supplied <var>filename</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if the
     * <var>environmentVariableName</var> or <var>filename</var> is
     * <code>null</code>.
     * <p>
     * Throws a <code>EmptyStringArgumentException</code> if the
     * <var>environmentVariableName</var> or <var>filename</var> is empty or
     * blank; see {@link StringUtilities#isEmptyOrBlank(String)}.
     * @param environmentVariableName the name of the environment variable.
     * @param filename the filename.
     */
    public FileReadableResource(final String environmentVariableName,
                                final String filename)
    {
        super(environmentVariableName, filename);
    }

    // Instance Methods.

    /**
     * {@inheritDoc} (For a file readable resource, this includes the
     * description from {@link AbstractFileResource#getDescription()}.)
     * @return {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return MESSAGES.getMessage("FILE_READABLE_RESOURCE_DESCRIPTION",
                                   super.getDescription());
    }


    @Override
    public InputStream getInputStream(final boolean mustExist)
        throws ResourceNotFoundException
    {
        // getFile handles mustExist, so a null result here only happens when mustExist is false.
        final File file = getFile(mustExist);
        if (file == null)
        {
            return null;
        }
        return getInputStreamForFile(file);
    }


    /**
     * Returns the input stream corresponding to this file readable resource's
     * <var>file</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if the <var>file</var> is
     * <code>null</code>.
     * @param file the file corresponding to this file readable resource.
     * @return the input stream for the file.
     * @throws ResourceNotFoundException if the supplied file cannot be opened
     *     for reading.
     */
    protected final FileInputStream getInputStreamForFile(final File file)
        throws ResourceNotFoundException
    {
        if (file == null)
        {
            final NullArgumentException e =
                new NullArgumentException("file");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A file that is missing, is a directory or cannot be opened is reported as
        // ResourceNotFoundException, and only the message of the original exception is kept.
        final FileInputStream inputStream;
        try
        {
            inputStream = new FileInputStream(file);
            return inputStream;
        }
        catch (final FileNotFoundException e)
        {
            LoggingUtilities.logCatch(e, Level.FINE);
            final ResourceNotFoundException e1 =
                new ResourceNotFoundException(e.getMessage());
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        }
    }

    @Override
    public URL getURL(final boolean mustExist)
        throws ResourceNotFoundException
    {
        final File file = getFile(mustExist);
        if (file == null)
        {
            return null;
        }
        return getURLForFileURI(file.toURI(), mustExist);
    }


    /**
     * Returns the URL corresponding to this file readable resource's
     * <var>uri</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if the <var>uri</var> is
     * <code>null</code>.
     * @param uri the URI corresponding to this file readable resource.
     * @param mustExist whether a malformed URL is reported by an exception
     *     rather than by returning <code>null</code>.
     * @return the URL for the URI, or <code>null</code>.
     * @throws ResourceNotFoundException if <var>mustExist</var> is
     *     <code>true</code> and the URI cannot be converted to a URL.
     * @see java.net.URI#toURL()
     */
    protected final URL getURLForFileURI(final URI uri, final boolean mustExist)
        throws ResourceNotFoundException
    {
        if (uri == null)
        {
            final NullArgumentException e =
                new NullArgumentException("uri");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        try
        {
            // A file URI normally converts cleanly; this catch covers the rare case where it does
            // not.
            return uri.toURL();
        }
        catch (final MalformedURLException e)
        {
            // When mustExist is false a malformed URL gives null, the same as a missing file.
            if (mustExist)
            {
                LoggingUtilities.logCatch(e, Level.FINE);
                final ResourceNotFoundException e1 =
                    new ResourceNotFoundException(
                            MESSAGES.getMessage(
                                        "RESOURCE_MALFORMED_URL",
                                        getDescription(),
                                        e));
                LoggingUtilities.logThrow(e1, Level.FINE);
                throw e1;
            }
            return null;
        }
    }


    /**
     * Returns the file corresponding to this file readable resource.
     * A file readable resource is described by an optional environment
     * variable name (whose value is prefixed to the filename) and the filename
     * supplied at construction time.
     * <p>
     * If the environment variable name has been specified at construction time
     * then the corresponding environment string should, but need not,
     * represent a valid path to a directory. The resulting name is passed
     * through {@link FilenameUtilities#interpretFilenameConventions(String)}.
     * @param mustExist whether a missing file is reported by an exception
     *     rather than by returning <code>null</code>.
     * @return the file corresponding to this file readable resource, or
     *     <code>null</code> if it is not available and <var>mustExist</var>
     *     is <code>false</code>.
     * @throws ResourceNotFoundException if <var>mustExist</var> is
     *     <code>true</code> and the environment variable is missing or empty,
     *     the file does not exist, or the file resource refers to a
     *     directory.
     */
    protected File getFile(final boolean mustExist)
        throws ResourceNotFoundException
    {
        // The name of the environment variable (or null).
        final String environmentVariableName = super.getEnvironmentVariableName();

        // The value of the environment variable (or "" if
        // environmentVariableName was not specified).
        String envValue = "";

        // When no variable name is given, envValue stays "", so the concatenation below gives just
        // the filename.
        if (environmentVariableName != null)
        {
            envValue = SystemUtilities.getenv(environmentVariableName);
            // A blank value is treated as undefined, so a value of only spaces never becomes a
            // path prefix.
            if ((envValue == null)
                || StringUtilities.isEmptyOrBlank(envValue))
            {
                if (mustExist)
                {
                    final ResourceNotFoundException e =
                        new ResourceNotFoundException(
                                MESSAGES.getMessage(
                                            "FILE_RESOURCE_NULL_ENV",
                                            getDescription(),
                                            environmentVariableName));
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }
                return null;
            }
        }

        // Tilde expansion runs after the variable's value is joined on, so it only applies when
        // the value, or the bare filename, starts with "~".
        final String resolvedName =
            FilenameUtilities.interpretFilenameConventions(
                envValue + getFilename());
        File file = new File(resolvedName);

        if (!file.exists())
        {
            if (mustExist)
            {
                final ResourceNotFoundException e =
                    new ResourceNotFoundException(
                            MESSAGES.getMessage(
                                        "READABLE_RESOURCE_NOT_FOUND",
                                        getDescription()));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            return null;
        }
        // A directory is treated as not found, so callers never get a directory back as a readable
        // file.
        if (file.isDirectory())
        {
            if (mustExist)
            {
                final ResourceNotFoundException e =
                    new ResourceNotFoundException(
                            MESSAGES.getMessage(
                                        "FILE_RESOURCE_IS_DIRECTORY",
                                        getDescription()));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            return null;
        }
        return file;
    }


}
