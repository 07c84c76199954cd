package com.solvadex.obmimic.body.jdk.security;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.jdk.security.PrincipalMimic;
import com.solvadex.obmimic.state.jdk.security.PrincipalState;

import java.security.Principal;

/**
 * @see #PrincipalBody(PrincipalMimic)
 */
public class PrincipalBody extends
        AbstractMimicBody<PrincipalMimic, PrincipalState> implements Principal {

    /**
     * Constructs a mimic body for a {@link PrincipalMimic}.
     *
     * @param owningMimic the {@link PrincipalMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     */
    public PrincipalBody(PrincipalMimic owningMimic) {
        super(owningMimic, new PrincipalState());
    }

    /**
     * Constructs a mimic body for a subclass of {@link PrincipalMimic} that
     * uses or extends the standard mimic state for {@link PrincipalMimic}.
     *
     * @param owningMimic the {@link PrincipalMimic} to which the constructed
     *                    mimic body belongs. Must not be {@code null}.
     * @param mimicState the mimic state for the mimic body. Must not be
     *                   {@code null}.
     */
    protected PrincipalBody(PrincipalMimic owningMimic,
            PrincipalState mimicState) {
        super(owningMimic, mimicState);
    }

    /**
     * Equality is based on mimic state, not identity, so two separate mimics with equal state are
     * equal.
     */
    @Override
    public boolean equals(Object another) {

        if (another == null) {
            return false;
        } else if (
                !ClassUtilities.isAssignmentCompatible(PrincipalMimic.class,
                        another)) {
            return false;
        }

        PrincipalMimic mimic = ClassUtilities.castKnownInstance(
                PrincipalMimic.class, another);

        // Compares state with state; hashCode below uses the same state, so equal objects hash
        // alike.
        return getMimicState().equals(mimic.getMimicState());

    }

    @Override
    public String toString() {

        // The mimic name is included, so the output identifies the mimic and not just the
        // principal name.
        return getOwningMimic().toStringWithMimicName();

    }

    @Override
    public int hashCode() {

        // Must stay in step with equals, which also compares only the mimic state.
        return getMimicState().hashCode();

    }

    @Override
    public String getName() {

        return getMimicState().getName();

    }

}
