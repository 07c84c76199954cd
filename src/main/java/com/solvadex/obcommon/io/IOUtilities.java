package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.StringUtilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Scanner;
import java.util.logging.Level;

/**
 * Provides utility constants and static methods for I/O.
 *
 */
public final class IOUtilities {

    // TODO review logging (static utility methods may need to do more logging)

    /**
     * Private constructor to prevent construction of this utility class.
     */
    private IOUtilities() {

        /* Do nothing. */

    }

    /**
     * The size of the copy buffer used by {@link #copyStream}.
     */
    public static final int COPY_BUFFER_SIZE = 64 * 1024;

    /**
     * The regular expression used to match the end of input for the
     * {@link #getInputStreamContent} method.
     */
    private static final String END_OF_INPUT_REGEX = "\\z";

    /**
     * The shared messages wrapper for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
                    .getDefaultInstanceForClass(IOUtilities.class);

    /**
     * Reads the contents of a readable resource into a byte array.
     *
     * This convenience method gets the {@linkplain ReadableResource input
     * stream} for the specified readable resource and delegates to the
     * {@link #getInputStreamBytes(java.io.InputStream)} method. It returns the
     * resulting byte array.
     *
     * @param resource the readable resource to read (not {@code null}).
     * @return The byte array containing the resource contents. This will be a
     *         zero-length array if the resource is empty.
     * @throws NullArgumentException if, by any chance, the given readable
     *         resource is {@code null} (this is unchecked).
     * @throws com.solvadex.obcommon.io.ResourceNotFoundException (a subtype of
     *         {@code IOException}) if the resource does not exist. Refer to
     *         the documentation for the
     *         {@link #getInputStreamBytes(java.io.InputStream)} method for
     *         other possible {@code IOException}s that this method could
     *         throw.
     */
    public static byte[] getReadableResourceBytes(
            final ReadableResource resource) throws IOException {
        if (resource == null) {
            final NullArgumentException e
                    = new NullArgumentException("resource");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The stream is requested with mustExist true, so a missing resource surfaces as
        // ResourceNotFoundException here rather than as a null stream reaching
        // getInputStreamBytes.
        return getInputStreamBytes(resource.getInputStream(true));
    }

    /**
     * Reads the contents of an input stream into a byte array and closes the
     * stream.
     *
     * This method reads all of the data from the specified input stream into a
     * byte array. Once it has done this, and regardless of whether an exception
     * occurs, it will close the input stream. It returns the resulting byte
     * array.
     *
     * @param stream the input stream to read and close (not {@code null}).
     * @return The byte array containing the input stream contents. This will be
     *         a zero-length array if the stream is empty.
     * @throws NullArgumentException if, by any chance, the given input stream is
     *         {@code null} (this is unchecked).
     * @throws IOException if reading the contents of the stream fails or the
     *         stream cannot be closed.
     */
    public static byte[] getInputStreamBytes(final InputStream stream)
            throws IOException {
        if (stream == null) {
            final NullArgumentException e
                    = new NullArgumentException("stream");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The outer finally closes the caller's stream even when the copy or the buffered close
        // throws, so this method always takes ownership of the stream.
        try {
            final ByteArrayOutputStream byteStream
                    = new ByteArrayOutputStream();
            // Closing the buffered wrapper flushes its pending bytes into byteStream; reading
            // byteStream before that close would miss up to one buffer's worth of data.
            final BufferedOutputStream bufferedStream
                    = new BufferedOutputStream(byteStream);
            try {
                copyStream(stream, bufferedStream);
            } finally {
                // This close must run before toByteArray below, since it is what pushes the last
                // buffered bytes into byteStream.
                bufferedStream.close();
            }
            // An empty input stream gives a zero-length array, never null.
            return byteStream.toByteArray();
        } finally {
            stream.close();
        }
    }

    /**
     * Reads the contents of an input stream into a {@code String} and closes
     * the stream.
     *
     * This method reads all of the data from the specified input stream into
     * a {@code String}, translating bytes to {@code char}s using the charset
     * named {@code charsetName}.
     *
     * Once the stream has been opened for reading, it is closed whether or not
     * reading succeeds.
     *
     * @param stream the input stream to read and close (not {@code null}).
     * @param charsetName the name of the charset that will be used to translate
     *        bytes in the stream content to {@code char}s in the returned
     *        {@code String} (not {@code null} or a
     *        {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *        all-whitespace string}).
     * @return The content of the stream.
     * @throws NullArgumentException if, by any chance, either of the given
     *         arguments is {@code null} (this is unchecked).
     * @throws EmptyStringArgumentException if the specified charset name is a
     *         {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *         all-whitespace string} (this is unchecked).
     * @throws IllegalArgumentException if the charset name is illegal or the
     *         named charset is not supported. The original exception is
     *         attached as the cause.
     * @throws IOException if reading the contents of the stream fails.
     */
    public static String getInputStreamContent(final InputStream stream,
            final String charsetName)
            throws IOException {
        if (stream == null) {
            final NullArgumentException e
                    = new NullArgumentException("stream");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (charsetName == null) {
            final NullArgumentException e
                    = new NullArgumentException("charsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(charsetName)) {
            final EmptyStringArgumentException e
                    = new EmptyStringArgumentException("charsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Scanner closes the stream it wraps, so closing the scanner in the finally block below
        // also closes the caller's stream.
        final StringBuilder builder = new StringBuilder();
        Scanner scanner;
        try {
            // Scanner rejects an illegal or unsupported charset name with
            // IllegalArgumentException; it is rethrown with a localized message and the original
            // as the cause.
            scanner = new Scanner(stream, charsetName);
        } catch (IllegalArgumentException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message
                    = MESSAGES.getMessage("UNSUPPORTED_CHARSET_NAME",
                            charsetName);
            final IllegalArgumentException e1
                    = new IllegalArgumentException(message, e);
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        }
        try {
            // With the end-of-input anchor as delimiter the whole remaining input forms one token,
            // so the loop normally appends it in a single pass; an empty stream has no token and
            // yields an empty string.
            scanner.useDelimiter(END_OF_INPUT_REGEX);
            boolean hasNext = scanner.hasNext();
            while (hasNext) {
                builder.append(scanner.next());
                hasNext = scanner.hasNext();
            }
            // Scanner swallows IOExceptions from the underlying stream and just reports no more
            // tokens, so a read failure is only visible through ioException.
            IOException e = scanner.ioException();
            if (e != null) {
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        } finally {
            scanner.close();
        }
        // Checked again after close because closing the scanner closes the stream, and an
        // IOException from that close is likewise only recorded by the scanner.
        IOException e = scanner.ioException();
        if (e != null) {
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return builder.toString();
    }

    /**
     * Copies all data available from an input stream to an output stream.
     *
     * This method copies all data available from the specified input stream to
     * the specified output stream. This method continually invokes
     * {@link InputStream#read(byte[])} to read data from the input stream and
     * {@link OutputStream#write(byte[], int, int)} to write the data to the
     * output stream until there is no more data to read. The data is
     * transferred using a buffer of {@link #COPY_BUFFER_SIZE} bytes.
     *
     * @param input the input stream to read data from (not {@code null}).
     * @param output the output stream to write data to (not {@code null}).
     * @throws NullArgumentException if, by any chance, either of the given
     *         streams is {@code null} (this is unchecked).
     * @throws IOException if reading the data or writing the data fails.
     */
    public static void copyStream(final InputStream input,
            final OutputStream output) throws IOException {
        if (input == null) {
            final NullArgumentException e
                    = new NullArgumentException("input");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (output == null) {
            final NullArgumentException e
                    = new NullArgumentException("output");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // One 64 KiB buffer (65536 bytes) is reused for every read, so memory use does not grow
        // with the stream length.
        final byte[] buffer = new byte[COPY_BUFFER_SIZE];
        int count = input.read(buffer);
        // read returns -1 only at end of stream; a return of 0 writes nothing and loops again.
        while (count >= 0) {
            output.write(buffer, 0, count);
            count = input.read(buffer);
        }
    }

    /**
     * Closes the supplied closeable object and throws {@link
     * FailedCloseException} if closing fails.
     *
     * This method is intended for closing an I/O object inside a
     * {@code finally} block:
     * <pre>
     * // An I/O object that has already been opened.
     * Closeable object = ...;
     *
     * // Important to declare 'object' outside 'try' block.
     * boolean success = false;
     * try {
     *     // Use 'object' ...
     *
     *     // No problems encountered.
     *     success = true;
     * } catch (...) {
     *     // Problems encountered and 'success' remains false.
     * } finally {
     *     // A failure during close would mask the original problem if
     *     // 'success' is false.
     *     if (!success) {
     *         // Optionally catch the exception, log a warning, and ignore
     *         // it.
     *         IOUtilities.close(object);
     *     } else {
     *         // Normal completion and object.close may throw an exception.
     *     }
     * }
     * </pre>
     *
     * In situations where the close cannot throw an exception or the calling
     * method can throw the checked {@code IOException}, the simpler built-in
     * Java idiom of calling the close methods directly from within {@code
     * finally} can be used:
     * <pre>
     * ...
     * } finally {
     *     // This throws FailedCloseException if object.close throws an
     *     // IOException and otherwise does nothing. If it is thrown from
     *     // inside a finally block while another exception is propagating
     *     // then the FailedCloseException will mask the original exception.
     *     IOUtilities.close(object);
     * }
     * </pre>
     *
     * @param closeableObject the closeable object to close (can be {@code
     *        null}).
     * @throws FailedCloseException if closing the closeable object fails (this
     *         is unchecked). The {@code FailedCloseException} exception class
     *         wraps the underlying cause of the failure. Refer to the
     *         documentation for that class for more information.
     */
    public static void close(final Closeable closeableObject) {
        // A null argument is accepted and ignored, so callers can close an object that was never
        // opened without a separate check.
        if (closeableObject != null) {
            try {
                closeableObject.close();
            } catch (IOException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                // The checked IOException is wrapped in the unchecked FailedCloseException so this
                // can be called from finally blocks of methods that do not declare IOException.
                final FailedCloseException failedClose
                        = new FailedCloseException(e);
                LoggingUtilities.logThrow(failedClose, Level.FINE);
                throw failedClose;
            }
        }
    }

    /**
     * Determines whether a charset with the specified name is valid and
     * supported.
     *
     * @param charsetName the name for the charset to be tested (not {@code
     *        null}).
     * @return {@code true} if, and only if, {@code charsetName} is a legal
     *         charset name and the named charset is supported.
     * @throws NullArgumentException if, by any chance, the given charset name is
     *         {@code null} (this is unchecked).
     * @see java.nio.charset.Charset#isSupported
     * @see java.nio.charset.Charset#forName
     */
    public static boolean isValidAndSupportedCharset(final String charsetName) {
        if (charsetName == null) {
            final NullArgumentException e
                    = new NullArgumentException("charsetName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Test hook: when set, every name is reported invalid before the platform is consulted.
        if (forceCharsetInvalid) {
            return false;
        }
        try {
            // Charset.isSupported throws IllegalCharsetNameException for a malformed name instead
            // of returning false, so that case is mapped to false below.
            return Charset.isSupported(charsetName);
        } catch (IllegalCharsetNameException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            return false;
        }
    }

    /**
     * The <em>special test-only state</em> that is used by
     * {@link #isValidAndSupportedCharset} to determine if a charset with a
     * supplied name is valid and supported.
     *
     * This must be {@code false} in normal usage.
     */
    private static boolean forceCharsetInvalid = false;

    /**
     * Sets the <em>special test-only state</em> that forces the {@link
     * #isValidAndSupportedCharset} method to return {@code false} for
     * <em>all</em> charset names.
     *
     * This method should only ever be called by test code. It allows all calls
     * to set the special test-only state to any value, so tests can call it
     * multiple times to test different values.
     *
     * This method is {@code synchronized} so that calls to it are serialised.
     *
     * @param newForceCharsetInvalid the new setting for the <em>special
     *        test-only state</em>: {@code true} if the {@link
     *        #isValidAndSupportedCharset} method should return {@code false}
     *        for <em>all</em> charset names or {@code false} for normal
     *        behaviour.
     */
    public static synchronized void setSpecialTestOnlyStateCharsetInvalid(
            final boolean newForceCharsetInvalid) {
        // The field is not volatile and isValidAndSupportedCharset reads it without the lock, so a
        // change made on one thread is not guaranteed to be seen by others.
        forceCharsetInvalid = newForceCharsetInvalid;
    }

    /**
     * Checks the result from an I/O method and throws {@code
     * java.io.IOException} with the supplied message if the result was {@code
     * false}.
     *
     * This is a simple utility method for I/O methods that return a boolean
     * value to indicate success or failure. The boolean {@code false} value is
     * taken to mean that the I/O operation that the method was attempting to
     * perform has failed. This method requires callers to provide a message for
     * an {@code IOException} and throws that exception if {@code false} is
     * supplied as the result of the I/O operation. Callers can expect this
     * method to return without exception whenever they supply {@code true} as
     * the result.
     *
     * @param result the result from the I/O operation.
     * @param message the message for the {@code java.io.IOException} (not
     *        {@code null} or a {@linkplain StringUtilities#isEmptyOrBlank
     *        zero-length or all-whitespace string}).
     * @throws NullArgumentException if, by any chance, the given message is
     *         {@code null} (this is unchecked).
     * @throws EmptyStringArgumentException if the given message is a
     *         {@linkplain StringUtilities#isEmptyOrBlank zero-length or
     *         all-whitespace string} (this is unchecked).
     * @throws java.io.IOException (with {@code message} as the exception
     *         message) if {@code result} is {@code false}.
     */
    public static void checkIOResult(final boolean result,
            final String message) throws IOException {
        // The message is validated even when result is true, so a bad message is reported on every
        // call, not only on failure.
        if (message == null) {
            final NullArgumentException e
                    = new NullArgumentException("message");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(message)) {
            final EmptyStringArgumentException e
                    = new EmptyStringArgumentException("message");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (!result) {
            final IOException e = new IOException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }

}
