package com.solvadex.obmimic.support.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

/**
 * Static utility methods relating to relative paths and contexts.
 * 
 * <p>This class cannot be instantiated.</p>
 */
public final class RelativePathUtilities {
	
	/**
	 * The path separator.
	 */
	public static final String SEPARATOR = "/";
	
	private static final ResourceBundleMessagesWrapper MESSAGES =
			ResourceBundleMessagesWrapper
			.getDefaultInstanceForClass(
					RelativePathUtilities.class);
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private RelativePathUtilities() {
	}

	/**
	 * Returns true if the specified string is a valid complete relative
	 * path, or false otherwise.
	 * 
	 * @param path the path to check for validity.  Can be null and can be
	 *        invalid.
	 * 
	 * @return true if the specified path is a valid complete relative path,
	 *         or false otherwise.
	 */
	public static boolean isValidCompleteRelativePath(String path) {
		// A path that passes the relative-path check and has no trailing separator is complete, so
		// "/a/b" qualifies but "/" and "/a/" do not.
		return (isValidRelativePath(path)
				&& !path.endsWith(SEPARATOR));
	}

	/**
	 * Returns true if the specified string is a valid partial relative
	 * path, or false otherwise.
	 * 
	 * @param path the path to check for validity.  Can be null and can be
	 *        invalid.
	 * 
	 * @return true if the specified path is a valid partial relative path,
	 *         or false otherwise.
	 */
	public static boolean isValidPartialRelativePath(String path) {
		// Partial paths must end with the separator, so "/" and "/a/" qualify but "/a" does not.
		return (isValidRelativePath(path)
				&& path.endsWith(SEPARATOR));
	}

	/**
	 * Returns true if the specified string is a valid context path, or
	 * false otherwise.
	 * 
	 * @param path the path to check for validity.  Can be null and can be
	 *        invalid.
	 * 
	 * @return true if the specified path is a valid context path, or false
	 *         otherwise.
	 */
	public static boolean isValidContextPath(String path) {
		//CODE KEPT CONSISTENT WITH validateContextPathArgument().
		if (path == null) { return false; }
		// The empty string is the one context path allowed to skip the leading-separator rule; any
		// non-empty path must look like a complete relative path, so "/" is rejected.
		if (path.length() < 1) { return true; }
		// Non-empty context paths follow the same rules as complete relative paths.
		return (isValidRelativePath(path)
				&& !path.endsWith(SEPARATOR));
	}

	/**
	 * Returns true if the specified string is a valid relative path, or
	 * false otherwise.
	 * 
	 * @param path the path to check for validity.  Can be null and can be
	 *        invalid.
	 * 
	 * @return true if the specified path is a valid relative path, or false
	 *         otherwise.
	 */
	public static boolean isValidRelativePath(String path) {
		//CODE KEPT CONSISTENT WITH validateRelativePathArgument().
		return (path != null
				&& path.startsWith(SEPARATOR)
				&& !path.contains(SEPARATOR + SEPARATOR));
	}
	
