package com.solvadex.obmimic.state.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.core.UnsupportedMimicStateOperationException;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimicFactory;
import com.solvadex.obmimic.mimic.servlet.ServletInputStreamMimic;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.RequestParameters;
import com.solvadex.obmimic.substate.servlet.ServletRequestAttributeListeners;
import com.solvadex.obmimic.substate.servlet.ServletRequestListeners;
import com.solvadex.obmimic.substate.servlet.ServletRequestRelativeURI;
import com.solvadex.obmimic.support.servlet.EndPoint;
import com.solvadex.obmimic.support.servlet.InvalidURLEncodedStringException;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.ServletContextStateContextPathChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletContextStateListener;
import com.solvadex.obmimic.support.servlet.ServletContextStateListenerAdapter;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.ServletRequestStatusEnum;
import com.solvadex.obmimic.support.servlet.URLEncodedRequestParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestListener;

/**
 * State of a ServletRequest mimic: its servlet context and status,
 * attributes, request and request-attribute listeners, character encoding,
 * content type and length, input stream and reader, request parameters,
 * protocol, scheme and security, server, remote and local end-points,
 * locales and relative URI.
 */
public class ServletRequestState extends AbstractServletMimicState {

    /**
     * The character encoding used for the body content when none is set
     * explicitly or by the content type.
     */
    public static final String DEFAULT_CHARACTER_ENCODING = "ISO-8859-1";

    /** Messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    ServletRequestState.class);

    /** The servlet context (never {@code null}). */
    private ServletContext servletContext;

    /** The request status (never {@code null}). */
    private ServletRequestStatusEnum status;

    /** Whether the input stream and reader accessors must throw an IOException. */
    private boolean exceptionRequired;

    /** The request attributes. */
    private final Attributes attributes;

    /** The request's own request listeners. */
    private final ServletRequestListeners requestListeners;

    /** The request's own request attribute listeners. */
    private final ServletRequestAttributeListeners requestAttributeListeners;

    /** The character encoding set by setCharacterEncoding, or {@code null}. */
    private String explicitCharacterEncoding;

    /** The MIME type of the content type, or {@code null}. */
    private String contentTypeMimeType;

    /** The character encoding of the content type, or {@code null}. */
    private String contentTypeCharacterEncoding;

    /** Whether the content length is set explicitly. */
    private boolean contentLengthExplicit;

    /** The explicit content length (only used if {@link #contentLengthExplicit}). */
    private Integer explicitContentLength;

    /** The request's input stream (holding the body content). */
    private final ServletInputStreamMimic inputStream;

    /** Whether the body is being read as binary content (getInputStream called). */
    private boolean readingBinaryContent;

    /** Whether the body is being read as character content (getReader called). */
    private boolean readingCharacterContent;

    /** The reader, or {@code null} if not yet created. */
    private BufferedReader reader;

    /** The request parameters. */
    private final RequestParameters requestParameters;

    /** Whether the request parameters have been accessed (and so are fixed). */
    private boolean requestParametersAlreadyAccessed;

    /** Whether the body content has been merged into the request parameters. */
    private boolean requestParametersMergedFromBodyContent;

    /** Test-only override of {@link #useBodyContentAsRequestParameters()}, or {@code null}. */
    private Boolean specialTestOnlyUseBodyContentAsRequestParameters;

    /** The protocol name and version. */
    private String protocol;

    /** The scheme. */
    private String scheme;

    /** Whether the request was made over a secure channel. */
    private boolean secure;

    /** The server end-point (never {@code null}). */
    private EndPoint serverEndPoint;

    /** The remote (client) end-point (never {@code null}). */
    private EndPoint remoteEndPoint;

    /** The local end-point (never {@code null}). */
    private EndPoint localEndPoint;

    /** The preferred locales, most preferred first (never {@code null}). */
    private Locale[] locales;

    /** The locale used when no locales are set (never {@code null}). */
    private Locale defaultLocale;

    /** The request's relative URI. */
    private final ServletRequestRelativeURI relativeURI;

    /**
     * Keeps the context path of the relative URI in step with that of a
     * servlet context mimic (held here, as the servlet context state holds
     * its listeners weakly).
     */
    private final ServletContextStateListener contextPathListener;

