/*
 * Implements the servlet HttpSession interface on top of a separate state object, so that each
 * call reads or changes that state and fires the listener callbacks a container would. Every
 * HttpSession method first calls ensureSessionCreated, which creates the session through a manager
 * while its status is still NOT_YET_CREATED. Most methods then call checkSessionNotInvalidated,
 * which throws IllegalStateException once invalidate has set the INVALIDATED status. A PASSIVATED
 * status, or a null, empty or blank argument, goes through an ambiguity evaluation, and an
 * IGNORE_CALL result makes the call return a neutral value instead of acting. The attribute
 * mutators change the shared Attributes object under a lock on it and notify binding and attribute
 * listeners afterwards through the protected notify helpers.
 */
package com.solvadex.obmimic.body.servlet.http;

import com.solvadex.obcommon.core.EmptyStringArgumentException;
import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.ResourceBundleMessagesWrapper;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.StringUtilities;
import com.solvadex.obcommon.util.EmptyEnumeration;
import com.solvadex.obmimic.ambiguity.ApiAmbiguity;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityOptionEnum;
import com.solvadex.obmimic.ambiguity.ApiAmbiguityUtilities;
import com.solvadex.obmimic.ambiguity.NullArgumentAmbiguity;
import com.solvadex.obmimic.ambiguity.ObjectLifecycleAmbiguity;
import com.solvadex.obmimic.annotation.Since;
import com.solvadex.obmimic.api.ApiEnum;
import com.solvadex.obmimic.api.ServletApiVersionEnum;
import com.solvadex.obmimic.config.ObMimic;
import com.solvadex.obmimic.core.AbstractMimicBody;
import com.solvadex.obmimic.lifecycle.servlet.http.HttpSessionMimicManager;
import com.solvadex.obmimic.mimic.servlet.http.HttpSessionMimic;
import com.solvadex.obmimic.state.servlet.http.HttpSessionState;
import com.solvadex.obmimic.substate.servlet.Attributes;
import com.solvadex.obmimic.substate.servlet.ServletContainerBehaviour;
import com.solvadex.obmimic.support.servlet.ServletContextUtilities;
import com.solvadex.obmimic.support.servlet.http.HttpSessionStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * A
 * <a target="_blank" href="{@docRoot}/com/solvadex/obmimic/mimic/servlet/http/HttpSessionMimic.html"><code>HttpSessionMimic</code></a><!-- -->'s
 * body implementation with which an ObjectMimic {@link HttpSession}
 * implementation is generated.
 *
 */
