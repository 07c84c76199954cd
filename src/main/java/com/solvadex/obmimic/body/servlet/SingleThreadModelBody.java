package com.solvadex.obmimic.body.servlet;

import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.SingleThreadModelMimic;
import com.solvadex.obmimic.state.servlet.SingleThreadModelState;

import javax.servlet.SingleThreadModel;

/**
 * The body for the {@link SingleThreadModel} interface mimic.
 */
@com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET,since="2.4")
public class SingleThreadModelBody
extends AbstractMimicBody<SingleThreadModelMimic, SingleThreadModelState>
implements SingleThreadModel {

    /**
     * Creates a new mimic single-thread model with a new state object.
     * 
     * @param owningMimic the mimic to which this body belongs.
     */
    public SingleThreadModelBody(SingleThreadModelMimic owningMimic) {
        // SingleThreadModel declares no methods, so this body only pairs the owning mimic with its
        // state. The annotation marks it as deprecated from Servlet 2.4.
        super(owningMimic, new SingleThreadModelState());
    }

    /**
     * Creates a new mimic single-thread model with the specified state object.
     * 
     * @param owningMimic the mimic to which this body belongs.
     * @param mimicState the mimic state.
     */
    protected SingleThreadModelBody(SingleThreadModelMimic owningMimic,
            SingleThreadModelState mimicState) {

        // The caller supplies the state, for example a subclass that needs a more specific state
        // object.
        super(owningMimic, mimicState);
    }

}
