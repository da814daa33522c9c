/*
 * Routes notification messages to listeners by integer type through one process-wide instance.
 * register adds a listener to a per-type HashSet that is created on first use, and unregister
 * drops entries from that type's set by class. dispatch calls onNotification on each listener in
 * the type's set, in HashSet iteration order. All three methods share the listeners field as a
 * working reference to whichever set they last looked up.
 */
package com.quavivio.app.bus.gpns;

import android.util.Log;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NotificationDispatcher {
	
	private static final String logTag = NotificationDispatcher.class.getSimpleName();
	
	private static NotificationDispatcher instance = new NotificationDispatcher(); 
	/**
	 * Maps each type to its listener set; a type that was never registered has no entry, so
	 * lookups return null.
	 */
	private SparseArray<Set<NotificationListener>> listenersByType;
	private Set<NotificationListener> listeners;
	
	private NotificationDispatcher() {
		listenersByType = new SparseArray<Set<NotificationListener>>();
	}

	public static NotificationDispatcher getInstance() {
		return instance;
	}
	
	public void register(int type, NotificationListener listener) {
		Log.i(logTag, "register type=" + type + "\nclass=" + listener.getClass());
		
		if (listenersByType.get(type) == null) {
			listeners = new HashSet<NotificationListener>();
			listeners.add(listener);
			listenersByType.put(type, listeners);
		} else {
			listenersByType.get(type).add(listener);
		}
	}

	public void unregister(int type, NotificationListener listener) {
		Log.i(logTag, "unregister type=" + type + "\nclass=" + listener.getClass());
		
		listeners = listenersByType.get(type);
		if (listeners != null) {
			Iterator<NotificationListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				// removes every listener of the same class
				if (iterator.next().getClass().equals(listener.getClass())) {
					// The passed listener only supplies its class, so a same-class entry is
					// removed even if this exact instance was never registered.
					iterator.remove();
				}
			}
		}
	}
	
	public void dispatch(int type, NotificationMessage msg) {
		listeners = listenersByType.get(type);

		if (listeners != null) {
			for (NotificationListener l : listeners) {
				l.onNotification(msg);
			}
		}
	}
}
