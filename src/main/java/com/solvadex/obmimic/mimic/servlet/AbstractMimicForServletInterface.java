package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.core.AbstractMimicForInterface;

/**
 * Abstract base class for ObMimic implementations of servlet interfaces.
 * 
 * <p>
 * This class is used as the super-class for all ObMimic mimic objects based on
 * interfaces from the <code>javax.servlet</code> package. It checks that the
 * available servlet library is acceptable when instantiating ObMimic
 * <code>javax.servlet</code> implementations.
 * </p>
 */
@SuppressWarnings("javadoc")
public abstract class AbstractMimicForServletInterface
        extends AbstractMimicForInterface {

    protected AbstractMimicForServletInterface() {
        super();

        // Runs after super() on every servlet-interface mimic, so an unacceptable servlet library
        // fails at construction, before the subclass calls initialize.
        ServletApiVersionEnum.checkServletJarAcceptable();
    }
}
