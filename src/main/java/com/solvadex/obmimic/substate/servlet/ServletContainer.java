package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.DefaultErrorPageServlet;

import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.Servlet;

/**
 * Represents a simulated servlet container.
 *
 * <p>
 * <strong>ObMimic simulated state</strong>
 * </p>
 *
 * <p>
 * <strong>Java 1.6.0 API reference material</strong>
 * </p>
 *
 * <p>
 * <a href="http://download.oracle.com/javaee/5/api/javax/servlet/ServletContext.html">Java Servlet
 * 2.5 API</a>: the <code>ServletContext</code> interface.
 * </p>
 *
 * <p>
 * This class is intended to provide the functionality of the <code>javax.servlet.ServletContext</code> interface. As
 * such the names and semantics of the methods of this class are based on, and similar to, the methods of
 * <code>javax.servlet.ServletContext</code>. Specifically implementations of <code>ServletContext</code> should
 * delegate to this class as follows.
 * </p>
 *
 * <ul>
 *   <li><code>ServletContext.getMajorVersion()</code> and <code>ServletContext.getMinorVersion()</code> equivalent to
 *   <code>ServletContainer.getServletApiMajorVersion()</code> and
 *   <code>ServletContainer.getServletApiMinorVersion()</code> respectively.</li>
 *   <li><code>ServletContext.getServerInfo()</code> equivalent to
 *   {@link ServletContainer#getServerInfo() ServletContainer.getServerInfo()}.</li>
 * </ul>
 */
public class ServletContainer extends AbstractMimicState {

  /**
   * {@value}. The servlet container's default server name, used as the prefix of the default server info value.
   */
  public static final String DEFAULT_SERVER_NAME = "OpenBrace ObMimic Servlet-Container Simulator";

  /**
   * <code>8192</code>. The servlet container's default default response buffer size.
   */
  public static final int DEFAULT_RESPONSE_BUFFER_SIZE = 8192;

