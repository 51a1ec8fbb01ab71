/*
 * Holds one process-wide SQLite storage: initStorage builds it, registers the entity classes and
 * opens it, getStorage hands it out, and releaseStorage closes it. getStorage returns null until
 * initStorage has run.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;

import com.welnotix.android.sdk.lib.storage.SqliteStorage;
import com.welnotix.android.sdk.lib.storage.SqliteStorageImpl;

public class StorageUtils
{
    private static SqliteStorageImpl storage;

    @SuppressWarnings("rawtypes")
    public static void initStorage(Context context, Class[] entities, String databaseFile, SqliteStorageImpl.Callback callback)
    {
        storage = new SqliteStorageImpl(context, databaseFile, callback);
        // Every class in entities is registered before the database opens.
        for(int i = 0; i < entities.length; i++)
        {
            Class entity = entities[i];
            storage.registerEntity(entity);
        }
        storage.open();
    }

    public static SqliteStorage getStorage()
    {
        return storage;
    }

    public static void releaseStorage()
    {
        // Does nothing if initStorage has not run.
        if(storage != null)
        {
            storage.close();
        }
    }
}
