package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.GenericServletBody;
import com.solvadex.obmimic.core.Mimic;
import com.solvadex.obmimic.core.MimicBody;
import com.solvadex.obmimic.core.MimicImplementationFactory;
import com.solvadex.obmimic.core.MimicListeners;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.GenericServletState;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.logging.Level;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A servlet class that mimics a <code>javax.servlet.GenericServlet</code>.
 *
 * <p>
 * An instance of GenericServletMimic mimics (pretends to be) an instance of the
 * servlet class <code>javax.servlet.GenericServlet</code>.
 * </p>
 *
 * <p>
 * In most circumstances, using the GenericServletMimic class directly is similar
 * to using the <code>javax.servlet.GenericServlet</code> class directly. You
 * may create an instance of GenericServletMimic and then use it instead of a
 * <code>javax.servlet.GenericServlet</code> instance in an application that
 * is being tested.
 * </p>
 *
 * <p>
 * GenericServletMimic mimics the methods <code>getServletInfo</code> and
 * <code>service</code>.
 * </p>
 *
 * <p>
 * For general information on the mimics see the {@link Mimic} class.
 * </p>
 */
@SuppressWarnings("javadoc")
public class GenericServletMimic extends GenericServlet implements Mimic {

    /**
     * Message source for the error reported when a body belongs to a different mimic.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(GenericServletMimic.class);

    /**
     * Java Serialization Version Universal Identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set only in initialize. It is read and written under this object's lock, so other threads
     * see the set value.
     */
    private Proxy proxy = null;

    /**
     * Transient, so the mimic state is not serialized along with the servlet.
     */
    private transient MimicState mimicState = null;

    public GenericServletMimic() {

        // This class extends GenericServlet, not AbstractMimicForServletInterface, so it makes the
        // same library check itself, before initialize.
        ServletApiVersionEnum.checkServletJarAcceptable();
        // A reflective proxy can only implement interfaces, not the GenericServlet class.
        // GenericServletMimickedMethods serves as the API interface for the mimicked methods
        // instead.
        initialize(new GenericServletBody(this),
                   ApiEnum.SERVLET,
                   GenericServletMimickedMethods.class);
    }

    /**
     * Initializes this Mimic instance.
     * 
     * @param mimicBody
     *            The Body.
     * @param api
     *            The mimic API to which this instance conforms.
     * @param apiInterfaces
     *            The API interface(s).
     */
    protected final void initialize(MimicBody mimicBody,
                                    ApiEnum api,
                                    Class<?>... apiInterfaces) {

        if (mimicBody == null) {
            NullArgumentException ae = new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // The body must belong to this instance; otherwise its state would describe a different
        // object.
        if (mimicBody.getOwningMimic() != this) {
            String message =
                MESSAGES.getMessage("INCORRECT_OWNING_MIMIC",
                                    mimicBody,
                                    this,
                                    mimicBody.getOwningMimic());

            IllegalArgumentException ae = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(ae, Level.FINE);
            throw ae;
        }

        // Ensure that creation of the proxy and population of the associated
        // fields is performed atomically.
        synchronized (this) {
            // The identity string is used in place of toString(), because toString() goes through
            // the proxy, which is not yet set.
            proxy = MimicImplementationFactory.createMimicImplementation(
                                                ObjectUtilities.getObjectIdentityToString(this),
                                                mimicBody,
                                                api,
                                                apiInterfaces);
            // Taken from the same body as the proxy, within the same lock, so the proxy and the
            // state always match.
            mimicState = mimicBody.getMimicState();
            // Test hook marking a point where a runtime exception may be forced.
            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }
    }

    /**
     * Gets the Proxy for this Mimic instance.
     *
     * @return The Proxy.
     */
    protected final synchronized Proxy getProxy() {
        // Synchronized, as is the update in initialize, so that other threads
        // see the current value.
        return proxy;
    }

    /**
     * Returns a String representation of this Mimic instance.
     * 
     * <p>
     * The result of this method is the same as
     * calling {@link #toStringWithMimicName()}.
     * </p>
     * 
     * @see #toStringWithMimicName()
     */
    @Override
    public String toString() {
        // Goes through the proxy, so it must not be called before initialize has set it.
        return toStringWithMimicName();
    }

    // Mimic Methods

    public synchronized GenericServletState getMimicState() {
        // See above comment in getProxy.
        getMimicImpl(); // Shortcut to forcing initialization check.
        // The cast relies on GenericServletBody supplying a GenericServletState.
        return (GenericServletState) mimicState;
    }

    public ObjectHistory getMimicHistory() {
        // All mimic-wide methods (history, listeners, name) are routed to the proxy.
        return getMimicImpl().getMimicHistory();
    }

    public MimicListeners getMimicListeners() {
        return getMimicImpl().getMimicListeners();
    }

    public String getMimicName() {
        return getMimicImpl().getMimicName();
    }

    public void setMimicName(String newMimicName) {
        getMimicImpl().setMimicName(newMimicName);
    }

    public String toStringWithMimicName() {
        return getMimicImpl().toStringWithMimicName();
    }

    /**
     * Gets a Mimic implementation for this Mimic instance.
     *
     * @return a handler for this Mimic instance.
     */
    private Mimic getMimicImpl() {
        // Reads the proxy through the synchronized getter, so the value set in initialize is seen.
        return ClassUtilities.castKnownInstance(Mimic.class, getProxy());
    }

    // Mimic Method Implementations

    protected GenericServletMimickedMethods getGenericServletMimickedMethodsImpl() {
        return ClassUtilities.castKnownInstance(GenericServletMimickedMethods.class, getProxy());
    }

    public String getServletInfo() {
        // Only getServletInfo and service are mimicked through the proxy. Other GenericServlet
        // methods keep their normal behaviour, apart from the init and destroy overrides below.
        return getGenericServletMimickedMethodsImpl().getServletInfo();
    }

    public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        getGenericServletMimickedMethodsImpl().service(request, response);
    }

    /**
     * The call is recorded in the mimic state first, then GenericServlet.init stores the config
     * and calls the no-argument init(). If that throws, the state has already recorded the call.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {

        // Set the internal state to fake call init.
        getMimicState().init(config);

        // Perform the actual method functionality...
        super.init(config);
    }

    /**
     * As with init, the state records destroy before GenericServlet's own destroy runs.
     */
    @Override
    public void destroy() {

        // Set the internal state to fake call destroy.
        getMimicState().destroy();

        // Perform the actual method functionality...
        super.destroy();
    }
}
