/*
 * Listener bound to one table by setSource; the dispatcher checks isFrom before calling
 * dispatchChange.
 */
package com.rensalor.db.observer;

import com.rensalor.db.DbTable;

public interface Observer {

	public DbTable isFrom();

	public void setSource(DbTable from);

	public void onChange(Object msg, boolean selfChange);

	public void dispatchChange(Object msg, boolean selfChange);
}
