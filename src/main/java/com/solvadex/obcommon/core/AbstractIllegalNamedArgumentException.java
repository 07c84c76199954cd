package com.solvadex.obcommon.core;

/**
 * Abstract exception thrown when an argument to a method has one of the
 * following problems:
 * <ul>
 * <li>is null (when this is not legal for the method)</li>
 * <li>is empty, including empty strings (zero characters)</li>
 * <li>is null, or an empty string element, in an array (when this is not
 * legal for the method)</li>
 * <li>is illegal in any other way (for contexts where the &quot;more specific&quot;
 *     exceptions are not appropriate).</li>
 * </ul>
 * <p>
 * The name of the illegal argument is made available via the
 * {@link #getArgumentName()} method.
 * </p>
 * <p>
 * <i>Note:</i> As this class extends {@link IllegalArgumentException}
 * rather than {@link NullPointerException}, it is recommended that
 * {@link NullArgumentException} or one of the other more specific 
 * <code>...ArgumentException</code> classes be used in preference to this
 * class.
 * </p>
 * @see IllegalArgumentException
 * @see NullArgumentException
 * @see EmptyArgumentException
 * @see NullArgumentElementException
 * @see EmptyStringArgumentElementException
 */
public abstract class AbstractIllegalNamedArgumentException
        extends IllegalArgumentException {
    public static int count;


    /**
     * Kept at 1 so serialized subclass instances stay compatible while the fields of this class
     * are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The caption to be used for any unknown parameter name.
     * <p>
     * This will never be null.
     * </p>
     */
    private static final String UNKNOWN_DETAIL = "(unknown)";

    /**
     * The name of the illegal argument.
     * <p>
     * This may be null or empty.
     * </p>
     */
    private final String argumentName;


    /**
     * Construct a new instance with the specified argument name and detailed
     * message.
     * <p>
     * Typically the detailed message is automatically generated for the
     * specified argument name.
     * </p>
     * @param argumentName the name of the illegal argument. May be null or
     *     empty.
     * @param message the detailed message. May be null.
     */
    public AbstractIllegalNamedArgumentException(
            String argumentName, String message) {
        // Subclasses build the message in a static method, because no instance code can run before
        // this superclass constructor.
        super(message);
        // Stored exactly as given, null and empty included. Only the message uses the caption in
        // its place.
        this.argumentName = argumentName;
    }


    /**
     * Return the name of the illegal argument.
     * @return the name of the illegal argument. This may be null or empty.
     */
    public String getArgumentName() {
        return argumentName;
    }


    /**
     * Return the specified argument name for use in constructing the
     * detailed exception message.
     * <p>
     * This is called by subclass constructors.
     * </p>
     * @param argumentName the argument name to be returned. May be null or
     *     empty.
     * @return the argument name, except that the caption for an unknown 
     *     argument name is returned in its place if the supplied argument
     *     name is null or an empty string.
     */
    protected static String getArgumentNameCaption(String argumentName) {
        // Null and zero-length names both give the caption. For example, null and "" become
        // "(unknown)". A name of one space is not empty, so it is returned unchanged.
        if ((argumentName == null) || (argumentName.length() < 1)) {
            return UNKNOWN_DETAIL;
        } else {
            return argumentName;
        }
    }
}
