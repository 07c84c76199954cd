package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.lifecycle.servlet.ListenerManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInstantiationException;
import com.solvadex.obmimic.mimic.servlet.ServletContextListenerMimic;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionListener;

/**
 * A servlet listener definition.
 * @see EventListener
 * @see AbstractMimicState
 */
public class ListenerDefinition
    extends AbstractMimicState {

    /**
     * An unmodifiable {@link Set} of the {@link Class Class} objects for the 
     * Servlet API listener interfaces.
     */
    public static final Set<Class<?>> SERVLET_API_LISTENER_INTERFACES =
        Collections.unmodifiableSet(new HashSet<Class<?>>(Arrays.asList(
            ServletContextListener.class,
            ServletContextAttributeListener.class,
            ServletRequestListener.class,
            ServletRequestAttributeListener.class,
            HttpSessionListener.class,
            HttpSessionActivationListener.class,
            HttpSessionAttributeListener.class,
            HttpSessionBindingListener.class)));

    //---------- Private Class Fields -------------------------------------

    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            ListenerDefinition.class);

    //---------- Private Instance Fields ----------------------------------

    private String listenerClass;

    //---------- Constructors ---------------------------------------------

    /**
     * Creates a {@link #setListenerClass(String) default} 
     * <code>ListenerDefinition</code>.
     * This default <code>ListenerDefinition</code> uses the 
     * {@link ServletContextListenerMimic} class as the listener class.
     */
    public ListenerDefinition() {
        // The default listener class is the name of a class known to exist, so a default
        // definition can always be loaded.
        listenerClass = ClassUtilities.getClassName(
            ServletContextListenerMimic.class);
    }

    /**
     * Creates a <code>ListenerDefinition</code> with the given 
     * {@link #setListenerClass(String) listener class}.
     * 
     * @param listenerClass the name of the implementation class for the 
     *   listener, maybe <code>null</code>, a maybe empty <code>String</code> 
     *   or a maybe blank <code>String</code>. This is the class that will be 
     *   {@link Class#forName(String) loaded} and 
     *   {@link Constructor#newInstance(Object...) instantiated} as the 
     *   EventListener.
     *   
     * @see #setListenerClass(String)
     */
    public ListenerDefinition(
        final String listenerClass) {

        this.listenerClass = listenerClass;
    }

    //---------- MimicState -----------------------------------------------

    public void clear() {
        // Clearing restores that default class name rather than null.
        copyFrom(new ListenerDefinition());   // Just copy a default state.
    }

    @Override
    public void copyFrom(
        final MimicState other) {

        validateCopyFromArgument(other);
        if (other != this) {
            super.copyFrom(other);

            ListenerDefinition state =
                ClassUtilities.castKnownInstance(ListenerDefinition.class, other);
            // The name string is shared; it is immutable, so sharing it is enough for a copy.
            listenerClass = state.getListenerClass();
        }
    }

    @Override
    protected boolean internalEquals(
        final Object other) {

        if (!super.internalEquals(other)) {
            return false;
        }

        ListenerDefinition state = (ListenerDefinition)other;
        // A null-aware comparison, since the class name may be null.
        if (!ObjectUtilities.equals(listenerClass, state.listenerClass)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(),
            listenerClass);
    }

    @Override
    public String toString() {
        // The name is written in quotes and space-padded even when it is null, empty or blank.
        return super.toString() + "{" + TextUtilities.SINGLE_SPACE +
            TextUtilities.wrapStringWithQuotes(listenerClass) +
            TextUtilities.SINGLE_SPACE + "}";
    }

    //---------- New Instance Methods -------------------------------------

    /**
     * Sets the implementation class for the listener.
     * 
     * @param listenerClass the name of the implementation class for the 
     *   listener, maybe <code>null</code>, a maybe empty <code>String</code> 
     *   or a maybe blank <code>String</code>. This is the class that will be 
     *   {@link Class#forName(String) loaded} and 
     *   {@link Constructor#newInstance(Object...) instantiated} as the 
     *   EventListener.
     * 
     * @see #getListenerClass()
     */
    public void setListenerClass(
        final String listenerClass) {

        this.listenerClass = listenerClass;
    }

    /**
     * Returns the implementation class for the listener.
     * @return the class (maybe <code>null</code>, empty or blank)
     * 
     * @see #setListenerClass(String)
     */
    public String getListenerClass() {
        return listenerClass;
    }
    
    /**
     * Creates and {@link ListenerManager#initialize() initializes} a new 
     * listener instance.
     * 
     * @return the listener instance, not <code>null</code>
     * @throws WebComponentInstantiationException if creation of the listener 
     *   instance failed, including if the 
     *   {@link #getListenerClass() listener class} is <code>null</code>, 
     *   empty or blank
     * @throws WebComponentInitializationException if initialization of the 
     *   new listener instance failed
     * 
     * @see #obtainNewListenerInstance()
     * @see #getListenerClass()
     */
    public EventListener obtainInitializedNewListenerInstance() {

        EventListener listener = obtainNewListenerInstance();
        try {
            // The listener is created first and only then initialized, so failures to create and
            // failures to initialize are reported as different exceptions.
            new ListenerManager(listener).initialize();
        } catch (WebComponentInitializationException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage(
                "LISTENER_INIT_FAILED",
                getListenerClass());
            // The exception is replaced with one naming the listener class, keeping the original
            // cause but not the caught exception itself.
            WebComponentInitializationException standardException =
                new WebComponentInitializationException(
                    message,
                    e.getCause());
            LoggingUtilities.logThrow(standardException, Level.FINE);
            throw standardException;
        }

        return listener;
    }

    /**
     * Creates a new listener instance.
     * <p>
     * Does not 
     * {@link com.solvadex.obmimic.lifecycle.servlet.ListenerManager#initialize() initialize} the listener instance.
     * </p>
     * @return the listener instance, not <code>null</code>
     * @throws WebComponentInstantiationException
     *   <ul>
     *   <li>
     *   if the {@link #getListenerClass() listener class} is 
     *   <code>null</code>, empty or blank
     *   </li><li>
     *   if the listener class cannot be {@link Class#forName(String) loaded}
     *   </li><li>
     *   if it has no public no-argument {@link Constructor} or an instance 
     *   of it cannot be {@link Constructor#newInstance(Object...) created}
     *   </li><li>
     *   if it does not implement the {@link EventListener} interface
     *   </li><li>
     *   if it does not implement any of the 
     *   {@link #SERVLET_API_LISTENER_INTERFACES Servlet API listener interfaces}
     *   </li>
     *   </ul>
     * 
     * @see #obtainInitializedNewListenerInstance()
     * @see #getListenerClass()
     * @see #SERVLET_API_LISTENER_INTERFACES
     */
    public EventListener obtainNewListenerInstance() {

        // Check listener class name.
        final String listenerClass = getListenerClass();
        if (listenerClass == null) {
            WebComponentInstantiationException e = 
                new WebComponentInstantiationException(
                MESSAGES.getMessage("LISTENER_CLASS_NAME_NULL"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The empty check comes before the blank check so each case gets its own message; the
        // blank check below would also catch an empty name.
        if (listenerClass.length() < 1) {
            WebComponentInstantiationException e = 
                new WebComponentInstantiationException(
                MESSAGES.getMessage("LISTENER_CLASS_NAME_EMPTY"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(listenerClass)) {
            WebComponentInstantiationException e = 
                new WebComponentInstantiationException(
                MESSAGES.getMessage(
                    "LISTENER_CLASS_NAME_BLANK",
                    listenerClass));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // Get Class for listener.
        Class listenerType;
        try {
            // Loading the class by name may run its static initializers, so failures there appear
            // as LinkageError subtypes caught below.
            listenerType = Class.forName(listenerClass);

            // simulated Exceptions/Errors...
            TestUtilities.allowTestingOfSpecifiedThrowable(
                1,
                new ExceptionInInitializerError());
            TestUtilities.allowTestingOfSpecifiedThrowable(
                2,
                new LinkageError());

        } catch (ClassNotFoundException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage(
                "LISTENER_CLASS_NOT_FOUND",
                listenerClass);
            WebComponentInstantiationException standardException =
                new WebComponentInstantiationException(message, e);
            LoggingUtilities.logThrow(standardException, Level.FINE);
            throw standardException;
        } catch (LinkageError e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage(
                "LISTENER_CLASS_NOT_LOADABLE",
                listenerClass);
            WebComponentInstantiationException standardException =
                new WebComponentInstantiationException(message, e);
            LoggingUtilities.logThrow(standardException, Level.FINE);
            throw standardException;
        }

        // Get empty constructor.
        Constructor constructor;
        try {
            // Only a public no-argument constructor is accepted; every failure here is reported as
            // a missing constructor.
            constructor = listenerType.getConstructor();
        } catch (Throwable e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage(
                "LISTENER_CLASS_NO_CONSTRUCTOR",
                listenerClass);
            WebComponentInstantiationException standardException =
                new WebComponentInstantiationException(message, e);
            LoggingUtilities.logThrow(standardException, Level.FINE);
            throw standardException;
        }

        // Create new listener instance.
        Object listenerObject;   // maybe not instanceof EventListener
        try {
            // Every Throwable is caught, so any failure in the listener's constructor, Errors
            // included, becomes one instantiation exception.
            listenerObject = constructor.newInstance();
        } catch (Throwable e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String message = MESSAGES.getMessage(
                "LISTENER_CLASS_CONSTRUCTOR_FAILED",
                listenerClass,
                e);
            WebComponentInstantiationException standardException =
                new WebComponentInstantiationException(message, e);
            LoggingUtilities.logThrow(standardException, Level.FINE);
            throw standardException;
        }

        // Check listener is an EventListener.
        if (listenerObject instanceof EventListener) {
            EventListener listener = (EventListener)listenerObject;

            // Check it implements a supported listener interface.
            for (Class interfacee : SERVLET_API_LISTENER_INTERFACES) {
                // The first supported interface found is enough; the set's order does not matter
                // because the same instance is returned whichever interface matches.
                if (interfacee.isInstance(listener)) {
                    // Success!
                    return listener;
                }
            }

            WebComponentInstantiationException e = new
                WebComponentInstantiationException(
                    MESSAGES.getMessage(
                        "LISTENER_CLASS_NAME_NOT_SERVLET_LISTENER",
                        listenerClass));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        } else {
            WebComponentInstantiationException e = 
                new WebComponentInstantiationException(
                    MESSAGES.getMessage(
                        "LISTENER_CLASS_NAME_NOT_EVENT_LISTENER",
                        listenerClass));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
    }
}
