package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.compatibility.servlet.ServletResponse30;
import com.solvadex.obmimic.mimic.servlet.ServletResponseMimic;
import com.solvadex.obmimic.state.servlet.ServletResponseState;

/**

The S-ObMimic body class for the Servlet API's
{@link javax.servlet.ServletResponse} interfaces.

**/
public class ServletResponseBody30
extends ServletResponseBodyPre30
implements ServletResponse30 {
    /**

    Constructs a new S-ObMimic body class instance for the Servlet API's
    {@link javax.servlet.ServletResponse} interface. A corresponding
    mimic state class instance is also created.

    @param owningMimic the S-ObMimic mimic class instance that owns the
        new body class instance and is responding to the
        {@link javax.servlet.ServletResponse} calls.
    **/
    public ServletResponseBody30(ServletResponseMimic owningMimic) {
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
    protected ServletResponseBody30(
            ServletResponseMimic owningMimic,
            ServletResponseState mimicState) {
        // Passes the state straight down the hierarchy, so this class and its subclasses and
        // superclasses all share one state instance.
        super(owningMimic, mimicState);
    }
}
