/*
 * Runs the lifecycle of one managed object. During initialize, @Resource fields and setters are
 * injected, then @PostConstruct methods are called, then the customInitialize hook runs. During
 * destroy, customDestroy runs first and the @PreDestroy methods run after it. Annotation handling
 * walks the object's class hierarchy by reflection and checks every annotated member before it
 * acts on any of them. Resource values come by name from the subclass's
 * obtainResourceForInjection. Each failure is logged at FINE and wrapped in a lifecycle exception.
 */
package com.solvadex.obcommon.lifecycle;

import com.solvadex.obcommon.beans.BeanUtilities;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.reflect.ReflectionUtilities;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.naming.NamingException;

/**
 * T is the type of the managed object. The only instance state is that object, held in a final
 * field, so one manager serves exactly one instance for its whole life.
 */
abstract public class AbstractObjectLifecycleManager<T>
implements ObjectLifecycleManager<T>
{
    /**
     * Supplies the message text for every key used in the exceptions below, such as
     * FIELD_RESOURCE_LOOKUP_FAILED or MULTIPLE_POST_CONSTRUCT.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
        AbstractObjectLifecycleManager.class);
    /**
     * Target of every reflective read, write and call in this class. It is set once, and the
     * constructor check keeps it non-null, so getManagedObject needs no null checks anywhere.
     */
    private final T managedObject;
    public AbstractObjectLifecycleManager(final T managedObject)
    {
        // Null is rejected here, so no later reflective call faces a null target. Like every
        // argument check in this class, the exception is logged at FINE just before it is thrown.
        if (managedObject == null) {
            final NullArgumentException exception =
                new NullArgumentException("managedObject");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        this.managedObject = managedObject;
    }
    public T getManagedObject()
    {
        return managedObject;
    }
    /**
     * The steps run in a fixed order: argument check, then the annotation steps if enabled, then
     * the custom hook. The hook therefore sees an object whose resources are already injected and
     * whose PostConstruct methods have already run.
     */
    public void initialize(final Object... initializationArguments)
    throws LifecycleException
    {
        // Calling initialize() with no arguments passes an empty array, which is accepted. Only an
        // explicit null array reaches this branch.
        if (initializationArguments == null) {
            final NullArgumentException exception = new NullArgumentException(
                "initializationArguments");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Injection runs before PostConstruct so those methods can use injected resources.
        // Exceptions from either step propagate without wrapping, and customInitialize is then
        // never reached.
        if (areCommonAnnotationsSupported()) {
            injectResources();
            callPostConstructMethods();
        }
        // Catching Exception wraps checked and runtime failures of the hook alike into
        // CustomInitializeFailedException, which names the managed object. Errors pass through
        // unwrapped.
        try {
            customInitialize(initializationArguments);
        }
        catch (final Exception exception){
            LoggingUtilities.logCatch(exception, Level.FINE);
            final CustomInitializeFailedException catchException =
                new CustomInitializeFailedException(getManagedObject(),
                exception);
            LoggingUtilities.logThrow(catchException, Level.FINE);
            throw catchException;
        }
    }
    /**
     * The default does nothing with its arguments. Subclasses override it to use the values given
     * to initialize, and anything they throw is wrapped by initialize.
     */
    protected void customInitialize(final Object... initializationArguments)
    throws Exception
    {
        SystemUtilities.ignoreArgumentValue(initializationArguments);
    }
    /**
     * Teardown runs in the reverse order of initialize: the custom hook runs first and the
     * annotated PreDestroy methods run last.
     */
    public void destroy()
    throws LifecycleException
    {
        // If customDestroy throws, the wrapped exception leaves destroy before the PreDestroy
        // step, so no PreDestroy method is called on that path.
        try {
            customDestroy();
        }
        catch (final Exception exception){
            LoggingUtilities.logCatch(exception, Level.FINE);
            final CustomDestroyFailedException catchException =
                new CustomDestroyFailedException(getManagedObject(), exception);
            LoggingUtilities.logThrow(catchException, Level.FINE);
            throw catchException;
        }
        if (areCommonAnnotationsSupported()) {
            callPreDestroyMethods();
        }
    }
    /**
     * Empty by default, so with annotation support turned off destroy does nothing at all.
     */
    protected void customDestroy()
    throws Exception
    {
    }
    /**
     * A subclass returns false here to skip resource injection, PostConstruct and PreDestroy
     * handling entirely. initialize and destroy still call the custom hooks either way.
     */
    protected boolean areCommonAnnotationsSupported()
    {
        return true;
    }
    /**
     * Collects the annotated fields and setter methods and validates all of them before injecting
     * anything. A single invalid member therefore aborts before any value has been written into
     * the managed object.
     */
    protected void injectResources()
    throws IllegalResourceInjectionFieldException,
    IllegalResourceInjectionMethodException, ResourceInjectionFailedException
    {
        /*
         * Obtain the list of fields for the managed object that are
         * annotated Resource.
         */
        final List<Field> fields = ReflectionUtilities.listFields(
            getManagedObject(), true, true, true);
        // Only fields that carry Resource are kept. This one list drives both the validation pass
        // and the injection pass, so the two always cover the same fields.
        final List<Field> resourceFields = new ArrayList<Field>();
        for (final Field field : fields) {
            final Resource resourceAnnotation =
                field.getAnnotation(Resource.class);
            if (resourceAnnotation != null) {
                resourceFields.add(field);
            }
        }
        /*
         * Check the fields to ensure all are valid for resource injection.
         */
        for (final Field field : resourceFields) {
            // A static or final annotated field throws here, while no injection has happened yet.
            checkResourceInjectionFieldSignature(field);
        }
        /*
         * Obtain the list of methods for the managed object that are
         * annotated Resource.
         */
        final List<Method> methods = ReflectionUtilities.listMethods(
            getManagedObject(), true, true, false, true);
        final List<Method> resourceMethods = new ArrayList<Method>();
        for (final Method method : methods) {
            final Resource resourceAnnotation =
                method.getAnnotation(Resource.class);
            if (resourceAnnotation != null) {
                resourceMethods.add(method);
            }
        }
        /*
         * Check the methods to ensure all are valid for resource injection.
         */
        for (final Method method : resourceMethods) {
            // An annotated method that is static, non-void, not a setter name, or not
            // single-argument throws here, still before any injection.
            checkResourceInjectionMethodSignature(method);
        }
        /*
         * Inject the resources, starting from the top of the class hierarchy.
         */
        final List<Class<?>> hierarchy =
            ReflectionUtilities.listClassHierarchy(getManagedObject());
        // reverse works in place on the list returned by listClassHierarchy, so the loop below
        // visits the classes in the reverse of that listing.
        Collections.reverse(hierarchy);
        for (final Class hierarchyClass : hierarchy) {
            // Within one class, fields are injected before setter methods. A member is injected
            // only when its declaring class is one of the listed hierarchy classes.
            for (final Field field : resourceFields) {
                if (field.getDeclaringClass() == hierarchyClass) {
                    final Resource resourceAnnotation =
                        field.getAnnotation(Resource.class);
                    injectResourceIntoField(resourceAnnotation, field);
                }
            }
            for (final Method method : resourceMethods) {
                if (method.getDeclaringClass() == hierarchyClass) {
                    final Resource resourceAnnotation =
                        method.getAnnotation(Resource.class);
                    injectResourceViaSetterMethod(resourceAnnotation, method);
                }
            }
        }
    }
    /**
     * Resolves the resource name and type from the annotation, looks the value up, checks it
     * against the type, and then writes it into the field. Each failure becomes a
     * ResourceInjectionFailedException that names the field.
     */
    protected void injectResourceIntoField(final Resource annotation,
    final Field field)
    throws ResourceInjectionFailedException
    {
        if (annotation == null) {
            final NullArgumentException exception =
                new NullArgumentException("annotation");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (field == null) {
            final NullArgumentException exception =
                new NullArgumentException("field");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * Determine the resource name for this resource.
         */
        String resourceName = annotation.name();
        // Resource.name() defaults to the empty string, which is why an empty name is treated as
        // unset. Example: an unnamed Resource on field dataSource gets getClassName's value for
        // the declaring class followed by "/dataSource".
        if (resourceName.length() < 1) {
            /*
             * No resource name specified, so default to the field's declaring
             * class and field name separated by a slash.
             */
            resourceName = ClassUtilities.getClassName(
                field.getDeclaringClass()) + "/" + field.getName();
        }
        /*
         * Determine the resource type for this resource.
         */
        Class resourceType = annotation.type();
        // Resource.type() defaults to Object.class, so Object here means no type was given. An
        // explicit type is kept as is, and the looked-up value is checked against it rather than
        // against the field's declared type.
        if (Object.class.equals(resourceType)) {
            /*
             * The Object default is replaced by the type of the annotated
             * field.
             */
            resourceType = field.getType();
        }
        /*
         * Lookup the resource name.
         */
        Object resourceValue = null;
        try {
            // NamingException is the only lookup failure translated here. Any other exception
            // thrown by the lookup propagates unchanged.
            resourceValue = obtainResourceForInjection(resourceName);
        }
        catch (final NamingException namingException) {
            LoggingUtilities.logCatch(namingException, Level.FINE);
            final String exceptionMessage = MESSAGES.getMessage(
                "FIELD_RESOURCE_LOOKUP_FAILED", resourceName, field);
            final ResourceInjectionFailedException exception =
                new ResourceInjectionFailedException(exceptionMessage,
                namingException);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Used only in the messages below. Example: a String value abc is described as "abc" in
        // quotes followed by (class java.lang.String).
        String resourceDescription;
        if (resourceValue == null) {
            resourceDescription = "null";
        }
        else {
            resourceDescription = "\"" + resourceValue + "\" (" +
                resourceValue.getClass() + ")";
        }
        /*
         * Ensure that the resource's value is valid for the resource's type.
         */
        final boolean isResourceTypeValid =
            ClassUtilities.isAssignmentCompatible(resourceType, resourceValue);
        // A mismatched value is rejected before the field is made accessible, so it never reaches
        // the field.
        if (!isResourceTypeValid) {
            final ResourceInjectionFailedException exception =
                new ResourceInjectionFailedException(MESSAGES.getMessage(
                "FIELD_RESOURCE_INCORRECT_TYPE", resourceDescription, field,
                resourceType));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * Field injection is only possible if the field is accessible.
         */
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                field.setAccessible(true);
                return null;
            }
        });
        /*
         * Inject the resource via field access.
         */
        try {
            // The Throwable catch also covers IllegalArgumentException from Field.set, for example
            // a null value for a primitive field. That case is wrapped together with the value
            // description.
            field.set(getManagedObject(), resourceValue);
        }
        catch (final Throwable throwable){
            LoggingUtilities.logCatch(throwable, Level.FINE);
            final String exceptionMessage = MESSAGES.getMessage(
                "FIELD_RESOURCE_INJECT_FAILED", resourceDescription, field);
            final ResourceInjectionFailedException exception =
                new ResourceInjectionFailedException(exceptionMessage,
                throwable);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
    /**
     * Setter counterpart of injectResourceIntoField. It follows the same sequence of name, type,
     * lookup and type check, then calls the method with the value instead of writing a field.
     */
    protected void injectResourceViaSetterMethod(final Resource annotation,
    final Method method)
    throws ResourceInjectionFailedException
    {
        if (annotation == null) {
            final NullArgumentException exception =
                new NullArgumentException("annotation");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (method == null) {
            final NullArgumentException exception =
                new NullArgumentException("method");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * The injection method has to be a JavaBeans setter method.
         */
        if (!BeanUtilities.isValidSetterMethodName(method.getName())) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(MESSAGES.getMessage(
                "NONSETTER_RESOURCE_METHOD", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * The injection method must have exactly one argument.
         */
        final Class[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length != 1) {
            final IllegalArgumentException exception =
                new IllegalArgumentException(MESSAGES.getMessage(
                "ARGS_RESOURCE_METHOD", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        final Class parameterType = parameterTypes[0];
        /*
         * Determine the resource name for this resource.
         */
        String resourceName = annotation.name();
        // The default name uses the property derived from the setter name, not the raw method
        // name. For setDataSource, the name is getClassName's value for the declaring class, a
        // slash, and whatever getPropertyNameFromSetterMethodName derives.
        if (resourceName.length() < 1) {
            /*
             * No resource name specified, so default to the method's declaring
             * class and property name separated by a slash.
             */
            final String propertyName =
                BeanUtilities.getPropertyNameFromSetterMethodName(
                method.getName());
            resourceName = ClassUtilities.getClassName(
                method.getDeclaringClass()) + "/" + propertyName;
        }
        /*
         * Determine the resource type for this resource.
         */
        Class resourceType = annotation.type();
        // The Object default is replaced by the type of the single parameter, which the length
        // check above guarantees exists.
        if (Object.class.equals(resourceType)) {
            /*
             * The Object default is replaced by the type of the method
             * argument.
             */
            resourceType = parameterType;
        }
        /*
         * Lookup the resource name.
         */
        Object resourceValue = null;
        try {
            resourceValue = obtainResourceForInjection(resourceName);
        }
        catch (final NamingException namingException) {
            LoggingUtilities.logCatch(namingException, Level.FINE);
            final String exceptionMessage = MESSAGES.getMessage(
                "METHOD_RESOURCE_LOOKUP_FAILED", resourceName, method);
            final ResourceInjectionFailedException exception =
                new ResourceInjectionFailedException(exceptionMessage,
                namingException);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        String resourceDescription;
        if (resourceValue == null) {
            resourceDescription = "null";
        }
        else {
            resourceDescription = "\"" + resourceValue + "\" (" +
                resourceValue.getClass() + ")";
        }
        /*
         * Ensure that the resource's value is valid for the resource's type.
         */
        final boolean isResourceTypeValid =
            ClassUtilities.isAssignmentCompatible(resourceType, resourceValue);
        if (!isResourceTypeValid) {
            final ResourceInjectionFailedException exception =
                new ResourceInjectionFailedException(MESSAGES.getMessage(
                "METHOD_RESOURCE_INCORRECT_TYPE", resourceDescription, method,
                resourceType));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * Make the method accessible in case it is not public.
         */
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                method.setAccessible(true);
                return null;
            }
        });
        /*
         * Inject the resource via a method call.
         */
        try {
            // The method is called with exactly one argument, the looked-up value, which may be
            // null if the type check allowed it.
            method.invoke(getManagedObject(), resourceValue);
        }
        catch (final InvocationTargetException exception) {
            LoggingUtilities.logCatch(exception, Level.FINE);
            final String exceptionMessage = MESSAGES.getMessage(
                "METHOD_RESOURCE_INJECT_EXCEPTION", resourceDescription,
                method);
            final ResourceInjectionFailedException catchException =
                new ResourceInjectionFailedException(exceptionMessage,
                exception.getCause());
            LoggingUtilities.logThrow(catchException, Level.FINE);
            throw catchException;
        }
        catch (final Throwable throwable){
            LoggingUtilities.logCatch(throwable, Level.FINE);
            final String exceptionMessage = MESSAGES.getMessage(
                "METHOD_RESOURCE_INJECT_FAILED", resourceDescription, method);
            final ResourceInjectionFailedException exception =
                new ResourceInjectionFailedException(exceptionMessage,
                throwable);
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
    /**
     * Subclasses supply the lookup of a value by resource name. The value may be null. Both
     * injection methods turn a NamingException into ResourceInjectionFailedException, naming the
     * resource and the member.
     */
    abstract protected Object obtainResourceForInjection(
    final String resourceName)
    throws NamingException;
    /**
     * Gathers the PostConstruct methods, rejects duplicates per class, checks every signature, and
     * only then calls them one by one. Any failure stops all later calls.
     */
    protected void callPostConstructMethods()
    throws IllegalPostConstructMethodException,
    PostConstructMethodFailedException
    {
        /*
         * List the methods in the class hierarchy of the managed object.
         */
        final List<Method> methods = ReflectionUtilities.listMethods(
            getManagedObject(), true, true, false, false);
        // reverse works in place, so the calls follow the reverse of the order in which
        // listMethods returned the methods.
        Collections.reverse(methods);
        /*
         * Ensure only one method defined on each level of the hierarchy is
         * annotated as a PostConstruct method.
         */
        Class declaringClass = null;
        boolean annotatedInClass = false;
        final List<Method> postConstructMethods = new ArrayList<Method>();
        for (final Method method : methods) {
            if (method.getDeclaringClass() != declaringClass) {
                declaringClass = method.getDeclaringClass();
                annotatedInClass = false;
            }
            final PostConstruct postConstructAnnotation =
                method.getAnnotation(PostConstruct.class);
            if (postConstructAnnotation != null) {
                // A duplicate is reported before any PostConstruct method has been called.
                if (annotatedInClass) {
                    final String exceptionMessage = MESSAGES.getMessage(
                        "MULTIPLE_POST_CONSTRUCT", getManagedObject(),
                        ClassUtilities.getClassName(declaringClass));
                    final IllegalPostConstructMethodException exception =
                        new IllegalPostConstructMethodException(
                        exceptionMessage);
                    LoggingUtilities.logThrow(exception, Level.FINE);
                    throw exception;
                }
                annotatedInClass = true;
                postConstructMethods.add(method);
            }
        }
        /*
         * Validate all the existing annotated PostConstruct methods before
         * calling any of them.
         */
        for (final Method method : postConstructMethods) {
            // Every signature is checked before the first call, so one bad method prevents all of
            // them from running.
            checkPostConstructMethodSignature(method);
        }
        /*
         * Call all the annotated PostConstruct methods.
         */
        for (final Method method : postConstructMethods) {
            /*
             * Make the method accessible in case it is not public.
             */
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    method.setAccessible(true);
                    return null;
                }
            });
            /*
             * Call the PostConstruct method.
             */
            try {
                // The method is called with no arguments, which the signature check guarantees. If
                // a call throws, the loop ends, and methods later in the list are not called.
                method.invoke(getManagedObject());
                TestUtilities.allowTestingOfSpecifiedThrowable(0,
                    new IllegalAccessException());
            }
            catch (final InvocationTargetException exception) {
                LoggingUtilities.logCatch(exception, Level.FINE);
                final PostConstructMethodFailedException catchException =
                    new PostConstructMethodFailedException(getManagedObject(),
                    method.toString(), exception.getCause());
                LoggingUtilities.logThrow(catchException, Level.FINE);
                throw catchException;
            }
            catch (final Throwable
            throwable) {
                LoggingUtilities.logCatch(throwable, Level.FINE);
                final PostConstructMethodFailedException catchException =
                    new PostConstructMethodFailedException(getManagedObject(),
                    method.toString(), throwable);
                LoggingUtilities.logThrow(catchException, Level.FINE);
                throw catchException;
            }
        }
    }
    /**
     * Works like callPostConstructMethods, with PreDestroy annotations, checks and exceptions.
     * Methods are called in the same reversed listing order, not in the opposite order.
     */
    protected void callPreDestroyMethods()
    throws IllegalPreDestroyMethodException, PreDestroyMethodFailedException
    {
        /*
         * List the methods in the class hierarchy of the managed object.
         */
        final List<Method> methods = ReflectionUtilities.listMethods(
            getManagedObject(), true, true, false, false);
        Collections.reverse(methods);
        /*
         * Ensure only one method defined on each level of the hierarchy is
         * annotated as a PreDestroy method.
         */
        Class declaringClass = null;
        boolean annotatedInClass = false;
        final List<Method> preDestroyMethods = new ArrayList<Method>();
        // Same grouping rule as for PostConstruct: more than one PreDestroy method on one
        // declaring class throws before any call is made.
        for (final Method method : methods) {
            if (method.getDeclaringClass() != declaringClass) {
                declaringClass = method.getDeclaringClass();
                annotatedInClass = false;
            }
            final PreDestroy preDestroyAnnotation =
                method.getAnnotation(PreDestroy.class);
            if (preDestroyAnnotation != null) {
                if (annotatedInClass) {
                    final String exceptionMessage = MESSAGES.getMessage(
                        "MULTIPLE_PRE_DESTROY", getManagedObject(),
                        ClassUtilities.getClassName(declaringClass));
                    final IllegalPreDestroyMethodException exception =
                        new IllegalPreDestroyMethodException(exceptionMessage);
                    LoggingUtilities.logThrow(exception, Level.FINE);
                    throw exception;
                }
                annotatedInClass = true;
                preDestroyMethods.add(method);
            }
        }
        /*
         * Validate all the existing annotated PreDestroy methods before
         * calling any of them.
         */
        for (final Method method : preDestroyMethods) {
            // All PreDestroy signatures are checked before the first one is called.
            checkPreDestroyMethodSignature(method);
        }
        /*
         * Call all the annotated PreDestroy methods.
         */
        for (final Method method : preDestroyMethods) {
            /*
             * Make the method accessible in case it is not public.
             */
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    method.setAccessible(true);
                    return null;
                }
            });
            /*
             * Call the PreDestroy method.
             */
            try {
                // If a PreDestroy method throws, the methods after it in the list are never
                // called, and the object is left partly torn down.
                method.invoke(getManagedObject());
                TestUtilities.allowTestingOfSpecifiedThrowable(0,
                    new IllegalAccessException());
            }
            catch (final InvocationTargetException exception) {
                LoggingUtilities.logCatch(exception, Level.FINE);
                final PreDestroyMethodFailedException catchException =
                    new PreDestroyMethodFailedException(getManagedObject(),
                    method.toString(), exception.getCause());
                LoggingUtilities.logThrow(catchException, Level.FINE);
                throw catchException;
            }
            catch (final Throwable
            throwable) {
                LoggingUtilities.logCatch(throwable, Level.FINE);
                final PreDestroyMethodFailedException catchException =
                    new PreDestroyMethodFailedException(getManagedObject(),
                    method.toString(), throwable);
                LoggingUtilities.logThrow(catchException, Level.FINE);
                throw catchException;
            }
        }
    }
    /**
     * The rules are checked in order: not static, void return, no parameters, then the declared
     * exceptions. The first rule broken decides the message key.
     */
    protected void checkPostConstructMethodSignature(final Method method)
    throws IllegalPostConstructMethodException
    {
        if (method == null) {
            final NullArgumentException exception =
                new NullArgumentException("method");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (Modifier.isStatic(method.getModifiers())) {
            final IllegalPostConstructMethodException exception =
                new IllegalPostConstructMethodException(MESSAGES.getMessage(
                "STATIC_POST_CONSTRUCT", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Void.TYPE is the primitive void class, so a method whose return type is the boxed Void
        // is rejected as well.
        if (method.getReturnType() != Void.TYPE) {
            final IllegalPostConstructMethodException exception =
                new IllegalPostConstructMethodException(MESSAGES.getMessage(
                "NONVOID_POST_CONSTRUCT", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        final Class[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length > 0) {
            final IllegalPostConstructMethodException exception =
                new IllegalPostConstructMethodException(MESSAGES.getMessage(
                "ARGS_POST_CONSTRUCT", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * A PostConstruct method may not declare that it throws Throwable or
         * a checked exception.
         */
        for (final Class exceptionType : method.getExceptionTypes()) {
            if (Throwable.class.equals(exceptionType)) {
                final IllegalPostConstructMethodException exception =
                    new IllegalPostConstructMethodException(MESSAGES.getMessage(
                    "THROWABLE_POST_CONSTRUCT", method));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
            final boolean isException = Exception.class.isAssignableFrom(
                exceptionType);
            final boolean isRuntimeException =
                RuntimeException.class.isAssignableFrom(exceptionType);
            if (isException && !isRuntimeException) {
                final IllegalPostConstructMethodException exception =
                    new IllegalPostConstructMethodException(MESSAGES.getMessage(
                    "CHECKED_EXCEPTION_POST_CONSTRUCT", method,
                    ClassUtilities.getClassName(exceptionType)));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }
    }
    /**
     * Applies the same rules as checkPostConstructMethodSignature, reported with
     * IllegalPreDestroyMethodException and the PRE_DESTROY message keys.
     */
    protected void checkPreDestroyMethodSignature(final Method method)
    throws IllegalPreDestroyMethodException
    {
        if (method == null) {
            final NullArgumentException exception =
                new NullArgumentException("method");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (Modifier.isStatic(method.getModifiers())) {
            final IllegalPreDestroyMethodException exception =
                new IllegalPreDestroyMethodException(MESSAGES.getMessage(
                "STATIC_PRE_DESTROY", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (method.getReturnType() != Void.TYPE) {
            final IllegalPreDestroyMethodException exception =
                new IllegalPreDestroyMethodException(MESSAGES.getMessage(
                "NONVOID_PRE_DESTROY", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        final Class[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length > 0) {
            final IllegalPreDestroyMethodException exception =
                new IllegalPreDestroyMethodException(MESSAGES.getMessage(
                "ARGS_PRE_DESTROY", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        /*
         * A PreDestroy method may not declare that it throws Throwable or a
         * checked exception.
         */
        for (final Class exceptionType : method.getExceptionTypes()) {
            if (Throwable.class.equals(exceptionType)) {
                final IllegalPreDestroyMethodException exception =
                    new IllegalPreDestroyMethodException(MESSAGES.getMessage(
                    "THROWABLE_PRE_DESTROY", method));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
            final boolean isException = Exception.class.isAssignableFrom(
                exceptionType);
            final boolean isRuntimeException =
                RuntimeException.class.isAssignableFrom(exceptionType);
            if (isException && !isRuntimeException) {
                final IllegalPreDestroyMethodException exception =
                    new IllegalPreDestroyMethodException(MESSAGES.getMessage(
                    "CHECKED_EXCEPTION_PRE_DESTROY", method,
                    ClassUtilities.getClassName(exceptionType)));
                LoggingUtilities.logThrow(exception, Level.FINE);
                throw exception;
            }
        }
    }
    /**
     * Only static and final fields are rejected. Visibility is not checked, because injection
     * makes the field accessible before writing it.
     */
    protected void checkResourceInjectionFieldSignature(final Field field)
    throws IllegalResourceInjectionFieldException
    {
        if (field == null) {
            final NullArgumentException exception =
                new NullArgumentException("field");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        // Injection writes into the managed instance, so a static annotated field is refused
        // rather than being shared across instances.
        if (Modifier.isStatic(field.getModifiers())) {
            final IllegalResourceInjectionFieldException exception =
                new IllegalResourceInjectionFieldException(MESSAGES.getMessage(
                "STATIC_RESOURCE_FIELD", field));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (Modifier.isFinal(field.getModifiers())) {
            final IllegalResourceInjectionFieldException exception =
                new IllegalResourceInjectionFieldException(MESSAGES.getMessage(
                "FINAL_RESOURCE_FIELD", field));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
    /**
     * The rules are checked in order: not static, void return, a valid setter name, then exactly
     * one parameter. The first rule broken decides the message key.
     */
    protected void checkResourceInjectionMethodSignature(final Method method)
    throws IllegalResourceInjectionMethodException
    {
        if (method == null) {
            final NullArgumentException exception =
                new NullArgumentException("method");
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (Modifier.isStatic(method.getModifiers())) {
            final IllegalResourceInjectionMethodException exception =
                new IllegalResourceInjectionMethodException(MESSAGES.getMessage(
                "STATIC_RESOURCE_METHOD", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (method.getReturnType() != Void.TYPE) {
            final IllegalResourceInjectionMethodException exception =
                new IllegalResourceInjectionMethodException(MESSAGES.getMessage(
                "NONVOID_RESOURCE_METHOD", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (!BeanUtilities.isValidSetterMethodName(method.getName())) {
            final IllegalResourceInjectionMethodException exception =
                new IllegalResourceInjectionMethodException(MESSAGES.getMessage(
                "NONSETTER_RESOURCE_METHOD", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
        if (method.getParameterTypes().length != 1) {
            final IllegalResourceInjectionMethodException exception =
                new IllegalResourceInjectionMethodException(MESSAGES.getMessage(
                "ARGS_RESOURCE_METHOD", method));
            LoggingUtilities.logThrow(exception, Level.FINE);
            throw exception;
        }
    }
}