public class HttpSessionBody
    extends AbstractMimicBody<HttpSessionMimic, HttpSessionState>
    implements HttpSession
{

    /**
     * Message bundle for this class; checkSessionNotInvalidated reads the
     * METHOD_NOT_ALLOWED_FOR_INVALIDATED_HTTPSESSION text from it when building its
     * IllegalStateException.
     */
    private static final ResourceBundleMessagesWrapper MESSAGES =
        ResourceBundleMessagesWrapper.getDefaultInstanceForClass(
            HttpSessionBody.class);

    /**
     * Constructs a new body object using the specified
     * <a target="_blank" href="{@docRoot}/com/solvadex/obmimic/mimic/servlet/http/HttpSessionMimic.html"><code>HttpSessionMimic</code></a>
     * object to host the body object.
     *
     * <p>A new 
     * <a target="_blank" href="{@docRoot}/com/solvadex/obmimic/state/servlet/http/HttpSessionState.html"><code>HttpSessionState</code></a><!-- -->
     * object is constructed and used as the backing state object for the body
     * object.</p>
     *
     * @param owningMimic the ObjectMimic {@link HttpSessionMimic} object
     *     hosting the body object.
     */
    public HttpSessionBody(HttpSessionMimic owningMimic)
    {
        super(owningMimic, new HttpSessionState());

    }

    // Uses the given state object as the backing state.
    protected HttpSessionBody(
        HttpSessionMimic owningMimic,
        HttpSessionState mimicState)
    {
        super(owningMimic, mimicState);

    }

    /**
     * Returns the stored creation time converted with getTime(); on an invalidated session the
     * call throws before the passivation test is reached.
     */
    public long getCreationTime()
    {
        // Runs before the invalidation check, so a first call on a NOT_YET_CREATED session creates
        // it before anything else is tested; the same order holds in every method below.
        this.ensureSessionCreated();

        this.checkSessionNotInvalidated("getCreationTime");

        // The lifecycle ambiguity is evaluated only for a passivated session; only an IGNORE_CALL
        // result short-circuits, and any other result falls through to the normal return.
        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getCreationTime",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            // Zero is the neutral result when the call is ignored on a passivated session.
            return 0;
        }

        return this.getMimicState().getCreationTime().getTime();

    }

    /**
     * From Servlet 2.5 the id is still returned after invalidate, because the version test below
     * skips the invalidation check.
     */
    public String getId()
    {
        this.ensureSessionCreated();

        if(!(ObMimic.isServletApiVersionAtLeast(
                ServletApiVersionEnum.SERVLET_2_5)))
        {
            // Before Servlet 2.5, getId() is not allowed on an invalidated
            // session.
            this.checkSessionNotInvalidated("getId");

        }

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getId",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            // An ignored call on a passivated session yields the empty string rather than null.
            return "";
        }

        return this.getMimicState().getSessionId();

    }

    /**
     * Two separate lifecycle ambiguities can cut this call short, one for a passivated session and
     * one for a session no client has joined; each allows only IGNORE_CALL or IGNORE_AMBIGUITY,
     * and with IGNORE_AMBIGUITY the call goes on towards the stored last request time.
     */
    public long getLastAccessedTime()
    {
        ensureSessionCreated();

        this.checkSessionNotInvalidated("getLastAccessedTime");

        // One empty parameter array serves both ambiguity identities below, since the method takes
        // no arguments.
        final Class<?>[] emptyParameterTypes = new Class<?>[] {};

        // The passivation test comes first, so a passivated session whose client never joined can
        // go through two evaluations when the first one does not return IGNORE_CALL.
        if (this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
        {
            final ApiAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();

            // The trailing 1 here and 2 in the second check give the two evaluations in this
            // method different identity arguments.
            ambiguity.setIdentity(HttpSession.class, "getLastAccessedTime", emptyParameterTypes, 1);
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return 0;
            }
        }

        // When hasClientJoined is false, an IGNORE_CALL result returns 0 instead of reading
        // getLastClientRequestTime; the same flag decides isNew.
        if (!this.getMimicState().hasClientJoined())
        {
            final ApiAmbiguity ambiguity =
                new ObjectLifecycleAmbiguity();

            ambiguity.setIdentity(HttpSession.class, "getLastAccessedTime", emptyParameterTypes, 2);
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return 0;
            }
        }

        // Reached only when neither evaluation returned IGNORE_CALL.
        return this.getMimicState().getLastClientRequestTime().getTime();

    }

    @Since(api=ApiEnum.SERVLET, since="2.3")
    public ServletContext getServletContext()
    {
        // No checkSessionNotInvalidated call is made here, so after invalidate this still returns
        // the stored context.
        this.ensureSessionCreated();

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getServletContext",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            // null is the neutral result for an ignored call on a passivated session.
            return null;
        }

        return this.getMimicState().getServletContext();

    }

    public void setMaxInactiveInterval(int interval)
    {
        ensureSessionCreated();

        // Gives both ambiguity evaluations below the identity setMaxInactiveInterval(int).
        final Class<?>[] parameterTypes = new Class<?>[] {int.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "setMaxInactiveInterval",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        // Only exactly zero is treated as a questionable argument; negative and positive values go
        // straight to the state, e.g. -1 and 1800 are both stored unchanged.
        if (interval == 0)
        {
            // If this evaluation does not return IGNORE_CALL, the zero is stored like any other
            // value.
            if (ApiAmbiguityUtilities.evaluateInvalidArgumentValueAmbiguity(
                HttpSession.class,
                "setMaxInactiveInterval",
                parameterTypes,
                interval)
                == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return;
            }
        }

        this.getMimicState().setMaxInactiveInterval(interval);

    }

    public int getMaxInactiveInterval()
    {
        this.ensureSessionCreated();

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getMaxInactiveInterval",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return 0;
        }

        final Integer maxInactiveInterval =
            this.getMimicState().getMaxInactiveInterval();

        // A null stored interval is treated as unset and the state's default is reported instead;
        // e.g. with nothing stored and a default of 1800 this returns 1800, while a stored 600
        // returns 600.
        if (maxInactiveInterval == null)
        {
            return this.getMimicState().getDefaultMaxInactiveInterval();
        }
        else
        {
            return maxInactiveInterval.intValue();
        }
    }

    @com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.1")
    public HttpSessionContext getSessionContext()
    {
        this.ensureSessionCreated();

        // As with getServletContext there is no invalidation check; an ignored call on a
        // passivated session returns null.
        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getSessionContext",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return null;
        }

        return this.getMimicState().getSessionContext();

    }

    public Object getAttribute(String name)
    {
        ensureSessionCreated();

        this.checkSessionNotInvalidated("getAttribute");

        // Shared by the lifecycle and string-argument evaluations so both identify the call as
        // getAttribute(String).
        final Class<?>[] parameterTypes = new Class<?>[] {String.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getAttribute",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return null;
        }

        // A non-null result marks a problem name; it is then given this method's identity and its
        // allowed results before being evaluated.
        ApiAmbiguity ambiguity =
            ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

        if (ambiguity != null)
        {
            ambiguity.setIdentity(HttpSession.class, "getAttribute", parameterTypes);
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            // With IGNORE_AMBIGUITY the lookup goes ahead with the name exactly as given.
            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return null;
            }
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        Object attributeValue = null;

        // contains and get run under the same lock that setAttribute, putValue, removeAttribute
        // and removeValue take, so a concurrent removal cannot fall between them; a name that is
        // not present leaves the result null.
        synchronized(attributes)
        {
            if (attributes.contains(name))
            {
                attributeValue = attributes.get(name);
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);

        }

        return attributeValue;

    }

    @com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.2")
    public Object getValue(String name)
    {
        // Same steps as getAttribute, differing only in the method name used for the invalidation
        // check and the ambiguity identities.
        ensureSessionCreated();

        this.checkSessionNotInvalidated("getValue");

        final Class<?>[] parameterTypes = new Class<?>[] {String.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getValue",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return null;
        }

        ApiAmbiguity ambiguity =
            ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

        if (ambiguity != null)
        {
            ambiguity.setIdentity(HttpSession.class, "getValue", parameterTypes);
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return null;
            }
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        Object attributeValue = null;

        synchronized(attributes)
        {
            if (attributes.contains(name))
            {
                attributeValue = attributes.get(name);
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);

        }

        return attributeValue;

    }

    public Enumeration<String> getAttributeNames()
    {
        this.ensureSessionCreated();

        this.checkSessionNotInvalidated("getAttributeNames");

        // The container behaviour comes from the session's servlet context; when there is none,
        // the flag below is false and an empty session yields an empty enumeration.
        final ServletContainerBehaviour behaviour =
            ServletContextUtilities.getBehaviour(
                this.getMimicState().getServletContext());

        // When true, an empty attribute set is reported as null rather than as an empty
        // enumeration, both here and for an ignored call on a passivated session.
        final boolean getHttpSessionAttributeNamesNullIfEmpty =
            ((behaviour != null)
                && behaviour.getHttpSessionAttributeNamesNullIfEmpty());

        if (this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
        {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getAttributeNames",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                if (getHttpSessionAttributeNamesNullIfEmpty)
                {
                    return null;
                }
                else
                {
                    return new EmptyEnumeration<String>();

                }
            }
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        Enumeration<String> attributeNames = null;

        synchronized(attributes)
        {
            Set<String> names = attributes.getNames();

            // Example: with no attributes and the flag set, the result stays null; with no
            // attributes and the flag clear, or with any attribute present, the names are
            // enumerated.
            if (!names.isEmpty() || !getHttpSessionAttributeNamesNullIfEmpty)
            {
                attributeNames = Collections.enumeration(names);
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);

        }

        return attributeNames;

    }

    @com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.2")
    public String[] getValueNames()
    {
        this.ensureSessionCreated();

        this.checkSessionNotInvalidated("getValueNames");

        final ServletContainerBehaviour behaviour =
            ServletContextUtilities.getBehaviour(
                this.getMimicState().getServletContext());

        // Uses its own behaviour flag, separate from the one read by getAttributeNames, so the two
        // methods can answer differently for an empty session.
        final boolean getHttpSessionValueNamesNullIfEmpty =
            ((behaviour != null)
                && behaviour.getHttpSessionValueNamesNullIfEmpty());

        if (this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
        {
            if (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "getValueNames",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                if (getHttpSessionValueNamesNullIfEmpty)
                {
                    return null;
                }
                else
                {
                    return new String[] {};

                }
            }
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        String[] attributeNames = null;

        synchronized(attributes)
        {
            Set<String> names = attributes.getNames();

            if (!names.isEmpty() || !getHttpSessionValueNamesNullIfEmpty)
            {
                // Sizing the array to names.size() inside the lock lets toArray fill it exactly;
                // e.g. three names give a three-element array.
                attributeNames = names.toArray(
                    new String[names.size()]);
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);

        }

        return attributeNames;

    }

    public void setAttribute(String name, Object value)
    {
        ensureSessionCreated();

        this.checkSessionNotInvalidated("setAttribute");

        final Class<?>[] parameterTypes =
            new Class<?>[] {String.class, Object.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "setAttribute",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        // A null name is handled before any length test, which would otherwise throw
        // NullPointerException on name.length().
        if (name == null)
        {
            NullArgumentAmbiguity ambiguity =
                new NullArgumentAmbiguity();

            ambiguity.setIdentity(HttpSession.class, "setAttribute", parameterTypes);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL);
            // Only IGNORE_CALL is allowed, and the return below runs whatever evaluate yields, so
            // a null name never reaches the attributes.
            ambiguity.evaluate();

            return;
        }

        // An empty name goes to the empty-string ambiguity; if that does not return IGNORE_CALL,
        // the empty name is stored like any other.
        if ((name.length() < 1)
            &&
            (ApiAmbiguityUtilities.evaluateEmptyStringArgumentAmbiguity(
                HttpSession.class,
                "setAttribute",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        // The length test keeps empty names out of this branch, so only non-empty names that
        // isEmptyOrBlank still accepts reach the blank-string ambiguity, and an empty name is
        // never evaluated twice.
        if ((name.length() > 0)
            &&
            StringUtilities.isEmptyOrBlank(name)
            &&
            (ApiAmbiguityUtilities.evaluateBlankStringArgumentAmbiguity(
                HttpSession.class,
                "setAttribute",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        boolean attributeNameAlreadyUsed = false;

        Object previousValue = null;

        synchronized (attributes)
        {
            // Whether the name was present, not the value returned by get, decides later between a
            // replace and an add.
            attributeNameAlreadyUsed = attributes.contains(name);

            previousValue = attributes.get(name);

            // A null value acts as a removal, as in removeAttribute; setting null under a name
            // that is not in use changes nothing and notifies no one.
            if (value == null)
            {
                attributes.remove(name);
            }
            else
            {
                attributes.set(name, value);
            }

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);

        }

        if (value == null)
        {
            if (attributeNameAlreadyUsed)
            {
                this.notifyAttributeRemoved(name, previousValue);
            }
        }
        else
        {
            // Object identity, not equals, decides the change: storing the same object again under
            // the same name gives false, while a distinct but equal object gives true.
            final boolean valueChanged =
                !(
                    attributeNameAlreadyUsed
                    &&
                    (value == previousValue)
                );

            final ServletContainerBehaviour behaviour =
                ServletContextUtilities.getBehaviour(
                    this.getMimicState().getServletContext());

            // Without a container behaviour the flag is false, so re-setting the identical object
            // fires no notification at all.
            final boolean notifyAttributeListenersIfUnchanged =
                ((behaviour != null)
                    && behaviour.getNotifyAttributeListenersIfUnchanged());

            // For a changed value, or when the container behaviour asks for notification of
            // unchanged values, a replace first fires the replaced notification for the old value
            // and then binds the new one, while a new name fires the added notification. The new
            // value therefore gets valueBound even on a replace.
            if (valueChanged || notifyAttributeListenersIfUnchanged)
            {
                if (attributeNameAlreadyUsed)
                {
                    this.notifyAttributeReplaced(name, previousValue);
                    this.notifyValueBound(name, value);
                }
                else
                {
                    this.notifyAttributeAdded(name, value);
                }
            }
        }
    }

    @com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.2")
    public void putValue(String name, Object value)
    {
        ensureSessionCreated();

        this.checkSessionNotInvalidated("putValue");

        final Class<?>[] parameterTypes =
            new Class<?>[] {String.class, Object.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "putValue",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        if (name == null)
        {
            NullArgumentAmbiguity ambiguity =
                new NullArgumentAmbiguity();

            // The 1 marks the check on the name; the null-value check below uses 2 with the same
            // parameter types.
            ambiguity.setIdentity(HttpSession.class, "putValue", parameterTypes, 1);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL);
            ambiguity.evaluate();

            return;
        }

        if ((name.length() < 1)
            &&
            (ApiAmbiguityUtilities.evaluateEmptyStringArgumentAmbiguity(
                HttpSession.class,
                "putValue",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        if ((name.length() > 0)
            &&
            StringUtilities.isEmptyOrBlank(name)
            &&
            (ApiAmbiguityUtilities.evaluateBlankStringArgumentAmbiguity(
                HttpSession.class,
                "putValue",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }
        
        // Unlike setAttribute, a null value is not a removal here: it goes to a null-argument
        // ambiguity and the call returns without changing the attributes.
        if (value == null)
        {
            NullArgumentAmbiguity ambiguity =
                new NullArgumentAmbiguity();

            ambiguity.setIdentity(HttpSession.class, "putValue", parameterTypes, 2);
            ambiguity.setAllowedResults(ApiAmbiguityOptionEnum.IGNORE_CALL);
            ambiguity.evaluate();

            return;
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        boolean attributeNameAlreadyUsed = false;

        Object previousValue = null;

        final boolean valueChanged;

        synchronized (attributes)
        {
            attributeNameAlreadyUsed = attributes.contains(name);

            previousValue = attributes.get(name);

            attributes.set(name, value);

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);

            // Computed inside the lock; as in setAttribute, identity of the stored object decides
            // whether a change is reported.
            valueChanged =
                !(
                    attributeNameAlreadyUsed
                    &&
                    (value == previousValue)
                );
        }

        final ServletContainerBehaviour behaviour =
            ServletContextUtilities.getBehaviour(
                this.getMimicState().getServletContext());

        final boolean notifyAttributeListenersIfUnchanged =
            ((behaviour != null)
                && behaviour.getNotifyAttributeListenersIfUnchanged());

        // Same notification order as setAttribute: attributeReplaced with the old value and then
        // valueBound on the new one, or attributeAdded for a name that was not in use.
        if (valueChanged || notifyAttributeListenersIfUnchanged)
        {
            if (attributeNameAlreadyUsed)
            {
                this.notifyAttributeReplaced(name, previousValue);
                this.notifyValueBound(name, value);
            }
            else
            {
                this.notifyAttributeAdded(name, value);
            }
        }
    }

    public void removeAttribute(String name)
    {
        ensureSessionCreated();

        this.checkSessionNotInvalidated("removeAttribute");

        final Class<?>[] parameterTypes = new Class<?>[] {String.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "removeAttribute",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        ApiAmbiguity ambiguity =
            ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

        if (ambiguity != null)
        {
            ambiguity.setIdentity(HttpSession.class, "removeAttribute", parameterTypes);
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return;
            }
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        boolean attributeNameAlreadyUsed = false;

        Object previousValue = null;

        synchronized (attributes)
        {
            attributeNameAlreadyUsed = attributes.contains(name);

            previousValue = attributes.get(name);

            attributes.remove(name);

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }

        // Removing a name that was not set fires neither valueUnbound nor attributeRemoved.
        if (attributeNameAlreadyUsed)
        {
            this.notifyAttributeRemoved(name, previousValue);
        }
    }

    @com.solvadex.obmimic.annotation.Deprecated(api=ApiEnum.SERVLET, since="2.2")
    public void removeValue(String name)
    {
        // Same steps as removeAttribute, differing only in the method name used for the
        // invalidation check and the ambiguity identities.
        ensureSessionCreated();

        this.checkSessionNotInvalidated("removeValue");

        final Class<?>[] parameterTypes = new Class<?>[] {String.class};

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "removeValue",
                parameterTypes)
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        ApiAmbiguity ambiguity =
            ApiAmbiguityUtilities.getNullEmptyOrBlankStringAmbiguity(name);

        if (ambiguity != null)
        {
            ambiguity.setIdentity(HttpSession.class, "removeValue", parameterTypes);
            ambiguity.setAllowedResults(
                ApiAmbiguityOptionEnum.IGNORE_CALL,
                ApiAmbiguityOptionEnum.IGNORE_AMBIGUITY);

            if (ambiguity.evaluate() == ApiAmbiguityOptionEnum.IGNORE_CALL)
            {
                return;
            }
        }

        final Attributes attributes =
            this.getMimicState().getAttributes();

        boolean attributeNameAlreadyUsed = false;

        Object previousValue = null;

        synchronized (attributes)
        {
            attributeNameAlreadyUsed = attributes.contains(name);

            previousValue = attributes.get(name);

            attributes.remove(name);

            TestUtilities.allowTestingOfExitDueToRuntimeException(0);
        }

        if (attributeNameAlreadyUsed)
        {
            this.notifyAttributeRemoved(name, previousValue);
        }
    }

    public void invalidate()
    {
        this.ensureSessionCreated();

        // A second call to invalidate throws IllegalStateException here, since this check then
        // sees the INVALIDATED status.
        this.checkSessionNotInvalidated("invalidate");

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "invalidate",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return;
        }

        // Session listeners are notified in reverse order.
        final List<HttpSessionListener> listeners =
            this.getMimicState().getAllSessionListeners();

        // Reversing a copy leaves the state's list untouched; listeners registered as A, B, C are
        // told in the order C, B, A.
        final List<HttpSessionListener> sessionDestroyedListeners =
            new ArrayList<HttpSessionListener>(listeners);

        Collections.reverse(sessionDestroyedListeners);

        // From Servlet 2.4, sessionDestroyed() is fired before the session
        // is invalidated.
        if (ObMimic.isServletApiVersionAtLeast(
            ServletApiVersionEnum.SERVLET_2_4))
        {
            for (HttpSessionListener listener : sessionDestroyedListeners)
            {
                // Each listener gets its own event whose source is the owning mimic rather than
                // this body.
                listener.sessionDestroyed(
                    new HttpSessionEvent(this.getOwningMimic()));

            }
        }

        // Set the status first so that listeners notified of attribute
        // removal see the session as invalidated.
        this.getMimicState().setStatus(HttpSessionStatusEnum.INVALIDATED);

        // Remove all attributes and notify attributeRemoved() listeners.
        final Attributes attributes =
            this.getMimicState().getAttributes();

        // Unlike the other mutators, this loop takes no lock on the attributes; each name is
        // removed and then its valueUnbound and attributeRemoved notifications fire before the
        // next name.
        for (String attributeName : attributes.getNames())
        {
            Object attributeValue = attributes.get(attributeName);

            attributes.remove(attributeName);

            this.notifyAttributeRemoved(attributeName, attributeValue);

        }

        // Before Servlet 2.4, sessionDestroyed() is fired after the
        // attributes have been removed.
        if (!(ObMimic.isServletApiVersionAtLeast(
            ServletApiVersionEnum.SERVLET_2_4)))
        {
            // Here each listener sees a session that is already invalidated and has no attributes
            // left.
            for (HttpSessionListener listener : sessionDestroyedListeners)
            {
                listener.sessionDestroyed(
                    new HttpSessionEvent(this.getOwningMimic()));

            }
        }

    }

    public boolean isNew()
    {
        this.ensureSessionCreated();

        this.checkSessionNotInvalidated("isNew");

        if ((this.getMimicState().getStatus() == HttpSessionStatusEnum.PASSIVATED)
            &&
            (ApiAmbiguityUtilities.evaluateObjectLifecycleAmbiguity(
                HttpSession.class,
                "isNew",
                new Class<?>[] {})
                    == ApiAmbiguityOptionEnum.IGNORE_CALL))
        {
            return false;
        }

        // The session counts as new exactly while no client has joined; the result turns false
        // once hasClientJoined returns true.
        return !(this.getMimicState().hasClientJoined());

    }

    protected void ensureSessionCreated()
    {
        // Only NOT_YET_CREATED triggers creation, so PASSIVATED and INVALIDATED sessions are left
        // as they are; a new manager is built around the owning mimic on each such call.
        if (this.getMimicState().getStatus() == HttpSessionStatusEnum.NOT_YET_CREATED)
        {
            // Create the session on first use.
            new HttpSessionMimicManager(
                    this.getOwningMimic())
                .createSession();

        }
    }

    protected void checkSessionNotInvalidated(String methodName)
    {
        // The method name is validated before the status, so a bad argument is reported as such
        // even on a live session; each failure is logged at FINE and then thrown.
        if (methodName == null)
        {
            final NullArgumentException exception = new NullArgumentException(
                "methodName");

            LoggingUtilities.logThrow(
                exception,
                Level.FINE);

            throw exception;
        }
        else if (StringUtilities.isEmptyOrBlank(methodName))
        {
            final EmptyStringArgumentException exception = new EmptyStringArgumentException(
                "methodName");

            LoggingUtilities.logThrow(
                exception,
                Level.FINE);

            throw exception;
        }

        if (this.getMimicState().getStatus() == HttpSessionStatusEnum.INVALIDATED)
        {
            // The message is built from the calling method's name and the mimic's display string,
            // e.g. it names getAttribute when that is called on an invalidated session.
            IllegalStateException exception = new IllegalStateException(
                MESSAGES.getMessage(
                    "METHOD_NOT_ALLOWED_FOR_INVALIDATED_HTTPSESSION",
                    methodName,
                    this.getOwningMimic().toStringWithMimicName()));

            LoggingUtilities.logThrow(
                exception,
                Level.FINE);

            throw exception;
        }
    }

    protected void notifyAttributeRemoved(
        String attributeName,
        Object attributeValue)
    {
        // One event carrying the removed value serves both the value's own valueUnbound and every
        // attribute listener.
        final HttpSessionBindingEvent event = new HttpSessionBindingEvent(
            this.getOwningMimic(),
            attributeName,
            attributeValue);

        if (attributeValue instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener)attributeValue).valueUnbound(event);
        }

        // Attribute listeners run after valueUnbound; an exception thrown from any callback stops
        // the remaining listeners from being called.
        for (HttpSessionAttributeListener listener :
            this.getMimicState().getAllSessionAttributeListeners())
        {
            listener.attributeRemoved(event);

        }

    }

    /**
     * The event carries the value being replaced, so attributeReplaced listeners see the old
     * value, matching HttpSessionBindingEvent for a replace. Callers then bind the new value
     * without firing attributeAdded.
     */
    protected void notifyAttributeReplaced(
        String attributeName,
        Object attributeValue)
    {
        final HttpSessionBindingEvent event = new HttpSessionBindingEvent(
            this.getOwningMimic(),
            attributeName,
            attributeValue);

        // The previous value is unbound here, before the new value is bound.

        if (attributeValue instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener)attributeValue).valueUnbound(event);
        }

        // Attribute listeners are told after the old value's valueUnbound and before the caller's
        // notifyValueBound on the new value.
        for (HttpSessionAttributeListener listener :
            this.getMimicState().getAllSessionAttributeListeners())
        {
            listener.attributeReplaced(event);

        }

    }

    /**
     * Fires valueBound on the new value of a replaced attribute, if it is a binding listener.
     */
    private void notifyValueBound(String attributeName, Object attributeValue)
    {
        // A separate event is built because the replaced event carries the old value; a new value
        // that is not a binding listener gets no callback.
        if (attributeValue instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener)attributeValue).valueBound(
                new HttpSessionBindingEvent(this.getOwningMimic(), attributeName, attributeValue));
        }
    }

    protected void notifyAttributeAdded(
        String attributeName,
        Object attributeValue)
    {
        final HttpSessionBindingEvent event = new HttpSessionBindingEvent(
            this.getOwningMimic(),
            attributeName,
            attributeValue);

        // A new value that is a binding listener receives valueBound before any attribute listener
        // receives attributeAdded with the same event.
        if (attributeValue instanceof HttpSessionBindingListener)
        {
            ((HttpSessionBindingListener)attributeValue).valueBound(event);
        }

        for (HttpSessionAttributeListener listener :
            this.getMimicState().getAllSessionAttributeListeners())
        {
            listener.attributeAdded(event);

        }

    }

}
