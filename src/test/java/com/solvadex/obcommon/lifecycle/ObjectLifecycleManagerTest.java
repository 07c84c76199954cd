package com.solvadex.obcommon.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvadex.obcommon.core.NullArgumentException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests for {@link AbstractObjectLifecycleManager}, through a subclass that looks resources up in a map.
 */
public class ObjectLifecycleManagerTest {

    /** What the managed objects and the manager did, in order. */
    static final List<String> EVENTS = new ArrayList<String>();

    /**
     * The default resource names are the declaring class's canonical name, "/" and the field or
     * property name.
     */
    private static final String PREFIX = ObjectLifecycleManagerTest.class.getCanonicalName() + ".";

    /** A manager whose resources come from a map; a missing name is a NamingException. */
    static class Manager<T> extends AbstractObjectLifecycleManager<T> {
        final Map<String, Object> resources = new HashMap<String, Object>();
        Exception initializeFailure;
        Exception destroyFailure;
        boolean annotations = true;

        Manager(final T managedObject) {
            super(managedObject);
            // The explicitly named resource used by Base.db and by most of the declaration test
            // classes.
            resources.put("db", "DB");
            resources.put(PREFIX + "Base/greeting", "hello");
            // These keys use Sub because count and setSize are declared there, not in Base.
            resources.put(PREFIX + "Sub/count", Integer.valueOf(3));
            resources.put(PREFIX + "Sub/size", Integer.valueOf(5));
        }

        @Override
        protected Object obtainResourceForInjection(final String resourceName) throws NamingException {
            // A missing name throws a NamingException, which the injection failures must carry as
            // their cause.
            if (!resources.containsKey(resourceName)) {
                throw new NameNotFoundException(resourceName);
            }
            return resources.get(resourceName);
        }

        @Override
        protected void customInitialize(final Object... initializationArguments) throws Exception {
            EVENTS.add("customInitialize " + Arrays.asList(initializationArguments));
            // The event is recorded before the failure, so tests can see that the hook was
            // reached.
            if (initializeFailure != null) {
                throw initializeFailure;
            }
        }

        @Override
        protected void customDestroy() throws Exception {
            EVENTS.add("customDestroy");
            if (destroyFailure != null) {
                throw destroyFailure;
            }
        }

        @Override
        protected boolean areCommonAnnotationsSupported() {
            // Switches annotation processing on or off; it is set before initialize.
            return annotations;
        }
    }

    static class Base {
        @Resource(name = "db")
        Object db;

        @Resource
        void setGreeting(final String greeting) {
            // Casts to Sub to record count at this moment. db=DB shows Base's fields are injected
            // before Base's setters, and count=0 shows Sub's fields are not yet injected.
            EVENTS.add("setGreeting " + greeting + " db=" + db + " count=" + ((Sub) this).count);
        }

        @PostConstruct
        void baseInit() {
            EVENTS.add("baseInit");
        }

        /**
         * Declaring only unchecked throws is allowed, unlike the Exception or Throwable
         * declarations rejected below.
         */
        @PreDestroy
        public void baseDone() throws RuntimeException, Error {
            EVENTS.add("baseDone");
        }
    }

    static class Sub extends Base {
        /**
         * Private fields and methods must still be injected and called.
         */
        @Resource
        private int count;

        @Resource
        private void setSize(final Integer size) {
            EVENTS.add("setSize " + size + " count=" + count);
        }

        @PostConstruct
        private void subInit() {
            EVENTS.add("subInit");
        }

        @PreDestroy
        protected void subDone() {
            EVENTS.add("subDone");
        }
    }

    @Before
    public void setUp() {
        // EVENTS is static and shared by every managed class, so it must be cleared before each
        // test.
        EVENTS.clear();
    }

    /** The job: inject fields then setters, top class first, then PostConstruct; destroy in order. */
    @Test
    public void managesTheLifecycleInHierarchyOrder() throws Exception {
        final Sub sub = new Sub();
        final Manager<Sub> manager = new Manager<Sub>(sub);
        manager.initialize("arg");
        assertEquals("DB", sub.db);
        assertEquals(3, sub.count);
        manager.destroy();
        // Injection order is per class, fields then setters, Base before Sub. PostConstruct runs
        // Base first and customInitialize last. On destroy, customDestroy runs first and
        // PreDestroy also goes Base before Sub.
        assertEquals(Arrays.asList("setGreeting hello db=DB count=0", "setSize 5 count=3",
                "baseInit", "subInit", "customInitialize [arg]",
                "customDestroy", "baseDone", "subDone"), EVENTS);
    }

