package com.solvadex.obmimic.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the configuration job through {@link ObMimic}'s public methods.
 */
public class ObMimicTest {

    private static final String SERVLET_VERSION = "com.solvadex.obmimic.api.servlet.version";

    private static final String SESSION_TIMEOUT =
            "com.solvadex.obmimic.webapp.defaultSessionTimeout";

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    @After
    public void tearDown() {
        ObMimic.clearAllRuntimeOverrides();
    }

    @Test
    public void summaryGivesCommunityEditionWithShippedVersion() {
        final String summary = ObMimic.getVersionAndLicenceSummary();
        assertTrue(summary, summary.contains("1.0.000"));
        assertTrue(summary, summary.contains("COMMUNITY"));
        assertEquals("1.0.000", ObMimic.getObMimicVersionNumber().toString());
    }

    @Test
    public void runtimeOverrideIsReadBackAndCleared() {
        ObMimic.setRuntimeOverride("com.solvadex.obmimic.test.property", "value");
        assertEquals("value", ObMimic.getConfigurationProperty("com.solvadex.obmimic.test.property"));
        ObMimic.clearAllRuntimeOverrides();
        assertNull(ObMimic.getConfigurationProperty("com.solvadex.obmimic.test.property"));
    }

    @Test
    public void apiVersionIsDefaultAndOtherVersionNeedsProfessionalLicence() {
        assertEquals(ServletApiVersionEnum.SERVLET_3_1, ObMimic.getApiVersion(ApiEnum.SERVLET));
        ObMimic.setRuntimeOverride(SERVLET_VERSION, "2.5");
        try {
            ObMimic.getApiVersion(ApiEnum.SERVLET);
            fail();
        } catch (final UnlicensedProFeatureException expected) {
            assertTrue(expected.getMessage().contains("2.5"));
        }
        ConfigTestHelper.begin(ConfigTestHelper.licence("PROFESSIONAL", "NONE"));
        ObMimic.setRuntimeOverride(SERVLET_VERSION, "2.5");
        assertEquals(ServletApiVersionEnum.SERVLET_2_5, ObMimic.getApiVersion(ApiEnum.SERVLET));
        assertTrue(ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_2_4));
        assertTrue(!ObMimic.isServletApiVersionAtLeast(ServletApiVersionEnum.SERVLET_3_0));
    }

    @Test
    public void unrecognisedOrUnsupportedApiVersionIsInvalidConfiguration() {
        for (final String version : new String[] {"9.9", "2.0"}) {
            ObMimic.setRuntimeOverride(SERVLET_VERSION, version);
            try {
                ObMimic.getApiVersion(ApiEnum.SERVLET);
                fail(version);
            } catch (final InvalidConfigurationException expected) {
                assertTrue(expected.getMessage().contains(version));
            }
        }
    }

    @Test
    public void defaultSessionTimeoutReadsConfiguredValueAndRejectsNonNumber() {
        assertEquals(10, ObMimic.getDefaultSessionTimeout());
        ObMimic.setRuntimeOverride(SESSION_TIMEOUT, "25");
        assertEquals(25, ObMimic.getDefaultSessionTimeout());
        ObMimic.setRuntimeOverride(SESSION_TIMEOUT, "abc");
        try {
            ObMimic.getDefaultSessionTimeout();
            fail();
        } catch (final InvalidConfigurationException expected) {
            assertTrue(expected.getMessage().contains("abc"));
        }
    }

    @Test
    public void expiredProfessionalLicenceIsInvalid() {
        ConfigTestHelper.begin(ConfigTestHelper.licence("PROFESSIONAL", "2001-01-01"));
        try {
            ObMimic.isProLicensed();
            fail();
        } catch (final InvalidLicensingException expected) {
            // expected
        }
        ConfigTestHelper.begin(ConfigTestHelper.licence("PROFESSIONAL", "NONE"));
        assertTrue(ObMimic.isProLicensed() instanceof ProToken);
    }

    @Test
    public void shippedConfigurationIsRefusedByCertificateCheck() {
        ConfigTestHelper.unload();
        try {
            ObMimic.getVersionAndLicenceSummary();
            fail();
        } catch (final InvalidConfigurationException expected) {
            final ResourceBundleMessagesWrapper messages =
                    ResourceBundleMessagesWrapper.getDefaultInstanceForClass(ObMimic.class);
            assertEquals(messages.getMessage("CERTIFICATE_NOT_FOUND",
                    messages.getMessage("VERSION_PROPERTIES_CAPTION")), expected.getMessage());
        } finally {
            ConfigTestHelper.begin();
        }
    }

}
