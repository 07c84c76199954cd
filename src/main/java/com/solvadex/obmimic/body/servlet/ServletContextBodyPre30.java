package com.solvadex.obmimic.body.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.io.ReadableResource;
import com.solvadex.obcommon.io.ResourceNotFoundException;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obcommon.util.EmptyEnumeration;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.BlankStringArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.EmptyStringArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.InvalidArgumentValueAmbiguity;
import com.solvadex.obmimic.ambiguity.InvalidCompleteRelativePathAmbiguity;
import com.solvadex.obmimic.ambiguity.InvalidRelativePathAmbiguity;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.compatibility.servlet.ServletContextPre30;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.lifecycle.servlet.ServletContextMimicManager;
import com.solvadex.obmimic.mimic.servlet.RequestDispatcherMimicFactory;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.state.servlet.ServletContextState;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.InitParameters;
import com.solvadex.obmimic.substate.servlet.ServletContextAttributeListeners;
import com.solvadex.obmimic.substate.servlet.ServletContexts;
import com.solvadex.obmimic.substate.servlet.WebAppResources;
import com.solvadex.obmimic.support.servlet.PartialResourcePathBehaviourEnum;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.ServletContextStatusEnum;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletException;

/**
 * <p>Body for mimic {@link ServletContext} objects targeting servlet API
 * versions prior to 3.0.</p>
 */
