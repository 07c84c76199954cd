package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.compatibility.servlet.ServletResponsePre30;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.lifecycle.servlet.ServletResponseMimicManager;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimic;
import com.solvadex.obmimic.mimic.servlet.ServletResponseMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.state.servlet.ServletResponseState;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.ServletResponseStatusEnum;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

/**
 * The body for the {@link ServletResponsePre30} interface mimic, holding its state in a
 * {@link ServletResponseState}.
 */
public class ServletResponseBodyPre30
extends AbstractMimicBody<ServletResponseMimic, ServletResponseState>
implements com.solvadex.obmimic.compatibility.servlet.ServletResponsePre30 {

    /**
     * The messages resources wrapper for the messages resources bundle for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    ServletResponseBodyPre30.class);

    /**
     * Creates a new mimic servlet response with a new state object.
     * 
     * @param owningMimic the mimic to which this body belongs.
     */
    public ServletResponseBodyPre30(ServletResponseMimic owningMimic) {
        // Each body created this way gets its own fresh state, so separate responses never share
        // status, buffers or headers.
        super(owningMimic, new ServletResponseState());
    }

    /**
     * Creates a new mimic servlet response with the specified mimic state.
     * 
     * @param owningMimic the mimic to which this body belongs.
     * @param mimicState the mimic state.
     */
    protected ServletResponseBodyPre30(ServletResponseMimic owningMimic,
            ServletResponseState mimicState) {

        // The caller supplies the state, for example a subclass that needs a more specific state
        // object.
        super(owningMimic, mimicState);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#getCharacterEncoding()
     */
    public String getCharacterEncoding() {
        ensureResponseInitialized();

        // A destroyed response is only short-circuited when the configured option is IGNORE_CALL.
        // Any other option falls through, and the method carries on as if the response were still
        // live.
        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "getCharacterEncoding",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // Returning null here means callers must cope with a null encoding on a destroyed
                // response.
                return null;
            }
        }

        String encoding = getMimicState().getConfiguredCharacterEncoding();
        // A configured encoding always wins. The fallback value is returned but never stored, so
        // the state still shows no configured encoding.
        if (encoding == null) {
            // No character encoding has been configured, so use the default.
            encoding = "ISO-8859-1"; 
        }

        return encoding;
    }

    /*
     * Inherits Javadoc comment.
     */
    @Since(api=ApiEnum.SERVLET,since="2.4")
    public String getContentType() {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "getContentType",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
        }

        // This may be null when no content type has been set. Unlike the character encoding, no
        // default is supplied.
        return getMimicState().getContentType();
    }

    /*
     * Inherits Javadoc comment.
     */
    public ServletOutputStream getOutputStream() throws IOException {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "getOutputStream",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
        }

        // The writer and the output stream exclude each other. The binary flag set below is what
        // getWriter checks for the reverse case.
        if (getMimicState().isWritingCharacterContent()) {

            /*
             * The getWriter() method has already been called by the servlet on this response
             * object. The getOutputStream() method cannot now be called on this response.
             */
            IllegalStateException e = new IllegalStateException(
                    MESSAGES.getMessage("GET_WRITER_ALREADY_CALLED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This check comes after the writer conflict test, so calling this after getWriter gives
        // IllegalStateException rather than IOException even when the flag is set.
        if (getMimicState().isExceptionRequired()) {

            /* 
             * The exception required flag has been set on the response object. This results in
             * this method and any other subsequent method which may cause output to be written
             * to the client (e.g. the flushBuffer() method) throwing an IOException.
             */
            IOException e = new IOException(MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The binary flag is set only when every check has passed, so a call that throws leaves
        // getWriter still usable.
        getMimicState().setWritingBinaryContent(true);
        return getMimicState().getOutputStream();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#getWriter()
     */
    public PrintWriter getWriter() throws IOException {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "getWriter",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
        }

        // This mirrors the check in getOutputStream. Once binary output has started, a writer can
        // never be obtained from this response.
        if (getMimicState().isWritingBinaryContent()) {

            /*
             * The getOutputStream() method has already been called by the servlet on this response
             * object. The getWriter() method cannot now be called on this response.
             */
            IllegalStateException e = new IllegalStateException(
                    MESSAGES.getMessage("GET_OUTPUT_STREAM_ALREADY_CALLED"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The writer is created before the exception-required check below. A call that then throws
        // IOException still leaves a writer in the state, but the character-content flag stays
        // unset.
        if (getMimicState().getWriter() == null) {

            /*
             * No writer has been created yet for this response, so create one.
             */
            getMimicState().createWriter();
        }

        if (getMimicState().isExceptionRequired()) {

            /* 
             * The exception required flag has been set on the response object. This results in
             * this method and any other subsequent method which may cause output to be written
             * to the client (e.g. the flushBuffer() method) throwing an IOException.
             */
            IOException e = new IOException(MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Setting this flag is what later makes setCharacterEncoding a silent no-op and, before
        // Servlet 2.4, makes setContentType and setLocale raise an ambiguity.
        getMimicState().setWritingCharacterContent(true);
        return getMimicState().getWriter();
    }

    /*
     * Inherits Javadoc comment.
     */
    @Since(api=ApiEnum.SERVLET,since="2.4")
    public void setCharacterEncoding(String charset) {
        // The same parameter-type array identifies this method in every ambiguity raised below.
        Class[] parameterTypes = { String.class };
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class,
                            "setCharacterEncoding", parameterTypes);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        ApiAmbiguity nullEmptyOrBlank = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                charset);
        if (nullEmptyOrBlank != null) {
            nullEmptyOrBlank.setIdentity(ServletResponse.class, "setCharacterEncoding",
                    parameterTypes);
            nullEmptyOrBlank.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            // If IGNORE_AMBIGUITY is chosen, a null, empty or blank charset carries on and may be
            // stored as the encoding.
            if (nullEmptyOrBlank.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Once getWriter has been called, the encoding is fixed. Later calls are dropped silently,
        // with no ambiguity or exception.
        if (getMimicState().isWritingCharacterContent()) {
            return;
        }

        // A committed response also ignores the call silently, after any argument ambiguity has
        // already been evaluated.
        if (getMimicState().isCommitted()) {
            return;
        }

        getMimicState().setCharacterEncoding(charset);
    }

    /*
     * Inherits Javadoc comment.
     */
    public void setContentLength(int len) {
        // The trailing numbers passed to setIdentity (1, 2, 3) tell apart the destroyed, committed
        // and over-written cases of this one method.
        Class[] parameterTypes = { int.class };
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setContentLength", parameterTypes,
                    1);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        int newLength = len;
        // A negative length is an invalid-argument ambiguity. Unless the call is ignored, it is
        // clamped to zero, so -5 becomes 0.
        if (newLength < 0) {

            /*
             * The specified content length is invalid.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateInvalidArgumentValueAmbiguity(ServletResponse.class,
                            "setContentLength", parameterTypes, newLength);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else {
                newLength = 0;
            }
        }

        // Only IGNORE_CALL is allowed here, so the result of evaluate is not checked and the
        // method always returns without changing the length.
        if (getMimicState().isCommitted()) {

            /*
             * The response is already committed, so the content length cannot be set.
             */
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setContentLength", parameterTypes,
                    2);
            // Whatever the evaluation reports, the method returns straight after it.
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL);
            objectLifecycle.evaluate();
            return;
        }

        // Lengths are tracked on the output stream mimic, not on the response state. The actual
        // count is the number of bytes already written.
        ServletOutputStreamMimic outputStreamMimic = getMimicState().getOutputStream(); 
        int actualContentLength = outputStreamMimic.getMimicState().getActualContentLength(); 
        // For example, if 10 bytes have been written and len is 5, the new length is rejected and
        // the intended length stays as it was. A len of 10 or more is accepted.
        if (actualContentLength > newLength) {

            /*
             * More bytes have already been written to the response body than the new content length.
             */
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setContentLength", parameterTypes,
                    3);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL);
            objectLifecycle.evaluate();
            return;
        }

        /*
         * Set the intended response body content length.
         */
        outputStreamMimic.getMimicState().setIntendedContentLength(newLength);
    }

    /*
     * Inherits Javadoc comment.
     */
    public void setContentType(String type) {
        Class[] parameterTypes = { String.class };
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setContentType", parameterTypes, 1);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Before Servlet 2.4, a committed response is an ambiguity. From 2.4 on, only the silent
        // committed check further down applies.
        if (!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
                && getMimicState().isCommitted()) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setContentType", parameterTypes, 2);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Before Servlet 2.4, setting the content type after getWriter is an ambiguity. From 2.4
        // on, this condition is not checked at all.
        if (!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
                && getMimicState().isWritingCharacterContent()) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setContentType", parameterTypes, 3);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        ApiAmbiguity nullEmptyOrBlank
                = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(type);
        if (nullEmptyOrBlank != null) {
            nullEmptyOrBlank.setIdentity(ServletResponse.class, "setContentType", parameterTypes);
            nullEmptyOrBlank.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlank.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // This runs even when the pre-2.4 committed ambiguity above was told to ignore the
        // ambiguity. A committed response therefore never has its content type changed.
        if (getMimicState().isCommitted()) {
            return;
        }

        // A null or blank type reaches this point only when its ambiguity was resolved as
        // IGNORE_AMBIGUITY.
        getMimicState().setContentType(type);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#setBufferSize(int)
     */
    public void setBufferSize(int size) {
        Class[] parameterTypes = { int.class };
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setBufferSize", parameterTypes, 1);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Before Servlet 2.4, a committed response gives an ambiguity here. From 2.4 on, the same
        // case throws IllegalStateException further down.
        if (!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
                && getMimicState().isCommitted()) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setBufferSize", parameterTypes, 2);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        int newSize = size;
        // A negative size is clamped to zero unless the call is ignored, so -1 becomes a buffer
        // size of 0.
        if (newSize < 0) {

            /*
             * The specified buffer size is invalid.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateInvalidArgumentValueAmbiguity(ServletResponse.class, "setBufferSize",
                            parameterTypes, newSize);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            } else {
                newSize = 0;
            }
        }

        ServletOutputStreamMimic outputStreamMimic = getMimicState().getOutputStream();
        // Any content already in the body blocks the change. This is checked before the committed
        // state, so a committed response with content reports the non-empty message.
        if (!outputStreamMimic.getMimicState().isEmpty()) {

            /*
             * The response body is not empty, so the buffer size cannot be set.
             */
            String message = MESSAGES.getMessage("SET_RESPONSE_BUFFER_SIZE_PROHIBITED_NONEMPTY");
            IllegalStateException e = new IllegalStateException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This applies only on 2.4 and later. Before 2.4, a committed response with an empty body
        // whose ambiguity is not ignored still reaches the buffer-size update.
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
                && getMimicState().isCommitted()) {

            /*
             * The response is already committed, so the buffer size cannot be set.
             */
            String message = MESSAGES.getMessage("SET_RESPONSE_BUFFER_SIZE_PROHIBITED_COMMITTED");
            IllegalStateException e = new IllegalStateException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The buffer size is held by the output stream mimic, which getBufferSize also reads.
        outputStreamMimic.getMimicState().setBufferSize(newSize);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#getBufferSize()
     */
    public int getBufferSize() {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "getBufferSize",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // Zero is the value returned for a destroyed response whose call is ignored.
                return 0;
            }
        }

        ServletOutputStreamMimic outputStreamMimic = getMimicState().getOutputStream();
        return outputStreamMimic.getMimicState().getBufferSize();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#flushBuffer()
     */
    public void flushBuffer() throws IOException {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "flushBuffer",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Nothing is flushed when the flag is set. This keeps flushBuffer consistent with
        // getOutputStream and getWriter.
        if (getMimicState().isExceptionRequired()) {

            /* 
             * The exception required flag has been set on the response object. This results in
             * this method and any other subsequent method which may cause output to be written
             * to the client (e.g. the getOutputStream() or getWriter() methods) throwing an
             * IOException.
             */
            IOException e = new IOException(MESSAGES.getMessage(
                    "REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        ServletOutputStreamMimic outputStreamMimic = getMimicState().getOutputStream(); 
        // Flushing goes through the output stream mimic even when the servlet has been writing
        // through the writer.
        outputStreamMimic.flush();
    }

    /*
     * Inherits Javadoc comment.
     */
    @Since(api=ApiEnum.SERVLET,since="2.3")
    public void resetBuffer() {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "resetBuffer",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Only buffered content is discarded. Status and headers are handled by reset instead.
        if (getMimicState().isCommitted()) {

            /*
             * The response is already committed, so the buffer cannot be reset.
             */
            String message = MESSAGES.getMessage("RESET_RESPONSE_BUFFER_PROHIBITED_COMMITTED");
            IllegalStateException e = new IllegalStateException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        getMimicState().resetBuffer();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#isCommitted()
     */
    public boolean isCommitted() {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "isCommitted",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return false;
            }
        }

        return getMimicState().isCommitted();
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletResponse#reset()
     */
    public void reset() {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "reset",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // This reuses the resetBuffer message key, so both methods give the same text when the
        // response is committed.
        if (getMimicState().isCommitted()) {

            /*
             * The response is already committed, so the response cannot be reset.
             */
            String message = MESSAGES.getMessage("RESET_RESPONSE_BUFFER_PROHIBITED_COMMITTED");
            IllegalStateException e = new IllegalStateException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This clears more than resetBuffer does, as decided by the response state's own reset.
        getMimicState().reset();
    }

    /*
     * Inherits Javadoc comment.
     */
    public void setLocale(Locale loc) {
        // The numbered identities used below (1, 2, 3) tell apart the destroyed, committed and
        // writer cases of this method.
        Class[] parameterTypes = { Locale.class };
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setLocale", parameterTypes, 1);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // The pre-2.4 checks here match those in setContentType. From 2.4 on, commit and writer
        // use are handled only by the silent check further down.
        if (!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
                && getMimicState().isCommitted()) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setLocale", parameterTypes, 2);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        if (!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)
                && getMimicState().isWritingCharacterContent()) {
            ObjectLifecycleAmbiguity objectLifecycle = new ObjectLifecycleAmbiguity();
            objectLifecycle.setIdentity(ServletResponse.class, "setLocale", parameterTypes, 3);
            objectLifecycle.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycle.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // If the null ambiguity is not ignored, a null locale may be stored. getLocale then falls
        // back to the defaults as if none had been set.
        if (loc == null) {
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateNullArgumentAmbiguity(ServletResponse.class, "setLocale",
                            parameterTypes);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }

        // Even when the earlier ambiguities are passed through, a committed response never changes
        // its locale.
        if (getMimicState().isCommitted()) {
            return;
        }

        getMimicState().setLocale(loc);
    }

    /*
     * Inherits Javadoc comment.
     */
    public Locale getLocale() {
        ensureResponseInitialized();

        if (getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {

            /*
             * The response has been destroyed, so this is an object lifecycle ambiguity.
             */
            ApiAmbiguityOptionEnum selectedOption = ApiAmbiguityUtilities
                    .evaluateObjectLifecycleAmbiguity(ServletResponse.class, "getLocale",
                            new Class[0]);
            if (selectedOption == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
        }

        // The lookup order is the locale set on the response, then the container default of the
        // response's servlet context, then the JVM default.
        Locale locale = getMimicState().getLocale();
        if (locale != null) {
            return locale;
        }

        ServletContextState servletContextState = ServletContextUtilities.getMimicState(
                getMimicState().getServletContext());
        // The servlet context may have no mimic state behind it, for example when it is not a
        // mimic, so the JVM default locale is used then.
        if (servletContextState != null) {
            return servletContextState.getContainer().getDefaultLocale();
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Ensures that this response has been initialized. If this response has not yet been
     * initialized then it is initialized.
     */
    protected void ensureResponseInitialized() {
        // Only a response that is not yet initialized triggers initialization. Initialized and
        // destroyed responses are left as they are, so repeated calls do nothing extra.
        if (getMimicState().getStatus() == ServletResponseStatusEnum.NOT_YET_INITIALIZED) {
            // A fresh manager is built on each first-time call and bound to the owning mimic, and
            // initialization runs through it.
            ServletResponseMimicManager responseManager
                    = new ServletResponseMimicManager(getOwningMimic());
            responseManager.initializeResponse();
        }
    }
}
