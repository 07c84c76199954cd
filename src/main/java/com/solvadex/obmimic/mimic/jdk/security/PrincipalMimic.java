package com.solvadex.obmimic.mimic.jdk.security;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.jdk.security.PrincipalBody;
import com.solvadex.obmimic.core.AbstractMimicForInterface;
import com.solvadex.obmimic.state.jdk.security.PrincipalState;

import java.security.Principal;

/**
 * A JDK class that mimics a <code>java.security.Principal</code> object.
 *
 * <p>
 * An instance of PrincipalMimic mimics (pretends to be) an instance of the JDK
 * class <code>java.security.Principal</code>.
 * </p>
 *
 * <p>
 * In most circumstances, using the PrincipalMimic class directly is similar to
 * using the <code>java.security.Principal</code> class directly. You may create
 * an instance of PrincipalMimic and then use it instead of a
 * <code>java.security.Principal</code> instance in an application that is being
 * tested. For information on creating instances of PrincipalMimic see the
 * {@link PrincipalMimicFactory} class.
 * </p>
 *
 * <p>
 * A PrincipalMimic mimics a <code>java.security.Principal</code> in so far as
 * it implements all the methods defined by <code>java.security.Principal</code>
 * and provides a dumb storage mechanism for their internal state. When used in
 * place of a <code>Principal</code>, these methods will modify and then fake
 * return the appropriate data as a <code>Principal</code>
 * implementation would.
 * </p>
 *
 * <p>
 * In addition to the methods of <code>java.security.Principal</code>, the
 * PrincipalMimic provides additional methods. See the documentation of the
 * {@link PrincipalState} class for further information.
 * </p>
 */
@SuppressWarnings("javadoc")
public class PrincipalMimic extends AbstractMimicForInterface
                            implements Principal {

    /**
     * Binds a PrincipalBody owned by this instance to a proxy that implements Principal under the
     * JDK API.
     */
    public PrincipalMimic() {
        initialize(new PrincipalBody(this),
                   ApiEnum.JDK,
                   Principal.class);
    }

    /**
     * Narrowed return type. The cast relies on the PrincipalBody given in the constructor
     * supplying a PrincipalState.
     */
    @Override
    public synchronized PrincipalState getMimicState() {
        return (PrincipalState) super.getMimicState();
    }

    protected Principal getPrincipalImpl() {
        // Every Principal call is routed to the proxy created by initialize.
        return ClassUtilities.castKnownInstance(Principal.class, super.getProxy());
    }

    // Object Methods

    @Override
    public boolean equals(Object another) {
        // equals, hashCode and toString also go through the proxy, so their results come from the
        // mimicked behaviour rather than from Object. They must stay consistent with one another.
        return getPrincipalImpl().equals(another);
    }

    @Override
    public String toString() {
        return getPrincipalImpl().toString();
    }

    @Override
    public int hashCode() {
        return getPrincipalImpl().hashCode();
    }

    // Principal Methods

    public String getName() {
        return getPrincipalImpl().getName();
    }
}
