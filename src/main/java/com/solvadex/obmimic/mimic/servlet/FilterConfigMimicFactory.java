package com.solvadex.obmimic.mimic.servlet;

import javax.servlet.ServletContext;

/**
 * A factory to create instances of FilterConfigMimic.
 * 
 * <p>
 * This factory can be used to create instances of
 * <a href="FilterConfigMimic.html"><code>FilterConfigMimic</code></a>, in
 * various states. For further information, see the FilterConfigMimic class.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class FilterConfigMimicFactory {

    /**
     * Static methods only; this class is never instantiated.
     */
    private FilterConfigMimicFactory() {
        // No instances.
    }

    // Constructor Wrappers

    /**
     * Creates an empty instance of FilterConfigMimic, equivalent to using
     * the FilterConfigMimic constructor.
     * 
     * @return The created object.
     */
    public static FilterConfigMimic createFilterConfigMimic() {
        return new FilterConfigMimic();
    }

    // Other Methods

    public static FilterConfigMimic createFilterConfigMimic(ServletContext servletContext) {
        // Values are stored as given; none of these overloads rejects null.
        FilterConfigMimic result = new FilterConfigMimic();
        result.getMimicState().setServletContext(servletContext);
        return result;
    }

    /**
     * Overloaded on String and ServletContext, so a literal null argument is ambiguous at compile
     * time. Callers must cast it.
     */
    public static FilterConfigMimic createFilterConfigMimic(String filterName) {
        FilterConfigMimic result = new FilterConfigMimic();
        result.getMimicState().setFilterName(filterName);
        return result;
    }

    public static FilterConfigMimic createFilterConfigMimic(String filterName, ServletContext servletContext) {
        FilterConfigMimic result = new FilterConfigMimic();
        // The name is set before the context; the two setters are independent.
        result.getMimicState().setFilterName(filterName);
        result.getMimicState().setServletContext(servletContext);
        return result;
    }
}
