package com.solvadex.obmimic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.api.ApiElementDeprecatedException;
import com.solvadex.obmimic.api.ApiElementUnavailableException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.config.InvalidConfigurationException;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.config.UnlicensedProFeatureException;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The handling of API elements by their status in the configured Servlet API version, as the
 * {@link MimicInvocationHandler} applies it to each call on a mimic.
 */
public class MimicCoreApiElementStatusTest {

    private static final String VERSION = "com.solvadex.obmimic.api.servlet.version";

    private static final String UNAVAILABLE = "com.solvadex.obmimic.api.servlet.unavailable";

    private static final String DEPRECATED = "com.solvadex.obmimic.api.servlet.deprecated";

    private HttpServletRequestMimic request;

    @Before
    public void setUp() {
        // Professional licence, because under the Community licence setting the API version or
        // status handling is refused (see the last test).
        ConfigTestHelper.begin(ConfigTestHelper.licence("PROFESSIONAL", "NONE"));
        // Pins the API version at Servlet 2.5, so Servlet 3.0 and 3.1 methods count as unavailable
        // here.
        ObMimic.setRuntimeOverride(VERSION, "2.5");
        request = new HttpServletRequestMimic();
    }

    @After
    public void tearDown() {
        // Restores the default configuration, so these overrides and the Professional licence do
        // not carry over to other tests.
        ConfigTestHelper.begin();
    }

    @Test
    public void laterMethodIsUnavailableByDefaultWhileEarlierOnesWork() {
        try {
            request.getServletContext();
            fail("Servlet 3.0 method called under Servlet 2.5");
        } catch (final ApiElementUnavailableException expected) {
            // Expected.
        }
        try {
            request.changeSessionId();
            fail("Servlet 3.1 method called under Servlet 2.5");
        } catch (final ApiElementUnavailableException expected) {
            // Expected.
        }
        // A Servlet 2.4 method is normal under 2.5: it returns the state's local port.
        assertEquals(request.getMimicState().getLocalEndPoint().getPort().intValue(),
                request.getLocalPort());
    }

    @Test
    public void allowedUnavailableMethodIsPassedToTheBody() {
        // With unavailable elements allowed, the call is no longer stopped before it reaches the
        // request body.
        ObMimic.setRuntimeOverride(UNAVAILABLE, "ALLOW");
        try {
            request.getServletContext();
            fail("the body's report of an unsupported method did not arrive");
        } catch (final UnsupportedOperationException e) {
            // The request body itself reports this Servlet 3.0 method as unsupported.
            assertEquals(UnsupportedOperationException.class, e.getClass());
        }
    }

    @Test
    public void deprecatedMethodIsAllowedByDefaultOrThrowsAsConfigured() {
        // Deprecated elements are allowed by default, so this call returns normally.
        assertFalse(request.isRequestedSessionIdFromUrl());

        ObMimic.setRuntimeOverride(DEPRECATED, "THROW_API_ELEMENT_DEPRECATED_EXCEPTION");
        try {
            request.isRequestedSessionIdFromUrl();
            fail("deprecated method allowed");
        } catch (final ApiElementDeprecatedException expected) {
            // Expected.
        }
    }

    @Test
    public void optionNotAllowedForTheStatusOrUnknownIsRefused() {
        // The first option is known but not valid for deprecated elements, and the second is not a
        // known option at all. Both are refused when the call is made, not when the override is
        // set.
        for (final String option : new String[] {"THROW_API_ELEMENT_UNAVAILABLE_EXCEPTION", "THROW"}) {
            ObMimic.setRuntimeOverride(DEPRECATED, option);
            try {
                request.isRequestedSessionIdFromUrl();
                fail("option " + option + " accepted for deprecated elements");
            } catch (final InvalidConfigurationException expected) {
                // Expected.
            }
        }
    }

    @Test
    public void configuringVersionOrStatusHandlingNeedsAProfessionalLicence() {
        // Back to the default Community licence. The override is still accepted when set; the
        // refusal comes on the first call.
        ConfigTestHelper.begin();
        ObMimic.setRuntimeOverride(VERSION, "2.5");
        final HttpServletRequestMimic communityRequest = new HttpServletRequestMimic();
        try {
            communityRequest.getServletContext();
            fail("API version configured under the Community licence");
        } catch (final UnlicensedProFeatureException expected) {
            // Expected.
        }
        // Removes the version override, so the second refusal is caused by the deprecated handling
        // alone.
        ObMimic.removeRuntimeOverride(VERSION);
        ObMimic.setRuntimeOverride(DEPRECATED, "THROW_API_ELEMENT_DEPRECATED_EXCEPTION");
        try {
            communityRequest.isRequestedSessionIdFromUrl();
            fail("deprecated handling configured under the Community licence");
        } catch (final UnlicensedProFeatureException expected) {
            // Expected.
        }
    }

}
