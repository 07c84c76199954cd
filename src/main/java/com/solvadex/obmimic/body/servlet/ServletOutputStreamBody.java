package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimic;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimickedMethods;
import com.solvadex.obmimic.state.servlet.ServletOutputStreamState;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A mimic for {@link ServletOutputStream} implementation.
 * 
 * In addition to the pre-{@code 3.1} {@code javax.servlet} API methods
 * inherited from {@link ServletOutputStreamBodyPre31}, this mimic body
 * provides the methods defined for {@code 3.1}. Those {@code 3.1} methods are
 * reported as unsupported API methods.
 * 
 * Methods that are not explicitly overriden use the default implementations in
 * {@link ServletOutputStreamBodyPre31} and {@code AbstractMimicBody}.
 * 
 * @see #ServletOutputStreamBody(ServletOutputStreamMimic)
 */
public class ServletOutputStreamBody
extends ServletOutputStreamBodyPre31
implements ServletOutputStreamMimickedMethods {
    
    /**
     * Constructs a {@code ServletOutputStreamBody} instance that implements
     * {@link ServletOutputStream} methods for the specified mimic.
     * 
     * A new mimic state object is created, and a reference to that state
     * object is held by this mimic body.
     * 
     * @param owningMimic
     *            The {@code ServletOutputStreamMimic} that owns this
     *            {@code ServletOutputStreamBody} instance.
     * 
     * @see #ServletOutputStreamBody(ServletOutputStreamMimic,
     *          ServletOutputStreamState)
     */
    public ServletOutputStreamBody(ServletOutputStreamMimic owningMimic) {
        super(owningMimic, new ServletOutputStreamState());
    }
    
    /**
     * Constructs a {@code ServletOutputStreamBody} instance that implements
     * {@link ServletOutputStream} methods for the specified mimic.
     * 
     * This constructor is protected to allow a subclass to specify
     * a derived state class derived from {@link ServletOutputStreamState} and
     * to access the derived state.
     * 
     * A new mimic state object must be supplied, and a reference to that state
     * object is held by this mimic body.
     * 
     * @param owningMimic
     *            The {@link ServletOutputStreamMimic} that owns this
     *            {@code ServletOutputStreamBody} instance.
     * 
     * @param mimicState
     *            The new {@link ServletOutputStreamState} to be used.
     */
    protected ServletOutputStreamBody(
        ServletOutputStreamMimic owningMimic, ServletOutputStreamState mimicState
    ) {
        super(owningMimic, mimicState);
    }
    
    /**
     * @see ServletOutputStream#isReady()
     */
    @Override
    @Since(api = ApiEnum.SERVLET, since = "3.1")
    public boolean isReady() {
        // Reported as unsupported; execution still continues to a fixed result.
        MimicBodyUtilities.reportUnsupportedApiMethod(
            ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_1,
            ServletOutputStream.class, "isReady");
        
        // Always reports ready, so callers polling it never wait.
        return true;
    }
    
    /**
     * @see ServletOutputStream#setWriteListener(WriteListener)
     */
    @Override
    @Since(api = ApiEnum.SERVLET, since = "3.1")
    public void setWriteListener(WriteListener writeListener) {
        // The listener is accepted and dropped; no callback is ever registered or invoked.
        SystemUtilities.ignoreArgumentValue(writeListener);
        MimicBodyUtilities.reportUnsupportedApiMethod(
            ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_1,
            ServletOutputStream.class, "setWriteListener");
    }
}
