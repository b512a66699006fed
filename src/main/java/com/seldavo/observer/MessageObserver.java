/*
 * One list of (observer, filter) entries, guarded by its own lock, backs every operation.
 * registerObserver skips an exact duplicate pair. unregisterObserver drops every entry of an
 * observer. notifyDataChanged copies the matching observers under the lock and calls them after
 * releasing it.
 */
package com.seldavo.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide observer registry: modules register for a message id, and notifyDataChanged hands
 * the data to every observer registered under an equal filter, synchronously on the caller's
 * thread. Registration and notification may come from any thread.
 */
public class MessageObserver implements IObserver {

	private static MessageObserver sInstance = new MessageObserver();

	private static class Entry {
		Observer ob;
		ObserverFilter filter;

		Entry(Observer ob, ObserverFilter filter) {
			this.ob = ob;
			this.filter = filter;
		}
	}

	// ObserverFilter has no hashCode, so the entries are kept in a list and matched by equals.
	private final List<Entry> mEntries = new ArrayList<Entry>();

	private MessageObserver() {
	}

	public static MessageObserver getInstance() {
		return sInstance;
	}

	@Override
	public void registerObserver(Observer ob, ObserverFilter filter) {
		if (ob == null || filter == null) {
			return;
		}
		synchronized (mEntries) {
			for (Entry e : mEntries) {
				// The observer is compared by identity and the filter by equals, so one observer
				// under several ids gets one entry each, as NetCenter's does for its four ids.
				if (e.ob == ob && e.filter.equals(filter)) {
					return;
				}
			}
			mEntries.add(new Entry(ob, filter));
		}
	}

	@Override
	public void unregisterObserver(Observer ob) {
		synchronized (mEntries) {
			// Walks backward so that removing at i doesn't shift an unvisited entry into i.
			for (int i = mEntries.size() - 1; i >= 0; i--) {
				if (mEntries.get(i).ob == ob) {
					mEntries.remove(i);
				}
			}
		}
	}

	@Override
	public void unregisterAllObserver() {
		synchronized (mEntries) {
			mEntries.clear();
		}
	}

	@Override
	public void notifyDataChanged(Object data, ObserverFilter filter) {
		// An observer registered under two equal filters... never happens, as registerObserver
		// skips duplicates, so each is called at most once per notification.
		List<Observer> targets = new ArrayList<Observer>();
		synchronized (mEntries) {
			for (Entry e : mEntries) {
				if (e.filter.equals(filter)) {
					targets.add(e.ob);
				}
			}
		}
		// Called outside the lock, so an observer may register or unregister while it is notified.
		for (Observer ob : targets) {
			ob.notifyChanged(data);
		}
	}
}
