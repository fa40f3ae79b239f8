/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud), which is not served here: a small object
 * store over Android's own SQLite. Each model class gets a table named after it, made on first use
 * from its fields; a field "id" is the primary key. The conditions are an SQL where clause and its
 * "?" values, passed to SQLite as they are. Only what this project calls. See README, "Stand-ins".
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /**
     * This always inserts a new row, even when id is already set, whereas LitePal's save updates
     * the row of a model that has been saved before.
     */
    public boolean save() {
        long rowId = db(getClass()).insert(table(getClass()), null, values(this));
        if (rowId == -1) {
            return false;
        }
        try {
            for (Field field : fields(getClass())) {
                if (field.getName().equals("id")) {
                    field.setLong(this, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Updates the rows that match, or inserts this one when none does. */
    public boolean saveOrUpdate(String... conditions) {
        int updated = db(getClass()).update(table(getClass()), values(this), selection(conditions), args(conditions));
        return updated > 0 || save();
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        try (Cursor cursor = db(modelClass).query(table(modelClass), null, selection(conditions), args(conditions),
                null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), selection(conditions), args(conditions));
    }

    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(table(modelClass), "id=?", new String[]{String.valueOf(id)});
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return where().find(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(table(modelClass), null, selection(conditions), args(conditions),
                null, null, order, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields(modelClass)) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (cursor.isNull(column)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(model, cursor.getString(column));
                    } else if (type == int.class) {
                        field.setInt(model, cursor.getInt(column));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(column));
                    } else if (type == float.class) {
                        field.setFloat(model, cursor.getFloat(column));
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(column));
                    } else if (type == boolean.class) {
                        field.setBoolean(model, cursor.getInt(column) != 0);
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The database, with the model's table made when it is not there yet. */
    private static SQLiteDatabase db(Class<?> modelClass) {
        List<String> columns = new ArrayList<>();
        for (Field field : fields(modelClass)) {
            Class<?> type = field.getType();
            String column = field.getName().equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                    : type == String.class ? "TEXT"
                    : type == float.class || type == double.class ? "REAL" : "INTEGER";
            columns.add(field.getName() + " " + column);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(modelClass) + " (" + String.join(", ", columns) + ")");
        return db;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                String name = field.getName();
                if (name.equals("id")) {
                    continue;
                } else if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String selection(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
