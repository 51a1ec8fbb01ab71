/*
 * Keeps a registry of entity descriptors keyed by class simple name and opens one SQLite database
 * through a nested SQLiteOpenHelper that builds its schema from that registry. Entities should be
 * registered before the database is opened, since table creation, upgrade statements and drops all
 * iterate the registered descriptors when the helper opens the database. An upgrade runs each
 * descriptor's upgrade statements, then the creation statements, then reports the old version to
 * the callback. A failed upgrade, or any downgrade, drops and recreates every registered table.
 */
package com.welnotix.android.sdk.lib.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnotix.android.sdk.lib.storage.db.EntityDescriptor;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteStorageImpl extends SqliteStorage {

    /**
     * Notified after a successful upgrade with the version the database had before it.
     */
    public interface Callback {
        void onVersionChanged(int oldVersion);
    }

    /**
     * Keyed by Class.getSimpleName(), so classes sharing a simple name in different packages
     * overwrite each other.
     */
    private Map<String, EntityDescriptor> descriptors = new HashMap<String, EntityDescriptor>();
    private Context context;
    private String databaseName;
    private int databaseVersion;
    private DBOpenHelper dbHelper;
    private Callback callback;

    public SqliteStorageImpl(Context context, String databaseName, Callback callback) {
        this.context = context;
        this.databaseName = databaseName;
        // Fixed schema version handed to the helper; each registered descriptor is checked against
        // it, and a stored version that differs from it triggers onUpgrade or onDowngrade on the
        // next open.
        this.databaseVersion = 16777217 + 1;
        this.callback = callback;
        // SQLiteOpenHelper opens the database lazily on the first getWritableDatabase call, so
        // construction does no database work.
        dbHelper = new DBOpenHelper(context);

    }

    /**
     * Adds a descriptor built from the class; any failure, including a descriptor that does not
     * support the current version, is thrown as a RuntimeException.
     */
    public final void registerEntity(Class<?> clazz) {
        if (!descriptors.containsValue(clazz)) {
            try {
                EntityDescriptor ds = new EntityDescriptor(clazz);
                if (ds.isSupportedBy(databaseVersion)) {
                    descriptors.put(clazz.getSimpleName(), ds);
                } else {
                    throw new RuntimeException("SqliteStroageImpl Field version must be less than current database version !!");
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Forces the open now, so onCreate, onUpgrade or onDowngrade run here rather than on first
     * use.
     */
    public final void open() {
        dbHelper.getWritableDatabase();
    }

    public final void close() {
        // Opens the database first if it is not yet open, then closes it.
        dbHelper.getWritableDatabase().close();
    }

    /**
     * The open database, for reading and writing the registered entities' tables.
     */
    public final SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * The descriptor of a registered entity class, or null.
     */
    public final EntityDescriptor getDescriptor(Class<?> clazz) {
        return descriptors.get(clazz.getSimpleName());
    }

    @Override
    public final void clearTable(Class<?> clazz) {
        // An unregistered class is silently ignored; otherwise every row is deleted while the
        // table itself remains.
        EntityDescriptor ds = descriptors.get(clazz.getSimpleName());
        if (ds != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(ds.getTableName(), null, null);
        }
    }

    private class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The try wraps the whole loop, so one failing statement stops it and is only
                // printed, leaving later descriptors' tables uncreated.
                for (Map.Entry<String, EntityDescriptor> entry : descriptors.entrySet()) {
                    db.execSQL(entry.getValue().getCreateTableSql());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Runs the creation statements on every open, not only when the database file is first
            // created.
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                int i;
                for (Map.Entry<String, EntityDescriptor> entry : descriptors.entrySet()) {
                    // Each descriptor supplies the statements that bring its table up from
                    // oldVersion.
                    List<String> upgradeSQLs = entry.getValue().getUpgradeSqls(oldVersion);
                    for (i = 0; i < upgradeSQLs.size(); i++) {
                        db.execSQL(upgradeSQLs.get(i));
                    }
                }
                onCreate(db);
                if (callback != null) {
                    callback.onVersionChanged(oldVersion);
                }
            } catch (Exception e) {
                // On any failure the callback is skipped and all registered tables are dropped and
                // rebuilt, discarding their data.
                LogUtils.error("SqliteStorageImpl", "Upgrade Database error! drop and reCreate!");
                dropAllTables(db);
                e.printStackTrace();
            }
        }

        private void dropAllTables(SQLiteDatabase db) {
            for (Map.Entry<String, EntityDescriptor> entry : descriptors.entrySet()) {
                StringBuilder dropTable = new StringBuilder();
                EntityDescriptor ds = entry.getValue();
                dropTable.append("DROP TABLE IF EXISTS ").append(ds.getTableName());
                db.execSQL(dropTable.toString());
            }
            // Rebuilds the now-empty schema from the registered descriptors.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A stored version higher than the current one is handled by discarding all registered
            // tables rather than migrating them.
            dropAllTables(db);
        }

    }

}
