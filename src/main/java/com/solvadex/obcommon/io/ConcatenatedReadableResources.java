package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * A readable resource concatenating the content obtained from an array of
 * other readable resources.
 */
public class ConcatenatedReadableResources implements ReadableResource
{

    // Member Variables.

    /**
     * The message bundle for the class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    ConcatenatedReadableResources.class);

    /**
     * The readables.
     */
    private final ReadableResource[] resources; // immutable (a defensive
                                                // shallow copy of the array
                                                // passed to the constructor)

    // Constructors

    /**
     * Constructs a resource concatenating the <var>content</var> of the
     * supplied <var>resources</var>.
     * <p>
     * A defensive shallow copy of the array <var>resources</var> is taken.
     * <p>
     * Elements of the array may be <code>null</code>; they are skipped when
     * reading unless existence is required.
     * @param resources the readables to be concatenated.
     */
    public ConcatenatedReadableResources(
                final ReadableResource... resources)
    {
        super();
        // The caller's array is locked while it is copied, so code that also locks the array
        // cannot change it during the copy.
        synchronized (resources)
        {
            this.resources = new ReadableResource[resources.length];
            for (int i = 0; i < resources.length; i++)
            {
                // Only the references are copied, so the elements themselves are still shared with
                // the caller.
                this.resources[i] = resources[i];
            }
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
    }

    // Instance Methods.

    /**
     * Returns a description of this resource.
     * The result includes a comma-separated list of the descriptions of all
     * of the readables.
     * @return a description of the resource.
     */
    @Override
    public String getDescription()
    {
        final StringBuilder builder = new StringBuilder();

        int i = 0;
        for (final ReadableResource element : resources)
        {
            // i acts as a flag meaning "an element has been written", so a separator goes before
            // every element except the first.
            if (i != 0)
            {
                builder.append(", ");
            }
            if (element == null)
            {
                builder.append(
                    MESSAGES.getMessage("NULL_READABLE_RESOURCE_DESCRIPTION"));
            }
            else
            {
                synchronized (element)
                {
                    builder.append(element.getDescription());
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
            }
            i = 1;
        }

        // A zero-length array gets its own message rather than a description with an empty list.
        if (i != 0)
        { // At least one element.
            return MESSAGES.getMessage(
                        "CONCATENATED_READABLE_RESOURCE_DESCRIPTION",
                        builder);
        }
        else
        { // No elements.
            return MESSAGES.getMessage(
                        "EMPTY_CONCATENATED_READABLE_RESOURCE_DESCRIPTION");
        }
    }


    @Override
    public InputStream getInputStream(final boolean mustExist)
        throws ResourceNotFoundException
    {

        // If mustExist is true, an empty concatenation counts as missing instead of giving an
        // empty stream.
        if (mustExist && resources.length < 1)
        { // If mustExist is true then there must be at least one readable.
            final ResourceNotFoundException e =
                new ResourceNotFoundException(
                        MESSAGES.getMessage(
                                    "CONCATENATED_READABLE_RESOURCE_EMPTY",
                                    getDescription()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        final List<InputStream> list = new ArrayList<>();
        for (int i = 0; i < resources.length; i++)
        {
            final ReadableResource element = resources[i];

            // A null element is skipped when mustExist is false, and counts as missing when it is
            // true.
            if (element == null)
            { // If mustExist is true then the element must not be null.
                if (mustExist)
                {
                    final ResourceNotFoundException e =
                        new ResourceNotFoundException(
                                MESSAGES.getMessage(
                                            "CONCATENATED_READABLE_RESOURCE_"
                                            + "NULL_RESOURCE",
                                            getDescription(),
                                            Integer.valueOf(i)));
                    LoggingUtilities.logThrow(e, Level.FINE);
                    throw e;
                }
                continue; // for
            }

            synchronized (element)
            {
                InputStream inputStream = null;
                try
                {
                    // mustExist is passed to each element, so an element that is missing throws or
                    // returns null according to its own rules.
                    inputStream = element.getInputStream(mustExist);
                }
                catch (ResourceNotFoundException e)
                {
                    LoggingUtilities.logCatch(e, Level.FINE);
                    final String message =
                        MESSAGES.getMessage(
                            "CONCATENATED_READABLE_RESOURCE_NOT_FOUND",
                            getDescription(), i);
                    final ResourceNotFoundException e1 =
                        new ResourceNotFoundException(message, e);
                    LoggingUtilities.logThrow(e1, Level.FINE);
                    throw e1;
                }
                // A null stream from an element that is allowed to be missing is left out, not
                // treated as an error.
                if (inputStream != null)
                {
                    list.add(inputStream);
                }
                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }

        // Returns null, not an empty stream, when no element produced any content.
        if (list.isEmpty())
        {
            return null;
        }
        else
        {
            // The streams are read in array order, each one to its end before the next starts.
            return new SequenceInputStream(Collections.enumeration(list));
        }
    }


    /**
     * Saves the concatenated content to a read-only temporary file and
     * returns its URL.
     */
    @Override
    public URL getURL(final boolean mustExist)
        throws ResourceNotFoundException
    {
        // No caching is done here, so each call writes a new temporary file and captures the
        // elements' content at that moment.
        final String tmpDirName =
            System.getProperty("java.io.tmpdir");
        final File tmpDir = new File(tmpDirName);
        final String className = getClass().getName();

        // The content is gathered before any file is created, so a resource that cannot be found
        // throws ResourceNotFoundException instead of the wrapped exception below.
        final InputStream inputStream = getInputStream(mustExist);
        if (inputStream == null)
        { // Apparently mustExist was false, and there was nothing to read.
            return null;
        }

        OutputStream outputStream = null;
        try
        {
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

            final File tempFile =
                File.createTempFile(className, null, filesDir);
            tempFile.deleteOnExit();
            outputStream =
                new BufferedOutputStream(new FileOutputStream(tempFile));
            IOUtilities.copyStream(inputStream, outputStream);
            outputStream.flush();
            IOUtilities.checkIOResult(
                tempFile.setReadOnly(),
                MESSAGES.getMessage(
                    "SET_READ_ONLY_FAILED",
                    tempFile.getAbsolutePath()));
            return tempFile.toURI().toURL();
        }
        catch (final Throwable e)
        {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message =
                MESSAGES.getMessage(
                    "CONCATENATED_READABLE_RESOURCE_GET_URL_FAILED",
                    getDescription());
            final UnsupportedOperationException e1 =
                new UnsupportedOperationException(message, e);
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        }
        finally
        {
            // The combined stream is closed even on failure; closing a SequenceInputStream also
            // closes the streams it has not finished.
            IOUtilities.close(inputStream);
            IOUtilities.close(outputStream);
        }
    }


}
