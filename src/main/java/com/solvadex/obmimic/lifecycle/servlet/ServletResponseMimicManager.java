package com.solvadex.obmimic.lifecycle.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimic;
import com.solvadex.obmimic.mimic.servlet.ServletResponseMimic;
import com.solvadex.obmimic.support.servlet.ServletResponseStatusEnum;

import java.util.logging.Level;

import javax.servlet.ServletContext;

/**
 * Lifecycle management of a Servlet response mimic managed object.
 *
 * <p>
 * Initialization of the managed {@link ServletResponseMimic} sets the
 * <code>ServletResponseMimic</code>'s status to {@link
 * ServletResponseStatusEnum#NORMAL}, and, if the output stream is not
 * committed, holds no buffered content and still has a buffer size of
 * 8192, sets the output stream's buffer size to the default response
 * buffer size of the servlet context's container.
 *
 * <p>
 * Destruction of the managed {@link ServletResponseMimic} flushes and
 * closes the output stream, if it is not already closed, and sets the
 * <code>ServletResponseMimic</code>'s status to {@link
 * ServletResponseStatusEnum#DESTROYED}.
 *
 * @see ServletRequestMimicManager
 * @see ServletContextMimic
 */
public class ServletResponseMimicManager {

    /** The servlet response mimic to manage. */
    private final ServletResponseMimic response;

    /**
     * Constructs an instance which will manage the lifecycle of the
     * specified servlet response.
     *
     * @param response the servlet response to manage
     * @throws NullArgumentException if {@code response} is {@code null}
     */
    public
    ServletResponseMimicManager(
        final ServletResponseMimic response
    )
    {
        if (response == null) {
            final NullArgumentException logThrowable =
                new NullArgumentException("response");
            LoggingUtilities.logThrow(logThrowable, Level.FINE);
            throw logThrowable;
        }
        this.response = response;
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: trivial property getters
    ////////////////////////////////////////////////////////////////////////

    /**
     * Returns the servlet response to manage.
     *
     * @return the servlet response
     */
    public ServletResponseMimic
    getResponse()
    {
        return this.response;
    }

    ////////////////////////////////////////////////////////////////////////
    // SECTION: response initialize and destroy
    ////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the managed servlet response mimic.
     *
     * <p>
     * The managed <code>ServletResponseMimic</code>'s status is set to
     * {@link ServletResponseStatusEnum#NORMAL}.
     *
     * <p>
     * If the servlet context is a {@link ServletContextMimic} and the
     * output stream is not committed, holds no buffered content and still
     * has a buffer size of 8192, the output stream's buffer size is set to
     * the container's default response buffer size.
     *
     * <p>
     * See the class documentation for more information.
     */
    public void
    initializeResponse()
    {
        this.getResponse().getMimicState().setStatus(
            ServletResponseStatusEnum.NORMAL);
        // Apply the container's default buffer size only if the output
        // stream is still untouched.
        final ServletContext servletContext =
            this.getResponse().getMimicState().getServletContext();
        // The buffer is changed only when the context is a ServletContextMimic; otherwise it is
        // left as it is.
        if (servletContext instanceof ServletContextMimic) {
            final int defaultBufferSize =
                ((ServletContextMimic)servletContext).getMimicState()
                    .getContainer().getDefaultResponseBufferSize();
            final ServletOutputStreamMimic outputStream =
                this.getResponse().getMimicState().getOutputStream();
            final boolean committed =
                outputStream.getMimicState().isCommitted();
            final int contentLength =
                outputStream.getMimicState().getBufferedBodyContent().length;
            final boolean haveContent = contentLength > 0;
            final int bufferSize =
                outputStream.getMimicState().getBufferSize();
            // Any buffer size other than 8192 counts as already chosen and is kept. A size of
            // exactly 8192 is treated as unset.
            final boolean isSet = bufferSize != 8192;
            // With a container default of 4096, an uncommitted, empty stream at 8192 becomes 4096.
            // With 100 bytes already buffered it stays at 8192.
            if (!committed && !haveContent && !isSet) {
                outputStream.getMimicState().setBufferSize(defaultBufferSize);
            }
        }
    }

    /**
     * Destroys the managed servlet response mimic.
     *
     * <p>
     * If the output stream is not already closed, its buffer is flushed
     * and it is closed while the response still has its normal status.
     *
     * <p>
     * The managed <code>ServletResponseMimic</code>'s status is set to
     * {@link ServletResponseStatusEnum#DESTROYED}.
     *
     * <p>
     * See the class documentation for more information.
     */
    public void
    destroyResponse()
    {
        final ServletOutputStreamMimic outputStream =
            this.getResponse().getMimicState().getOutputStream();
        // Buffered content is flushed before closing. Both happen before the status becomes
        // DESTROYED. A second call finds the stream closed and only sets the status.
        if (!outputStream.getMimicState().isClosed()) {
            outputStream.getMimicState().flushBuffer();
            outputStream.getMimicState().close();
        }
        this.getResponse().getMimicState().setStatus(
            ServletResponseStatusEnum.DESTROYED);
    }
}
