package com.solvadex.obmimic.config;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.FileReadableResource;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.logging.Level;

/**
 * Paths to ObMimic's installed configuration and licensing resources.
 * 
 * <p>
 * Installed configuration and licensing resources are located relative
 * to the {@value #OBMIMIC_ENV_VARIABLE_NAME} environment variable's value, but
 * that value can potentially be missing or invalid.
 * </p>
 * 
 */
final class Installation {

    /**
     * The name of ObMimic's <em>home</em> environment variable, which specifies
     * the path to ObMimic's installed configuration and licensing resources.
     */
    public static final String OBMIMIC_ENV_VARIABLE_NAME = "OBMIMIC_HOME"; //$NON-NLS-1$

    /**
     * The name of ObMimic's configuration directory (relative to
     * {@value #OBMIMIC_ENV_VARIABLE_NAME}).
     */
    public static final String OBMIMIC_CONFIG_DIRNAME = "config"; //$NON-NLS-1$

    /**
     * The name of ObMimic's configuration file (relative to
     * {@value #OBMIMIC_CONFIG_DIRNAME}).
     */
    public static final String OBMIMIC_CONFIG_FILENAME = "config.properties"; //$NON-NLS-1$

    /**
     * The name of ObMimic's licence directory (relative to
     * {@value #OBMIMIC_ENV_VARIABLE_NAME}).
     */
    public static final String OBMIMIC_LICENCE_DIRNAME = "licence"; //$NON-NLS-1$

    /**
     * The filename prefix of ObMimic's licence file(s) (before any other
     * characters within
     * {@linkplain #OBMIMIC_LICENCE_FILENAME_REGEX the filename regex}).
     */
    public static final String OBMIMIC_LICENCE_FILENAME_PREFIX = "licence"; //$NON-NLS-1$

    /**
     * The filename suffix of ObMimic's licence file(s) (after any other
     * characters within
     * {@linkplain #OBMIMIC_LICENCE_FILENAME_REGEX the filename regex}).
     */
    public static final String OBMIMIC_LICENCE_FILENAME_SUFFIX = "properties"; //$NON-NLS-1$

    /**
     * The filename of ObMimic's default or primary licence file (within
     * {@value #OBMIMIC_LICENCE_DIRNAME}).
     * 
     * <p>
     * This is used when the licence directory is missing/invalid or contains
     * no licence files, and is the file chosen when there are multiple licence
     * files.
     * </p>
     * 
     */
    public static final String OBMIMIC_DEFAULT_LICENCE_FILENAME = OBMIMIC_LICENCE_FILENAME_PREFIX
            + "." + OBMIMIC_LICENCE_FILENAME_SUFFIX; //$NON-NLS-1$

    /**
     * The localized messages for this class.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES;

    static {
        MESSAGES = ResourceBundleMessagesWrapper
                .getDefaultInstanceForClass(Installation.class);
    }

    /**
     * The regular expression pattern that matches licence file(s) in the
     * {@linkplain #OBMIMIC_LICENCE_DIRNAME licence directory}.
     * 
     * <p>
     * Other files are to be ignored.
     * </p>
     * 
     */
    private static final String OBMIMIC_LICENCE_FILENAME_REGEX;

    static {
        // Gives "licence.*\.properties". matches() needs the whole name to match, so
        // "licence.properties" and "licence-2.properties" are accepted and "mylicence.properties"
        // is not.
        OBMIMIC_LICENCE_FILENAME_REGEX = OBMIMIC_LICENCE_FILENAME_PREFIX
                + ".*\\." + OBMIMIC_LICENCE_FILENAME_SUFFIX; //$NON-NLS-1$
    }

    /**
     * The file separator used by the current system.
     */
    private static final String FILE_SEPARATOR;

    static {
        // The system file separator, for example "/" or "\", used in joining paths.
        FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$
    }

    /**
     * A filename filter which accepts all files that match the
     * {@value #OBMIMIC_LICENCE_FILENAME_REGEX}.
     * 
     * @see FilenameFilter
     * 
     */
    private static class LicenceFilenameFilter implements FilenameFilter {

