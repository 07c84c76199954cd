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
import com.solvadex.obmimic.lifecycle.servlet.FilterManager;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInitializationException;
import com.solvadex.obmimic.lifecycle.servlet.WebComponentInstantiationException;
import com.solvadex.obmimic.mimic.servlet.FilterConfigMimic;
import com.solvadex.obmimic.mimic.servlet.FilterMimic;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.ServletContext;

/**
 * Simulates the definition of a {@code javax.servlet.Filter} in a web
 * application.
 */
public class FilterDefinition extends AbstractMimicState {

    // ************************************************************
    // CONSTANTS
    // ************************************************************

    /**
     * Resource bundle for log and exception messages.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
            ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
                FilterDefinition.class);

    // ************************************************************
    // STATIC VARIABLES
    // ************************************************************

    /**
     * Counter used to allocate default filter names.
     */
    private static AtomicInteger defaultFilterNameId = new AtomicInteger(0);

    /**
     * Allocates a new filter name. The name consists of the fully-qualified
     * name of the {@code javax.servlet.Filter} interface, followed by '-' and a
     * unique integer id.
     */
    protected static String allocateDefaultFilterName() {

        // Ids come from a shared atomic counter, so names stay distinct across threads and
        // instances. The first name after a reset ends in "-1", because incrementAndGet returns
        // the new value.
        return (ClassUtilities.getClassName(Filter.class) + "-"
                + defaultFilterNameId.incrementAndGet());
    }

    /**
     * Resets the allocator used for the default filter name.
     */
    protected static final void resetDefaultFilterName() {

        // After this call, names that were handed out earlier can be issued again, so two live
        // definitions may end up with the same default name.
        defaultFilterNameId.set(0);
    }

    // ************************************************************
    // FIELDS
    // ************************************************************

    private String filterName;

    /**
     * A class name is held as a string and is loaded only when an instance is obtained. An invalid
     * name is therefore accepted here and fails later, in obtainNewFilterInstance.
     */
    private String filterClass;

    /**
     * This is final and is never replaced. copyFrom and clear refill it in place, so a reference
     * returned by getInitParameters keeps tracking this definition.
     */
    private final InitParameters initParameters;

    // ************************************************************
    // CONSTRUCTORS
    // ************************************************************

    /**
     * Creates a new, empty filter definition.
     * <p>
     * The filter name is allocated automatically and the filter class is set
     * to {@link FilterMimic FilterMimic} by default.
     */
    public FilterDefinition() {

        // Every no-argument construction uses up one counter id. clear and
        // getCopyOfFilterDefinition also construct through here, so ids advance even when the name
        // is overwritten straight afterwards.
        this.filterName = allocateDefaultFilterName();
        this.filterClass =
                ClassUtilities.getClassName(FilterMimic.class);

        this.initParameters = new InitParameters();
    }

    /**
     * Creates a new filter definition.
     * <p>
     * A NULL {@code initParameters} argument is treated as though it were an
     * empty collection.
     * <p>
     * Note: This method copies the initialisation parameters.
     * 
     * @param filterName
     *        name of the filter
     * @param filterClass
     *        fully-qualified name of the class which implements the filter
     * @param initParameters
     *        filter initialisation parameters, or NULL
     */
    public FilterDefinition(
        final String filterName, final String filterClass,
        final InitParameters initParameters) {

        this.filterName = filterName;
        this.filterClass = filterClass;

        // A fresh collection is always created, so the caller's parameters are never shared. Later
        // changes to the argument do not reach this definition.
        this.initParameters = new InitParameters();
        if (initParameters != null) {
            this.initParameters.copyFrom(initParameters);
        }
    }

    // ************************************************************
    // MIMICSTATE METHODS
    // ************************************************************

    /**
     * Clears the state of this filter definition.
     * <p>
     * After this method has been called, this {@code FilterDefinition} will be
     * as it was when first created using the parameterless constructor. In
     * particular, the filter class will be {@link FilterMimic FilterMimic}.
     */
    @Override
    public void clear() {

        // Clearing builds a throwaway default instance, which allocates a new default name. The
        // filter name therefore differs from the one this object was first created with.
        this.copyFrom(new FilterDefinition());
    }

