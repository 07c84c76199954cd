/*
 * Implements the pre-3.0 ServletRequest methods for a mimic request by reading and updating the
 * ServletRequestState held as the body's mimic state. Every ServletRequest method first calls
 * ensureRequestInitialized, which runs the request manager's initialization while the status is
 * NOT_YET_INITIALIZED. It then checks for a DESTROYED status and asks the ambiguity utilities
 * whether to ignore the call, returning a fallback such as null, -1, 0, false, an empty collection
 * or the default locale. Null, empty or blank names and paths are also passed through ambiguity
 * evaluation before the state is touched. The state's reading flags make getInputStream and
 * getReader exclusive of each other and stop setCharacterEncoding from taking effect once reading
 * has started. Attribute changes notify request attribute listeners from Servlet 2.4 on.
 */
package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.util.ArrayUtilities;
import com.solvadex.obcommon.util.EmptyEnumeration;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.compatibility.servlet.ServletRequestPre30;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.lifecycle.servlet.ServletRequestMimicManager;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.state.servlet.ServletRequestState;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.RequestParameters;
import com.solvadex.obmimic.substate.servlet.ServletContainerBehaviour;
import com.solvadex.obmimic.support.servlet.EndPoint;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.RelativeURIResolutionException;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.ServletRequestStatusEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

/**
 * The <tt>ServletRequest</tt> <em>body</em> (component implementing the behaviour) as it was <i>prior to</i> the
 * Servlet 3.0 API.
 */
