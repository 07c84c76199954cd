package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * A writable resource for a file in the file system.
 */
public class FileWritableResource extends AbstractFileResource
                                  implements WritableResource
{

    // Member Variables.

    /**
     * The message bundle for the class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    FileWritableResource.class);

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
    public FileWritableResource(final String filename)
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
     * blank;
     * see {@link StringUtilities#isEmptyOrBlank(String)}.
     * @param environmentVariableName the name of the environment variable.
     * @param filename the filename.
     */
    public FileWritableResource(final String environmentVariableName,
                                final String filename)
    {
        super(environmentVariableName, filename);
    }

    // Instance Methods.

    /**
     * {@inheritDoc} (For a file writable resource, this includes the
     * description from {@link AbstractFileResource#getDescription()}.)
     * @return {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return MESSAGES.getMessage("FILE_WRITABLE_RESOURCE_DESCRIPTION",
                                   super.getDescription());
    }


    @Override
    public OutputStream getOutputStream()
        throws ResourceNotFoundException
    {
        // getFile throws instead of returning null, so getOutputStreamForFile never receives null
        // from here.
        return getOutputStreamForFile(getFile());
    }


    /**
     * Returns the output stream corresponding to this file writable resource's
     * <var>file</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if the <var>file</var> is
     * <code>null</code>.
     * <p>
     * If the file does not exist it will be created; if it exists its previous
     * content will be discarded.
     * @param file the file corresponding to this file writable resource.
     * @return the output stream for the file.
     * @throws ResourceNotFoundException if the supplied file cannot be opened
     *     for writing.
     */
    protected final FileOutputStream getOutputStreamForFile(final File file)
        throws ResourceNotFoundException
    {
        if (file == null)
        {
            final NullArgumentException e =
                new NullArgumentException("file");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        final FileOutputStream outputStream;
        try
        {
            // This truncates an existing file; getFile has already made sure the file exists.
            outputStream = new FileOutputStream(file);
            return outputStream;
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


    /**
     * Returns the file corresponding to this file writable resource. A file
     * writable resource is described by an optional environment variable name
     * (whose value is prefixed to the filename) and the filename supplied at
     * construction time.
     * <p>
     * If the environment variable name has been specified at construction time
     * then the corresponding environment string should, but need not,
     * represent a valid path to a directory. The resulting name is passed
     * through {@link FilenameUtilities#interpretFilenameConventions(String)}.
     * @return the file corresponding to this file writable resource.
     * @throws ResourceNotFoundException if the environment variable is missing
     *     or empty, if the file does not exist, if the file is a directory, or
     *     if the file cannot be written.
     */
    protected File getFile() throws ResourceNotFoundException
    {
        // The name of the environment variable (or null).
        final String environmentVariableName = super.getEnvironmentVariableName();

        // The value of the environment variable (or "" if
        // environmentVariableName was not specified).
        String envValue = "";

        // Unlike the readable resource, a writable one has no mustExist option, so a missing or
        // blank variable always throws.
        if (environmentVariableName != null)
        {
            envValue = SystemUtilities.getenv(environmentVariableName);
            if ((envValue == null)
                || StringUtilities.isEmptyOrBlank(envValue))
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
        }

        final String resolvedName =
            FilenameUtilities.interpretFilenameConventions(
                envValue + getFilename());
        File file = new File(resolvedName);

        // The file must already exist; this resource never creates a new file, even though
        // FileOutputStream could.
        if (!file.exists())
        {
            final ResourceNotFoundException e =
                new ResourceNotFoundException(
                        MESSAGES.getMessage(
                                    "WRITABLE_RESOURCE_NOT_FOUND",
                                    getDescription()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (file.isDirectory())
        {
            final ResourceNotFoundException e =
                new ResourceNotFoundException(
                        MESSAGES.getMessage(
                                    "FILE_RESOURCE_IS_DIRECTORY",
                                    getDescription()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // canWrite is checked ahead of time so the error message is clear, but opening the file
        // can still fail if permissions change in the meantime.
        if (!file.canWrite())
        {
            final ResourceNotFoundException e =
                new ResourceNotFoundException(MESSAGES.getMessage(
                        "FILE_WRITABLE_RESOURCE_IS_NOT_WRITABLE",
                        getDescription()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        return file;
    }


}
