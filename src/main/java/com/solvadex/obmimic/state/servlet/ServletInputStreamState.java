package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.util.ArrayUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletInputStreamStateBodyContentChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletInputStreamStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * The state of an input stream, suitable for use with a {@link
 * com.solvadex.obmimic.mimic.servlet.MimicServletInputStream
 * MimicServletInputStream}.
 * <p>
 * Along with the state itself (for example, the byte array to be returned as
 * input and the current read position), this also includes the configuration
 * for the stream (for example, whether {@link java.io.InputStream#markSupported
 * mark} is supported).</p>
 * <p>
 * This state also manages the internal mechanics of reading, end of stream
 * and {@link java.io.InputStream#mark marking}.</p>
 */
public class ServletInputStreamState extends AbstractServletMimicState {

    /**
     * Default upper bound reported by available(). It does not limit the total number of bytes a
     * read can return across calls.
     */
    public static final int DEFAULT_MAX_AVAILABLE = 1024;
    /**The value returned by {@code InputStream} read methods to indicate end
       of stream.*/
    public static final int END_OF_STREAM = -1;

    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                ServletInputStreamState.class);

    /**Mask for zeroing all but the lowest byte of a value.*/
    private static final int LOW_BYTE_MASK = 0x000000FF;

    private boolean exceptionRequired; // initialised in constructor
    private int maxAvailable; // initialised in constructor
    private boolean resetAllowedWithoutMark; // initialised in constructor
    private boolean markSupported; // initialised in constructor

    /**
     * Never null. Every assignment is a new array, an empty one, a clone or a concatenation, so
     * the body is never shared with a caller.
     */
    private byte[] bodyContent; // initialised in constructor
    /**
     * The index of the next byte to read. It ranges from 0 to bodyContent.length, and when it
     * equals the length, input has ended.
     */
    private int nextByteIndex; // initialised in constructor

    private boolean marked; // initialised in constructor
    private int markedPositionIndex; // initialised in constructor
    private int markReadLimit; // initialised in constructor
    private boolean closed; // initialised in constructor

    /**Set of all registered listeners. The {@code CopyOnWriteArraySet}
       instance is never replaced, so listeners should be added and removed but
       this field should not be replaced.*/
    private final Set<ServletInputStreamStateListener> listeners;

    /**
     * Construct a servlet input stream state.
     * <p>
     * Creates a new state:</p>
     * <ul>
     * <li>
     * which does not require an exception ({@link #isExceptionRequired}
     * is {@code false}).</li>
     * <li>
     * whose {@link #getMaxAvailable maximum available} is
     * {@link #DEFAULT_MAX_AVAILABLE}.</li>
     * <li>
     * that does not allow {@link #reset reset} when the state does not have a
     * mark, and that does not {@link #isMarkSupported support marking}.</li>
     * <li>
     * that has an empty {@link #getBodyContent body}.</li>
     * <li>
     * that is not {@link #isMarked marked}, with the marked position index and
     * mark read limit set to zero.</li>
     * <li>
     * that is not {@link #isClosed closed}.</li>
     * <li>
     * that does not have any registered {@link ServletInputStreamStateListener
     * listeners}.</li>
     * </ul>
     */
    public ServletInputStreamState() {
        super();

        exceptionRequired = false;
        maxAvailable = DEFAULT_MAX_AVAILABLE;
        resetAllowedWithoutMark = false;
        markSupported = false;
        bodyContent = new byte[0];
        nextByteIndex = 0;
        marked = false;
        markedPositionIndex = 0;
        markReadLimit = 0;
        closed = false;

        // Lastly, initialise this field so it can be used.
        listeners = new CopyOnWriteArraySet<ServletInputStreamStateListener>();
    }

    /**
     * Reset the state of the servlet input stream.
     * <p>
     * Performs a {@link #copyFrom copy} from a new, default {@code
     * ServletInputStreamState}.</p>
     *
     * @see     #copyFrom
     */
    public void clear() {
        // The new default instance has no listeners. copyFrom leaves this instance's listeners
        // registered, and they are told of the body change.
        copyFrom(new ServletInputStreamState());
    }

    /**
     * Copy the state of the servlet input stream from another servlet input
     * stream.
     * <p>
     * Copies the state of the <var>other</var> {@code ServletInputStreamState}
     * instance to this {@code ServletInputStreamState} instance. The {@link
     * ServletInputStreamStateListener listeners} registered with each of the two
     * states (this and <var>other</var>) are not affected, but the listeners of
     * this state are notified of the body content change.</p>
     *
     * @see     #clear
     */
    @Override
    public void copyFrom(final MimicState other) {
        validateCopyFromArgument(other);
        // Copying from itself is skipped. Otherwise listeners would be notified of a body change
        // that did not happen.
        if (other == this) return;

        // The superclass state is copied first, and the cast relies on validateCopyFromArgument
        // having accepted other.
        super.copyFrom(other);
        ServletInputStreamState typedOther
                = ClassUtilities.castKnownInstance(
                    ServletInputStreamState.class, other);

        exceptionRequired = typedOther.isExceptionRequired();
        // The field is read directly. All other values go through their getters, and the copied
        // body is a clone from getBodyContent, so the two states never share an array.
        maxAvailable = typedOther.maxAvailable;
        resetAllowedWithoutMark = typedOther.isResetAllowedWithoutMark();
        markSupported = typedOther.isMarkSupported();

        bodyContent = typedOther.getBodyContent();

        // isMarked() and getMarkReadLimit() already take mark support into account, so a mark that
        // was hidden in other, because its support was off, copies as unmarked with a zero limit.
        marked = typedOther.isMarked();
        markedPositionIndex = typedOther.getMarkedPositionIndex();
        markReadLimit = typedOther.getMarkReadLimit();

        nextByteIndex = typedOther.getNextByteIndex();
        closed = typedOther.isClosed();

        // Listeners are notified last, once every field has been copied, so they see the complete
        // new state even if the body bytes are unchanged.
        notifyBodyContentChanged();
    }

    /**
     * Test for equality between this servlet input stream state and another
     * object.
     * <p>
     * Tests for equality, with the other object, of all the same fields that
     * are included in the {@link #hashCode hash code} calculation.</p>
     *
     * @param   other the object with which to test for equality.
     * @return  {@code true} if the other object is an equal object; {@code
     *          false} otherwise.
     * @see     #hashCode
     */
    @Override
    protected boolean internalEquals(final Object other) {
        // The cast below depends on the superclass check having already rejected objects of other
        // types.
        if (!super.internalEquals(other)) return false;

        ServletInputStreamState state = (ServletInputStreamState)other;
        if (maxAvailable != state.maxAvailable) return false;
        if (resetAllowedWithoutMark != state.resetAllowedWithoutMark) {
            return false;
        }
        if (markSupported != state.markSupported) return false;
        if (marked != state.marked) return false;
        if (markedPositionIndex != state.markedPositionIndex) return false;
        if (markReadLimit != state.markReadLimit) return false;
        // The arrays are compared by content, so two states with equal bytes in separate arrays
        // count as equal.
        if (!Arrays.equals(bodyContent, state.bodyContent)) return false;
        if (nextByteIndex != state.nextByteIndex) return false;
        if (closed != state.closed) return false;

        return true;
    }

    /**
     * Generate a hash code value for this servlet input stream state.
     *
     * @return  a hash code value for this servlet input stream state.
     * @see     #internalEquals
     */
    @Override
    public int hashCode() {
        // The array hash is based on content, matching Arrays.equals in internalEquals.
        // exceptionRequired and the listeners are left out of both, so they do not affect
        // equality.
        int bodyContentHashcode = Arrays.hashCode(bodyContent);
        return ObjectUtilities.calculateStandardHashCode(
                super.hashCode(),
                maxAvailable,
                resetAllowedWithoutMark,
                markSupported,
                marked,
                markedPositionIndex,
                markReadLimit,
                nextByteIndex,
                bodyContentHashcode,
                closed
        );
    }

    /**
     * Get a {@code String} representation of the state of this servlet input
     * stream state.
     * <p>
     * The representation is the one provided by the superclass, suitable for
     * logging or debugging.</p>
     *
     * @return  a String representation of this servlet input stream state.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Set whether an exception is required.
     * <p>
     * The default is {@code false}.</p>
     *
     * @param   newExceptionRequired whether an exception is required.
     * @see     #isExceptionRequired
     */
    public void setExceptionRequired(final boolean newExceptionRequired) {
        exceptionRequired = newExceptionRequired;
    }

    /**
     * Determine whether an exception is required.
     *
     * @return  {@code true} if an exception is required.
     * @see     #setExceptionRequired
     */
    public boolean isExceptionRequired() {
        return exceptionRequired;
    }

    /**
     * Set the maximum number of bytes that can be reported as
     * {@link #available available}.
     * <p>
     * For example, if the servlet input stream state has a maximum of 16 bytes
     * available, but only 5 bytes {@link #remaining} before reaching the end of
     * the input, then {@link #available} would return a value of 5. If the
     * servlet input stream state had a maximum available of 1024, but 2048
     * bytes were remaining before the end of input, then {@code available}
     * would return 1024.</p>
     * <p>
     * The default is {@link #DEFAULT_MAX_AVAILABLE}.</p>
     *
     * @param   newMaxAvailable the new maximum number of available bytes.
     * @throws  IllegalArgumentException if the {@code newMaxAvailable} argument
     *          is negative.
     * @see     #getMaxAvailable
     * @see     #remaining
     * @see     #available
     */
    public void setMaxAvailable(final int newMaxAvailable) {
        // Zero is accepted. It makes available() always return 0, while reads still fall back to
        // the remaining bytes.
        if (newMaxAvailable < 0) {
            IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage(
                            "NEGATIVE_MAX_AVAILABLE", newMaxAvailable));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        maxAvailable = newMaxAvailable;
    }

    /**
     * Get the maximum number of available bytes.
     *
     * @return  the maximum number of available bytes.
     * @see     #setMaxAvailable
     */
    public int getMaxAvailable() {
        return maxAvailable;
    }

    /**
     * Set whether {@link #reset resets} are allowed when the state is not
     * {@link #isMarked marked}.
     * <p>
     * If {@code true}, then a {@code reset} without a mark moves the read
     * position back to the start of the body content. If {@code false}, then
     * such a {@code reset} fails with an {@code IOException}.</p>
     * <p>
     * The default is {@code false}.</p>
     *
     * @param   newResetAllowedWithoutMark whether {@code reset} calls are
     *          allowed without a mark.
     * @see     #isResetAllowedWithoutMark
     * @see     #reset
     */
    public void setResetAllowedWithoutMark(final boolean newResetAllowedWithoutMark) {
        resetAllowedWithoutMark = newResetAllowedWithoutMark;
    }

    /**
     * Get whether {@link #reset resets} are allowed when the state is not
     * {@link #isMarked marked}.
     *
     * @return  {@code true} if {@code reset} calls are allowed without a mark.
     * @see     #setResetAllowedWithoutMark
     * @see     #mark(int)
     * @see     #isMarked
     * @see     #reset
     */
    public boolean isResetAllowedWithoutMark() {
        return resetAllowedWithoutMark;
    }

    /**
     * Set whether marking is supported.
     * <p>
     * If {@code false}, any existing mark is {@link #unmark removed} and
     * {@link #mark mark} calls have no effect.</p>
     * <p>
     * The default is {@code false}.</p>
     *
     * @param   newMarkSupported whether marking is supported.
     * @see     #isMarkSupported
     * @see     #isResetAllowedWithoutMark
     * @see     #mark
     * @see     #reset
     */
    public void setMarkSupported(final boolean newMarkSupported) {
        // The mark is cleared before support is turned off, so turning support back on later does
        // not bring back an old mark.
        if (newMarkSupported == false) {
            unmark();
        }
        markSupported = newMarkSupported;
    }

    /**
     * Get whether marking is supported.
     *
     * @return  {@code true} if marking is supported.
     * @see     #setMarkSupported
     * @see     #isMarked
     * @see     #mark
     * @see     #reset
     */
    public boolean isMarkSupported() {
        return markSupported;
    }

    /**
     * Replace the body content of the servlet input stream state.
     * <p>
     * Any previous body content is discarded and replaced by a copy of the
     * supplied body content, and the read position is set to its start.</p>
     * <p>
     * Following body content change, any {@link #isMarked mark} is
     * {@link #unmark unset}.</p>
     * <p>
     * After the body content has been changed, any registered
     * {@link ServletInputStreamStateListener listeners} are notified.</p>
     *
     * @param   newBodyContent the body content.
     * @throws  NullArgumentException if the {@code newBodyContent} argument is
     *          {@code null}.
     * @see     #getBodyContent
     * @see     #appendBodyContent(byte[])
     * @see     #addServletInputStreamStateListener
     */
    public void populateBodyContent(final byte[] newBodyContent) {
        // If newBodyContent is null then immediately throw NullArgument.
        if (newBodyContent == null) {
            NullArgumentException e = new NullArgumentException(
                                                            "newBodyContent");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The caller's array is cloned, so later changes to that array do not change the body.
        bodyContent = newBodyContent.clone();

        // The next byte to read is now the first byte of the new body content.
        nextByteIndex = 0;

        // Following body content change, a mark is always unset.
        unmark();

        notifyBodyContentChanged();
    }

    /**
     * Replace the body content of the servlet input stream state by reading
     * the supplied readable resource.
     * <p>
     * Any previous body content is discarded and replaced by the contents of
     * the supplied readable resource, and the read position is set to its
     * start.</p>
     * <p>
     * Following body content change, any {@link #isMarked mark} is
     * {@link #unmark unset}.</p>
     * <p>
     * After the body content has been changed, any registered
     * {@link ServletInputStreamStateListener listeners} are notified.</p>
     *
     * @param   newBodyContent the body content, as a readable resource.
     * @throws  NullArgumentException if the {@code newBodyContent} argument is
     *          {@code null}.
     * @throws  IOException if an error occurs while reading the body content
     *          resource.
     * @see     #populateBodyContent(byte[])
     * @see     #appendBodyContent(byte[])
     * @see     #appendBodyContent(com.solvadex.obcommon.io.ReadableResource)
     * @see     #addServletInputStreamStateListener
     */
    public void populateBodyContent(final ReadableResource newBodyContent)
            throws IOException {
        if (newBodyContent == null) {
            NullArgumentException e = new NullArgumentException(
                                                            "newBodyContent");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The input is opened outside the try, so if opening fails, nothing is closed in the
        // finally block and the exception is not wrapped.
        InputStream input = newBodyContent.getInputStream(true);
        try {
            IOUtilities.copyStream(input, buffer);
        } catch (IOException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            // The wrapped exception keeps the original as its cause and adds this state and the
            // resource description to the message.
            IOException newE = new IOException(
                    MESSAGES.getMessage(
                            "POPULATE_BODY_CONTENT_RESOURCE_IOEXCEPTION",
                            this, newBodyContent.getDescription()));
            newE.initCause(e);
            LoggingUtilities.logThrow(newE, Level.FINE);
            throw newE;
        } finally {
            IOUtilities.close(input);
            IOUtilities.close(buffer);
        }
        // The body is replaced only after the resource has been read completely. If reading fails,
        // the existing body, position and mark stay unchanged and listeners are not notified.
        bodyContent = buffer.toByteArray();

        // The next byte to read is now the first byte of the new body content.
        nextByteIndex = 0;

        // Following body content change, a mark is always unset.
        unmark();

        notifyBodyContentChanged();
    }

    /**
     * Append additional body content to the servlet input stream state.
     * <p>
     * The additional body content is added to the end of any {@link
     * #getBodyContent existing body content}. The read position and any mark
     * are not changed.</p>
     * <p>
     * After the body content has been changed, any registered
     * {@link ServletInputStreamStateListener listeners} are notified.</p>
     *
     * @param   additionalBodyContent the additional body content to append.
     * @throws  NullArgumentException if the {@code additionalBodyContent}
     *          argument is {@code null}.
     * @see     #getBodyContent
     * @see     #populateBodyContent(byte[])
     * @see     #appendBodyContent(com.solvadex.obcommon.io.ReadableResource)
     * @see     #addServletInputStreamStateListener
     */
    public void appendBodyContent(final byte[] additionalBodyContent) {
        if (additionalBodyContent == null) {
            NullArgumentException e = new NullArgumentException(
                                                    "additionalBodyContent");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The position and mark are left untouched, so a reader partway through keeps going and
        // then reads into the appended bytes.
        bodyContent = ArrayUtilities.concatenateArrays(
                bodyContent, additionalBodyContent);

        notifyBodyContentChanged();
    }

    /**
     * Append additional body content to the servlet input stream state by
     * reading it from a readable resource.
     * <p>
     * The additional body content is added to the end of any {@link
     * #getBodyContent existing body content}. The read position and any mark
     * are not changed.</p>
     * <p>
     * After the body content has been changed, any registered
     * {@link ServletInputStreamStateListener listeners} are notified.</p>
     *
     * @param   additionalBodyContent the additional body content to append, as
     *          a readable resource.
     * @throws  NullArgumentException if the {@code additionalBodyContent}
     *          argument is {@code null}.
     * @throws  IOException if an error occurs while reading the additional body
     *          content resource.
     * @see     #getBodyContent
     * @see     #populateBodyContent(byte[])
     * @see     #populateBodyContent(com.solvadex.obcommon.io.ReadableResource)
     * @see     #appendBodyContent(byte[])
     * @see     #addServletInputStreamStateListener
     */
    public void appendBodyContent(final ReadableResource additionalBodyContent)
            throws IOException {
        if (additionalBodyContent == null) {
            NullArgumentException e = new NullArgumentException(
                                                    "additionalBodyContent");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream input = additionalBodyContent.getInputStream(true);
        try {
            IOUtilities.copyStream(input, buffer);
        } catch (IOException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            IOException newE = new IOException(
                    MESSAGES.getMessage(
                            "APPEND_BODY_CONTENT_RESOURCE_IOEXCEPTION",
                            this, additionalBodyContent.getDescription()));
            newE.initCause(e);
            LoggingUtilities.logThrow(newE, Level.FINE);
            throw newE;
        } finally {
            IOUtilities.close(input);
            IOUtilities.close(buffer);
        }
        // As with populate, the body changes only once the whole resource has been read, so a
        // failed read leaves the body unchanged.
        bodyContent = ArrayUtilities.concatenateArrays(
                bodyContent, buffer.toByteArray());

        notifyBodyContentChanged();
    }

    /**
     * Get the length of the body content.
     * <p>
     * The length is the total number of bytes, regardless of the current read
     * position.</p>
     *
     * @return the length of the body content.
     * @see     #getBodyContent
     * @see     #remaining
     * @see     #getNextByteIndex
     */
    public int getBodyContentLength() {
        return bodyContent.length;
    }

    /**
     * Get a copy of the complete body content of the servlet input stream
     * state, regardless of the current read position.
     *
     * @return  a copy of the body content.
     * @see     #getBodyContentLength
     * @see     #remaining
     * @see     #getNextByteIndex
     */
    public byte[] getBodyContent() {
        // A copy is returned, so callers cannot change the body without going through the methods
        // that notify listeners.
        return bodyContent.clone();
    }

    /**
     * Get the number of remaining bytes before reaching the end of the input.
     *
     * @return  the remaining number of bytes.
     * @see     #getBodyContent
     * @see     #getBodyContentLength
     * @see     #getNextByteIndex
     * @see     #available
     * @see     #read
     */
    public int remaining() {
        // This relies on nextByteIndex never being past the body length. A negative result would
        // make read() and read(byte[], int, int) report end of input.
        return bodyContent.length - getNextByteIndex();
    }

    /**
     * Get the number of bytes available, that is, the number of bytes
     * {@link #remaining} limited to the {@link #getMaxAvailable maximum
     * available}.
     *
     * @return  the number of available bytes.
     * @see     #setMaxAvailable
     * @see     #remaining
     */
    public int available() {
        // For example, with 2048 remaining and a maximum of 1024 the result is 1024, and with 5
        // remaining it is 5. With a maximum of 0 it is always 0.
        return Math.min(remaining(), getMaxAvailable());
    }

    /**
     * Read a number of bytes into an array.
     * <p>
     * At most the number of {@link #available available} bytes is read, or if
     * none are reported as available, at most the number of {@link #remaining}
     * bytes. If the end of the input has already been reached then
     * {@link #END_OF_STREAM} is returned.</p>
     * <p>
     * After data is read, the read position is advanced by the number of bytes
     * read.</p>
     *
     * @param   target the buffer into which the data is read.
     * @param   offset the start offset in the target at which the data is
     *          written.
     * @param   maximumBytes the maximum number of bytes to read.
     * @return  the number of bytes read, or {@code -1} if the end of the input
     *          has been reached.
     * @throws  NullArgumentException if the {@code target} argument is
     *          {@code null}.
     * @throws  IllegalArgumentException if the {@code offset} or
     *          {@code maximumBytes} argument is negative, or together they
     *          exceed the length of the target.
     * @see     #read()
     * @see     #getMaxAvailable
     * @see     #remaining
     * @see     #available
     */
    public int read(final byte[] target, final int offset, final int maximumBytes) {
        if (target == null) {
            NullArgumentException e = new NullArgumentException("target");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (offset < 0) {
            IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_ARRAY_OFFSET", offset));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (maximumBytes < 0) {
            IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_ARRAY_MAXIMUM_BYTES",
                        maximumBytes));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The sum cannot overflow because both values have already been checked as non-negative
        // and target.length is at most Integer.MAX_VALUE. Without the negative checks above, a
        // negative value could slip past this bound.
        if ((offset + maximumBytes) > target.length) {
            IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage(
                        "INVALID_ARRAY_OFFSET_PLUS_MAXIMUM_BYTES",
                        offset, maximumBytes, target.length));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The zero-length check comes before the end-of-input check, so a request for no bytes
        // returns 0 even at end of input, not END_OF_STREAM.
        if (maximumBytes == 0) return 0;
        if (remaining() < 1) return END_OF_STREAM;

        // When some bytes are available, a read returns at most that many, so a body longer than
        // the maximum available comes back over several calls. When the maximum available is zero,
        // available() is always zero, and the read falls back to the remaining count so that it
        // never returns 0 bytes before the end of input. For example, with 10 remaining, a maximum
        // available of 4 and maximumBytes of 8, the read returns 4; with a maximum available of 0
        // it returns 8.
        int bytes = Math.min((available() > 0) ? available()
                : remaining(), maximumBytes);
        // Each byte goes through read(), which advances nextByteIndex. This keeps the position,
        // and so remaining() and the mark's bytes-read count, consistent with the single-byte
        // read.
        for (int i = 0; i < bytes; i++) {
            // The single byte read updates the stream's read position.
            target[offset + i] = (byte)read();
        }
        return bytes;
    }

    /**
     * Read the byte at the {@link #getNextByteIndex next byte index}.
     * <p>
     * After data is read, the read position is advanced by {@code 1}.</p>
     * <p>
     * If the end of the input is reached, then {@link #END_OF_STREAM} is
     * returned.</p>
     *
     * @return  the value of the next byte (as a value in the range 0 to 255),
     *          or {@link #END_OF_STREAM} if the end of the input has been
     *          reached.
     * @see     #read(byte[], int, int)
     * @see     #getNextByteIndex
     * @see     #remaining
     */
    public int read() {
        if (remaining() < 1) return END_OF_STREAM;

        // remaining() is at least 1 here, so the index is within the body.
        byte result = bodyContent[getNextByteIndex()];
        nextByteIndex++;
        // The mask turns the signed byte into 0..255, so a byte of 0xFF reads as 255 rather than
        // -1, which would be mistaken for END_OF_STREAM.
        return result & LOW_BYTE_MASK;
    }

    /**
     * Get the stream read position index of the next byte to be read.
     *
     * @return  the read position index of the next byte to be read.
     * @see     #remaining
     * @see     #getBytesReadSinceMark
     * @see     #getBodyContent
     * @see     #getBodyContentLength
     */
    public int getNextByteIndex() {
        return nextByteIndex;
    }

    /**
     * Get the marked position index.
     * <p>
     * The return value should be ignored if {@link #isMarked} returns {@code
     * false}.</p>
     *
     * @return  the marked position index.
     * @see     #mark
     * @see     #isMarked
     * @see     #reset
     * @see     #getMarkReadLimit
     * @see     #getNextByteIndex
     * @see     #getBytesReadSinceMark
     */
    public int getMarkedPositionIndex() {
        return markedPositionIndex;
    }

    /**
     * Mark the current read position, if {@link #isMarkSupported mark support}
     * is enabled.
     * <p>
     * The position thus marked is the next byte that would be read. The mark
     * remains valid until more than the {@code readLimit} number of bytes have
     * been read since the call to {@code mark}.</p>
     *
     * @param   readLimit the maximum number of bytes after which the marking
     *          will become invalid.
     * @throws  IllegalArgumentException if the {@code readLimit} argument is
     *          not greater than zero.
     * @see     #unmark
     * @see     #isMarked
     * @see     #setMarkSupported
     * @see     #isMarkStillValid
     * @see     #getBytesReadSinceMark
     * @see     #getMarkReadLimit
     * @see     #reset
     */
    public void mark(final int readLimit) {
        // The limit is checked even when marking is unsupported, so an invalid limit always
        // throws, whatever the support setting.
        if (readLimit < 1) {
            IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage(
                            "INVALID_MARK_READ_LIMIT", readLimit));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // If mark support is enabled then remember the position and readLimit.
        if (isMarkSupported()) {
            marked = true;
            markedPositionIndex = nextByteIndex;
            markReadLimit = readLimit;
        }
    }

    /**
     * Remove any mark that has been set on the stream.
     *
     * @see     #isMarked
     * @see     #setMarkSupported
     * @see     #mark
     * @see     #reset
     * @see     #getBytesReadSinceMark
     * @see     #getMarkReadLimit
     */
    public void unmark() {
        marked = false;
        markedPositionIndex = 0;
        markReadLimit = 0;
    }

    /**
     * Determine whether the stream is marked, that is, whether mark support is
     * enabled and {@link #mark} has been called without a subsequent
     * {@link #unmark}. The mark may be no longer valid:
     * {@link #isMarkStillValid} indicates whether it is valid.
     *
     * @return  {@code true} if the stream is marked; {@code false} otherwise.
     * @see     #mark
     * @see     #unmark
     * @see     #setMarkSupported
     * @see     #getBytesReadSinceMark
     */
    public boolean isMarked() {
        // The marked flag alone is not trusted. If mark support is later turned off, the state
        // counts as unmarked even if the fields still hold a mark.
        return isMarkSupported() && marked;
    }

    /**
     * Determine the mark read limit if the stream is currently
     * {@link #isMarked marked}.
     * <p>
     * If the stream is not marked, then zero is returned.</p>
     *
     * @return  the mark read limit if marked; zero if not marked.
     * @see     #reset
     * @see     #mark
     * @see     #isMarkStillValid
     * @see     #isMarked
     * @see     #getMarkedPositionIndex
     * @see     #getBytesReadSinceMark
     */
    public int getMarkReadLimit() {
        // If there is no mark return zero, otherwise the markReadLimit.
        return isMarked() ? markReadLimit : 0;
    }

    /**
     * Get the number of bytes that have been read since the {@link #mark}, if
     * the stream is currently {@link #isMarked marked}.
     * <p>
     * If the stream is not marked, then zero is returned.</p>
     *
     * @return  the number of bytes that have been read since the mark, or zero
     *          if not marked.
     * @see     #isMarkStillValid
     * @see     #isMarked
     * @see     #mark
     * @see     #getMarkReadLimit
     * @see     #getMarkedPositionIndex
     */
    public int getBytesReadSinceMark() {
        // This value can be negative if the position has moved before the mark. The mark and the
        // position are only kept in step by mark(), reset() and the body-replacing methods.
        return isMarked() ? nextByteIndex - markedPositionIndex : 0;
    }

    /**
     * Determine whether the stream is marked and the number of bytes read
     * since the mark has not exceeded the {@link #getMarkReadLimit mark read
     * limit}.
     *
     * @return  {@code true} if the stream is marked and the marking is still
     *          valid; {@code false} otherwise.
     * @see     #mark
     * @see     #isMarked
     * @see     #reset
     * @see     #getMarkReadLimit
     * @see     #getBytesReadSinceMark
     */
    public boolean isMarkStillValid() {
        // If there is no current mark then it is certainly not still valid.
        if (!isMarked()) return false;

        // If we have read no more than the limit, then the mark is still
        // valid. Otherwise, it has been invalidated.
        return getBytesReadSinceMark() <= getMarkReadLimit();
    }

    /**
     * Reset the read position.
     * <p>
     * If the stream is {@link #isMarked marked} and the mark is
     * {@link #isMarkStillValid still valid}, the read position is set to the
     * {@link #getMarkedPositionIndex marked position index}. If the stream is
     * marked but the mark is no longer valid, an {@code IOException} is
     * thrown.</p>
     * <p>
     * If the stream is not marked and {@link #isResetAllowedWithoutMark
     * reset without mark} is allowed, the read position is set to zero;
     * otherwise an {@code IOException} is thrown.</p>
     *
     * @throws  IOException if the mark has been invalidated, or if there is
     *          no mark and reset without mark is not allowed.
     * @see     #mark
     * @see     #isMarked
     * @see     #isMarkStillValid
     * @see     #setResetAllowedWithoutMark
     * @see     #getBytesReadSinceMark
     * @see     #getMarkReadLimit
     * @see     #isMarkSupported
     */
    public void reset() throws IOException {
        // isMarked() is also false when mark support is off, so that case follows the
        // reset-without-mark rules.
        if (isMarked()) {
            // The mark stays valid while bytes read since the mark are no more than the limit. For
            // example, after mark(4), reading 4 bytes still allows a reset, but reading a 5th
            // invalidates it.
            if (!isMarkStillValid()) {
                IOException e = new IOException(
                        MESSAGES.getMessage(
                            "MARK_HAS_BEEN_INVALIDATED", this,
                            getMarkReadLimit(), getBytesReadSinceMark()));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // The marking is still in effect. Just setting the next byte index
            // is the simplest way to reset to the marked position.
            nextByteIndex = markedPositionIndex;
        } else {
            if (!isResetAllowedWithoutMark()) {
                IOException e = new IOException(
                        MESSAGES.getMessage(
                                "RESET_WITHOUT_MARK_NOT_ALLOWED", this));
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            // With no mark, a permitted reset always moves to the start of the body, not to any
            // earlier position.
            nextByteIndex = 0;
        }
    }

    /**
     * Close the state, placing the stream in a closed state.
     *
     * @see     #isClosed
     */
    public void close() {
        // Closing only sets the flag. Reads, marks and body changes on this state are not blocked
        // by it.
        closed = true;
    }

    /**
     * Determine whether the stream is closed.
     *
     * @return  {@code true} if the stream is closed, {@code false} if not.
     * @see     #close
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Add a ServletInputStreamStateListener that will be notified if the
     * servlet input stream state's body content changes.
     *
     * @param   listener the listener to be registered.
     * @throws  NullArgumentException if the {@code listener}
     *          argument is {@code null}.
     * @see     #removeServletInputStreamStateListener
     * @see     #removeAllServletInputStreamStateListeners
     * @see     #getServletInputStreamStateListeners
     * @see     #notifyBodyContentChanged
     * @see     ServletInputStreamStateBodyContentChangedEvent
     * @see     ServletInputStreamStateListener#bodyContentChanged
     */
    public void addServletInputStreamStateListener(
            final ServletInputStreamStateListener listener) {
        if (listener == null) {
            NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The set ignores a duplicate listener, so a listener registered twice is still notified
        // only once per change.
        listeners.add(listener);
    }

    /**
     * Remove a previously registered ServletInputStreamStateListener.
     *
     * @param   listener the listener to be removed.
     * @throws  NullArgumentException if the {@code listener}
     *          argument is {@code null}.
     * @see     #addServletInputStreamStateListener
     * @see     #removeAllServletInputStreamStateListeners
     * @see     #getServletInputStreamStateListeners
     * @see     #notifyBodyContentChanged
     */
    public void removeServletInputStreamStateListener(
            final ServletInputStreamStateListener listener) {
        if (listener == null) {
            NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        listeners.remove(listener);
    }

    /**
     * Remove all previously registered listeners.
     *
     * @see     #addServletInputStreamStateListener
     * @see     #removeServletInputStreamStateListener
     * @see     #getServletInputStreamStateListeners
     */
    public void removeAllServletInputStreamStateListeners() {
        listeners.clear();
    }

    /**
     * Notify all currently registered ServletInputStreamStateListeners that the
     * stream's body content has changed.
     *
     * @see     #addServletInputStreamStateListener
     * @see     #removeServletInputStreamStateListener
     * @see     #removeAllServletInputStreamStateListeners
     * @see     #getServletInputStreamStateListeners
     * @see     ServletInputStreamStateBodyContentChangedEvent
     * @see     ServletInputStreamStateListener#bodyContentChanged
     */
    protected void notifyBodyContentChanged() {
        // Changes to state fields should all have been completed before this is
        // called.

        // First create an event object to describe the body content change. Use
        // this instance as the source of the event.
        ServletInputStreamStateBodyContentChangedEvent event = new ServletInputStreamStateBodyContentChangedEvent(this);

        // Notify all of the registered listeners of the change in body content.
        for (ServletInputStreamStateListener listener : listeners) {
            // The iteration works over a snapshot of the copy-on-write set, so a listener may add
            // or remove listeners during notification without a ConcurrentModificationException.
            // Those changes take effect only for later notifications. An exception from a listener
            // stops the remaining listeners from being notified and is passed on to the caller,
            // after the state has already changed.
            listener.bodyContentChanged(event);
        }
    }

    /**
     * Get all of the servlet input stream state's currently registered
     * listeners.
     * <p>
     * The returned set of listeners is an unmodifiable copy.</p>
     *
     * @return  an unmodifiable {@code Set} containing all of the servlet input
     *          stream state's currently registered listeners.
     * @see     #addServletInputStreamStateListener
     * @see     #removeServletInputStreamStateListener
     * @see     #removeAllServletInputStreamStateListeners
     * @see     #notifyBodyContentChanged
     * @see     ServletInputStreamStateListener
     */
    protected Set<ServletInputStreamStateListener> getServletInputStreamStateListeners() {
        // The wrapped set is a new copy, so later registrations do not appear in it, and changes
        // through it are rejected.
        return Collections.unmodifiableSet(
            new CopyOnWriteArraySet<ServletInputStreamStateListener>(listeners)
        );
    }
}
