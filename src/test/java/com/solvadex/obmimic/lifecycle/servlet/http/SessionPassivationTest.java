package com.solvadex.obmimic.lifecycle.servlet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionActivationListenerMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionMimic;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import org.junit.Before;
import org.junit.Test;

/**
 * Passivation and activation of a request's session through {@link HttpSessionMimicManager}.
 */
public class SessionPassivationTest {

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
    }

    @Test
    public void passivateAndActivateTellTheActivationListenerValues() {
        // The cast relies on the request mimic's session being an HttpSessionMimic, which the
        // manager and the state checks below need.
        final HttpSessionMimic session = (HttpSessionMimic) new HttpServletRequestMimic().getSession();
        final HttpSessionActivationListenerMimic listener = new HttpSessionActivationListenerMimic();
        session.setAttribute("first", listener);
        session.setAttribute("second", listener);
        // The manager acts on this one session, so both calls below change its status and tell the
        // listener bound in it.
        final HttpSessionMimicManager manager = new HttpSessionMimicManager(session);

        // Passivation sets the session's status to PASSIVATED and records it in the listener's
        // state, per session.
        manager.passivateSession();
        assertSame(HttpSessionStatusEnum.PASSIVATED, session.getMimicState().getStatus());
        assertTrue(listener.getMimicState().isSessionPassivated(session));
        // A value bound under two names is told once.
        assertEquals(1, listener.getMimicState().getSessionWillPassivateCount(session));

        // Activation returns the status to NORMAL, and the listener counts one activation even
        // though it is bound under two names.
        manager.activateSession();
        assertSame(HttpSessionStatusEnum.NORMAL, session.getMimicState().getStatus());
        assertFalse(listener.getMimicState().isSessionPassivated(session));
        assertEquals(1, listener.getMimicState().getSessionDidActivateCount(session));
        // The attribute stays bound through passivation and activation, and the same instance
        // comes back.
        assertSame(listener, session.getAttribute("first"));
    }
}
