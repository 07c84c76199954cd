package com.solvadex.obmimic.substate.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.http.HttpHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

/**
 * Mimic state holding an ordered list of HTTP headers. Header names are
 * compared case-insensitively.
 */
public class HttpHeaders extends AbstractMimicState implements Iterable<HttpHeader> {

  /**
   * List order is insertion order and duplicate names are kept. Equality and hashing depend on
   * this order.
   */
  private final List<HttpHeader> headers = new ArrayList<HttpHeader>();
  
  
  /**
   * Construct an empty {@code HttpHeaders} object.
   */
  public HttpHeaders() {
  }
  
  
  /** 
   * {@inheritDoc}
   * 
   * <p>This implementation completely resets the mimic state by replacing the
   * mimic state with a new {@code HttpHeaders} object.
   * 
   * @see #copyFrom(MimicState)
   */
  public void clear() {
    /*
     * To completely clear ourself we simply replace all of our state with a
     * new HttpHeaders object representing the default state.
     */
    copyFrom(new HttpHeaders());
  }
  
  
  /** {@inheritDoc} */
  public void copyFrom(MimicState other) { 
    validateCopyFromArgument(other);
    
    // Copying onto itself returns early, because clearing this.headers first would empty the
    // source before addAll reads it.
    if (other == this) return;
    
    super.copyFrom(other);
    
    // Cast to the known sub-class to access it's specific state.
    final HttpHeaders headers = ClassUtilities.castKnownInstance(
        HttpHeaders.class, other);
    
    // Copy the list of http headers.
    this.headers.clear();
    // HttpHeader instances are shared rather than copied, so this copy is shallow.
    this.headers.addAll(headers.headers);
  } 
  
  
  /** {@inheritDoc} */
  @Override
  protected boolean internalEquals(Object other) {
    // NOTE:  We can safely assume that other is of the specific type as this
    // (because AbstractMimicState.equals ensures this).
    if (!super.internalEquals(other)) return false;
    HttpHeaders headers = (HttpHeaders) other;
    
    // List equality depends on order, so the same headers in a different order make the objects
    // unequal. Names are compared by HttpHeader's own equals, not by the case-insensitive name
    // rule used elsewhere.
    if (!this.headers.equals(headers.headers)) return false;
    
    return true;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(), headers);
  }
  
  
  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuilder string = new StringBuilder();
    
    if (!headers.isEmpty()) {
      string.append(' ');
      for (HttpHeader header : headers) {
        if (string.length() > 1) string.append(", ");
        string.append('"');
        string.append(header.getName());
        string.append('=');
        string.append(header.getValue());
        string.append('"');
      }
      string.append(' ');
    }
    
    return super.toString() + "{" + string + "}";
  }
  
  
  /**
   * Determine if there are any headers in this {@code HttpHeaders} object.
   * 
   * @return true if this {@code HttpHeaders} object has no headers.
   * @see #size()
   */
  public boolean isEmpty() {
    return headers.isEmpty();
  }
  
  
  /**
   * Retrieve the number of headers in this {@code HttpHeaders} object.
   * 
   * @return The number of headers in this {@code HttpHeaders} object.
   * @see #isEmpty()
   */
  public int size() {
    return headers.size();
  }
  
  
  /**
   * Add a header to this {@code HttpHeaders} object. 
   * 
   * <p>Note that duplicate HTTP headers are allowed and significant. I.e. a
   * duplicate does not replace an existing header.
   * 
   * @param header The header to add. Must not be null.
   * @throws NullArgumentException If header is null.
   * @see #add(String, String)
   * @see #remove(String)
   */
  public void add(HttpHeader header) {
    if (header == null) {
      final NullArgumentException e = new NullArgumentException("header");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    headers.add(header);
  }
  
  
  /**
   * Add a header to this {@code HttpHeaders} object. 
   * 
   * <p>Note that duplicate HTTP headers are allowed and significant. I.e. a
   * duplicate does not replace an existing header.
   * 
   * @param name The name of the header to add. Must not be null.
   * @param value The value of the header to add. Must not be null.
   * @throws NullArgumentException If name or value is null.
   * @see #add(HttpHeader)
   * @see #remove(String)
   */
  public void add(String name, String value) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (value == null) {
      final NullArgumentException e = new NullArgumentException("value");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    headers.add(new HttpHeader(name, value));
  }
  

  /**
   * Get the distinct header names, keeping the first spelling seen for each
   * name.
   * 
   * @return An unmodifiable set of header names.
   */
  public Set<String> getNames() {
    // This set tracks which normalized names have already been seen, so only the first spelling of
    // each name reaches the result. For example, "Accept" followed by "ACCEPT" returns just
    // {"Accept"}.
    Set<String> normalizedNames = new HashSet<String>();
    
    // The names to return.
    Set<String> names = new HashSet<String>();
    
    for (HttpHeader header : headers) {
      String actualName = header.getName();
      
      String normalizedName = normalizeName(actualName);
      if (!normalizedNames.contains(normalizedName)) {
        normalizedNames.add(normalizedName);
        names.add(actualName);
      }
    }
    return Collections.unmodifiableSet(names);
  }
  
  
  /**
   * Determine if there is any header with the given name.
   * 
   * @param name The header name. Must not be null.
   * @return true if a header with that name is present.
   */
  public boolean contains(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    for (HttpHeader header : headers) {
      if (namesEqual(header.getName(), name)) {
        return true;
      }
    }

    return false;
  }
  
  
  /**
   * Get the values of all headers with the given name, in order.
   * 
   * @param name The header name. Must not be null.
   * @return A (possibly empty) array of header values.
   */
  public String[] getValues(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    // Note:  Not a set as duplicate are allowed.
    List<String> values = new ArrayList<String>();
    
    for (HttpHeader header : headers) {
      if (namesEqual(header.getName(), name)) {
        values.add(header.getValue());
      }
    }
    
    return values.toArray(new String[values.size()]);
  }
  
  
  /**
   * Remove all headers with the given name.
   * 
   * @param name The header name. Must not be null.
   */
  public void remove(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    // Remove all instances from the list.
    
    ListIterator<HttpHeader> iterator = headers.listIterator();
    while (iterator.hasNext()) {
      HttpHeader header = iterator.next();
      if (namesEqual(header.getName(), name)) {
        iterator.remove();
      }
    }
  }
  
  
  /**
   * Get an iterator over a copy of the headers.
   * 
   * @return An unmodifiable iterator over the headers.
   */
  public Iterator<HttpHeader> iterator() {
    // NOTE:  Take a copy of the list so that the iterator behaves sensibly
    // even if state is modified while it is being iterated over.
    
    // Create an unmodifiable copy of the list of HTTP headers.
    final List<HttpHeader> headersCopy = new ArrayList<HttpHeader>(headers);
    // The copy is taken once, so later changes are not seen by the iterator, and the unmodifiable
    // wrapper makes the iterator's remove throw.
    return Collections.unmodifiableList(headersCopy).iterator();
  }
  
  
  /**
   * Compare two header names, ignoring case.
   * 
   * @param name The first name. Must not be null.
   * @param otherName The second name. Must not be null.
   * @return true if the names are equal after normalization.
   */
  protected boolean namesEqual(String name, String otherName) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (otherName == null) {
      final NullArgumentException e = new NullArgumentException("otherName");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    return normalizeName(name).equals(normalizeName(otherName));
  }
  
  
  /**
   * Normalize a header name for case-insensitive comparison.
   * 
   * @param name The header name. Must not be null.
   * @return The normalized name.
   */
  protected String normalizeName(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    // Converting to upper case and then to lower case folds characters whose single-case forms
    // differ, and Locale.US keeps the result independent of the default locale.
    return name.toUpperCase(Locale.US).toLowerCase(Locale.US);
  }
  
}
