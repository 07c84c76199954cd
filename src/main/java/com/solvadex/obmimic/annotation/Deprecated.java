package com.solvadex.obmimic.annotation;

import com.solvadex.obmimic.api.ApiEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>An annotation to apply to a {@link java.lang.annotation.Target target} element (i.e. a class or
 * method) to indicate that the element is deprecated in the specified version of the specified
 * {@link com.solvadex.obmimic.api.ApiEnum API}.</p>
 * 
 * @see Removed
 */
@Documented
@Retention(RetentionPolicy.RUNTIME) /* Annotations must be kept at runtime. */
@Target({ElementType.TYPE, ElementType.METHOD}) /* Which element types can have this annotation. */
public @interface Deprecated {
    
    /** The API that has deprecated the target. */
    ApiEnum api();
    
    /**
     * The version of the API that the target first became deprecated in.
     */
    String since();
    
}
