package com.solvadex.obmimic.substate.servlet;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletException;

/**
 * Represents a set of error page mappings.
 * <p>
 * There is at most one mapping for each error code and for each exception type.
 * Mappings are copied on the way in and on the way out, so callers never share
 * an instance with the internal set.
 * </p>
 * @see ErrorPageMapping
 * @see AbstractMimicState
 */
public class ErrorPageMappings
extends AbstractMimicState
implements Iterable<ErrorPageMapping> {

    //--------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------

    /**
     * The error page mappings.
     */
    private final Set<ErrorPageMapping> mappings = new HashSet<ErrorPageMapping>();

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Remove all mappings.
     * <p>
     * This instance becomes the equivalent of a <em>newly created</em>
     * instance of this class, by means of {@link #copyFrom(MimicState)}
     * with a new instance of this class as the source.
     * </p>
     */
    public void clear() {
	this.copyFrom(new ErrorPageMappings());
    }

    //--------------------------------------------------------------------------
    // Public methods that override methods in the superclass
    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * <p>
     * This instance gets a copy of each of <em>{@code source}</em>'s mappings.
     * </p>
     * @see #clear()
     */
    @Override public void copyFrom(MimicState source) {
	validateCopyFromArgument(source);
	if (source != this) {
	    super.copyFrom(source);
	    ErrorPageMappings sourceMappings =
		    ClassUtilities.castKnownInstance(ErrorPageMappings.class, source);
	    this.mappings.clear();
	    for (ErrorPageMapping mapping: sourceMappings.mappings) {
		// Each mapping is copied so the two instances never share a mutable mapping.
		this.mappings.add(getCopyOfErrorPageMapping(mapping));
	    }
	}
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation compares the superclass using its implementation
     * and then compares the mappings.
     * </p>
     */
    @Override protected boolean internalEquals(Object other) {
	if (!super.internalEquals(other)) return false;
	ErrorPageMappings that = (ErrorPageMappings)other;

	if (!this.mappings.equals(that.mappings)) return false;
	return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation uses a standard hash code calculation
     * based on the superclass's hash code and the
     * mappings.
     * </p>
     * @return
     * {@inheritDoc}
     */
    @Override public int hashCode() {
	return ObjectUtilities.calculateStandardHashCode(super.hashCode(), mappings);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation shows the superclass's representation
     * followed by the representation of each mapping, separated
     * by a comma and a space:
     * </p>
     * <pre>
     * ...{ mapping0, mapping1 }
     * </pre>
     * <p>
     * If there are no mappings then the contents appear as:
     * </p>
     * <pre>
     * ...{}
     * </pre>
     * @return
     * {@inheritDoc}
     */
    @Override public String toString() {
	StringBuilder list = new StringBuilder();
	if (size() > 0) {
	    list.append(' ');
	    // HashSet iteration order is unspecified, so the order of mappings in this text is not
	    // stable.
	    for (ErrorPageMapping mapping: mappings) {
		if (list.length() > 1) {
		    list.append(',');
		    list.append(' ');
		}
		list.append(mapping.toString());
	    }
	    list.append(' ');
	}
	return super.toString() + "{" + list + "}";
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Whether no error page mappings have been defined.
     * @return
     * {@code true} if none have been defined, or {@code false} if one or more have.
     * @see #size()
     */
    public boolean isEmpty() {
	return mappings.isEmpty();
    }

    /**
     * Get the number of error page mappings that have been defined.
     * @return
     * Number of mappings defined.
     * @see #isEmpty()
     */
    public int size() {
	return mappings.size();
    }

    /**
     * Add a copy of an error page mapping.
     * <p>
     * If there is already a mapping for the same error code or exception type as
     * <em>{@code newErrorPageMapping}</em>, then the existing mapping is replaced.
     * </p>
     * @param newErrorPageMapping
     * Error page mapping.
     * @throws NullArgumentException
     * If {@code newErrorPageMapping} is {@code null} (see {@link NullArgumentException} for
     * details).
     * @see #getMapping(int)
     * @see #getMapping(Throwable)
     */
    public void add(ErrorPageMapping newErrorPageMapping) {
	if (newErrorPageMapping == null) {
	    NullArgumentException e = new NullArgumentException("newErrorPageMapping");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	ErrorPageMapping existingMapping = null;
	// At most one existing mapping can match, because add keeps one mapping per code and one per
	// type.
	for (ErrorPageMapping existing: mappings) {
	    if (newErrorPageMapping.isMappingForErrorCode()) {
		// Equality on the Integer compares by value, and a null code on an exception mapping
		// simply never matches.
		if (newErrorPageMapping.getErrorCode().equals(existing.getErrorCode())) {
		    existingMapping = existing;
		}
	    } else {
		// Exception types match by exact class. A superclass mapping is a separate entry and is
		// not replaced.
		if (newErrorPageMapping.getExceptionType() == existing.getExceptionType()) {
		    existingMapping = existing;
		}
	    }
	}
	// The old mapping must be removed before adding, since mappings for the same key but a
	// different location are unequal and would both stay.
	if (existingMapping != null) mappings.remove(existingMapping);

	// A copy is stored because ErrorPageMapping is mutable, and changing a stored element would
	// break its HashSet hash.
	mappings.add(getCopyOfErrorPageMapping(newErrorPageMapping));
    }

    /**
     * Get the error page mappings.
     * @return
     * Unmodifiable set of copies of the mappings.
     */
    public Set<ErrorPageMapping> getMappings() {
	Set<ErrorPageMapping> mappingsCopy = new HashSet<ErrorPageMapping>();
	for (ErrorPageMapping mapping: mappings) {
	    // Copies are returned so a caller's setters cannot corrupt the hash codes in the internal
	    // set.
	    mappingsCopy.add(getCopyOfErrorPageMapping(mapping));
	}
	return Collections.unmodifiableSet(mappingsCopy);
    }

    /**
     * Get the error page mapping for an error code.
     * @param errorCode
     * Error code.
     * @return
     * A copy of the mapping if there is one, or {@code null} if not.
     */
    public ErrorPageMapping getMapping(int errorCode) {
	for (ErrorPageMapping mapping: mappings) {
	    Integer mappingErrorCode = mapping.getErrorCode();
	    if (mappingErrorCode != null) {
		// An exact code match only; for example, a 404 lookup never falls back to a mapping for
		// 400 or 500.
		if (mappingErrorCode.intValue() == errorCode) return getCopyOfErrorPageMapping(mapping);
	    }
	}
	return null;
    }

    /**
     * Get the error page mapping for an exception.
     * <p>
     * The exception's class and then its superclasses are checked for a mapping.
     * If none is found and the exception is a {@link ServletException} with a
     * root cause (see {@link ServletException#getRootCause()}), the root cause's
     * class and superclasses are checked in the same way.
     * </p>
     * @param exception
     * Exception; never {@code null}.
     * @return
     * A copy of the mapping if there is one, or {@code null} if not.
     * @throws NullArgumentException
     * If {@code exception} is {@code null} (see {@link NullArgumentException} for details).
     */
    public ErrorPageMapping getMapping(Throwable exception) {
	if (exception == null) {
	    NullArgumentException e = new NullArgumentException("exception");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	/*
	 * The first item will be the exception and the second (if not null) will be the root cause.
	 */
	Class<?>[] exceptionTypes = new Class<?>[2];

	exceptionTypes[0] = exception.getClass();
	exceptionTypes[1] = null;
	if (exception instanceof ServletException) {
	    Throwable rootCause = ((ServletException)exception).getRootCause();
	    // The root cause is consulted only after the whole class chain of the outer exception has
	    // found no match.
	    if (rootCause != null) exceptionTypes[1] = rootCause.getClass();
	}

	for (int i = 0; i < exceptionTypes.length; i++) {
	    Class<?> exceptionType = exceptionTypes[i];
	    // Walking up getSuperclass means a mapping for IOException serves an EOFException when
	    // EOFException has no own mapping. The nearest class wins.
	    while (exceptionType != null) {
		for (ErrorPageMapping mapping: mappings) {
		    Class<? extends Throwable> mappingExceptionType = mapping.getExceptionType();
		    if (mappingExceptionType != null) {
			/*
			 * Identity comparison, as an exact class match is wanted at each level.
			 */
			if (mappingExceptionType == exceptionType) {
			    return getCopyOfErrorPageMapping(mapping);
			}
		    }
		}
		// The chain ends at Object, whose superclass is null, which ends the loop. Interfaces are
		// never examined.
		exceptionType = exceptionType.getSuperclass();
	    }
	}
	return null;
    }

    /**
     * Get an iterator over copies of the error page mappings.
     * @return
     * Iterator over an unmodifiable set.
     * @see #getMappings()
     */
    @Override public Iterator<ErrorPageMapping> iterator() {
	return this.getMappings().iterator();
    }

    //--------------------------------------------------------------------------
    // Private methods and implementation
    //--------------------------------------------------------------------------

    /**
     * Get a new error page mapping that has a copy of the given mapping's fields.
     * @param source
     * The mapping to copy; never {@code null}.
     * @return
     * New mapping.
     * @throws NullArgumentException
     * If {@code source} is {@code null} (see {@link NullArgumentException} for details).
     */
    private static ErrorPageMapping getCopyOfErrorPageMapping(ErrorPageMapping source) {
	if (source == null) {
	    NullArgumentException e = new NullArgumentException("source");
	    LoggingUtilities.logThrow(e, Level.FINE);
	    throw e;
	}

	// The copy starts from the default mapping and then takes every field from the source through
	// copyFrom.
	ErrorPageMapping copy = new ErrorPageMapping();
	copy.copyFrom(source);
	return copy;
	}
}
