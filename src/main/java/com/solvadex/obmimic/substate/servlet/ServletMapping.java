package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.RelativePathUtilities;
import com.solvadex.obmimic.support.servlet.URLPatternUtilities;

import java.util.logging.Level;

/**
 * <p>
 * Mimic substate class that defines a mapping between a servlet and a URL
 * pattern.
 * </p>
 *
 */
public class ServletMapping extends AbstractMimicState {

  /**
   * The no-args constructor maps the servlet with this name to "/".
   */
  public static final String DEFAULT_SERVLET_NAME = "default"; //$NON-NLS-1$

  private String servletName;

  private String urlPattern;

  public ServletMapping() {
    this(DEFAULT_SERVLET_NAME, "/"); //$NON-NLS-1$
  }

  public ServletMapping(
      final String servletName,
      final String urlPattern) {
    super();
    // Checks run in the order null, blank, then pattern syntax, so a blank pattern gets
    // EmptyStringArgumentException rather than whatever validateURLPattern throws. The servlet
    // name is checked only for null, so an empty name is accepted.
    if (servletName == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "servletName"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }
    if (urlPattern == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "urlPattern"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }
    if (StringUtilities.isEmptyOrBlank(urlPattern)) {
      final EmptyStringArgumentException emptyArgException = new EmptyStringArgumentException(
          "urlPattern"); //$NON-NLS-1$
      LoggingUtilities.logThrow(emptyArgException, Level.FINE);
      throw emptyArgException;
    }
    URLPatternUtilities.validateURLPattern(urlPattern);

    // Fields are set only after every check passes, so a rejected argument never yields a partly
    // built mapping.
    this.servletName = servletName;
    this.urlPattern = urlPattern;
  }

  public void clear() {
    // Restores the servlet name "default" and the pattern "/".
    this.copyFrom(new ServletMapping());
  }

  @Override
  public void copyFrom(final MimicState other) {
    validateCopyFromArgument(other);
    if (other != this) {
      super.copyFrom(other);
      final ServletMapping otherCast = ClassUtilities.castKnownInstance(
          ServletMapping.class, other);
      // Values are copied without re-validating. They can only have been set through the same
      // checked constructor and setters, or by an earlier copy.
      this.servletName = otherCast.getServletName();
      this.urlPattern = otherCast.getUrlPattern();
    }
  }

  @Override
  protected boolean internalEquals(final Object other) {
    if (! super.internalEquals(other)) {
      return false;
    }
    final ServletMapping otherCast = (ServletMapping) other;
    if (! ObjectUtilities.equals(this.servletName, otherCast.servletName)) {
      return false;
    }
    if (! ObjectUtilities.equals(this.urlPattern, otherCast.urlPattern)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The hash uses mutable fields, so a mapping must not be changed while it sits in a hash-based
    // collection.
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
        this.servletName,
        this.urlPattern);
  }

  @Override
  public String toString() {
    return super.toString()
        + "{" //$NON-NLS-1$
        + TextUtilities.SINGLE_SPACE
        + TextUtilities.wrapStringWithQuotes(this.getServletName())
        + "," //$NON-NLS-1$
        + TextUtilities.SINGLE_SPACE
        + TextUtilities.wrapStringWithQuotes(this.getUrlPattern())
        + TextUtilities.SINGLE_SPACE
        + "}"; //$NON-NLS-1$
  }

  /**
   * <p>
   * This method sets the servlet name.
   * </p>
   *
   * @param newServletName
   * @throws NullArgumentException if the specified servlet name is null.
   */
  public void setServletName(final String newServletName) {
    // Null is rejected, but an empty or blank name is accepted, matching the constructor.
    if (newServletName == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "newServletName"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }
    this.servletName = newServletName;
  }

  /**
   * <p>
   * This method returns the servlet name.
   * </p>
   */
  public String getServletName() {
    return this.servletName;
  }

  /**
   * <p>
   * This method sets the URL pattern to which the servlet will be mapped.
   * </p>
   *
   * @param newUrlPattern
   * @throws NullArgumentException if the specified URL pattern is null.
   * @throws EmptyStringArgumentException if the specified URL pattern is the
   * empty string or only contains whitespace.
   * @throws IllegalArgumentException if the specified URL pattern is not a
   * valid URL pattern.
   */
  public void setUrlPattern(final String newUrlPattern) {
    // On any rejected argument the current pattern stays unchanged, because the field is assigned
    // only after all three checks.
    if (newUrlPattern == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "newUrlPattern"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }
    if (StringUtilities.isEmptyOrBlank(newUrlPattern)) {
      final EmptyStringArgumentException emptyArgException = new EmptyStringArgumentException(
          "newUrlPattern"); //$NON-NLS-1$
      LoggingUtilities.logThrow(emptyArgException, Level.FINE);
      throw emptyArgException;
    }
    URLPatternUtilities.validateURLPattern(newUrlPattern);
    this.urlPattern = newUrlPattern;
  }

  /**
   * <p>
   * This method returns the URL pattern to which the servlet is mapped.
   * </p>
   */
  public String getUrlPattern() {
    return this.urlPattern;
  }

  /**
   * <p>
   * This method checks whether this servlet mapping's URL pattern matches a
   * context-relative path.
   * </p>
   *
   * @param contextRelativePath the path to check, relative to the context.
   * @return true if this servlet mapping matches the path, false if it doesn't.
   * @throws NullArgumentException if the specified context-relative path is
   * null.
   * @throws EmptyStringArgumentException if the specified context-relative path
   * is the empty string or only contains whitespace.
   * @throws IllegalArgumentException if the specified context-relative path
   * does not adhere to the rules described in
   * {@link RelativePathUtilities#validateRelativePathArgument(String)}.
   */
  public boolean isMatchForContextRelativePath(final String contextRelativePath) {

    if (contextRelativePath == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "contextRelativePath"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }
    if (StringUtilities.isEmptyOrBlank(contextRelativePath)) {
      final EmptyStringArgumentException emptyArgException = new EmptyStringArgumentException(
          "contextRelativePath"); //$NON-NLS-1$
      LoggingUtilities.logThrow(emptyArgException, Level.FINE);
      throw emptyArgException;
    }
    // The path is validated before matching, so isMatch only ever sees a non-blank path that has
    // passed validateRelativePathArgument.
    RelativePathUtilities.validateRelativePathArgument(contextRelativePath);

    return URLPatternUtilities.isMatch(this.getUrlPattern(),
        contextRelativePath);
  }

}
