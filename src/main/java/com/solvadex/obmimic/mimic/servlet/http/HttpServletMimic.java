package com.solvadex.obmimic.mimic.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.http.HttpServletBody;
import com.solvadex.obmimic.core.Mimic;
import com.solvadex.obmimic.core.MimicBody;
import com.solvadex.obmimic.core.MimicImplementationFactory;
import com.solvadex.obmimic.core.MimicListeners;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.http.HttpServletState;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An ObMimic mimic of an {@link HttpServlet} object.
 */
public class HttpServletMimic
        extends HttpServlet
        implements Mimic {

    /**
     * Message bundle for the error text in initialize(); each class looks up its own bundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES
            = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(HttpServletMimic.class);

    /**
     * Only proxy is serialized; mimicState is transient, so default deserialization leaves it
     * null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The {@link Proxy} implementing the mimic methods of this
     * {@link HttpServletMimic}, created from a {@link MimicBody} by
     * {@link #initialize(MimicBody, ApiEnum, Class[])}.
     */
    private Proxy proxy = null;

    /**
     * The mimic state of the {@link MimicBody} passed to
     * {@link #initialize(MimicBody, ApiEnum, Class[])}.
     *
     * @see #initialize(MimicBody, ApiEnum, Class[])
     */
    private transient MimicState mimicState = null;

    /**
     * Creates a new {@link HttpServletMimic}.
     * <p>
     * This constructor should be invoked indirectly via a call to {@code
     * super()} by any constructor implemented by a subclass.</p>
     */
    public HttpServletMimic() {

        // The HttpServlet constructor runs before any mimic setup, so nothing it does can reach
        // the proxy.
        super();

        // Checked before any body is built, so an unusable Servlet jar fails here rather than
        // partway through initialize().
        ServletApiVersionEnum.checkServletJarAcceptable();

        // Call initialize() with a body for the Servlet API.
        initialize(
                new HttpServletBody(this),
                ApiEnum.SERVLET,
                HttpServletMimickedMethods.class);
    }

    /**
     * Initializes the {@link #proxy} object which must implement the nominated
     * API and interfaces using the given {@link MimicBody}.
     *
     * @param mimicBody a new {@link MimicBody} object explicitly for the use of
     *  this {@code HttpServletMimic}. The object's {@link
     *  MimicBody#getOwningMimic()} method must return this {@link
     *  HttpServletMimic}.
     * @param api the API to be implemented.
     * @param apiInterfaces the interfaces the {@code mimicBody} must support.
     * @throws NullArgumentException if {@code mimicBody} is {@code null}.
     * @throws IllegalArgumentException if {@code mimicBody} does not have this
     *  {@link HttpServletMimic} as its {@link MimicBody#getOwningMimic()}.
     */
    protected final void initialize(
            MimicBody mimicBody,
            ApiEnum api,
            Class<?>... apiInterfaces) {

        // The null check comes first because the next branch calls getOwningMimic() on the body.
        if (mimicBody == null) {
            NullArgumentException e = new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else if (mimicBody.getOwningMimic() != this) {
            // A body owned by another mimic would route this mimic's calls into that mimic's
            // state. The message names the body, this mimic and the body's actual owner.
            String message
                    = MESSAGES.getMessage("INCORRECT_OWNING_MIMIC",
                            mimicBody,
                            this,
                            mimicBody.getOwningMimic());
            IllegalArgumentException e
                    = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        } else {

            // Uses the same lock as the synchronized getProxy() and getMimicState(). Other threads
            // therefore see proxy and mimicState as a pair from the same body.
            synchronized (this) {

                // The proxy is named by identity string, not toString(). toString() itself goes
                // through the proxy, which does not exist yet on the first call.
                this.proxy = MimicImplementationFactory
                        .createMimicImplementation(
                                ObjectUtilities.getObjectIdentityToString(this),
                                mimicBody,
                                api,
                                apiInterfaces);

                // The state is taken from the body that backs the proxy, so the state and the
                // proxy always describe the same object.
                this.mimicState = mimicBody.getMimicState();

                TestUtilities.allowTestingOfExitDueToRuntimeException(0);
            }
        }
    }

    /**
     * Returns the {@link #proxy} object wrapping the object actually
     * implementing this {@link HttpServletMimic}.
     * <p>
     * The returned object provides access to the API provided by this class
     * (and the API of all interfaces passed to {@link MimicImplementationFactory
     * #createMimicImplementation(String, MimicBody, ApiEnum, Class[])} when
     * {@link #initialize(MimicBody, ApiEnum, Class[])} was called).</p>
     *
     * @return the {@link #proxy} object wrapping the object actually
     *  implementing this {@link HttpServletMimic}.
     */
    protected final synchronized Proxy getProxy() {
        return this.proxy;
    }

    /**
     * Returns a {@link String} version of this {@link HttpServletMimic}.
     * <p>
     * This method always returns:</p>
     * <p>
     * {@code this.}{@link #toStringWithMimicName()}</p>
     *
     * @return a {@link String} version of this {@link HttpServletMimic}.
     */
    @Override
    public String toString() {
        // Goes through the proxy like every mimic method, so it relies on initialize() having set
        // proxy.
        return toStringWithMimicName();
    }

    /**
     * Returns the {@link #mimicState} object reference.
     *
     * @return a {@link HttpServletState} object which describes the state of
     *  this mimic.
     */
    public synchronized HttpServletState getMimicState() {
        // The proxy cast runs here only for its checks; its result is discarded.
        getMimicImpl();
        // The cast assumes the body passed to initialize() reports an HttpServletState; any other
        // state type throws ClassCastException.
        return (HttpServletState) this.mimicState;
    }

    /**
     * Returns the result of the *mimic* {@code getMimicHistory()} method.
     *
     * @return the {@link ObjectHistory} which is relevant to this mimic.
     */
    public ObjectHistory getMimicHistory() {
        return getMimicImpl().getMimicHistory();
    }

    /**
     * Returns the result of the *mimic* {@code getMimicListeners()} method.
     *
     * @return the {@link MimicListeners} object used by this mimic.
     */
    public MimicListeners getMimicListeners() {
        return getMimicImpl().getMimicListeners();
    }

    /**
     * Returns the result of the *mimic* {@code getMimicName()} method.
     *
     * @return the mimic name.
     * @see #setMimicName(String)
     */
    public String getMimicName() {
        return getMimicImpl().getMimicName();
    }

    /**
     * Passes the given name to the *mimic* {@code setMimicName(String)}
     * method.
     *
     * @param newMimicName the required mimic name.
     * @see #getMimicName()
     */
    public void setMimicName(String newMimicName) {
        getMimicImpl().setMimicName(newMimicName);
    }

    /**
     * Returns the result of the *mimic* {@code toStringWithMimicName()}
     * method.
     *
     * @return a {@link String} version of this {@link HttpServletMimic} that
     *  includes the {@link #getMimicName() mimic name}.
     */
    public String toStringWithMimicName() {
        return getMimicImpl().toStringWithMimicName();
    }

    /**
     * Returns the object from the Proxy cast to the {@link Mimic} interface.
     * @return the {@link Mimic} object for the Proxy.
     */
    private Mimic getMimicImpl() {
        // The proxy implements Mimic as well as the interfaces passed to initialize(), so this
        // cast holds whichever body was used.
        return ClassUtilities.castKnownInstance(Mimic.class, getProxy());
    }

    /**
     * Returns the object from the Proxy cast to {@link HttpServletMimickedMethods}.
     * @return the {@link HttpServletMimickedMethods} object for the Proxy.
     */
    protected HttpServletMimickedMethods getHttpServletMimickedMethodsImpl() {
        // Holds only while HttpServletMimickedMethods is among the interfaces passed to
        // initialize(), as the constructor does.
        return ClassUtilities.castKnownInstance(
                HttpServletMimickedMethods.class,
                getProxy());
    }

    /**
     * Returns the output from the *mimic* {@code getServletInfo()} method from
     * the object implementing this mimic.
     *
     * @return descriptive information about this servlet.
     */
    public String getServletInfo() {
        return getHttpServletMimickedMethodsImpl().getServletInfo();
    }

    /**
     * Returns the result of calling the *mimic* {@code
     * getLastModified(HttpServletRequest)} method for the object implementing
     * this mimic, passing the same argument as provided.
     *
     * @param req the request for which last modification information is
     *  requested.
     * @return the time the resource specified by the request was last
     *  modified, as given by the object implementing this mimic.
     */
    public long getLastModified(HttpServletRequest req) {
        return getHttpServletMimickedMethodsImpl().getLastModified(req);
    }

    /**
     * Invokes {@link javax.servlet.GenericServlet#init(ServletConfig)} with the
     * supplied {@link ServletConfig} object, then calls
     * {@link HttpServletState#initCalled()} to report the initialization.
     */
    @Override
    public void init(final ServletConfig mimicConfig)
            throws ServletException {

        // The GenericServlet init runs first, so initCalled() is recorded only if it returns
        // normally.
        super.init(mimicConfig);

        getMimicState().initCalled();
    }

    /**
     * Calls {@link HttpServletState#doGetCalled()} and then invokes {@link
     * HttpServlet#doGet(HttpServletRequest, HttpServletResponse)} with the
     * supplied {@link HttpServletRequest} and {@link HttpServletResponse}
     * objects.
     *
     * @throws ServletException {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void doGet(
            final HttpServletRequest req,
            final HttpServletResponse resp)
            throws ServletException, IOException {

        // Recorded before delegating, so the call still appears in the state if the inherited
        // doGet() throws.
        getMimicState().doGetCalled();

        super.doGet(req, resp);
    }

    /**
     * Calls {@link HttpServletState#doHeadCalled()} and then invokes {@link
     * HttpServlet#doHead(HttpServletRequest, HttpServletResponse)} with
     * the supplied {@link HttpServletRequest} and {@link HttpServletResponse}
     * objects.
     *
     * @throws ServletException {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void doHead(
            final HttpServletRequest req,
            final HttpServletResponse resp)
            throws ServletException, IOException {

        // Recorded before delegating, so the call is logged even if the inherited doHead() throws.
        getMimicState().doHeadCalled();

        super.doHead(req, resp);
    }

    /**
     * Calls {@link HttpServletState#doPostCalled()} and then invokes {@link
     * HttpServlet#doPost(HttpServletRequest, HttpServletResponse)} with the
     * supplied {@link HttpServletRequest} and {@link HttpServletResponse}
     * objects.
     *
     * @throws ServletException {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void doPost(
            final HttpServletRequest req,
            final HttpServletResponse resp)
            throws ServletException, IOException {

        // Recorded before delegating, so the call is logged even if the inherited doPost() throws.
        getMimicState().doPostCalled();

        super.doPost(req, resp);
    }

    /**
     * Calls {@link HttpServletState#doPutCalled()} and then invokes {@link
     * HttpServlet#doPut(HttpServletRequest, HttpServletResponse)} with the
     * supplied {@link HttpServletRequest} and {@link HttpServletResponse}
     * objects.
     *
     * @throws ServletException {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void doPut(
            final HttpServletRequest req,
            final HttpServletResponse resp)
            throws ServletException, IOException {

        // Recorded before delegating, so the call is logged even if the inherited doPut() throws.
        getMimicState().doPutCalled();

        super.doPut(req, resp);
    }

    /**
     * Calls {@link HttpServletState#doDeleteCalled()} and then invokes {@link
     * HttpServlet#doDelete(HttpServletRequest, HttpServletResponse)} with the
     * supplied {@link HttpServletRequest} and {@link HttpServletResponse}
     * objects.
     *
     * @throws ServletException {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void doDelete(
            final HttpServletRequest req,
            final HttpServletResponse resp)
            throws ServletException, IOException {

        // Recorded before delegating, so the call is logged even if the inherited doDelete()
        // throws.
        getMimicState().doDeleteCalled();

        super.doDelete(req, resp);
    }

    /**
     * Calls {@link HttpServletState#doOptionsCalled()} and then sets an
     * <i>Allow</i> header of {@code TRACE, OPTIONS} on the provided
     * {@link HttpServletResponse}.
     *
     * @throws NullArgumentException if {@code resp} is {@code null}.
     */
    public void doOptions(
            final HttpServletRequest req,
            final HttpServletResponse resp) {

        // Since req is not used.
        SystemUtilities.ignoreArgumentValue(req);

        // A null response is rejected before the state is touched, so a failed call is not
        // recorded as doOptions.
        if (resp == null) {

            NullArgumentException e
                    = new NullArgumentException("response");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;

        } else {

            // Unlike the other do methods, this overrides HttpServlet.doOptions without calling
            // it.
            getMimicState().doOptionsCalled();

            // The Allow value is fixed and does not reflect which do methods a subclass overrides.
            resp.setHeader("Allow", "TRACE, OPTIONS");
        }
    }

    /**
     * Calls {@link HttpServletState#doTraceCalled()} and then invokes {@link
     * HttpServlet#doTrace(HttpServletRequest, HttpServletResponse)} with the
     * supplied {@link HttpServletRequest} and {@link HttpServletResponse}
     * objects.
     *
     * @throws ServletException {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void doTrace(
            final HttpServletRequest req,
            final HttpServletResponse resp)
            throws ServletException, IOException {

        // Recorded before delegating, so the call is logged even if the inherited doTrace()
        // throws.
        getMimicState().doTraceCalled();

        super.doTrace(req, resp);
    }

    /**
     * Calls {@link javax.servlet.GenericServlet#destroy()} and then calls
     * {@link HttpServletState#destroyCalled()} to report the destruction of the
     * mimic servlet.
     */
    @Override
    public void destroy() {

        // GenericServlet's destroy runs first; destroyCalled() is recorded only once it has
        // returned.
        super.destroy();

        // Uses getMimicState(), which takes this object's lock, so the record is ordered against
        // initialize().
        getMimicState().destroyCalled();
    }
}
