package com.solvadex.obmimic.mimic.servlet;

import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.body.servlet.FilterChainBody;
import com.solvadex.obmimic.state.servlet.FilterChainState;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A servlet class that mimics a <code>javax.servlet.FilterChain</code> object.
 *
 * <p>
 * An instance of FilterChainMimic mimics (pretends to be) an instance of the
 * servlet class <code>javax.servlet.FilterChain</code>.
 * </p>
 *
 * <p>
 * In most circumstances, using the FilterChainMimic class directly is similar
 * to using the <code>javax.servlet.FilterChain</code> class directly. You may
 * create an instance of FilterChainMimic and then use it instead of a
 * <code>javax.servlet.FilterChain</code> instance in an application that
 * is being tested. For information on creating instances of FilterChainMimic see
 * the {@link FilterChainMimicFactory} class.
 * </p>
 *
 * <p>
 * A FilterChainMimic mimics a <code>javax.servlet.FilterChain</code> in so far
 * as it implements all the methods defined by
 * <code>javax.servlet.FilterChain</code> and provides a dumb storage mechanism
 * for their internal state. When used in place of a <code>FilterChain</code>,
 * these methods will modify and then fake return the appropriate data as a
 * <code>FilterChain</code> implementation would. (Set the internal state of a
 * FilterChainMimic through its methods or construct it using the
 * {@link FilterChainMimicFactory}.)
 * </p>
 *
 * <p>
 * In addition to the methods of <code>javax.servlet.FilterChain</code>,
 * FilterChainMimic provides the <i>mimicwide</i> methods
 * <code>getMimicHistory</code>, <code>getMimicListeners</code>, and
 * <code>toStringWithMimicName</code>. FilterChainMimic also has its own initial
 * state configuration methods. See the documentation of the
 * {@link FilterChainState} class for further information.
 * </p>
 */
@SuppressWarnings("javadoc")
public class FilterChainMimic extends AbstractMimicForServletInterface
                              implements FilterChain {

    /**
     * Binds a FilterChainBody owned by this instance to a proxy that implements FilterChain under
     * the servlet API.
     */
    public FilterChainMimic() {
        initialize(new FilterChainBody(this),
                   ApiEnum.SERVLET,
                   FilterChain.class);
    }

    /**
     * Narrowed return type. The cast relies on the FilterChainBody supplying a FilterChainState.
     */
    @Override
    public synchronized FilterChainState getMimicState() {
        return (FilterChainState) super.getMimicState();
    }

    protected FilterChain getFilterChainImpl() {
        // All FilterChain calls are routed to the proxy created by initialize.
        return ClassUtilities.castKnownInstance(FilterChain.class, super.getProxy());
    }

    // FilterChain Methods

    public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        // What this does depends on the state set through setAsEndOfChain or setAsFilter; an empty
        // mimic has neither.
        getFilterChainImpl().doFilter(request, response);
    }
}
