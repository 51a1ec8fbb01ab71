/*
 * Abstract storage base declaring one operation: emptying an entity class's table.
 */
package com.welnotix.android.sdk.lib.storage;

public abstract class SqliteStorage {
	public abstract void clearTable(Class<?> clazz);	
}
