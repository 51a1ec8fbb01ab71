package com.welnotix.android.sdk.lib.storage.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * How an entity class is kept in SQLite: one table named after the class, one column per
 * instance field of a storable type (whole numbers, decimals, booleans as 0/1, text), declared in
 * the class or its superclasses. A field belongs to the entity since version 1 unless it carries
 * {@link Since}; the table of an older database gets the newer fields added on upgrade.
 */
public final class EntityDescriptor {

    /**
     * The database version a field was added in.
     */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    @java.lang.annotation.Target(java.lang.annotation.ElementType.FIELD)
    public @interface Since {
        int value();
    }

    private final Class<?> entityClass;
    private final String tableName;
    private final List<Field> fields = new ArrayList<Field>();

    public EntityDescriptor(Class<?> entityClass) {
        this.entityClass = entityClass;
        this.tableName = entityClass.getSimpleName();
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || hasColumn(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    private boolean hasColumn(String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == int.class || type == short.class || type == byte.class
                || type == boolean.class || type == Long.class || type == Integer.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static int versionOf(Field field) {
        Since since = field.getAnnotation(Since.class);
        return since != null ? since.value() : 1;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The column names, in field order.
     */
    public List<String> getColumns() {
        List<String> columns = new ArrayList<String>();
        for (Field field : fields) {
            columns.add(field.getName());
        }
        return columns;
    }

    /**
     * True when no field is newer than databaseVersion.
     */
    public boolean isSupportedBy(int databaseVersion) {
        for (Field field : fields) {
            if (versionOf(field) > databaseVersion) {
                return false;
            }
        }
        return true;
    }

    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /**
     * ALTER TABLE statements adding the fields newer than oldVersion.
     */
    public List<String> getUpgradeSqls(int oldVersion) {
        List<String> sqls = new ArrayList<String>();
        for (Field field : fields) {
            if (versionOf(field) > oldVersion) {
                sqls.add("ALTER TABLE " + tableName + " ADD COLUMN " + field.getName() + " " + sqlType(field.getType()));
            }
        }
        return sqls;
    }

    /**
     * The entity's field values by column.
     */
    public ContentValues toContentValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(entity);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A new entity filled from the cursor's current row; columns the cursor lacks keep the
     * entity's defaults.
     */
    public Object fromCursor(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<?> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + entityClass.getName(), e);
        }
    }
}