    /**
     * Copies and overwrites the state of this filter definition with the state
     * of the specified source {@code FilterDefinition}.
     * <p>
     * Note: This method copies the initialisation parameters.
     * 
     * @param source
     *        the source of the state
     */
    @Override
    public void copyFrom(final MimicState source) {

        validateCopyFromArgument(source);

        // Returning early on a self-copy avoids clearing the init parameters before they are read
        // back from themselves.
        if (source == this) {
            return; // nothing to do
        }

        super.copyFrom(source);
        FilterDefinition sourceFD = ClassUtilities.castKnownInstance(
            FilterDefinition.class, source);

        this.filterName = sourceFD.getFilterName();
        this.filterClass = sourceFD.getFilterClass();
        // The parameters are copied into the existing collection rather than shared, so the two
        // definitions stay independent.
        this.initParameters.copyFrom(sourceFD.getInitParameters());
    }

    /**
     * Gets a hash code for this filter definition.
     */
    @Override
    public int hashCode() {

        // Every field compared in internalEquals must be part of this hash. If one is added to one
        // method but not the other, equal objects can hash differently, which breaks the HashSet
        // in FilterDefinitions.
        return ObjectUtilities.calculateStandardHashCode(
            super.hashCode(), filterName, filterClass, initParameters);
    }

    /**
     * Tests if the internal state of the specified object is equal to the
     * internal state of this {@code FilterDefinition}.
     * 
     * @param that
     *        the other object
     */
    @Override
    protected boolean internalEquals(final Object that) {

        if (! super.internalEquals(that)) {
            return false;
        }

        // This cast relies on super.internalEquals having already returned false for any object of
        // another class.
        FilterDefinition thatTC = (FilterDefinition) that;
        if (! ObjectUtilities.equals(this.filterName, thatTC.filterName)) {
            return false;
        }
        if (! ObjectUtilities.equals(
            this.filterClass, thatTC.filterClass)) {
            return false;
        }

        if (! this.initParameters.equals(thatTC.initParameters)) {
            return false;
        }

        return true;
    }

    /**
     * Converts this filter definition to a human-readable string for display
     * purposes.
     */
    @Override
    public String toString() {

        // Init parameters are left out of this display string, so two definitions that print the
        // same can still be unequal.
        return super.toString() + "{" + TextUtilities.SINGLE_SPACE
                + TextUtilities.wrapStringWithQuotes(getFilterName())
                + "," + TextUtilities.SINGLE_SPACE
                + TextUtilities.wrapStringWithQuotes(getFilterClass())
                + TextUtilities.SINGLE_SPACE
                + "}";
    }

    // ************************************************************
    // PUBLIC PROPERTIES
    // ************************************************************

    public void setFilterName(final String newFilterName) {

        this.filterName = newFilterName;
    }

    public String getFilterName() {

        return this.filterName;
    }

    public void setFilterClass(final String newFilterClass) {

        this.filterClass = newFilterClass;
    }

    public String getFilterClass() {

        return this.filterClass;
    }

    /**
     * This returns the live collection, not a copy. Changes made through it alter this definition,
     * and also its hash code while it sits in a set.
     */
    public InitParameters getInitParameters() {

        return this.initParameters;
    }

    // ************************************************************
    // PUBLIC METHODS
    // ************************************************************