    /**
     * Creates a ServletRequestState for the default servlet context, with
     * status NOT_YET_INITIALIZED, no attributes, listeners, character
     * encoding, content type or body content, no request parameters,
     * protocol "HTTP/1.1", scheme "http", not secure, server and local
     * end-points "localhost" (127.0.0.1) on port 80, remote end-point
     * "localhost" (127.0.0.1) with no port, no locales (the default locale
     * being the JVM's), and a relative URI with the servlet context's context
     * path, an empty servlet path and no path info.
     *
     * <p>All objects held by the state (including the input stream and
     * relative URI) exist once this constructor has run, and no overridable
     * method is called by it.</p>
     */
    public ServletRequestState() {
        super();
        servletContext = ServletContextMimicFactory.getDefaultServletContext();
        status = ServletRequestStatusEnum.NOT_YET_INITIALIZED;
        exceptionRequired = false;
        attributes = new Attributes();
        requestListeners = new ServletRequestListeners();
        requestAttributeListeners = new ServletRequestAttributeListeners();
        explicitCharacterEncoding = null;
        contentTypeMimeType = null;
        contentTypeCharacterEncoding = null;
        contentLengthExplicit = false;
        explicitContentLength = null;
        inputStream = new ServletInputStreamMimic();
        readingBinaryContent = false;
        readingCharacterContent = false;
        reader = null;
        requestParameters = new RequestParameters();
        requestParametersAlreadyAccessed = false;
        requestParametersMergedFromBodyContent = false;
        specialTestOnlyUseBodyContentAsRequestParameters = null;
        protocol = "HTTP/1.1";
        scheme = "http";
        secure = false;
        serverEndPoint = new EndPoint("localhost", "127.0.0.1", 80);
        // The remote end-point has no port, unlike the server and local end-points on port 80.
        remoteEndPoint = new EndPoint("localhost", "127.0.0.1", null);
        localEndPoint = new EndPoint("localhost", "127.0.0.1", 80);
        // An empty array, never null, so clone, Arrays.equals and Arrays.hashCode need no null
        // handling.
        locales = new Locale[0];
        defaultLocale = Locale.getDefault();
        // Built from the default context before the listener exists. The listener is registered
        // last, at the end of the constructor.
        relativeURI = new ServletRequestRelativeURI(
                getUrlEncodedContextPath(servletContext), "", null);
        // This listener reads the servletContext field when an event arrives, not when it is
        // built, so it always checks against the context current at that moment. It is kept in a
        // final field because the servlet context state only holds it weakly; a listener held
        // nowhere else could be collected and stop updating the relative URI.
        contextPathListener = new ServletContextStateListenerAdapter() {
            @Override
            public void contextPathChanged(final ServletContextStateContextPathChangedEvent event) {
                super.contextPathChanged(event);
                // Events from any other servlet context state are ignored by identity. This
                // matters if the listener is still registered elsewhere. For a context that is not
                // a mimic, getMimicState gives null, which never equals the event's state.
                if (event.getServletContextState()
                        == ServletContextUtilities.getMimicState(servletContext)) {
                    // Only the context path is replaced; the servlet path and path info are
                    // carried over. copyFrom keeps the same relativeURI object, so references
                    // already handed out by getRelativeURI see the change.
                    relativeURI.copyFrom(new ServletRequestRelativeURI(
                            getUrlEncodedContextPath(servletContext),
                            relativeURI.getServletPath(), relativeURI.getPathInfo()));
                }
            }
        };
        // Must run last, after relativeURI and contextPathListener are assigned. Called earlier,
        // it would register a null listener, or one whose events hit a null relativeURI. With a
        // null previous context there is nothing to remove.
        listenToContextPath(null);
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        // Copying from a fresh state keeps this state's final sub-objects (attributes, listeners,
        // input stream, parameters, relative URI) and resets their contents. It also moves the
        // context-path listener back to the default servlet context.
        copyFrom(new ServletRequestState());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The input stream, relative URI, attributes, listeners and request
     * parameters of this state are kept and their states copied. A reader is
     * re-created over this state's input stream if {@code other} has
     * one.</p>
     */
    @Override
    public void copyFrom(final MimicState other) {
        validateCopyFromArgument(other);
        // Copying onto itself would still re-create the reader over the same stream, discarding
        // anything it had buffered, so it returns early.
        if (other == this) {
            return;
        }
        super.copyFrom(other);
        final ServletRequestState state =
                ClassUtilities.castKnownInstance(ServletRequestState.class, other);

        // The previous context is saved before the field is overwritten so that
        // listenToContextPath can unregister from it. Calling it after the assignment without this
        // would lose the old context.
        final ServletContext previousServletContext = servletContext;
        servletContext = state.servletContext;
        listenToContextPath(previousServletContext);
        status = state.status;
        exceptionRequired = state.exceptionRequired;
        attributes.copyFrom(state.attributes);
        requestListeners.copyFrom(state.requestListeners);
        requestAttributeListeners.copyFrom(state.requestAttributeListeners);
        explicitCharacterEncoding = state.explicitCharacterEncoding;
        contentTypeMimeType = state.contentTypeMimeType;
        contentTypeCharacterEncoding = state.contentTypeCharacterEncoding;
        contentLengthExplicit = state.contentLengthExplicit;
        explicitContentLength = state.explicitContentLength;
        // Only the input stream's state is copied. This state keeps its own stream object, so a
        // stream obtained earlier from getInputStream still reads this state's body.
        inputStream.getMimicState().copyFrom(state.inputStream.getMimicState());
        readingBinaryContent = state.readingBinaryContent;
        readingCharacterContent = state.readingCharacterContent;
        requestParameters.copyFrom(state.requestParameters);
        requestParametersAlreadyAccessed = state.requestParametersAlreadyAccessed;
        requestParametersMergedFromBodyContent = state.requestParametersMergedFromBodyContent;
        specialTestOnlyUseBodyContentAsRequestParameters =
                state.specialTestOnlyUseBodyContentAsRequestParameters;
        protocol = state.protocol;
        scheme = state.scheme;
        secure = state.secure;
        serverEndPoint = state.serverEndPoint;
        remoteEndPoint = state.remoteEndPoint;
        localEndPoint = state.localEndPoint;
        // Cloned so the two states never share one locale array; setLocales and getLocales also
        // clone.
        locales = state.locales.clone();
        defaultLocale = state.defaultLocale;
        // The other state's relative URI is taken as is. Its context path is not recomputed from
        // the newly copied servlet context.
        relativeURI.copyFrom(state.relativeURI);

        // The other state's reader is never shared, since it reads the other state's stream. A new
        // reader is built over this state's stream. It comes after the encoding fields and the
        // stream state are copied, so it uses the copied encoding.
        if (state.reader == null) {
            reader = null;
        } else {
            try {
                createReader();
            } catch (UnsupportedEncodingException e) {
                // The other state's reader was created with the same encoding.
                LoggingUtilities.logCatch(e, Level.FINE);
                // If the encoding is not supported, the reader is left null. equals and hashCode
                // ignore the reader, so the copy still compares equal to the other state.
                reader = null;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean internalEquals(final Object other) {
        if (!super.internalEquals(other)) {
            return false;
        }
        // The character encodings and the MIME type below are compared ignoring case. hashCode
        // uses hashCodeIgnoreCase for the same three fields so that equal states hash alike. Any
        // field added to one method must be added to the other.
        final ServletRequestState state = (ServletRequestState) other;

        // The reader is not compared.
        return (servletContext == state.servletContext)
                && (status == state.status)
                && (exceptionRequired == state.exceptionRequired)
                && attributes.equals(state.attributes)
                && requestListeners.equals(state.requestListeners)
                && requestAttributeListeners.equals(state.requestAttributeListeners)
                && StringUtilities.equalsIgnoreCase(explicitCharacterEncoding,
                        state.explicitCharacterEncoding)
                && StringUtilities.equalsIgnoreCase(contentTypeMimeType,
                        state.contentTypeMimeType)
                && StringUtilities.equalsIgnoreCase(contentTypeCharacterEncoding,
                        state.contentTypeCharacterEncoding)
                && (contentLengthExplicit == state.contentLengthExplicit)
                && ObjectUtilities.equals(explicitContentLength, state.explicitContentLength)
                && inputStream.getMimicState().equals(state.inputStream.getMimicState())
                && (readingBinaryContent == state.readingBinaryContent)
                && (readingCharacterContent == state.readingCharacterContent)
                && requestParameters.equals(state.requestParameters)
                && (requestParametersAlreadyAccessed == state.requestParametersAlreadyAccessed)
                && (requestParametersMergedFromBodyContent
                        == state.requestParametersMergedFromBodyContent)
                && ObjectUtilities.equals(specialTestOnlyUseBodyContentAsRequestParameters,
                        state.specialTestOnlyUseBodyContentAsRequestParameters)
                && ObjectUtilities.equals(protocol, state.protocol)
                && ObjectUtilities.equals(scheme, state.scheme)
                && (secure == state.secure)
                && serverEndPoint.equals(state.serverEndPoint)
                && remoteEndPoint.equals(state.remoteEndPoint)
                && localEndPoint.equals(state.localEndPoint)
                && Arrays.equals(locales, state.locales)
                && defaultLocale.equals(state.defaultLocale)
                && relativeURI.equals(state.relativeURI);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The reader is ignored, consistent with internalEquals.
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                servletContext,
                status,
                exceptionRequired,
                attributes,
                requestListeners,
                requestAttributeListeners,
                StringUtilities.hashCodeIgnoreCase(explicitCharacterEncoding),
                StringUtilities.hashCodeIgnoreCase(contentTypeMimeType),
                StringUtilities.hashCodeIgnoreCase(contentTypeCharacterEncoding),
                contentLengthExplicit,
                explicitContentLength,
                inputStream.getMimicState(),
                readingBinaryContent,
                readingCharacterContent,
                requestParameters,
                requestParametersAlreadyAccessed,
                requestParametersMergedFromBodyContent,
                specialTestOnlyUseBodyContentAsRequestParameters,
                protocol,
                scheme,
                secure,
                serverEndPoint,
                remoteEndPoint,
                localEndPoint,
                Arrays.hashCode(locales),
                defaultLocale,
                relativeURI);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return super.toString();
    }

    // Servlet context and status

    /**
     * Sets the servlet context of the request. The context path of the
     * {@link #getRelativeURI() relative URI} is set to that of the new servlet
     * context (and follows later changes to a servlet context mimic's context
     * path); its servlet path and path info are kept.
     *
     * @param newServletContext the servlet context.
     * @throws NullArgumentException if {@code newServletContext} is
     * {@code null}.
     */
    public void setServletContext(final ServletContext newServletContext) {
        if (newServletContext == null) {
            final NullArgumentException e = new NullArgumentException("newServletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        final ServletContext previousServletContext = servletContext;
        servletContext = newServletContext;
        // Moves the context-path listener from the previous context to the new one, so only the
        // new context's path changes reach this URI.
        listenToContextPath(previousServletContext);
        // The servlet path and path info are kept as they were; they are not re-derived from the
        // new context's mappings.
        relativeURI.copyFrom(new ServletRequestRelativeURI(
                getUrlEncodedContextPath(newServletContext),
                relativeURI.getServletPath(), relativeURI.getPathInfo()));
    }

    /**
     * Returns the servlet context of the request. This defaults to the
     * default servlet context.
     *
     * @return the servlet context (never {@code null}).
     * @see ServletContextMimicFactory#getDefaultServletContext()
     */
    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Sets the request status.
     *
     * @param newStatus the status.
     * @throws NullArgumentException if {@code newStatus} is {@code null}.
     */
    public void setStatus(final ServletRequestStatusEnum newStatus) {
        if (newStatus == null) {
            final NullArgumentException e = new NullArgumentException("newStatus");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        status = newStatus;
    }

    /**
     * Returns the request status (NOT_YET_INITIALIZED by default).
     *
     * @return the status.
     */
    public ServletRequestStatusEnum getStatus() {
        return status;
    }

    /**
     * Sets whether {@code getInputStream} and {@code getReader} must throw an
     * IOException.
     *
     * @param newExceptionRequired whether an exception is required.
     */
    public void setExceptionRequired(final boolean newExceptionRequired) {
        exceptionRequired = newExceptionRequired;
    }

    /**
     * Returns whether {@code getInputStream} and {@code getReader} must throw
     * an IOException ({@code false} by default).
     *
     * @return whether an exception is required.
     */
    public boolean isExceptionRequired() {
        return exceptionRequired;
    }

    // Attributes and listeners

    /**
     * Returns the request attributes.
     *
     * @return the attributes.
     */
    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Returns the request's own request listeners (not including those of
     * the servlet context).
     *
     * @return the request listeners.
     */
    public ServletRequestListeners getRequestListeners() {
        return requestListeners;
    }

    /**
     * Returns the request's own request attribute listeners (not including
     * those of the servlet context).
     *
     * @return the request attribute listeners.
     */
    public ServletRequestAttributeListeners getRequestAttributeListeners() {
        return requestAttributeListeners;
    }

    /**
     * Returns all request listeners that apply to this request: those of the
     * servlet context (if it is a mimic) followed by the request's own, each
     * listener once.
     *
     * @return an unmodifiable list of the request listeners.
     */
    public List<ServletRequestListener> getAllRequestListeners() {
        final Set<ServletRequestListener> listenerSet =
                new LinkedHashSet<ServletRequestListener>();
        final ServletContextState servletContextState =
                ServletContextUtilities.getMimicState(getServletContext());
        // A context that is not a mimic contributes no listeners.
        if (servletContextState != null) {
            // The LinkedHashSet puts the context's listeners first. A listener registered on both
            // the context and the request appears once, at its context position.
            listenerSet.addAll(servletContextState.getRequestListeners().getListeners());
        }
        listenerSet.addAll(getRequestListeners().getListeners());
        // Copied into a new list, so later registrations do not change a list already returned.
        return Collections.unmodifiableList(new ArrayList<ServletRequestListener>(listenerSet));
    }

    /**
     * Returns all request attribute listeners that apply to this request:
     * those of the servlet context (if it is a mimic) followed by the
     * request's own, each listener once.
     *
     * @return an unmodifiable list of the request attribute listeners.
     */
    public List<ServletRequestAttributeListener> getAllRequestAttributeListeners() {
        final Set<ServletRequestAttributeListener> listenerSet =
                new LinkedHashSet<ServletRequestAttributeListener>();
        final ServletContextState servletContextState =
                ServletContextUtilities.getMimicState(getServletContext());
        if (servletContextState != null) {
            // Same ordering and de-duplication as for request listeners: context first, each
            // listener once.
            listenerSet.addAll(servletContextState.getRequestAttributeListeners().getListeners());
        }
        listenerSet.addAll(getRequestAttributeListeners().getListeners());
        return Collections.unmodifiableList(
                new ArrayList<ServletRequestAttributeListener>(listenerSet));
    }

    // Character encoding, content type and content length

    /**
     * Sets the character encoding set by {@code setCharacterEncoding}.
     *
     * @param newExplicitCharacterEncoding the character encoding (may be
     * {@code null}).
     */
    public void setExplicitCharacterEncoding(final String newExplicitCharacterEncoding) {
        explicitCharacterEncoding = newExplicitCharacterEncoding;
    }

    /**
     * Returns the character encoding set by {@code setCharacterEncoding}.
     *
     * @return the character encoding, or {@code null} if none.
     */
    public String getExplicitCharacterEncoding() {
        return explicitCharacterEncoding;
    }

    /**
     * Sets the MIME type of the request's content type.
     *
     * @param newContentTypeMimeType the MIME type (may be {@code null}).
     */
    public void setContentTypeMimeType(final String newContentTypeMimeType) {
        contentTypeMimeType = newContentTypeMimeType;
    }

    /**
     * Returns the MIME type of the request's content type.
     *
     * @return the MIME type, or {@code null} if none.
     */
    public String getContentTypeMimeType() {
        return contentTypeMimeType;
    }

    /**
     * Sets the character encoding of the request's content type.
     *
     * @param newContentTypeCharacterEncoding the character encoding (may be
     * {@code null}).
     */
    public void setContentTypeCharacterEncoding(final String newContentTypeCharacterEncoding) {
        contentTypeCharacterEncoding = newContentTypeCharacterEncoding;
    }

    /**
     * Returns the character encoding of the request's content type.
     *
     * @return the character encoding, or {@code null} if none.
     */
    public String getContentTypeCharacterEncoding() {
        return contentTypeCharacterEncoding;
    }

    /**
     * Sets the content length.
     *
     * @param explicit whether the content length is set explicitly; if
     * {@code false}, {@code length} is ignored and the content length follows
     * the length of the body content.
     * @param length the explicit content length (may be {@code null} for
     * none).
     * @see #getContentLength()
     */
    public void setContentLength(final boolean explicit, final Integer length) {
        contentLengthExplicit = explicit;
        // The explicit length is dropped when the length is not explicit, so a stale value cannot
        // make otherwise equal states differ in equals or hashCode.
        explicitContentLength = explicit ? length : null;
    }

    /**
     * Returns whether the content length is set explicitly.
     *
     * @return whether the content length is explicit.
     */
    public boolean isContentLengthExplicit() {
        return contentLengthExplicit;
    }

    /**
     * Returns the content length: the explicit content length if set
     * explicitly, otherwise the length of the input stream's body content
     * ({@code null} if the body content is empty).
     *
     * @return the content length, or {@code null} if none.
     */
    public Integer getContentLength() {
        if (contentLengthExplicit) {
            return explicitContentLength;
        }
        final int bodyContentLength = inputStream.getMimicState().getBodyContentLength();
        // An empty body counts as no content length rather than 0. For example, a 12-byte body
        // gives 12 and an empty body gives null. An explicit length of null also gives null, even
        // with a non-empty body.
        return (bodyContentLength == 0) ? null : Integer.valueOf(bodyContentLength);
    }

    // Input stream and reader

    /**
     * Returns the request's input stream, whose state holds the body content.
     *
     * @return the input stream.
     */
    public ServletInputStreamMimic getInputStream() {
        return inputStream;
    }

    /**
     * Sets whether the body is being read as binary content.
     *
     * @param newReadingBinaryContent whether binary content is being read.
     */
    public void setReadingBinaryContent(final boolean newReadingBinaryContent) {
        readingBinaryContent = newReadingBinaryContent;
    }

    /**
     * Returns whether the body is being read as binary content (i.e.
     * {@code getInputStream} has been called).
     *
     * @return whether binary content is being read.
     */
    public boolean isReadingBinaryContent() {
        return readingBinaryContent;
    }

    /**
     * Sets whether the body is being read as character content.
     *
     * @param newReadingCharacterContent whether character content is being
     * read.
     */
    public void setReadingCharacterContent(final boolean newReadingCharacterContent) {
        readingCharacterContent = newReadingCharacterContent;
    }

    /**
     * Returns whether the body is being read as character content (i.e.
     * {@code getReader} has been called).
     *
     * @return whether character content is being read.
     */
    public boolean isReadingCharacterContent() {
        return readingCharacterContent;
    }

    /**
     * Creates the reader over the input stream, using the
     * {@link #getBodyContentCharacterEncoding() body content character
     * encoding}.
     *
     * @throws UnsupportedEncodingException if that character encoding is not
     * supported.
     */
    public void createReader() throws UnsupportedEncodingException {
        // The encoding is fixed when the reader is created; later changes to the explicit or
        // content-type encoding do not affect an existing reader. The reader wraps the same input
        // stream, so reading through either one consumes the same body.
        reader = new BufferedReader(new InputStreamReader(inputStream,
                getBodyContentCharacterEncoding()));
    }

    /**
     * Returns the reader created by {@link #createReader()}.
     *
     * @return the reader, or {@code null} if none has been created.
     */
    public BufferedReader getReader() {
        return reader;
    }

    /**
     * Returns the character encoding of the body content: the explicit
     * character encoding if set, otherwise that of the content type if set,
     * otherwise {@link #DEFAULT_CHARACTER_ENCODING}.
     *
     * @return the character encoding of the body content.
     */
    public String getBodyContentCharacterEncoding() {
        // The explicit encoding wins over the content type's. For example, explicit "UTF-8" with
        // content type encoding "UTF-16" gives "UTF-8"; neither set gives "ISO-8859-1".
        if (explicitCharacterEncoding != null) {
            return explicitCharacterEncoding;
        } else if (contentTypeCharacterEncoding != null) {
            return contentTypeCharacterEncoding;
        } else {
            return DEFAULT_CHARACTER_ENCODING;
        }
    }

    // Request parameters

    /**
     * Returns the request parameters.
     *
     * @return the request parameters.
     */
    public RequestParameters getRequestParameters() {
        return requestParameters;
    }

    /**
     * Makes the request parameters ready for access. The first time this is
     * called, if {@link #useBodyContentAsRequestParameters()} is true and the
     * body has not been read through the input stream or reader, the body
     * content is decoded as application/x-www-form-urlencoded parameters
     * (with the {@link #getBodyContentCharacterEncoding() body content
     * character encoding}) and appended to the request parameters; a body that
     * cannot be decoded is ignored. The request parameters are then marked as
     * {@link #isRequestParametersAlreadyAccessed() accessed}.
     */
    public void ensureRequestParametersReady() {
        // Only the first call does any work. Later changes to the body or encoding never reach the
        // parameters once they have been accessed.
        if (requestParametersAlreadyAccessed) {
            return;
        }
        // A body already read through getInputStream or getReader is not decoded, so the body is
        // never consumed both as a stream and as parameters.
        if (useBodyContentAsRequestParameters() && !readingBinaryContent
                && !readingCharacterContent) {
            try {
                // The bytes are turned into a string with the body encoding, and the same encoding
                // is passed on for decoding escaped octets within that string.
                final String body = new String(inputStream.getMimicState().getBodyContent(),
                        getBodyContentCharacterEncoding());
                final URLEncodedRequestParameters bodyParameters =
                        new URLEncodedRequestParameters(body, getBodyContentCharacterEncoding());
                // Body parameters are appended after any parameters already present, so those keep
                // their earlier position among the values.
                requestParameters.append(bodyParameters);
                requestParametersMergedFromBodyContent = true;
            } catch (IllegalArgumentException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
            } catch (InvalidURLEncodedStringException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
            } catch (UnsupportedEncodingException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
            }
        }
        requestParametersAlreadyAccessed = true;
    }

    /**
     * Returns whether the body content is to be merged into the request
     * parameters. This is the
     * {@link #getSpecialTestOnlyUseBodyContentAsRequestParameters() test-only
     * override} if set, and otherwise {@code false} (subclasses decide for
     * their protocol).
     *
     * @return whether to use the body content as request parameters.
     */
    protected boolean useBodyContentAsRequestParameters() {
        final Boolean override = getSpecialTestOnlyUseBodyContentAsRequestParameters();
        // A null override means no merge. The null check comes before unboxing, which would
        // otherwise throw.
        return (override != null) && override;
    }

    /**
     * Returns whether the request parameters have been accessed (after which
     * they are fixed).
     *
     * @return whether the request parameters have been accessed.
     */
    public boolean isRequestParametersAlreadyAccessed() {
        return requestParametersAlreadyAccessed;
    }

    /**
     * Returns whether the body content has been merged into the request
     * parameters.
     *
     * @return whether the body content has been merged.
     */
    public boolean isRequestParametersMergedFromBodyContent() {
        return requestParametersMergedFromBodyContent;
    }

    /**
     * For tests only: sets an override of whether the body content is used as
     * request parameters.
     *
     * @param newValue the override, or {@code null} for none.
     */
    public void setSpecialTestOnlyUseBodyContentAsRequestParameters(final Boolean newValue) {
        specialTestOnlyUseBodyContentAsRequestParameters = newValue;
    }

    /**
     * For tests only: returns the override of whether the body content is used
     * as request parameters.
     *
     * @return the override, or {@code null} for none.
     */
    public Boolean getSpecialTestOnlyUseBodyContentAsRequestParameters() {
        return specialTestOnlyUseBodyContentAsRequestParameters;
    }

    // Protocol, scheme and security

    /**
     * Sets the protocol name and version (e.g. "HTTP/1.1").
     *
     * @param newProtocol the protocol.
     */
    public void setProtocol(final String newProtocol) {
        protocol = newProtocol;
    }

    /**
     * Returns the protocol name and version ("HTTP/1.1" by default).
     *
     * @return the protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the scheme (e.g. "http").
     *
     * @param newScheme the scheme.
     */
    public void setScheme(final String newScheme) {
        scheme = newScheme;
    }

    /**
     * Returns the scheme ("http" by default).
     *
     * @return the scheme.
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * Sets whether the request was made over a secure channel.
     *
     * @param newSecure whether the request is secure.
     */
    public void setSecure(final boolean newSecure) {
        secure = newSecure;
    }

    /**
     * Returns whether the request was made over a secure channel
     * ({@code false} by default).
     *
     * @return whether the request is secure.
     */
    public boolean isSecure() {
        return secure;
    }

    // End-points

    /**
     * Sets the server end-point.
     *
     * @param newServerEndPoint the server end-point.
     * @throws NullArgumentException if {@code newServerEndPoint} is
     * {@code null}.
     */
    public void setServerEndPoint(final EndPoint newServerEndPoint) {
        serverEndPoint = checkEndPoint(newServerEndPoint, "newServerEndPoint");
    }

    /**
     * Returns the server end-point.
     *
     * @return the server end-point (never {@code null}).
     */
    public EndPoint getServerEndPoint() {
        return serverEndPoint;
    }

    /**
     * Sets the remote (client) end-point.
     *
     * @param newRemoteEndPoint the remote end-point.
     * @throws NullArgumentException if {@code newRemoteEndPoint} is
     * {@code null}.
     */
    public void setRemoteEndPoint(final EndPoint newRemoteEndPoint) {
        remoteEndPoint = checkEndPoint(newRemoteEndPoint, "newRemoteEndPoint");
    }

    /**
     * Returns the remote (client) end-point.
     *
     * @return the remote end-point (never {@code null}).
     */
    public EndPoint getRemoteEndPoint() {
        return remoteEndPoint;
    }

    /**
     * Sets the local end-point (the interface on which the request was
     * received).
     *
     * @param newLocalEndPoint the local end-point.
     * @throws NullArgumentException if {@code newLocalEndPoint} is
     * {@code null}.
     */
    public void setLocalEndPoint(final EndPoint newLocalEndPoint) {
        localEndPoint = checkEndPoint(newLocalEndPoint, "newLocalEndPoint");
    }

    /**
     * Returns the local end-point.
     *
     * @return the local end-point (never {@code null}).
     */
    public EndPoint getLocalEndPoint() {
        return localEndPoint;
    }

    // Locales

    /**
     * Sets the preferred locales, most preferred first.
     *
     * @param newLocales the locales (none for no preference).
     * @throws NullArgumentException if {@code newLocales} or any of its
     * elements is {@code null}.
     */
    public void setLocales(final Locale... newLocales) {
        if (newLocales == null) {
            final NullArgumentException e = new NullArgumentException("newLocales");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // All elements are checked before the field is assigned, so a rejected array leaves the
        // current locales as they were.
        for (final Locale locale : newLocales) {
            if (locale == null) {
                final NullArgumentException e = new NullArgumentException("newLocales");
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
        }
        // Cloned so that later changes to the caller's array do not reach this state.
        locales = newLocales.clone();
    }

    /**
     * Returns the preferred locales, most preferred first.
     *
     * @return a copy of the locales (empty by default).
     */
    public Locale[] getLocales() {
        return locales.clone();
    }

    /**
     * Sets the locale used when no locales are set.
     *
     * @param newDefaultLocale the default locale.
     * @throws NullArgumentException if {@code newDefaultLocale} is
     * {@code null}.
     */
    public void setDefaultLocale(final Locale newDefaultLocale) {
        if (newDefaultLocale == null) {
            final NullArgumentException e = new NullArgumentException("newDefaultLocale");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        defaultLocale = newDefaultLocale;
    }

    /**
     * Returns the locale used when no locales are set (the JVM's default
     * locale by default).
     *
     * @return the default locale.
     */
    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    // Relative URI

    /**
     * Returns the request's relative URI.
     *
     * @return the relative URI.
     */
    public ServletRequestRelativeURI getRelativeURI() {
        return relativeURI;
    }

    /**
     * Sets the {@link #getRelativeURI() relative URI} from a URL-encoded
     * container-relative path (e.g. "/context/servlet/info"). The path must
     * begin with the servlet context's URL-encoded context path; the rest is
     * split into servlet path and path info by the servlet context's servlet
     * mappings (or, for a servlet context that is not a mimic, is all path
     * info). An empty path sets the context path with an empty servlet path
     * and no path info.
     *
     * @param path the URL-encoded container-relative path.
     * @throws NullArgumentException if {@code path} is {@code null}.
     * @throws UnsupportedMimicStateOperationException if {@code path} is not
     * within the servlet context's context path.
     */
    public void setURIFromEncodedContainerRelativePath(final String path) {
        if (path == null) {
            final NullArgumentException e = new NullArgumentException("path");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        final String contextPath = getUrlEncodedContextPath(servletContext);
        // An empty path skips the context-path check entirely and sets the context path with an
        // empty servlet path and null path info.
        if (path.length() == 0) {
            relativeURI.copyFrom(new ServletRequestRelativeURI(contextPath, "", null));
            return;
        }

        final String adjustedContextPath =
                RelativePathUtilities.adjustContextPath(
                        contextPath);
        // The match must end at a path-segment boundary. With an adjusted context path of "/app",
        // both "/app" and "/app/x" pass, but "/apple" is rejected.
        if (!path.equals(adjustedContextPath)
                && !path.startsWith(adjustedContextPath + "/")) {
            final UnsupportedMimicStateOperationException e =
                    new UnsupportedMimicStateOperationException(MESSAGES.getMessage(
                            "REQUEST_PATH_OUTSIDE_CONTEXT_PATH", path, adjustedContextPath));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This strips the context path. For example, "/app/servlet/info" with "/app" gives
        // "/servlet/info", and "/app" alone gives "".
        final String contextRelativePath = path.substring(adjustedContextPath.length());
        if (servletContext instanceof ServletContextMimic) {
            final ServletRequestRelativeURI uri;
            try {
                // Splitting into servlet path and path info follows the mimic's servlet mappings.
                // An IllegalArgumentException from that split is rethrown as
                // UnsupportedMimicStateOperationException with the original as its cause.
                uri = new ServletRequestRelativeURI(
                        (ServletContextMimic) servletContext, contextRelativePath);
            } catch (IllegalArgumentException e) {
                LoggingUtilities.logCatch(e, Level.FINE);
                final UnsupportedMimicStateOperationException unsupportedException =
                        new UnsupportedMimicStateOperationException(MESSAGES.getMessage(
                                "REQUEST_PATH_NOT_MAPPABLE", path), e);
                LoggingUtilities.logThrow(unsupportedException, Level.FINE);
                throw unsupportedException;
            }
            // Assigned only after the URI is built without error, so a rejected path leaves the
            // current relative URI unchanged.
            relativeURI.copyFrom(uri);
        } else {
            // Without a mimic there are no mappings to consult, so the servlet path is empty and
            // the whole remainder is path info. An empty remainder gives null path info, not "".
            // The unadjusted context path is the one stored.
            relativeURI.copyFrom(new ServletRequestRelativeURI(contextPath, "",
                    (contextRelativePath.length() == 0) ? null : contextRelativePath));
        }
    }

    // Helpers

    /**
     * Returns the URL-encoded context path of a servlet context: from its
     * state for a mimic, otherwise its {@code getContextPath()}.
     *
     * @param context the servlet context.
     * @return the URL-encoded context path ("" if none).
     */
    private static String getUrlEncodedContextPath(final ServletContext context) {
        final ServletContextState contextState = ServletContextUtilities.getMimicState(context);
        final String contextPath = (contextState != null)
                ? contextState.getUrlEncodedContextPath()
                : context.getContextPath();
        // A null context path becomes "", so callers can concatenate and compare without null
        // checks.
        return (contextPath == null) ? "" : contextPath;
    }

    /**
     * Moves the {@link #contextPathListener} from a previous servlet context
     * (if a mimic) to the current one (if a mimic).
     *
     * @param previousServletContext the previous servlet context, or
     * {@code null} if none.
     */
    private void listenToContextPath(final ServletContext previousServletContext) {
        final ServletContextState previousState =
                ServletContextUtilities.getMimicState(previousServletContext);
        if (previousState != null) {
            // The listener is removed from the old context first, so that context's later path
            // changes no longer rewrite this URI. When old and new are the same mimic state, it is
            // removed and then added again, never registered twice.
            previousState.removeServletContextStateListener(contextPathListener);
        }
        final ServletContextState currentState =
                ServletContextUtilities.getMimicState(servletContext);
        if (currentState != null) {
            // Registered weakly; the listener stays reachable as long as this state does, through
            // its field.
            currentState.addWeakServletContextStateListener(contextPathListener);
        }
    }

    /**
     * Checks an end-point argument.
     *
     * @param endPoint the end-point.
     * @param argumentName the argument name.
     * @return the end-point.
     * @throws NullArgumentException if {@code endPoint} is {@code null}.
     */
    private static EndPoint checkEndPoint(final EndPoint endPoint, final String argumentName) {
        // Returning the argument lets each end-point setter check and assign in one statement. A
        // null argument leaves the field unchanged.
        if (endPoint == null) {
            final NullArgumentException e = new NullArgumentException(argumentName);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        return endPoint;
    }
}
