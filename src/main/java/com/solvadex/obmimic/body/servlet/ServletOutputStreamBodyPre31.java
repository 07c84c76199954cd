package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimic;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimickedMethodsPre31;
import com.solvadex.obmimic.state.servlet.ServletOutputStreamState;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;

/**
 * A mimic for {@link ServletOutputStream} implementation that overrides
 * pre-{@code 3.1} {@code javax.servlet} API methods.
 * 
 * Methods that are not explicitly overriden in this class use the default
 * implementations in {@link AbstractMimicBody}.
 * 
 * @see #ServletOutputStreamBodyPre31(ServletOutputStreamMimic)
 */
public class ServletOutputStreamBodyPre31
extends AbstractMimicBody<ServletOutputStreamMimic, ServletOutputStreamState>
implements ServletOutputStreamMimickedMethodsPre31 {
    // ServletOutputStreamBodyPre31 properties.
    /**
     * A per-mimic-class wrapper for this class's string resources.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletOutputStreamBodyPre31.class);
    
    /**
     * Constructs a {@code ServletOutputStreamBodyPre31} instance that
     * implements pre-{@code 3.1} {@link ServletOutputStream} methods for the
     * specified mimic.
     * 
     * A new mimic state object is created, and a reference to that state
     * object is held by this mimic body.
     * 
     * @param owningMimic The {@link ServletOutputStreamMimic} that owns this
     *     {@code ServletOutputStreamBodyPre31} instance.
     */
    public ServletOutputStreamBodyPre31(
        ServletOutputStreamMimic owningMimic
    ) {
        super(owningMimic, new ServletOutputStreamState());
    }
    
    /**
     * Constructs a {@code ServletOutputStreamBodyPre31} instance that
     * implements pre-{@code 3.1} {@link ServletOutputStream} methods for the
     * specified mimic.
     * 
     * This constructor is protected to allow a subclass to specify
     * a derived state class derived from {@link ServletOutputStreamState} and
     * to access the derived state.
     * 
     * A new mimic state object must be supplied, and a reference to that state
     * object is held by this mimic body.
     * 
     * @param owningMimic The {@link ServletOutputStreamMimic} that owns this
     *     {@code ServletOutputStreamBodyPre31} instance.
     * 
     * @param mimicState The new
     *     {@link ServletOutputStreamState} to be used.
     */
    protected ServletOutputStreamBodyPre31(
        ServletOutputStreamMimic owningMimic, ServletOutputStreamState mimicState
    ) {
        super(owningMimic, mimicState);
    }
    
    /**
     * @see ServletOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        if (getMimicState().isClosed()) {
            ObjectLifecycleAmbiguity ambiguity
                = new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(ServletOutputStream.class,
                "write",
                new Class<?>[]{int.class});
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION);
            ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else if (option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION) {
                IOException exception
                    = new IOException(MESSAGES.getMessage(
                        "STREAM_ALREADY_CLOSED", getOwningMimic()));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }
        
        if (getMimicState().isExceptionRequired()) {
            IOException exception = new IOException(MESSAGES.getMessage(
                "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        getMimicState().write(b);
    }
    
    /**
     * @see ServletOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        // Set when the ambiguity option chooses THROW_IO_EXCEPTION for a write that would
        // auto-commit part way, so partial writing happens below.
        boolean disappearingStream = false;
        if (data == null) {
            NullPointerException exception
                = new NullPointerException(MESSAGES.getMessage(
                    "WRITE_FROM_NULL_ARRAY", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else if (offset < 0) {
            IndexOutOfBoundsException exception
                = new IndexOutOfBoundsException(MESSAGES.getMessage(
                    "WRITE_WITH_NEGATIVE_OFFSET", getOwningMimic(), offset));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else if (length < 0) {
            IndexOutOfBoundsException exception
                = new IndexOutOfBoundsException(MESSAGES.getMessage(
                    "WRITE_WITH_NEGATIVE_LENGTH", getOwningMimic(), length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else if ((offset + length) > data.length) {
            IndexOutOfBoundsException exception
                = new IndexOutOfBoundsException(MESSAGES.getMessage(
                    "WRITE_WITH_INVALID_OFFSET_PLUS_LENGTH", getOwningMimic(),
                    offset, length, data.length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        // Unlike write(int), writing an array to a closed stream always throws, with no ambiguity
        // option consulted.
        if (getMimicState().isClosed()) {
            IOException exception
                = new IOException(MESSAGES.getMessage(
                    "STREAM_ALREADY_CLOSED", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        /*
         * If writing the data would require an auto-commit before all of it
         * has been written, the configured ambiguity option decides whether
         * the call is ignored, proceeds as normal, or writes until the stream
         * becomes closed and then throws an IOException.
         */
        if ((length > 1) && (getMimicState()
                .isAutoCommitRequiredAfterWriting(length - 1))) {
            ObjectLifecycleAmbiguity ambiguity
                = new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(ServletOutputStream.class,
                "write",
                new Class<?>[]{byte[].class, int.class, int.class});
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION);
            ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else if (option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION) {
                disappearingStream = true;
            }
        }
        
        // The required exception takes priority over the partial-write behaviour, so nothing is
        // written when it applies.
        if (getMimicState().isExceptionRequired()) {
            IOException exception = new IOException(MESSAGES.getMessage(
                "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        } else if (disappearingStream) {
            int index = 0;
            
            // Bytes go one at a time until the state reports closed, which the earlier check
            // predicts happens before all length bytes are written; the loop has no length bound
            // of its own.
            while (! getMimicState().isClosed()) {
                getMimicState().write(data[offset + index]);
                index++;
            }
            
            IOException exception = new IOException(MESSAGES.getMessage(
                "STREAM_BECAME_CLOSED", getOwningMimic(), index, length));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        getMimicState().write(data, offset, length);
    }
    
    /**
     * @see ServletOutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        // Flushing a closed stream is not ambiguous and is silently skipped, but the required
        // exception is still thrown even when closed.
        if (getMimicState().isExceptionRequired()) {
            IOException exception = new IOException(MESSAGES.getMessage(
                "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        if (! getMimicState().isClosed()) {
            getMimicState().flushBuffer();
        }
    }
    
    /**
     * @see ServletOutputStream#close()
     */
    @Override
    public void close() throws IOException {
        // There is no closed-stream check, so repeated closes go straight to the state after the
        // required-exception check.
        if (getMimicState().isExceptionRequired()) {
            IOException exception = new IOException(MESSAGES.getMessage(
                "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        getMimicState().close();
    }
}
