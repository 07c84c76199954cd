package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.lifecycle.servlet.ServletManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInstantiationException;
import com.solvadex.obmimic.mimic.servlet.ServletConfigMimic;
import com.solvadex.obmimic.mimic.servlet.ServletMimic;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;

/**
 * <p>
 * Mimic substate class that defines a servlet for the Mimic.
 *
 * This Mimic substate class encapsulates a servlet name, servlet class,
 * servlet init parameters and 'load on startup' order. It can be used to
 * obtain new instances of the servlet.
 * </p>
 *
 */
public class ServletDefinition extends AbstractMimicState {

  /**
   * Messages for the instantiation and initialization failures are looked up by key from this
   * class's resource bundle.
   */
  private static final ResourceBundleMessagesWrapper MESSAGES = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ServletDefinition.class);

  /**
   * Shared by all instances, so default names stay distinct across definitions until reset.
   * AtomicInteger keeps concurrent allocations distinct.
   */
  private static AtomicInteger defaultServletNameId = new AtomicInteger(0);

  private String servletName;

  private String servletClass;

  /**
   * Final, so the object returned by getInitParameters stays the one this definition uses. New
   * values are always copied into it, never swapped in.
   */
  private final InitParameters initParameters;

  /**
   * Null means no 'load on startup' order. ServletDefinitions sorts negative values as if they
   * were null.
   */
  private Integer loadOnStartup;


  /**
   * Creates a definition with a newly allocated default servlet name and the
   * {@link ServletMimic} class as its servlet class.
   */
  public ServletDefinition() {
    super();
    // Each construction consumes a counter value, even when copyFrom overwrites the name straight
    // afterwards.
    this.servletName = allocateDefaultServletName();
    this.servletClass = ClassUtilities.getClassName(ServletMimic.class);
    this.initParameters = new InitParameters();
    this.loadOnStartup = null;
  }

  /**
   * Creates a definition from the given values.
   *
   * @param servletName
   * @param servletClass
   * @param initParameters copied into this definition; null means no init
   * parameters
   * @param loadOnStartup
   */
  public ServletDefinition(
      final String servletName,
      final String servletClass,
      final InitParameters initParameters,
      final Integer loadOnStartup) {
    super();
    this.servletName = servletName;
    this.servletClass = servletClass;
    // The values are copied rather than the object kept, so later changes to the caller's
    // InitParameters don't reach this definition.
    this.initParameters = new InitParameters();
    if (initParameters != null) {
      this.initParameters.copyFrom(initParameters);
    }
    this.loadOnStartup = loadOnStartup;
  }

  /**
   * Returns the Servlet class name, a hyphen and the next counter value. After a reset the first
   * call ends in "-1" and the second in "-2".
   */
  protected static String allocateDefaultServletName() {
    return ClassUtilities.getClassName(Servlet.class) + '-'
        + defaultServletNameId.incrementAndGet();
  }

  /**
   * Makes the next default name end in "-1" again. A name allocated before the reset can then be
   * handed out a second time.
   */
  protected static final void resetDefaultServletName() {
    defaultServletNameId.set(0);
  }

  /**
   * Copying from a fresh instance restores the defaults, including a newly allocated default name
   * rather than the previous one.
   */
  public void clear() {
    this.copyFrom(new ServletDefinition());
  }

  @Override
  public void copyFrom(final MimicState other) {
    validateCopyFromArgument(other);
    if (other != this) {
      super.copyFrom(other);
      final ServletDefinition otherCast = ClassUtilities.castKnownInstance(
          ServletDefinition.class, other);
      this.servletName = otherCast.getServletName();
      this.servletClass = otherCast.getServletClass();
      this.initParameters.copyFrom(otherCast.getInitParameters());
      this.loadOnStartup = otherCast.getLoadOnStartup();
    }
  }

  @Override
  protected boolean internalEquals(final Object other) {
    if (! super.internalEquals(other)) {
      return false;
    }
    // This is reached only when super.internalEquals has accepted other, and the cast relies on
    // that.
    final ServletDefinition otherCast = (ServletDefinition) other;
    if (! ObjectUtilities.equals(this.servletName, otherCast.servletName)) {
      return false;
    }
    if (! ObjectUtilities.equals(this.servletClass, otherCast.servletClass)) {
      return false;
    }
    if (! this.initParameters.equals(otherCast.initParameters)) {
      return false;
    }
    if (! ObjectUtilities.equals(this.loadOnStartup,
        otherCast.loadOnStartup)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The hash includes mutable fields, so a definition held in a hash-based collection must not
    // be changed while it is there.
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
        this.servletName,
        this.servletClass,
        this.initParameters,
        this.loadOnStartup);
  }

  @Override
  public String toString() {
    // Only the name and class appear here; init parameters and the 'load on startup' order are
    // left out.
    return super.toString()
        + "{"
        + TextUtilities.SINGLE_SPACE
        + TextUtilities.wrapStringWithQuotes(this.getServletName())
        + ","
        + TextUtilities.SINGLE_SPACE
        + TextUtilities.wrapStringWithQuotes(this.getServletClass())
        + TextUtilities.SINGLE_SPACE
        + "}";
  }

  /**
   * <p>
   * This method sets the name of the servlet.
   * </p>
   *
   * @param newServletName
   */
  public void setServletName(final String newServletName) {
    this.servletName = newServletName;
  }

  /**
   * <p>
   * This method returns the name of the servlet.
   * </p>
   */
  public String getServletName() {
    return this.servletName;
  }

  /**
   * <p>
   * This method sets the name of the class that makes up the servlet.
   * </p>
   *
   * @param newServletClass
   */
  public void setServletClass(final String newServletClass) {
    this.servletClass = newServletClass;
  }

  /**
   * <p>
   * This method returns the name of the class that makes up the servlet.
   * </p>
   */
  public String getServletClass() {
    return this.servletClass;
  }

  /**
   * <p>
   * This method returns the servlet's init parameters. This is the servlet's
   * live {@link InitParameters} object, which can't be replaced. To set the
   * servlet's init parameters, use {@link InitParameters#copyFrom(MimicState)}
   * on the returned object.
   * </p>
   */
  public InitParameters getInitParameters() {
    return this.initParameters;
  }

  /**
   * <p>
   * This method sets the 'load on startup' order of the servlet.
   * </p>
   *
   * @param newLoadOnStartup null or an integer
   */
  public void setLoadOnStartup(final Integer newLoadOnStartup) {
    this.loadOnStartup = newLoadOnStartup;
  }

  /**
   * <p>
   * This method returns the 'load on startup' order of the servlet.
   * </p>
   *
   * @return null or an integer
   */
  public Integer getLoadOnStartup() {
    return this.loadOnStartup;
  }

  /**
   * <p>
   * This method obtains and initializes a new instance of the servlet.
   * </p>
   *
   * @return the new, initialized servlet instance.
   * @param context the servlet context to give to the servlet's config.
   * @throws NullArgumentException if the specified context is null.
   * @throws WebComponentInstantiationException if the servlet instance can't
   * be found, loaded or instantiated.
   * @throws WebComponentInitializationException if the servlet instance can't
   * be initialized.
   */
  public Servlet obtainInitializedNewServletInstance(
      final ServletContext context) {

    // Checked before anything is instantiated, so a null context never creates a servlet instance.
    if (context == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "context"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }

    final Servlet servlet = obtainNewServletInstance();

    // Create and initialize the servlet's servlet config mimic. Use a
    // ServletManager to do this.
    final ServletConfigMimic servletConfig = new ServletConfigMimic();
    // The config gets this definition's name and a copy of its init parameters, not the
    // definition's own InitParameters object.
    servletConfig.getMimicState().setServletName(this.getServletName());
    servletConfig.getMimicState().setServletContext(context);
    servletConfig.getMimicState().getInitParameters().copyFrom(
        this.getInitParameters());

    // If initialization fails, the new instance is dropped. The error is rethrown with this
    // servlet's name and class in its message.
    try {
      final ServletManager manager = new ServletManager(servlet);
      manager.initialize(servletConfig);
    } catch (final WebComponentInitializationException wcie) {
      LoggingUtilities.logCatch(wcie, Level.FINE);
      final String message = MESSAGES.getMessage("SERVLET_INIT_FAILED", //$NON-NLS-1$
          this.getServletName(), this.getServletClass());
      final WebComponentInitializationException webComponentInitializationException = new WebComponentInitializationException(
          message, wcie.getCause());
      LoggingUtilities.logThrow(webComponentInitializationException, Level.FINE);
      throw webComponentInitializationException;
    }

    // Return the newly obtained and initialized servlet instance.

    return servlet;
  }

  /**
   * <p>
   * This method obtains a new instance of the servlet.
   * </p>
   *
   * @return the new servlet instance.
   * @throws WebComponentInstantiationException if the new servlet instance
   * can't be found, loaded or instantiated.
   */
  public Servlet obtainNewServletInstance() {

    // Validate the servlet class name.

    final String className = this.getServletClass();
    // Null, empty and whitespace-only names each get their own message. Empty is tested before
    // blank so that "" is reported as empty.
    if (className == null) {
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          MESSAGES.getMessage("SERVLET_CLASS_NAME_NULL")); //$NON-NLS-1$
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }
    if (className.length() < 1) {
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          MESSAGES.getMessage("SERVLET_CLASS_NAME_EMPTY")); //$NON-NLS-1$
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }
    if (StringUtilities.isEmptyOrBlank(className)) {
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          MESSAGES.getMessage("SERVLET_CLASS_NAME_BLANK", className)); //$NON-NLS-1$
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }

    // Load the servlet class.

    final Class<?> loadedClass;
    try {
      // Class.forName also initializes the class. A failing static initializer surfaces as
      // ExceptionInInitializerError, which the LinkageError handler below covers.
      loadedClass = Class.forName(className);
      TestUtilities.allowTestingOfSpecifiedThrowable(1,
          new ExceptionInInitializerError());
      TestUtilities.allowTestingOfSpecifiedThrowable(2, new LinkageError());
    } catch (final ClassNotFoundException classNotFoundException) {
      LoggingUtilities.logCatch(classNotFoundException, Level.FINE);
      final String message = MESSAGES.getMessage("SERVLET_CLASS_NOT_FOUND", //$NON-NLS-1$
          className);
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          message, classNotFoundException);
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    } catch (final LinkageError linkageError) {
      LoggingUtilities.logCatch(linkageError, Level.FINE);
      final String message = MESSAGES.getMessage("SERVLET_CLASS_NOT_LOADABLE", //$NON-NLS-1$
          className);
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          message, linkageError);
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }

    // Obtain the class's no-args constructor.

    final Constructor<?> constructor;
    try {
      // Only a public no-args constructor is found. A class whose only constructors are non-public
      // or take arguments fails here.
      constructor = loadedClass.getConstructor();
    } catch (final Throwable throwable) {
      LoggingUtilities.logCatch(throwable, Level.FINE);
      final String message = MESSAGES.getMessage("SERVLET_CLASS_NO_CONSTRUCTOR", //$NON-NLS-1$
          className);
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          message, throwable);
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }

    // Invoke the no-args constructor to create a new instance.

    final Object instance;
    try {
      // Catching Throwable covers an abstract class, an inaccessible constructor and any exception
      // thrown by the constructor itself.
      instance = constructor.newInstance();
    } catch (final Throwable throwable) {
      LoggingUtilities.logCatch(throwable, Level.FINE);
      final String message = MESSAGES.getMessage(
          "SERVLET_CLASS_CONSTRUCTOR_FAILED", //$NON-NLS-1$
          className, throwable);
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          message, throwable);
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }

    // Check that the created object really is a Servlet.

    if (! (instance instanceof Servlet)) {
      final WebComponentInstantiationException webComponentInstantiationException = new WebComponentInstantiationException(
          MESSAGES.getMessage("SERVLET_CLASS_NAME_NOT_SERVLET", className)); //$NON-NLS-1$
      LoggingUtilities.logThrow(webComponentInstantiationException, Level.FINE);
      throw webComponentInstantiationException;
    }

    return (Servlet) instance;
  }

}
