/*
 * Routes each call made on a mimic proxy: methods declared by Mimic go reflectively to a MimicImpl
 * built in the constructor, and all other methods go to the MimicBody after an API status check.
 * The constructor validates its arguments and checks the body class's API status before any field
 * is set. It then hands the MimicImpl the same history and listener objects that this handler
 * uses. For body calls, callApiMethodImplementation wraps the reflective call in listener events
 * and history records. Exceptions thrown by the target are unwrapped and rethrown unchanged, while
 * reflection failures become InternalMethodInvocationException.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.history.ObjectHistoryImpl;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.MethodExitedEvent;
import com.solvadex.obcommon.lang.MethodInvocationDetails;
import com.solvadex.obcommon.lang.MethodInvokedEvent;
import com.solvadex.obcommon.lang.MethodResultDetails;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.api.ApiElementDeprecatedException;
import com.solvadex.obmimic.api.ApiElementRemovedException;
import com.solvadex.obmimic.api.ApiElementStatusEnum;
import com.solvadex.obmimic.api.ApiElementStatusOptionEnum;
import com.solvadex.obmimic.api.ApiElementUnavailableException;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.config.ApiElementStatusChecker;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.config.ProToken;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

/**
 * An {@code InvocationHandler} for mimic proxies: {@link Mimic} methods are
 * passed to the handler's {@code MimicImpl}, all other methods to the
 * {@code MimicBody}.
 */
class MimicInvocationHandler implements InvocationHandler {
    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------