public class ServletRequestBodyPre30 extends AbstractMimicBody<ServletRequestMimic, ServletRequestState> implements
        ServletRequestPre30 {
    
    /** Messages for log messages and exception messages. */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(ServletRequestBodyPre30.class);
    
    
    /* -------------------------------------------------------
     * Constructors.
     * ------------------------------------------------------- */
    
    /**
     * <p>Construct the body component for the specified mimic.</p>
     * 
     * <p>A new {@link ServletRequestState} will be <em>implicitly</em> created and set as the
     * body's mimic state.</p>
     * 
     * @param owningMimic the <tt>ServletRequestMimic</tt> that this body is being created for.
     */
    public ServletRequestBodyPre30(ServletRequestMimic owningMimic) {
        // Each body built this way gets a fresh state of its own, so nothing is shared with other
        // mimics unless the protected constructor is used.
        super(owningMimic, new ServletRequestState());
    }
    
    /**
     * <p>Construct the body component for the specified mimic, using the specified mimic state.</p>
     * 
     * <p>The specified mimic state is set as the body's mimic state.</p>
     * 
     * @param owningMimic the <tt>ServletRequestMimic</tt> that this body is being created for.
     * @param mimicState the <tt>ServletRequestState</tt> to use as the body's mimic state.
     */
    protected ServletRequestBodyPre30(ServletRequestMimic owningMimic, ServletRequestState mimicState) {
        // Lets a subclass or package code supply an existing or specialised state instead of a new
        // one.
        super(owningMimic, mimicState);
    }
    
    
    /* ----------------------------------------------------------------------
     * Implementation of ServletRequest methods (or methods they delegate to).
     * ---------------------------------------------------------------------- */
    
    @Override
    public Object getAttribute(String name) {
        // Every early exit returns null directly, so result is only assigned by the attribute
        // lookup at the end.
        Object result;
        
        // Identifies this call to the ambiguity framework as ServletRequest.getAttribute(String),
        // so the array must match that signature exactly.
        final Class<?>[] parameterTypes = { String.class };
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getAttribute", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            // The destroyed-request check only skips the call when the configured option is
            // IGNORE_CALL; otherwise the lookup carries on against the destroyed request's state.
            return null;
        }
        
        // A null result means the name needs no special handling; otherwise the returned ambiguity
        // is tagged with this method's identity and evaluated.
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletRequest.class, "getAttribute", parameterTypes);
            // Only two outcomes are allowed here: IGNORE_CALL returns null, and IGNORE_AMBIGUITY
            // carries on and looks the name up exactly as given.
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return null;
        }
        
        // contains is tested before get, so an absent name yields null without depending on how
        // get treats unknown names.
        if (getMimicState().getAttributes().contains(name)) {
            result = getMimicState().getAttributes().get(name);
        } else {
            result = null;
        }
        return result;
    }
    
    /**
     * Same initialize-then-lifecycle-check sequence as getAttribute, but with no argument, so the
     * identity uses an empty parameter-type array.
     */
    @Override
    public Enumeration<String> getAttributeNames() {
        Enumeration<String> result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getAttributeNames", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            // An ignored call on a destroyed request yields an empty enumeration rather than null,
            // so callers can still loop over the result without a null check.
            return new EmptyEnumeration<String>();
        }
        // The names are enumerated in whatever order the attribute store's getNames supplies them.
        result = Collections.enumeration(getMimicState().getAttributes().getNames());
        return result;
    }
    
    /**
     * Answers from two sources in the state, in priority order: an explicit encoding, then one
     * taken from the content type.
     */
    @Override
    public String getCharacterEncoding() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getCharacterEncoding", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        // The explicit character encoding, if any, takes precedence.
        result = getMimicState().getExplicitCharacterEncoding();
        if (result == null) {
            // Falls back to the content-type encoding only when no explicit encoding is set; if
            // neither is present the method returns null.
            result = getMimicState().getContentTypeCharacterEncoding();    
        }
        return result;
    }
    
    /**
     * Runs up to four guarded exits in a fixed order: destroyed request, late call before 2.5,
     * null argument, late call from 2.5. Only after these does it validate the encoding and
     * possibly store it.
     */
    @Override
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        final Class<?>[] parameterTypes = { String.class };
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if (getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED) {
            // The lifecycle ambiguity is built by hand with discriminator 1 so it can be told
            // apart from the late-call ambiguity below, which shares the same method identity but
            // uses discriminator 2.
            ApiAmbiguity ambiguity = new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(ServletRequest.class, "setCharacterEncoding", parameterTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return;
        }
        
        // The encoding may be changed only until request parameters have been accessed or
        // character reading has begun. For example, after getReader has set the
        // reading-character-content flag, canSet is false.
        final boolean canSet = !getMimicState().isRequestParametersAlreadyAccessed() && !getMimicState().isReadingCharacterContent();
        
        // Handle object lifecycle ambiguities.
        if (!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5) && !canSet) {
            ApiAmbiguity ambiguity = new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(ServletRequest.class, "setCharacterEncoding", parameterTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return;
        }
        
        // If a null encoding is not ignored, it later skips the charset check and is stored when
        // canSet is true. That clears the explicit encoding, so getCharacterEncoding falls back to
        // the content-type encoding.
        if ((encoding == null) && (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(ServletRequest.class, "setCharacterEncoding", parameterTypes) ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }
        
        // From Servlet 2.5 the call is silently ignored once the encoding can no longer be set.
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_5) && !canSet)
            return;
        
        // Check that 'encoding' is a valid and supported character encoding.
        if (encoding != null && !IOUtilities.isValidAndSupportedCharset(encoding)) {
            // The message includes the rejected name, and the exception is logged at FINE before
            // being thrown to the caller.
            final String message = MESSAGES.getMessage("SERVLET_REQUEST_SET_CHARACTER_ENCODING_UNSUPPORTED", encoding);
            final UnsupportedEncodingException exception = new UnsupportedEncodingException(message);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        // canSet can only be false here before 2.5, when a late-call ambiguity chose to proceed.
        // In that case the encoding is still validated and may throw, but it is not stored.
        if (canSet) {
            getMimicState().setExplicitCharacterEncoding(encoding);
        }
    }
    
    /**
     * The state holds the length as a nullable Integer, which this method maps onto the
     * int-returning API.
     */
    @Override
    public int getContentLength() {
        int result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getContentLength", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return -1;
        }
        
        final Integer contentLength = getMimicState().getContentLength();
        // A missing length becomes -1, the API's value for an unknown length. A stored 42 is
        // unboxed and returned as 42.
        result = (contentLength == null) ? -1 : contentLength;
        return result;
    }
    
    @Override
    public String getContentType() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getContentType", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        // Returns the state's content-type value from getContentTypeMimeType as is, with no
        // separate handling for a null value.
        result = getMimicState().getContentTypeMimeType();
        return result;
    }
    
    /**
     * Two lifecycle ambiguities (destroyed, and parameters already merged from body content) come
     * before the reader-exclusivity check and the forced-exception check.
     */
    @Override
    public ServletInputStream getInputStream() throws IOException {
        ServletInputStream result;
        
        final Class<?>[] parameterTypes = new Class<?>[0];
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // The binary-reading flag is set before any check, so even a call that is ignored or that
        // throws marks binary reading. Any later getReader call will then throw
        // IllegalStateException.
        getMimicState().setReadingBinaryContent(true);
        
        // Handle object lifecycle ambiguities.
        if (getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED) {
            ApiAmbiguity ambiguity = new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(ServletRequest.class, "getInputStream", parameterTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return null;
        }
        
        // Handle object lifecycle ambiguities.
        if (getMimicState().isRequestParametersMergedFromBodyContent()) {
            ApiAmbiguity ambiguity = new ObjectLifecycleAmbiguity();
            ambiguity.setIdentity(ServletRequest.class, "getInputStream", parameterTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return null;
        }
        
        // A stream may not be handed out after getReader has set the character-reading flag; the
        // exception is logged at FINE and thrown.
        if (getMimicState().isReadingCharacterContent()) {
            final IllegalStateException exception = new IllegalStateException(MESSAGES.getMessage("GET_READER_ALREADY_CALLED"));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        // When the state says an exception is required, an IOException naming the owning mimic is
        // thrown instead of returning the stream. This happens only after the exclusivity check
        // has passed.
        if (getMimicState().isExceptionRequired()) {
            final IOException exception = new IOException(MESSAGES.getMessage("REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        result = getMimicState().getInputStream();
        return result;
    }
    
    /**
     * Readies the request parameters before the destroyed check, so even a call that ends up
     * ignored has prepared them.
     */
    @Override
    public String getParameter(String name) {
        String result;
        
        final Class<?>[] parameterTypes = { String.class };
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        // Must run before getRequestParameters below so the parameter set is complete when it is
        // read.
        getMimicState().ensureRequestParametersReady();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getParameter", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletRequest.class, "getParameter", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return null;
        }
        
        final RequestParameters parameters = getMimicState().getRequestParameters();
        if (parameters.contains(name)) {
            String[] values = parameters.get(name);
            // Only the first value is returned: stored values {"a", "b"} give "a". This relies on
            // every stored name having at least one value.
            result = values[0];
        } else {
            result = null;
        }
        return result;
    }
    
    /**
     * Also readies parameters before the destroyed check; an ignored call yields an empty
     * enumeration instead of null.
     */
    @Override
    public Enumeration<String> getParameterNames() {
        Enumeration<String> result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        getMimicState().ensureRequestParametersReady();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getParameterNames", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return new EmptyEnumeration<String>();
        }
        result = Collections.enumeration(getMimicState().getRequestParameters().getNames());
        return result;
    }
    
    @Override
    public String[] getParameterValues(String name) {
        String[] result;
        final Class<?>[] parameterTypes = { String.class };
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        getMimicState().ensureRequestParametersReady();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getParameterValues", parameterTypes) == ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletRequest.class, "getParameterValues", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return null;
        }
        
        final RequestParameters parameters = getMimicState().getRequestParameters();
        // An absent name gives null; otherwise the whole array held for the name is returned.
        result = parameters.contains(name) ? parameters.get(name) : null;
        return result;
    }
    
    /**
     * Builds a fresh map from the state's parameters and returns it wrapped as unmodifiable.
     */
    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        getMimicState().ensureRequestParametersReady();
        
        // Handle object lifecycle ambiguities.
        final Map<String, String[]> emptyParameterMap = new HashMap<String, String[]>();
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getParameterMap", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return Collections.unmodifiableMap(emptyParameterMap);
        }
        
        // Each parameter name is copied into a new HashMap. The unmodifiable wrapper blocks adding
        // or removing entries, but not writes into the value arrays themselves.
        final Map<String, String[]> parameterMap = new HashMap<String, String[]>();
        final RequestParameters parameters = getMimicState().getRequestParameters();
        for (String name : parameters.getNames()) {
            parameterMap.put(name, parameters.get(name));
        }
        result = Collections.unmodifiableMap(parameterMap);
        return result;
    }
    
    @Override
    public String getProtocol() {
        // Returns the protocol string stored in the state without checking it.
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getProtocol", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        result = getMimicState().getProtocol();
        return result;
    }
    
    @Override
    public String getScheme() {
        // The scheme comes straight from the state and is not derived from the server end point or
        // the secure flag.
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getScheme", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        result = getMimicState().getScheme();
        return result;
    }
    
    @Override
    public String getServerName() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getServerName", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        final EndPoint serverEndPoint = getMimicState().getServerEndPoint();
        // The host name is preferred; when the server end point has none, its address is returned
        // instead, so the result is null only if both are null.
        if (serverEndPoint.getHostName() == null) {
            result = serverEndPoint.getAddress();
        } else {
            result = serverEndPoint.getHostName();
        }
        return result;
    }
    
    @Override
    public int getServerPort() {
        int result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getServerPort", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return 0;
        }
        
        final Integer serverPort = getMimicState().getServerEndPoint().getPort();
        // A missing server port becomes 0, which is also what an ignored call on a destroyed
        // request returns.
        result = (serverPort == null) ? 0 : serverPort;
        return result;
    }
    
    /**
     * Mirrors getInputStream: it flags character reading, checks lifecycle and exclusivity, lazily
     * creates the reader, then applies any required exception.
     */
    @Override
    public BufferedReader getReader() throws IOException {
        BufferedReader result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Set before any check, so even an ignored or failing call stops a later getInputStream
        // and makes setCharacterEncoding unable to set the encoding.
        getMimicState().setReadingCharacterContent(true);
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getReader", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        if (getMimicState().isReadingBinaryContent()) {
            final IllegalStateException exception = new IllegalStateException(MESSAGES.getMessage("GET_INPUT_STREAM_ALREADY_CALLED"));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        
        // The reader is created only once and reused on later calls. Because this runs before the
        // required-exception check, a call that throws still leaves a reader in the state.
        if (getMimicState().getReader() == null)
            getMimicState().createReader();
        
        if (getMimicState().isExceptionRequired()) {
            final IOException exception = new IOException(MESSAGES.getMessage("REQUIRED_IO_EXCEPTION", getOwningMimic()));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        
        result = getMimicState().getReader();
        return result;
    }
    
    @Override
    public String getRemoteAddr() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getRemoteAddr", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        // Only the address is returned here; unlike getRemoteHost there is no host-name fallback.
        result = getMimicState().getRemoteEndPoint().getAddress();
        return result;
    }
    
    @Override
    public String getRemoteHost() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getRemoteHost", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        final EndPoint remoteEndPoint = getMimicState().getRemoteEndPoint();
        // Same preference as getServerName: the host name if present, otherwise the remote
        // address.
        if (remoteEndPoint.getHostName() == null) {
            result = remoteEndPoint.getAddress();
        } else {
            result = remoteEndPoint.getHostName();
        }
        return result;
    }
    
    /**
     * Stores or removes an attribute (a null value means removal), then from Servlet 2.4 tells
     * each registered listener whether the attribute was added, replaced or removed.
     */
    @Override
    public void setAttribute(String name, Object object) {
        final Class<?>[] parameterTypes = { String.class, Object.class };
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if (getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "setAttribute", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }
        
        // Handle null, empty or blank name ambiguities.
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletRequest.class, "setAttribute", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return;
        }
        
        final ServletRequestState mimicState = getMimicState();
        final Attributes attributes = mimicState.getAttributes();
        
        // Passing null for a name that is not present would remove nothing, so it is reported as a
        // not-found ambiguity; if not ignored, the removal below runs as a no-op.
        if ((object == null) && !attributes.contains(name)) {
            if (ApiAmbiguityUtilities.evaluateNotFoundAmbiguity(ServletRequest.class, "setAttribute", parameterTypes, name) ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return;
            }
        }
        
        // Presence and old value are captured before the store is changed, because the events sent
        // below depend on the state before the change.
        final boolean wasContained = attributes.contains(name);
        final Object previousValue = attributes.get(name);
        // A null value removes the attribute rather than storing null, so contains is false for it
        // afterwards.
        if (object == null)
            attributes.remove(name);
        else
            attributes.set(name, object);
        
        // Request attribute listeners did not exist before Servlet 2.4, so for earlier versions
        // the store is changed but no events are sent.
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)) {
            // The existing-value event carries the old value and is used for both removal and
            // replacement; the replacement-value event carries the new value and is used only for
            // addition.
            final ServletRequestAttributeEvent existingValueEvent = new ServletRequestAttributeEvent(
                    mimicState.getServletContext(), getOwningMimic(), name, previousValue);
            final ServletRequestAttributeEvent replacementValueEvent = new ServletRequestAttributeEvent(
                    mimicState.getServletContext(), getOwningMimic(), name, object);
            final List<ServletRequestAttributeListener> servletRequestAttributeListeners = mimicState.getAllRequestAttributeListeners();
            
            if (object == null) {
                // Removing a name that was not present notifies no one.
                if (wasContained) {
                    for (final ServletRequestAttributeListener listener : servletRequestAttributeListeners) {
                        listener.attributeRemoved(existingValueEvent);
                    }
                }
            } else {
                // Listeners are notified of a change, or always if the container behaviour says so.
                final boolean hasChanged = !wasContained || !(object == previousValue);
                final ServletContainerBehaviour behaviour = ServletContextUtilities.getBehaviour(getMimicState().getServletContext());
                // With no container behaviour configured for the servlet context, unchanged values
                // produce no notification.
                final boolean isAlwaysNotify = (behaviour != null) ? behaviour.getNotifyAttributeListenersIfUnchanged() : false;
                if (hasChanged || isAlwaysNotify) {
                    for (final ServletRequestAttributeListener listener : servletRequestAttributeListeners) {
                        // The choice of event is made by earlier presence: a previously present
                        // name gets attributeReplaced with the old value, and a new name gets
                        // attributeAdded with the new value.
                        if (wasContained) {
                            listener.attributeReplaced(existingValueEvent);
                        } else {
                            listener.attributeAdded(replacementValueEvent);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Unlike setAttribute, removing an absent name raises no not-found ambiguity; it simply
     * changes nothing and notifies no one.
     */
    @Override
    public void removeAttribute(String name) {
        final Class<?>[] parameterTypes = { String.class };
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if (getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "removeAttribute", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return;
        }
        
        // Handle null, empty or blank name ambiguities.
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletRequest.class, "removeAttribute", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return;
        }
        
        final ServletRequestState mimicState = getMimicState();
        final Attributes attributes = mimicState.getAttributes();
        
        final boolean wasContained = attributes.contains(name);
        final Object previousValue = attributes.get(name);
        // Remove is called even when the name is absent; the presence captured above is what
        // decides whether any event is sent.
        attributes.remove(name);
        
        if (ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4)) {
            // Listeners hear attributeRemoved only from Servlet 2.4 on, and only if the name was
            // present, with the old value in the event.
            if (wasContained) {
                final ServletRequestAttributeEvent existingValueEvent = new ServletRequestAttributeEvent(
                        mimicState.getServletContext(), getOwningMimic(), name, previousValue);
                final List<ServletRequestAttributeListener> servletRequestAttributeListeners = mimicState.getAllRequestAttributeListeners();
                
                for (final ServletRequestAttributeListener listener : servletRequestAttributeListeners) {
                    listener.attributeRemoved(existingValueEvent);
                }
            }
        }
    }
    
    @Override
    public Locale getLocale() {
        Locale result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // The default locale is read before the lifecycle check so the ignored case can return it
        // instead of null.
        final Locale defaultLocale = getMimicState().getDefaultLocale();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getLocale", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return defaultLocale;
        }
        
        final Locale[] locales = getMimicState().getLocales();
        // The first of the request's locales is the preferred one; with no locales the default
        // locale is returned, so the result is not replaced by null.
        result = (locales.length > 0) ? locales[0] : defaultLocale;
        return result;
    }
    
    @Override
    public Enumeration<Locale> getLocales() {
        Enumeration<Locale> result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        final Locale defaultLocale = getMimicState().getDefaultLocale();
        // A one-element enumeration of the default locale serves both the ignored destroyed case
        // and the case of a request with no locales.
        final Enumeration<Locale> defaultLocaleEnumeration = ArrayUtilities.enumeration(new Locale[] {defaultLocale});
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getLocales", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return defaultLocaleEnumeration;
        }
        
        final Locale[] locales = getMimicState().getLocales();
        // With locales [fr, en] the enumeration yields fr then en; with none it yields only the
        // default locale.
        result = (locales.length > 0) ? ArrayUtilities.enumeration(locales) : defaultLocaleEnumeration;
        return result;
    }
    
    @Override
    public boolean isSecure() {
        boolean result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "isSecure", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return false;
        }
        
        // Returns the secure flag stored in the state as is, independent of the scheme.
        result = getMimicState().isSecure();
        return result;
    }
    
    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        RequestDispatcher result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        final Class<?>[] parameterTypes = { String.class };
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getRequestDispatcher", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        String checkedPath = path;
        if (checkedPath == null) {
            if (ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(ServletRequest.class, "getRequestDispatcher", parameterTypes) ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
            // A null path that is not ignored is carried on as the empty string, so the resolution
            // below never receives null.
            checkedPath = "";
        } else {
            // A fragment in 'path' is an ambiguity; unless the call is ignored, the fragment is removed.
            final int fragmentIndex = checkedPath.indexOf('#');
            if (fragmentIndex >= 0) {
                if (ApiAmbiguityUtilities.evaluateInvalidArgumentValueAmbiguity(ServletRequest.class, "getRequestDispatcher", parameterTypes,
                        checkedPath) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return null;
                }
                // A path such as "page.jsp#top" is cut to "page.jsp" at the first '#'.
                checkedPath = checkedPath.substring(0, fragmentIndex);
            }
            
            // This is also reached when only a fragment was given: "#top" becomes "" and raises
            // the empty-string ambiguity. If that is not ignored, "" is resolved as is.
            if (checkedPath.length() == 0) {
                if (ApiAmbiguityUtilities.evaluateEmptyStringArgumentAmbiguity(ServletRequest.class, "getRequestDispatcher", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return null;
                }
            } else {
                // A non-empty string that the utility still calls empty-or-blank is blank, for
                // example "   ". If not ignored, it is replaced by "" so whitespace never reaches
                // resolution.
                if (StringUtilities.isEmptyOrBlank(checkedPath)) {
                    if (ApiAmbiguityUtilities.evaluateBlankStringArgumentAmbiguity(ServletRequest.class, "getRequestDispatcher", parameterTypes) ==
                            ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        return null;
                    }
                    checkedPath = "";
                }
            }
        }
        
        // Calculate and return the dispatcher for the specified resource.
        final String relativeURI = getMimicState().getRelativeURI().getAsContextRelativeURI();
        
        String resolvedPath;
        try {
            resolvedPath = RelativePathUtilities.resolveRelativeURIPath(relativeURI, checkedPath);
        } catch (final RelativeURIResolutionException exception) {
            // The failure is logged at FINE and handled as an ambiguity rather than passed on to
            // the caller.
            LoggingUtilities.logCatch(exception, Level.FINE);
            
            // An unresolvable relative path is an ambiguity; unless the call is ignored, the path is
            // adjusted relative to the request's URI.
            if (ApiAmbiguityUtilities.evaluateUnresolvableRelativeURIAmbiguity(ServletRequest.class, "getRequestDispatcher",
                    parameterTypes, relativeURI, checkedPath) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
            
            // The fallback joins the base and the path around "/../" before adjustment. With base
            // "/a/b" and path "c", the string passed in is "/a/b/../c".
            resolvedPath = RelativePathUtilities.adjustRelativePath(relativeURI + "/../" + checkedPath);
        }
        
        // The servlet context builds the dispatcher, so how it treats an empty or unknown resolved
        // path is decided there.
        result = getMimicState().getServletContext().getRequestDispatcher(resolvedPath);
        return result;
    }
    
    /* ----------------------------------------------------------------
     * Implementation of ServletRequest methods (Deprecated in 2.1)
     * ---------------------------------------------------------------- */
    
    @Override
    @com.solvadex.obmimic.annotation.Deprecated(
            api = ApiEnum.SERVLET,
            since = "2.1"
    )
    public String getRealPath(String path) {
        // Validates the path through the null/empty/blank ambiguity and then a relative-path
        // check, before delegating to the servlet context.
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        final Class<?>[] parameterTypes = { String.class };
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getRealPath", parameterTypes) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        final ApiAmbiguity nullEmptyOrBlankStringAmbiguity = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(path);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(ServletRequest.class, "getRealPath", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL, ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
                return null;
        }
        
        // The relative-path check runs only when no null, empty or blank ambiguity was found, so a
        // blank path allowed through above is not reported a second time as invalid.
        if ((nullEmptyOrBlankStringAmbiguity == null) && !RelativePathUtilities.isValidRelativePath(path)) {
            if (ApiAmbiguityUtilities.evaluateInvalidRelativePathAmbiguity(ServletRequest.class, "getRealPath", parameterTypes, path) ==
                    ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return null;
            }
        }
        
        // The path is passed to the servlet context unchanged, including a null, empty or invalid
        // one that an ambiguity chose to let through.
        result = getMimicState().getServletContext().getRealPath(path);
        return result;
    }
    
    /* ----------------------------------------------
     * Implementation of ServletRequest methods (Added in 2.4)
     * ---------------------------------------------- */
    
    @Override
    @Since(
            api = ApiEnum.SERVLET,
            since = "2.4"
    )
    public int getRemotePort() {
        int result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getRemotePort", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return 0;
        }
        
        final Integer remotePort = getMimicState().getRemoteEndPoint().getPort();
        // A missing remote port becomes 0, the same value an ignored call on a destroyed request
        // returns.
        result = (remotePort == null) ? 0 : remotePort;
        return result;
    }
    
    @Override
    @Since(
            api = ApiEnum.SERVLET,
            since = "2.4"
    )
    public String getLocalName() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getLocalName", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        // Returns only the local end point's host name, with no fallback to its address, so it can
        // be null even when an address is set.
        result = getMimicState().getLocalEndPoint().getHostName();
        return result;
    }
    
    @Override
    @Since(
            api = ApiEnum.SERVLET,
            since = "2.4"
    )
    public String getLocalAddr() {
        String result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getLocalAddr", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return null;
        }
        
        // Returns the local end point's address as stored, with no host-name fallback.
        result = getMimicState().getLocalEndPoint().getAddress();
        return result;
    }
    
    @Override
    @Since(
            api = ApiEnum.SERVLET,
            since = "2.4"
    )
    public int getLocalPort() {
        int result;
        
        // Ensure that the request is initialized.
        ensureRequestInitialized();
        
        // Handle object lifecycle ambiguities.
        if ((getMimicState().getStatus() == ServletRequestStatusEnum.DESTROYED)
                && (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(ServletRequest.class, "getLocalPort", new Class<?>[0]) ==
                        ApiAmbiguityOptionEnum.IGNORE_CALL)) {
            return 0;
        }
        
        final Integer localPort = getMimicState().getLocalEndPoint().getPort();
        // A missing local port becomes 0, matching the ignored destroyed-request result.
        result = (localPort == null) ? 0 : localPort;
        return result;
    }
    
    /* -------------------------------------------------------
     * Helper methods.
     * ------------------------------------------------------- */
    
    /**
     * Ensure that the request is initialized.
     */
    protected void ensureRequestInitialized() {
        // Only a NOT_YET_INITIALIZED request is initialized; a DESTROYED or already-initialized
        // request is left as it is. A new manager bound to the owning mimic is created for each
        // initialization.
        if (getMimicState().getStatus() == ServletRequestStatusEnum.NOT_YET_INITIALIZED) {
            final ServletRequestMimicManager requestManager = new ServletRequestMimicManager(getOwningMimic());
            requestManager.initializeRequest();
        }
    }
    
}
