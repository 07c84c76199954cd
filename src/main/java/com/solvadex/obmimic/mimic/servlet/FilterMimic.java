package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.FilterBody;
import com.solvadex.obmimic.state.servlet.FilterState;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A servlet class that mimics a <code>javax.servlet.Filter</code> object.
 *
 * <p>
 * An instance of FilterMimic mimics (pretends to be) an instance of the
 * servlet class <code>javax.servlet.Filter</code>.
 * </p>
 *
 * <p>
 * In most circumstances, using the FilterMimic class directly is similar
 * to using the <code>javax.servlet.Filter</code> class directly. You may
 * create an instance of FilterMimic and then use it instead of a
 * <code>javax.servlet.Filter</code> instance in an application that
 * is being tested. For information on creating instances of FilterMimic see
 * the {@link FilterMimicFactory} class.
 * </p>
 *
 * <p>
 * A FilterMimic mimics a <code>javax.servlet.Filter</code> in so far
 * as it implements all the methods defined by
 * <code>javax.servlet.Filter</code> and provides a dumb storage mechanism
 * for their internal state. When used in place of a <code>Filter</code>,
 * these methods will modify and then fake return the appropriate data as a
 * <code>Filter</code> implementation would. (Set the internal state of a
 * FilterMimic through its methods or construct it using the
 * {@link FilterMimicFactory}.)
 * </p>
 *
 * <p>
 * In addition to the methods of <code>javax.servlet.Filter</code>,
 * FilterMimic provides the <i>mimicwide</i> methods
 * <code>getMimicHistory</code>, <code>getMimicListeners</code>, and
 * <code>toStringWithMimicName</code>. FilterMimic also has its own initial
 * state configuration methods. See the documentation of the
 * {@link FilterState} class for further information.
 * </p>
 */
@SuppressWarnings("javadoc")
public class FilterMimic extends AbstractMimicForServletInterface
                         implements Filter {

    /**
     * Binds a FilterBody owned by this instance to a proxy that implements Filter under the
     * servlet API.
     */
    public FilterMimic() {
        initialize(new FilterBody(this),
                   ApiEnum.SERVLET,
                   Filter.class);
    }

    /**
     * Narrowed return type. The cast relies on the FilterBody supplying a FilterState.
     */
    @Override
    public synchronized FilterState getMimicState() {
        return (FilterState) super.getMimicState();
    }

    protected Filter getFilterImpl() {
        // All Filter calls are routed to the proxy created by initialize.
        return ClassUtilities.castKnownInstance(Filter.class, super.getProxy());
    }

    // Filter Methods

    public void init(FilterConfig filterConfig) throws ServletException {
        // init, doFilter and destroy are all routed to the proxy; what they do depends on the
        // mimic state, such as a chained filter.
        getFilterImpl().init(filterConfig);
    }

    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws ServletException, IOException {
        getFilterImpl().doFilter(request, response, chain);
    }

    public void destroy() {
        getFilterImpl().destroy();
    }
}
