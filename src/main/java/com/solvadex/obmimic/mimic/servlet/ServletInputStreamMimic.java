package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.ServletInputStreamBodyPre31;
import com.solvadex.obmimic.core.Mimic;
import com.solvadex.obmimic.core.MimicBody;
import com.solvadex.obmimic.core.MimicBodyUtilities;
import com.solvadex.obmimic.core.MimicImplementationFactory;
import com.solvadex.obmimic.core.MimicListeners;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.ServletInputStreamState;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.logging.Level;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A mimic of {@link javax.servlet.ServletInputStream}.
 * 
 * <p>The stream methods available before the Servlet 3.1 API are handled by
 * a {@link ServletInputStreamBodyPre31} through the proxy. The methods added
 * by Servlet 3.1 ({@code isFinished}, {@code isReady} and
 * {@code setReadListener}) are reported as unsupported API methods.</p>
 * 
 * @see ServletInputStreamState */
public class ServletInputStreamMimic extends ServletInputStream
    implements Mimic {

    /** The {@code ResourceBundle} messages wrapper. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            ServletInputStreamMimic.class);

    /** The proxy.
     * 
     * @see #initialize(MimicBody, ApiEnum, Class[]) */
    private Proxy proxy = null;

    /** The mimic state.
     * 
     * @see #initialize(MimicBody, ApiEnum, Class[]) */
    private MimicState mimicState = null;

    /** Create a new {@code ServletInputStreamMimic}.
     * 
     * <p>This implementation checks that the Servlet JAR is acceptable,
     * creates an instance of {@link ServletInputStreamBodyPre31} and
     * initializes this instance using that object.</p>
     * 
     * @see #initialize(MimicBody, ApiEnum, Class[]) */
    public ServletInputStreamMimic() {

        // This runs first, before any body or proxy exists for this instance.
        ServletApiVersionEnum.checkServletJarAcceptable();

        // The pre-3.1 body serves every Servlet API level; the 3.1 methods
        // are handled by this class itself.
        final MimicBody mimicBody = new ServletInputStreamBodyPre31(this);

        // initialize is final, so a subclass cannot override a step run from this constructor
        // while its own fields are not yet set. The body was built with this instance as its
        // owner, which is what initialize checks.
        initialize(mimicBody, ApiEnum.SERVLET,
            ServletInputStreamMimickedMethodsPre31.class);
    }

    /** Initialize the Mimic.
     * 
     * <p>This method uses its parameter values to call
     * {@link MimicImplementationFactory#createMimicImplementation} and sets
     * the Mimic's {@code proxy} from the result and its {@code mimicState}
     * from the mimic body.</p>
     * 
     * @param mimicBody The mimic body object.
     * @param api The type of API being implemented by the Mimic.
     * @param apiInterfaces The API interfaces to be implemented by the
     *   proxy.
     * @throws NullArgumentException if {@code mimicBody} is {@code null}.
     * @throws IllegalArgumentException if the owning mimic of
     *   {@code mimicBody} is not the object on which this method was
     *   called. */
    protected final void initialize(MimicBody mimicBody, ApiEnum api,
        Class<?>... apiInterfaces) {

        // A null body is rejected before the owner check, which would otherwise fail with a
        // NullPointerException on getOwningMimic().
        if (mimicBody == null) {
            NullArgumentException e = new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This is an identity comparison, so a body built for another mimic is refused even if
        // that mimic is equal to this one. The proxy therefore only routes calls to a body owned
        // by this mimic.
        if (mimicBody.getOwningMimic() != this) {
            String message = MESSAGES.getMessage("INCORRECT_OWNING_MIMIC",
                mimicBody, this, mimicBody.getOwningMimic());

            IllegalArgumentException e = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The name comes from the identity string rather than toString(), because toString() goes
        // through the proxy that this call is still creating.
        proxy = MimicImplementationFactory.createMimicImplementation(
            ObjectUtilities.getObjectIdentityToString(this), mimicBody, api,
            apiInterfaces);

        // getMimicState() casts this field to ServletInputStreamState, so any body passed in here
        // must supply state of that type, or that method throws ClassCastException.
        mimicState = mimicBody.getMimicState();
    }

    /** Get the {@code Proxy}.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * @return The proxy. */
    protected final Proxy getProxy() {
        // Null until initialize has run, for example while a superclass constructor is still
        // executing.
        return proxy;
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of
     * {@link #toStringWithMimicName()}.</p> */
    @Override
    public String toString() {
        return toStringWithMimicName();
    }

    /** Get the typed current mimic state.
     * 
     * <p>This method returns the current state of the Mimic as a
     * {@code ServletInputStreamState} object.</p>
     * 
     * @return The state of the Mimic. */
    public ServletInputStreamState getMimicState() {
        getMimicImpl();
        return (ServletInputStreamState) mimicState;
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the {@link ObjectHistory} of the
     * {@code Mimic} implementation.</p> */
    public ObjectHistory getMimicHistory() {
        return getMimicImpl().getMimicHistory();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the {@link MimicListeners} object
     * of the {@code Mimic} implementation.</p> */
    public MimicListeners getMimicListeners() {
        return getMimicImpl().getMimicListeners();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the name of the Mimic from the
     * {@code Mimic} implementation.</p> */
    public String getMimicName() {
        return getMimicImpl().getMimicName();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation sets the name of the Mimic on the
     * {@code Mimic} implementation.</p> */
    public void setMimicName(String newMimicName) {
        getMimicImpl().setMimicName(newMimicName);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation returns the result of calling
     * {@code toStringWithMimicName()} on the {@code Mimic}
     * implementation.</p> */
    public String toStringWithMimicName() {
        return getMimicImpl().toStringWithMimicName();
    }

    /** Get the {@code Mimic} implementation from the proxy.
     * 
     * @return The {@code Mimic} implementation. */
    private Mimic getMimicImpl() {
        // All the Mimic methods of this class delegate through here. Name, history and listeners
        // therefore live on the implementation behind the proxy, not in this object.
        return ClassUtilities.castKnownInstance(
            Mimic.class, getProxy());
    }

    /** Get the {@code ServletInputStreamMimickedMethodsPre31}
     * implementation from the proxy.
     * 
     * <p>This wrapper around the {@code getProxy()} method ensures that the
     * proxy is cast to {@code ServletInputStreamMimickedMethodsPre31} in a
     * safe manner.</p>
     * 
     * @return The {@code ServletInputStreamMimickedMethodsPre31}
     *   implementation. */
    protected ServletInputStreamMimickedMethodsPre31
        getServletInputStreamMimickedMethodsPre31Impl() {

        return ClassUtilities.castKnownInstance(
            ServletInputStreamMimickedMethodsPre31.class, getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code read()} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public int read() throws IOException {
        // Each stream method goes through the proxy rather than straight to the body, so whatever
        // the proxy routes to sees every call.
        return getServletInputStreamMimickedMethodsPre31Impl().read();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code read(byte[],int,int)} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public int read(final byte[] target, final int offset,
        final int maximumBytes) throws IOException {

        // No bounds check is made here; target, offset and maximumBytes are passed on as given.
        return getServletInputStreamMimickedMethodsPre31Impl().
            read(target, offset, maximumBytes);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code available()} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public int available() throws IOException {
        return getServletInputStreamMimickedMethodsPre31Impl().available();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code close()} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public void close() throws IOException {
        getServletInputStreamMimickedMethodsPre31Impl().close();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code mark(int)} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public synchronized void mark(final int readLimit) {
        // The synchronized modifier matches the InputStream signature. The lock is this mimic, not
        // the object behind the proxy.
        getServletInputStreamMimickedMethodsPre31Impl().mark(readLimit);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code reset()} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public synchronized void reset() throws IOException {
        getServletInputStreamMimickedMethodsPre31Impl().reset();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code markSupported()} on the
     * {@code ServletInputStreamMimickedMethodsPre31} implementation.</p> */
    @Override
    public boolean markSupported() {
        return getServletInputStreamMimickedMethodsPre31Impl().markSupported();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation checks that the Servlet 3.1 API is present and
     * reports {@code isFinished} as an unsupported API method; if that does
     * not throw, it returns whether all of the body content has been
     * read.</p> */
    public boolean isFinished() {
        // All three Servlet 3.1 methods keep this order: API presence check, then the
        // unsupported-method report, then any result. Nothing is computed unless both calls return
        // normally.
        ServletApiVersionEnum.checkServlet31ApiPresent(
            ServletInputStream.class.getSimpleName(), "isFinished");
        MimicBodyUtilities.reportUnsupportedApiMethod(
            ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_1,
            ServletInputStream.class, "isFinished");
        // A remaining count of zero or below counts as finished, so a negative count also gives
        // true.
        return getMimicState().remaining() <= 0;
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation checks that the Servlet 3.1 API is present and
     * reports {@code isReady} as an unsupported API method; if that does not
     * throw, it returns {@code true}.</p> */
    public boolean isReady() {
        ServletApiVersionEnum.checkServlet31ApiPresent(
            ServletInputStream.class.getSimpleName(), "isReady");
        MimicBodyUtilities.reportUnsupportedApiMethod(
            ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_1,
            ServletInputStream.class, "isReady");
        // Ready is reported unconditionally, whatever content remains and whether or not
        // isFinished() would return true.
        return true;
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation checks that the Servlet 3.1 API is present and
     * reports {@code setReadListener} as an unsupported API method; the
     * listener is never invoked.</p> */
    public void setReadListener(final ReadListener readListener) {
        ServletApiVersionEnum.checkServlet31ApiPresent(
            ServletInputStream.class.getSimpleName(), "setReadListener");
        // This class keeps no reference to the listener, so no onDataAvailable, onAllDataRead or
        // onError callback ever comes from it.
        SystemUtilities.ignoreArgumentValue(readListener);
        MimicBodyUtilities.reportUnsupportedApiMethod(
            ApiEnum.SERVLET, ServletApiVersionEnum.SERVLET_3_1,
            ServletInputStream.class, "setReadListener");
    }
}
