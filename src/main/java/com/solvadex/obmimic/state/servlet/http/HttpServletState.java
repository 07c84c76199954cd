/*
 * Records what a mimic servlet has been through: a lifecycle status, a servlet-information string,
 * a last-modified time to report, and a count of calls to each HTTP handler. The *Called methods
 * update that record: initCalled zeroes the counts, each do*Called bumps one counter and sets
 * status NORMAL, and destroyCalled sets DESTROYED. copyFrom, internalEquals and hashCode each
 * cover every field, so a new field has to be added to all three. clear copies from a freshly
 * constructed instance, so the field initializers are the only place defaults are defined.
 */
package com.solvadex.obmimic.state.servlet.http;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.core.TestUtilities;
import com.solvadex.obcommon.lang.ClassUtilities;
import com.solvadex.obcommon.lang.ObjectUtilities;
import com.solvadex.obmimic.core.AbstractMimicState;
import com.solvadex.obmimic.core.MimicState;
import com.solvadex.obmimic.state.servlet.AbstractServletMimicState;
import com.solvadex.obmimic.support.servlet.ServletStatusEnum;

import java.util.logging.Level;

/**
 * The {@link MimicState} for <span class="emphasis">Object Brace</span> mimic
 * servlets.
 *
 * <p>All the methods of this class synchronize on the instance.</p>
 *
 */
public class HttpServletState extends AbstractServletMimicState {

    //
    // private data
    //
    private ServletStatusEnum status = ServletStatusEnum.NOT_YET_INITIALIZED;
    /**
     * setServletInformation stores whatever it is given, including null, so this empty default is
     * only the starting value.
     */
    private String servletInformation = "";
    /**
     * Starts at -1 and changes only through setRequestLastModifiedTime, which accepts any long
     * without checking it.
     */
    private long requestLastModifiedTime = -1;
    /**
     * Each counter holds the number of handler calls since construction or the latest initCalled;
     * increments are plain int additions with no overflow check.
     */
    private int doGetCount = 0;
    private int doHeadCount = 0;
    private int doPostCount = 0;
    private int doPutCount = 0;
    private int doDeleteCount = 0;
    private int doOptionsCount = 0;
    private int doTraceCount = 0;

    //
    // clear()
    //
    public synchronized void clear() {
        // Copying from a fresh instance resets the superclass state and every field here to their
        // defaults. Holding this lock first cannot deadlock with the copy's own locking, because
        // no other thread can reach the fresh instance.
        copyFrom(new HttpServletState());

        return;
    }

    //
    // copyFrom(MimicState)
    //
    @Override
    public void copyFrom(MimicState source) {
        // Self-copy is a no-op, so in that case nothing is validated or locked.
        if (source != this) {
            validateCopyFromArgument(source);
            // The argument has already been checked by validateCopyFromArgument before this cast.
            HttpServletState sourceState = ClassUtilities.castKnownInstance(
                    HttpServletState.class, source);
            AbstractMimicState[] orderedStates = sortIntoLockOrder(this,
                    sourceState);
                // Get two locks and perform the copy below, but avoid
                // deadlock by getting the locks in a known order.

            synchronized (orderedStates[0]) {
                // With both locks held, the source's synchronized getters re-enter a lock this
                // thread already owns, so the source cannot change part-way and the copy is a
                // consistent snapshot.
                synchronized (orderedStates[1]) {
                    super.copyFrom(source);
                    status = sourceState.getStatus();
                    servletInformation = sourceState.getServletInformation();
                    requestLastModifiedTime = sourceState
                            .getRequestLastModifiedTime();
                    doGetCount = sourceState.getDoGetCount();
                    doHeadCount = sourceState.getDoHeadCount();
                    doPostCount = sourceState.getDoPostCount();
                    doPutCount = sourceState.getDoPutCount();
                    doDeleteCount = sourceState.getDoDeleteCount();
                    doOptionsCount = sourceState.getDoOptionsCount();
                    doTraceCount = sourceState.getDoTraceCount();
                    TestUtilities.allowTestingOfExitDueToRuntimeException(0);
                }
            }
        }

        return;
    }

    //
    // internalEquals(Object)
    //
    @Override
    protected boolean internalEquals(Object another) {
        // The plain cast below depends on this validation having rejected arguments of another
        // type.
        validateInternalEqualsArgument(another);
        HttpServletState anotherState = (HttpServletState)another;

        AbstractMimicState[] orderedStates = sortIntoLockOrder(this,
                anotherState);
            // Get two locks and compare the states below, but avoid deadlock
            // by getting the locks in a known order.

        synchronized (orderedStates[0]) {
            synchronized (orderedStates[1]) {
                // Given that the ordered pair holds these same two objects, these blocks only
                // re-enter locks already held and add no new lock-order risk.
                synchronized (this) {
                    synchronized (anotherState) {
                        // Checks run in a fixed order (superclass state, status by identity,
                        // information text, last-modified time, then the seven counts), and the
                        // first mismatch returns false.
                        if (!super.internalEquals(another)) {
                            return false;
                        }
                        if (status != anotherState.status) {
                            return false;
                        }
                        if (!ObjectUtilities.equals(servletInformation,
                                anotherState.servletInformation)) {
                            return false;
                        }
                        if (requestLastModifiedTime !=
                                anotherState.requestLastModifiedTime) {
                            return false;
                        }
                        if (doGetCount != anotherState.doGetCount) {
                            return false;
                        }
                        if (doHeadCount != anotherState.doHeadCount) {
                            return false;
                        }
                        if (doPostCount != anotherState.doPostCount) {
                            return false;
                        }
                        if (doPutCount != anotherState.doPutCount) {
                            return false;
                        }
                        if (doDeleteCount != anotherState.doDeleteCount) {
                            return false;
                        }
                        if (doOptionsCount != anotherState.doOptionsCount) {
                            return false;
                        }
                        if (doTraceCount != anotherState.doTraceCount) {
                            return false;
                        }
                        TestUtilities.allowTestingOfExitDueToRuntimeException(
                                0);
                        return true;
                    }
                }
            }
        }
    }