    /** Without common-annotation support only the custom hooks run. */
    @Test
    public void withoutAnnotationSupportOnlyCustomHooksRun() throws Exception {
        final Sub sub = new Sub();
        final Manager<Sub> manager = new Manager<Sub>(sub);
        manager.annotations = false;
        manager.initialize();
        manager.destroy();
        // Nothing is injected when annotations are off.
        assertNull(sub.db);
        assertEquals(Arrays.asList("customInitialize []", "customDestroy"), EVENTS);
    }

    /**
     * Requires the exact exception class, not a subclass, and a non-empty message. It returns the
     * exception so callers can check its cause.
     */
    private static LifecycleException initializeFails(final Object managed,
            final Class<? extends LifecycleException> expected) {
        try {
            new Manager<Object>(managed).initialize();
            fail(managed.getClass().getSimpleName());
        } catch (final LifecycleException e) {
            assertSame(managed.getClass().getSimpleName(), expected, e.getClass());
            assertTrue(e.getMessage() != null && e.getMessage().length() > 0);
            return e;
        }
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    private static LifecycleException destroyFails(final Object managed,
            final Class<? extends LifecycleException> expected) {
        try {
            new Manager<Object>(managed).destroy();
            fail(managed.getClass().getSimpleName());
        } catch (final LifecycleException e) {
            assertSame(managed.getClass().getSimpleName(), expected, e.getClass());
            assertTrue(e.getMessage() != null && e.getMessage().length() > 0);
            return e;
        }
        return null;
    }

    /**
     * Each class below breaks one rule: a static field, a final field, a static setter, a non-void
     * setter, or a setter without exactly one parameter.
     */
    static class StaticField { @Resource(name = "db") static Object x; }
    static class FinalField { @Resource(name = "db") final Object x = null; }
    static class StaticSetter { @Resource(name = "db") static void setX(final Object x) { } }
    static class NonVoidSetter { @Resource(name = "db") int setX(final Object x) { return 0; } }
    static class TwoArgSetter { @Resource(name = "db") void setX(final Object a, final Object b) { } }
    /** The valid field is left alone because the setter is checked before anything is injected. */
    static class NonSetter {
        @Resource(name = "db") Object db;
        /**
         * It takes one parameter but is not named like a setter.
         */
        @Resource(name = "db") void inject(final Object x) { }
    }

    /** Each illegal @Resource field or method is reported before any injection. */
    @Test
    public void rejectsIllegalResourceDeclarations() {
        initializeFails(new StaticField(), IllegalResourceInjectionFieldException.class);
        initializeFails(new FinalField(), IllegalResourceInjectionFieldException.class);
        initializeFails(new StaticSetter(), IllegalResourceInjectionMethodException.class);
        initializeFails(new NonVoidSetter(), IllegalResourceInjectionMethodException.class);
        initializeFails(new TwoArgSetter(), IllegalResourceInjectionMethodException.class);
        final NonSetter nonSetter = new NonSetter();
        initializeFails(nonSetter, IllegalResourceInjectionMethodException.class);
        // Declarations are checked before anything is injected, so the valid field stays null.
        assertNull(nonSetter.db);
        // The custom hook is never reached when a declaration is invalid.
        assertTrue(EVENTS.isEmpty());
    }

    static class AbsentField { @Resource(name = "absent") Object x; }
    /**
     * A value of the wrong type fails without a cause.
     */
    static class WrongTypeField { @Resource(name = "db") Integer x; }
    static class AbsentSetter { @Resource(name = "absent") void setX(final Object x) { } }
    static class WrongTypeSetter { @Resource(name = "db") void setX(final int x) { } }
    static class ThrowingSetter {
        /**
         * The cause is the setter's own exception, not a reflection wrapper.
         */
        @Resource(name = "db") void setX(final Object x) { throw new IllegalStateException(); }
    }

    /** A failed lookup, a value of the wrong type or a throwing setter fails the injection. */
    @Test
    public void reportsFailedInjection() {
        assertTrue(initializeFails(new AbsentField(), ResourceInjectionFailedException.class)
                .getCause() instanceof NamingException);
        assertNull(initializeFails(new WrongTypeField(), ResourceInjectionFailedException.class).getCause());
        assertTrue(initializeFails(new AbsentSetter(), ResourceInjectionFailedException.class)
                .getCause() instanceof NamingException);
        assertNull(initializeFails(new WrongTypeSetter(), ResourceInjectionFailedException.class).getCause());
        assertTrue(initializeFails(new ThrowingSetter(), ResourceInjectionFailedException.class)
                .getCause() instanceof IllegalStateException);
    }

    /**
     * Each class below breaks one rule: more than one callback, static, non-void, a parameter, or
     * declaring Throwable or a checked Exception.
     */
    static class TwoPostConstruct { @PostConstruct void a() { } @PostConstruct void b() { } }
    static class StaticPostConstruct { @PostConstruct static void a() { } }
    static class NonVoidPostConstruct { @PostConstruct int a() { return 0; } }
    static class ArgPostConstruct { @PostConstruct void a(final int x) { } }
    static class ThrowablePostConstruct { @PostConstruct void a() throws Throwable { } }
    static class CheckedPostConstruct { @PostConstruct void a() throws Exception { } }
    static class TwoPreDestroy { @PreDestroy void a() { } @PreDestroy void b() { } }
    static class StaticPreDestroy { @PreDestroy static void a() { } }
    static class NonVoidPreDestroy { @PreDestroy int a() { return 0; } }
    static class ArgPreDestroy { @PreDestroy void a(final int x) { } }
    static class ThrowablePreDestroy { @PreDestroy void a() throws Throwable { } }
    static class CheckedPreDestroy { @PreDestroy void a() throws Exception { } }

    /** Each illegal @PostConstruct or @PreDestroy method is reported before any is called. */
    @Test
    public void rejectsIllegalCallbackDeclarations() {
        final Class<IllegalPostConstructMethodException> pc = IllegalPostConstructMethodException.class;
        initializeFails(new TwoPostConstruct(), pc);
        initializeFails(new StaticPostConstruct(), pc);
        initializeFails(new NonVoidPostConstruct(), pc);
        initializeFails(new ArgPostConstruct(), pc);
        initializeFails(new ThrowablePostConstruct(), pc);
        initializeFails(new CheckedPostConstruct(), pc);
        final Class<IllegalPreDestroyMethodException> pd = IllegalPreDestroyMethodException.class;
        // PreDestroy declarations are checked by destroy itself, even without an earlier
        // initialize.
        destroyFails(new TwoPreDestroy(), pd);
        destroyFails(new StaticPreDestroy(), pd);
        destroyFails(new NonVoidPreDestroy(), pd);
        destroyFails(new ArgPreDestroy(), pd);
        destroyFails(new ThrowablePreDestroy(), pd);
        destroyFails(new CheckedPreDestroy(), pd);
    }

    static class FailingCallbacks {
        /**
         * Each callback's unchecked exception must become the cause of the lifecycle exception.
         */
        @PostConstruct void a() { throw new IllegalStateException("post"); }
        @PreDestroy void b() { throw new IllegalArgumentException("pre"); }
    }

    /** A throwing callback or custom hook is reported with its cause; destroy stops at the first. */
    @Test
    public void reportsFailingCallbacks() throws LifecycleException {
        assertTrue(initializeFails(new FailingCallbacks(), PostConstructMethodFailedException.class)
                .getCause() instanceof IllegalStateException);
        assertTrue(destroyFails(new FailingCallbacks(), PreDestroyMethodFailedException.class)
                .getCause() instanceof IllegalArgumentException);

        // The custom hooks run after the annotated methods, so this Sub gets through injection and
        // PostConstruct first.
        final Manager<Sub> manager = new Manager<Sub>(new Sub());
        manager.initializeFailure = new Exception("init");
        manager.destroyFailure = new Exception("destroy");
        try {
            manager.initialize();
            fail();
        } catch (final CustomInitializeFailedException e) {
            // The hook's exception is kept as the cause, as the same instance.
            assertSame(manager.initializeFailure, e.getCause());
        }
        // Cleared so that only destroy's events remain.
        EVENTS.clear();
        try {
            manager.destroy();
            fail();
        } catch (final CustomDestroyFailedException e) {
            assertSame(manager.destroyFailure, e.getCause());
        }
        // A failing customDestroy stops destroy before any PreDestroy method runs.
        assertEquals(Arrays.asList("customDestroy"), EVENTS);
    }

    /** A null object or argument array is an argument error. */
    @Test
    public void rejectsNullArguments() throws LifecycleException {
        try {
            // A null managed object is rejected in the constructor.
            new Manager<Object>(null);
            fail();
        } catch (final NullArgumentException expected) {
            // expected
        }
        try {
            // The cast passes a null array rather than an array holding one null.
            new Manager<Object>(new Object()).initialize((Object[]) null);
            fail();
        } catch (final NullArgumentException expected) {
            // expected
        }
    }
}
