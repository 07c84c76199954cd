package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.CharacterGroups;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.net.URIUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.BlankStringArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.EmptyStringArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.InvalidArgumentValueAmbiguity;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.base.UndeclaredApiException;
import com.solvadex.obmimic.body.servlet.ServletResponseBodyPre30;
import com.solvadex.obmimic.compatibility.servlet.http.HttpServletResponsePre30;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.mimic.servlet.ServletOutputStreamMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletResponseState;
import com.solvadex.obmimic.substate.servlet.ServletContainerBehaviour;
import com.solvadex.obmimic.support.servlet.ErrorDispatcher;
import com.solvadex.obmimic.support.servlet.ErrorDispatcherFactory;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.RelativeURIResolutionException;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.ServletResponseStatusEnum;
import com.solvadex.obmimic.support.servlet.http.HttpDateFormats;
import com.solvadex.obmimic.support.servlet.http.HttpHeader;
import com.solvadex.obmimic.support.servlet.http.HttpStatusCodeUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The body of the {@link HttpServletResponsePre30} interface.
 * <p>
 * This class implements the methods of the
 * {@link javax.servlet.http.HttpServletResponse HttpServletResponse}
 * interface and of the
 * {@link com.solvadex.obmimic.compatibility.servlet.http.HttpServletResponsePre30 HttpServletResponsePre30}
 * interface, and overrides some methods of the
 * {@link ServletResponseBodyPre30 superclass}.
 * 
 * @see HttpServletResponseMimic
 */
