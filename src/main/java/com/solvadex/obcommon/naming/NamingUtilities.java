package com.solvadex.obcommon.naming;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;

import java.util.logging.Level;

import javax.naming.Binding;
import javax.naming.NameClassPair;

/**
 * Provides miscellaneous naming-related utility methods.
 * 
 * @see javax.naming
 */
public final class NamingUtilities {
    /**
     * The messages used when creating messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper
            .getDefaultInstanceForClass(NamingUtilities.class);

    /**
     * The separator used in the value of the
     * <code>java.naming.factory.url.pkgs</code> system property to separate
     * multiple URL package prefixes.
     */
    private static final String URL_PKG_PREFIXES_SEPARATOR = ":";

    /**
     * The split option passed to {@link String#split(String, int)} to ensure
     * adjacent separators result in an empty field, as well as no limit on the
     * number of fields
     */
    private static final int SPLIT_OPTION_ALL = -1;

    /**
     * Private constructor to prevent instantiation.
     */
    private NamingUtilities() {
    }

    /**
     * Adds the specified package prefix (e.g. <code>"com.example"</code>) to
     * the front of the list of package prefixes used when loading JNDI URL
     * context factories, unless the specified package prefix is already
     * installed (i.e. present in the list).
     * 
     * <p>The package prefix is installed by adding it to the
     * <code>java.naming.factory.url.pkgs</code> system property. No changes
     * are made to the system property if the package prefix is already present
     * or if an exception is thrown.
     * </p>
     * 
     * @param packagePrefix
     *            the package prefix to be added.
     * 
     * @throws NullArgumentException
     *             if the supplied package prefix is <code>null</code>.
     * 
     * @throws EmptyStringArgumentException
     *             if the supplied package prefix is either empty or whitespace.
     * 
     * @throws IllegalArgumentException
     *             if the supplied package prefix contains <code>:</code>
     *             (e.g. <code>"com.example:com.example.extra"</code>).
     * 
     * @see #uninstallUrlPackagePrefix(String)
     */
    public static synchronized void installUrlPackagePrefix(
            final String packagePrefix) {
        //Validate the arguments.
        if (packagePrefix == null) {
            final NullArgumentException e = new NullArgumentException(
                    "packagePrefix");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // The checks run in a fixed order: null, then blank, then the separator check, so each
        // input gets the most specific exception.
        if (StringUtilities.isEmptyOrBlank(packagePrefix)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException(
                    "packagePrefix");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A prefix containing the separator would be stored as several entries and could not be
        // removed as a single item by uninstall.
        if (packagePrefix.contains(URL_PKG_PREFIXES_SEPARATOR)) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("URL_PKG_PREFIX_COLON",
                            packagePrefix));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        //Get the current value of the system property, to work out what needs to happen.
        final String systemPropertyName = "java.naming.factory.url.pkgs";
        final String currentValue = System.getProperty(systemPropertyName);
        // An empty property value is treated the same as an unset one, so no leading or trailing
        // separator is ever produced.
        final boolean currentValueSpecified = (currentValue != null && currentValue
                .length() >= 1);
        if (!currentValueSpecified) {
            //No value set, just set the property to the specified package prefix.
            System.setProperty(systemPropertyName, packagePrefix);
        } else {
            // With the limit set to -1, empty fields are kept; for example "a::b" splits into
            // ["a","","b"], so an existing empty entry stays in place.
            final String[] packagePrefixes = currentValue.split(
                    URL_PKG_PREFIXES_SEPARATOR, SPLIT_OPTION_ALL);
            boolean alreadyPresent = false;
            // The loop does not stop at the first match, but a single match is enough to leave the
            // property unchanged.
            for (final String packagePrefixItem : packagePrefixes) {
                final boolean match = packagePrefixItem
                        .equals(packagePrefix);
                if (match) {
                    alreadyPresent = true;
                }
            }
            if (!alreadyPresent) {
                // The new prefix is placed first so it is searched ahead of the existing prefixes;
                // for example "x" plus "a:b" becomes "x:a:b".
                final String newValue = packagePrefix
                        + URL_PKG_PREFIXES_SEPARATOR + currentValue;
                System.setProperty(systemPropertyName, newValue);
            }
        }
    }

    /**
     * Removes the specified package prefix (e.g. <code>"com.example"</code>)
     * from the list of package prefixes used when loading JNDI URL context
     * factories, provided it is actually set.
     * 
     * <p>The package prefix is removed from the
     * <code>java.naming.factory.url.pkgs</code> system property - no changes
     * are made to the property if the package prefix wasn't present. If no
     * other package prefixes remain, the property is cleared.
     * </p>
     * 
     * @param packagePrefix
     *            the package prefix to be removed.
     * 
     * @throws NullArgumentException
     *             if the supplied package prefix is <code>null</code>.
     * 
     * @throws EmptyStringArgumentException
     *             if the supplied package prefix is either empty or whitespace.
     * 
     * @throws IllegalArgumentException
     *             if the supplied package prefix contains <code>:</code>
     *             (e.g. <code>"com.example:com.example.extra"</code>).
     * 
     * @see #installUrlPackagePrefix(String)
     */
    public static synchronized void uninstallUrlPackagePrefix(
            final String packagePrefix) {
        //Validate the arguments.
        if (packagePrefix == null) {
            final NullArgumentException e = new NullArgumentException(
                    "packagePrefix");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(packagePrefix)) {
            final EmptyStringArgumentException e = new EmptyStringArgumentException(
                    "packagePrefix");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (packagePrefix.contains(URL_PKG_PREFIXES_SEPARATOR)) {
            final IllegalArgumentException e = new IllegalArgumentException(
                    MESSAGES.getMessage("URL_PKG_PREFIX_COLON",
                            packagePrefix));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        //Get the current value of the system property, to work out what needs to happen.
        final String systemPropertyName = "java.naming.factory.url.pkgs";
        final String currentValue = System.getProperty(systemPropertyName);
        final boolean currentValueSpecified = (currentValue != null && currentValue
                .length() >= 1);
        if (!currentValueSpecified) {
            //No action needed because no value has been set.
            return;
        } else {
            // Empty fields are kept by the split and are copied back to the property unchanged.
            final String[] packagePrefixes = currentValue.split(
                    URL_PKG_PREFIXES_SEPARATOR, SPLIT_OPTION_ALL);
            final StringBuilder newValue = new StringBuilder();
            boolean separatorNeeded = false;
            // Every occurrence of the prefix is removed, not only the first; for example removing
            // "a" from "a:b:a" gives "b".
            for (final String packagePrefixItem : packagePrefixes) {
                final boolean doNotCopyItem = packagePrefixItem
                        .equals(packagePrefix);
                if (!doNotCopyItem) {
                    if (separatorNeeded) {
                        newValue.append(URL_PKG_PREFIXES_SEPARATOR);
                    }
                    newValue.append(packagePrefixItem);
                    separatorNeeded = true;
                }
            }
            //If the property's value changed as a result of applying the algorithm,
            //update it as appropriate.
            if (!newValue.toString().equals(currentValue)) {
                // Here separatorNeeded means at least one item was kept; if nothing was kept, the
                // property is cleared rather than set to an empty string.
                if (separatorNeeded) {
                    //Some items were kept, so just change the property's value
                    //while preserving the items present.
                    System.setProperty(systemPropertyName, newValue.toString());
                } else {
                    //No items were kept, so remove the property.
                    System.clearProperty(systemPropertyName);
                }
            }
        }
    }

    /**
     * Creates a new {@linkplain NameClassPair} that copies the name, class
     * name, "relative" flag and (where supported) name in namespace of the
     * provided instance.
     * 
     * @param source
     *            the instance to copy.
     * 
     * @return A new {@linkplain NameClassPair} that copies the content and
     *            state of the provided instance.
     * 
     * @throws NullArgumentException
     *             if the provided name class pair was <code>null</code>.
     */
    public static NameClassPair copyNameClassPair(final NameClassPair source) {
        //Validate the arguments.
        if (source == null) {
            final NullArgumentException e = new NullArgumentException("source");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        //Create a new name class pair from the name and class name of the source.
        final NameClassPair newNameClassPair = new NameClassPair(
                source.getName(), source.getClassName());
        //Set the same "relative" flag value as the source.
        newNameClassPair.setRelative(source.isRelative());
        //Retrieve the name in namespace, as it may not be supported.
        String nameInNamespace = null;
        try {
            // If the source never had a name in namespace set, this throws
            // UnsupportedOperationException; the copy then simply omits it.
            nameInNamespace = source.getNameInNamespace();
        } catch (UnsupportedOperationException e) {
            LoggingUtilities.logThrow(e, Level.FINE);
        }
        //If the name in namespace method was supported, then set the new name
        //class pair's name in namespace to the same value returned by the source.
        if (nameInNamespace != null) {
            newNameClassPair.setNameInNamespace(nameInNamespace);
        }
        return newNameClassPair;
    }

    /**
     * Creates a new {@linkplain Binding} that copies the name, bound object,
     * "relative" flag, class name and (where supported) name in namespace of
     * the provided instance.
     * 
     * @param source
     *            the instance to copy.
     * 
     * @return A new {@linkplain Binding} that copies the content and
     *            state of the provided instance.
     * 
     * @throws NullArgumentException
     *             if the provided binding was <code>null</code>.
     */
    public static Binding copyBinding(final Binding source) {
        //Validate the arguments.
        if (source == null) {
            final NullArgumentException e = new NullArgumentException("source");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        //Create a new binding from the name and object of the source.
        final Binding newBinding = new Binding(source.getName(),
                source.getObject());
        //Set the same "relative" flag value as the source.
        newBinding.setRelative(source.isRelative());
        //Set the same class name as the source.
        newBinding.setClassName(source.getClassName());
        //Retrieve the name in namespace, as it may not be supported.
        String nameInNamespace = null;
        try {
            // If the source never had a name in namespace set, this throws
            // UnsupportedOperationException; the copy then simply omits it.
            nameInNamespace = source.getNameInNamespace();
        } catch (UnsupportedOperationException e) {
            LoggingUtilities.logThrow(e, Level.FINE);
        }
        //If the name in namespace method was supported, then set the new
        //binding's name in namespace to the same value returned by the source.
        if (nameInNamespace != null) {
            newBinding.setNameInNamespace(nameInNamespace);
        }
        return newBinding;
    }

	public static int counter = 0;
}
