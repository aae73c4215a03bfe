/*
 * Holds observers, each tied to the table it registered with, and forwards a change only to those
 * tied to the change's source table.
 */
package com.rensalor.db.observer;

import com.rensalor.db.DbTable;

import java.util.ArrayList;

public class ChangeDispatcher {

	protected ArrayList observers = new ArrayList();

	public final void unregister(Observer cr) {
		synchronized (observers) {
			observers.remove(cr);
		}
	}

	public final void register(DbTable from, Observer cr) {
		synchronized (observers) {
			// A duplicate registration is ignored and keeps the first table.
			if (!observers.contains(cr)) {
				observers.add(cr);
				cr.setSource(from);
			}
		}
	}

	public final void dispatch(DbTable from, Object msg, boolean selfChange) {
		synchronized (observers) {
			for (Observer observer : (ArrayList<Observer>) observers) {
				if (from == observer.isFrom()) {
					observer.dispatchChange(msg, selfChange);
				}
			}
		}
	}
}
