package com.solvadex.obmimic.ambiguity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.config.InvalidConfigurationException;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.config.UnlicensedProFeatureException;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The handling of an ambiguous call on a request mimic ({@code getParameter(null)}, where the
 * servlet API does not say what happens), by default and as configured through
 * {@code com.solvadex.obmimic.ambiguity.} properties.
 */
public class MimicCoreAmbiguityOptionsTest {

    private static final String GET_PARAMETER_NULL = "com.solvadex.obmimic.ambiguity."
            + "javax.servlet.ServletRequest#getParameter(String)%NullArgumentAmbiguity";

    private static final String ANY_NULL = "com.solvadex.obmimic.ambiguity.%NullArgumentAmbiguity";

    private HttpServletRequestMimic request;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        request = new HttpServletRequestMimic();
        request.getMimicState().getRequestParameters().set("user", "alice");
    }

    @After
    public void tearDown() {
        ConfigTestHelper.begin();
    }

    private void beginProfessional() {
        ConfigTestHelper.begin(ConfigTestHelper.licence("PROFESSIONAL", "NONE"));
    }

    private void assertGetParameterNullThrows(final Class<? extends RuntimeException> expected) {
        try {
            request.getParameter(null);
            fail("getParameter(null) did not throw " + expected.getName());
        } catch (final RuntimeException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void defaultHandlingThrowsApiAmbiguityException() {
        assertGetParameterNullThrows(ApiAmbiguityException.class);
        // Naming the default option needs no licence.
        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "THROW_API_AMBIGUITY_EXCEPTION");
        assertGetParameterNullThrows(ApiAmbiguityException.class);
    }

    @Test
    public void configuredOptionChangesTheHandling() {
        beginProfessional();
        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "IGNORE_CALL");
        assertNull(request.getParameter(null));

        // A runtime exception option applies even though the call site does not list it.
        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "THROW_ILLEGAL_ARGUMENT_EXCEPTION");
        assertGetParameterNullThrows(IllegalArgumentException.class);
    }

    @Test
    public void mostPreciseConfiguredPropertyWins() {
        beginProfessional();
        ObMimic.setRuntimeOverride(ANY_NULL, "IGNORE_CALL");
        assertNull(request.getParameter(null));
        assertNull(request.getAttribute(null));

        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "THROW_ILLEGAL_ARGUMENT_EXCEPTION");
        assertGetParameterNullThrows(IllegalArgumentException.class);
        assertNull(request.getAttribute(null));
    }

    @Test
    public void optionNotAllowedAtTheCallGivesTheDefaultHandling() {
        beginProfessional();
        // Neither a runtime exception option nor one that getParameter allows.
        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "THROW_SERVLET_EXCEPTION");
        assertGetParameterNullThrows(ApiAmbiguityException.class);
    }

    @Test
    public void unrecognisedOptionIsRefused() {
        beginProfessional();
        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "ignore_call");
        assertGetParameterNullThrows(InvalidConfigurationException.class);
    }

    @Test
    public void configuredOptionNeedsAProfessionalLicence() {
        ObMimic.setRuntimeOverride(GET_PARAMETER_NULL, "IGNORE_CALL");
        assertGetParameterNullThrows(UnlicensedProFeatureException.class);
    }

}