  /**
   * Internal messages resource bundle wrapper.
   */
  private static final ResourceBundleMessagesWrapper MESSAGES
      = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ServletContainer.class);

  /**
   * Default is DEFAULT_SERVER_NAME, a '/', then the ObMimic version string. setServerInfo accepts
   * any value, including null.
   */
  private String serverInfo = DEFAULT_SERVER_NAME + '/' + ObMimic.getObMimicVersionNumber().toString();

  /**
   * While this is true the two version fields below stay null and the getters report ObMimic's own
   * version. While it is false, both fields hold non-negative values.
   */
  private boolean useObMimicServletApiVersion = true;
  private Integer servletApiMajorVersion = null;
  private Integer servletApiMinorVersion = null;

  /**
   * Final and copied into in place, so references from getBehaviour stay valid across copyFrom and
   * clear. It is excluded from equals, hashCode and toString.
   */
  private final ServletContainerBehaviour behaviour = new ServletContainerBehaviour();

  /**
   * fileSeparator is null exactly when the JVM separator is in use. internalEquals relies on this
   * to tell the two modes apart.
   */
  private boolean useJvmFileSeparator = true;
  private String fileSeparator = null;

  /**
   * Captured when the instance is constructed. It is never null, because setDefaultLocale maps
   * null to the JVM default.
   */
  private Locale defaultLocale = Locale.getDefault();

  /**
   * Never negative. Zero is accepted.
   */
  private int defaultResponseBufferSize = DEFAULT_RESPONSE_BUFFER_SIZE;

  /**
   * The class that provides the default error page servlet.
   *
   * <p>
   * The ObMimic servlet container provides a default default error page servlet ({@link DefaultErrorPageServlet}) by
   * default. An alternative default error page servlet can be nominated using {@link
   * #setDefaultErrorPageServletClass(java.lang.Class)}; nominating null restores {@link DefaultErrorPageServlet}.
   * </p>
   */
  private Class<? extends Servlet> defaultErrorPageServletClass = DefaultErrorPageServlet.class;

  /**
   * Clears the servlet container (or at least, return it to "factory" defaults).
   */
  public void clear() {
    // The fresh instance takes the JVM default locale and the ObMimic version at the moment clear
    // is called.
    copyFrom(new ServletContainer()); // Copy "factory" default into this instance.
  }

  @Override
  public void copyFrom(final MimicState other) {
    validateCopyFromArgument(other);
    // Returns early so a self-copy does nothing.
    if (other == this) {
      return;
    }

    super.copyFrom(other);
    final ServletContainer source = ClassUtilities.castKnownInstance(ServletContainer.class, other);

    this.serverInfo = source.getServerInfo();
    this.useObMimicServletApiVersion = source.getUseObMimicServletApiVersion();
    // The getters are used instead of the raw fields, which may be null and would fail when
    // unboxed to int. When the source uses ObMimic's version, the numbers passed in are discarded
    // by the helper.
    setServletApiVersionNumber(this.useObMimicServletApiVersion,
                               source.getServletApiMajorVersion(),
                               source.getServletApiMinorVersion());

    // Copies into the existing behaviour object rather than replacing it.
    this.behaviour.copyFrom(source.getBehaviour());

    this.useJvmFileSeparator = source.getUseJvmFileSeparator();
    // getFileSeparator reports the JVM separator in that mode, so null is stored instead to keep
    // the null-when-JVM rule.
    this.fileSeparator = this.useJvmFileSeparator ? null : source.getFileSeparator();

    this.defaultLocale = source.getDefaultLocale();
    this.defaultResponseBufferSize = source.getDefaultResponseBufferSize();
    this.defaultErrorPageServletClass = source.getDefaultErrorPageServletClass();
  }

  @Override
  protected boolean internalEquals(final Object object) {
    if (!super.internalEquals(object)) {
      return false;
    }
    final ServletContainer other = (ServletContainer) object;

    /* The behaviour is not compared. */

    if (!ObjectUtilities.equals(this.serverInfo, other.serverInfo)) {
      return false;
    }

    // The flags must match. This also means the branch below applies to both objects at once.
    if (!ObjectUtilities.equals(this.useObMimicServletApiVersion, other.useObMimicServletApiVersion)) {
      return false;
    }

    // In ObMimic mode both version fields are null, so they are only compared when explicit
    // numbers are in use.
    if (!this.useObMimicServletApiVersion) { // i.e. other.useObMimicServletApiVersion also false.
      if (!ObjectUtilities.equals(this.servletApiMajorVersion, other.servletApiMajorVersion)) {
        return false;
      }
      if (!ObjectUtilities.equals(this.servletApiMinorVersion, other.servletApiMinorVersion)) {
        return false;
      }
    }

    // Comparing the raw field tells the two modes apart. A JVM-mode container never equals one
    // with an explicit separator, even if the strings match.
    if (!ObjectUtilities.equals(this.fileSeparator, other.fileSeparator)) {
      return false;
    }

    // Safe to call directly, because defaultLocale is never null.
    if (!this.defaultLocale.equals(other.defaultLocale)) {
      return false;
    }

    if (this.defaultResponseBufferSize != other.defaultResponseBufferSize) {
      return false;
    }

    // Class instances are compared by identity.
    if (this.defaultErrorPageServletClass != other.defaultErrorPageServletClass) {
      return false;
    }

    return true;
  }

  /**
   * Uses only fields that internalEquals also compares, so equal instances always get equal hash
   * codes.
   */
  @Override
  public int hashCode() {
    // Note that hashCode() must be consistent with equals().
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
                                                     this.serverInfo,
                                                     this.defaultLocale,
                                                     this.defaultResponseBufferSize,
                                                     this.defaultErrorPageServletClass);
    /* The behaviour is not included in the hashCode calculation. */
  }

  @Override
  public String toString() {
    return super.toString() + "{" + TextUtilities.SINGLE_SPACE + TextUtilities.wrapStringWithQuotes(getServerInfo())
           + TextUtilities.SINGLE_SPACE + "}";
    // Omitting servletApiMajorVersion and servletApiMinorVersion.
    // Omitting the servlet container behaviour.
  }

  /**
   * Sets the return value for calls to the servlet container's <code>getServerInfo</code> method.
   *
   * @param newServerInfo the new server info.
   * @see javax.servlet.ServletContext#getServerInfo()
   * @see #getServerInfo()
   */
  public void setServerInfo(final String newServerInfo) {
    this.serverInfo = newServerInfo;
  }

  /**
   * Returns the return value for calls to the servlet container's <code>getServerInfo</code> method.
   *
   * @return the return value for calls to the servlet container's <code>getServerInfo</code> method.
   * @see javax.servlet.ServletContext#getServerInfo()
   * @see #setServerInfo(java.lang.String)
   */
  public String getServerInfo() {
    return this.serverInfo;
  }

  /**
   * Sets the servlet container's Java Servlet API version number.
   *
   * @param newUseObMimicServletApiVersion true means that ObMimic's Java Servlet API version will be used instead of
   * the specified version numbers; false means that the specified version numbers will be used as supplied.
   * @param newMajorVersion the new major version number.
   * @param newMinorVersion the new minor version number.
   * @throws IllegalArgumentException if <code>newMajorVersion</code> or <code>newMinorVersion</code> is negative (i.e.
   * less than zero).
   * @see javax.servlet.ServletContext#getMajorVersion()
   * @see javax.servlet.ServletContext#getMinorVersion()
   * @see #getUseObMimicServletApiVersion()
   * @see #getServletApiMajorVersion()
   * @see #getServletApiMinorVersion()
   */
  public void setServletApiVersion(final boolean newUseObMimicServletApiVersion,
                                   final int newMajorVersion,
                                   final int newMinorVersion) {
    // Negative numbers are rejected even when the flag is true and the numbers would be discarded.
    // Validation runs before any field changes, so a rejected call leaves the state untouched.
    if (newMajorVersion < 0) {
      final IllegalArgumentException e = new IllegalArgumentException(
          MESSAGES.getMessage("NEGATIVE_MAJOR_VERSION", newMajorVersion));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (newMinorVersion < 0) {
      final IllegalArgumentException e = new IllegalArgumentException(
          MESSAGES.getMessage("NEGATIVE_MINOR_VERSION", newMinorVersion));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    this.useObMimicServletApiVersion = newUseObMimicServletApiVersion;
    setServletApiVersionNumber(this.useObMimicServletApiVersion, newMajorVersion, newMinorVersion);
  }

  /**
   * Determines whether calls to the servlet container's <code>getMajorVersion</code> and <code>getMinorVersion</code>
   * methods will return the actual version of Java Servlet API supported by ObMimic or the version that has been
   * specified.
   *
   * @return true means that ObMimic's Java Servlet API version will be used instead of the specified version numbers;
   * false means that the specified version numbers will be used as supplied.
   * @see javax.servlet.ServletContext#getMajorVersion()
   * @see javax.servlet.ServletContext#getMinorVersion()
   * @see #setServletApiVersion(boolean, int, int)
   * @see #getServletApiMajorVersion()
   * @see #getServletApiMinorVersion()
   */
  public boolean getUseObMimicServletApiVersion() {
    return this.useObMimicServletApiVersion;
  }

  /**
   * Returns the servlet container's Java Servlet API major version number, i.e. the return value for calls to the
   * servlet container's <code>getMajorVersion</code> method.
   *
   * @return the servlet container's Java Servlet API major version number.
   * @see javax.servlet.ServletContext#getMajorVersion()
   * @see #setServletApiVersion(boolean, int, int)
   * @see #getUseObMimicServletApiVersion()
   */
  public int getServletApiMajorVersion() {
    if (this.useObMimicServletApiVersion) {
      // Queried on every call, so the result tracks whatever ObMimic reports. Class.cast throws
      // ClassCastException if that value is not a ServletApiVersionEnum.
      final ApiEnum api = ApiEnum.SERVLET;
      final ServletApiVersionEnum obMimicApiVersion
          = ServletApiVersionEnum.class.cast(ObMimic.getApiVersion(api));
      return obMimicApiVersion.getMajorVersion();
    } else {
      // Unboxing is safe, because the field is non-null whenever the flag is false.
      return this.servletApiMajorVersion;
    }
  }

  /**
   * Returns the servlet container's Java Servlet API minor version number, i.e. the return value for calls to the
   * servlet container's <code>getMinorVersion</code> method.
   *
   * @return the servlet container's Java Servlet API minor version number.
   * @see javax.servlet.ServletContext#getMinorVersion()
   * @see #setServletApiVersion(boolean, int, int)
   * @see #getUseObMimicServletApiVersion()
   */
  public int getServletApiMinorVersion() {
    if (this.useObMimicServletApiVersion) {
      final ApiEnum api = ApiEnum.SERVLET;
      final ServletApiVersionEnum obMimicApiVersion
          = ServletApiVersionEnum.class.cast(ObMimic.getApiVersion(api));
      return obMimicApiVersion.getMinorVersion();
    } else {
      return this.servletApiMinorVersion;
    }
  }

  /**
   * Returns the servlet container's behaviour.
   *
   * @return the servlet container's {@link ServletContainerBehaviour behaviour}.
   */
  public ServletContainerBehaviour getBehaviour() {
    return this.behaviour;
  }

  /**
   * Sets the servlet container's file separator.
   *
   * @param newUseJvmFileSeparator true means that the JVM's file separator will be used; false means that the specified
   * file separator will be used as supplied.
   * @param newFileSeparator the new file separator.
   * @throws NullArgumentException if <code>newFileSeparator</code> is null and <code>newUseJvmFileSeparator</code> is
   * false.
   * @throws EmptyStringArgumentException if <code>newFileSeparator</code> is empty (i.e. zero-length), blank, or
   * comprised entirely of white-space, and <code>newUseJvmFileSeparator</code> is false.
   * @see #getUseJvmFileSeparator()
   * @see #getFileSeparator()
   */
  public void setFileSeparator(final boolean newUseJvmFileSeparator, final String newFileSeparator) {
    this.useJvmFileSeparator = newUseJvmFileSeparator;
    if (this.useJvmFileSeparator) {
      this.fileSeparator = null;
    } else {
      if (newFileSeparator == null) {
        final NullArgumentException e = new NullArgumentException("newFileSeparator");
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
      } else if (StringUtilities.isEmptyOrBlank(newFileSeparator)) {
        final EmptyStringArgumentException e = new EmptyStringArgumentException("newFileSeparator");
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
      } else {
        this.fileSeparator = newFileSeparator;
      }
    }
  }

  /**
   * Determines whether the servlet container's file separator is the JVM's file separator.
   *
   * @return true means that the JVM's file separator will be used; false means that the specified file separator will be
   * used as supplied.
   * @see #setFileSeparator(boolean, java.lang.String)
   * @see #getFileSeparator()
   */
  public boolean getUseJvmFileSeparator() {
    return this.useJvmFileSeparator;
  }

  /**
   * Returns the servlet container's file separator.
   *
   * @return the servlet container's file separator.
   * @see #setFileSeparator(boolean, java.lang.String)
   * @see #getUseJvmFileSeparator()
   */
  public String getFileSeparator() {
    if (this.useJvmFileSeparator) {
      // Read on every call, so changes to the system property show up immediately.
      return System.getProperty("file.separator");
    } else {
      return this.fileSeparator;
    }
  }

  /**
   * Sets the servlet container's default locale.
   *
   * @param newDefaultLocale the servlet container's new locale; if null the system default locale is used.
   */
  public void setDefaultLocale(final Locale newDefaultLocale) {
    if (newDefaultLocale == null) {
      // Resolved to the JVM default at the time of this call, not later.
      this.defaultLocale = Locale.getDefault();
    } else {
      this.defaultLocale = newDefaultLocale;
    }
  }

  /**
   * Returns the servlet container's default locale.
   *
   * @return the servlet container's {@link #setDefaultLocale default locale}.
   * @see #setDefaultLocale(java.util.Locale)
   */
  public Locale getDefaultLocale() {
    return this.defaultLocale;
  }

  /**
   * Sets the servlet container's default response buffer size.
   *
   * @param newDefaultResponseBufferSize the new default response buffer size.
   * @throws IllegalArgumentException if <code>newDefaultResponseBufferSize</code> is negative (i.e. less than zero).
   * @see #getDefaultResponseBufferSize()
   */
  public void setDefaultResponseBufferSize(final int newDefaultResponseBufferSize) {
    // Zero is allowed. Only negative sizes are rejected.
    if (newDefaultResponseBufferSize < 0) {
      final IllegalArgumentException e = new IllegalArgumentException(
          MESSAGES.getMessage("NEGATIVE_DEFAULT_RESPONSE_BUFFER_SIZE", newDefaultResponseBufferSize));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    this.defaultResponseBufferSize = newDefaultResponseBufferSize;
  }

  /**
   * Returns the servlet container's default response buffer size.
   *
   * @return the servlet container's default response buffer size.
   * @see #setDefaultResponseBufferSize(int)
   */
  public int getDefaultResponseBufferSize() {
    return this.defaultResponseBufferSize;
  }

  /**
   * Sets the servlet class that handles the servlet container's default error page.
   *
   * <p>
   * The servlet container is initially supplied with the {@link DefaultErrorPageServlet} as its default error page
   * servlet.</p>
   *
   * <p>
   * If null is specified the {@link DefaultErrorPageServlet} is used.</p>
   *
   * @param newDefaultErrorPageServletClass the new default error page servlet.
   * @see #getDefaultErrorPageServletClass()
   */
  public void setDefaultErrorPageServletClass(final Class<? extends Servlet> newDefaultErrorPageServletClass) {
    if (newDefaultErrorPageServletClass == null) {
      // Null restores the default servlet, so this field is never null.
      defaultErrorPageServletClass = DefaultErrorPageServlet.class;
    } else {
      this.defaultErrorPageServletClass = newDefaultErrorPageServletClass;
    }
  }

  /**
   * Returns the servlet container's default error page servlet.
   *
   * @return the servlet container's default error page servlet.
   * @see #setDefaultErrorPageServletClass(java.lang.Class)
   */
  public Class<? extends Servlet> getDefaultErrorPageServletClass() {
    return this.defaultErrorPageServletClass;
  }

  // Validates the version numbers and stores them, or clears them when ObMimic's own version is to be used.
  private void setServletApiVersionNumber(final boolean useObMimicServletApiVersion,
                                          final int majorVersion,
                                          final int minorVersion) {
    // Validation is repeated here because copyFrom calls this helper directly, not through
    // setServletApiVersion.
    if (majorVersion < 0) {
      final IllegalArgumentException e = new IllegalArgumentException(
          MESSAGES.getMessage("NEGATIVE_MAJOR_VERSION", majorVersion));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (minorVersion < 0) {
      final IllegalArgumentException e = new IllegalArgumentException(
          MESSAGES.getMessage("NEGATIVE_MINOR_VERSION", minorVersion));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    this.useObMimicServletApiVersion = useObMimicServletApiVersion;
    // Clearing the numbers in ObMimic mode keeps internalEquals from being affected by stale
    // explicit values.
    if (this.useObMimicServletApiVersion) {
      this.servletApiMajorVersion = null;
      this.servletApiMinorVersion = null;
    } else {
      this.servletApiMajorVersion = majorVersion;
      this.servletApiMinorVersion = minorVersion;
    }
  }

}
