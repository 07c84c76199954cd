package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.api.ApiEnum;

import java.lang.reflect.Proxy;
import java.util.logging.Level;

/**
 * Base class for Mimics whose API behaviour is provided by a Mimic Proxy.
 * All {@link Mimic} methods are delegated to that Proxy.
 */
public abstract class AbstractMimicForInterface implements Mimic {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    AbstractMimicForInterface.class);

    /**
     * The Mimic Proxy for this Mimic object.
     */
    private Proxy proxy = null;

    /**
     * The mimicState for this Mimic.
     */
    private MimicState mimicState = null;

    /**
     * Flag toggled by {@link MimicImpl}; it has no effect on any result.
     */
    public static boolean interfaceFlag;

    protected AbstractMimicForInterface() {
        // Do nothing.
    }

    /**
     * Must run once the subclass has built a body whose owning Mimic is this object. Until it
     * succeeds, getProxy() and every Mimic method throw IllegalStateException.
     */
    protected final synchronized void initialize(final MimicBody mimicBody,
            final ApiEnum api, final Class<?>... apiInterfaces) {
        if (mimicBody == null) {
            final NullArgumentException e =
                    new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A body owned by a different Mimic is rejected, so that this object's proxy never acts on
        // another Mimic's state.
        if (mimicBody.getOwningMimic() != this) {
            // The argument mimicBody wasn't created for this Mimic.
            final String message = MESSAGES.getMessage(
                    "INCORRECT_OWNING_MIMIC", mimicBody, this,
                    mimicBody.getOwningMimic());
            final IllegalArgumentException e = new IllegalArgumentException(
                    message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // If the factory throws, proxy and mimicState keep their previous values. On first use
        // that means they stay null.
        proxy = MimicImplementationFactory.createMimicImplementation(
                ObjectUtilities.getObjectIdentityToString(this), mimicBody, api,
                apiInterfaces);
        mimicState = mimicBody.getMimicState();
    }

    /**
     * Synchronized like initialize(), so a reader never sees a proxy set by a call that is still
     * in progress.
     */
    protected final synchronized Proxy getProxy() {
        if (proxy == null) {
            // The proxy is only set once initialize() has succeeded.
            final IllegalStateException e = new IllegalStateException(
                    MESSAGES.getMessage("MIMIC_CONSTRUCTION_INCOMPLETE",
                            ObjectUtilities.getObjectIdentityToString(this)));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return proxy;
    }

    @Override // from Object
    public String toString() {
        // Delegates through the proxy, so even toString() throws IllegalStateException on an
        // uninitialized Mimic.
        return toStringWithMimicName();
    }

    public synchronized MimicState getMimicState() {
        /*
         * We call getMimicImpl() first (and ignore the return value), as
         * getMimicImpl() throws an exception if this Mimic wasn't initialized,
         * so the method throws rather than returning the locally cached
         * mimicState.
         */
        getMimicImpl();
        return mimicState;
    }

    public ObjectHistory getMimicHistory() {
        return getMimicImpl().getMimicHistory();
    }

    public MimicListeners getMimicListeners() {
        return getMimicImpl().getMimicListeners();
    }

    public String getMimicName() {
        return getMimicImpl().getMimicName();
    }

    public void setMimicName(final String newMimicName) {
        getMimicImpl().setMimicName(newMimicName);
    }

    public String toStringWithMimicName() {
        return getMimicImpl().toStringWithMimicName();
    }

    /**
     * The proxy always implements Mimic, because the factory adds that interface itself, so this
     * cast matches the proxy's interfaces.
     */
    private synchronized Mimic getMimicImpl() {
        return ClassUtilities.castKnownInstance(Mimic.class, getProxy());
    }
}
