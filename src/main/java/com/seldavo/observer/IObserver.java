/*
 * Registers observers under filters and notifies those that match a given filter.
 */
package com.seldavo.observer;

/**
 * Observer for self define
 */
public interface IObserver {
	void registerObserver(Observer ob, ObserverFilter filter);
	void unregisterObserver(Observer ob);
	void unregisterAllObserver();
	void notifyDataChanged(Object data, ObserverFilter filter);
}
