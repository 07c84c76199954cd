package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletResponseMimic;
import com.solvadex.obmimic.state.servlet.ServletResponseState;

import javax.servlet.ServletResponse;

/**

The S-ObMimic body class for the Servlet API's
{@link javax.servlet.ServletResponse} interfaces.

**/
public class ServletResponseBody extends ServletResponseBody30 implements ServletResponse {
    /**

    Constructs a new S-ObMimic body class instance for the Servlet API's
    {@link javax.servlet.ServletResponse} interface. A corresponding
    mimic state class instance is also created.

    @param owningMimic the S-ObMimic mimic class instance that owns the
        new body class instance and is responding to the
        {@link javax.servlet.ServletResponse} calls.
    **/
    public ServletResponseBody(ServletResponseMimic owningMimic) {
        // Use a new mimic state.
        super(owningMimic, new ServletResponseState());
    }


    /**

    Constructs a new S-ObMimic body class instance for the Servlet API's
    {@link javax.servlet.ServletResponse} interfaces. The specified
    mimic state class instance is used by the new body instance.

    <i>This constructor is intended for subclasses.</i>

    @param owningMimic the S-ObMimic mimic class instance that owns the
        new body class instance and is responding to the
        {@link javax.servlet.ServletResponse} calls.

    @param mimicState the state class instance that is used by the new
        body class instance.
    **/
    protected ServletResponseBody(
            ServletResponseMimic owningMimic,
            ServletResponseState mimicState) {
        // The state passed in is used unchanged; the public constructor is the only place here
        // that creates a new state.
        super(owningMimic, mimicState);
    }


    /**

    <i>This method overrides a method from
    {@link javax.servlet.ServletResponse}.</i>

    <p>Provides a default implementation for the
    {@link javax.servlet.ServletResponse}
    <code>setContentLengthLong(long)</code> method. That implementation
    reports the method as an unsupported API method.
    **/
    @Since(api=ApiEnum.SERVLET, since="3.1")
    @Override
    public void setContentLengthLong(long len) {
        // Marks the length as deliberately unused, since the method does nothing with it before
        // reporting itself unsupported.
        SystemUtilities.ignoreArgumentValue(len);

        // The call is reported as an unsupported Servlet 3.1 method instead of updating the
        // response state, so no content length is recorded by this call.
        MimicBodyUtilities.reportUnsupportedApiMethod(
            ApiEnum.SERVLET,
            ServletApiVersionEnum.SERVLET_3_1, // since
            ServletResponse.class,
            "setContentLengthLong");
    }
}
