package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.SingleThreadModelBody;
import com.solvadex.obmimic.state.servlet.SingleThreadModelState;

import javax.servlet.SingleThreadModel;

/**
 * A mimic of the {@link SingleThreadModel} marker interface.
 *
 * <p>{@code SingleThreadModel} declares no methods, so this mimic only offers
 * the mimic-wide methods and its (empty) {@link SingleThreadModelState}.</p>
 *
 * @see SingleThreadModelState
 */
@SuppressWarnings("deprecation")
@com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET, since = "2.4")
public class SingleThreadModelMimic extends AbstractMimicForServletInterface
                                    implements SingleThreadModel {

    /**
     * Binds a SingleThreadModelBody owned by this instance to a proxy that
     * implements SingleThreadModel under the servlet API.
     */
    public SingleThreadModelMimic() {
        // The proxy is built for SingleThreadModel alone. That interface declares no methods, so
        // the only calls that can reach this mimic are the mimic-wide ones such as getMimicState.
        initialize(new SingleThreadModelBody(this),
                   ApiEnum.SERVLET,
                   SingleThreadModel.class);
    }

    /**
     * Narrowed return type. The cast relies on the SingleThreadModelBody
     * supplying a SingleThreadModelState.
     *
     * @return the mimic state.
     */
    @Override
    public synchronized SingleThreadModelState getMimicState() {
        // Any state that is not a SingleThreadModelState makes this cast throw ClassCastException
        // on every call. Subclasses that change what the body supplies must keep that type.
        return (SingleThreadModelState) super.getMimicState();
    }
}
