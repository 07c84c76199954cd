package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.ServletOutputStreamStateCommittedChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletOutputStreamStateIntendedContentLengthChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletOutputStreamStateListener;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * ServletOutputStreamState is a {@link MimicState} that represents the 
 * state of a mimic servlet output stream.
 */
public class ServletOutputStreamState extends AbstractServletMimicState {

    private static final ResourceBundleMessagesWrapper MESSAGES = 
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            ServletOutputStreamState.class);

    /**
     * The buffer size is the size of our internal buffer, expressed in 
     * bytes.
     */
    private int bufferSize = 8192;

    /**
     * The exception required flag controls whether IOExceptions are to be 
     * thrown by writing operations. This defaults to false.
     */
    private boolean exceptionRequired = false;

    /**
     * The fresh flag is true if no content has been written to this 
     * ServletOutputStream. It is set to false whenever write() is called and 
     * is only reset by clear(). (This is *not* reset when buffers are 
     * cleared.) It is used while determining whether or not we should 
     * auto-commit.
     */
    private boolean fresh = true;

    /**
     * The intended content length is the content length that the servlet 
     * intends to write, conceptually similar to the value of the 
     * Content-Length header. It is null if no intended content length has 
     * been set.
     */
    private Integer intendedContentLength = null;

    /**
     * The auto-commit completed flag is true if this ServletOutputStream has 
     * been auto-committed due either to a change in intended content length 
     * or an attempt to write a byte. It is false otherwise.
     */
    private boolean autoCommitCompleted = false;

    /**
     * The committed flag is true if this ServletOutputStream has been 
     * committed. It is false otherwise.
     */
    private boolean committed = false;

    /**
     * The closed flag is true if this ServletOutputStream has been closed. 
     * It is false otherwise.
     */
    private boolean closed = false;

    /**
     * The buffered body content storage is an in-memory copy of the written 
     * content that has not yet been flushed to the client.
     */
    private final ByteArrayOutputStream bufferedBodyContent =
        new ByteArrayOutputStream();

    /**
     * The flushed body content storage is an in-memory copy of the written 
     * content that has been flushed to the client.
     */
    private final ByteArrayOutputStream flushedBodyContent = 
        new ByteArrayOutputStream();

    /**
     * The servlet output stream state listeners are the set of {@link
     * ServletOutputStreamStateListener}s that will be notified when the state 
     * of this servlet output stream changes.
     * There is no facility to disable notification of a particular listener. 
     * To do this, you must remove the listener.
     */
    private final Set<ServletOutputStreamStateListener> listeners =
        new CopyOnWriteArraySet<ServletOutputStreamStateListener>();

    public void clear() {
        // Copying from a new instance resets every field to its default and then notifies
        // listeners. Listeners are kept because copyFrom does not touch the listener set.
        copyFrom(new ServletOutputStreamState());
    }

    /**
     * <p>After calling this method, this ServletOutputStreamState will have 
     * the same values as <code>other</code>. More precisely, the bufferSize, 
     * exceptionRequired, fresh, intendedContentLength, autoCommitCompleted, 
     * committed and closed values will be the same, and the contents of the 
     * bufferedBodyContent and flushedBodyContent buffers will be identical. 
     * The other object will be unchanged.</p>
     *
     * <p>After this action, the intendedContentLengthChanged and then the 
     * committedChanged methods of each registered 
     * ServletOutputStreamStateListener will be called.</p>
     */
    @Override
    public void copyFrom(MimicState other) {

        validateCopyFromArgument(other);

        // Copying onto itself is skipped after validation, so no listener is notified in that
        // case.
        if (other != this) {

            super.copyFrom(other);

            final ServletOutputStreamState otherState = 
                ClassUtilities.castKnownInstance(
                    ServletOutputStreamState.class, other);

            bufferSize = otherState.getBufferSize();
            exceptionRequired = otherState.isExceptionRequired();
            fresh = otherState.fresh;
            intendedContentLength = otherState.intendedContentLength;
            autoCommitCompleted = otherState.autoCommitCompleted;
            committed = otherState.isCommitted();
            closed = otherState.isClosed();

            final byte[] otherCharacters = otherState.getBufferedBodyContent();
            // The buffers are reset and refilled rather than replaced because they are final
            // fields. The other state's content is read through getters, which return copies, so
            // the other state is left unchanged.
            bufferedBodyContent.reset();
            bufferedBodyContent.write(otherCharacters, 0, 
                otherCharacters.length);

            final byte[] otherFlushedBodyContent = 
                otherState.getFlushedBodyContent();
            flushedBodyContent.reset();
            flushedBodyContent.write(otherFlushedBodyContent, 0, 
                otherFlushedBodyContent.length);

            // Notification comes only after every field is copied, so listeners see the complete
            // new state; the length event always precedes the committed event.
            notifyIntendedContentLengthChanged();
            notifyCommittedChanged();
        }
    }

    @Override
    protected boolean internalEquals(Object other) {

        if (!super.internalEquals(other)) return false;

        final ServletOutputStreamState otherState = 
            (ServletOutputStreamState) other;

        // exceptionRequired and autoCommitCompleted take no part in equality, and hashCode leaves
        // them out as well so the two stay consistent.
        if (bufferSize != otherState.bufferSize) return false;
        if (fresh != otherState.fresh) return false;

        if (!ObjectUtilities.equals(intendedContentLength, 
                otherState.intendedContentLength)) return false;

        if (committed != otherState.committed) return false;
        if (closed != otherState.closed) return false;

        if (!Arrays.equals(bufferedBodyContent.toByteArray(), 
                otherState.bufferedBodyContent.toByteArray())) return false;
        if (!Arrays.equals(flushedBodyContent.toByteArray(), 
                otherState.flushedBodyContent.toByteArray())) return false;

        return true;
    }

    @Override
    public int hashCode() {

        // Both buffers are hashed by content, matching the Arrays.equals comparison in
        // internalEquals.
        final int buffer1 = 
            Arrays.hashCode(bufferedBodyContent.toByteArray());
        final int buffer2 = 
            Arrays.hashCode(flushedBodyContent.toByteArray());

        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), bufferSize, fresh, intendedContentLength, 
            committed, closed, buffer1, buffer2);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * <p>Sets the buffer size, in bytes. This class simply returns the buffer 
     * size as it was set.</p>
     *
     * @throws  IllegalArgumentException  If newBufferSize is negative.
     * @throws  IllegalStateException  If there is buffered content.
     */
    public void setBufferSize(int newBufferSize) {

        // Zero is allowed and means every written byte is flushed at once.
        if (newBufferSize < 0) {
            final IllegalArgumentException exception = 
                new IllegalArgumentException(MESSAGES.getMessage(
                    "NEGATIVE_NEW_BUFFER_SIZE", newBufferSize));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // The size can only change while nothing is buffered; flushed content does not block it,
        // so the size may change after a commit.
        if (bufferedBodyContent.size() > 0) {
            final IllegalStateException exception = new IllegalStateException(
                MESSAGES.getMessage("SET_BUFFER_SIZE_PROHIBITED_BUFFERED"));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        bufferSize = newBufferSize;
    }

    /**
     * Gets the buffer size that has previously been set by calling the 
     * {@link #setBufferSize(int)} method. The return value is in bytes.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * <p>Sets whether IOExceptions should be thrown by writing operations.</p>
     * <p>The default value of this flag is false.</p>
     */
    public void setExceptionRequired(boolean newExceptionRequired) {
        exceptionRequired = newExceptionRequired;
    }

    /**
     * You can query this method in order to discover if IOExceptions should 
     * be thrown. See the documentation for {@link #setExceptionRequired} for 
     * more details.
     */
    public boolean isExceptionRequired() {
        return exceptionRequired;
    }

    /**
     * <p>Sets the content length that the servlet intends to write, 
     * expressed in bytes. If this results in auto-commit being required, the 
     * output stream is auto-committed.</p>
     *
     * @param  newIntendedContentLength  The new intended content length in 
     * bytes (may be null).
     *
     * @throws  IllegalArgumentException  If newIntendedContentLength is 
     * negative.
     * @throws  IllegalStateException  If this output stream is already 
     * committed, or if we have already written more data than 
     * newIntendedContentLength allows.
     */
    public void setIntendedContentLength(Integer newIntendedContentLength) {

        // Null is accepted and clears the intended length, which turns auto-commit off.
        if ((newIntendedContentLength != null) && 
                (newIntendedContentLength < 0)) {
            final IllegalArgumentException exception = 
                new IllegalArgumentException(MESSAGES.getMessage(
                    "NEGATIVE_INTENDED_CONTENT_LENGTH", 
                    newIntendedContentLength));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Once committed the length can no longer change, including being reset to null.
        if (isCommitted()) {
            final IllegalStateException exception = new IllegalStateException(
                MESSAGES.getMessage(
                    "SET_INTENDED_CONTENT_LENGTH_PROHIBITED_COMMITTED"));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        if (newIntendedContentLength == null) {
            intendedContentLength = null;
        } else {
            final int newContentLengthInt = 
                newIntendedContentLength.intValue();
            // The new length cannot be lower than what is already held in both buffered and
            // flushed content. With 12 bytes written, a new length of 10 throws and a new length
            // of 12 is accepted and then auto-commits at once.
            final int writtenCount = getActualContentLength();
            if (writtenCount > newContentLengthInt) {
                final IllegalStateException exception = 
                    new IllegalStateException(
                        MESSAGES.getMessage(
                            "SET_INTENDED_CONTENT_LENGTH_ALREADY_WRITTEN", 
                            newContentLengthInt, writtenCount));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
            intendedContentLength = newIntendedContentLength;
        }

        // Listeners are told before the auto-commit check, so they see the length change before
        // any committed change that the auto-commit causes.
        notifyIntendedContentLengthChanged();

        // Setting the length can itself trigger a commit, for example when the new length equals
        // the bytes already written.
        if (isAutoCommitRequired()) autoCommit();
    }

    /**
     * <p>This method returns the intended content length set by calling 
     * setIntendedContentLength(). The return value will be null if no 
     * intended content length has been set.</p>
     */
    public Integer getIntendedContentLength() {
        return intendedContentLength;
    }

    /**
     * <p>The implementation of this method in this class repeatedly calls the 
     * write(int) method to write each byte in the specified part of the 
     * array.</p>
     */
    public void write(byte[] data, int offset, int length) {

        // Arguments checks.
        if (data == null) {
            final NullArgumentException exception = 
                new NullArgumentException("data");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (offset < 0) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_ARRAY_OFFSET", offset));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (length < 0) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_LENGTH", length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // An offset plus length equal to the array length is allowed, so writing the last bytes of
        // the array works. A length of zero writes nothing and so triggers no flush or
        // auto-commit.
        if ((offset + length) > data.length) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(
                    MESSAGES.getMessage("INVALID_ARRAY_OFFSET_PLUS_LENGTH", 
                        offset, length, data.length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // Write the bytes from the array.
        for (int i = 0; i < length; i++) {
            // Each byte goes through write(int), so buffering, flushing and auto-commit apply byte
            // by byte and a commit can happen partway through the array.
            write(data[offset + i]);
        }
    }

    /**
     * This method writes a single byte of data, buffering it or flushing it 
     * as appropriate for the buffer size.
     */
    public void write(int characterByteValue) {

        /* If buffer size is zero, just write it out. 
         * Otherwise, buffer and flush if necessary.
         */
        /* Note: always set fresh to false, even if not buffering, since the 
         * response is now "dirty" (no longer fresh).
         */

        final int bufferSize = getBufferSize();
        // A buffer size of zero sends every byte straight to the flushed content. The flushBuffer
        // call that follows is still needed because it marks the stream committed and notifies
        // listeners on each byte.
        if (bufferSize == 0) {
            flushedBodyContent.write(characterByteValue);
            flushBuffer();
        } else {
            // With a positive buffer size the buffer is flushed before the new byte is added,
            // never after, so once written bytes reach the buffer size the buffer holds that many
            // bytes and only the next write flushes and commits. For a buffer size of 4, the first
            // four writes stay buffered and the fifth write flushes those four and then buffers
            // itself.
            if (bufferedBodyContent.size() >= bufferSize) flushBuffer();
            bufferedBodyContent.write(characterByteValue);
        }

        // Fresh is cleared whether or not the byte was buffered, and only clear or copyFrom make
        // the stream fresh again.
        fresh = false;

        // The check runs after the byte is recorded and after fresh is cleared, because both the
        // actual content length and isFresh feed the decision; checking first would commit one
        // byte late or miss the zero-length case.
        if (isAutoCommitRequired()) {
            /* Note: only do this *after* we have actually recorded the data 
             * we are writing.
             */
            autoCommit();
        }
    }

    /**
     * <p>Checks whether auto-commit is required for this servlet output 
     * stream, based on the actual content length written so far. See the 
     * documentation for {@link #isAutoCommitRequiredForLength(int)} for 
     * details.</p>
     * 
     * @return  True if auto-commit is required, or false otherwise.
     */
    protected boolean isAutoCommitRequired() {
        final int contentLengthToUse = getActualContentLength();
        return isAutoCommitRequiredForLength(contentLengthToUse);
    }

    /**
     * <p>Checks whether auto-commit will be required for this servlet output 
     * stream after writing the given number of further bytes.</p>
     *
     * @param  length  The number of bytes to test for.
     *
     * @return  True if auto-commit will be required, or false otherwise.
     * @throws  IllegalArgumentException  If length is not positive.
     */
    public boolean isAutoCommitRequiredAfterWriting(int length) {

        // Zero or a negative value is rejected here, even though the worker method would accept
        // zero, because the question only makes sense for at least one further byte.
        if (length < 1) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(
                    MESSAGES.getMessage("NON_POSITIVE_LENGTH", length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // The caller's length is added to what is already held. With 6 bytes held and length 4,
        // the check runs for a length of 10.
        final int contentLengthToUse = 
            getActualContentLength() + length;
        return isAutoCommitRequiredForLength(contentLengthToUse);
    }

    /**
     * <p>Worker method for isAutoCommitRequired() and 
     * isAutoCommitRequiredAfterWriting(int).
     * Checks whether auto-commit is required for an imaginary state where the 
     * actual content length is as specified.</p>
     * <p>Auto-commit is never required if it has already been completed or 
     * if there is no intended content length. If the intended content length 
     * is zero and the servlet API version is at least 2.5, auto-commit is 
     * required once any content is written or this output stream is no 
     * longer fresh. Otherwise it is required once the length reaches the 
     * intended content length.</p>
     * 
     * @param  length  The imaginary content length to test for.
     *
     * @return  True if auto-commit is required, or false otherwise.
     * @throws  IllegalArgumentException  If length is negative.
     */
    protected boolean isAutoCommitRequiredForLength(int length) {

        if (length < 0) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(
                    MESSAGES.getMessage("NEGATIVE_LENGTH", length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        // This check comes before the intended-length tests, so after one auto-commit no further
        // write or length change triggers another until forgetAutoCommit clears the flag.
        if (isAutoCommitCompleted()) {
            /* Don't auto-commit again if we've already auto-committed 
             * since the last forgetAutoCommit call. 
             */
            return false;
        }

        final Integer intendedContentLength = getIntendedContentLength();
        if (intendedContentLength == null) {
            // If there's no intended content length, ignore.
            return false;
        }

        // With an intended length of zero on servlet API 2.5 or later, any content or a write that
        // left the stream not fresh commits. Otherwise the rule is a plain threshold: with an
        // intended length of 10, lengths 0 to 9 return false and 10 or more return true.
        if ((intendedContentLength.intValue() == 0) && 
                ObMimic.isServletApiVersionAtLeast(
                    ServletApiVersionEnum.SERVLET_2_5)) {
            // Special case for an intended content length of zero.
            return (length > 0) || !isFresh();
        } else {
            return length >= intendedContentLength.intValue();
        }
    }

    /**
     * Auto-commits, i.e. flushes then closes the output stream and updates 
     * our autoCommitCompleted flag to indicate that we've auto-committed. 
     * You can use isAutoCommitCompleted to query this.
     */
    protected void autoCommit() {
        // The flush happens before the close so that the buffered bytes move to the flushed
        // content and the committed event goes out first; the flag is set last, so close and flush
        // never see it as already done.
        flushBuffer();
        close();
        autoCommitCompleted = true;
    }

    /**
     * This method returns true if auto-commit has been completed since the 
     * last time the forgetAutoCommit method was called. If you haven't called 
     * the forgetAutoCommit method yet, this returns true if auto-commit has 
     * *ever* been performed.
     */
    public boolean isAutoCommitCompleted() {
        return autoCommitCompleted;
    }

    /**
     * This method resets our internal "auto-commit completed" flag. This 
     * simulates forgetting that auto-commit has previously occured so that 
     * it can now occur again.
     */
    protected void forgetAutoCommit() {
        autoCommitCompleted = false;
    }

    /**
     * This method returns true if no content has been written to this servlet 
     * output stream. It is used while determining whether or not we should 
     * autocommit.
     */
    public boolean isFresh() {
        return fresh;
    }

    /**
     * This method flushes the internal buffer. A copy of the content that is 
     * stored in the internal buffer is moved into the "flushed data" copy and 
     * the internal buffer is reset. The committed flag is also set to true.
     */
    public void flushBuffer() {

        // Update cumulative contents of flushedBodyContent buffer.
        final byte[] characters = getBufferedBodyContent();
        // The flushed content accumulates across flushes; it is only emptied by clear or copyFrom.
        flushedBodyContent.write(characters, 0, characters.length);

        // Now forget the buffered content.
        clearBuffer();

        // Update the committed flag before notifying listeners.
        committed = true;

        notifyCommittedChanged();
    }

    /**
     * This method discards the buffered content. It does not cause the 
     * committed flag to be set.
     */
    public void clearBuffer() {
        // Buffered bytes are thrown away without commit, so getActualContentLength drops by that
        // amount while fresh stays false.
        bufferedBodyContent.reset();
    }

    /**
     * This method returns the committed flag for this servlet output stream. 
     * This is true if this servlet output stream has been committed. False is 
     * returned otherwise.
     */
    public boolean isCommitted() {
        return committed;
    }

    /**
     * This method marks the servlet output stream as closed.
     */
    public void close() {
        closed = true;
    }

    /**
     * This method returns true if this servlet output stream has been closed. 
     * false is returned otherwise.
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * This method returns the buffered set of bytes that have been written 
     * but not yet flushed to the client.
     */
    public byte[] getBufferedBodyContent() {
        return bufferedBodyContent.toByteArray();
    }

    /**
     * This method returns the set of bytes that have been written and 
     * flushed to the client.
     */
    public byte[] getFlushedBodyContent() {
        return flushedBodyContent.toByteArray();
    }

    /**
     * This method returns true if there is neither buffered nor flushed 
     * content.
     */
    public boolean isEmpty() {
        // Both buffered and flushed bytes count, so a stream that has only been flushed is still
        // not empty.
        return getActualContentLength() < 1;
    }

    /**
     * This method returns the actual length of the content held by this 
     * servlet output stream, i.e. the sum of the number of bytes returned 
     * from calling the getBufferedBodyContent and getFlushedBodyContent 
     * methods.
     */
    public int getActualContentLength() {
        return bufferedBodyContent.size() + flushedBodyContent.size();
    }

    /**
     * <p>This method returns the contents of both the flushed and buffered 
     * content storages, without clearing them (and returns them in that 
     * order).</p>
     */
    public byte[] getAllBodyContent() {

        // Flushed bytes come first because they were written earlier than anything still buffered.
        final byte[] flushedCharacters = getFlushedBodyContent();
        final byte[] bufferedCharacters = getBufferedBodyContent();
        final byte[] flushedAndBufferedContent = 
            new byte[flushedCharacters.length + bufferedCharacters.length];

        int i = 0;
        for (byte b : flushedCharacters) {
            flushedAndBufferedContent[i++] = b;
        }

        for (byte b : bufferedCharacters) {
            flushedAndBufferedContent[i++] = b;
        }

        return flushedAndBufferedContent;
    }

    /**
     * This method adds a listener to the set of servlet output stream 
     * state listeners. After adding this listener, any changes in this 
     * servlet output stream's state will cause the listener to be notified.
     */
    public void addServletOutputStreamStateListener(
        ServletOutputStreamStateListener listener) {

        if (listener == null) {
            final NullArgumentException exception = 
                new NullArgumentException("listener");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        listeners.add(listener);
    }

    /**
     * This method removes a listener from the set of servlet output stream 
     * state listeners. If the listener is not in the set, then this method 
     * will have no effect.
     */
    public void removeServletOutputStreamStateListener(
        ServletOutputStreamStateListener listener) {

        if (listener == null) {
            final NullArgumentException exception = 
                new NullArgumentException("listener");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }

        listeners.remove(listener);
    }

    /**
     * This method removes all servlet output stream state listeners from the 
     * set of servlet output stream state listeners.
     */
    public void removeAllServletOutputStreamStateListeners() {
        listeners.clear();
    }

    /**
     * This method sends an intended content length changed event to all 
     * servlet output stream state listeners.
     */
    protected void notifyIntendedContentLengthChanged() {

        final ServletOutputStreamStateIntendedContentLengthChangedEvent 
            intendedContentLengthChangedEvent = new 
            ServletOutputStreamStateIntendedContentLengthChangedEvent(this);

        /* By using CopyOnWriteArraySet, this method always iterates over a 
         * snapshot which can be safely iterated over.
         */
        for (ServletOutputStreamStateListener listener : listeners) {
            listener.intendedContentLengthChanged(
                intendedContentLengthChangedEvent);
        }
    }

    /**
     * This method sends a committed changed event to all servlet output 
     * stream state listeners.
     */
    protected void notifyCommittedChanged() {

        final ServletOutputStreamStateCommittedChangedEvent 
            committedChangedEvent = new 
            ServletOutputStreamStateCommittedChangedEvent(this);

        for (ServletOutputStreamStateListener listener : listeners) {
            listener.committedChanged(committedChangedEvent);
        }
    }

    /**
     * This method returns an unmodifiable snapshot of the set of servlet 
     * output stream state listeners.
     */
    protected Set<ServletOutputStreamStateListener> 
        getServletOutputStreamStateListeners() {

        // The set is copied before wrapping, so later changes to the listeners are not visible
        // through the returned set.
        return Collections.unmodifiableSet(
            new CopyOnWriteArraySet<ServletOutputStreamStateListener>(
                listeners));
    }
}
