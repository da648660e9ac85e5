/*
 * Stand-in for afinal's FinalDb (the library isn't served): a small object store over Android's
 * SQLiteDatabase with the members the app calls. A class maps to a table of its name, each field
 * to a column, and the int field "id" to the row id.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {

    private final SQLiteDatabase db;

    private FinalDb(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.getApplicationContext(), dbName);
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private String table(Class<?> clazz) {
        // Tables take the class's simple name, whereas afinal's FinalDb names the table of a class
        // without a @Table annotation after the full class name, with dots replaced by
        // underscores.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(clazz)) {
            if (!f.getName().equals("id")) {
                boolean number = f.getType() == int.class || f.getType() == long.class;
                sql.append(", ").append(f.getName()).append(number ? " INTEGER" : " TEXT");
            }
        }
        db.execSQL(sql.append(")").toString());
        return clazz.getSimpleName();
    }

    public void save(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                Object value = f.get(entity);
                if (!f.getName().equals("id") && value != null) {
                    values.put(f.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insert(table(entity.getClass()), null, values);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + table(clazz));
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + strWhere);
    }

    private <T> List<T> query(Class<T> clazz, String sql) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field f : columns(clazz)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    if (f.getType() == int.class) {
                        f.setInt(entity, cursor.getInt(i));
                    } else if (f.getType() == long.class) {
                        f.setLong(entity, cursor.getLong(i));
                    } else {
                        f.set(entity, cursor.getString(i));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
