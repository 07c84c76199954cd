package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obcommon.text.TextUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * <p>
 * Mimic substate class defining the servlets for use by a Mimic.
 * </p>
 *
 */
public class ServletDefinitions extends AbstractMimicState implements
    Iterable<ServletDefinition> {

  /**
   * Orders by ascending 'load on startup', with null and negative orders after all others and
   * equal to each other. For example, orders 3, null, -1, 0 sort as 0, 3, then null and -1 in
   * either order.
   */
  protected static class LoadOnStartupComparator implements
      Comparator<ServletDefinition>, Serializable {

    private static final long serialVersionUID = 1L;

    public LoadOnStartupComparator() {
      // Explicit constructor.
    }

    public int compare(
        final ServletDefinition a,
        final ServletDefinition b) {

      Integer order1;
      Integer order2;

      // Null definitions are rejected with NullArgumentException rather than given a place in the
      // order.
      if (a == null) {
        final NullArgumentException nullArgException = new NullArgumentException(
            "a"); //$NON-NLS-1$
        LoggingUtilities.logThrow(nullArgException, Level.FINE);
        throw nullArgException;
      } else if (b == null) {
        final NullArgumentException nullArgException = new NullArgumentException(
            "b"); //$NON-NLS-1$
        LoggingUtilities.logThrow(nullArgException, Level.FINE);
        throw nullArgException;
      }

      order1 = a.getLoadOnStartup();
      if ((order1 != null) && (order1.intValue() < 0)) {
        order1 = null;
      }
      order2 = b.getLoadOnStartup();
      if ((order2 != null) && (order2.intValue() < 0)) {
        order2 = null;
      }

      // Negative orders count as null. If one order is null and the other
      // isn't, the one that isn't null is less than (ordered 'before') the one
      // that is null.

      if (order1 == null) {
        if (order2 == null) {
          return 0;
        } else {
          return 1;
        }
      } else if (order2 == null) {
        return -1;
      }

      // Neither order is null. Compare them as normal.

      return order1.compareTo(order2);
    }

  }

  /**
   * Holds private copies only. ServletDefinition's hash depends on mutable fields, so keeping
   * copies means no outside code can change an element while it sits in this set. The add method
   * keeps at most one element per servlet name.
   */
  private final Set<ServletDefinition> definitions;

  public ServletDefinitions() {
    super();
    this.definitions = new HashSet<ServletDefinition>();
  }

  public void clear() {
    this.copyFrom(new ServletDefinitions());
  }

  @Override
  public void copyFrom(final MimicState other) {
    validateCopyFromArgument(other);
    if (other != this) {
      super.copyFrom(other);
      final ServletDefinitions otherCast = ClassUtilities.castKnownInstance(
          ServletDefinitions.class, other);
      this.definitions.clear();
      for (final ServletDefinition definition : otherCast.definitions) {
        // Each element is copied, so the two instances never share a definition object.
        this.definitions.add(getCopyOfServletDefinition(definition));
      }
    }
  }

  @Override
  protected boolean internalEquals(final Object other) {
    if (! super.internalEquals(other)) {
      return false;
    }
    final ServletDefinitions otherCast = (ServletDefinitions) other;
    if (! this.definitions.equals(otherCast.definitions)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return ObjectUtilities.calculateStandardHashCode(super.hashCode(),
        this.definitions);
  }

  @Override
  public String toString() {
    final StringBuilder definitionsStringBuilder = new StringBuilder();
    if (this.size() > 0) {
      definitionsStringBuilder.append(' ');
      for (final ServletDefinition def : this.definitions) {
        // The builder starts with one space, so a length above 1 means an entry is already written
        // and a separator is needed. A result looks like { ("a", "X"), ("b", "Y") }, and an empty
        // set gives {}. Entry order follows the HashSet and isn't fixed.
        if (definitionsStringBuilder.length() > 1) {
          definitionsStringBuilder.append(',');
          definitionsStringBuilder.append(' ');
        }
        definitionsStringBuilder.append('(');
        definitionsStringBuilder.append(TextUtilities.wrapStringWithQuotes(
            def.getServletName()));
        definitionsStringBuilder.append(',');
        definitionsStringBuilder.append(' ');
        definitionsStringBuilder.append(TextUtilities.wrapStringWithQuotes(
            def.getServletClass()));
        definitionsStringBuilder.append(')');
      }
      definitionsStringBuilder.append(' ');
    }
    return super.toString() + "{" + definitionsStringBuilder + "}"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * <p>
   * This method returns true if there are no servlet definitions defined.
   * </p>
   */
  public boolean isEmpty() {
    return this.definitions.isEmpty();
  }

  /**
   * <p>
   * This method returns the number of servlet definitions defined.
   * </p>
   */
  public int size() {
    return this.definitions.size();
  }

  /**
   * <p>
   * This method adds a new servlet definition.
   *
   * If a servlet definition already exists with the same servlet name as the
   * new servlet definition, the existing servlet definition is replaced with
   * the new servlet definition.
   * </p>
   *
   * @param newServletDefinition
   * @throws NullArgumentException if the specified argument is null.
   */
  public void add(final ServletDefinition newServletDefinition) {

    if (newServletDefinition == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "newServletDefinition"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }

    // Find the existing definition, if any, for the same servlet name as the
    // new definition.

    ServletDefinition existingDefinition = null;
    for (final ServletDefinition definition : this.definitions) {
      if (ObjectUtilities.equals(definition.getServletName(),
          newServletDefinition.getServletName())) {
        existingDefinition = definition;
      }
    }

    // If matching definition exists already then remove it.

    if (existingDefinition != null) {
      // The old entry is removed first because the set compares whole definitions, not names.
      // Adding alone would keep both definitions for the same name.
      this.definitions.remove(existingDefinition);
    }

    // Add a copy of the new definition.

    this.definitions.add(getCopyOfServletDefinition(newServletDefinition));
  }

  /**
   * <p>
   * This method returns all definitions of servlets.
   * </p>
   *
   * @return the result is unmodifiable and repeated calls may return different
   * sets. A null element is never present in the result, but the set may be
   * empty.
   */
  public Set<ServletDefinition> getDefinitions() {

    final Set<ServletDefinition> definitionsCopy = new HashSet<ServletDefinition>();
    for (final ServletDefinition definition : this.definitions) {
      // Copies are returned, so changes made through the result never reach this object. They take
      // effect only when passed back to add.
      definitionsCopy.add(getCopyOfServletDefinition(definition));
    }

    return Collections.unmodifiableSet(definitionsCopy);
  }

  /**
   * <p>
   * This method returns the servlet definition for the named servlet, or null
   * if there is none.
   * </p>
   *
   * @param servletName the servlet name to match, with an exact match required
   * @return the result is a copy of the servlet definition if found, or null
   * otherwise.
   */
  public ServletDefinition getDefinition(final String servletName) {

    for (final ServletDefinition definition : this.definitions) {
      if (ObjectUtilities.equals(definition.getServletName(), servletName)) {
        // This is a copy, so changes to it take effect only when passed back to add.
        return getCopyOfServletDefinition(definition);
      }
    }
    return null;
  }

  /**
   * <p>
   * This method returns all definitions of servlets in 'load on startup' order.
   * </p>
   *
   * <p>
   * If all servlets have 'load on startup' order values then the result is in
   * that order (with any negative order values treated as if the 'load on
   * startup' order value were null). Servlets with a null 'load on startup'
   * order value will appear after servlets that do have a non-null order value.
   * </p>
   *
   * @return the result is unmodifiable. A null element is never present in the
   * result, but the list may be empty. It may also be a snapshot, depending on
   * the implementation of {@link #getDefinitions()}.
   */
  public List<ServletDefinition> getDefinitionsInLoadOnStartupOrder() {
    final List<ServletDefinition> definitionsInLoadOnStartupOrder = new ArrayList<ServletDefinition>(
        this.getDefinitions());
    // Collections.sort is stable, but its input comes from a HashSet. Definitions with equal
    // orders therefore come out in no fixed order.
    Collections.sort(definitionsInLoadOnStartupOrder,
        new LoadOnStartupComparator());
    return Collections.unmodifiableList(definitionsInLoadOnStartupOrder);
  }

  public Iterator<ServletDefinition> iterator() {
    // Iterates copies held in an unmodifiable set, so Iterator.remove throws
    // UnsupportedOperationException.
    return this.getDefinitions().iterator();
  }

  private static ServletDefinition getCopyOfServletDefinition(
      final ServletDefinition source) {
    if (source == null) {
      final NullArgumentException nullArgException = new NullArgumentException(
          "source"); //$NON-NLS-1$
      LoggingUtilities.logThrow(nullArgException, Level.FINE);
      throw nullArgException;
    }
    // The new ServletDefinition allocates a default name that copyFrom then overwrites. Each copy
    // therefore advances the shared default-name counter.
    final ServletDefinition copy = new ServletDefinition();
    copy.copyFrom(source);
    return copy;
  }

}
