package com.solvadex.obmimic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.history.ObjectHistory;
import com.solvadex.obcommon.history.RecordedCall;
import com.solvadex.obcommon.lang.MethodInvocationListener;
import com.solvadex.obcommon.lang.MethodInvokedEvent;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityException;
import com.solvadex.obmimic.config.ConfigTestHelper;
import com.solvadex.obmimic.config.UnlicensedProFeatureException;
import com.solvadex.obmimic.mimic.servlet.ServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletRequestMimic;
import com.solvadex.obmimic.mimic.servlet.http.HttpServletResponseMimic;
import com.solvadex.obmimic.state.servlet.http.HttpServletRequestState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The services that the {@link Mimic} interface offers on every mimic: naming, state copying and
 * equality, and the Professional history and listeners.
 */
public class MimicCoreServicesTest {

    @Before
    public void setUp() {
        // Community licence by default. The Professional test begins its own configuration.
        ConfigTestHelper.begin();
    }

    @After
    public void tearDown() {
        ConfigTestHelper.begin();
    }

    @Test
    public void mimicNameIsShownByToStringAndBlankNamesAreDropped() {
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        assertNull(request.getMimicName());
        final String basic = request.toStringWithMimicName();
        // With no name, toString gives the same text as toStringWithMimicName.
        assertEquals(basic, request.toString());

        request.setMimicName("login request");
        assertEquals("login request", request.getMimicName());
        // The name is appended to the unnamed form as ":name=" followed by the name.
        assertEquals(basic + ":name=login request", request.toStringWithMimicName());
        assertEquals(request.toStringWithMimicName(), request.toString());

        // A blank name counts as no name: it reads back as null and is dropped from toString.
        request.setMimicName("  ");
        assertNull(request.getMimicName());
        assertEquals(basic, request.toString());
    }

    @Test
    public void copyFromMakesStatesOfOneTypeEqualAndRefusesAnotherType() {
        final HttpServletRequestMimic first = new HttpServletRequestMimic();
        final HttpServletRequestMimic second = new HttpServletRequestMimic();
        final HttpServletRequestState firstState = first.getMimicState();
        final HttpServletRequestState secondState = second.getMimicState();
        // Two fresh mimics start with equal states and equal hash codes.
        assertEquals(firstState, secondState);
        assertEquals(firstState.hashCode(), secondState.hashCode());

        firstState.getRequestParameters().set("user", "alice");
        assertFalse(firstState.equals(secondState));

        // The copy includes the request parameters, so equality and the hash code are restored.
        secondState.copyFrom(firstState);
        assertEquals(firstState, secondState);
        assertEquals(firstState.hashCode(), secondState.hashCode());

        // Equality needs exactly the same class; copyFrom needs an instance of this state's class.
        final ServletRequestMimic plainRequest = new ServletRequestMimic();
        assertFalse(plainRequest.getMimicState().equals(firstState));
        try {
            secondState.copyFrom(plainRequest.getMimicState());
            fail("copied a ServletRequestState into an HttpServletRequestState");
        } catch (final ClassCastException expected) {
            // Expected.
        }
        // A state of an unrelated type, such as a response, is refused in the same way.
        try {
            secondState.copyFrom(new HttpServletResponseMimic().getMimicState());
            fail("copied a response state into a request state");
        } catch (final ClassCastException expected) {
            // Expected.
        }
        // The refused copies left the state unchanged, and the mimic answers from the parameter
        // copied earlier.
        assertEquals(firstState, secondState);
        assertEquals("alice", second.getParameter("user"));
    }

    @Test
    public void historyAndListenersAreRefusedUnderTheCommunityLicence() {
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        try {
            request.getMimicHistory();
            fail("history given under the Community licence");
        } catch (final UnlicensedProFeatureException expected) {
            // Expected.
        }
        try {
            request.getMimicListeners();
            fail("listeners given under the Community licence");
        } catch (final UnlicensedProFeatureException expected) {
            // Expected.
        }
    }

    @Test
    public void historyRecordsAndListenersHearEachCallUnderAProfessionalLicence() {
        // History and listeners need a Professional licence.
        ConfigTestHelper.begin(ConfigTestHelper.licence("PROFESSIONAL", "NONE"));
        final HttpServletRequestMimic request = new HttpServletRequestMimic();
        // The parameter is set directly on the state, so no listener event is expected for it.
        request.getMimicState().getRequestParameters().set("user", "alice");
        final List<MethodInvokedEvent> events = new ArrayList<MethodInvokedEvent>();
        request.getMimicListeners().add(new MethodInvocationListener() {
            public void methodInvoked(final MethodInvokedEvent event) {
                events.add(event);
            }
        });
        final ObjectHistory history = request.getMimicHistory();

        // Recording starts stopped: this call is heard but not recorded.
        request.getMethod();
        assertTrue(history.getRecordedCalls().isEmpty());

        history.startRecording();
        assertEquals("alice", request.getParameter("user"));
        try {
            // A null parameter name is an API ambiguity, and its default handling throws.
            request.getParameter(null);
            fail("null parameter name accepted");
        } catch (final ApiAmbiguityException expected) {
            // Expected: the default handling of the ambiguity.
        }

        // Only the three servlet API calls are heard. Listeners hear each call whether or not
        // recording has started, but do not hear the state, listener and history calls.
        assertEquals(3, events.size());
        assertSame(request, events.get(0).getSource());
        assertEquals("getMethod", events.get(0).getMethodInvocationDetails().getMethod().getName());
        assertEquals("user", events.get(1).getMethodInvocationDetails().getArgument(0));
        assertNull(events.get(2).getMethodInvocationDetails().getArgument(0));

        final List<RecordedCall> calls = history.getRecordedCalls();
        // Only the two calls made after recording started are recorded.
        assertEquals(2, calls.size());
        assertEquals("getParameter", calls.get(0).getMethod().getName());
        assertEquals(Boolean.TRUE, calls.get(0).isResultSuccessful());
        assertEquals("alice", calls.get(0).getEncodedReturnValue());
        // A call that threw is still recorded: its result is marked unsuccessful and its exception
        // is kept.
        assertEquals(Boolean.FALSE, calls.get(1).isResultSuccessful());
        assertTrue(calls.get(1).getThrownException() instanceof ApiAmbiguityException);
    }

}