    /**
     * A {@code ResourceBundleMessagesWrapper} used to read message strings
     * from this class' resource bundle.
     */
    private static final ResourceBundleMessagesWrapper
        reader = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            MimicInvocationHandler.class
        );
    
    /**
     * Shared by all handlers; looks up the status of both the body class and each body method.
     */
    private static final ApiElementStatusChecker API_ELEMENT_STATUS_CHECKER =
        new ApiElementStatusChecker();
    
    /**
     * Selects the API whose status options and version decide whether class and method status
     * checks throw.
     */
    private final ApiEnum mimicApi;
    
    private final MimicBody mimicBody;
    
    /**
     * The same instance is given to mimicImpl, so both read and write one history.
     */
    private final ObjectHistoryImpl mimicHistory;
    
    /**
     * The same instance is given to mimicImpl; callApiMethodImplementation checks its size to
     * decide whether to send events.
     */
    private final MimicListeners mimicListeners;
    
    /**
     * Target of every method declared by Mimic; built last, because it needs the history and
     * listener fields already set.
     */
    private final MimicImpl mimicImpl;
    
    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public MimicInvocationHandler(
        ApiEnum mimicApi,
        String mimicObjectToString,
        MimicBody mimicBody
    ) {
        super();
        
        if (mimicApi == null) {
            final NullArgumentException e = new NullArgumentException("mimicApi");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicObjectToString == null) {
            final NullArgumentException e = new NullArgumentException(
                "mimicObjectToString"
            );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A string made only of whitespace is rejected like an empty one, after the null check
        // above.
        if (StringUtilities.isEmptyOrBlank(mimicObjectToString)) {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("mimicObjectToString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicBody == null) {
            final NullArgumentException e = new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Runs before any field is assigned, so a body class whose status maps to a throwing
        // option stops construction and no handler is built.
        checkApiClassStatus(mimicBody, mimicApi);
        
        this.mimicApi = mimicApi;
        this.mimicBody = mimicBody;
        this.mimicHistory = new ObjectHistoryImpl();
        this.mimicListeners = new MimicListeners();
        
        // Receives whatever getMimicState returns for this body, together with this handler's
        // history and listeners.
        this.mimicImpl = new MimicImpl(
            mimicObjectToString,
            mimicBody.getMimicState(),
            this.mimicHistory,
            this.mimicListeners
        );
        
        return;
    }
    
    //--------------------------------------------------------------------------
    // Properties
    //--------------------------------------------------------------------------

    protected ApiEnum getMimicApi() {
        return mimicApi;
    }
    
    protected MimicBody getMimicBody() {
        return mimicBody;
    }

    //--------------------------------------------------------------------------
    // Instance methods
    //--------------------------------------------------------------------------

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
        
        if (proxy == null) {
            final NullArgumentException e = new NullArgumentException("proxy");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (method == null) {
            final NullArgumentException e = new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // A proxy passes null args for a method with no parameters; swapping in an empty array
        // lets the later non-null checks pass.
        if (args == null) {
            args = new Object[0];
        }
        
        // Only methods whose declaring class is exactly Mimic take this path; toString, equals and
        // hashCode arrive with Object as the declaring class and therefore go to the body path.
        if (method.getDeclaringClass().equals(Mimic.class)) {
            return invokeMimicMethod(method, args);
        } else {
            return invokeApiMethod(method, args);
        }
    }
    
    protected Object invokeMimicMethod(Method method, Object[] args)
        throws Throwable {
        
        if (method == null) {
            final NullArgumentException e = new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (args == null) {
            final NullArgumentException e = new NullArgumentException("args");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        try {
            // If mimicImpl is not an instance of the method's declaring class, invoke throws
            // IllegalArgumentException, which the general catch below wraps.
            return method.invoke(this.mimicImpl, args);
        }
        catch (InvocationTargetException e) {
            // Unwraps the exception so the caller sees what the Mimic method itself threw, exactly
            // as with a direct call.
            final Throwable thrown = e.getCause();
            throw thrown;
        }
        catch (Throwable e) {
            // Any other failure, such as an access or argument error from reflection, is logged
            // and wrapped with a message naming the method and the target class.
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message =
                reader.getMessage(
                    "INVOCATION_HANDLER_INVOKE_FAILED",
                    method.toString(),
                    ClassUtilities.getClassName(this.mimicImpl.getClass()),
                    e.toString()
                );
            final InternalMethodInvocationException internalException =
                new InternalMethodInvocationException(message, e);
            LoggingUtilities.logThrow(internalException, Level.FINE);
            throw internalException;
        }
    }
    
    protected Object invokeApiMethod(Method method, Object[] args)
        throws Throwable {
        
        if (method == null) {
            final NullArgumentException e = new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (args == null) {
            final NullArgumentException e = new NullArgumentException("args");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // A throwing status stops the call here, before any listener event or history entry is
        // made.
        checkApiMethodStatus(method);
        
        return callApiMethodImplementation(method, args);
    }
    
    protected void checkApiClassStatus(
        MimicBody implementingClass,
        ApiEnum api
    ) {
        if (implementingClass == null) {
            final NullArgumentException e =
                new NullArgumentException("implementingClass");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (api == null) {
            final NullArgumentException e = new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // The body class's status is mapped through ObMimic for this API; only the three THROW
        // options below end the check, and any other option returns normally.
        final ApiElementStatusOptionEnum statusOption =
            ObMimic.getApiElementStatusOption(
                api,
                API_ELEMENT_STATUS_CHECKER.getApiClassStatus(implementingClass.getClass())
            );
        
        if (statusOption == ApiElementStatusOptionEnum.THROW_API_ELEMENT_UNAVAILABLE_EXCEPTION) {
            
            // The caption names the body class rather than the API interface.
            final String elementCaption =
                reader.getMessage(
                    "MIMIC_BODY_API_CLASS_CAPTION",
                    ClassUtilities.getClassName(implementingClass.getClass())
                );
            
            final ApiElementUnavailableException e =
                new ApiElementUnavailableException(
                    api,
                    ObMimic.getApiVersion(api).toString(),
                    elementCaption
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (statusOption == ApiElementStatusOptionEnum.THROW_API_ELEMENT_DEPRECATED_EXCEPTION) {
            
            final String elementCaption =
                reader.getMessage(
                    "MIMIC_BODY_API_CLASS_CAPTION",
                    ClassUtilities.getClassName(implementingClass.getClass())
                );
            
            final ApiElementDeprecatedException e =
                new ApiElementDeprecatedException(
                    api,
                    ObMimic.getApiVersion(api).toString(),
                    elementCaption
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (statusOption == ApiElementStatusOptionEnum.THROW_API_ELEMENT_REMOVED_EXCEPTION) {
            
            final String elementCaption =
                reader.getMessage(
                    "MIMIC_BODY_API_CLASS_CAPTION",
                    ClassUtilities.getClassName(implementingClass.getClass())
                );
            
            final ApiElementRemovedException e =
                new ApiElementRemovedException(
                    api,
                    ObMimic.getApiVersion(api).toString(),
                    elementCaption
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        return;
    }
    
    protected void checkApiMethodStatus(Method apiMethod) {
        if (apiMethod == null) {
            final NullArgumentException e = new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Status is looked up against the concrete body class, not the proxy interface.
        final Class<? extends MimicBody> c = this.mimicBody.getClass();
        
        // Throws if the body has no matching public method, so such a call fails here before it is
        // invoked.
        final Method mimicBodyMethod = getMimicBodyMethod(apiMethod);
        
        final ApiElementStatusEnum methodStatus =
            API_ELEMENT_STATUS_CHECKER.getApiMethodStatus(c, mimicBodyMethod);
        
        final ApiElementStatusOptionEnum statusOption =
            ObMimic.getApiElementStatusOption(this.mimicApi, methodStatus);
        
        if (statusOption == ApiElementStatusOptionEnum.THROW_API_ELEMENT_UNAVAILABLE_EXCEPTION) {
            // For a method, the caption is the quoted signature of the interface method.
            final String elementCaption =
                TextUtilities.wrapStringWithQuotes(apiMethod.toString());
            
            final ApiElementUnavailableException e =
                new ApiElementUnavailableException(
                    this.mimicApi,
                    ObMimic.getApiVersion(this.mimicApi).toString(),
                    elementCaption
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (statusOption == ApiElementStatusOptionEnum.THROW_API_ELEMENT_DEPRECATED_EXCEPTION) {
            final String elementCaption =
                TextUtilities.wrapStringWithQuotes(apiMethod.toString());
            
            final ApiElementDeprecatedException e =
                new ApiElementDeprecatedException(
                    this.mimicApi,
                    ObMimic.getApiVersion(this.mimicApi).toString(),
                    elementCaption
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (statusOption == ApiElementStatusOptionEnum.THROW_API_ELEMENT_REMOVED_EXCEPTION) {
            final String elementCaption =
                TextUtilities.wrapStringWithQuotes(apiMethod.toString());
            
            final ApiElementRemovedException e =
                new ApiElementRemovedException(
                    this.mimicApi,
                    ObMimic.getApiVersion(this.mimicApi).toString(),
                    elementCaption
                );
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        return;
    }
    
    protected Method getMimicBodyMethod(Method apiMethod) {
        if (apiMethod == null) {
            final NullArgumentException e =
                new NullArgumentException("apiMethod");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        try {
            final Class<? extends MimicBody> bodyClass =
                this.mimicBody.getClass();
            // getMethod finds public methods only, inherited ones included, matching on name and
            // exact parameter types; return types are not compared. For example, a proxy
            // toString() finds Object.toString, or an override of it on the body.
            return bodyClass.getMethod(
                apiMethod.getName(),
                apiMethod.getParameterTypes()
            );
        }
        catch (Throwable e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            final String message =
                reader.getMessage(
                    "INVOCATION_HANDLER_NO_IMPLEMENTATION_METHOD",
                    apiMethod.toString(),
                    ClassUtilities.getClassName(this.mimicBody.getClass()),
                    e.toString()
                );
            final InternalMethodInvocationException internalException =
                new InternalMethodInvocationException(message, e);
            LoggingUtilities.logThrow(internalException, Level.FINE);
            throw internalException;
        }
    }
    
    protected Object callApiMethodImplementation(Method method, Object[] args)
        throws Throwable {
        
        if (method == null) {
            final NullArgumentException e = new NullArgumentException("method");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (args == null) {
            final NullArgumentException e = new NullArgumentException("args");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        
        // Computed once per call, so the invoked and exited events stay paired even if listeners
        // are added during the call. Both flags also need isProLicensed to return a ProToken
        // instance; a null result fails isInstance.
        final boolean notifyListeners =
            (mimicListeners.size() > 0) && ProToken.class.isInstance(ObMimic.isProLicensed());
        
        final boolean recordHistory =
            mimicHistory.isRecording() && ProToken.class.isInstance(ObMimic.isProLicensed());
        
        final Mimic owningMimic = mimicBody.getOwningMimic();
        // Built once and shared by the event, the history entry and the call itself; the body
        // receives invocation.getArguments() rather than args directly.
        final MethodInvocationDetails invocation =
            new MethodInvocationDetails(owningMimic, method, args);
        
        if (notifyListeners) {
            // A listener that throws here propagates out of this method before the body method
            // runs or any history entry is made.
            mimicListeners.notifyMethodInvoked(
                new MethodInvokedEvent(owningMimic, invocation)
            );
        }
        
        // Stays 0 and is never read when history is not recording.
        long callId = 0L;
        if (recordHistory) {
            callId = mimicHistory.methodCallStarting(
                mimicImpl.toStringWithMimicName(),
                invocation.getMethod(),
                invocation.getArguments()
            );
        }
        
        Object returnedValue = null;
        Throwable thrown = null;
        InternalMethodInvocationException invocationException = null;
        
        try {
            // The interface method is invoked on the body, so the body must be an instance of the
            // method's declaring class; if it is not, the IllegalArgumentException is handled by
            // the general catch.
            returnedValue = method.invoke(mimicBody, invocation.getArguments());
        }
        catch (InvocationTargetException e) {
            // The target's own exception is held rather than rethrown at once, so exit events and
            // history still run before it reaches the caller.
            LoggingUtilities.logCatch(e, Level.FINE);
            thrown = e.getCause();
        }
        catch (Throwable e) {
            // Listeners and history see the raw reflection exception, while the caller later gets
            // the wrapping InternalMethodInvocationException.
            LoggingUtilities.logCatch(e, Level.FINE);
            thrown = e;
            final String message =
                reader.getMessage(
                    "INVOCATION_HANDLER_INVOKE_FAILED",
                    method.toString(),
                    ClassUtilities.getClassName(mimicBody.getClass()),
                    e.toString()
                );
            invocationException = new InternalMethodInvocationException(message, e);
        }
        
        final MethodResultDetails result =
            new MethodResultDetails(invocation, thrown, returnedValue);
        
        if (notifyListeners) {
            mimicListeners.notifyMethodExited(
                new MethodExitedEvent(owningMimic, result)
            );
        }
        
        // Each started call is closed with either a completion carrying the returned value or a
        // failure carrying the exception, matched by callId.
        if (recordHistory) {
            if (result.wasSuccessful()) {
                mimicHistory.methodCallCompleted(
                    callId,
                    result.getReturnedValue()
                );
            } else {
                mimicHistory.methodCallFailed(
                    callId,
                    result.getThrownException()
                );
            }
        }
        
        // A reflection failure is reported in place of the raw exception; otherwise the caller
        // gets the body's value or the body's own exception.
        if (invocationException != null) {
            LoggingUtilities.logThrow(invocationException, Level.FINE);
            throw invocationException;
        } else {
            if (result.wasSuccessful()) {
                return result.getReturnedValue();
            } else {
                LoggingUtilities.logThrow(result.getThrownException(), Level.FINE);
                throw result.getThrownException();
            }
        }
    }
}