    /**
     * Constructs a new instance of the configured filter and initialises it so
     * that it is ready for use.
     * <p>
     * The {@code FilterConfig} used during initialisation is a
     * {@link FilterConfigMimic FilterConfigMimic} that is newly created every
     * time this method is invoked.
     * <p>
     * If any part of the processing fails, an exception is thrown.
     * 
     * @param context
     *        the servlet context which the filter is specific to
     * @throws NullArgumentException
     *         (unchecked exception) if the {@code context} argument is NULL
     * @throws WebComponentInstantiationException
     *         if the filter cannot be instantiated as an object
     * @throws WebComponentInitializationException
     *         if the filter cannot be initialised
     */
    public Filter obtainInitializedNewFilterInstance(
        final ServletContext context) {

        // The context is checked before anything is instantiated, so a null context never causes a
        // filter's constructor to run.
        if (context == null) {
            NullArgumentException e = new NullArgumentException(
                "context");
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // An instantiation failure propagates from here unchanged. Only initialisation failures
        // are rewrapped below.
        Filter filter = obtainNewFilterInstance();
        FilterConfigMimic filterConfig;
        // A new config is built on each call, so the filter instance never shares config state
        // with another instance.
        filterConfig = new FilterConfigMimic();
        filterConfig.getMimicState().setFilterName(this.getFilterName());
        filterConfig.getMimicState().setServletContext(context);
        filterConfig.getMimicState().getInitParameters().copyFrom(
            this.getInitParameters());

        try {
            new FilterManager(filter).initialize(filterConfig);

        } catch (final WebComponentInitializationException e) {
            LoggingUtilities.logCatch(e, Level.FINE);
            String m = MESSAGES.getMessage(
                "FILTER_INIT_FAILED", this.getFilterName(),
                this.getFilterClass());
            // The new exception keeps the original's cause but not the original exception itself.
            // The message names both the filter and its class.
            WebComponentInitializationException e1 =
                    new WebComponentInitializationException(m, e.getCause());
            LoggingUtilities.logThrow(e1, Level.FINE);
            throw e1;
        }

        // The filter is returned already initialised. Nothing here ever calls destroy, so that is
        // left to the caller.
        return filter;
    }

    /**
     * Constructs a new instance of the configured filter. The object is not
     * initialised.
     * <p>
     * If the filter class name is not valid or if the class cannot be
     * constructed for some other reason, an exception is thrown.
     * 
     * @throws WebComponentInstantiationException
     *         if the filter cannot be instantiated as an object
     */
    public Filter obtainNewFilterInstance() {

        Throwable cause;
        WebComponentInstantiationException e;

        // check that specified filter class name is not NULL/blank/empty

        String filterClassName = this.getFilterClass();

        // The checks run in this order so that each case gets its own message: null, then a zero
        // length, then whitespace only. The blank check would also catch the empty case, but its
        // message differs.
        if (filterClassName == null) {
            e = new WebComponentInstantiationException(
                MESSAGES.getMessage(
                    "FILTER_CLASS_NAME_NULL"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (filterClassName.length() < 1) {
            e = new WebComponentInstantiationException(
                MESSAGES.getMessage(
                    "FILTER_CLASS_NAME_EMPTY"));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }
        if (StringUtilities.isEmptyOrBlank(filterClassName)) {
            e = new WebComponentInstantiationException(
                MESSAGES.getMessage(
                    "FILTER_CLASS_NAME_BLANK", filterClassName));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // now try to load the filter class

        Class< ? > filterClass;
        Constructor< ? > filterCtor;

        try {
            filterClass = Class.forName(filterClassName);
            // These calls let tests inject errors at this point. Both errors are LinkageError
            // subclasses, so they reach the LinkageError handler below.
            TestUtilities.allowTestingOfSpecifiedThrowable(1,
                new ExceptionInInitializerError()); 
            TestUtilities.allowTestingOfSpecifiedThrowable(2,
                new LinkageError()); 

        } catch (final ClassNotFoundException ee) {
            cause = ee;
            LoggingUtilities.logCatch(cause, Level.FINE);
            String m = MESSAGES.getMessage(
                "FILTER_CLASS_NOT_FOUND", filterClassName);
            e = new WebComponentInstantiationException(m, cause); 
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
         
        } catch (final LinkageError ee) { 
            cause = ee;
            LoggingUtilities.logCatch(cause, Level.FINE);
            String m = MESSAGES.getMessage(
                "FILTER_CLASS_NOT_LOADABLE", filterClassName);
            e = new WebComponentInstantiationException(m, cause); 
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // now try to find a parameterless constructor

        try {
            // Only a public no-argument constructor is found here. Any failure, including a
            // security error, becomes FILTER_CLASS_NO_CONSTRUCTOR.
            filterCtor = filterClass.getConstructor();

        } catch (final Throwable th) {
            cause = th;
            LoggingUtilities.logCatch(cause, Level.FINE);
            String m = MESSAGES.getMessage(
                "FILTER_CLASS_NO_CONSTRUCTOR", filterClassName);
            e = new WebComponentInstantiationException(m, cause);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // invoke the parameterless constructor to create the new Filter object

        Object filter = null;

        try {
            // Every throwable raised by the constructor is caught and wrapped, including errors.
            // An exception from the constructor body arrives wrapped in InvocationTargetException.
            filter = filterCtor.newInstance();

        } catch (final Throwable th) {
            cause = th;
            LoggingUtilities.logCatch(cause, Level.FINE);
            String m = MESSAGES.getMessage(
                "FILTER_CLASS_CONSTRUCTOR_FAILED", filterClassName, cause);
            e = new WebComponentInstantiationException(m, cause);
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // check that the new object is a Filter

        if (! (filter instanceof Filter)) {
            e = new WebComponentInstantiationException(
                MESSAGES.getMessage(
                    "FILTER_CLASS_NAME_NOT_FILTER", filterClassName));
            LoggingUtilities.logThrow(e, Level.FINE);
            throw e;
        }

        // This cast cannot fail, because the instanceof check above also rejects null.
        return (Filter) filter;
    }
}
