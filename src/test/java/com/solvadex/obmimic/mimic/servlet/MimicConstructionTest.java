package com.solvadex.obmimic.mimic.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;

import org.junit.Before;
import org.junit.Test;

/**
 * The start of every area: the main mimics construct and answer a call with their defaults.
 */
public class MimicConstructionTest {

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    @Test
    public void requestResponseAndContextMimicsAnswerWithDefaults() {
        // Each mimic is freshly built, so only defaults are seen: method GET and encoding
        // ISO-8859-1.
        assertEquals("GET", new HttpServletRequestMimic().getMethod());
        // getStatus is a Servlet 3.0 method that the response body reports as unsupported, by design.
        assertEquals("ISO-8859-1", new HttpServletResponseMimic().getCharacterEncoding());
        // Only presence is checked, so any server info passes.
        assertNotNull(new ServletContextMimic().getServerInfo());
    }

}
