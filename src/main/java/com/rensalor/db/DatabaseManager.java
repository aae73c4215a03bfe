/*
 * Singleton over one writable SQLiteDatabase that also sends change notifications through
 * ChangeDispatcher after inserts and forced updates. init must run before any query or write,
 * because db is null until then. close clears both helper and db, so a later init opens the file
 * again.
 */
package com.rensalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rensalor.db.observer.ChangeDispatcher;

public class DatabaseManager extends ChangeDispatcher {
	private static DatabaseManager instance = new DatabaseManager();
	private static String TAG = DatabaseManager.class.getSimpleName();

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	private DatabaseManager() {
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	// flag bit 1: notify per inserted row, bit 2: passed on to each notification
	public final int bulkInsert(DbTable table, ContentValues[] datas, int flag) {
		Log.i(TAG, "bulkInsert=>" + table.getTableName());
		int count = 0;
		for (ContentValues cv : datas) {
			long id = db.insert(table.getTableName(), null, cv);
			// A failed insert returns -1 and is neither counted nor notified. With flag 3, each
			// row sends a notification with true; with flag 1, each row sends one with false.
			if (id > 0 && (flag & 1) != 0) {
				dispatch(table, table, (flag & 2) != 0);
			}
			if (id > 0) {
				count++;
			}
		}
		// Whenever at least one row went in, one last notification with true is sent whatever the
		// flag. Flag 0 gives only this one.
		if (count > 0) {
			dispatch(table, table, true);
		}
		return count;
	}

    public final Cursor query(DbTable table, String where, String[] args) {
    	return db.query(table.getTableName(), null, where, args,null, null, null);
    }

	/**
	 * Opens only once: while helper is set, a second call does nothing.
	 */
	public final void init(Context c) {
		if (helper == null) {
			helper = new DatabaseHelper(c);
			db = helper.getWritableDatabase();
		}
	}

	public final void clearTable(DbTable table) {
		Log.i(TAG, "delete=>" + table.getTableName());
		db.delete(table.getTableName(), null, null);
	}

	public final boolean update(DbTable table, ContentValues cv, String where, String[] args) {
		return updateWithNotify(table, cv, where, args, false);
	}

	/**
	 * Notifies only when at least one row changed and forceNotify is set, so plain update never
	 * notifies.
	 */
	public final boolean updateWithNotify(DbTable table, ContentValues cv, String where, String[] args, boolean forceNotify) {
		boolean success = db.update(table.getTableName(), cv, where, args) > 0;
		if(success && forceNotify){
			dispatch(table, table, true);
		}
 		return success;
	}

	/**
	 * Runs the create statements on the open connection, which adds any table a replaced file
	 * lacks.
	 */
	public final void createTables(){
		helper.onCreate(db);
	}

	public final void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
