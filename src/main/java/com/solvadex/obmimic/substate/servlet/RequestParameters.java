package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.EmptyArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.io.IOUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obcommon.util.ArrayUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.RequestParametersChangedEvent;
import com.solvadex.obmimic.support.servlet.RequestParametersListener;
import com.solvadex.obmimic.support.servlet.URLEncodedNameValuePair;
import com.solvadex.obmimic.support.servlet.URLEncodedRequestParameters;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * Represents the current request parameters.
 *
 * <p>
 * <strong>ObMimic simulated state</strong>
 * </p>
 *
 * <p>
 * This class is based on the request parameters of the Java Servlet API's <code>javax.servlet.ServletRequest</code>
 * interface. Parameter values and names are available through {@link #get(String)} and {@link #getNames()}.
 * </p>
 *
 * <p>
 * The {@link #toURLEncodedRequestParameters(java.lang.String)} method can be used to get all of the request parameters
 * formatted as a <code>URLEncodedRequestParameters</code> object.
 * </p>
 */
public class RequestParameters extends AbstractMimicState {

  /**
   * Internal messages resource bundle wrapper.
   */
  private static final ResourceBundleMessagesWrapper MESSAGES
      = ResourceBundleMessagesWrapper.getDefaultInstanceForClass(RequestParameters.class);

  /**
   * Maps each name to its values. Every stored array is a private copy, and it is never empty
   * because set rejects empty arrays. So contains(name) is true exactly when get(name).length > 0.
   */
  private final Map<String, String[]> requestParameters = new HashMap<>();
  /**
   * Iteration works on a snapshot, so a listener may add or remove listeners during notification
   * without a ConcurrentModificationException. Adding a listener that is already present has no
   * effect.
   */
  private final Set<RequestParametersListener> requestParametersListeners = new CopyOnWriteArraySet<>();

  /**
   * Clears the current request parameters.
   */
  public void clear() {
    // Copying from a fresh instance empties the map and fires one change event. Listeners are
    // kept, because copyFrom never touches the listener set.
    copyFrom(new RequestParameters());
  }

  @Override
  public void copyFrom(final MimicState other) {
    validateCopyFromArgument(other);
    // Without this early return, clearing this map would also empty the source map before the loop
    // reads it, so a self-copy would lose every parameter.
    if (other == this) {
      return;
    }

    super.copyFrom(other);
    final RequestParameters source = ClassUtilities.castKnownInstance(RequestParameters.class, other);

    this.requestParameters.clear();
    for (final Map.Entry<String, String[]> entry : source.requestParameters.entrySet()) {
      // Each value array is cloned so that the two instances never share an array.
      this.requestParameters.put(entry.getKey(), entry.getValue().clone());
    }
    // Fires once for the whole copy, even when the contents end up unchanged.
    notifyRequestParametersChanged();
  }

  @Override
  protected boolean internalEquals(final Object object) {
    if (!super.internalEquals(object)) {
      return false;
    }
    final RequestParameters other = (RequestParameters) object;

    // Check that both objects have the same set of parameter names.
    final Set<String> names = this.requestParameters.keySet();
    // Map.equals on the whole map would compare the String[] values by identity, so names are
    // compared here and values are compared per name below.
    if (!names.equals(other.requestParameters.keySet())) {
      return false;
    }

    // Check that each parameter has the same values in both objects (see ServletRequest#getParameterValues).
    for (final String name : names) {
      final String[] thisValues = this.requestParameters.get(name);
      final String[] otherValues = other.requestParameters.get(name);
      // Arrays.equals compares element by element, and order matters: ["a", "b"] does not equal
      // ["b", "a"].
      if (!Arrays.equals(thisValues, otherValues)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Listeners are excluded here, as they are from internalEquals.
   */
  @Override
  public int hashCode() {
    /* Both the parameter names (keys) and the parameter values are included in the hash code. */
    // Each value array is hashed by content and combined with its name by summation, so the result
    // does not depend on map iteration order.
    int valuesHash = 0;
    for (final Map.Entry<String, String[]> entry : requestParameters.entrySet()) {
      final String name = entry.getKey();
      valuesHash += (name == null ? 0 : name.hashCode()) ^ Arrays.hashCode(entry.getValue());
    }

    // Note that hashCode() must be implemented if equals() is implemented.
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(), this.requestParameters.keySet(), valuesHash);
  }

  @Override
  public String toString() {
    final StringBuilder s = new StringBuilder();

    // An empty instance prints as "{}". Otherwise entries print as name=[v1, v2], with the whole
    // list padded by a space on each side.
    if (size() > 0) {
      s.append(' ');

      // Entry order follows HashSet iteration, so it is not guaranteed to be stable across
      // instances.
      for (final String name : getNames()) {
        // Separate entries with ", "; the values of each parameter are enclosed in brackets.
        if (s.length() > 1) {
          s.append(',').append(' ');
        }
        s.append(TextUtilities.wrapStringWithQuotes(name)).append('=').append('[');

        // Never empty here, because every stored name has at least one value.
        final String[] values = get(name);

        // Output all values for each request parameter.
        for (int i = 0; i < values.length; i++) {
          final String value = values[i];
          if (i > 0) {
            s.append(',').append(' ');
          }
          s.append(TextUtilities.wrapStringWithQuotes(value));
        }
        s.append(']');
      }
      s.append(' ');
    }

    return super.toString() + "{" + s + "}";
  }

  /**
   * @return a true value if and only if there are no current request parameters.
   * @see Map#isEmpty()
   */
  public boolean isEmpty() {
    return this.requestParameters.isEmpty();
  }

  /**
   * Returns the number of current request parameters.
   *
   * @return the number of current request parameters.
   * @see javax.servlet.ServletRequest#getParameterMap()
   * @see Map#size()
   */
  public int size() {
    return this.requestParameters.size();
  }

  /**
   * Returns an unmodifiable set of the names of the current request parameters.
   *
   * <p>
   * Note that the contents of the set are copied so that subsequent changes to the request parameters have no effect
   * on its contents.
   * </p>
   *
   * @return an unmodifiable set of the names of the current request parameters.
   * @see javax.servlet.ServletRequest#getParameterMap()
   * @see Map#keySet()
   */
  public Set<String> getNames() {
    // Need to copy the keySet in order to return an unmodifiable set. Could wrap the keySet directly to avoid copying,
    // but then changes to the keySet would result in visible changes to the returned set.
    final Set<String> names = new HashSet<>(this.requestParameters.keySet());
    // Wraps a copy, so later changes to the parameters do not show through the returned set.
    return Collections.unmodifiableSet(names);
  }

  /**
   * Appends the specified request parameters to the current request parameters.
   *
   * @param other the request parameters to append to the current request parameters.
   * @throws NullArgumentException if <code>other</code> is null.
   */
  public void append(final RequestParameters other) {
    if (other == null) {
      final NullArgumentException e = new NullArgumentException("other");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    // getNames and get both return copies, so appending an instance to itself is allowed. It
    // doubles each parameter's values. Each name fires its own change event.
    for (final String name : other.getNames()) {
      append(name, other.get(name));
    }
  }

  /**
   * Appends the request parameters from the specified {@link URLEncodedRequestParameters} to the current request
   * parameters.
   *
   * <p>
   * Each parameter name/value is passed to {@link #append(java.lang.String, java.lang.String[])}.
   * </p>
   *
   * @param nameValuePairs the request parameters name/value pairs to append to the current request parameters.
   * @throws NullArgumentException if <code>nameValuePairs</code> is null.
   */
  public void append(final URLEncodedRequestParameters nameValuePairs) {
    if (nameValuePairs == null) {
      final NullArgumentException e = new NullArgumentException("nameValuePairs");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    for (final URLEncodedNameValuePair pair : nameValuePairs) {
      // Fires one change event per pair. Repeated names accumulate their values in pair order.
      append(pair.getName(), pair.getValue());
    }
  }

  /**
   * Appends one or more values to the request parameter with the specified name.
   *
   * <p>
   * A new request parameter with the specified name will be created if and only if there is no existing request
   * parameter with that name, i.e. if and only if <code>get(name).length == 0</code>.
   * </p>
   *
   * @param name the request parameter's name.
   * @param values the values to append to the request parameter.
   * @throws NullArgumentException if <code>values</code> is null.
   * @throws EmptyArgumentException if <code>values.length < 1</code>.
   * @see #set(java.lang.String, java.lang.String[])
   */
  public void append(final String name, final String... values) {
    if (values == null) {
      final NullArgumentException e = new NullArgumentException("values");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // This check is needed here as well as in set. For an existing parameter, concatenating an
    // empty array would give a non-empty result that set would accept.
    if (values.length < 1) {
      final EmptyArgumentException e = new EmptyArgumentException("values");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    // For a missing name this is an empty array, so the result is just values and a new parameter
    // is created. Example: existing ["1"] with append("2", "3") gives ["1", "2", "3"].
    final String[] currentValues = get(name);
    final String[] newValues = ArrayUtilities.concatenateArrays(currentValues, values);
    set(name, newValues);
  }

  /**
   * Sets the value(s) of the request parameter with the specified name.
   *
   * <p>
   * If there is an existing request parameter with the specified name then the previous value(s) for that parameter are
   * replaced by the specified new value(s).
   * </p>
   *
   * <p>
   * If there is no existing request parameter with the specified name then a new request parameter is created.
   * </p>
   *
   * @param name the request parameter's name.
   * @param values the new value(s) to set in the request parameter.
   * @throws NullArgumentException if <code>values</code> is null.
   * @throws EmptyArgumentException if <code>values.length < 1</code>.
   * @see #append(java.lang.String, java.lang.String[])
   */
  public void set(final String name, final String... values) {
    if (values == null) {
      final NullArgumentException e = new NullArgumentException("values");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (values.length < 1) {
      final EmptyArgumentException e = new EmptyArgumentException("values");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    // Cloning stops later changes to the caller's array, including an explicitly passed varargs
    // array, from altering the stored values. Any existing entry is replaced and an event fires.
    this.requestParameters.put(name, values.clone());
    notifyRequestParametersChanged();
  }

  /**
   * @param name the request parameter's name.
   * @return true if and only if there is a request parameter with the specified name.
   * @see Map#containsKey(java.lang.Object)
   */
  public boolean contains(final String name) {
    return this.requestParameters.containsKey(name);
  }

  /**
   * Returns the current value(s) of the request parameter with the specified name.
   *
   * <p>
   * If there is no request parameter with the specified name then an array of length 0 (zero) is returned.
   * </p>
   *
   * @param name the request parameter's name.
   * @return the current value(s) of the request parameter with the specified name.
   * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
   * @see Map#get(java.lang.Object)
   */
  public String[] get(final String name) {
    final String[] values = this.requestParameters.get(name);
    // The clone stops callers from modifying the stored array. A missing name gets a new empty
    // array, never null.
    return (values == null) ? new String[0] : values.clone();
  }

  /**
   * Removes the request parameter with the specified name (if there is such a parameter).
   *
   * @param name the request parameter's name.
   * @see Map#remove(java.lang.Object)
   */
  public void remove(final String name) {
    this.requestParameters.remove(name);
    // Fires even when no parameter with that name existed.
    notifyRequestParametersChanged();
  }

  /**
   * Returns the current request parameters formatted as a {@link URLEncodedRequestParameters} object.
   *
   * @param charsetName the name of the charset used to encode the value of each request parameter.
   * @return the current request parameters formatted using the specified charset.
   * @throws NullArgumentException if <code>charsetName</code> is null.
   * @throws UnsupportedEncodingException if <code>charsetName</code> is an invalid or unsupported charset name.
   */
  public URLEncodedRequestParameters toURLEncodedRequestParameters(final String charsetName)
      throws UnsupportedEncodingException {
    if (charsetName == null) {
      final NullArgumentException e = new NullArgumentException("charsetName");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    // The charset is checked once up front, so no pair is built with an unusable charset.
    if (!IOUtilities.isValidAndSupportedCharset(charsetName)) {
      final UnsupportedEncodingException e = new UnsupportedEncodingException(
          MESSAGES.getMessage("REQUEST_PARAMETERS_ENCODING_UNSUPPORTED_CHARSET", charsetName));
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    final List<URLEncodedNameValuePair> requestParameterPairs = new ArrayList<>();
    for (final String name : getNames()) {
      // One pair per value, so a name with three values yields three pairs. Value order within a
      // name is kept, while name order follows getNames.
      for (final String value : get(name)) {
        // One name/value pair per value, using the charset checked above.
        requestParameterPairs.add(new URLEncodedNameValuePair(name, value, charsetName));
      }
    }
    return new URLEncodedRequestParameters(requestParameterPairs, charsetName);
  }

  /**
   * Adds the specified listener to the interest list for change events on the request parameters, if it is not already
   * present.
   *
   * @param listener the listener to be added.
   * @throws NullArgumentException if <code>listener</code> is null.
   */
  public void addRequestParametersListener(final RequestParametersListener listener) {
    if (listener == null) {
      final NullArgumentException e = new NullArgumentException("listener");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    this.requestParametersListeners.add(listener);
  }

  /**
   * Removes the specified listener from the change events interest list, if it is present.
   *
   * @param listener the listener to be removed.
   * @throws NullArgumentException if <code>listener</code> is null.
   */
  public void removeRequestParametersListener(final RequestParametersListener listener) {
    if (listener == null) {
      final NullArgumentException e = new NullArgumentException("listener");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    this.requestParametersListeners.remove(listener);
  }

  /**
   * Removes all listeners from the change events interest list, if there are any.
   */
  public void removeAllRequestParametersListeners() {
    this.requestParametersListeners.clear();
  }

  /**
   * Notifies all registered listeners that the request parameters have changed.
   */
  protected void notifyRequestParametersChanged() {
    // One event instance is shared by all listeners. It is sent after the map has already changed.
    // An exception from a listener propagates to the caller, and later listeners are not notified.
    final RequestParametersChangedEvent event = new RequestParametersChangedEvent(this);
    for (final RequestParametersListener listener : this.requestParametersListeners) {
      listener.requestParametersChanged(event);
    }
  }

  /**
   * Returns an unmodifiable copy, like getNames, so callers cannot change the internal listener
   * set.
   */
  protected Set<RequestParametersListener> getRequestParametersListeners() {
    // As with the names returned by getNames(), an unmodifiable copy is returned rather than the actual internal set.
    return Collections.unmodifiableSet(new CopyOnWriteArraySet<>(this.requestParametersListeners));
  }

}
