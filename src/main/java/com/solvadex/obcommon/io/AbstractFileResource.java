package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.util.logging.Level;

/**
 * An abstract class to be used as the base class for resource implementations
 * for files in the file system.
 * <p>
 * The resource is described by an {@linkplain #AbstractFileResource(String)
 * optional environment variable name} and the {@linkplain
 * ReadableResource#getDescription() resource's filename}.
 * @see FileReadableResource
 * @see FileWritableResource
 */
abstract class AbstractFileResource
{

    // Member Variables.

    /**
     * The message bundle for the class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    AbstractFileResource.class);

    /**
     * The value of the <code>file.separator</code> system property; the
     * character used in pathnames to separate components of a filename.
     */
    private static final String FILE_SEPARATOR =
        System.getProperty("file.separator");

    /**
     * The name of the environment variable whose value will be prepended to
     * the filename.
     * <p>
     * It is <code>null</code> if the resource is not to be prefixed by an
     * environment variable.
     */
    private final String environmentVariableName;

    /**
     * The name of the file.
     * <p>
     * If an environment variable name has been supplied then the filename is
     * given a {@link #FILE_SEPARATOR} prefix (unless it already starts with
     * one), so that it is separated from the environment variable's value
     * when the two are joined together. If the environment variable's value
     * itself ends with a separator then the joined path contains two
     * separators at that point.
     */
    private final String filename; // immutable

    // Constructors.

    /**
     * Constructs a resource using the supplied <var>filename</var> (but not an
     * environment variable name).
     * <p>
     * Throws a <code>NullArgumentException</code> if the <var>filename</var>
     * is <code>null</code>.
     * <p>
     * Throws a <code>EmptyStringArgumentException</code> if the
     * <var>filename</var> is empty or blank;
     * see {@link StringUtilities#isEmptyOrBlank(String)}.
     * @param filename the filename.
     * @see ReadableResource#getDescription()
     */
    public AbstractFileResource(String filename)
    {
        // Both argument checks run before any field is set, so a rejected filename leaves no
        // partly built resource behind.
        super();
        if (filename == null)
        {
            final NullArgumentException e =
                new NullArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A filename of only spaces is rejected here just as an empty one is, because it would
        // name no usable file.
        if (StringUtilities.isEmptyOrBlank(filename))
        {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // A null environment variable name marks this resource as unprefixed; the description and
        // file lookup both test for null to decide this.
        this.environmentVariableName = null;
        this.filename = filename;
    }


    /**
     * Constructs a resource using the environment variable named
     * <var>environmentVariableName</var>'s value, if defined, as a prefix to
     * the supplied <var>filename</var>.
     * <p>
     * Throws a <code>NullArgumentException</code> if the
     * <var>environmentVariableName</var> or <var>filename</var> is
     * <code>null</code>.
     * <p>
     * Throws a <code>EmptyStringArgumentException</code> if the
     * <var>environmentVariableName</var> or <var>filename</var> is empty or
     * blank; see {@link StringUtilities#isEmptyOrBlank(String)}.
     * @param environmentVariableName the name of the environment variable.
     * @param filename the filename.
     * @see ReadableResource#getDescription()
     */
    public AbstractFileResource(final String environmentVariableName,
                                final String filename)
    {
        // The name is checked before the filename, so when both are bad the exception names
        // "environmentVariableName".
        super();
        if (environmentVariableName == null)
        {
            final NullArgumentException e =
                new NullArgumentException("environmentVariableName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(environmentVariableName))
        {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("environmentVariableName");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (filename == null)
        {
            final NullArgumentException e =
                new NullArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(filename))
        {
            final EmptyStringArgumentException e =
                new EmptyStringArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        this.environmentVariableName = environmentVariableName;
        // The separator is added only when missing, so "/a" and "a" both end up stored as "/a" on
        // a system whose separator is "/".
        if (filename.startsWith(FILE_SEPARATOR))
        {
            this.filename = filename;
        }
        else
        {
            // Prepend FILE_SEPARATOR.
            // See the filename comment.
            this.filename = FILE_SEPARATOR + filename;
        }
    }

    // Instance Methods.

    /**
     * Returns the description of the resource.
     * <p>
     * This is a string of the form <tt>"%env%filename" (envValuefilename)</tt>
     * where <tt>env</tt> is the name of the environment variable,
     * <tt>filename</tt> is the filename, and <tt>envValue</tt> is the value of
     * the environment variable. In particular the value of <tt>env</tt> is
     * {@link #getEnvironmentVariableName()}, the value of <tt>filename</tt> is
     * {@link #getFilename()} (including any {@link #FILE_SEPARATOR} prefix),
     * and the value of <tt>envValue</tt> is
     * {@link SystemUtilities#getenv(String)} of <tt>env</tt>. If the
     * environment variable does not exist or is empty then a message saying
     * so is shown in the parentheses instead.
     * <p>
     * If no environment variable name was supplied then the <tt>%env%</tt>
     * and the parenthesised portion are omitted, so the description is just
     * <tt>"filename"</tt>.
     * @return the description of the resource.
     * @see ReadableResource#getDescription()
     * @see WritableResource#getDescription()
     */
    protected String getDescription()
    {
        // With name HOME, filename "/x" and value "/u", the result is "%HOME%/x" (/u/x); with no
        // name it is just "/x".
        final StringBuilder builder = new StringBuilder();

        builder.append('"');
        if (environmentVariableName != null)
        {
            // %env%
            builder.append('%');
            builder.append(environmentVariableName);
            builder.append('%');
        }
        // filename
        builder.append(filename);
        builder.append('"');

        final StringBuilder envBuilder = new StringBuilder();
        // The environment is read each time the description is built, so the text follows later
        // changes to the variable.
        if (environmentVariableName != null)
        {
            // (envValue)
            envBuilder.append(" (");
            final String value =
                SystemUtilities.getenv(environmentVariableName);
            // A missing variable and a blank one get different messages, though file lookup treats
            // both the same way.
            if (value == null)
            {
                envBuilder.append(
                    MESSAGES.getMessage("ENV_VAR_DOES_NOT_EXIST",
                                        environmentVariableName));
            }
            else if (StringUtilities.isEmptyOrBlank(value))
            {
                envBuilder.append(
                    MESSAGES.getMessage("ENV_VAR_EMPTY",
                                        environmentVariableName));
            }
            else
            {
                // The envValue directly followed by the filename.
                envBuilder.append(value);
                envBuilder.append(filename);
            }
            envBuilder.append(')');
        }

        // The quoted part always comes first; the parenthesised part is empty unless a variable
        // name was given.
        return builder.toString() + envBuilder.toString();
    }


    /**
     * Returns the name of the optional environment variable whose value will
     * be prepended to the filename. It is <code>null</code> if no such
     * environment variable was specified at construction time.
     * @return the name of the optional environment variable, or
     *      <code>null</code>.
     */
    public String getEnvironmentVariableName()
    {
        // This is null only for resources built with the one-argument constructor.
        return environmentVariableName;
    }


    /**
     * Returns the name of the file.
     * @return the name of the file.
     */
    public String getFilename()
    {
        // When a variable name was given, the value returned here already begins with the file
        // separator.
        return filename;
    }


}
