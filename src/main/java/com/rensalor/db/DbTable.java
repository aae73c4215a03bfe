/*
 * Maps each table constant to the SQL name that every DatabaseManager call uses.
 */
package com.rensalor.db;

public enum DbTable {
	
	CITY("city"), WEATHER("weather");
	
	private String tableName;
	private DbTable(String tableName) {
		this.tableName = tableName;
	}
	public final String getTableName() {
		return tableName;
	}
}
