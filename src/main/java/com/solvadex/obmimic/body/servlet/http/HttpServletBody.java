package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletMimickedMethods;
import com.solvadex.obmimic.state.servlet.http.HttpServletState;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * A mimic body that implements the behaviour of mimic objects that mimic
 * {@code javax.servlet.http.HttpServlet}.
 * 
 * <p>Strictly, the mimicked class is abstract, so it can't be instantiated, but
 * this class emulates the mimicked methods as if the mimicked class wasn't
 * abstract.
 * 
 * @see HttpServletMimic
 */
public class HttpServletBody
        extends AbstractMimicBody<HttpServletMimic, HttpServletState>
        implements HttpServletMimickedMethods {
    
    /*non-javadoc: constructors ----------------------------------------------
     * 
     */
    
    /**
     * {@inheritDoc}
     * 
     * <p>Creates new mimic state and a mimic body, and assigns them to the
     * given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     */
    public HttpServletBody(final HttpServletMimic owningMimic) {
        // Each body built by this constructor gets its own fresh state object, so two mimics built
        // this way never share servlet information or last-modified time.
        super(owningMimic, new HttpServletState());
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Assigns the given mimic body and mimic state to the given mimic owner.
     * 
     * @param owningMimic The mimic object that owns this mimic body.
     * @param mimicState The mimic state object to use.
     */
    protected HttpServletBody(final HttpServletMimic owningMimic,
                              final HttpServletState mimicState) {
        // The supplied state is used as given, which lets a subclass pass in a state of its own
        // type or share one state between bodies.
        super(owningMimic, mimicState);
    }
    
    /*non-javadoc: from HttpServlet ----------------------------------------------
     * 
     */
    
    /**
     * {@inheritDoc}
     */
    public String getServletInfo() {
        // No default is applied here, so whatever the state holds, including null, is returned
        // unchanged.
        return getMimicState().getServletInformation();
    }
    
    /**
     * {@inheritDoc}
     * 
     * <p>Returns -1 if {@code request} is {@code null} and the null argument
     * ambiguity evaluates to ignoring the call.
     */
    public long getLastModified(final HttpServletRequest request) {
        // Determine the API method identity.
        final Class<?>[] parameterTypes = {HttpServletRequest.class};
        // Apply special handling of null arguments.
        if (request == null) {
            // A null request is put to the configured null-argument ambiguity handling before any
            // state is read, keyed by class, method name and parameter types.
            final ApiAmbiguityOptionEnum option = ApiAmbiguityUtilities
                                                      .evaluateNullArgumentAmbiguity(HttpServlet.class,
                                                                                     "getLastModified",
                                                                                     parameterTypes);
            // Any option other than IGNORE_CALL falls through, so a null request can still yield
            // the stored last-modified time.
            if (option == ApiAmbiguityOptionEnum.IGNORE_CALL) {
                // Minus one is the servlet API's value for an unknown last-modified time, so
                // ignoring the call reads as "no time known".
                return -1;
            }
        }
        // Perform the service.
        return getMimicState().getRequestLastModifiedTime();
    }
    
}
