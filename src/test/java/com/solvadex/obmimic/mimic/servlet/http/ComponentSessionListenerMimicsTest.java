package com.solvadex.obmimic.mimic.servlet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.junit.Before;
import org.junit.Test;

/**
 * The four HttpSession listener mimics record the events they are given, forward them to a chained
 * listener where their state has one, and refuse a null event.
 */
public class ComponentSessionListenerMimicsTest {

    /**
     * Events the chained listeners receive, in call order; the list is fresh for each test.
     */
    private final List<String> forwarded = new ArrayList<String>();
    private HttpSessionMimic session;

    @Before
    public void setUp() {
        ConfigTestHelper.begin();
        session = new HttpSessionMimic();
    }

    @Test
    public void sessionListenerRecordsAndForwardsEvents() {
        final HttpSessionListenerMimic listener = new HttpSessionListenerMimic();
        // The mimic records each event and then forwards it to this chained listener.
        listener.getMimicState().setChainedListener(new HttpSessionListener() {
            public void sessionCreated(final HttpSessionEvent se) {
                forwarded.add("created");
            }

            public void sessionDestroyed(final HttpSessionEvent se) {
                forwarded.add("destroyed");
            }
        });
        final HttpSessionEvent event = new HttpSessionEvent(session);

        listener.sessionCreated(event);
        // A created session has the status NORMAL until it is destroyed.
        assertEquals(HttpSessionStatusEnum.NORMAL, listener.getMimicState().getSessionStatus(session));
        listener.sessionDestroyed(event);

        // Counts are kept for each session.
        assertEquals(1, listener.getMimicState().getSessionCreatedCount(session));
        assertEquals(1, listener.getMimicState().getSessionDestroyedCount(session));
        assertEquals("[created, destroyed]", forwarded.toString());
    }

    @Test
    public void attributeListenerRecordsAndForwardsEvents() {
        final HttpSessionAttributeListenerMimic listener = new HttpSessionAttributeListenerMimic();
        listener.getMimicState().setChainedListener(new HttpSessionAttributeListener() {
            public void attributeAdded(final HttpSessionBindingEvent se) {
                forwarded.add("added " + se.getName());
            }

            public void attributeReplaced(final HttpSessionBindingEvent se) {
                forwarded.add("replaced " + se.getName());
            }

            public void attributeRemoved(final HttpSessionBindingEvent se) {
                forwarded.add("removed " + se.getName());
            }
        });

        listener.attributeAdded(new HttpSessionBindingEvent(session, "a", "1"));
        // The current attributes are tracked per session, keyed by name.
        assertEquals("1", listener.getMimicState().getCurrentAttributes(session).get("a"));
        listener.attributeRemoved(new HttpSessionBindingEvent(session, "a", "1"));
        assertFalse(listener.getMimicState().getCurrentAttributes(session).containsKey("a"));
        listener.attributeAdded(new HttpSessionBindingEvent(session, "b", "2"));
        listener.attributeReplaced(new HttpSessionBindingEvent(session, "b", "2"));

        // Events are forwarded in the order they were called, even a replace that keeps the same
        // value.
        assertEquals("[added a, removed a, added b, replaced b]", forwarded.toString());
    }

    @Test
    public void bindingAndActivationListenersRecordEvents() {
        final HttpSessionBindingListenerMimic binding = new HttpSessionBindingListenerMimic();
        // The bound value is the listener itself, as with a real object bound to a session.
        binding.valueBound(new HttpSessionBindingEvent(session, "me", binding));
        assertTrue(binding.getMimicState().isBindingPresent(session, "me"));
        binding.valueUnbound(new HttpSessionBindingEvent(session, "me", binding));
        assertFalse(binding.getMimicState().isBindingPresent(session, "me"));

        final HttpSessionActivationListenerMimic activation =
            new HttpSessionActivationListenerMimic();
        activation.sessionWillPassivate(new HttpSessionEvent(session));
        // Passivation sets the flag, and activation clears it again.
        assertTrue(activation.getMimicState().isSessionPassivated(session));
        activation.sessionDidActivate(new HttpSessionEvent(session));
        assertFalse(activation.getMimicState().isSessionPassivated(session));
        assertEquals(1, activation.getMimicState().getSessionDidActivateCount(session));
    }

    @Test
    public void nullEventsAreRefused() {
        final HttpSessionListenerMimic listener = new HttpSessionListenerMimic();
        final HttpSessionAttributeListenerMimic attributes = new HttpSessionAttributeListenerMimic();
        final HttpSessionBindingListenerMimic binding = new HttpSessionBindingListenerMimic();
        final HttpSessionActivationListenerMimic activation =
            new HttpSessionActivationListenerMimic();
        // Each call is its own lambda, so one refusal does not skip the rest; the index in the
        // failure message shows which call was accepted.
        final Runnable[] calls = {
            () -> listener.sessionCreated(null),
            () -> listener.sessionDestroyed(null),
            () -> attributes.attributeAdded(null),
            () -> attributes.attributeReplaced(null),
            () -> attributes.attributeRemoved(null),
            () -> binding.valueBound(null),
            () -> binding.valueUnbound(null),
            () -> activation.sessionWillPassivate(null),
            () -> activation.sessionDidActivate(null),
        };
        for (int i = 0; i < calls.length; i++) {
            try {
                calls[i].run();
                fail("call " + i + " should refuse a null event");
            } catch (final ApiAmbiguityException expected) {
                // The null-argument ambiguity throws by default.
            }
        }
    }
}