        /**
         * Creates a new filter for accepting licence files.
         */
        public LicenceFilenameFilter() {
        }

        /**
         * Accepts the file if its name matches the
         * {@value #OBMIMIC_LICENCE_FILENAME_REGEX}; ignores the
         * {@code directory} argument.
         * 
         * @param directory
         *            the directory in which the file was found (ignored).
         * @param filename
         *            the name of the file (not {@code null}).
         * 
         * @return {@code true} if the file name matches, {@code false} if it
         *         does not.
         * 
         * @see FilenameFilter#accept(File, String)
         * 
         */
        @Override
        public boolean accept(final File directory, final String filename) {
            SystemUtilities.ignoreArgumentValue(directory);
            // Names are compared case-sensitively, so "Licence.properties" does not match.
            return filename.matches(OBMIMIC_LICENCE_FILENAME_REGEX);
        }

    }

    /**
     * Not publicly instantiable constructor.
     */
    private Installation() {
    }

    /**
     * Returns the location of ObMimic's installed configuration file.
     * 
     * <p>
     * The path is relative to the install root directory.
     * </p>
     * 
     * @return the location of ObMimic's installed configuration file, relative
     *         to the install root directory.
     * 
     */
    public static String getDefaultConfigLocation() {
        // On a Unix-like system this gives "config/config.properties".
        return OBMIMIC_CONFIG_DIRNAME + FILE_SEPARATOR + OBMIMIC_CONFIG_FILENAME;
    }

    /**
     * Returns ObMimic's installed configuration resource, located relative to
     * {@value #OBMIMIC_ENV_VARIABLE_NAME}.
     * 
     * @return ObMimic's installed configuration resource.
     * 
     */
    public static ReadableResource getDefaultConfigResource() {

        final String directoryPath;
        final String filename;

        // The variable name, not its value, is passed on; FileReadableResource is given it
        // together with the path relative to it.
        directoryPath = OBMIMIC_ENV_VARIABLE_NAME;
        filename = getDefaultConfigLocation();

        return new FileReadableResource(directoryPath, filename);

    }

    /**
     * Returns ObMimic's installed licence resource.
     * 
     * @return ObMimic's installed licence resource.
     * 
     * @see #OBMIMIC_DEFAULT_LICENCE_FILENAME
     * @see #selectLicenceFilename(String[], String) selectLicenceFilename(String[], String)
     * 
     */
    public static ReadableResource getDefaultLicenceResource() {

        final String obmimicHome;
        String filename;

        // Here the value is read directly, only to list the directory; the resource below is still
        // built from the variable name.
        obmimicHome = SystemUtilities.getenv(OBMIMIC_ENV_VARIABLE_NAME);

        // Obtain the licence filename.
        if (obmimicHome == null || StringUtilities.isEmptyOrBlank(obmimicHome)) {

            // We cannot search the licence directory for validly named files,
            // as its location isn't valid.
            filename = OBMIMIC_DEFAULT_LICENCE_FILENAME;

        } else {

            final String licenceDirectoryName;
            licenceDirectoryName = obmimicHome + FILE_SEPARATOR
                    + OBMIMIC_LICENCE_DIRNAME;

            File licenceDirectory = new File(licenceDirectoryName);

            String[] matchingFilenames;
            matchingFilenames = licenceDirectory
                    .list(new LicenceFilenameFilter());

            // File.list gives null when the path is not a directory or cannot be read, which is
            // not the same as an empty directory.
            if (matchingFilenames == null) {

                // The licence location is not a directory.
                filename = OBMIMIC_DEFAULT_LICENCE_FILENAME;

            } else {

                filename = selectLicenceFilename(matchingFilenames,
                        licenceDirectoryName);

            }

        }

        // The chosen filename is joined under the licence directory, e.g.
        // "licence/licence.properties".
        return new FileReadableResource(OBMIMIC_ENV_VARIABLE_NAME,
                OBMIMIC_LICENCE_DIRNAME + FILE_SEPARATOR + filename);

    }