public class ServletContextBodyPre30
		extends AbstractMimicBody<ServletContextMimic, ServletContextState>
		implements ServletContextPre30 {

	/**
	 * <p>The messages for the <code>ServletContextBodyPre30</code> class.</p>
	 */
	private static final ResourceBundleMessagesWrapper MESSAGES =
		ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
			ServletContextBodyPre30.class);

	/**
	 * <p>Constructs a <code>ServletContextBodyPre30</code> object with the
	 * specified owning mimic object and a new mimic state.</p>
	 *
	 * <p>This constructor does <em>not</em> initialize the context; that is
	 * done on the first call of any of the <code>ServletContext</code>
	 * methods.</p>
	 *
	 * @param owningMimic  the owning mimic object.
	 */
	public ServletContextBodyPre30(ServletContextMimic owningMimic) {
		super(owningMimic, new ServletContextState());
	}

	/**
	 * <p>Constructs a <code>ServletContextBodyPre30</code> object with the
	 * specified owning mimic object and mimic state for this body class to
	 * use.</p>
	 *
	 * @param owningMimic  the owning mimic object.
	 * @param mimicState  the mimic state for the body to use.
	 */
	protected ServletContextBodyPre30(ServletContextMimic owningMimic,
			ServletContextState mimicState) {
		super(owningMimic, mimicState);
	}

	/**
	 * <p>Returns the context path of this web application.</p>
	 *
	 * @return  the context path.
	 *
	 * @since  Servlet 2.5
	 */
	@Since(api=ApiEnum.SERVLET, since="2.5")
	public String getContextPath() {
		// Every ServletContext method starts this way. It initializes lazily, then, if the context
		// is destroyed, evaluates the lifecycle ambiguity. Only IGNORE_CALL stops the call,
		// returning a neutral value such as "" here, or null or 0 elsewhere. Any other result
		// carries on against the destroyed state.
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getContextPath", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return "";
			}
		}

		return getMimicState().getContextPath();
	}

	/**
	 * <p>Returns the servlet context for the specified context path, or null
	 * if no such context is accessible from this web application.</p>
	 *
	 * @param uripath  the context path.
	 *
	 * @return  the servlet context for the specified context path, or for the
	 *     closest containing context path if the container behaviour supports
	 *     contained paths. Returns null if no such context is accessible.
	 */
	public ServletContext getContext(String uripath) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getContext", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		String path = uripath;

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				path);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getContext", paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				// On IGNORE_AMBIGUITY a null, empty or blank path is treated as the root context.
				path = "/";
			}
		}

		if (!RelativePathUtilities.isValidRelativePath(path)) {
			if (ApiAmbiguityUtilities.evaluateInvalidRelativePathAmbiguity(
					ServletContext.class, "getContext", paramTypes, path) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}

			path = RelativePathUtilities.adjustRelativePath(path);
		}

		ServletContexts contexts;
		contexts = getMimicState().getAccessibleContexts();

		// The containing-path lookup runs on the relative form. adjustContextPath follows it, so
		// get() receives an adjusted path in both modes.
		if (getMimicState().getContainer().getBehaviour().
				getServletContextGetContextSupportsContainedPaths()) {
			/* Use the closest accessible context that contains the path. */
			path = contexts.getContainingContextPath(path);
		}

		path = RelativePathUtilities.adjustContextPath(path);

		return contexts.get(path);
	}

	/**
	 * <p>Returns the major version of the Java Servlet API that this servlet
	 * container supports.</p>
	 *
	 * @return  the major version of the Java Servlet API this servlet
	 *     container supports.
	 */
	public int getMajorVersion() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getMajorVersion", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return 0;
			}
		}

		return getMimicState().getContainer().getServletApiMajorVersion();
	}

	/**
	 * <p>Returns the minor version of the Java Servlet API that this servlet
	 * container supports.</p>
	 *
	 * @return  the minor version of the Java Servlet API this servlet
	 *     container supports.
	 */
	public int getMinorVersion() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getMinorVersion", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return 0;
			}
		}

		return getMimicState().getContainer().getServletApiMinorVersion();
	}

	/**
	 * <p>Returns the MIME type of the specified file as configured for this
	 * web application, or null if the MIME type is not known.</p>
	 *
	 * @param file  the file name whose MIME type is required.
	 *
	 * @return  the specified file's MIME type.
	 */
	public String getMimeType(String file) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getMimeType", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				file);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getMimeType", paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				return null;
			}
		}

		return getMimicState().getWebAppConfig().getMimeTypes().
				getMimeTypeForFilename(file);
	}

	/**
	 * <p>Returns a directory-like listing of all the paths to resources within
	 * the web application whose longest sub-path matches the supplied
	 * path argument. Paths indicating subdirectory paths end with a "/". The
	 * returned paths are all relative to the root of the web application and
	 * have a leading "/". For example, if the web application contains only
	 * files "welcome.html", and "catalog/index.html", then
	 * <code>getResourcePaths("/")</code> yields a set whose two members
	 * are the strings "/welcome.html" and "/catalog/", and
	 * <code>getResourcePaths("/catalog/")</code> yields a set whose single
	 * member is the string "/catalog/index.html".</p>
	 *
	 * <p>The returned set is modifiable or unmodifiable depending on the
	 * container behaviour, and modifying the set does <em>not</em> update
	 * this servlet context's resources.</p>
	 *
	 * @param path  the partial path used to match the resources, which must
	 *     begin with a "/".
	 *
	 * @return  a set of the paths to the resources in the web application
	 *     whose longest sub-path matches the supplied path. If there are no
	 *     matching resources, returns null.
	 *
	 * @since  Servlet 2.3
	 */
	@Since(api=ApiEnum.SERVLET, since="2.3")
	public Set<String> getResourcePaths(String path) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getResourcePaths", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		String path2 = path;

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
					path2);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getResourcePaths",
					paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				// On IGNORE_AMBIGUITY a null, empty or blank path is treated as the root and its
				// contents are listed.
				path2 = "/";
			}
		}

		if (!RelativePathUtilities.isValidPartialRelativePath(path2)) {
			if (ApiAmbiguityUtilities.evaluateInvalidPartialRelativePathAmbiguity(
					ServletContext.class, "getResourcePaths", paramTypes,
					path2) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}

			path2 = RelativePathUtilities.adjustPartialRelativePath(path2);
		}

		// The contents are copied into a new set so that changes by the caller never reach the web
		// app resources. The unmodifiable case wraps this copy.
		Set<String> set =
			new HashSet<String>(
				getMimicState().getWebAppResources().listContentsOf(path2));
		// No matches gives null, not an empty set.
		if (set.isEmpty()) {
			return null;
		} else if (getMimicState().getContainer().getBehaviour().
				getServletContextGetResourcePathsReturnsModifiableSet()) {
			return set;
		} else {
			return Collections.unmodifiableSet(set);
		}
	}

	/**
	 * <p>Returns a URL to the resource that is mapped to the specified path.
	 * The path supplied must begin with a "/" and is interpreted relative to
	 * the web application's root directory.</p>
	 *
	 * <p>This method returns <code>null</code> if no resource is mapped to the
	 * specified path. A partial path or directory is either treated as not
	 * found or rejected, depending on the container behaviour.</p>
	 *
	 * @param path  the path to the resource, which must begin with a "/".
	 *
	 * @return  the resource located at the named path, or null if there is
	 *     no resource at that path.
	 *
	 * @throws MalformedURLException  if the path is null, does not begin with
	 *     "/", is rejected as a directory, or is otherwise not in the correct
	 *     form and an ambiguity evaluation returns
	 *     {@link ApiAmbiguityOptionEnum#THROW_MALFORMED_URL_EXCEPTION}.
	 */
	public URL getResource(String path) throws MalformedURLException {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getResource", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// Null and a missing leading "/" always throw. Unlike the later checks, no ambiguity
		// option can turn them into a null result.
		if (path == null) {
			MalformedURLException cause = new MalformedURLException(
					MESSAGES.getMessage("GET_RESOURCE_NULL_URL", "getResource",
					getOwningMimic()));

			LoggingUtilities.logThrow(cause, Level.FINE);
			throw cause;
		} else if (!path.startsWith("/")) {
			MalformedURLException cause = new MalformedURLException(
					MESSAGES.getMessage("GET_RESOURCE_MALFORMED_URL", path,
					"getResource", getOwningMimic()));

			LoggingUtilities.logThrow(cause, Level.FINE);
			throw cause;
		}

		String path2 = path;

		// First stage: path syntax. On IGNORE_AMBIGUITY the path is repaired before the next
		// check.
		if (!RelativePathUtilities.isValidRelativePath(path2)) {
			InvalidRelativePathAmbiguity a = new InvalidRelativePathAmbiguity();
			a.setIdentity(ServletContext.class, "getResource", paramTypes);
			a.setPath(path2);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION);

			ApiAmbiguityOptionEnum aaoe = a.evaluate();
			if (aaoe == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else if (aaoe ==
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION) {
				// The message keys ending _1 and _2 tell the two validation stages apart. Both
				// quote the caller's original path, not the repaired one.
				MalformedURLException cause = new MalformedURLException(
						MESSAGES.getMessage(
								"GET_RESOURCE_AMBIGUOUS_MALFORMED_URL_1", path,
								"getResource", getOwningMimic()));

				LoggingUtilities.logThrow(cause, Level.FINE);
				throw cause;
			}

			/* Otherwise aaoe == IGNORE_AMBIGUITY. */
			path2 = RelativePathUtilities.adjustRelativePath(path2);
		}

		// Second stage: the path must name a complete resource. IGNORE_AMBIGUITY proceeds with no
		// change, leaving the partial-path check below to decide.
		if (!RelativePathUtilities.isValidCompleteRelativePath(path2)) {
			InvalidCompleteRelativePathAmbiguity a =
				new InvalidCompleteRelativePathAmbiguity();
			a.setIdentity(ServletContext.class, "getResource", paramTypes);
			a.setPath(path2);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION);

			ApiAmbiguityOptionEnum aaoe = a.evaluate();
			if (aaoe == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else if (aaoe ==
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION) {
				MalformedURLException cause = new MalformedURLException(
						MESSAGES.getMessage(
								"GET_RESOURCE_AMBIGUOUS_MALFORMED_URL_2", path,
								"getResource", getOwningMimic()));

				LoggingUtilities.logThrow(cause, Level.FINE);
				throw cause;
			}

			/* Otherwise aaoe == IGNORE_AMBIGUITY. */
		}

		WebAppResources webAppResources = getMimicState().getWebAppResources();

		// A path counts as directory-like either by its form or because the resources hold a
		// directory there. Such a path is treated as not found or rejected, as the container
		// behaviour chooses, never both.
		if (RelativePathUtilities.isValidPartialRelativePath(path2) ||
				webAppResources.isDirectory(path2)) {
			if (getMimicState().getContainer().getBehaviour().
					getServletContextGetResourcePartialPathBehaviour() ==
					PartialResourcePathBehaviourEnum.TREAT_AS_NOT_FOUND) {
				return null;
			} else {
				String message = MESSAGES.getMessage(
						"GET_RESOURCE_REJECT_DIRECTORY_URL", path,
						"getResource", getOwningMimic());
				MalformedURLException cause = new MalformedURLException(message);
				LoggingUtilities.logThrow(cause, Level.FINE);
				throw cause;
			}
		}

		ReadableResource resource = webAppResources.getResource(path2);
		if (resource == null) {
			return null;
		} else {
			// A resource that the lookup finds but whose URL cannot be made is reported as null
			// and logged at FINE, not thrown.
			try {
				return resource.getURL(true);
			} catch (ResourceNotFoundException e) {
				LoggingUtilities.logCatch(e, Level.FINE);
				return null;
			}
		}
	}

	/**
	 * <p>Returns the resource located at the named path as an
	 * <code>InputStream</code> object. The path must be specified according
	 * to the rules given in {@link #getResource(java.lang.String)}. This
	 * method returns null if no resource exists at the specified path.</p>
	 *
	 * @param path  the path to the resource, which must begin with a "/".
	 *
	 * @return  the <code>InputStream</code> returned to the servlet, or null
	 *     if no resource exists at the specified path.
	 *
	 * @throws IllegalArgumentException  wrapping a
	 *     <code>MalformedURLException</code>, in the cases where
	 *     {@link #getResource(java.lang.String)} would throw one.
	 */
	public InputStream getResourceAsStream(String path) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getResourceAsStream", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		// The rules are the same as in getResource, but every MalformedURLException is wrapped in
		// an IllegalArgumentException because this method declares no checked exception.
		if (path == null) {
			MalformedURLException cause = new MalformedURLException(
					MESSAGES.getMessage("GET_RESOURCE_NULL_URL",
					"getResourceAsStream", getOwningMimic()));

			// The null case passes null to the wrapper message, where the other cases pass the
			// path in quotes.
			IllegalArgumentException wrapper = new IllegalArgumentException(
					MESSAGES.getMessage(
					"GET_RESOURCE_AS_STREAM_WRAPPED_MALFORMED_URL", null,
					getOwningMimic()),
					cause);

			LoggingUtilities.logThrow(wrapper, Level.FINE);
			throw wrapper;
		} else if (!path.startsWith("/")) {
			MalformedURLException cause = new MalformedURLException(
					MESSAGES.getMessage("GET_RESOURCE_MALFORMED_URL", path,
					"getResourceAsStream", getOwningMimic()));

			IllegalArgumentException wrapper = new IllegalArgumentException(
					MESSAGES.getMessage(
					"GET_RESOURCE_AS_STREAM_WRAPPED_MALFORMED_URL",
					TextUtilities.wrapStringWithQuotes(path), getOwningMimic()),
					cause);

			LoggingUtilities.logThrow(wrapper, Level.FINE);
			throw wrapper;
		}

		String path2 = path;

		if (!RelativePathUtilities.isValidRelativePath(path2)) {
			InvalidRelativePathAmbiguity a = new InvalidRelativePathAmbiguity();
			a.setIdentity(ServletContext.class, "getResourceAsStream",
					paramTypes);
			a.setPath(path2);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION);

			ApiAmbiguityOptionEnum aaoe = a.evaluate();
			if (aaoe == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else if (aaoe ==
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION) {
				MalformedURLException cause = new MalformedURLException(
						MESSAGES.getMessage(
								"GET_RESOURCE_AMBIGUOUS_MALFORMED_URL_1", path,
								"getResourceAsStream", getOwningMimic()));

				IllegalArgumentException wrapper = new IllegalArgumentException(
						MESSAGES.getMessage(
						"GET_RESOURCE_AS_STREAM_WRAPPED_MALFORMED_URL",
						TextUtilities.wrapStringWithQuotes(path), getOwningMimic()),
						cause);

				LoggingUtilities.logThrow(wrapper, Level.FINE);
				throw wrapper;
			}

			/* Otherwise aaoe == IGNORE_AMBIGUITY. */
			path2 = RelativePathUtilities.adjustRelativePath(path2);
		}

		if (!RelativePathUtilities.isValidCompleteRelativePath(path2)) {
			InvalidCompleteRelativePathAmbiguity a =
				new InvalidCompleteRelativePathAmbiguity();
			a.setIdentity(ServletContext.class, "getResourceAsStream",
					paramTypes);
			a.setPath(path2);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY,
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION);

			ApiAmbiguityOptionEnum aaoe = a.evaluate();
			if (aaoe == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else if (aaoe ==
					ApiAmbiguityOptionEnum.THROW_MALFORMED_URL_EXCEPTION) {
				MalformedURLException cause = new MalformedURLException(
						MESSAGES.getMessage(
								"GET_RESOURCE_AMBIGUOUS_MALFORMED_URL_2", path,
								"getResourceAsStream", getOwningMimic()));

				IllegalArgumentException wrapper = new IllegalArgumentException(
						MESSAGES.getMessage(
						"GET_RESOURCE_AS_STREAM_WRAPPED_MALFORMED_URL",
						TextUtilities.wrapStringWithQuotes(path), getOwningMimic()),
						cause);

				LoggingUtilities.logThrow(wrapper, Level.FINE);
				throw wrapper;
			}

			/* Otherwise aaoe == IGNORE_AMBIGUITY. */
		}

		WebAppResources webAppResources = getMimicState().getWebAppResources();

		if (RelativePathUtilities.isValidPartialRelativePath(path2) ||
				webAppResources.isDirectory(path2)) {
			// This has its own behaviour setting, separate from getResource's, so the two methods
			// may treat directories differently.
			if (getMimicState().getContainer().getBehaviour().
					getServletContextGetResourceAsStreamPartialPathBehaviour() ==
					PartialResourcePathBehaviourEnum.TREAT_AS_NOT_FOUND) {
				return null;
			} else {
				MalformedURLException cause = new MalformedURLException(
						MESSAGES.getMessage(
						"GET_RESOURCE_REJECT_DIRECTORY_URL", path,
						"getResourceAsStream", getOwningMimic()));

				IllegalArgumentException wrapper = new IllegalArgumentException(
						MESSAGES.getMessage(
						"GET_RESOURCE_AS_STREAM_WRAPPED_MALFORMED_URL",
						TextUtilities.wrapStringWithQuotes(path), getOwningMimic()),
						cause);

				LoggingUtilities.logThrow(wrapper, Level.FINE);
				throw wrapper;
			}
		}

		ReadableResource resource = getMimicState().getWebAppResources().
				getResource(path2);
		if (resource == null) {
			return null;
		} else {
			try {
				return resource.getInputStream(true);
			} catch (ResourceNotFoundException e) {
				LoggingUtilities.logCatch(e, Level.FINE);
				return null;
			}
		}
	}

	/**
	 * <p>Returns a {@link RequestDispatcher} object that acts as a
	 * wrapper for the resource located at the given path.</p>
	 *
	 * <p>The pathname should begin with a "/" and is interpreted relative to
	 * the current context root. It may end in "<code>?</code>" followed by a
	 * query string. A path without a leading "/" or with a fragment is
	 * treated as an ambiguous use of the API.</p>
	 *
	 * @param path  a <code>String</code> specifying the pathname to the
	 *     resource.
	 *
	 * @return  a {@link RequestDispatcher} object that acts as a wrapper for
	 *     the resource at the specified path, or <code>null</code>.
	 */
	public RequestDispatcher getRequestDispatcher(String path) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getRequestDispatcher", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		String path2 = path;

		if (path == null) {
			ApiAmbiguityUtilities.evaluateNullArgumentAmbiguity(
					ServletContext.class, "getRequestDispatcher", paramTypes);
			/* Returns null whatever the evaluation result. */
			return null;
		} else if (!path2.startsWith("/")) {
			InvalidArgumentValueAmbiguity a =
				new InvalidArgumentValueAmbiguity();
			a.setIdentity(ServletContext.class, "getRequestDispatcher",
					paramTypes, 1);
			a.setValue(path);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				// Ignoring the ambiguity repairs the path by prefixing "/", so "a/b.jsp" is
				// dispatched as "/a/b.jsp".
				path2 = ("/" + path2);
			}
		}

		// The fragment is cut off before the query is split. So "/a?x=1#top" becomes path "/a" and
		// query "x=1", and a '#' never reaches the query string.
		int fragmentIndex = path2.indexOf('#');
		if (fragmentIndex >= 0) {
			InvalidArgumentValueAmbiguity a =
				new InvalidArgumentValueAmbiguity();
			a.setIdentity(ServletContext.class, "getRequestDispatcher",
					paramTypes, 2);
			a.setValue(path);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				path2 = path2.substring(0, fragmentIndex);
			}
		}

		String relativePathWithFilePath;
		String queryString;
		// A trailing '?' gives an empty query string, while no '?' gives null. These are distinct
		// values passed on to the factory.
		int queryDelimIndex = path2.indexOf('?');
		if (queryDelimIndex >= 0) {
			relativePathWithFilePath = path2.substring(0, queryDelimIndex);
			queryString = path2.substring(queryDelimIndex + 1);
		} else {
			relativePathWithFilePath = path2;
			queryString = null;
		}

		// Only the part before '?' is validated, so query characters cannot fail path validation.
		// The ambiguity reports the caller's original argument, not the repaired one.
		if (!RelativePathUtilities.isValidRelativePath(relativePathWithFilePath)) {
			if (ApiAmbiguityUtilities.evaluateInvalidRelativePathAmbiguity(
					ServletContext.class, "getRequestDispatcher", paramTypes,
					path) == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}

			relativePathWithFilePath = RelativePathUtilities.adjustRelativePath(
					relativePathWithFilePath);
		}

		return RequestDispatcherMimicFactory.createRequestDispatcherMimic(
				getOwningMimic(), relativePathWithFilePath, queryString);
	}

	/**
	 * <p>Returns a {@link RequestDispatcher} object that acts as a
	 * wrapper for the named servlet.</p>
	 *
	 * @param name  a <code>String</code> specifying the name of a servlet to
	 *     wrap.
	 *
	 * @return  a {@link RequestDispatcher} object that acts as a wrapper for
	 *     the named servlet, or null.
	 */
	public RequestDispatcher getNamedDispatcher(String name) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getNamedDispatcher", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				name);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getNamedDispatcher",
					paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else if (name == null) {
				return null;
			}
		}

		return RequestDispatcherMimicFactory.createRequestDispatcherMimic(
				getOwningMimic(), name);
	}

	/**
	 * <p>Deprecated method that always returns null.</p>
	 *
	 * @param name  ignored.
	 *
	 * @return  always null.
	 */
	@com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.1")
	public Servlet getServlet(String name) throws ServletException  {
		SystemUtilities.ignoreArgumentValue(name);
		final Class[] paramTypes = { String.class };

		ensureContextInitialized();

		// Both paths return null, but the lifecycle ambiguity is still evaluated, so a call after
		// destruction is handled under its options.
		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getServlet", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		return null;
	}

	/**
	 * <p>Deprecated method that always returns an empty
	 * <code>Enumeration</code>.</p>
	 *
	 * @return  always an empty <code>Enumeration</code>.
	 */
	@com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.0")
	public Enumeration<Servlet> getServlets() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getServlets", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
					return new EmptyEnumeration<Servlet>();
			}
		}

		return new EmptyEnumeration<Servlet>();
	}

	/**
	 * <p>Deprecated method that always returns an empty
	 * <code>Enumeration</code>.</p>
	 *
	 * @return  always an empty enumeration.
	 */
	@com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.1")
	public Enumeration<String> getServletNames() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getServletNames", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return new EmptyEnumeration<String>();
			}
		}

		return new EmptyEnumeration<String>();
	}

	/**
	 * <p>Writes the specified message to the servlet log.</p>
	 *
	 * @param msg  a <code>String</code> specifying the message to be written
	 *     to the log.
	 */
	public void log(String msg) {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			// After destruction only IGNORE_CALL stops logging. On IGNORE_AMBIGUITY the message is
			// still written.
			ApiAmbiguity a = new ObjectLifecycleAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					String.class });
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				msg);
		if (a != null) {
			a.setIdentity(ServletContext.class, "log", new Class[] { String.class });

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		getMimicState().getServletLog().log(msg);
	}

	/**
	 * <p>Writes the given message and the given exception to the servlet
	 * log.</p>
	 *
	 * @param exception  the <code>Exception</code> error.
	 * @param msg        a <code>String</code> that describes the error or
	 *     exception.
	 */
	@com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.1")
	public void log(Exception exception, String msg) {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			ApiAmbiguity a = new ObjectLifecycleAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					Exception.class, String.class });
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		// Checks run in parameter order: the exception first, then the message for null, empty and
		// blank. Each can end the call on IGNORE_CALL. The trailing 1 and 2 match parameter
		// positions.
		if (exception == null) {
			ApiAmbiguity a = new NullArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					Exception.class, String.class }, 1);
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (msg == null) {
			ApiAmbiguity a = new NullArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					Exception.class, String.class }, 2);
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (msg != null && msg.length() == 0) {
			ApiAmbiguity a = new EmptyStringArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] { Exception.class, String.class });
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		// The length() > 0 test keeps an empty message from raising both the empty and the blank
		// ambiguity.
		if (msg != null && msg.length() > 0 && StringUtilities.
				isEmptyOrBlank(msg)) {
			ApiAmbiguity a = new BlankStringArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] { Exception.class, String.class });

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		getMimicState().getServletLog().log(msg, exception);
	}

	/**
	 * <p>Writes the specified message and the specified
	 * <code>Throwable</code> to the servlet log.</p>
	 *
	 * @param message    a <code>String</code> that describes the error or
	 *     exception.
	 * @param throwable  the <code>Throwable</code> error or exception.
	 */
	public void log(String message, Throwable throwable) {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			ApiAmbiguity a = new ObjectLifecycleAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					String.class, Throwable.class });
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		// Here the message is checked before the throwable, again following parameter order.
		if (message == null) {
			ApiAmbiguity a = new NullArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					String.class, Throwable.class }, 1);
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (message != null && message.length() == 0) {
			ApiAmbiguity a = new EmptyStringArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] { String.class, Throwable.class });
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		// As above, an empty message raises only the empty-string ambiguity.
		if (message != null && message.length() > 0 && StringUtilities.
				isEmptyOrBlank(message)) {
			ApiAmbiguity a = new BlankStringArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] { String.class, Throwable.class });

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		if (throwable == null) {
			ApiAmbiguity a = new NullArgumentAmbiguity();
			a.setIdentity(ServletContext.class, "log", new Class[] {
					String.class, Throwable.class }, 2);
			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);
			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}


		getMimicState().getServletLog().log(message, throwable);
	}

	/**
	 * <p>Returns a <code>String</code> containing the real path for a given
	 * virtual path, using the container's file separator.</p>
	 *
	 * <p>This method returns null if the context root has no real path.</p>
	 *
	 * @param path  a <code>String</code> specifying a virtual path
	 *
	 * @return  the real path, or null if the translation cannot be performed
	 */
	public String getRealPath(String path) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getRealPath", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		WebAppResources webAppResources = getMimicState().getWebAppResources();
		// This is read before the argument check because the IGNORE_AMBIGUITY branch returns the
		// context root itself for a null, empty or blank path. That result is null when the root
		// has no real path.
		String contextRootRealPath = webAppResources.getContextRootRealPath();

		ApiAmbiguity a = ApiAmbiguityUtilities.
				getNullEmptyOrBlankStringAmbiguity(path);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getRealPath", paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				return contextRootRealPath;
			}
		}

		String relativePath = path;

		if (!RelativePathUtilities.isValidRelativePath(relativePath)) {
			if (ApiAmbiguityUtilities.evaluateInvalidRelativePathAmbiguity
					(ServletContext.class, "getRealPath", paramTypes, relativePath) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			} else {
				relativePath = RelativePathUtilities.
						adjustRelativePath(relativePath);
			}
		}

		// This is checked only after path validation, so an invalid path still raises its
		// ambiguity even when no real path exists.
		if (contextRootRealPath == null) {
			return null;
		} else {
			// Example: root "/srv/app/" with separator "/" is trimmed to "/srv/app", and
			// "/img/a.png" then gives "/srv/app/img/a.png". Root "C:\app" with separator "\" gives
			// "C:\app\img\a.png". Dropping one trailing separator avoids a doubled one when the
			// relative path starts with "/".
			int prefixLength = contextRootRealPath.length();
			String fileSeparator = getMimicState().getContainer().
					getFileSeparator();
			if (contextRootRealPath.endsWith(fileSeparator)) {
				prefixLength -= fileSeparator.length();
			}

			// String.replace swaps every "/" in the relative path, not just the first.
			String filePath = (contextRootRealPath.substring(0, prefixLength) +
					relativePath.replace("/", fileSeparator));

			return filePath;
		}
	}

	/**
	 * <p>Returns the name and version of the servlet container on which this
	 * servlet is running.</p>
	 *
	 * @return  a <code>String</code> containing at least the servlet
	 *     container name and version number.
	 */
	public String getServerInfo() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getServerInfo", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		return getMimicState().getContainer().getServerInfo();
	}

	/**
	 * <p>Returns a <code>String</code> containing the value of the named
	 * context-wide initialization parameter, or null if the parameter does not
	 * exist.</p>
	 *
	 * @param name  a <code>String</code> specifying the name of the
	 *     initialization parameter.
	 *
	 * @return  a <code>String</code> containing the value of the initialization
	 *     parameter, or null if the parameter does not exist.
	 */
	public String getInitParameter(String name) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getInitParameter", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				name);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getInitParameter",
					paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		InitParameters params = getMimicState().getWebAppConfig().
				getContextParams();
		if (params.contains(name)) {
			return params.get(name);
		} else {
			return null;
		}
	}

	/**
	 * <p>Returns the names of the context's initialization parameters as an
	 * <code>Enumeration</code> of <code>String</code> objects, or an empty
	 * <code>Enumeration</code> if the context has no initialization
	 * parameters.</p>
	 *
	 * @return  an <code>Enumeration</code> of <code>String</code> objects
	 *     containing the names of the servlet context's initialization
	 *     parameters.
	 */
	public Enumeration<String> getInitParameterNames() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getInitParameterNames", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return new EmptyEnumeration<String>();
			}
		}

		return Collections.enumeration(
				getMimicState().getWebAppConfig().getContextParams().getNames());
	}

	/**
	 * <p>Returns the servlet context attribute with the given name, or null
	 * if there is no attribute by that name.</p>
	 *
	 * @param name  a String specifying the name of the attribute.
	 *
	 * @return  an <code>Object</code> containing the value of the attribute,
	 *     or null if no attribute exists matching the given name.
	 */
	public Object getAttribute(String name) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getAttribute", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				name);
		if (a != null) {
			a.setIdentity(ServletContext.class, "getAttribute", paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		Attributes attributes = getMimicState().getAttributes();
		synchronized (attributes) {
			Object value = null;

			// contains and get run under one lock, so a concurrent removal cannot fall between
			// them.
			if (attributes.contains(name)) {
				value = attributes.get(name);
			}

			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
			return value;
		}
	}

	/**
	 * <p>Returns a <code>Enumeration</code> containing the attribute names
	 * available within this servlet context.</p>
	 *
	 * <p>Returns null instead of an empty enumeration if there are no
	 * attributes and the relevant container behaviour option is set.</p>
	 *
	 * @return  an <code>Enumeration</code> of attribute names.
	 */
	public Enumeration<String> getAttributeNames() {
		ensureContextInitialized();

		// This is read before the lifecycle check because the ignored-call result follows the same
		// null-if-empty rule as a live context.
		boolean nullIfEmpty = getMimicState().getContainer().getBehaviour().
				getServletContextAttributeNamesNullIfEmpty();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getAttributeNames", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				if (nullIfEmpty) {
					return null;
				} else {
					return new EmptyEnumeration<String>();
				}
			}
		}

		Enumeration<String> enumeration = null;

		Attributes attributes = getMimicState().getAttributes();
		synchronized (attributes) {
			Set<String> names = attributes.getNames();
			// Null is returned only when there are no names and the option is set. Otherwise the
			// result is an enumeration, possibly empty.
			if (!names.isEmpty() || !nullIfEmpty) {
				enumeration = Collections.enumeration(names);
			}

			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
			return enumeration;
		}
	}

	/**
	 * <p>Binds an object to a given attribute name in this servlet context.
	 * If the <code>name</code> specified is already used for an attribute,
	 * this method will replace the attribute with the new object. A null
	 * object removes the attribute.</p>
	 *
	 * <p>Any {@link ServletContextAttributeListener} listeners are notified
	 * of the change.</p>
	 *
	 * @param name    a <code>String</code> specifying the name of the
	 *     attribute.
	 * @param object  an <code>Object</code> representing the attribute to
	 *     be bound.
	 */
	public void setAttribute(String name, Object object) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class, Object.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "setAttribute", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				name);
		if (a != null) {
			a.setIdentity(ServletContext.class, "setAttribute", paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		ServletContextState mimicState = getMimicState();
		Attributes attributes = mimicState.getAttributes();

		boolean replaceEvent;
		Object oldValue = null;
		synchronized (attributes) {
			// Passing null removes the attribute, and removing an absent name is a not-found
			// ambiguity. If it is ignored, the call carries on, finds replaceEvent false and
			// notifies no listener.
			if ((object == null) && !attributes.contains(name)) {
				if (ApiAmbiguityUtilities.evaluateNotFoundAmbiguity(
						ServletContext.class, "setAttribute", paramTypes, name) ==
						ApiAmbiguityOptionEnum.IGNORE_CALL) {
					return;
				}
			}

			// Both reads happen under the same lock as the change. So replaceEvent and oldValue
			// describe exactly the state this call replaced, even when other threads set the same
			// name.
			replaceEvent = attributes.contains(name);
			oldValue = attributes.get(name);
			if (object == null) {
				attributes.remove(name);
			} else {
				attributes.set(name, object);
			}

			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
		}

		// Listeners are called after the synchronized block ends, so they run without the
		// attributes lock held. The replaced and removed events carry the previous value and the
		// added event carries the new object, as the servlet API defines.
		ServletContextAttributeEvent oldValueEvent =
			new ServletContextAttributeEvent(getOwningMimic(), name,
			oldValue);
		ServletContextAttributeEvent newValueEvent =
			new ServletContextAttributeEvent(getOwningMimic(), name,
			object);

		ServletContextAttributeListeners listeners =
			mimicState.getContextAttributeListeners();
		if (object == null) {
			if (replaceEvent) {
				/* Only if the attribute existed before. */
				for (ServletContextAttributeListener listener : listeners) {
					listener.attributeRemoved(oldValueEvent);
				}
			}
		} else {
			/*
			 * Setting the same object again only notifies listeners if the
			 * container behaviour asks for it.
			 */
			boolean addEvent = true;

			// The test uses identity, not equals(). An equal but distinct object counts as a
			// change and always fires attributeReplaced. Only setting the very same instance again
			// consults notifyAttributeListenersIfUnchanged.
			if (replaceEvent && (object == oldValue)) {
				addEvent = notifyAttributeListenersIfUnchanged();
			}

			if (addEvent) {
				for (ServletContextAttributeListener listener : listeners) {
					if (replaceEvent) {
						listener.attributeReplaced(oldValueEvent);
					} else {
						listener.attributeAdded(newValueEvent);
					}
				}
			}
		}
	}

	/**
	 * <p>Removes the attribute with the given name from the servlet context.
	 * After removal, subsequent calls to {@link #getAttribute} to retrieve the
	 * attribute's value will return <code>null</code>.</p>
	 *
	 * <p>If the attribute existed, {@link ServletContextAttributeListener}
	 * listeners will receive notification of the removal.</p>
	 *
	 * @param name  a <code>String</code> specifying the name of the attribute
	 *     to remove.
	 */
	public void removeAttribute(String name) {
		ensureContextInitialized();
		final Class[] paramTypes = { String.class };

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "removeAttribute", paramTypes) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		ApiAmbiguity a = ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(
				name);
		if (a != null) {
			a.setIdentity(ServletContext.class, "removeAttribute", paramTypes);

			a.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL,
					ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

			if (a.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return;
			}
		}

		ServletContextState mimicState = getMimicState();
		Attributes attributes = mimicState.getAttributes();

		boolean replaceEvent;
		Object oldValue = null;
		synchronized (attributes) {
			// This follows the same pattern as setAttribute: read and remove under the lock, then
			// notify outside it. Removing an absent name fires no event and raises no ambiguity.
			replaceEvent = attributes.contains(name);
			oldValue = attributes.get(name);
			attributes.remove(name);

			TestUtilities.allowTestingOfExitDueToRuntimeException(0);
		}

		ServletContextAttributeEvent oldValueEvent =
			new ServletContextAttributeEvent(getOwningMimic(), name,
			oldValue);

		ServletContextAttributeListeners listeners =
			mimicState.getContextAttributeListeners();
		if (replaceEvent) {
			/* Only if the attribute existed before. */
			for (ServletContextAttributeListener listener : listeners) {
				listener.attributeRemoved(oldValueEvent);
			}
		}
	}

	/**
	 * <p>Returns the name of this servlet context, as given by the web
	 * application's display name.</p>
	 *
	 * @return  the name of the web application.
	 *
	 * @since  Servlet 2.3
	 */
	@Since(api=ApiEnum.SERVLET, since="2.3")
	public String getServletContextName() {
		ensureContextInitialized();

		if (getMimicState().getStatus() == ServletContextStatusEnum.DESTROYED) {
			if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
					ServletContext.class, "getServletContextName", new Class[0]) ==
					ApiAmbiguityOptionEnum.IGNORE_CALL) {
				return null;
			}
		}

		return getMimicState().getWebAppConfig().getDisplayName();
	}

	/**
	 * <p>Ensures, if necessary, that the <code>ServletContext</code> has been
	 * initialized.</p>
	 *
	 * <p>The context is initialized lazily, the first time one of its methods
	 * is called while it is not yet initialized.</p>
	 */
	protected void ensureContextInitialized() {
		// Only NOT_YET_INITIALIZED triggers initialization, so a destroyed context is never
		// initialized again. The manager is made for this one initialization and not kept.
		if (getMimicState().getStatus() ==
				ServletContextStatusEnum.NOT_YET_INITIALIZED) {
			ServletContextMimicManager contextManager =
				new ServletContextMimicManager(getOwningMimic());
			contextManager.initializeContext();
		}
	}

	/**
	 * <p>Indicates whether listener notifications should be completed, even if
	 * the attribute is set to the same object it already had.</p>
	 *
	 * @return  true if notifications are completed regardless.
	 */
	protected boolean notifyAttributeListenersIfUnchanged() {
		// This is a protected hook so a subclass can change the rule for setting the same object
		// again. By default it follows the container behaviour.
		return getMimicState().getContainer().getBehaviour().
				getNotifyAttributeListenersIfUnchanged();
	}
}
