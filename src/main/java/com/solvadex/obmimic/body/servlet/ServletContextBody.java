package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;

import javax.servlet.ServletContext;

/**
 * Mimic body for the {@link ServletContext} interface.
 * 
 */
public class ServletContextBody extends ServletContextBody30 implements
        ServletContext {

    /**
     * Constructs a {@code ServletContextBody} initially associated with a
     * specified {@code ServletContextMimic}.
     * 
     * @param owningMimic
     *            the current initial associated {@code ServletContextMimic}.
     */
    public ServletContextBody(final ServletContextMimic owningMimic) {
        // Each body gets its own fresh ServletContextState unless a subclass passes one through
        // the protected constructor.
        super(owningMimic, new ServletContextState());
    }

    /**
     * Constructs a {@code ServletContextBody} initially associated with a
     * specified {@code ServletContextMimic} and backed by a specified
     * {@code ServletContextState}.
     * 
     * @param owningMimic
     *            the current initial associated {@code ServletContextMimic}.
     * @param mimicState
     *            the {@code ServletContextState} that will back the constructed
     *            object.
     */
    protected ServletContextBody(final ServletContextMimic owningMimic,
            final ServletContextState mimicState) {
        super(owningMimic, mimicState);
    }

    /**
     * Mimic implementation of {@code ServletContext.getVirtualServerName()}.
     * 
     * <p>
     * This method returns {@code null} and reports an unsupported API method.
     * </p>
     * 
     * @return {@code null}.
     */
    @Since(
            api = ApiEnum.SERVLET,
            since = "3.1")
    public String getVirtualServerName() {
        // The report comes before the return. If it returns normally, callers get null rather than
        // a server name. The version passed marks the method as added in Servlet 3.1, matching the
        // @Since annotation.
        MimicBodyUtilities.reportUnsupportedApiMethod(ApiEnum.SERVLET,
                ServletApiVersionEnum.SERVLET_3_1, ServletContext.class,
                "getVirtualServerName");
        return null;
    }
}
