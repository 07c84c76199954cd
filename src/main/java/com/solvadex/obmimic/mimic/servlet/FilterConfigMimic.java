package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.FilterConfigBody;
import com.solvadex.obmimic.state.servlet.FilterConfigState;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * A servlet class that mimics a <code>javax.servlet.FilterConfig</code> object.
 *
 * <p>
 * An instance of FilterConfigMimic mimics (pretends to be) an instance of the
 * servlet class <code>javax.servlet.FilterConfig</code>.
 * </p>
 *
 * <p>
 * In most circumstances, using the FilterConfigMimic class directly is similar
 * to using the <code>javax.servlet.FilterConfig</code> class directly. You may
 * create an instance of FilterConfigMimic and then use it instead of a
 * <code>javax.servlet.FilterConfig</code> instance in an application that
 * is being tested. For information on creating instances of FilterConfigMimic see
 * the {@link FilterConfigMimicFactory} class.
 * </p>
 *
 * <p>
 * A FilterConfigMimic mimics a <code>javax.servlet.FilterConfig</code> in so far
 * as it implements all the methods defined by
 * <code>javax.servlet.FilterConfig</code> and provides a dumb storage mechanism
 * for their internal state. When used in place of a <code>FilterConfig</code>,
 * these methods will modify and then fake return the appropriate data as a
 * <code>FilterConfig</code> implementation would. (Set the internal state of a
 * FilterConfigMimic through its methods or construct it using the
 * {@link FilterConfigMimicFactory}.)
 * </p>
 *
 * <p>
 * A <code>javax.servlet.FilterConfig</code> is a passive data object, containing
 * data only. It has no behaviour (other than for the issuing of call-backs),
 * and typically no (direct) use in an application other than the methods
 * described here.
 * </p>
 *
 * <p>
 * In addition to the methods of <code>javax.servlet.FilterConfig</code>,
 * FilterConfigMimic provides the <i>mimicwide</i> methods
 * <code>getMimicHistory</code>, <code>getMimicListeners</code>, and
 * <code>toStringWithMimicName</code>. FilterConfigMimic also has its own initial
 * state configuration methods. See the documentation of the
 * {@link FilterConfigState} class for further information.
 * </p>
 */
@SuppressWarnings("javadoc")
public class FilterConfigMimic extends AbstractMimicForServletInterface
                               implements FilterConfig {

    /**
     * Binds a FilterConfigBody owned by this instance to a proxy that implements FilterConfig
     * under the servlet API.
     */
    public FilterConfigMimic() {
        initialize(new FilterConfigBody(this),
                   ApiEnum.SERVLET,
                   FilterConfig.class);
    }

    /**
     * Narrowed return type. The cast relies on the FilterConfigBody supplying a FilterConfigState.
     */
    @Override
    public synchronized FilterConfigState getMimicState() {
        return (FilterConfigState) super.getMimicState();
    }

    protected FilterConfig getFilterConfigImpl() {
        // All FilterConfig calls are routed to the proxy created by initialize.
        return ClassUtilities.castKnownInstance(FilterConfig.class, super.getProxy());
    }

    // FilterConfig Methods

    public String getFilterName() {
        // The name, context and init parameters all come from the mimic state, so they reflect
        // whatever was set there.
        return getFilterConfigImpl().getFilterName();
    }

    public ServletContext getServletContext() {
        return getFilterConfigImpl().getServletContext();
    }

    public String getInitParameter(String name) {
        return getFilterConfigImpl().getInitParameter(name);
    }

    public Enumeration<String> getInitParameterNames() {
        // The Enumeration comes from the proxy as is; this class adds no copying or checks.
        return getFilterConfigImpl().getInitParameterNames();
    }
}
