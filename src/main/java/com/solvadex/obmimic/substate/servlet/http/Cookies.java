package com.solvadex.obmimic.substate.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.lang.SystemUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.support.servlet.http.CookiesChangedEvent;
import com.solvadex.obmimic.support.servlet.http.CookiesListener;
import com.solvadex.obmimic.support.servlet.http.HttpDateFormats;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

import javax.servlet.http.Cookie;

/**
 * Mimic state holding a set of {@link Cookie}s, with support for listeners
 * and for generating cookie header values.
 */
public class Cookies extends AbstractMimicState implements Iterable<Cookie> {
  /**
   * The number of milliseconds in a second.
   */
  private static final int MILLIS_IN_SEC = 1000;
  
  
  /**
   * A {@link Comparator} to support desired ordering when generating sets of
   * cookie headers for responses.
   */
  protected static final class CookieComparator 
      implements Comparator<Cookie>, Serializable { 
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Construct a CookieComparator. 
     */
    public CookieComparator() {
    }
    
    /** {@inheritDoc} */
    public int compare(Cookie a, Cookie b) {
      // Sorting compares the full text built by cookieAsString, so two cookies order the same way
      // whenever all eight fields match, independent of the order the HashSet happens to iterate
      // in.
      return cookieAsString(a).compareTo(cookieAsString(b));
    }
    
    
    /**
     * Build a comma-separated string of all of a {@link Cookie}'s data, for
     * use in comparisons.
     * 
     * @param cookie The {@code Cookie} to describe. May be null.
     * @return The string for the {@code Cookie}, or an empty string if it is
     * null.
     */
    public String cookieAsString(Cookie cookie) {
      // A null cookie maps to the empty string, which sorts ahead of every non-null cookie because
      // any non-null cookie yields at least the separating commas.
      if (cookie == null) return "";
      
      // Fields are joined in a fixed order with name first, so sorting is by name, then value,
      // then version, and so on. Quoting the string fields keeps a comma inside a value from being
      // mistaken for a separator.
      StringBuilder s = new StringBuilder();
      
      // NAME.
      s.append(TextUtilities.wrapStringWithQuotes(cookie.getName()));
      s.append(',');
      
      // VALUE.
      s.append(TextUtilities.wrapStringWithQuotes(cookie.getValue()));
      s.append(',');
      
      // VERSION.
      s.append(cookie.getVersion());
      s.append(',');
      
      // DOMAIN.
      s.append(TextUtilities.wrapStringWithQuotes(cookie.getDomain()));
      s.append(',');
      
      // PATH.
      s.append(TextUtilities.wrapStringWithQuotes(cookie.getPath()));
      s.append(',');
      
      // MAXAGE.
      s.append(cookie.getMaxAge());
      s.append(',');
      
      // SECURE.
      s.append(cookie.getSecure());
      s.append(',');
      
      // COMMENT.
      s.append(TextUtilities.wrapStringWithQuotes(cookie.getComment()));
      
      return s.toString();
    }
  }
  
  
  /**
   * The {@code Cookie}s in the {@code Cookies} set.
   */
  private final Set<Cookie> cookies = new HashSet<Cookie>();
  
  
  /**
   * The {@link CookiesListener}s registered with this {@code Cookies} 
   * object.
   */
  private final Set<CookiesListener> cookiesListeners =
      new CopyOnWriteArraySet<CookiesListener>();
  
  
  public static int z;
  
  
  /**
   * Construct an empty {@code Cookies} object.
   */
  public Cookies() {
  }
  
  
  /** 
   * {@inheritDoc}
   * 
   * <p>This implementation completely resets the mimic state by replacing the
   * mimic state with a new {@code Cookies} object.
   * 
   * @see #copyFrom(MimicState)
   */
  public void clear() {
    /*
     * To completely clear ourself we simply replace all of our state with a
     * new Cookies object representing the default state.  We use 
     * copyFrom(...) to do this to ensure any associated CookiesListeners 
     * are notified.
     */
    copyFrom(new Cookies());
  }
  
  
  /** {@inheritDoc} */
  public void copyFrom(MimicState other) { 
    // The argument is validated before the self-copy check, so a null or wrong-type argument is
    // rejected even in the case where nothing would be copied.
    validateCopyFromArgument(other);
    
    // Copying onto itself returns early. Without this, clearing this.cookies would empty the
    // source before the loop reads it, and no notification is sent in this case.
    if (other == this) return;
    
    super.copyFrom(other);
    
    // Cast to the known sub-class to access it's specific state.
    final Cookies cookies = ClassUtilities.castKnownInstance(
        Cookies.class, other);
    
    // Cookie objects are mutable so we need take defensive copies from and
    // to the Cookies instances.
    this.cookies.clear();
    // Each source cookie is cloned, so later changes to the other object's Cookie instances cannot
    // reach this set, and changes made here cannot reach the other object.
    for (Cookie cookie : cookies.cookies) {
      this.cookies.add((Cookie) cookie.clone());
    }
    
    // Listeners are notified after the copy is complete, so a listener that reads this object sees
    // the new cookies. clear() relies on this path to notify as well.
    notifyCookiesChanged();
  } 
  
  
  /** {@inheritDoc} */
  @Override
  protected boolean internalEquals(Object other) {
    // NOTE:  We can safely assume that other is of the same specific type as
    // this (because AbstractMimicState.equals ensures this).
    if (!super.internalEquals(other)) return false;
    // Each cookie here must be matched to a distinct cookie in the other set according to
    // cookiesEqual. Any cookie left unmatched in either set makes the two objects unequal.
    Cookies otherCookies = (Cookies) other;
    
    // We can't compare the cookies sets directly using equals(...) because
    // Cookie does not compare all of its data in equals(...).
    // Instead take a copy of the other Cookies set's Cookies...
    Set<Cookie> otherCookiesCopy = 
        new HashSet<Cookie>(otherCookies.cookies);
    
    // ... for each Cookie in this Cookies set find an 'equal' Cookie in the
    // copy of the other Cookies set...
    for (Cookie cookie : cookies) {
      boolean equalCookieFound = false;
      for (Cookie otherCookie : otherCookiesCopy) {
        // The break that follows keeps the for-each from continuing after the remove, which would
        // otherwise make the iterator throw a concurrent modification error.
        if (Cookies.cookiesEqual(cookie, otherCookie)) {
          equalCookieFound = true;
          
          // ... and (if found) remove it from the copy of the other Cookies
          // set (so that we find different cookies when more than one is 
          // present).
          otherCookiesCopy.remove(otherCookie);
          break;
        }
      }
      
      // If we can't find an 'equal' Cookie for a Cookie in this Cookies set
      // then these are not equal Cookies objects.
      if (!equalCookieFound) return false;
    }
    
    // Cookies left over in the copy mean the other set held cookies with no match here, even if
    // every cookie here found a match.
    if (!otherCookiesCopy.isEmpty()) return false;
    
    return true;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // The array is sized to the set, and each element receives the hash of one cookie.
    int cookiesHashCodes[] = new int[cookies.size()];
    int i = 0;
    
    // Build a list of all of the hash codes for the Cookies in the set...
    for (Cookie cookie : cookies) {
      // cookieHashCode covers every field that cookiesEqual compares, so two objects that are
      // equal under internalEquals produce the same sorted array.
      cookiesHashCodes[i++] = Cookies.cookieHashCode(cookie);
    }
    
    // ...sort the list so that the result does not depend on the set's
    // iteration order, and then combine it into an aggregate hash.
    Arrays.sort(cookiesHashCodes);
    return ObjectUtilities.calculateStandardHashCode(
        super.hashCode(),
        Arrays.hashCode(cookiesHashCodes));
  }
  
  
  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuilder string = new StringBuilder();
    