    /**
     * Selects the correct licence file from the licence filenames in a
     * specified directory.
     * 
     * <p>
     * This method should select the correct licence file from licence filenames
     * accepted by {@linkplain LicenceFilenameFilter#accept(File, String)
     * LicenceFilenameFilter.accept(File, String)}.
     * </p>
     * 
     * <p>
     * If there are no matches, the
     * {@link #OBMIMIC_DEFAULT_LICENCE_FILENAME default licence filename} is
     * returned. If there is only one match, it is returned.
     * </p>
     * 
     * <p>
     * If multiple licences are present then the
     * {@link #OBMIMIC_DEFAULT_LICENCE_FILENAME primary licence file} is
     * returned if it is among them; otherwise an exception is thrown.
     * </p>
     * 
     * @param matchingFilenames
     *            the filenames to check for matches (not {@code null}).
     * 
     * @param licenceDirectoryName
     *            the name of the directory in which the filenames were found
     *            (not {@code null}, not empty/blank). Used for any exceptions.
     * 
     * @return the selected licence filename.
     * 
     * @throws InvalidLicensingException
     *             if multiple licence files are found, but a
     *             {@link #OBMIMIC_DEFAULT_LICENCE_FILENAME primary licence
     *             file} cannot be identified.
     * @throws NullArgumentException
     *             if either argument is {@code null}.
     * @throws EmptyStringArgumentException
     *             if {@code licenceDirectoryName} is empty or blank.
     * 
     * @see #OBMIMIC_LICENCE_FILENAME_REGEX
     * @see #OBMIMIC_DEFAULT_LICENCE_FILENAME
     * 
     */
    static String selectLicenceFilename(final String[] matchingFilenames,
            final String licenceDirectoryName) {

        final String selectedLicenceFilename;

        // The argument names in these exceptions differ from the parameter names.
        if (matchingFilenames == null) {
            NullArgumentException e;
            e = new NullArgumentException("names"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (licenceDirectoryName == null) {
            NullArgumentException e;
            e = new NullArgumentException("licenceDirName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        if (StringUtilities.isEmptyOrBlank(licenceDirectoryName)) {
            EmptyStringArgumentException e;
			e = new EmptyStringArgumentException("licenceDirName"); //$NON-NLS-1$
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // With no matches the default name is still returned, so the later open is the step that
        // reports the missing file.
        if (matchingFilenames.length < 1) {

            // No matching licence files. Use the default licence filename.
            selectedLicenceFilename = OBMIMIC_DEFAULT_LICENCE_FILENAME;

        } else if (matchingFilenames.length == 1) {

            // Only one matching licence file, so assume it's the right one.
            selectedLicenceFilename = matchingFilenames[0];

        } else {

            // Multiple matching licence files. Find the primary one, if possible.
            String primaryLicenceFilename = null;

            // File.list order is not defined, but only an exact match of the default name is
            // taken, so the order does not change the result.
            for (String filename : matchingFilenames) {
                if (filename.equals(OBMIMIC_DEFAULT_LICENCE_FILENAME)) {
                    primaryLicenceFilename = filename;
                    break;
                }
            }

            if (primaryLicenceFilename != null) {
                selectedLicenceFilename = primaryLicenceFilename;
            } else {

                // Multiple licences but no primary licence to use.
                // Throw an exception as we can't work out what to do.

                final String messageText;
                // Two files such as "licence-a.properties" and "licence-b.properties" with no
                // "licence.properties" among them end up here.
                messageText = MESSAGES.getMessage("MULTIPLE_LICENCE_FILES_FOUND", //$NON-NLS-1$
                        licenceDirectoryName);

                final InvalidLicensingException e;
                e = new InvalidLicensingException(messageText);
                LoggingUtilities.logThrow(e, Level.FINE);
                throw e;

            }

        }

        return selectedLicenceFilename;

    }

}