public class HttpServletResponseBodyPre30
    extends ServletResponseBodyPre30
    implements HttpServletResponsePre30 {
    
    /**
     * Messages for the exceptions below are looked up by key from this class's resource bundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                HttpServletResponseBodyPre30.class);
    
    /**
     * Constructs a new HttpServletResponseBodyPre30 instance for an
     * HttpServletResponseMimic instance and with a new
     * HttpServletResponseState instance.
     * 
     * @param owningMimic the HttpServletResponseMimic instance that will
     *                    own this instance.
     */
    public HttpServletResponseBodyPre30(
            final HttpServletResponseMimic owningMimic) {
        // Each mimic made this way gets its own new state, so nothing is shared with other
        // responses.
        super(owningMimic, new HttpServletResponseState());
    }
    
    /**
     * Constructs a new HttpServletResponseBodyPre30 instance for an
     * HttpServletResponseMimic instance and with an existing
     * HttpServletResponseState instance.
     * 
     * @param owningMimic the HttpServletResponseMimic instance that will
     *                    own this instance.
     * @param mimicState the existing
     *                   HttpServletResponseState instance.
     */
    protected HttpServletResponseBodyPre30(
               final HttpServletResponseMimic owningMimic,
               final HttpServletResponseState mimicState) {
        // The given state is used directly, so any other holder of it sees the changes made
        // through this body.
        super(owningMimic, mimicState);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This overriding method covariantly returns the
     * {@link HttpServletResponseMimic} type.
     * </p>
     */
    @Override
    public HttpServletResponseMimic getOwningMimic() {
        // The cast holds because both constructors accept only an HttpServletResponseMimic as
        // owner.
        return (HttpServletResponseMimic) super.getOwningMimic();
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This overriding method covariantly returns the
     * {@link HttpServletResponseState} type.
     * </p>
     */
    @Override
    public HttpServletResponseState getMimicState() {
        // The cast holds because both constructors accept only an HttpServletResponseState.
        return (HttpServletResponseState) super.getMimicState();
    }
    
    /** {@inheritDoc} */
    public void addCookie(final Cookie cookie) {
        Class<?>[] parameterTypes = new Class<?>[] { Cookie.class };
        
        // Every public method first makes sure the response state is initialized, so the lifecycle
        // and commit checks below read set-up state.
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        if (this.getMimicState().getStatus() == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addCookie", parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for calls on a committed response.
        if (this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addCookie", parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for null argument.
        if (cookie == null) {
            ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
                                      HttpServletResponse.class, "addCookie",
                                      parameterTypes);
            return; // method has nothing to do, so stop now.
        }
        
        // Add the cookie to the mimic's list of cookies.
        this.getMimicState().getCookies().add(cookie);
    }
    
    /** {@inheritDoc} */
    public boolean containsHeader(final String name) {
        Class<?>[] parameterTypes = new Class<?>[] { String.class };
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpServletResponse.class, "containsHeader", parameterTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return false; // method has nothing to do, so stop now.
        }
        
        // Check for a null, empty or blank argument.
        ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                     = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                 /* string = */ name);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                HttpServletResponse.class,
                                                "containsHeader",
                                                parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return false; // method has nothing to do, so stop now.
        }
        
        // Check for an invalid name argument.
        if (name != null // null is handled separately.
            && !StringUtilities.isEmptyOrBlank(name) // handled separately.
            && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                              = new InvalidArgumentValueAmbiguity();
                invalidArgumentValueAmbiguity.setIdentity(
                                                  HttpServletResponse.class,
                                                  "containsHeader",
                                                  parameterTypes);
                invalidArgumentValueAmbiguity.setValue(name);
                invalidArgumentValueAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (invalidArgumentValueAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return false; // method has nothing to do, so stop now.
                }
        }
        
        // Check whether the response contains a header with the given name.
        if (name != null) { // don't check for isEmptyOrBlank.
            return this.getMimicState().getHeaders().contains(name);
        }
        else {
            return false;
        }
    }
    
    /** {@inheritDoc} */
    public String encodeURL(final String url) {
        Class<?>[] parameterTypes = new Class<?>[] { String.class }; // "url".
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpServletResponse.class, "encodeURL", parameterTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return url; // method has nothing to do, so stop now.
        }
        
        // Encoding works on urlToEncode so that a null url can be replaced by an empty string,
        // while early returns hand back the caller's original url, which may be null.
        String urlToEncode = url; // for use below.
        if (url != null && !StringUtilities.isEmptyOrBlank(url)) { // non-empty
            // Check for an invalid URL.
            try {
                // The URI is built only to test the syntax, and parse failures are logged at FINE
                // because they are reported through the ambiguity.
                new URI(url);
            }
            catch (final URISyntaxException use) {
                LoggingUtilities.logCatch(use, Level.FINE);
                if (ApiAmbiguityUtilities.evaluateInvalidURIStringAmbiguity(
                        HttpServletResponse.class, "encodeURL", parameterTypes,
                        url) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return url; // method has nothing to do, so stop now.
                }
            }
        }
        else { // null, empty or blank string.
            // This branch is reached only for null, empty or blank urls, so the returned ambiguity
            // is never null here and is used without a check.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ url);
            nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                HttpServletResponse.class,
                                                "encodeURL", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return url; // method has nothing to do, so stop now.
            }
            // Otherwise continue with an empty string in place of null.
            if (url == null) {
                urlToEncode = "";
            }
        }
        
        // Check for a session ID already present in the URL.
        if (urlToEncode.contains(";jsessionid=")
            && ApiAmbiguityUtilities.evaluateInvalidArgumentValueAmbiguity(
                    HttpServletResponse.class, "encodeURL", parameterTypes,
                    urlToEncode)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
            return urlToEncode;
        }
        
        // Encode the URL to include the session ID, where applicable.
        return this.getMimicState().encodeURL(urlToEncode);
    }
    
    /** {@inheritDoc} */
    public String encodeRedirectURL(final String url) {
        Class<?>[] parameterTypes = new Class<?>[] { String.class }; // "url".
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpServletResponse.class, "encodeRedirectURL",
                    parameterTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return url; // method has nothing to do, so stop now.
        }
        
        String urlToEncode = url; // for use below.
        if (url != null && !StringUtilities.isEmptyOrBlank(url)) { // non-empty
            // Check for an invalid URL.
            try {
                new URI(url);
            }
            catch (final URISyntaxException use) {
                LoggingUtilities.logCatch(use, Level.FINE);
                if (ApiAmbiguityUtilities.evaluateInvalidURIStringAmbiguity(
                        HttpServletResponse.class, "encodeRedirectURL",
                        parameterTypes, url)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return url; // method has nothing to do, so stop now.
                }
            }
        }
        else { // null, empty or blank string.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ url);
            nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                HttpServletResponse.class,
                                                "encodeRedirectURL",
                                                parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return url; // method has nothing to do, so stop now.
            }
            // Otherwise continue with an empty string in place of null.
            if (url == null) {
                urlToEncode = "";
            }
        }
        
        // Check for a session ID already present in the URL.
        if (urlToEncode.contains(";jsessionid=")
            && ApiAmbiguityUtilities.evaluateInvalidArgumentValueAmbiguity(
                    HttpServletResponse.class, "encodeRedirectURL",
                    parameterTypes, urlToEncode)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
            return urlToEncode;
        }
        
        // Encode the URL to include the session ID, where applicable.
        return this.getMimicState().encodeRedirectURL(urlToEncode);
    }
    
    /** {@inheritDoc} */
    @com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET,
                                                 since = "2.1")
    public String encodeUrl(final String url) {
        Class<?>[] parameterTypes = new Class<?>[] { String.class }; // "url".
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpServletResponse.class, "encodeUrl", parameterTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return url; // method has nothing to do, so stop now.
        }
        
        String urlToEncode = url; // for use below.
        if (url != null && !StringUtilities.isEmptyOrBlank(url)) { // non-empty
            // Check for an invalid URL.
            try {
                new URI(url);
            }
            catch (final URISyntaxException use) {
                LoggingUtilities.logCatch(use, Level.FINE);
                if (ApiAmbiguityUtilities.evaluateInvalidURIStringAmbiguity(
                        HttpServletResponse.class, "encodeUrl", parameterTypes,
                        url) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return url; // method has nothing to do, so stop now.
                }
            }
        }
        else { // null, empty or blank string.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ url);
            nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                HttpServletResponse.class,
                                                "encodeUrl", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return url; // method has nothing to do, so stop now.
            }
            // Otherwise continue with an empty string in place of null.
            if (url == null) {
                urlToEncode = "";
            }
        }
        
        // Check for a session ID already present in the URL.
        if (urlToEncode.contains(";jsessionid=")
            && ApiAmbiguityUtilities.evaluateInvalidArgumentValueAmbiguity(
                    HttpServletResponse.class, "encodeUrl", parameterTypes,
                    urlToEncode)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
            return urlToEncode;
        }
        
        // Encode the URL to include the session ID, where applicable.
        return this.getMimicState().encodeURL(urlToEncode);
    }
    
    /** {@inheritDoc} */
    @com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET,
                                                 since = "2.1")
    public String encodeRedirectUrl(final String url) {
        Class<?>[] parameterTypes = new Class<?>[] { String.class }; // "url".
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpServletResponse.class, "encodeRedirectUrl", parameterTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return url; // method has nothing to do, so stop now.
        }
        
        String urlToEncode = url; // for use below.
        if (url != null && !StringUtilities.isEmptyOrBlank(url)) { // non-empty
            // Check for an invalid URL.
            try {
                new URI(url);
            }
            catch (final URISyntaxException use) {
                LoggingUtilities.logCatch(use, Level.FINE);
                if (ApiAmbiguityUtilities.evaluateInvalidURIStringAmbiguity(
                        HttpServletResponse.class, "encodeRedirectUrl",
                        parameterTypes, url)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return url; // method has nothing to do, so stop now.
                }
            }
        }
        else { // null, empty or blank string.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ url);
            nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                HttpServletResponse.class,
                                                "encodeRedirectUrl",
                                                parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return url; // method has nothing to do, so stop now.
            }
            // Otherwise continue with an empty string in place of null.
            if (url == null) {
                urlToEncode = "";
            }
        }
        
        // Check for a session ID already present in the URL.
        if (urlToEncode.contains(";jsessionid=")
            && ApiAmbiguityUtilities.evaluateInvalidArgumentValueAmbiguity(
                    HttpServletResponse.class, "encodeRedirectUrl",
                    parameterTypes, urlToEncode)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
            return urlToEncode;
        }
        
        // Encode the URL to include the session ID, where applicable.
        return this.getMimicState().encodeRedirectURL(urlToEncode); 
    }
    
    /** {@inheritDoc} */
    public void sendError(final int sc, final String msg) throws IOException {
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "sendError",
                    new Class<?>[] { int.class, String.class });
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return; // method has nothing to do, so stop now.
        }
        
        // Check for an invalid error code value.
        if (!HttpStatusCodeUtilities.isValidErrorCode(sc)) {
            InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                              = new InvalidArgumentValueAmbiguity();
            invalidArgumentValueAmbiguity.setIdentity(
                                              HttpServletResponse.class,
                                              "sendError",
                                              new Class<?>[] { int.class, String.class });
            invalidArgumentValueAmbiguity.setValue(sc);
            invalidArgumentValueAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (invalidArgumentValueAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for a null message argument.
        if (msg == null) {
            NullArgumentAmbiguity nullArgumentAmbiguity
                                  = new NullArgumentAmbiguity();
            nullArgumentAmbiguity.setIdentity(HttpServletResponse.class,
                                              "sendError",
                                              new Class<?>[] { int.class, String.class });
            nullArgumentAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullArgumentAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for an empty message argument.
        if (msg != null && msg.length() < 1) { // null handled separately.
            EmptyStringArgumentAmbiguity emptyStringArgumentAmbiguity
                                         = new EmptyStringArgumentAmbiguity();
            emptyStringArgumentAmbiguity.setIdentity(HttpServletResponse.class,
                                                     "sendError",
                                                     new Class<?>[] { int.class, String.class });
            emptyStringArgumentAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (emptyStringArgumentAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for a blank message argument.
        if (msg != null && msg.length() > 0                 // null and empty handled separately.
            && StringUtilities.isEmptyOrBlank(msg)) {
            BlankStringArgumentAmbiguity blankStringArgumentAmbiguity
                                         = new BlankStringArgumentAmbiguity();
            blankStringArgumentAmbiguity.setIdentity(
                                             HttpServletResponse.class,
                                             "sendError",
                                             new Class<?>[] { int.class, String.class });
            blankStringArgumentAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (blankStringArgumentAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for calls on a committed response.
        if (this.getMimicState().isCommitted()) {
            String message = MESSAGES.getMessage(
                    "SEND_ERROR_INT_MESSAGE_PROHIBITED_COMMITTED");
            IllegalStateException ise = new IllegalStateException(message);
            LoggingUtilities.logThrow(ise, Level.FINE);
            throw (ise);
        }
        
        // The explicit status code is set before dispatching, so the error handler sees the error
        // code on this response.
        this.getMimicState().setExplicitHttpStatusCode(sc);
        ErrorDispatcher errorDispatcher
                        = ErrorDispatcherFactory.createErrorDispatcher(
                              this.getMimicState().getServletContext(),
                              sc, msg);
        HttpServletRequest associatedRequest
                           = this.getMimicState().getAssociatedRequest();
        // Error dispatching needs a request; a new default request mimic is used when none is
        // associated with this response.
        if (associatedRequest == null) {
            // No associated request, so use a default one.
            associatedRequest = new HttpServletRequestMimic();
        }
        try {
            errorDispatcher.forward(associatedRequest, this.getOwningMimic());
        }
        catch (final ServletException se) {
            LoggingUtilities.logCatch(se, Level.FINE);
            String message = MESSAGES.getMessage(
                    "SEND_ERROR_INT_MESSAGE_SERVLET_EXCEPTION", sc,
                    TextUtilities.wrapStringWithQuotes(msg));
            IOException ioe = new IOException(message);
            ioe.initCause(se);
            LoggingUtilities.logThrow(ioe, Level.FINE);
            throw (ioe);
        }
    }
    
    /** {@inheritDoc} */
    public void sendError(final int sc) throws IOException {
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "sendError",
                    new Class<?>[] { int.class });
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return; // method has nothing to do, so stop now.
        }
        
        // Check for an invalid error code value.
        if (!HttpStatusCodeUtilities.isValidErrorCode(sc)) {
            InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                              = new InvalidArgumentValueAmbiguity();
            invalidArgumentValueAmbiguity.setIdentity(
                                              HttpServletResponse.class,
                                              "sendError", new Class<?>[] { int.class });
            invalidArgumentValueAmbiguity.setValue(sc);
            invalidArgumentValueAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (invalidArgumentValueAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for calls on a committed response.
        if (this.getMimicState().isCommitted()) {
            String message = MESSAGES.getMessage(
                    "SEND_ERROR_INT_PROHIBITED_COMMITTED");
            IllegalStateException ise = new IllegalStateException(message);
            LoggingUtilities.logThrow(ise, Level.FINE);
            throw (ise);
        }
        
        this.getMimicState().setExplicitHttpStatusCode(sc);
        ErrorDispatcher errorDispatcher
                        = ErrorDispatcherFactory.createErrorDispatcher(
                              this.getMimicState().getServletContext(),
                              sc, /* msg = */ null);
        HttpServletRequest associatedRequest
                   = this.getMimicState().getAssociatedRequest();
        if (associatedRequest == null) {
            // No associated request, so use a default one.
            associatedRequest = new HttpServletRequestMimic();
        }
        try {
            errorDispatcher.forward(associatedRequest, this.getOwningMimic());
        }
        catch (final ServletException se) {
            LoggingUtilities.logCatch(se, Level.FINE);
            String message = MESSAGES.getMessage(
                    "SEND_ERROR_INT_SERVLET_EXCEPTION", sc);
            IOException ioe = new IOException(message);
            ioe.initCause(se);
            LoggingUtilities.logThrow(ioe, Level.FINE);
            throw (ioe);
        }
    }
    
    /** {@inheritDoc} */
    public void sendRedirect(final String location) throws IOException {
        Class<?>[] parameterTypes = new Class<?>[] { String.class };
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                    HttpServletResponse.class, "sendRedirect", parameterTypes)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return; // method has nothing to do, so stop now.
        }
        
        String target = location; // for use below.
        
        // Check for a null, empty or blank 'location' target.
        ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                     = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(target);
        if (nullEmptyOrBlankStringAmbiguity != null) {
            nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                HttpServletResponse.class,
                                                "sendRedirect", parameterTypes);
            nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (nullEmptyOrBlankStringAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
            // If the ambiguity is ignored, redirection continues with an empty target, which is
            // later resolved as a relative location equal to the request URL.
            target = ""; // continue with an empty target.
        }
        
        // Check for an invalid 'location' target.
        try {
            // The URI is parsed only to test its syntax; the result is discarded. The ambiguity
            // reports the original location argument, not the substituted empty target.
            new URI(target);
        }
        catch (final URISyntaxException use) {
            LoggingUtilities.logCatch(use, Level.FINE);
            if (ApiAmbiguityUtilities.evaluateInvalidURIStringAmbiguity(
                    HttpServletResponse.class, "sendRedirect",
                    parameterTypes, location)
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Check for calls on a committed response.
        if (this.getMimicState().isCommitted()) {
            String message = MESSAGES.getMessage(
                    "SEND_REDIRECT_PROHIBITED_COMMITTED");
            IllegalStateException ise = new IllegalStateException(message);
            LoggingUtilities.logThrow(ise, Level.FINE);
            throw (ise);
        }
        
        // Determine the absolute location to redirect to.
        String absoluteLocation;
        if (URIUtilities.isAbsoluteURI(target)) {
            absoluteLocation = target; // use directly.
        }
        else { // relative location, or empty string.
            String requestURL = this.getMimicState().getRequestURL();
            // With no request URL on record, a default request's URL plus "/" is used, so a
            // relative target resolves beneath that URL rather than replacing its last segment.
            if (requestURL == null) {
                // Fall back to a default request's URL, with a trailing slash.
                HttpServletRequestMimic httpServletRequestMimic
                                        = new HttpServletRequestMimic();
                requestURL = httpServletRequestMimic.getRequestURL().toString()
                             + "/";
            }
            // A target beginning with "/" is taken as relative to the container root, so only the
            // base URI is kept and the request path is dropped.
            if (target.startsWith("/")) { // relative to container root.
                // Determine the base URI of the container.
                String baseURI = URIUtilities.getBaseURI(requestURL);
                // If no base URI can be found the redirect cannot be built, and
                // IllegalStateException is thrown before any state is changed.
                if (baseURI != null) {
                    absoluteLocation = baseURI + target;
                }
                else {
                    // Can't determine container base URI.
                    String message = MESSAGES.getMessage(
                            "SEND_REDIRECT_NO_CONTAINER_ROOT_PATH",
                            target, requestURL);
                    IllegalStateException ise = new IllegalStateException(message);
                    LoggingUtilities.logThrow(ise, Level.FINE);
                    throw (ise);
                }
            }
            else { // relative to the current request.
                // Resolve the relative URI.
                try {
                    absoluteLocation = RelativePathUtilities.resolveRelativeURIPath(
                                           /* requestPath = */ requestURL,
                                           target);
                }
                catch (final RelativeURIResolutionException urre) {
                    LoggingUtilities.logCatch(urre, Level.FINE);
                    String message = MESSAGES.getMessage(
                            "SEND_REDIRECT_UNRESOLVABLE_REQUEST_RELATIVE_PATH",
                            target, requestURL);
                    IllegalStateException ise = new IllegalStateException(message, urre);
                    LoggingUtilities.logThrow(ise, Level.FINE);
                    throw (ise);
                }
                // Check that the resolved URL is an absolute URI.
                if (!URIUtilities.isAbsoluteURI(absoluteLocation)) {
                    String message = MESSAGES.getMessage(
                            "SEND_REDIRECT_NON_ABSOLUTE_RESOLVED_PATH",
                            target, requestURL);
                    IllegalStateException ise = new IllegalStateException(message);
                    LoggingUtilities.logThrow(ise, Level.FINE);
                    throw (ise);
                }
            }
        }
        
        // Clear the buffer.
        ServletOutputStreamMimic outputStream
                                 = this.getMimicState().getOutputStream();
        // The buffer is cleared and the intended content length removed before the status and
        // Location header are set, so none of the earlier body content goes out with the redirect.
        outputStream.getMimicState().clearBuffer();
        
        // Remove the intended content length.
        outputStream.getMimicState().setIntendedContentLength(null);
        
        // Set the http status code.
        this.getMimicState().setExplicitHttpStatusCode(HttpServletResponse.SC_FOUND);
        
        // Set the 'Location' header.
        this.getMimicState().getHeaders().remove("Location"); // replace any existing.
        this.getMimicState().getHeaders().add("Location", absoluteLocation);
        
        // Commit the response.
        outputStream.flush();
        outputStream.close();
        
        // If required, throw an exception after committing the response.
        if (this.getMimicState().isExceptionRequired()) {
            IOException ioe = new IOException(MESSAGES.getMessage(
                                  "REQUIRED_IO_EXCEPTION", this.getOwningMimic()));
            LoggingUtilities.logThrow(ioe, Level.FINE);
            throw (ioe);
        }
    }
    
    /** {@inheritDoc} */
    public void setDateHeader(final String name, final long date) {
        Class<?>[] parameterTypes
                   = new Class<?>[] { String.class, long.class }; // "name", "date"
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setDateHeader",
                    parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for calls on a committed response.
        if (!ignoreMethodCall && this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setDateHeader",
                    parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for a null, empty or blank String 'name' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ name);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "setDateHeader",
                                                    parameterTypes);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid name that isn't a null, empty or blank String.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            if (name != null // null handled above.
                && !StringUtilities.isEmptyOrBlank(name) // handled above.
                && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "setDateHeader",
                                                      parameterTypes);
                    invalidArgumentValueAmbiguity.setValue(name);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Replace any existing header of this name with the formatted date,
        // unless the call is to be ignored.
        if (!ignoreMethodCall && name != null) {
            // Removing first makes this a set rather than an add, leaving one value for the name.
            this.getMimicState().getHeaders().remove(name);  // replace
            this.getMimicState().getHeaders().add(name,
                     HttpDateFormats.RFC822_DATE_FORMAT.format(new Date(date)));
        }
    }
    
    /** {@inheritDoc} */
    public void addDateHeader(final String name, final long date) {
        Class<?>[] parameterTypes
                   = new Class<?>[] { String.class, long.class }; // "name", "date"
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addDateHeader", parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for calls on a committed response.
        if (!ignoreMethodCall && this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addDateHeader", parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for a null, empty or blank String 'name' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ name);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "addDateHeader",
                                                    parameterTypes);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid name that isn't a null, empty or blank String.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            if (name != null    // null handled above.
                && !StringUtilities.isEmptyOrBlank(name) // handled above.
                && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "addDateHeader",
                                                      parameterTypes);
                    invalidArgumentValueAmbiguity.setValue(name);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Add a header with the formatted date, unless the call is to be
        // ignored.
        if (!ignoreMethodCall && name != null) {
            this.getMimicState().getHeaders().add(name,
                     HttpDateFormats.RFC822_DATE_FORMAT.format(new Date(date)));
        }
    }

    /** {@inheritDoc} */
    public void setHeader(final String name, final String value) {
        Class<?>[] parameterTypes
                   = new Class<?>[] { String.class, String.class }; // "name", "value"
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setHeader", parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for calls on a committed response.
        if (!ignoreMethodCall && this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setHeader", parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for a null, empty or blank String 'name' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ name);
            // The argument position index, 1 for the name and 2 for the value, tells apart the two
            // String parameters in the reported ambiguity.
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "setHeader",
                                                    parameterTypes,
                                                    /* argPosIndex = */ 1);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid name that isn't a null, empty or blank String.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            if (name != null // null handled above.
                && !StringUtilities.isEmptyOrBlank(name) // handled above.
                && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "setHeader",
                                                      parameterTypes,
                                                      /* argPosIndex = */ 1);
                    invalidArgumentValueAmbiguity.setValue(name);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Check for a null, empty or blank String 'value' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ value);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "setHeader",
                                                    parameterTypes,
                                                    /* argPosIndex = */ 2);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid value that isn't a null, empty or blank String.
        if (!ignoreMethodCall) {
            // Header values are checked against their own allowed character set, which differs
            // from the one used for names.
            if (value != null      // null handled above.
                && !StringUtilities.isEmptyOrBlank(value)     // handled above.
                && !CharacterGroups.isAll(value, HttpHeader.VALID_HTTP_HEADER_VALUE_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "setHeader",
                                                      parameterTypes,
                                                      /* argPosIndex = */ 2);
                    invalidArgumentValueAmbiguity.setValue(value);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Replace any existing header of this name, unless the call is to
        // be ignored.
        if (!ignoreMethodCall && name != null && value != null) {
            this.getMimicState().getHeaders().remove(name);  // replace
            this.getMimicState().getHeaders().add(name, value);
        }
    }
    
    /** {@inheritDoc} */
    public void addHeader(final String name, final String value) {
        Class<?>[] parameterTypes
                   = new Class<?>[] { String.class, String.class }; // "name", "value"
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addHeader", parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for calls on a committed response.
        if (!ignoreMethodCall && this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addHeader", parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for a null, empty or blank String 'name' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ name);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "addHeader",
                                                    parameterTypes,
                                                    /* argPosIndex = */ 1);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid name that isn't a null, empty or blank String.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            if (name != null // null handled above.
                && !StringUtilities.isEmptyOrBlank(name) // handled above.
                && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "addHeader",
                                                      parameterTypes,
                                                      /* argPosIndex = */ 1);
                    invalidArgumentValueAmbiguity.setValue(name);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Check for a null, empty or blank String 'value' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ value);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "addHeader",
                                                    parameterTypes,
                                                    /* argPosIndex = */ 2);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid value that isn't a null, empty or blank String.
        if (!ignoreMethodCall) {
            if (value != null      // null handled above.
                && !StringUtilities.isEmptyOrBlank(value)     // handled above.
                && !CharacterGroups.isAll(value, HttpHeader.VALID_HTTP_HEADER_VALUE_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "addHeader",
                                                      parameterTypes,
                                                      /* argPosIndex = */ 2);
                    invalidArgumentValueAmbiguity.setValue(value);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Add the header, unless the call is to be ignored.
        if (!ignoreMethodCall && name != null && value != null) {
            this.getMimicState().getHeaders().add(name, value);
        }
    }
    
    /** {@inheritDoc} */
    public void setIntHeader(final String name, final int value) {
        Class<?>[] parameterTypes
                   = new Class<?>[] { String.class, int.class }; // "name", "value"
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
              == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setIntHeader", parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for calls on a committed response.
        if (!ignoreMethodCall && this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setIntHeader", parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for a null, empty or blank String 'name' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ name);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "setIntHeader",
                                                    parameterTypes);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid name that isn't a null, empty or blank String.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            if (name != null // null handled above.
                && !StringUtilities.isEmptyOrBlank(name) // handled above.
                && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "setIntHeader",
                                                      parameterTypes);
                    invalidArgumentValueAmbiguity.setValue(name);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Replace any existing header of this name with the integer value,
        // unless the call is to be ignored.
        if (!ignoreMethodCall && name != null) {
            this.getMimicState().getHeaders().remove(name);  // replace
            this.getMimicState().getHeaders().add(name, Integer.toString(value));
        }
    }
    
    /** {@inheritDoc} */
    public void addIntHeader(final String name, final int value) {
        Class<?>[] parameterTypes
                   = new Class<?>[] { String.class, int.class }; // "name", "value"
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addIntHeader", parameterTypes, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for calls on a committed response.
        if (!ignoreMethodCall && this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "addIntHeader", parameterTypes, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        
        // Check for a null, empty or blank String 'name' argument.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            ApiAmbiguity nullEmptyOrBlankStringAmbiguity
                         = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
                                                     /* string = */ name);
            if (nullEmptyOrBlankStringAmbiguity != null) {
                nullEmptyOrBlankStringAmbiguity.setIdentity(
                                                    HttpServletResponse.class,
                                                    "addIntHeader",
                                                    parameterTypes);
                nullEmptyOrBlankStringAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (nullEmptyOrBlankStringAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    ignoreMethodCall = true;
                }
            }
        }
        
        // Check for an invalid name that isn't a null, empty or blank String.
        if (!ignoreMethodCall) { // skip once the call is to be ignored.
            if (name != null // null handled above.
                && !StringUtilities.isEmptyOrBlank(name) // handled above.
                && !CharacterGroups.isAll(name, HttpHeader.VALID_HTTP_HEADER_NAME_CHARACTERS)) {
                    InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                                  = new InvalidArgumentValueAmbiguity();
                    invalidArgumentValueAmbiguity.setIdentity(
                                                      HttpServletResponse.class,
                                                      "addIntHeader",
                                                      parameterTypes);
                    invalidArgumentValueAmbiguity.setValue(name);
                    invalidArgumentValueAmbiguity.setAllowedResults(
                            ApiAmbiguityOptionEnum.IGNORE_CALL,
                            ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                    if (invalidArgumentValueAmbiguity.evaluate()
                        == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                        ignoreMethodCall = true;
                    }
            }
        }
        
        // Add a header with the integer value, unless the call is to be
        // ignored.
        if (!ignoreMethodCall && name != null) {
            this.getMimicState().getHeaders().add(name, Integer.toString(value));
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * If the servlet API version is earlier than 3.0 and the servlet
     * container behaviour specifies that setting the status clears the
     * buffer, then this implementation clears the buffer when this method
     * is called.
     * </p>
     */
    public void setStatus(final int sc) {
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setStatus", new Class<?>[] { int.class }, 1);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return; // method has nothing to do, so stop now.
        }
        
        // Check for calls on a committed response.
        if (this.getMimicState().isCommitted()) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setStatus", new Class<?>[] { int.class }, 2);
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return; // method has nothing to do, so stop now.
        }
        
        // Check for an invalid status code value.
        if (!HttpStatusCodeUtilities.isValidNonErrorCode(sc)) {
            InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                              = new InvalidArgumentValueAmbiguity();
            invalidArgumentValueAmbiguity.setIdentity(
                                              HttpServletResponse.class, "setStatus",
                                              new Class<?>[] { int.class });
            invalidArgumentValueAmbiguity.setValue(sc);
            invalidArgumentValueAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (invalidArgumentValueAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                return; // method has nothing to do, so stop now.
            }
        }
        
        // Clear the buffer if the servlet API version is before 3.0 and
        // the container behaviour requires it.
        final boolean clearContent
                = !ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_3_0_PARTIAL);
        ServletContainerBehaviour servletContainerBehaviour
                      = ServletContextUtilities.getBehaviour(
                                            this.getMimicState().getServletContext());
        // The buffer is cleared before the status code is stored, so content already written but
        // not yet committed is dropped while the new status still takes effect.
        if (clearContent && servletContainerBehaviour != null
            && servletContainerBehaviour.getHttpServletResponseSetStatusClearsBuffer()) {
            this.getMimicState().getOutputStream().getMimicState().clearBuffer();
        }
        
        // Set the HTTP status code.
        this.getMimicState().setExplicitHttpStatusCode(sc);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This method relies on {@link #setStatus(int) setStatus(int)} for
     * non-error codes and on {@link #sendError(int, String) sendError(int,
     * String)} or {@link #sendError(int) sendError(int)} for error codes,
     * while wrapping any
     * {@link java.io.IOException IOException} in an
     * {@link com.solvadex.obmimic.base.UndeclaredApiException
     * UndeclaredApiException}, which it then throws instead.
     * </p>
     */
    @com.solvadex.obmimic.annotation.Deprecated(api = ApiEnum.SERVLET,
                                                 since = "2.1")
    public void setStatus(final int sc, final String sm) {
        
        ensureResponseInitialized();
        
        // Check for calls on a destroyed response.
        boolean ignoreMethodCall = false;
        if (this.getMimicState().getStatus()
            == ServletResponseStatusEnum.DESTROYED) {
            ApiAmbiguity objectLifecycleAmbiguity
                         = new ObjectLifecycleAmbiguity();
            objectLifecycleAmbiguity.setIdentity(
                    HttpServletResponse.class, "setStatus", new Class<?>[] { int.class, String.class });
            objectLifecycleAmbiguity.setAllowedResults(
                    ApiAmbiguityOptionEnum.IGNORE_CALL,
                    ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
            if (objectLifecycleAmbiguity.evaluate()
                == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                ignoreMethodCall = true;
            }
        }
        if (ignoreMethodCall) {
            return; // method has nothing to do, so stop now.
        }
        
        // Check for a non-null 'sm' argument with a non-error 'sc' code.
        if (sc < 400) { // non-error code.
            if (sm != null) {
                InvalidArgumentValueAmbiguity invalidArgumentValueAmbiguity
                                              = new InvalidArgumentValueAmbiguity();
                invalidArgumentValueAmbiguity.setIdentity(
                                                  HttpServletResponse.class, "setStatus",
                                                  new Class<?>[] { int.class, String.class });
                invalidArgumentValueAmbiguity.setValue(sm);
                invalidArgumentValueAmbiguity.setAllowedResults(
                        ApiAmbiguityOptionEnum.IGNORE_CALL,
                        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
                if (invalidArgumentValueAmbiguity.evaluate()
                    == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                    return; // method has nothing to do, so stop now.
                }
            }
        }
        
        // Codes below 400 go to setStatus(int), which still applies its own committed and
        // valid-code checks; codes of 400 and above go to sendError, so this deprecated method can
        // commit the response and throw IllegalStateException on a committed response.
        if (sc < 400) { // non-error code.
            // The 'sm' argument is not used for non-error codes.
            setStatus(sc);
        }
        else { // error code.
            try {
                if (sm == null) {
                    // With no message, the one-argument sendError is used so the error dispatcher
                    // receives a null message rather than an empty one; a null 'sm' is therefore
                    // never reported as a null-argument ambiguity here.
                    sendError(sc);
                }
                else {
                    sendError(sc, sm);
                }
            }
            catch (final IOException ioe) {
                LoggingUtilities.logCatch(ioe, Level.FINE);
                String message = MESSAGES.getMessage(
                        "SET_STATUS_INT_MESSAGE_IO_EXCEPTION", sc,
                        TextUtilities.wrapStringWithQuotes(sm));
                // The deprecated two-argument setStatus declares no IOException, so an IOException
                // from sendError is rethrown unchecked with the original as its cause.
                UndeclaredApiException uae = new UndeclaredApiException(message, ioe);
                LoggingUtilities.logThrow(uae, Level.FINE);
                throw (uae);
            }
        }
    }
    
    // Methods overridden in order to add an API version annotation (where
    // necessary):
    
    /**
     * {@inheritDoc}
     * @api.annotation
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        return super.getWriter();
    }
    
    /**
     * {@inheritDoc}
     * @api.annotation
     */
    @Override
    @Since(api = ApiEnum.SERVLET, since = "2.4")
    public void setCharacterEncoding(final String charset) {
        super.setCharacterEncoding(charset);
    }
    
    /**
     * {@inheritDoc}
     * @api.annotation
     */
    @Override
    public void setContentLength(final int len) {
        super.setContentLength(len);
    }
    
    /**
     * {@inheritDoc}
     * @api.annotation
     */
    @Override
    public void setContentType(final String type) {
        super.setContentType(type);
    }
    
    /**
     * {@inheritDoc}
     * @api.annotation
     */
    @Override
    public void reset() {
        super.reset();
    }
    
    /**
     * {@inheritDoc}
     * @api.annotation
     */
    @Override
    public void setLocale(final Locale loc) {
        super.setLocale(loc);
    }
    
}
