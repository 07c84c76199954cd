/*
 * Keeps method-invocation and method-exit listeners in one inherited store and sends each event
 * only to listeners of the matching type. Each notify call first takes a new filtered copy under
 * this object's lock and then calls the listeners without holding it. Listeners added or removed
 * during a notification therefore do not change the current pass.
 */
package com.solvadex.obmimic.core;

import com.solvadex.obcommon.core.LoggingUtilities;
import com.solvadex.obcommon.core.NullArgumentException;
import com.solvadex.obcommon.lang.MethodExitListener;
import com.solvadex.obcommon.lang.MethodExitedEvent;
import com.solvadex.obcommon.lang.MethodInvocationListener;
import com.solvadex.obcommon.lang.MethodInvokedEvent;
import com.solvadex.obcommon.util.AbstractListeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.logging.Level;

public class MimicListeners extends AbstractListeners<EventListener> {
	
	public void add(MethodInvocationListener listener) {
		super.add(listener);
	}
	
	public void add(MethodExitListener listener) {
		super.add(listener);
	}
	
	public synchronized List<MethodInvocationListener> getMethodInvocationListeners() {
		final List<MethodInvocationListener> list = new ArrayList<MethodInvocationListener>();
		
		// A listener that implements both interfaces appears in both filtered lists and receives
		// both kinds of event.
		for (EventListener listener : super.internalGetListeners()) {
			if (listener instanceof MethodInvocationListener) {
				list.add((MethodInvocationListener)listener);
			}
		}
		
		// The list is built fresh on every call, so later changes to the store never show through
		// this view.
		return Collections.unmodifiableList(list);
	}
	
	public synchronized List<MethodExitListener> getMethodExitListeners() {
		final List<MethodExitListener> list = new ArrayList<MethodExitListener>();
		
		for (EventListener listener : super.internalGetListeners()) {
			if (listener instanceof MethodExitListener) {
				list.add((MethodExitListener)listener);
			}
		}
		
		return Collections.unmodifiableList(list);
	}
	
	public void notifyMethodInvoked(MethodInvokedEvent event) {
		if (event == null) {
			final NullArgumentException e = new NullArgumentException("event");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		// An exception from a listener propagates at once, and the remaining listeners are not
		// called.
		for (MethodInvocationListener listener : getMethodInvocationListeners()) {
			listener.methodInvoked(event);
		}
	}
	
	public void notifyMethodExited(MethodExitedEvent event) {
		if (event == null) {
			final NullArgumentException e = new NullArgumentException("event");
			LoggingUtilities.logThrow(e, Level.FINE);
			throw e;
		}
		
		for (MethodExitListener listener : getMethodExitListeners()) {
			listener.methodExited(event);
		}
	}
}
