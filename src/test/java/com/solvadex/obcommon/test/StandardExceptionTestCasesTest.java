package com.solvadex.obcommon.test;

import com.solvadex.obcommon.lifecycle.IllegalPostConstructMethodException;
import com.solvadex.obcommon.lifecycle.LifecycleException;
import com.solvadex.obcommon.security.FailedCertificateVerificationException;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Runs the {@link OpenBraceStandardCheckedExceptionTestCase} and {@link OpenBraceStandardUncheckedExceptionTestCase}
 * bases as a caller's test would, on exception classes of the project, and checks that the bases fail for exception
 * classes that break the standard constructor rules.
 */
public class StandardExceptionTestCasesTest extends TestCase {

    /** The checked base, as a caller would use it. */
    public static class CheckedCase extends OpenBraceStandardCheckedExceptionTestCase {
        public CheckedCase(final String name) {
            super(name);
        }

        @Override
        protected Class<? extends Exception> getExceptionClass() {
            return IllegalPostConstructMethodException.class;
        }
    }

    /** The unchecked base, as a caller would use it. */
    public static class UncheckedCase extends OpenBraceStandardUncheckedExceptionTestCase {
        public UncheckedCase(final String name) {
            super(name);
        }

        @Override
        protected Class<? extends Exception> getExceptionClass() {
            return FailedCertificateVerificationException.class;
        }
    }

    /** The common base with a family base class of the caller's choosing. */
    public static class FamilyCase extends OpenBraceStandardExceptionTestCase {
        private final Class<? extends Exception> exceptionClass;

        public FamilyCase(final String name, final Class<? extends Exception> exceptionClass) {
            super(name);
            this.exceptionClass = exceptionClass;
        }

        @Override
        protected Class<? extends Exception> getExceptionClass() {
            return exceptionClass;
        }

        @Override
        protected Class<? extends Exception> getRequiredBaseClass() {
            return LifecycleException.class;
        }
    }

    /** Has a fifth constructor. */
    public static class ExtraConstructorException extends LifecycleException {
        private static final long serialVersionUID = 1L;

        public ExtraConstructorException() {
            super();
        }

        public ExtraConstructorException(final String message) {
            super(message);
        }

        public ExtraConstructorException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public ExtraConstructorException(final Throwable cause) {
            super(cause == null ? null : cause.toString(), cause);
        }

        public ExtraConstructorException(final int code) {
            super(String.valueOf(code));
        }
    }

    /** Changes the message it is given, and takes its message from nowhere for a cause. */
    public static class AlteredMessageException extends LifecycleException {
        private static final long serialVersionUID = 1L;

        public AlteredMessageException() {
            super();
        }

        public AlteredMessageException(final String message) {
            super("[" + message + "]");
        }

        public AlteredMessageException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public AlteredMessageException(final Throwable cause) {
            super(null, cause);
        }
    }

    private static TestResult run(final Test test) {
        final TestResult result = new TestResult();
        test.run(result);
        return result;
    }

    private static void assertFails(final String testName, final TestCase test) {
        test.setName(testName);
        final TestResult result = run(test);
        assertEquals(testName, 1, result.failureCount());
        assertTrue(result.failures().nextElement().thrownException() instanceof AssertionFailedError);
    }

    public void testTheBasesPassForTheProjectsExceptionClasses() {
        final TestSuite suite = new TestSuite();
        suite.addTestSuite(CheckedCase.class);
        suite.addTestSuite(UncheckedCase.class);
        final TestResult result = run(suite);
        assertEquals(14, result.runCount());
        assertTrue(result.wasSuccessful());
    }

    public void testTheBasesFailForAnExceptionClassThatBreaksTheRules() {
        assertFails("testNumberOfConstructors", new FamilyCase(null, ExtraConstructorException.class));
        assertFails("testMessageOnlyConstructor", new FamilyCase(null, AlteredMessageException.class));
        assertFails("testCauseOnlyConstructor", new FamilyCase(null, AlteredMessageException.class));
        assertFails("testInheritanceHierarchy", new FamilyCase(null, LifecycleException.class));
        assertFails("testInheritanceHierarchy", new FamilyCase(null, FailedCertificateVerificationException.class));
        assertFails("testNoArgumentConstructor", new FamilyCase(null, null));
        assertFails("testIsChecked", new CheckedCase(null) {
            @Override
            protected Class<? extends Exception> getExceptionClass() {
                return FailedCertificateVerificationException.class;
            }
        });
        assertFails("testIsUnchecked", new UncheckedCase(null) {
            @Override
            protected Class<? extends Exception> getExceptionClass() {
                return IllegalPostConstructMethodException.class;
            }
        });
    }
}