    //
    // hashCode()
    //
    @Override
    public synchronized int hashCode() {
        int result;
        // Hashes the same fields internalEquals compares, plus the superclass hash, so equal
        // states give equal hashes.
        result = ObjectUtilities.calculateStandardHashCode(
                super.hashCode(),
                status,
                servletInformation,
                requestLastModifiedTime,
                doGetCount,
                doHeadCount,
                doPostCount,
                doPutCount,
                doDeleteCount,
                doOptionsCount,
                doTraceCount);

        return result;
    }

    //
    // toString()
    //
    @Override
    public synchronized String toString() {
        String result = super.toString();
        return result;
    }

    //
    // initCalled()
    //
    public synchronized void initCalled() {
        // Only the counters are reset; servletInformation and requestLastModifiedTime keep their
        // values across a re-init. For example, after three doGetCalled calls and then initCalled,
        // getDoGetCount returns 0.
        doGetCount = 0;
        doHeadCount = 0;
        doPostCount = 0;
        doPutCount = 0;
        doDeleteCount = 0;
        doOptionsCount = 0;
        doTraceCount = 0;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doGetCalled()
    //
    public synchronized void doGetCalled() {
        // Setting NORMAL here also moves a NOT_YET_INITIALIZED or DESTROYED status back to NORMAL.
        // Two doGetCalled calls after initCalled leave doGetCount at 2 and the other counts
        // unchanged at 0.
        doGetCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doHeadCalled()
    //
    public synchronized void doHeadCalled() {
        doHeadCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doPostCalled()
    //
    public synchronized void doPostCalled() {
        doPostCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doPutCalled()
    //
    public synchronized void doPutCalled() {
        doPutCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doDeleteCalled()
    //
    public synchronized void doDeleteCalled() {
        doDeleteCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doOptionsCalled()
    //
    public synchronized void doOptionsCalled() {
        doOptionsCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // doTraceCalled()
    //
    public synchronized void doTraceCalled() {
        doTraceCount++;
        setStatus(ServletStatusEnum.NORMAL);

        return;
    }

    //
    // destroyCalled()
    //
    public synchronized void destroyCalled() {
        // The counts are left as they are, so they can still be read after the servlet is marked
        // destroyed.
        setStatus(ServletStatusEnum.DESTROYED);

        return;
    }

    //
    // setStatus(ServletStatusEnum)
    //
    public synchronized void setStatus(ServletStatusEnum newStatus) {
        // A null status is logged at FINE and thrown as NullArgumentException before any
        // assignment, so status keeps its previous value and is never null.
        if (newStatus == null) {
            NullArgumentException cause = new NullArgumentException(
                    "newStatus");
            LoggingUtilities.logThrow(cause, Level.FINE);
            throw cause;
        }
        status = newStatus;

        return;
    }

    //
    // getStatus()
    //
    public synchronized ServletStatusEnum getStatus() {
        // Like the other getters, this is synchronized so that a reader sees values written under
        // the lock by other threads.
        return status;
    }

    //
    // setServletInformation(String)
    //
    public synchronized void setServletInformation(
            String newServletInformation) {
        servletInformation = newServletInformation;

        return;
    }

    //
    // getServletInformation()
    //
    public synchronized String getServletInformation() {
        return servletInformation;
    }

    //
    // setRequestLastModifiedTime(long)
    //
    public synchronized void setRequestLastModifiedTime(long newTime) {
        requestLastModifiedTime = newTime;

        return;
    }

    //
    // getRequestLastModifiedTime()
    //
    public synchronized long getRequestLastModifiedTime() {
        return requestLastModifiedTime;
    }

    //
    // getDoGetCount()
    //
    public synchronized int getDoGetCount() {
        return doGetCount;
    }

    //
    // getDoHeadCount()
    //
    public synchronized int getDoHeadCount() {
        return doHeadCount;
    }

    //
    // getDoPostCount()
    //
    public synchronized int getDoPostCount() {
        return doPostCount;
    }

    //
    // getDoPutCount()
    //
    public synchronized int getDoPutCount() {
        return doPutCount;
    }

    //
    // getDoDeleteCount()
    //
    public synchronized int getDoDeleteCount() {
        return doDeleteCount;
    }

    //
    // getDoOptionsCount()
    //
    public synchronized int getDoOptionsCount() {
        return doOptionsCount;
    }

    //
    // getDoTraceCount()
    //
    public synchronized int getDoTraceCount() {
        return doTraceCount;
    }
}
