package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.UnsupportedStandardCharsetException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obcommon.util.URLDecodingFailedException;
import com.solvadex.obcommon.util.URLEncodingUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.mimic.servlet.ServletContextMimic;
import com.solvadex.obmimic.support.servlet.InvalidURLEncodedStringException;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.ServletRequestRelativeURIChangedEvent;
import com.solvadex.obmimic.support.servlet.ServletRequestRelativeURIListener;

import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * The container-relative URI of a request, held as its three URL-encoded
 * parts: the context path, the servlet path and the path info (as returned,
 * decoded, by {@code HttpServletRequest.getContextPath()},
 * {@code getServletPath()} and {@code getPathInfo()}).
 *
 * <p>Registered {@link ServletRequestRelativeURIListener listeners} are
 * notified each time the URI is changed by {@link #copyFrom(MimicState)}.
 * Listeners take no part in copying, equality or the hash code.</p>
 */
public class ServletRequestRelativeURI extends AbstractMimicState {

    /** Messages for this class. */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                    ServletRequestRelativeURI.class);

    /** The charset used to URL-decode the parts of the URI. */
    private static final String DECODING_CHARSET = "UTF-8";

    /** The URL-encoded context path (never {@code null}). */
    private String contextPath;

    /** The URL-encoded servlet path (never {@code null}). */
    private String servletPath;

    /** The URL-encoded path info ({@code null} if none). */
    private String pathInfo;

    /** The registered listeners. */
    private final Set<ServletRequestRelativeURIListener> listeners =
            new CopyOnWriteArraySet<ServletRequestRelativeURIListener>();

    /**
     * Creates a relative URI with an empty context path, an empty servlet
     * path and no path info.
     */
    public ServletRequestRelativeURI() {
        // This is the same state that clear restores.
        this("", "", null);
    }

    /**
     * Creates a relative URI from its URL-encoded parts.
     *
     * @param urlEncodedContextPath the URL-encoded context path.
     * @param urlEncodedServletPath the URL-encoded servlet path.
     * @param urlEncodedPathInfo the URL-encoded path info (may be
     * {@code null}).
     * @throws NullArgumentException if {@code urlEncodedContextPath} or
     * {@code urlEncodedServletPath} is {@code null}.
     */
    public ServletRequestRelativeURI(final String urlEncodedContextPath,
            final String urlEncodedServletPath, final String urlEncodedPathInfo) {
        super();
        // Only path info may be null, meaning no path info. A null context or servlet path is
        // rejected so that both stay non-null.
        if (urlEncodedContextPath == null) {
            final NullArgumentException e = new NullArgumentException("urlEncodedContextPath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (urlEncodedServletPath == null) {
            final NullArgumentException e = new NullArgumentException("urlEncodedServletPath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        contextPath = urlEncodedContextPath;
        servletPath = urlEncodedServletPath;
        pathInfo = urlEncodedPathInfo;
    }

    /**
     * Creates a relative URI for a path within a servlet context. The
     * context path is the servlet context's URL-encoded context path, and the
     * path is split into servlet path and path info by the servlet mappings of
     * the servlet context's web application configuration (with no matching
     * mapping, the servlet path is empty and the whole path is the path info).
     *
     * @param servletContext the servlet context.
     * @param contextRelativePath the URL-encoded context-relative path (an
     * empty string gives an empty servlet path and no path info).
     * @throws NullArgumentException if either argument is {@code null}.
     */
    public ServletRequestRelativeURI(final ServletContextMimic servletContext,
            final String contextRelativePath) {
        super();
        if (servletContext == null) {
            final NullArgumentException e = new NullArgumentException("servletContext");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (contextRelativePath == null) {
            final NullArgumentException e = new NullArgumentException("contextRelativePath");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        contextPath = servletContext.getMimicState().getUrlEncodedContextPath();
        // An empty path does not consult the servlet mappings at all.
        if (contextRelativePath.length() == 0) {
            servletPath = "";
            pathInfo = null;
        } else {
            final ServletMappings mappings =
                    servletContext.getMimicState().getWebAppConfig().getServletMappings();
            // The same path is looked up twice in the mappings, once for each part.
            servletPath = mappings.getServletPathForContextRelativePath(contextRelativePath);
            pathInfo = mappings.getPathInfoForContextRelativePath(contextRelativePath);
        }
    }

    /**
     * Resets this URI to an empty context path, an empty servlet path and no
     * path info. Listeners are kept and notified.
     */
    public void clear() {
        // Clearing goes through copyFrom, so listeners see it as an ordinary change.
        copyFrom(new ServletRequestRelativeURI());
    }

    /**
     * {@inheritDoc}
     *
     * <p>The listeners of this URI are kept and notified of the change; those
     * of {@code other} are not copied.</p>
     */
    @Override
    public void copyFrom(final MimicState other) {
        validateCopyFromArgument(other);
        // Copying from itself returns before notifying, so no change event fires.
        if (other == this) {
            return;
        }
        super.copyFrom(other);
        final ServletRequestRelativeURI source =
                ClassUtilities.castKnownInstance(ServletRequestRelativeURI.class, other);
        // Strings are immutable, so sharing them with the source links nothing.
        contextPath = source.contextPath;
        servletPath = source.servletPath;
        pathInfo = source.pathInfo;
        // Listeners are notified only after all three parts are set, so they see the new URI.
        // Notification happens on every copy, even when the values are unchanged.
        notifyServletRequestRelativeURIChanged();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean internalEquals(final Object other) {
        if (!super.internalEquals(other)) {
            return false;
        }
        final ServletRequestRelativeURI uri = (ServletRequestRelativeURI) other;
        // contextPath and servletPath are compared directly because they are kept non-null; only
        // pathInfo may be null.
        return contextPath.equals(uri.contextPath)
                && servletPath.equals(uri.servletPath)
                && ObjectUtilities.equals(pathInfo, uri.pathInfo);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                contextPath, servletPath, pathInfo);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return super.toString() + "{contextPath="
                + TextUtilities.wrapStringWithQuotes(contextPath)
                + ", servletPath=" + TextUtilities.wrapStringWithQuotes(servletPath)
                + ", pathInfo=" + TextUtilities.wrapStringWithQuotes(pathInfo) + "}";
    }

    /**
     * Returns the URL-encoded context path.
     *
     * @return the URL-encoded context path (never {@code null}).
     */
    public String getContextPath() {
        return contextPath;
    }

    /**
     * Returns the URL-encoded servlet path.
     *
     * @return the URL-encoded servlet path (never {@code null}).
     */
    public String getServletPath() {
        return servletPath;
    }

    /**
     * Returns the URL-encoded path info.
     *
     * @return the URL-encoded path info, or {@code null} if none.
     */
    public String getPathInfo() {
        return pathInfo;
    }

    /**
     * Returns the URL-decoded servlet path.
     *
     * @return the decoded servlet path (never {@code null}).
     * @throws InvalidURLEncodedStringException if the servlet path cannot be
     * decoded.
     */
    public String getUrlDecodedServletPath() {
        return decodePath(servletPath);
    }

    /**
     * Returns the URL-decoded path info.
     *
     * @return the decoded path info, or {@code null} if none.
     * @throws InvalidURLEncodedStringException if the path info cannot be
     * decoded.
     */
    public String getUrlDecodedPathInfo() {
        // Null path info is returned as null, since decodePath cannot take null.
        return (pathInfo == null) ? null : decodePath(pathInfo);
    }

    /**
     * Returns the URI relative to the container: the (adjusted) context path,
     * followed by the servlet path and any path info, all URL-encoded, or "/"
     * if all are empty.
     *
     * @return the container-relative URI.
     * @see RelativePathUtilities#adjustContextPath(String)
     */
    public String getAsContainerRelativeURI() {
        final StringBuilder builder = new StringBuilder();
        builder.append(RelativePathUtilities.adjustContextPath(contextPath));
        builder.append(servletPath);
        if (pathInfo != null) {
            builder.append(pathInfo);
        }
        // "/" is used only when the adjusted context path, the servlet path and the path info are
        // all empty.
        if (builder.length() == 0) {
            builder.append(RelativePathUtilities.SEPARATOR);
        }
        return builder.toString();
    }

    /**
     * Returns the URI relative to the servlet context: the servlet path
     * followed by any path info, all URL-encoded, or "/" if both are empty.
     *
     * @return the context-relative URI.
     */
    public String getAsContextRelativeURI() {
        final StringBuilder builder = new StringBuilder();
        builder.append(servletPath);
        if (pathInfo != null) {
            builder.append(pathInfo);
        }
        // For servletPath "/s" and pathInfo "/a%20b" the result is "/s/a%20b", still encoded. An
        // empty servlet path with no path info gives "/".
        if (builder.length() == 0) {
            builder.append(RelativePathUtilities.SEPARATOR);
        }
        return builder.toString();
    }

    /**
     * Adds a listener to be notified of changes to this URI, if it is not
     * already present.
     *
     * @param listener the listener.
     * @throws NullArgumentException if {@code listener} is {@code null}.
     */
    public void addServletRequestRelativeURIListener(
            final ServletRequestRelativeURIListener listener) {
        if (listener == null) {
            final NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        // Being a set, it registers a listener added twice only once, and a single removal removes
        // it.
        listeners.add(listener);
    }

    /**
     * Removes a listener, if it is present.
     *
     * @param listener the listener.
     * @throws NullArgumentException if {@code listener} is {@code null}.
     */
    public void removeServletRequestRelativeURIListener(
            final ServletRequestRelativeURIListener listener) {
        if (listener == null) {
            final NullArgumentException e = new NullArgumentException("listener");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        listeners.remove(listener);
    }

    /**
     * Notifies all registered listeners that this URI has changed.
     */
    protected void notifyServletRequestRelativeURIChanged() {
        final ServletRequestRelativeURIChangedEvent event =
                new ServletRequestRelativeURIChangedEvent(this);
        // CopyOnWriteArraySet iterates over a snapshot, so a listener that adds or removes
        // listeners during notification does not disturb this loop, and the change applies from
        // the next event. An exception from a listener propagates, and the remaining listeners are
        // not called.
        for (final ServletRequestRelativeURIListener listener : listeners) {
            listener.servletRequestRelativeURIChanged(event);
        }
    }

    /**
     * URL-decodes a path. A '+' in a path stands for itself, not for a space.
     *
     * @param path the URL-encoded path.
     * @return the decoded path.
     * @throws InvalidURLEncodedStringException if the path cannot be decoded.
     */
    private static String decodePath(final String path) {
        try {
            // Each '+' is escaped to "%2B" before decoding so that it comes back as a literal plus
            // rather than a space; for example "a+b%20c" decodes to "a+b c".
            return URLEncodingUtilities.urlDecode(path.replace("+", "%2B"), DECODING_CHARSET);
        } catch (URLDecodingFailedException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            // The message carries the still-encoded path, and the decoding failure is kept as the
            // cause.
            final InvalidURLEncodedStringException invalidException =
                    new InvalidURLEncodedStringException(MESSAGES.getMessage(
                            "RELATIVE_URI_DECODING_FAILED", path), e);
            LoggingUtilities.logThrow(invalidException, Level.FINE);
            throw invalidException;
        } catch (UnsupportedEncodingException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            // Every Java platform must support UTF-8, so this failure is reported as a missing
            // standard charset rather than passed on as a checked exception.
            final UnsupportedStandardCharsetException unsupportedException =
                    new UnsupportedStandardCharsetException(DECODING_CHARSET, e);
            LoggingUtilities.logThrow(unsupportedException, Level.FINE);
            throw unsupportedException;
        }
    }
}
