package com.solvadex.obmimic.ambiguity;

import com.solvadex.obcommon.annotation.Obfuscatable;
import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentElementException;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.EnumUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obmimic.config.InvalidConfigurationException;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.config.ProFeature;
import com.solvadex.obmimic.config.ProToken;
import com.solvadex.obmimic.config.PropertyNames;
import com.solvadex.obmimic.config.UnlicensedProFeatureException;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Utility API for the handling of ambiguous API use.
 * <p>
 * Provides lookup of the configured API ambiguity option for an ambiguity,
 * resolution of ambiguity type names to ambiguity classes, and helper
 * methods with which core API mimic methods evaluate the standard ambiguity
 * types.
 * </p>
 */
public final class ApiAmbiguityUtilities
{
  // =========================== PUBLIC CONSTANTS ===========================

  /** The default API ambiguity option. */
  public static final ApiAmbiguityOptionEnum DEFAULT_API_AMBIGUITY_OPTION =
      ApiAmbiguityOptionEnum.THROW_API_AMBIGUITY_EXCEPTION;

  // ====================== PRIVATE STATIC VARIABLES ========================

  /** The ResourceBundle-based messages for the class. */
  private static final ResourceBundleMessagesWrapper MESSAGES =
      ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
          ApiAmbiguityUtilities.class);

  /** The name of the package containing the ambiguity types. */
  private static final String AMBIGUITY_TYPE_PACKAGE_NAME =
      ApiAmbiguity.class.getPackage().getName();

  // ======================== PRIVATE CONSTRUCTORS ==========================

  /**
   * Private default constructor for class intended to be used as static
   * methods only.
   */
  private ApiAmbiguityUtilities()
  {
  }

  // =========================== PUBLIC METHODS =============================

  /**
   * Get the API ambiguity option for a given API method identity.
   * <p>
   * The value is retrieved from the first configuration property, in the
   * order given by {@link #getPrioritizedApiAmbiguityPropertyNames
   * getPrioritizedApiAmbiguityPropertyNames}, that has a value. The value
   * must be one of the names of the {@code ApiAmbiguityOptionEnum} enum.
   * If no such property is set, the default option is returned.
   * </p><p>
   * Configuring a non-default option requires a Pro license.
   * </p>
   * @param ambiguityIdentity  An object with the API method identity
   *        for the ambiguity. Null is not permitted.
   *
   * @return  The AmbiguityOption value from the library's configuration.
   *          This is never null.
   */
  @Obfuscatable
  public static ApiAmbiguityOptionEnum getApiAmbiguityOption(
      final ApiAmbiguityIdentity ambiguityIdentity)
  {
    if (ambiguityIdentity == null) {
      final NullArgumentException e =
          new NullArgumentException("ambiguityIdentity");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // Stays null until one branch below sets it; both branches assign it, so the method never
    // returns null.
    ApiAmbiguityOptionEnum apiAmbiguityOption = null;

    // Go through configured API ambiguity property names until a value is
    // found.
    String propertyName = null;
    String stringValue = null;
    // The first property with any value wins, even when a broader property is also set, so a
    // narrow setting overrides a wide one.
    for (final String name :
        getPrioritizedApiAmbiguityPropertyNames(ambiguityIdentity)) {
      propertyName = name;
      stringValue = ObMimic.getConfigurationProperty(propertyName);
      if (stringValue != null) {
        break;
      }
    }

    // Validate the configured value.
    if (stringValue != null) {
      // Names are matched exactly, so a value in other case or with spaces around it is rejected
      // here rather than falling back to the default.
      if (!EnumUtilities.isValidName(ApiAmbiguityOptionEnum.class,
          stringValue)) {
        final String message = MESSAGES.getMessage(
            "CONFIGURED_AMBIGUITY_OPTION_INVALID", propertyName, stringValue);
        final InvalidConfigurationException e =
            new InvalidConfigurationException(message);
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
      }

      // Apply the value if allowed.
      apiAmbiguityOption = ApiAmbiguityOptionEnum.valueOf(stringValue);
      // Setting the default option explicitly is allowed without a licence; only a different
      // option needs the Pro check, and it is made after the name check so an invalid value is
      // reported first.
      if ((apiAmbiguityOption != DEFAULT_API_AMBIGUITY_OPTION)
          && !ProToken.class.isInstance(ObMimic.isProLicensed())) {
        final UnlicensedProFeatureException e =
            new UnlicensedProFeatureException(
                ProFeature.CONFIGURE_API_AMBIGUITY_HANDLING,
                ambiguityIdentity,
                propertyName,
                apiAmbiguityOption
            );
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
      }
    } else {
      // No property in the list is set, so the default applies and no licence check is needed.
      apiAmbiguityOption = DEFAULT_API_AMBIGUITY_OPTION;
    }

    // Return the AmbiguityOption choice.
    return apiAmbiguityOption;
  }

  /**
   * Get the ordered list of potential API ambiguity handling configuration
   * property names for a given API method identity.
   * <p>
   * The list is in order of priority, from most precise scope to least
   * precise scope: the first property name for which a value has been set
   * should be used. Where the
   * {@link ApiAmbiguityIdentity#getAmbiguityId ambiguity ID}
   * is available, the names including that ID come first.
   * </p>
   * @param ambiguityIdentity  An object with the API method identity
   *        for the ambiguity. Null is not permitted.
   *
   * @return  The unmodifiable list of API ambiguity handling configuration
   *          property names for the API method identity.
   */
  static List<String> getPrioritizedApiAmbiguityPropertyNames(
      final ApiAmbiguityIdentity ambiguityIdentity)
  {
    if (ambiguityIdentity == null) {
      final NullArgumentException e =
          new NullArgumentException("ambiguityIdentity");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // The method name and type name are trimmed so stray whitespace does not produce a different
    // property name from the configured one.
    final Class apiClass = ambiguityIdentity.getApiClass();
    final String apiMethodName =
        StringUtilities.trimWhitespaces(
            ambiguityIdentity.getApiMethodName());
    final String ambiguityClassName =
        StringUtilities.trimWhitespaces(
            ambiguityIdentity.getAmbiguityTypeName());
    // A null ID means the ambiguity has no discrete ID, and the two ID-based names are left out,
    // giving four names instead of six.
    final Integer ambiguityId = ambiguityIdentity.getAmbiguityId();
    final List<String> propertyNames = new ArrayList<String>();

    // If the ambiguity has a discrete ID, add a property name for that ID
    // with the method signature followed by the same name without it.
    if (ambiguityId != null) {
      // Names with the ID come first so they outrank every name without it; the full signature
      // form comes before the form without the signature.
      propertyNames.add(
          PropertyNames.constructApiAmbiguityPropertyName(
              apiClass,
              apiMethodName,
              ambiguityIdentity.getApiMethodSignature(),
              ambiguityClassName,
              ambiguityId
          )
      );
      propertyNames.add(
          PropertyNames.constructApiAmbiguityPropertyName(
              apiClass, apiMethodName, null, ambiguityClassName, ambiguityId)
      );
    }

    // Continue with names lacking the ID, each stage dropping a further
    // identity element so that the scope becomes progressively broader.
    propertyNames.add(
        PropertyNames.constructApiAmbiguityPropertyName(
            apiClass,
            apiMethodName,
            ambiguityIdentity.getApiMethodSignature(),
            ambiguityClassName,
            null
        )
    );
    // From here each name drops one more element: first the signature, then the method name, then
    // the API class, ending with a name built from the ambiguity type alone.
    propertyNames.add(
        PropertyNames.constructApiAmbiguityPropertyName(
            apiClass, apiMethodName, null, ambiguityClassName, null)
    );
    propertyNames.add(
        PropertyNames.constructApiAmbiguityPropertyName(
            apiClass, null, null, ambiguityClassName, null)
    );
    // This broadest name applies to every occurrence of the ambiguity type, whatever the API class
    // or method.
    propertyNames.add(
        PropertyNames.constructApiAmbiguityPropertyName(
            null, null, null, ambiguityClassName, null)
    );

    // Wrapped as unmodifiable so callers cannot alter the priority order.
    return Collections.unmodifiableList(propertyNames);
  }

  /**
   * Validate an API ambiguity type name and get the corresponding ambiguity
   * type.
   * <p>
   * The name is looked up as a class in the package of {@code ApiAmbiguity}.
   * An exception is thrown if the name does not correspond to a concrete
   * subclass of ApiAmbiguity.
   * </p>
   * @param ambiguityType  The API ambiguity type name. Null, empty and blank
   *        strings are not permitted.
   *
   * @return  The API ambiguity class corresponding to the name. This is never
   *          null.
   *
   * @throws InvalidAmbiguityTypeException  The type name is not a valid
   *         ApiAmbiguity type name, or the class could not be loaded.
   */
  public static Class<? extends ApiAmbiguity> getApiAmbiguityClass(
      final String ambiguityType)
  {
    if (ambiguityType == null) {
      final NullArgumentException e = new NullArgumentException("ambiguityType");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (StringUtilities.isEmptyOrBlank(ambiguityType)) {
      final EmptyStringArgumentException e =
          new EmptyStringArgumentException("ambiguityType");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // The type name is taken relative to the ApiAmbiguity package, so "NullArgumentAmbiguity"
    // resolves within that package; a qualified name would be appended after the package prefix.
    final String ambiguityClassName =
        AMBIGUITY_TYPE_PACKAGE_NAME + "." + ambiguityType;
    Class ambiguityClass = null;
    try {
      // Class.forName also runs static initialisation, so an initialiser failure shows up as
      // ExceptionInInitializerError, which the LinkageError handler below catches.
      ambiguityClass = Class.forName(ambiguityClassName);
      // These calls let tests raise the given throwables at this point so the LinkageError path
      // can be exercised.
      TestUtilities.allowTestingOfSpecifiedThrowable(
          1, new ExceptionInInitializerError());
      TestUtilities.allowTestingOfSpecifiedThrowable(2, new LinkageError());
    } catch (ClassNotFoundException e) {
      // An unknown name is not rethrown here; ambiguityClass stays null and the check below
      // reports it as an invalid type.
      LoggingUtilities.logCatch(e, Level.FINE);
    } catch (LinkageError e) {
      // A class that exists but fails to load or link is wrapped with the cause kept, unlike the
      // not-found case.
      LoggingUtilities.logCatch(e, Level.FINE);

      // Throw InvalidAmbiguityTypeException for the LinkageError.
      final String message = MESSAGES.getMessage(
          "API_AMBIGUITY_TYPE_LOAD_FAILED", ambiguityType, ambiguityClassName);
      final InvalidAmbiguityTypeException e1 =
          new InvalidAmbiguityTypeException(message, e);
      LoggingUtilities.logThrow(e1, Level.FINE);
      throw e1;
    }
    // Rejects a missing class, a class outside the ApiAmbiguity hierarchy, and interfaces or
    // abstract classes, since only concrete types can be created.
    if ((ambiguityClass == null)
        || !ApiAmbiguity.class.isAssignableFrom(ambiguityClass)
        || Modifier.isInterface(ambiguityClass.getModifiers())
        || Modifier.isAbstract(ambiguityClass.getModifiers())) {
      final String message =
          MESSAGES.getMessage("API_AMBIGUITY_TYPE_INVALID", ambiguityType);
      final InvalidAmbiguityTypeException e =
          new InvalidAmbiguityTypeException(message);
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // asSubclass cannot fail here because the check above proved the class is assignable to
    // ApiAmbiguity.
    return ambiguityClass.asSubclass(ApiAmbiguity.class);
  }

  /**
   * Get an example instance of a given ApiAmbiguity type, created with its
   * public no-argument constructor.
   *
   * @param apiAmbiguityClass  The ApiAmbiguity class. Null is not permitted.
   *
   * @return  The example instance.
   *
   * @throws NonInstantiableApiAmbiguityException  The
   *         {@code apiAmbiguityClass} could not be instantiated.
   */
  public static ApiAmbiguity getExampleInstance(
      final Class<? extends ApiAmbiguity> apiAmbiguityClass)
  {
    if (apiAmbiguityClass == null) {
      final NullArgumentException e =
          new NullArgumentException("apiAmbiguityClass");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    try {
      // Only a public no-argument constructor is found; a class without one fails here with
      // NoSuchMethodException.
      return apiAmbiguityClass.getConstructor().newInstance();
    } catch (Throwable e) {
      LoggingUtilities.logCatch(e, Level.FINE);
      final String message =
          MESSAGES.getMessage(
              "API_AMBIGUITY_EXAMPLE_INSTANCE_INSTANTIATION_FAILED",
              ClassUtilities.getClassName(apiAmbiguityClass),
              e.toString());
      final NonInstantiableApiAmbiguityException e1 =
          new NonInstantiableApiAmbiguityException(message, e);
      LoggingUtilities.logThrow(e1, Level.FINE);
      throw e1;
    }
  }

  // ======================= Core API mimic methods =========================

  /**
   * Get an appropriate ApiAmbiguity depending on whether a string is null,
   * empty or blank.
   *
   * @param argumentValue  The string value to be checked. Can be null.
   *
   * @return  {@code NullArgumentAmbiguity} if the {@code argumentValue} is
   *          null. {@code EmptyStringArgumentAmbiguity} if the
   *          {@code argumentValue} is not null but has a length of zero.
   *          {@code BlankStringArgumentAmbiguity} if the
   *          {@code argumentValue} is not null or empty but is blank.
   *          null if the {@code argumentValue} is neither null, empty nor
   *          blank.
   */
  public static ApiAmbiguity getNullEmptyOrBlankStringAmbiguity(
      final String argumentValue)
  {
    // Order matters: null is tested before length, and empty before blank, so each value gets the
    // most specific ambiguity type.
    if (argumentValue == null) {
      return new NullArgumentAmbiguity();
    } else if (argumentValue.length() < 1) {
      return new EmptyStringArgumentAmbiguity();
    } else if (StringUtilities.isEmptyOrBlank(argumentValue)) {
      // Reached only for a non-empty string, so any match here is whitespace only.
      return new BlankStringArgumentAmbiguity();
    } else {
      // Null means no ambiguity applies to this value.
      return null;
    }
  }

  /**
   * Evaluate a null argument ambiguity for a given API method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateNullArgumentAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    // Validation runs first so an invalid identity fails before any ambiguity object is created or
    // configured.
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final NullArgumentAmbiguity ambiguity = new NullArgumentAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    // Besides the configured default, these are the extra results this ambiguity may resolve to.
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    // The result comes from the ambiguity itself, which may throw instead of returning.
    return ambiguity.evaluate();
  }

  /**
   * Evaluate a null argument element ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateNullArgumentElementAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final NullArgumentElementAmbiguity ambiguity =
        new NullArgumentElementAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an empty string argument ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateEmptyStringArgumentAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final EmptyStringArgumentAmbiguity ambiguity =
        new EmptyStringArgumentAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an empty string argument element ambiguity for a given API
   * method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateEmptyStringArgumentElementAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final EmptyStringArgumentElementAmbiguity ambiguity =
        new EmptyStringArgumentElementAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate a blank string argument ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateBlankStringArgumentAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final BlankStringArgumentAmbiguity ambiguity =
        new BlankStringArgumentAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate a blank string argument element ambiguity for a given API
   * method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateBlankStringArgumentElementAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final BlankStringArgumentElementAmbiguity ambiguity =
        new BlankStringArgumentElementAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an invalid argument value ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param value  The invalid argument value. Null is not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateInvalidArgumentValueAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final Object value)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    // The value is checked after the identity arguments, so a bad identity is reported in
    // preference to a null value.
    if (value == null) {
      final NullArgumentException e =
          new NullArgumentException("value");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final InvalidArgumentValueAmbiguity ambiguity =
        new InvalidArgumentValueAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    // The value is stored before the allowed results are set, following the same order as the
    // identity setting above.
    ambiguity.setValue(value);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an invalid relative path ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param invalidPath  The invalid path. Null is not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateInvalidRelativePathAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final String invalidPath)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    // The path is checked after the identity arguments, so identity errors are reported first.
    if (invalidPath == null) {
      final NullArgumentException e =
          new NullArgumentException("invalidPath");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final InvalidRelativePathAmbiguity ambiguity =
        new InvalidRelativePathAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setPath(invalidPath);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an invalid complete relative path ambiguity for a given API
   * method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param invalidPath  The invalid path. Null is not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateInvalidCompleteRelativePathAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final String invalidPath)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    if (invalidPath == null) {
      final NullArgumentException e =
          new NullArgumentException("invalidPath");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final InvalidCompleteRelativePathAmbiguity ambiguity =
        new InvalidCompleteRelativePathAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setPath(invalidPath);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an invalid partial relative path ambiguity for a given API
   * method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param invalidPath  The invalid path. Null is not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateInvalidPartialRelativePathAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final String invalidPath)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    if (invalidPath == null) {
      final NullArgumentException e =
          new NullArgumentException("invalidPath");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final InvalidPartialRelativePathAmbiguity ambiguity =
        new InvalidPartialRelativePathAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setPath(invalidPath);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an invalid URI string ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param invalidUri  The invalid URI string. Null is not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateInvalidURIStringAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final String invalidUri)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    if (invalidUri == null) {
      final NullArgumentException e =
          new NullArgumentException("invalidUri");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final InvalidURIStringAmbiguity ambiguity =
        new InvalidURIStringAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setUri(invalidUri);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an unresolvable relative URI ambiguity for a given API method
   * identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param invalidBasePath  The base path. Null is not permitted.
   *
   * @param invalidPath  The relative path that could not be resolved against
   *        the base path. Null is not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateUnresolvableRelativeURIAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final String invalidBasePath,
      final String invalidPath)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    // Base path is checked before the relative path, so when both are null the base path is the
    // one reported.
    if (invalidBasePath == null) {
      final NullArgumentException e =
          new NullArgumentException("invalidBasePath");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (invalidPath == null) {
      final NullArgumentException e =
          new NullArgumentException("invalidPath");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final UnresolvableRelativeURIAmbiguity ambiguity =
        new UnresolvableRelativeURIAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setBasePath(invalidBasePath);
    ambiguity.setPath(invalidPath);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate a not-found ambiguity for a given API method identity and the
   * name of an item that was not found.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param name  The name of the item that was not found. This is not
   *        checked here.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateNotFoundAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final String name)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    // Unlike the other evaluate methods, the name is passed through without a null check.
    final NotFoundAmbiguity ambiguity = new NotFoundAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setName(name);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an object lifecycle ambiguity for a given API method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateObjectLifecycleAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final ObjectLifecycleAmbiguity ambiguity =
        new ObjectLifecycleAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an object scope ambiguity for a given API method identity.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateObjectScopeAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    final ObjectScopeAmbiguity ambiguity =
        new ObjectScopeAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  /**
   * Evaluate an incorrect argument identity ambiguity for a given API method
   * identity, where an argument is not the object that was required.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   *
   * @param requiredObject  The object that was required. Null is not
   *        permitted.
   *
   * @param actualObject  The object that was actually given. Null is not
   *        permitted.
   *
   * @return  The API ambiguity option resolving the ambiguity.
   */
  public static ApiAmbiguityOptionEnum evaluateIncorrectArgumentIdentityAmbiguity(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature,
      final Object requiredObject,
      final Object actualObject
      )
  {
    validateMethodIdentityArguments(apiClass, apiMethodName, apiMethodSignature);
    // Required object is checked before the actual object, so when both are null the required one
    // is reported.
    if (requiredObject == null) {
      final NullArgumentException e =
          new NullArgumentException("requiredObject");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (actualObject == null) {
      final NullArgumentException e =
          new NullArgumentException("actualObject");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    final IncorrectArgumentIdentityAmbiguity ambiguity =
        new IncorrectArgumentIdentityAmbiguity();
    ambiguity.setIdentity(apiClass, apiMethodName, apiMethodSignature);
    ambiguity.setRequiredObject(requiredObject);
    ambiguity.setActualObject(actualObject);
    ambiguity.setAllowedResults(
        ApiAmbiguityOptionEnum.IGNORE_CALL,
        ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY
    );
    return ambiguity.evaluate();
  }

  // ========================= PRIVATE METHODS ==============================

  /**
   * Check that the API method identity arguments of the core API mimic
   * evaluate methods are valid as specified for these methods.
   *
   * @param apiClass  The Class of the API. Null is not permitted.
   *
   * @param apiMethodName  The name of the API method. Null, empty and blank
   *        strings are not permitted.
   *
   * @param apiMethodSignature  The parameter types for the API method.
   *        Null is not permitted. Null elements are not permitted.
   */
  private static void validateMethodIdentityArguments(
      final Class<?> apiClass,
      final String apiMethodName,
      final Class<?>[] apiMethodSignature)
  {
    // Checks run in parameter order, so only the first invalid argument is reported.
    if (apiClass == null) {
      final NullArgumentException e =
          new NullArgumentException("apiClass");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (apiMethodName == null) {
      final NullArgumentException e =
          new NullArgumentException("apiMethodName");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    } else if (StringUtilities.isEmptyOrBlank(apiMethodName)) {
      final EmptyStringArgumentException e =
          new EmptyStringArgumentException("apiMethodName");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (apiMethodSignature == null) {
      final NullArgumentException e =
          new NullArgumentException("apiMethodSignature");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // An empty signature array is accepted, matching a method with no parameters; only null
    // elements are rejected, each reported with its index.
    for (int i = 0; i < apiMethodSignature.length; i++) {
      if (apiMethodSignature[i] == null) {
        final NullArgumentElementException e =
            new NullArgumentElementException(
                "apiMethodSignature", i);
        LoggingUtilities.logThrow(e, Level.FINE);
        throw e;
      }
    }
  }
}
