package com.solvadex.obcommon.io;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.text.TextUtilities;

import java.util.logging.Level;

/**
 * Utilities for working with filenames.
 */
public final class FilenameUtilities
{


    /**
     * The symbol (<tt>~</tt>) which means that the path refers to something
     * pertaining to the user's home directory; see
     * {@link #interpretFilenameConventions(String)}.
     */
    public static final String USER_HOME_SYMBOL = "~";


    /**
     * This private constructor prevents the class from being instantiated; it only holds static
     * methods.
     */
    private FilenameUtilities()
    {
    }

    /**
     * Extracts the simple name (the last component) of the filename
     * <var>filename</var>. All directory separators are treated as equivalent
     * (both <tt>/</tt> and <tt>\</tt> count as directory separators).
     * <p>
     * Throws a <code>NullArgumentException</code> if <var>filename</var> is
     * <code>null</code>.
     * @param filename the filename.
     * @return the simple name.
     */
    public static String extractSimpleFilename(final String filename)
    {
        if (filename == null)
        {
            final NullArgumentException e =
                new NullArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Backslashes are changed to '/' first, so "a\\b/c.txt" gives "c.txt" on every platform.
        final String temp = filename.replace('\\', '/');
        return TextUtilities.extractLastComponent(temp, '/');
    }

    /**
     * Removes the filename extension of the filename <var>filename</var>.
     * <p>
     * The filename extension is considered to begin at the last dot in the
     * filename (as opposed to at the first dot); so for example, for the
     * filename <tt>a.b.log</tt>, the filename <tt>a.b</tt> is returned (not
     * just <tt>a</tt>).
     * <p>
     * If the supplied filename contains a dot to indicate an extension but the
     * extension itself is an empty string (consider <tt>abc.</tt> for example)
     * then the dot is still removed and <tt>abc</tt> is returned (as opposed to
     * <tt>abc.</tt> being returned with the dot still present).
     * <p>
     * If the filename does not contain a dot then it is returned unchanged.
     * <p>
     * Throws a <code>NullArgumentException</code> if <var>filename</var> is
     * <code>null</code>.
     * @param filename the filename.
     * @return <var>filename</var> without its filename extension.
     */
    public static String removeFilenameExtension(final String filename)
    {
        if (filename == null)
        {
            final NullArgumentException e =
                new NullArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // A dot in a directory part also counts, so "d.x/file" gives "d"; callers should strip the
        // directory first.
        final int lastIndexOf = filename.lastIndexOf('.');
        if (lastIndexOf < 0)
        { // No extension.
            return filename;
        }
        return filename.substring(0, lastIndexOf);
    }

    /**
     * Interprets filename conventions in the filename <var>filename</var> and
     * thereby returns a potentially new filename. If no filename conventions
     * apply then <var>filename</var> is returned unchanged.
     * <p>
     * Specifically, if <var>filename</var> is just <tt>~</tt>, or begins with
     * <tt>~</tt> followed by the value of the <code>file.separator</code>
     * system property, then the <tt>~</tt> is replaced by the value of the
     * <code>user.home</code> system property and the new string is returned.
     * <p>
     * Throws a <code>NullArgumentException</code> if <var>filename</var> is
     * <code>null</code>.
     * @param filename the filename.
     * @return the new filename.
     */
    public static String interpretFilenameConventions(final String filename)
    {
        if (filename == null)
        {
            final NullArgumentException e =
                new NullArgumentException("filename");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        String result = filename;

        // "~user" style names are left unchanged; only "~" on its own or "~" followed by the
        // separator is expanded.
        if (result.startsWith(USER_HOME_SYMBOL))
        {
            // suffix is filename without the first character.
            final String suffix =
                result.substring(USER_HOME_SYMBOL.length());
            final String separator =
                System.getProperty("file.separator");
            // With user.home "/home/u" and separator "/", "~/a" becomes "/home/u/a" and "~"
            // becomes "/home/u".
            if ((suffix.length() < 1) || suffix.startsWith(separator))
            { // The character following the "~" is the file separator,
              // or the end of the string.
                result = System.getProperty("user.home") + suffix;
            }
        }

        return result;
    }


}
