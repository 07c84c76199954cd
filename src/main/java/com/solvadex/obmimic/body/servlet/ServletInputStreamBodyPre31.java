package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.InvalidArgumentValueAmbiguity;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.ServletInputStreamMimic;
import com.solvadex.obmimic.mimic.servlet.ServletInputStreamMimickedMethodsPre31;
import com.solvadex.obmimic.state.servlet.ServletInputStreamState;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletInputStream;

/**
 * A mimic for {@link ServletInputStream} implementation that overrides
 * pre-{@code 3.1} {@code javax.servlet} API methods.
 * 
 * Methods that are not explicitly overriden in this class use the default
 * implementations in {@link AbstractMimicBody}.
 * 
 * @see #ServletInputStreamBodyPre31(ServletInputStreamMimic)
 */
public class ServletInputStreamBodyPre31
extends AbstractMimicBody<ServletInputStreamMimic, ServletInputStreamState>
implements ServletInputStreamMimickedMethodsPre31 {
    // ServletInputStreamBodyPre31 properties.
    /**
     * A per-mimic-class wrapper for this class's string resources.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletInputStreamBodyPre31.class);
    
    /**
     * Constructs a {@code ServletInputStreamBodyPre31} instance that
     * implements pre-{@code 3.1} {@link ServletInputStream} methods for the
     * specified mimic.
     * 
     * A new mimic state object is created, and a reference to that state
     * object is held by this mimic body.
     * 
     * @param owningMimic The {@code ServletInputStreamMimic} that owns this
     *     {@code ServletInputStreamBodyPre31} instance.
     */
    public ServletInputStreamBodyPre31(ServletInputStreamMimic owningMimic) {
        super(owningMimic, new ServletInputStreamState());
    }
    
    /**
     * Constructs a {@code ServletInputStreamBodyPre31} instance that
     * implements pre-{@code 3.1} {@link ServletInputStream} methods for the
     * specified mimic.
     * 
     * This constructor is protected to allow a subclass to specify
     * a derived state class derived from {@link ServletInputStreamState} and
     * to access the derived state.
     * 
     * A new mimic state object must be supplied, and a reference to that state
     * object is held by this mimic body.
     * 
     * @param owningMimic The {@link ServletInputStreamMimic} that owns this
     *     {@code ServletInputStreamBodyPre31} instance.
     * 
     * @param mimicState The new mimic state to be used.
     */
    protected ServletInputStreamBodyPre31(
        ServletInputStreamMimic owningMimic, ServletInputStreamState mimicState
    ) {
        super(owningMimic, mimicState);
    }
    
    /**
     * @see ServletInputStream#read()
     */
    @Override
    public int read() throws IOException {
        
        // The sequence is fixed: a closed-stream check first, then any required exception, then
        // the state read. A closed stream that IGNORE_CALL resolves returns -1 before any required
        // exception is considered.
        int result;
        
        /*
         * If the stream is already closed, the configured ambiguity option
         * decides whether the call is ignored (returning -1), proceeds as
         * normal, or throws an IOException.
         */
        if (getMimicState().isClosed()) {
            ObjectLifecycleAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(
                ServletInputStream.class, "read", new Class<?>[0]
            );
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION
            );
            // IGNORE_AMBIGUITY matches neither branch below, so a closed stream falls through and
            // is read exactly as if it were open.
            ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // -1 is the InputStream end-of-stream value, so an ignored read on a closed stream
                // looks like reaching the end of the data.
                return -1;
            } else if (option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION) {
                IOException e = new IOException(
                    MESSAGES.getMessage(
                        "STREAM_ALREADY_CLOSED", getOwningMimic()
                    )
                );
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
        
        if (getMimicState().isExceptionRequired()) {
            IOException e = new IOException(
                MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()
                )
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // The state decides the returned byte or -1; this body only applies the closed and
        // required-exception checks before delegating.
        result = getMimicState().read();
        
        return result;
    }
    
    /**
     * @see ServletInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] target, int offset, int maximumBytes)
    throws IOException {
        int result;
        
        // Argument checks come before any stream-state check, so a null array or bad bounds fail
        // with the unchecked exceptions even when the stream is closed or an IOException is
        // required.
        if (target == null) {
            NullPointerException e = new NullPointerException(
                MESSAGES.getMessage(
                    "READ_INTO_NULL_ARRAY", getOwningMimic()
                )
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (offset < 0) {
            IndexOutOfBoundsException e =
                new IndexOutOfBoundsException(
                    MESSAGES.getMessage(
                        "READ_WITH_NEGATIVE_OFFSET",
                        getOwningMimic(),
                        offset
                    )
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (maximumBytes < 0) {
            IndexOutOfBoundsException e =
                new IndexOutOfBoundsException(
                    MESSAGES.getMessage(
                        "READ_WITH_NEGATIVE_LENGTH",
                        getOwningMimic(),
                        maximumBytes
                    )
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (offset + maximumBytes > target.length) {
            IndexOutOfBoundsException e =
                new IndexOutOfBoundsException(
                    MESSAGES.getMessage(
                        "READ_WITH_INVALID_OFFSET_PLUS_LENGTH",
                        getOwningMimic(),
                        offset,
                        maximumBytes,
                        target.length
                    )
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        /*
         * Reading from a closed stream always throws an IOException when
         * maximumBytes is positive; when maximumBytes is 0 the configured
         * ambiguity option decides whether an IOException is thrown.
         */
        if (getMimicState().isClosed()) {
            boolean throwException;
            
            // Only the zero-length read on a closed stream is treated as ambiguous; any positive
            // request on a closed stream is never resolved by the option.
            if (maximumBytes > 0) {
                throwException = true;
            } else {
                ObjectLifecycleAmbiguity ambiguity =
                    new ObjectLifecycleAmbiguity();
                ambiguity.setIdentity(
                    ServletInputStream.class,
                    "read",
                    new Class<?>[] {byte[].class, int.class, int.class}
                );
                ambiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                    ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION
                );
                ApiAmbiguityOptionEnum option = ambiguity.evaluate();
                // IGNORE_CALL and IGNORE_AMBIGUITY both leave throwException false here, so a
                // zero-length read on a closed stream still reaches the state read below rather
                // than returning early.
                throwException =
                    option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION;
            }
            
            if (throwException) {
                IOException e = new IOException(
                    MESSAGES.getMessage(
                        "STREAM_ALREADY_CLOSED", getOwningMimic()
                    )
                );
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
        
        /*
         * Call ServletInputStreamState.isExceptionRequired() only if
         * maximumBytes is > 0.
         */
        if ((maximumBytes > 0) && getMimicState().isExceptionRequired()) {
            IOException e = new IOException(
                MESSAGES.getMessage("REQUIRED_IO_EXCEPTION", getOwningMimic())
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Reached for a closed stream only when maximumBytes is 0, so the state sees no
        // positive-length read of a closed stream.
        result = getMimicState().read(target, offset, maximumBytes);
        
        return result;
    }
    
    /**
     * @see ServletInputStream#available()
     */
    @Override
    public int available() throws IOException {
        int result;
        
        // The same empty parameter-type array identifies available() in the ambiguity for the
        // closed stream.
        Class<?>[] parameterTypes = new Class<?>[0];
        
        /*
         * If the stream is already closed, the configured ambiguity option
         * decides whether the call is ignored (returning 0), proceeds as
         * normal, or throws an IOException.
         */
        if (getMimicState().isClosed()) {
            ObjectLifecycleAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(
                ServletInputStream.class, "available", parameterTypes
            );
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION
            );
            ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // 0 bytes available is what an ignored call reports, matching a stream with
                // nothing left to read.
                return 0;
            } else if (option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION) {
                IOException e = new IOException(
                    MESSAGES.getMessage(
                        "STREAM_ALREADY_CLOSED", getOwningMimic()
                    )
                );
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
        
        if (getMimicState().isExceptionRequired()) {
            IOException e = new IOException(
                MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()
                )
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        result = getMimicState().available();
        
        return result;
    }
    
    /**
     * @see ServletInputStream#close()
     */
    @Override
    public void close() throws IOException {
        
        // A second close is judged by the ambiguity option rather than treated as a plain no-op.
        Class<?>[] parameterTypes = new Class<?>[0];
        
        /*
         * If the stream is already closed, the configured ambiguity option
         * decides whether the call is ignored, proceeds as normal, or throws
         * an IOException.
         */
        if (getMimicState().isClosed()) {
            ObjectLifecycleAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(
                ServletInputStream.class, "close", parameterTypes
            );
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION
            );
            ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else if (option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION) {
                IOException e = new IOException(
                    MESSAGES.getMessage(
                        "STREAM_ALREADY_CLOSED", getOwningMimic()
                    )
                );
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
        
        if (getMimicState().isExceptionRequired()) {
            IOException e = new IOException(
                MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()
                )
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // With IGNORE_AMBIGUITY on an already closed stream, the state close is invoked again.
        getMimicState().close();
    }
    
    /**
     * @see ServletInputStream#mark(int)
     */
    @Override
    public void mark(int readLimit) {
        Class<?>[] parameterTypes = new Class<?>[] {int.class};
        // markLimit may be raised to 1 below; readLimit itself is kept unchanged for the ambiguity
        // value.
        int markLimit = readLimit;
        
        // A limit of zero or below is ambiguous; the option can only ignore the call or continue,
        // never throw, since mark() declares no checked exception.
        if (readLimit < 1) {
            InvalidArgumentValueAmbiguity ambiguity =
                new InvalidArgumentValueAmbiguity();
            ambiguity.setIdentity(
                ServletInputStream.class, "mark", parameterTypes
            );
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
            );
            // The ambiguity carries the offending value, for example 0 or -5, so the resolution
            // can report it.
            ambiguity.setValue(readLimit);
            
            if (ambiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else {
                /*
                 * Proceed with the operation, adjusting the mark limit up
                 * to 1.
                 */
                markLimit = 1;
            }
        }
        
        /*
         * If the stream is already closed, the configured ambiguity option
         * decides whether the call is ignored or proceeds as normal.
         */
        if (getMimicState().isClosed()) {
            ObjectLifecycleAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(
                ServletInputStream.class, "mark", parameterTypes
            );
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
            );
            
            if (ambiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        /*
         * The position is only marked if the mimic state supports marking.
         */
        if (getMimicState().isMarkSupported()) {
            getMimicState().mark(markLimit);
        }
    }

    /**
     * @see ServletInputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        
        Class<?>[] parameterTypes = new Class<?>[0];
        
        /*
         * If the stream is already closed, the configured ambiguity option
         * decides whether the call is ignored, proceeds as normal, or throws
         * an IOException.
         */
        if (getMimicState().isClosed()) {
            ObjectLifecycleAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(
                ServletInputStream.class, "reset", parameterTypes
            );
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
                ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION
            );
            ApiAmbiguityOptionEnum option = ambiguity.evaluate();
            
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else if (option == ApiAmbiguityOptionEnum.THROW_IO_EXCEPTION) {
                IOException e = new IOException(
                    MESSAGES.getMessage(
                        "STREAM_ALREADY_CLOSED", getOwningMimic()
                    )
                );
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
        
        if (getMimicState().isExceptionRequired()) {
            IOException e = new IOException(
                MESSAGES.getMessage("REQUIRED_IO_EXCEPTION", getOwningMimic())
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Success or failure of reset (for example with no mark set) is left to the state.
        getMimicState().reset();
    }

    /**
     * @see ServletInputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        // The same state flag gates mark(), so the two stay consistent.
        return getMimicState().isMarkSupported();
    }
}
