package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.EmptyArgumentException;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.api.ApiEnum;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Creates the Proxy objects that implement Mimics.
 */
public final class MimicImplementationFactory {

    /**
     * A wrapper around the messages in this class' ResourceBundle.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    MimicImplementationFactory.class);

    private MimicImplementationFactory() {
        // Do nothing.
    }

    /**
     * Creates a Proxy that implements {@link Mimic} and all of the given API
     * interfaces.
     * 
     * @throws NullArgumentException
     *             If {@code objectToString, mimicBody}, {@code api} or
     *             {@code apiInterfaces} is null, or an element of
     *             {@code apiInterfaces} is null.
     * @throws EmptyStringArgumentException
     *             If {@code objectToString} is empty or blank.
     * @throws EmptyArgumentException
     *             If {@code apiInterfaces} is empty.
     * @throws IllegalArgumentException
     *             If any class in {@code apiInterfaces} is not an interface
     *             class, is {@link Mimic}, or is a duplicate of another class in
     *             the array.
     */
    public static Proxy createMimicImplementation(final String objectToString,
            final MimicBody mimicBody, final ApiEnum api,
            final Class<?>... apiInterfaces) {
        // Checks run in order: objectToString, mimicBody, api, the array itself, and then each
        // element. The first failure is the one that is thrown.
        if (objectToString == null) {
            final NullArgumentException e =
                    new NullArgumentException("objectToString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(objectToString)) {
            final EmptyStringArgumentException e =
                    new EmptyStringArgumentException("objectToString");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (mimicBody == null) {
            final NullArgumentException e =
                    new NullArgumentException("mimicBody");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (api == null) {
            final NullArgumentException e =
                    new NullArgumentException("api");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (apiInterfaces == null) {
            final NullArgumentException e =
                    new NullArgumentException("apiInterfaces");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // An empty array is rejected, so every proxy implements at least one API interface besides
        // Mimic.
        if (apiInterfaces.length < 1) {
            final EmptyArgumentException e =
                    new EmptyArgumentException("apiInterfaces");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        /*
         * Verify that all of the classes in the array are non-null, interface
         * classes, not Mimic, and not duplicated
         */
        final Set<Class<?>> set = new HashSet<Class<?>>();

        // The proxy always implements Mimic.
        set.add(Mimic.class);

        // For each element, the checks run in this order: null, not an interface, Mimic itself,
        // then duplicate. Mimic is already in the set, but it gets its own message before the
        // duplicate test.
        for (int i = 0; i < apiInterfaces.length; i++) {
            if (apiInterfaces[i] == null) {
                final NullArgumentElementException e =
                        new NullArgumentElementException("apiInterfaces", i);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            if (!apiInterfaces[i].isInterface()) {
                final String message = MESSAGES.getMessage(
                        "NON_INTERFACE_CLASS_AT_INDEX", "apiInterfaces",
                        ClassUtilities.getClassName(apiInterfaces[i]), i);
                final IllegalArgumentException e =
                        new IllegalArgumentException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            if (apiInterfaces[i].equals(Mimic.class)) {
                final String message = MESSAGES.getMessage(
                        "ILLEGAL_INTERFACE_CLASS_AT_INDEX", "apiInterfaces", i);
                final IllegalArgumentException e =
                        new IllegalArgumentException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }

            if (set.contains(apiInterfaces[i])) {
                final String message = MESSAGES.getMessage(
                        "DUPLICATE_INTERFACE_CLASS_AT_INDEX", "apiInterfaces",
                        ClassUtilities.getClassName(apiInterfaces[i]), i);
                final IllegalArgumentException e =
                        new IllegalArgumentException(message);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;
            }
            set.add(apiInterfaces[i]);
        }

        // Create the proxy for Mimic plus all of the supplied interfaces.
        return (Proxy) java.lang.reflect.Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                set.toArray(new Class<?>[set.size()]),
                new MimicInvocationHandler(api, objectToString, mimicBody));
    }
}
