package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.util.EmptyEnumeration;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionContextMimic;
import com.solvadex.obmimic.state.servlet.http.HttpSessionContextState;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * body implementation for {@link
 * com.solvadex.obmimic.mimic.servlet.http.HttpSessionContextMimic}.
 * 
 * This class is the core class for the obmimic library's mimic of the
 * javax.servlet.http.HttpSessionContext interface.
 * 
 */
@com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET, since = "2.1")
public class HttpSessionContextBody
    extends AbstractMimicBody<HttpSessionContextMimic,
                              HttpSessionContextState>
    implements HttpSessionContext {

    /**
     * Create a new HttpSessionContextBody.
     * 
     * @param owningMimic The {@link
     *     com.solvadex.obmimic.mimic.servlet.http.HttpSessionContextMimic}
     *     that owns this body. Must be non-null.
     * @throws IllegalArgumentException if {@code owningMimic} is null.
     */
    public HttpSessionContextBody(final HttpSessionContextMimic owningMimic) {

        // Each body gets its own fresh state object. No method of this class reads it.
        super(owningMimic, new HttpSessionContextState());
    }

    /**
     * Create a new HttpSessionContextBody with a custom state object.
     * 
     * This constructor should be used when creating a subclass that needs a
     * custom state object of type FooHttpSessionContextState where
     * FooHttpSessionContextState is a subclass of {@link
     * HttpSessionContextState}.
     * 
     * @param owningMimic The {@link
     *     com.solvadex.obmimic.mimic.servlet.http.HttpSessionContextMimic}
     *     that owns this body. Must be non-null.
     * @param mimicState The state object. Must be non-null. It must be an
     *     instance of the state class required by the subclass being
     *     constructed.
     * @throws IllegalArgumentException if {@code owningMimic} or
     *     {@code mimicState} is null. Also if {@code mimicState} is not
     *     an instance of the appropriate state class required by the
     *     subclass being constructed.
     */
    protected HttpSessionContextBody(
        final HttpSessionContextMimic owningMimic,
        final HttpSessionContextState mimicState) {

        super(owningMimic, mimicState);
    }

    /**
     * This always returns null for any id, null included, so the id plays no part in the result.
     */
    @com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET, since = "2.1")
    public HttpSession getSession(final String sessionId) {

        // The id is passed to ignoreArgumentValue and is not read anywhere else.
        SystemUtilities.ignoreArgumentValue(sessionId);
        return null;
    }

    /**
     * A new empty enumeration is returned on every call, never null. Callers can iterate without a
     * null check and never see any ids.
     */
    @com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET, since = "2.1")
    public Enumeration<String> getIds() {

        return new EmptyEnumeration<String>();
    }

}
