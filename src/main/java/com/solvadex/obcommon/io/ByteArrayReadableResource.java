package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * A readable resource wrapping an array of bytes representing the entire
 * resource.
 */
public class ByteArrayReadableResource implements ReadableResource
{

    // Member Variables.

    /**
     * The message bundle for the class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    ByteArrayReadableResource.class);

    /**
     * The bytes in the resource.
     * <p>
     * This is a copy of the array passed to the constructor.
     */
    private final byte[] content;

    /**
     * The URL, or <code>null</code> if a new attempt is to be made to obtain
     * the URL by saving the resource to a temporary file.
     */
    private URL contentURL = null;

    // Constructors

    /**
     * Constructs a resource containing a copy of <var>content</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if <var>content</var> is
     * <code>null</code>.
     * @param content the array of bytes to include in the resource.
     */
    public ByteArrayReadableResource(final byte[] content)
    {
        super();
        if (content == null)
        {
            final NullArgumentException e =
                new NullArgumentException("content");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The array is cloned so that later changes by the caller cannot alter the resource's
        // content.
        this.content = content.clone();
    }

    // Instance Methods.

    /**
     * Returns a description of this resource.
     * @return a description of the resource.
     */
    @Override
    public String getDescription()
    {
        return MESSAGES.getMessage(
                    "BYTE_ARRAY_READABLE_RESOURCE_DESCRIPTION");
    }


    /**
     * Returns the number of bytes in the resource.
     * @return the number of bytes in the resource.
     */
    public int size()
    {
        return content.length;
    }


    @Override
    public InputStream getInputStream(final boolean mustExist)
    {
        // Content held in memory always exists, so mustExist has no effect on the result.
        SystemUtilities.ignoreArgumentValue(mustExist);
        // Every call returns a new stream that starts at the first byte, so callers can read the
        // content more than once.
        return new ByteArrayInputStream(content);
    }


    /**
     * Saves the content to a read-only temporary file (once) and returns its
     * URL.
     */
    @Override
    public synchronized URL getURL(final boolean mustExist)
    {
        // As with reading, mustExist has no effect because the bytes are always present.
        SystemUtilities.ignoreArgumentValue(mustExist);

        // The URL is cached after the first successful save, so repeated calls share one temporary
        // file; the method is synchronized so two threads cannot both save a copy.
        if (contentURL == null)
        {
            final String tmpDirName =
                System.getProperty("java.io.tmpdir");
            final File tmpDir = new File(tmpDirName);
            final String className = getClass().getName();

            ByteArrayInputStream inputStream = null;
            OutputStream outputStream = null;
            try
            {
                // Each directory is marked for deletion at exit; this only succeeds if the
                // directory is empty by then.
                File openbraceDir = new File(tmpDir, "openbrace");
                openbraceDir.deleteOnExit();
                if (!openbraceDir.exists())
                {
                    IOUtilities.checkIOResult(
                        openbraceDir.mkdir(),
                        MESSAGES.getMessage(
                            "MKDIR_FAILED",
                            openbraceDir.getAbsolutePath()));
                }

                File filesDir = new File(openbraceDir,
                                         getClass().getName()
                                         + ".filesForGetURL");
                filesDir.deleteOnExit();
                if (!filesDir.exists())
                {
                    IOUtilities.checkIOResult(
                        filesDir.mkdir(),
                        MESSAGES.getMessage(
                            "MKDIR_FAILED",
                            filesDir.getAbsolutePath()));
                }

                // createTempFile picks a unique name, so several instances can share the same
                // directory without overwriting each other.
                final File tempFile =
                    File.createTempFile(className, null, filesDir);
                tempFile.deleteOnExit();
                inputStream = new ByteArrayInputStream(content);
                outputStream =
                    new BufferedOutputStream(new FileOutputStream(tempFile));
                IOUtilities.copyStream(inputStream, outputStream);
                // The buffer is flushed before the file is made read-only so that no bytes stay
                // unwritten.
                outputStream.flush();
                IOUtilities.checkIOResult(
                    tempFile.setReadOnly(),
                    MESSAGES.getMessage(
                        "SET_READ_ONLY_FAILED",
                        tempFile.getAbsolutePath()));
                // contentURL is assigned only after every step has succeeded, so a failed attempt
                // is tried again on the next call.
                contentURL = tempFile.toURI().toURL();
            }
            catch (Throwable e)
            {
                LoggingUtilities.logCatch(e, Level.FINE);
                final String message =
                    MESSAGES.getMessage(
                        "BYTE_ARRAY_READABLE_RESOURCE_GET_URL_FAILED",
                        getDescription());
                final UnsupportedOperationException e1 =
                    new UnsupportedOperationException(message, e);
                LoggingUtilities.logThrow(e1, Level.FINE);
                throw e1;
            }
            finally
            {
                IOUtilities.close(inputStream);
                IOUtilities.close(outputStream);
            }
        }
        return contentURL;
    }


}
