package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.body.servlet.ServletOutputStreamBody;
import com.solvadex.obmimic.body.servlet.ServletOutputStreamBodyPre31;
import com.solvadex.obmimic.core.InvalidMimicProxyClassCastException;
import com.solvadex.obmimic.core.Mimic;
import com.solvadex.obmimic.core.MimicBody;
import com.solvadex.obmimic.core.MimicImplementationFactory;
import com.solvadex.obmimic.core.MimicListeners;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.ServletOutputStreamState;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A mimic of {@link javax.servlet.ServletOutputStream}.
 * 
 * @see ServletOutputStreamState
 * @see ServletOutputStreamMimicFactory */
public class ServletOutputStreamMimic extends ServletOutputStream
    implements Mimic {

    /** The {@code ResourceBundle} messages wrapper. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            ServletOutputStreamMimic.class);

    /** The proxy.
     * 
     * @see #initialize(MimicBody, ApiEnum, Class[]) */
    private Proxy proxy = null;

    /** The mimic state.
     * 
     * @see #initialize(MimicBody, ApiEnum, Class[]) */
    private MimicState mimicState = null;

    /** Create a new {@code ServletOutputStreamMimic}.
     * 
     * <p>This implementation checks that the Servlet JAR is acceptable,
     * creates an instance of {@link ServletOutputStreamBody} or
     * {@link ServletOutputStreamBodyPre31} (depending on whether the Servlet
     * 3.1 API is present) and initializes this instance using that object.</p>
     * 
     * @see #initialize(MimicBody, ApiEnum, Class[]) */
    public ServletOutputStreamMimic() {

        // The JAR check runs first, so an unacceptable Servlet JAR fails before any body or proxy
        // exists.
        ServletApiVersionEnum.checkServletJarAcceptable();

        MimicBody mimicBody = null;
        Set<Class<?>> apiInterfaces = new HashSet<Class<?>>();

        // With the 3.1 API present, the proxy gets both interfaces and supports isReady and
        // setWriteListener; otherwise it has only the Pre31 methods, and the 3.1 accessor below
        // refuses to cast.
        if (ServletApiVersionEnum.isServlet31ApiPresent()) {
            mimicBody = new ServletOutputStreamBody(this);
            apiInterfaces.add(ServletOutputStreamMimickedMethodsPre31.class);
            apiInterfaces.add(ServletOutputStreamMimickedMethods.class);
        } else {
            mimicBody = new ServletOutputStreamBodyPre31(this);
            apiInterfaces.add(ServletOutputStreamMimickedMethodsPre31.class);
        }

        // A Set is used so each interface is listed once; the array passed on keeps the order the
        // Set gives.
        initialize(mimicBody, ApiEnum.SERVLET,
            apiInterfaces.toArray(new Class<?>[apiInterfaces.size()]));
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

        // mimicBody is required, and its owning mimic must be this object, so a body built for
        // another Mimic cannot be attached.
        if (mimicBody == null) {
            NullArgumentException e = new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (mimicBody.getOwningMimic() != this) {
            String message = MESSAGES.getMessage("INCORRECT_OWNING_MIMIC",
                mimicBody, this, mimicBody.getOwningMimic());

            IllegalArgumentException e = new IllegalArgumentException(message);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // The identity string of this object is passed in rather than toString(), which would
        // itself call through the proxy before it is set.
        proxy = MimicImplementationFactory.createMimicImplementation(
            ObjectUtilities.getObjectIdentityToString(this), mimicBody, api,
            apiInterfaces);

        // The state comes from the body, so getMimicState and the proxy work on the same state
        // object.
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
     * {@code ServletOutputStreamState} object.</p>
     * 
     * @return The state of the Mimic. */
    public ServletOutputStreamState getMimicState() {

        // Goes through the proxy first, as the other Mimic methods do.
        getMimicImpl();
        // getMimicImpl is called only for its side effect of touching the proxy; its result is
        // ignored. The cast assumes both body variants supply a ServletOutputStreamState.
        return (ServletOutputStreamState)mimicState;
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
        // Plain Mimic calls such as names, history and listeners are answered through the proxy,
        // not by fields of this class.
        return ClassUtilities.castKnownInstance(
            Mimic.class, getProxy());
    }

    /** Get the {@code ServletOutputStreamMimickedMethodsPre31}
     * implementation from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the {@code getProxy()} method ensures that the
     * proxy is cast to {@code ServletOutputStreamMimickedMethodsPre31} in a
     * safe manner.</p>
     * 
     * @return The {@code ServletOutputStreamMimickedMethodsPre31}
     *   implementation. */
    protected ServletOutputStreamMimickedMethodsPre31
        getServletOutputStreamMimickedMethodsPre31Impl() {

        return ClassUtilities.castKnownInstance(
            ServletOutputStreamMimickedMethodsPre31.class, getProxy());
    }

    /** Get the {@code ServletOutputStreamMimickedMethods} implementation
     * from the proxy.
     * 
     * <p>Subclasses can use this method to invoke methods on the Mimic
     * without needing any knowledge about whether the methods are actually
     * being handled by a mimic body or a chained object.</p>
     * 
     * <p>This wrapper around the {@code getProxy()} method ensures that the
     * proxy is cast to {@code ServletOutputStreamMimickedMethods} in a safe
     * manner.</p>
     * 
     * @return The {@code ServletOutputStreamMimickedMethods} implementation.
     * @throws InvalidMimicProxyClassCastException if the Servlet 3.1 API is
     *   not present. */
    protected ServletOutputStreamMimickedMethods
        getServletOutputStreamMimickedMethods31Impl() {

        // Checked before the cast so that a pre-3.1 proxy, which lacks this interface, fails with
        // a clear Mimic exception instead of a raw cast failure.
        if (!ServletApiVersionEnum.isServlet31ApiPresent()) {
            String message = MESSAGES.getMessage(
                "INTERNAL_SERVLET_3_1_PROXY_CAST_EXCEPTION",
                getClass().getName());

            InvalidMimicProxyClassCastException e =
                new InvalidMimicProxyClassCastException(message);

            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        return ClassUtilities.castKnownInstance(
            ServletOutputStreamMimickedMethods.class, getProxy());
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code write(int)} on the
     * {@code ServletOutputStreamMimickedMethodsPre31} implementation. If an
     * exception occurs, the exception is thrown by this method.</p> */
    @Override
    public void write(final int b) throws IOException {
        // All stream writes go to the Pre31 interface, which the proxy always has whichever body
        // was chosen.
        getServletOutputStreamMimickedMethodsPre31Impl().write(b);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code write(byte[],int,int)} on the
     * {@code ServletOutputStreamMimickedMethodsPre31} implementation. If an
     * exception occurs, the exception is thrown by this method.</p> */
    @Override
    public void write(
        final byte[] data, final int offset, final int length)
        throws IOException {

        // offset and length are passed on unchecked; any range checks are up to the proxy target.
        getServletOutputStreamMimickedMethodsPre31Impl().
            write(data, offset, length);
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code flush()} on the
     * {@code ServletOutputStreamMimickedMethodsPre31} implementation. If an
     * exception occurs, the exception is thrown by this method.</p> */
    @Override
    public void flush() throws IOException {
        getServletOutputStreamMimickedMethodsPre31Impl().flush();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation calls {@code close()} on the
     * {@code ServletOutputStreamMimickedMethodsPre31} implementation. If an
     * exception occurs, the exception is thrown by this method.</p> */
    @Override
    public void close() throws IOException {
        getServletOutputStreamMimickedMethodsPre31Impl().close();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation checks that the Servlet 3.1 API is present and
     * then calls {@code isReady()} on the
     * {@code ServletOutputStreamMimickedMethods} implementation. If an
     * exception occurs, the exception is thrown by this method.</p> */
    public boolean isReady() {
        // The public check runs first so a caller on a pre-3.1 API gets the standard
        // unsupported-method failure naming isReady; the accessor's own check is a second guard.
        ServletApiVersionEnum.checkServlet31ApiPresent(
            ServletOutputStream.class.getSimpleName(), "isReady");

        return getServletOutputStreamMimickedMethods31Impl().isReady();
    }

    /** {@inheritDoc}
     * 
     * <p>This implementation checks that the Servlet 3.1 API is present and
     * then calls {@code setWriteListener(WriteListener)} on the
     * {@code ServletOutputStreamMimickedMethods} implementation. If an
     * exception occurs, the exception is thrown by this method.</p> */
    public void setWriteListener(WriteListener writeListener) {

        // Same order as isReady: the API check names setWriteListener before the proxy is cast.
        ServletApiVersionEnum.checkServlet31ApiPresent(
            ServletOutputStream.class.getSimpleName(), "setWriteListener");

        getServletOutputStreamMimickedMethods31Impl().
            setWriteListener(writeListener);
    }
}
