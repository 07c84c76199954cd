package com.solvadex.obcommon.test;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * This readable resource contains data from a provided byte array. The
 * contained data can be replaced with new data from another byte array.
 */
public class ModifiableReadableResource implements ReadableResource {

    /**
     * A resource bundle messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(ModifiableReadableResource.class);

    /**
     * A byte array containing the data for this resource.
     */
    private byte[] content;

    /**
     * Constructs a new {@code ModifiableReadableResource} containing the
     * specified bytes.
     * <p>
     * Inside the constructor, the specified bytes are copied, so changes to the
     * argument array don't affect this object's contents.
     * 
     * @param content
     *        the bytes containing the data for the new instance.
     * 
     * @throws NullArgumentException
     *         if argument is null.
     */
    public ModifiableReadableResource(final byte[] content) {
        // A null content is logged at FINE before throwing, so the failure shows up in logs as
        // well as to the caller.
        if (content == null) {
            final NullArgumentException e = new NullArgumentException("content");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Cloning keeps the caller's later writes to their array from changing this resource.
        this.content = content.clone();
    }

    /**
     * Replaces this object's contents with data from the specified bytes.
     * <p>
     * Inside the method, the specified bytes are copied, so changes to the
     * argument array don't affect this object's contents.
     * 
     * @param newContent
     *        the bytes containing the new data to replace the old.
     * 
     * @throws NullArgumentException
     *         if argument is null.
     */
    public synchronized void replaceContent(final byte[] newContent) {
        if (newContent == null) {
            final NullArgumentException e =
                    new NullArgumentException("newContent");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The reference is swapped under the lock, so size() and getInputStream() see either the
        // old array or the new one and never a mix.
        this.content = newContent.clone();
    }

    @Override
    public String getDescription() {
        // Not synchronized because it reads no mutable state.
        return ModifiableReadableResource.MESSAGES.getMessage(
                "MODIFIABLE_READABLE_RESOURCE_DESCRIPTION");
    }

    public synchronized int size() {
        // An empty array is allowed and gives 0.
        return this.content.length;
    }

    /**
     * Streams already handed out keep reading the array they were given, because replaceContent
     * swaps in a new array rather than changing the old one.
     */
    @Override
    public synchronized InputStream getInputStream(
            final boolean mustExistParameter) {
        /* Argument isn't used; We will always return an input stream. */
        SystemUtilities.ignoreArgumentValue(mustExistParameter);

        /* The caller takes responsibility for closing the returned stream. */
        return new ByteArrayInputStream(this.content);
    }

    @Override
    public URL getURL(final boolean mustExistParameter) {
        /* Argument isn't used; getting a URL is never supported. */
        SystemUtilities.ignoreArgumentValue(mustExistParameter);

        // The exception is thrown whatever the argument value is.
        final UnsupportedOperationException e =
                new UnsupportedOperationException(
                        ModifiableReadableResource.MESSAGES
                                .getMessage("MODIFIABLE_READABLE_RESOURCE_GET_URL"));
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
    }

}