    // An empty set prints as "{}". Otherwise the text is padded with a leading and a trailing
    // space.
    if (!cookies.isEmpty()) {
      string.append(' ');
      for (Cookie cookie : cookies) {
        // The length check works because the buffer holds only the leading space until the first
        // entry is appended, so no separator comes before the first cookie.
        if (string.length() > 1) string.append(", ");
        string.append("(\"");
        string.append(cookie.getName());
        string.append("\"=\"");
        string.append(cookie.getValue());
        string.append("\")");
      }
      string.append(' ');
    }
    
    return super.toString() + "{" + string + "}";
  }
  
  
  /**
   * Determine if there are any {@link Cookie}s in this {@code Cookies} 
   * object.
   * 
   * @return true if this {@code Cookies} object has no {@code Cookie}s.
   * @see #size()
   */
  public boolean isEmpty() {
    return cookies.isEmpty();
  }
  
  
  /**
   * Retrieve the number of {@link Cookie}s in this {@code Cookies} 
   * object.
   * 
   * @return The number of {@code Cookie}s in this {@code Cookies} object.
   * @see #isEmpty()
   */
  public int size() {
    return cookies.size();
  }
  
  
  /**
   * Add a {@code Cookie} to this {@code Cookies} object.
   * 
   * <p>A clone of the passed {@code Cookie} is added, not the Cookie object
   * itself.
   * 
   * <p>Any associated {@code CookiesListener}s registered through 
   * {@link #addCookiesListener(CookiesListener)} are notified via a 
   * {@link CookiesChangedEvent}.
   * 
   * @param cookie The {@code Cookie} to add. Must not be null.
   * @see #getCookies()
   * @see Cookies#getCookie(String)
   */
  public void add(Cookie cookie) {
    // A null cookie is logged at FINE level and rejected before anything changes, so listeners are
    // not notified.
    if (cookie == null) {
      final NullArgumentException e = new NullArgumentException("cookie");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }

    // Add a clone of the cookie rather than the cookie itself because Cookie
    // objects are mutable.
    cookies.add((Cookie) cookie.clone());

    // Listeners are notified on every add, including when an equal cookie was already present and
    // the set did not change.
    notifyCookiesChanged();
  }
  
  
  /**
   * Get all of the {@link Cookie}s in this {@code Cookies} object.
   * 
   * <p>Clones of the {@code Cookies}' {@code Cookie}s are returned, not 
   * the mimic state objects themselves.
   * 
   * @return A (possibly empty) unsorted array of {@link Cookie} objects.
   * @see #add(Cookie)
   */
  public Cookie[] getCookies() {
    // NOTE:  We take a defensive copy of the Set of cookies and build the
    // array from that.
    
    Set<Cookie> cookiesCopy = new HashSet<Cookie>();
    for (Cookie cookie : cookies) {
      // Add a clone of the cookie rather than the cookie itself because 
      // Cookie objects are mutable.
      cookiesCopy.add((Cookie) cookie.clone());
    }
    // The array order follows HashSet iteration and is not stable. Callers that need a fixed order
    // use getSortedCookies.
    return cookiesCopy.toArray(new Cookie[cookiesCopy.size()]);
  }
  
  
  /**
   * Get a specific {@link Cookie} in the {@code Cookies} container.
   * 
   * <p>Clones of the {@code Cookies}' {@code Cookie}s are returned, not 
   * the mimic state objects themselves.
   * 
   * @param name The name of the {@code Cookie} to get. Must not be null.
   * @return The first {@link Cookie} with the given {@code name} in the 
   * {@code Cookies} object. null is returned if there are no such 
   * {@code Cookies}.
   * @see #add(Cookie)
   * @see #getCookies()
   * @see #getCookies(String)
   */
  public Cookie getCookie(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    // With several cookies of the same name, which one is returned depends on HashSet iteration
    // order.
    for (Cookie cookie : cookies) {
      if (name.equals(cookie.getName())) {
        return (Cookie) cookie.clone();
      }
    }
    
    // No match.
    return null;
  }
  
  
  /**
   * Get the {@link Cookie}s in the {@code Cookies} object with a specific
   * name.
   * 
   * <p>Clones of the {@code Cookies}' {@code Cookie}s are returned, not 
   * the mimic state objects themselves.
   * 
   * @param name The name of the {@code Cookie}s to get. Must not be null.
   * @return An (possibly empty), unsorted array of {@link Cookie}s with the
   * given {@code name}. The array is empty if there are no such 
   * {@code Cookies}.
   * @see #add(Cookie)
   * @see #getCookies()
   * @see #removeCookies(String)
   */
  public Cookie[] getCookies(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    Set<Cookie> namedCookies = new HashSet<Cookie>();
    for (Cookie cookie : cookies) {
      if (name.equals(cookie.getName())) {
        // Add a clone of the cookie rather than the cookie itself because 
        // Cookie objects are mutable.
        namedCookies.add((Cookie) cookie.clone());
      }
    }
    return namedCookies.toArray(new Cookie[namedCookies.size()]);
  }
  
  
  /**
   * Remove the {@link Cookie}s with a specific name from the {@code Cookies}
   * set.
   * 
   * <p>Any associated {@code CookiesListener}s registered through 
   * {@link #addCookiesListener(CookiesListener)} are notified via a 
   * {@link CookiesChangedEvent}.
   * 
   * @param name The name of the {@code Cookie}s to remove. Must not be null.
   * @see #add(Cookie)
   */
  public void removeCookies(String name) {
    if (name == null) {
      final NullArgumentException e = new NullArgumentException("name");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    // Matches are collected first and removed in a second pass, because removing from the set
    // while iterating it would make the iterator throw.
    Set<Cookie> cookiesToRemove = new HashSet<Cookie>();
    for (Cookie cookie : cookies) { 
      if (name.equals(cookie.getName())) {
        cookiesToRemove.add(cookie);
      }
    }
    for (Cookie cookie : cookiesToRemove) {
      cookies.remove(cookie);
    }
    
    // Listeners are notified even when no cookie had the given name.
    notifyCookiesChanged();
  }
  
  
  /**
   * Get an iterator over clones of the {@link Cookie}s in this
   * {@code Cookies} object.
   * 
   * @return An unmodifiable iterator over copies of the {@code Cookie}s.
   */
  public Iterator<Cookie> iterator() {
    // NOTE:  Take a copy of the Set so that the iterator behaves sensibly
    // even if state is modified while it is being iterated over.
    
    // Create an unmodifiable copy of the list of cookies.
    final Set<Cookie> cookiesCopy = new HashSet<Cookie>();
    for (Cookie cookie : cookies) {
      // NOTE:  Clone the cookie rather than adding the cookie itself as 
      // Cookie objects are mutable.
      cookiesCopy.add((Cookie) cookie.clone());
    }
    // The iterator runs over clones, so calling remove on it throws and changes to the returned
    // cookies do not reach this object.
    return Collections.unmodifiableSet(cookiesCopy).iterator();
  }
  
  
  /**
   * Register a {@link CookiesListener} to be notified when this 
   * {@code Cookies} object changes.
   *
   * @param listener A {@code CookiesListener} to be notified of changes 
   * to this {@code Cookies} object. A given listener will receive a callback
   * for a given event only once even if it is added multiple times with
   * {@code addCookiesListener}. Must not be null.
   * @see #removeCookiesListener(CookiesListener)
   * @see #removeAllCookiesListeners()
   */
  public void addCookiesListener(CookiesListener listener) {
    if (listener == null) {
      final NullArgumentException e = new NullArgumentException("listener");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    cookiesListeners.add(listener);
  }
  
  
  /**
   * Remove a {@link CookiesListener} previously added with
   * {@link #addCookiesListener(CookiesListener)}.
   *
   * @param listener A {@code CookiesListener} to remove that was previously
   * added with {@link #addCookiesListener(CookiesListener)}. Must not be null.
   * @see #addCookiesListener(CookiesListener)
   * @see #removeAllCookiesListeners()
   */
  public void removeCookiesListener(CookiesListener listener) {
    if (listener == null) {
      final NullArgumentException e = new NullArgumentException("listener");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    cookiesListeners.remove(listener);
  }
  
  
  /**
   * Remove all {@link CookiesListener}s previously added with
   * {@link #addCookiesListener(CookiesListener)}.
   *
   * @see #addCookiesListener(CookiesListener)
   * @see #removeCookiesListener(CookiesListener)
   */
  public void removeAllCookiesListeners() {
    cookiesListeners.clear();
  }
  
  
  /**
   * Notify the {@link CookiesListener}s for this object that the set of 
   * cookies has changed.
   * 
   * @see #addCookiesListener(CookiesListener)
   * @see #removeCookiesListener(CookiesListener)
   * @see #getCookiesListeners()
   */
  protected void notifyCookiesChanged() {
    final CookiesChangedEvent event = new CookiesChangedEvent(this);

    // The listener set is copy-on-write, so a listener may add or remove listeners during a
    // callback without disturbing this loop.
    for (CookiesListener listener : cookiesListeners) {
      listener.cookiesChanged(event);
    }
  }
  
  
  /**
   * Get a defensive copy of the {@link CookiesListener}s for this object.
   * 
   * <p>This method is intended for use by implementing sub-classes to 
   * determine the listeners to be notified. A {@code Cookies} client using 
   * the public API cannot directly get the listeners for a 
   * {@code Cookies} object, it can only add and remove them.
   * 
   * <p>Note that this copy is a snapshot, and hence not "live". It is not
   * updated when listeners are subsequently added or removed.
   * 
   * @see #addCookiesListener(CookiesListener)
   * @see #removeCookiesListener(CookiesListener)
   * @see #notifyCookiesChanged()
   */
  protected Set<CookiesListener> getCookiesListeners() {
    // NOTE:  Must take a defensive copy of the set before making it unmodifable 
    // to ensure that the set backing the returned unmodifiable set cannot be 
    // modified via the original.
    return Collections.unmodifiableSet(
        new CopyOnWriteArraySet<CookiesListener>(cookiesListeners));
  }
  
  
  /**
   * Build Netscape-style "Set-Cookie" header values for the cookies.
   * 
   * @return One header value per cookie, in sorted order.
   */
  public String[] toSetCookieHeaderValues() {
    // The current time is read once, so every expires date in one call is computed from the same
    // base time.
    long currentTimeMillis = SystemUtilities.getCurrentTime() ;
    // The array has one slot per cookie, matching the length of the sorted copy that is iterated
    // below.
    String headerValues[] = new String[cookies.size()];
    int i = 0;
    
    StringBuilder headerBuffer = new StringBuilder();
    
    // Use a consistent, sorted order.
    Cookie[] sortedCookies = getSortedCookies();
    for (Cookie cookie : sortedCookies) {
      // NAME - VALUE
      headerBuffer.setLength(0); 
      headerBuffer.append(cookie.getName()); 
      headerBuffer.append('=');
      // A null value is written as an empty string, so the output is "name=" instead of
      // "name=null".
      headerBuffer.append((cookie.getValue() == null) ? "" : cookie.getValue());

      // EXPIRES
      if (cookie.getMaxAge() >= 0) {
        // The 'expires' date is the current time plus the cookie's max age
        // in seconds.
        long deltaInMillis = cookie.getMaxAge() * (long) MILLIS_IN_SEC;
        // Max age is in seconds and is widened to long before multiplying. For example, a max age
        // of 3600 gives now + 3,600,000 ms, and a large int max age cannot overflow.
        long expiresTimeMillis = currentTimeMillis + deltaInMillis;
        headerBuffer.append("; expires="); 
        headerBuffer.append(
            HttpDateFormats.COOKIE_EXPIRES_DATE_FORMAT.format(
                new Date(expiresTimeMillis)));
      }
      
      // DOMAIN
      if (cookie.getDomain() != null 
          && !StringUtilities.isEmptyOrBlank(cookie.getDomain())) {
        headerBuffer.append("; domain="); 
        headerBuffer.append( cookie.getDomain()); 
      }
      
      // PATH
      if (cookie.getPath() != null 
          && !StringUtilities.isEmptyOrBlank(cookie.getPath())) {
        headerBuffer.append("; path=");    
        headerBuffer.append(cookie.getPath()); 
      }
      
      // SECURE
      if( cookie.getSecure()) {
        headerBuffer.append("; secure"); 
      }
      
      // The cookie comment is not included in this format.
      headerValues[i++] = headerBuffer.toString();
    }
    
    return headerValues; 
  }
  
  
  /**
   * Build a version 0 "Cookie" header value holding all of the cookies.
   * 
   * @return The header value, with "name=value" pairs separated by "; ".
   */
  public String toVersionZeroCookieHeaderValue() {
    StringBuilder headerBuffer = new StringBuilder();
    
    // Use a consistent, sorted order.
    Cookie[] sortedCookies = getSortedCookies();
    for (Cookie cookie : sortedCookies) {
      // Syntax is NAME=VALUE; NAME=VALUE; NAME=VALUE
      if (headerBuffer.length() > 0) {
        headerBuffer.append(';');
        headerBuffer.append(' ');
      }
      headerBuffer.append(cookie.getName());
      headerBuffer.append('=');
      headerBuffer.append((cookie.getValue() == null) ? "" : cookie.getValue());
    }
    
    return headerBuffer.toString();
  }
  

  /**
   * Build RFC 2965 "Set-Cookie2" header values for the cookies.
   * 
   * @return One header value per cookie, in sorted order.
   */
  public String[] toSetCookie2HeaderValues() {
    String retval[] = new String[cookies.size()];
    int i = 0;
    
     StringBuilder headerBuffer = new StringBuilder();
     
    // Use a consistent, sorted order.
    Cookie[] sortedCookies = getSortedCookies();
    for (Cookie cookie : sortedCookies) {
      
      // CONSTRUCT STRING:  name="value"; Version="1"; Comment="..."; Domain="..."; Max-Age="..."; Path="..."; Secure
    
      headerBuffer.setLength(0);
      
      headerBuffer.append(cookie.getName());
      headerBuffer.append('=');
      headerBuffer.append('\"');
      headerBuffer.append((cookie.getValue() == null) ? "" : cookie.getValue());
      headerBuffer.append('\"');

      // VERSION
      headerBuffer.append( "; Version=\"1\"");
      
      // COMMENT
      if( (cookie.getComment() != null) 
          && ! StringUtilities.isEmptyOrBlank( cookie.getComment())) {
        headerBuffer.append("; Comment=\""); 
        headerBuffer.append( cookie.getComment()); 
        headerBuffer.append('\"');
      }
     
      // DOMAIN
      if( (cookie.getDomain() != null) 
          && ! StringUtilities.isEmptyOrBlank( cookie.getDomain())) {
        headerBuffer.append("; Domain=\""); 
        headerBuffer.append( cookie.getDomain()); 
        headerBuffer.append('\"');
      }
     
      // MAX AGE
      if( cookie.getMaxAge() < 0) {
        // discard at end of session.
        headerBuffer.append("; Discard"); 
      } else {
        // discard now if = 0 seconds, otherwise persist cookie for time specified.
        headerBuffer.append("; Max-Age="); 
        headerBuffer.append('\"');
        headerBuffer.append(cookie.getMaxAge()); 
        headerBuffer.append('\"');
     }
          
      // PATH
      if( (cookie.getPath() != null) 
          && ! StringUtilities.isEmptyOrBlank( cookie.getPath())) {
        headerBuffer.append("; Path=\"");    
        headerBuffer.append( cookie.getPath()); 
        headerBuffer.append('\"');
      }
      
      // SECURE
      if( cookie.getSecure()) {
        headerBuffer.append("; Secure");
      }
      
      // done
      retval[i++] = headerBuffer.toString();
    }
    
    return retval; 
  }
  

  /**
   * Build a version 1 "Cookie" header value holding all of the cookies.
   * 
   * @return The header value, starting with {@code $Version="1"}.
   */
  public String toVersionOneCookieHeaderValue() {

    StringBuilder headerBuffer = new StringBuilder();
    
    // Use a consistent, sorted order.
    Cookie[] sortedCookies = getSortedCookies();
    

    // The $Version prefix is written even when there are no cookies, so an empty set still gives
    // $Version="1".
    headerBuffer.append("$Version=\"1\"");
 
    for (Cookie cookie : sortedCookies) {
      // ; NAME="VALUE"
      headerBuffer.append(';');

      // Each cookie is preceded by "; ", so the output reads $Version="1"; a="1"; b="2".
      headerBuffer.append(' ');
      headerBuffer.append(cookie.getName());
      headerBuffer.append('=');
      headerBuffer.append('\"');
      headerBuffer.append((cookie.getValue() == null) ? "" : cookie.getValue());
      headerBuffer.append('\"');
      
      // DOMAIN
      if( (cookie.getDomain() != null) 
          && ! StringUtilities.isEmptyOrBlank( cookie.getDomain())) {
        headerBuffer.append("; $Domain=\""); 
        headerBuffer.append( cookie.getDomain()); 
        headerBuffer.append('\"');
      }
          
      // PATH
      if( (cookie.getPath() != null) 
          && ! StringUtilities.isEmptyOrBlank( cookie.getPath())) {
        headerBuffer.append("; $Path=\"");    
        headerBuffer.append( cookie.getPath()); 
        headerBuffer.append('\"');
      }
      
    }
    
    return headerBuffer.toString();
  }
  
  
  /**
   * Retrieve all {@link Cookie}s sorted in a consistent order.
   * 
   * <p>Returned {@code Cookie}s are clones (see {@link Cookie#clone()}), not 
   * the original mimic state objects themselves.
   * 
   * @return A newly allocated array of {@link Cookie}s sorted using
   * {@link CookieComparator}.
   */
  protected Cookie[] getSortedCookies() {
    // NOTE:  getCookies() returns us a defensive copy of the set of cookies so 
    // we can manipulate that array directly.
    Cookie[] sortedCookies = getCookies();

    // getCookies already returns fresh clones, so sorting the array in place does not affect the
    // stored set.
    Arrays.sort(sortedCookies, new CookieComparator());  
    
    return sortedCookies;
  }
  
  
  /** 
   * Equality comparison test for {@link Cookie}s covering all of their data.
   * 
   * <p>We can't use {@link Cookie}.equals(...) directly because it doesn't 
   * test equality of all significant Cookie data.
   * 
   * @param a The first {@code Cookie} to check. Must not be null.
   * @param b The second {@code Cookie} to check. Must not be null.
   * @return true if {@code a} and {@code b} have equal {@code Cookie} data.
   * false if not.
   * @see Cookies#cookieHashCode(Cookie)
   * @see Cookie#equals(Object)
   * @see ObjectUtilities#equals(Object, Object)
   */
  public static boolean cookiesEqual(Cookie a, Cookie b) {
    if (a == null) {
      final NullArgumentException e = new NullArgumentException("a");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    if (b == null) {
      final NullArgumentException e = new NullArgumentException("b");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    
    // If both arguments are the same instance, the field-by-field checks are skipped.
    if (a == b) return true;
    
    // These checks compare every field, including the comment and max age. Any field added here
    // must also be added to cookieHashCode and cookieAsString.
    if (!ObjectUtilities.equals(a.getName(), b.getName())) {
      return false;
    }
    
    if (!ObjectUtilities.equals(a.getValue(), b.getValue())) {
      return false;
    }
    
    if (a.getVersion() != b.getVersion()) {
      return false;
    }
    
    if (!ObjectUtilities.equals(a.getDomain(), b.getDomain())) {
      return false;
    }
    
    if (!ObjectUtilities.equals(a.getPath(), b.getPath())) {
      return false;
    }
    
    if (a.getMaxAge() != b.getMaxAge()) {
      return false;
    }
    
    if (a.getSecure() != b.getSecure()) {
      return false;
    }
    
    if (!ObjectUtilities.equals(a.getComment(), b.getComment())) {
      return false;
    }

    
    return true;
  }
  
  
  /**
   * Hash code generation for {@link Cookie}s covering all of their data.
   * 
   * <p>We must use this method rather than {@link Cookie#hashCode()} to 
   * ensure that {@code hashCode()} produces results consistent with
   * {@link Cookies#cookiesEqual(Cookie, Cookie)}.
   * 
   * @param cookie The {@code Cookie} for which a hash code is to be 
   * generated. Must not be null.
   * @return The hash code for the passed {@code Cookie}.
   * @see Cookies#cookiesEqual(Cookie, Cookie)
   * @see Cookie#hashCode()
   */
  public static int cookieHashCode(Cookie cookie) {
    if (cookie == null) {
      final NullArgumentException e = new NullArgumentException("cookie");
      LoggingUtilities.logThrow(e, Level.FINE);
      throw e;
    }
    
    
    // The seed and the field list must stay in step with cookiesEqual, so that cookies equal under
    // that method always hash the same.
    return ObjectUtilities.calculateStandardHashCode(
        0, 
        cookie.getName(),
        cookie.getValue(),
        cookie.getVersion(),
        cookie.getDomain(),
        cookie.getPath(),
        cookie.getMaxAge(),
        cookie.getSecure(),
        cookie.getComment());
  }
}
