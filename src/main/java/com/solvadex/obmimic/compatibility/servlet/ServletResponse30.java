package com.solvadex.obmimic.compatibility.servlet;

/**
 * A ServletResponse30 interface which extends the
 * {@link ServletResponsePre30} interface with methods added in Java EE Servlet
 * 3.0.
 * <p>
 * A ServletResponse30 interface is provided for each ObMimic <a
 * href="{@docRoot}/com/solvadex/obmimic/api/package-summary.html#package.description">API
 * version</a>.
 * </p>
 * <p>
 * <b>Obfuscation:</b> All methods, fields and annotations in an API's
 * ServletResponse30 interface are protected from obfuscation.
 * </p>
 * <p>
 * <b>Console:</b> A ServletResponse30 interface is provided for all consoles.
 * </p>
 * <p>
 * Thread-safety: There are no thread-safety issues.
 * </p>
 * 
 * @see ServletResponsePre30
 */
public interface ServletResponse30 extends ServletResponsePre30 {
}
