package com.solvadex.obmimic.annotation;

import com.solvadex.obmimic.api.ApiEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>An annotation to apply to a {@link java.lang.annotation.Target target} element (i.e. a class
 * or method) to indicate that the specified
 * {@link com.solvadex.obmimic.api.ApiEnum API} version added the element or changed it.</p>
 * 
 * @see Deprecated
 * @see Removed
 */
@Documented
@Retention(RetentionPolicy.RUNTIME) /* Annotations must be kept at runtime. */
@Target({ElementType.TYPE, ElementType.METHOD}) /* Which element types can have this annotation. */
public @interface Since {
    
    /** The API that the target was added or changed in. */
    ApiEnum api();
    
    /**
     * The version of the API that the target was added or changed in.
     */
    String since();
    
}