	/**
	 * Validates the specified complete relative path argument.
	 * 
	 * 
	 * @param completeRelativePath the path to validate.  Can be invalid.
	 * 
	 * 
	 * @throws NullArgumentException if completeRelativePath is null.
	 * 
	 * @throws InvalidCompleteRelativePathException if
	 *         completeRelativePath is invalid.
	 * 
	 * @see #isValidCompleteRelativePath(String)
	 */
	public static void
	validateCompleteRelativePathArgument(String completeRelativePath) {
		// Checks run in the same order as the matching isValid method, so each failure reports the
		// first rule broken.
		if (completeRelativePath == null) {
			NullArgumentException exception =
					new NullArgumentException("completeRelativePath");
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (!completeRelativePath.startsWith(RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("COMPLETE_RELATIVE_PATH_NOT_RELATIVE",
												completeRelativePath);
			InvalidCompleteRelativePathException exception =
					new InvalidCompleteRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		// Only a doubled separator is checked; "." and ".." segments pass unchanged.
		if (completeRelativePath.contains(RelativePathUtilities.SEPARATOR +
												RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("COMPLETE_RELATIVE_PATH_DOUBLE_SEPARATOR",
												completeRelativePath);
			InvalidCompleteRelativePathException exception =
					new InvalidCompleteRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		// This runs last, so "/" passes the first two checks and is rejected here as incomplete.
		if (completeRelativePath.endsWith(RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("COMPLETE_RELATIVE_PATH_IS_INCOMPLETE",
												completeRelativePath);
			InvalidCompleteRelativePathException exception =
					new InvalidCompleteRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
	}

	/**
	 * Validates the specified partial relative path argument.
	 * 
	 * 
	 * @param partialRelativePath the path to validate.  Can be invalid.
	 * 
	 * 
	 * @throws NullArgumentException if partialRelativePath is null.
	 * 
	 * @throws InvalidPartialRelativePathException if
	 *         partialRelativePath is invalid.
	 * 
	 * @see #isValidPartialRelativePath(String)
	 */
	public static void
	validatePartialRelativePathArgument(String partialRelativePath) {
		if (partialRelativePath == null) {
			NullArgumentException exception =
					new NullArgumentException("partialRelativePath");
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (!partialRelativePath.startsWith(RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("PARTIAL_RELATIVE_PATH_NOT_RELATIVE",
												partialRelativePath);
			InvalidPartialRelativePathException exception =
					new InvalidPartialRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (partialRelativePath.contains(RelativePathUtilities.SEPARATOR +
												RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("PARTIAL_RELATIVE_PATH_DOUBLE_SEPARATOR",
												partialRelativePath);
			InvalidPartialRelativePathException exception =
					new InvalidPartialRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (!partialRelativePath.endsWith(RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("PARTIAL_RELATIVE_PATH_IS_NOT_DIRECTORY",
												partialRelativePath);
			InvalidPartialRelativePathException exception =
					new InvalidPartialRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
	}

	/**
	 * Validates the specified context path argument.
	 * 
	 * 
	 * @param contextPath the path to validate.  Can be invalid.
	 * 
	 * 
	 * @throws NullArgumentException if contextPath is null.
	 * 
	 * @throws InvalidContextPathException if contextPath is invalid.
	 * 
	 * @see #isValidContextPath(String)
	 */
	public static void validateContextPathArgument(String contextPath) {
		//CODE KEPT CONSISTENT WITH isValidContextPath().
		if (contextPath == null) {
			NullArgumentException exception =
					new NullArgumentException("contextPath");
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		// An empty context path is valid and skips every check, matching isValidContextPath.
		if (contextPath.length() > 0) {
			if (!contextPath.startsWith(RelativePathUtilities.SEPARATOR)) {
				String message =
						MESSAGES.getMessage("CONTEXT_PATH_NOT_RELATIVE",
													contextPath);
				InvalidContextPathException exception =
						new InvalidContextPathException(message);
				LoggingUtilities.logThrow(exception, Level.FINE);
				throw exception;
			}
			if (contextPath.contains(RelativePathUtilities.SEPARATOR +
										RelativePathUtilities.SEPARATOR)) {
				String message =
						MESSAGES.getMessage("CONTEXT_PATH_DOUBLE_SEPARATOR",
													contextPath);
				InvalidContextPathException exception =
						new InvalidContextPathException(message);
				LoggingUtilities.logThrow(exception, Level.FINE);
				throw exception;
			}
			if (contextPath.endsWith(RelativePathUtilities.SEPARATOR)) {
				String message =
						MESSAGES.getMessage("CONTEXT_PATH_IS_INCOMPLETE",
													contextPath);
				InvalidContextPathException exception =
						new InvalidContextPathException(message);
				LoggingUtilities.logThrow(exception, Level.FINE);
				throw exception;
			}
		}
	}

	/**
	 * Validates the specified relative path argument.
	 * 
	 * 
	 * @param relativePath the path to validate.  Can be invalid.
	 * 
	 * 
	 * @throws NullArgumentException if relativePath is null.
	 * 
	 * @throws InvalidRelativePathException if relativePath is invalid.
	 * 
	 * @see #isValidRelativePath(String)
	 */
	public static void validateRelativePathArgument(String relativePath) {
		//CODE KEPT CONSISTENT WITH isValidRelativePath().
		if (relativePath == null) {
			NullArgumentException exception =
					new NullArgumentException("relativePath");
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (!relativePath.startsWith(RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("RELATIVE_PATH_NOT_RELATIVE",
												relativePath);
			InvalidRelativePathException exception =
					new InvalidRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (relativePath.contains(RelativePathUtilities.SEPARATOR +
											RelativePathUtilities.SEPARATOR)) {
			String message =
					MESSAGES.getMessage("RELATIVE_PATH_DOUBLE_SEPARATOR",
												relativePath);
			InvalidRelativePathException exception =
					new InvalidRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
	}
	
	/**
	 * Adjusts a complete relative path.
	 * 
	 * 
	 * @param path the path to adjust.  Can be null and can be invalid.
	 * 
	 * @return the adjusted path.
	 * 
	 * @throws InvalidCompleteRelativePathException if the path could not
	 *         be adjusted to form a complete path.
	 */
	public static String adjustCompleteRelativePath(String path) {
		// adjustRelativePath never returns null and always starts with the separator, so the
		// endsWith and substring calls below cannot fail on null.
		String adjustedPath = adjustRelativePath(path);
		
		if (adjustedPath.endsWith(SEPARATOR)) {
			//Remove trailing separator.
			adjustedPath = adjustedPath.substring(0, adjustedPath.length() - 1);
		}
		
		// Only a null, empty or all-separator input reaches this point; for example "//" becomes
		// "/" and then "", which is rejected.
		if (adjustedPath.length() < 1) {
			//Nothing left once the trailing separator is removed.
			String message =
					MESSAGES.getMessage("ADJUST_COMPLETE_RELATIVE_PATH_FAILED",
												path);
			InvalidCompleteRelativePathException exception =
					new InvalidCompleteRelativePathException(message);
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		
		return adjustedPath;
	}

	/**
	 * Adjusts a partial relative path.
	 * 
	 * 
	 * @param path the path to adjust.  Can be null and can be invalid.
	 * 
	 * @return the adjusted path.
	 */
	public static String adjustPartialRelativePath(String path) {
		// A null input gives "/" here, which already ends with the separator, so null adjusts to
		// "/".
		String adjustedPath = adjustRelativePath(path);
		
		if (!adjustedPath.endsWith(SEPARATOR)) {
			//Add trailing separator.
			adjustedPath = adjustedPath + SEPARATOR;
		}
		
		return adjustedPath;
	}
	
	/**
	 * Adjusts a context path.
	 * 
	 * 
	 * @param path the path to adjust.  Can be null and can be invalid.
	 * 
	 * @return the adjusted path.
	 */
	public static String adjustContextPath(String path) {
		//CODE SIMILAR TO adjustCompleteRelativePath().
		if ((path == null) || (path.length() < 1)) {
			// Null and empty both give the empty context path instead of "/", unlike
			// adjustRelativePath.
			return "";
		}
		
		String adjustedPath = adjustRelativePath(path);
		
		// After this step "/" and "///" both become "", a valid empty context path, so no
		// exception is needed here.
		if (adjustedPath.endsWith(SEPARATOR)) {
			//Remove trailing separator.
			adjustedPath = adjustedPath.substring(0, adjustedPath.length() - 1);
		}
		
		return adjustedPath;
	}
	
	/**
	 * Adjusts a relative path.
	 * 
	 * <p>A leading separator is added if necessary.  Double separators are
	 * replaced with single separators.</p>
	 * 
	 * 
	 * @param path the path to adjust.  Can be null and can be invalid.
	 * 
	 * @return the adjusted path, or the separator if path is null.
	 * 
	 * @see #isValidRelativePath(String)
	 */
	public static String adjustRelativePath(String path) {
		if (path == null) {
			return SEPARATOR;
		}
		String adjustedPath = path;
		
		if (!adjustedPath.startsWith(SEPARATOR)) {
			//Add leading separator.
			adjustedPath = SEPARATOR + adjustedPath;
		}
		
		// One replace pass can leave doubles, so it repeats until none remain; for example "a///b"
		// becomes "/a///b", then "/a//b", then "/a/b".
		while (adjustedPath.contains(SEPARATOR + SEPARATOR)) {
			//Replace double separators with single separators.
			adjustedPath = adjustedPath.replace(SEPARATOR + SEPARATOR, SEPARATOR);
		}
		
		return adjustedPath;
	}

	/**
	 * Resolves a relative URI path against a base URI.
	 * 
	 * 
	 * @param baseURI the base URI.  Must not be null.
	 * 
	 * @param path the relative path to be resolved.  Must not be null.
	 * 
	 * @return the resolved path with any . or .. segments
	 *         resolved.
	 * 
	 * 
	 * @throws NullArgumentException if baseURI or path is null.
	 * 
	 * @throws RelativeURIResolutionException if baseURI or path contains
	 *         an invalid URI Syntax.
	 *         
	 *         
	 * @see URI#resolve(String)
	 * @see URI#normalize()
	 */
	public static String resolveRelativeURIPath(String baseURI, String path)
			throws RelativeURIResolutionException {
		
		if (baseURI == null) {
			NullArgumentException exception =
					new NullArgumentException("baseURI");
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		if (path == null) {
			NullArgumentException exception =
					new NullArgumentException("path");
			LoggingUtilities.logThrow(exception, Level.FINE);
			throw exception;
		}
		
		// A syntax error in the base is reported with a different message key than a syntax error
		// in the path, so callers can tell which argument failed.
		URI baseURIObject;
		try {
			baseURIObject = new URI(baseURI);
		} catch (URISyntaxException exception) {
			LoggingUtilities.logCatch(exception, Level.FINE);
			String message =
					MESSAGES.getMessage("BASE_PATH_INVALID_URI_SYNTAX",
											baseURI, path);
			RelativeURIResolutionException resolutionException =
					new RelativeURIResolutionException(message, exception);
			LoggingUtilities.logThrow(resolutionException, Level.FINE);
			throw resolutionException;
		}

		URI resolvedURIObject;
		try {
			// URI.resolve(String) reports bad path syntax as IllegalArgumentException rather than
			// URISyntaxException, so that is what is caught here.
			resolvedURIObject = baseURIObject.resolve(path);
		} catch (IllegalArgumentException exception) {
			LoggingUtilities.logCatch(exception, Level.FINE);
			String message =
					MESSAGES.getMessage("RESOLVE_PATH_INVALID_URI_SYNTAX",
											path, baseURI);
			RelativeURIResolutionException resolutionException =
					new RelativeURIResolutionException(message, exception);
			LoggingUtilities.logThrow(resolutionException, Level.FINE);
			throw resolutionException;
		}

		// Normalizing collapses "." and ".." segments; for example base "/a/b/c" with path "../d"
		// resolves to "/a/d".
		resolvedURIObject = resolvedURIObject.normalize();
		
		return resolvedURIObject.toString();
	}

}
