/*
 * Stand-in for LiteOrm (com.litesuits.orm, not served by any registry): only the members that
 * com.dorteto.module.attdb calls, over android.database.sqlite. An entity's columns are its
 * instance fields (String, long, int, boolean); a field named "id" is the auto-increment key.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLStatement;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.litesuits.orm.db.model.EntityTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final DataBaseConfig config;
    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        this.config = config;
        this.db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public SQLiteDatabase getWritableDatabase() {
        return db;
    }

    public void close() {
        db.close();
    }

    /**
     * False when the statement fails (it is logged).
     */
    public boolean execute(SQLiteDatabase database, SQLStatement statement) {
        log(statement.sql);
        try {
            database.execSQL(statement.sql);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "execute " + statement.sql, e);
            return false;
        }
    }

    /**
     * The new row id, or -1 when the conflict algorithm rejects the row. A key of 0 lets SQLite
     * choose the id.
     */
    public long insert(Object entity, ConflictAlgorithm algorithm) {
        EntityTable table = table(entity.getClass());
        ContentValues values = values(table, entity);
        if (values.getAsLong(table.key.getName()) == 0) {
            values.remove(table.key.getName());
        }
        // LiteOrm writes the new id back into the entity's key field; here the field stays 0 and
        // only the return value carries the id.
        return db.insertWithOnConflict(table.name, null, values, algorithm.value);
    }

    public int update(Object entity) {
        EntityTable table = table(entity.getClass());
        return db.update(table.name, values(table, entity), table.key.getName() + "=?", keyArgs(table, entity));
    }

    public int delete(Object entity) {
        EntityTable table = table(entity.getClass());
        return db.delete(table.name, table.key.getName() + "=?", keyArgs(table, entity));
    }

    public int delete(Collection<?> entities) {
        int count = 0;
        for (Object entity : entities) {
            count += delete(entity);
        }
        return count;
    }

    public int deleteAll(Class<?> claxx) {
        return db.delete(table(claxx).name, "1", null);
    }

    public long queryCount(Class<?> claxx) {
        return DatabaseUtils.queryNumEntries(db, table(claxx).name);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        EntityTable table = table(builder.getQueryClass());
        String sql = builder.createSql(table.name);
        log(sql);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, builder.getArgs())) {
            while (cursor.moveToNext()) {
                T entity = builder.getQueryClass().getDeclaredConstructor().newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) continue;
                    // Every field that is not long, int or boolean is set from the column's
                    // string; LiteOrm also maps float, double, Date and Serializable fields.
                    Class<?> type = field.getType();
                    if (type == long.class) field.setLong(entity, cursor.getLong(index));
                    else if (type == int.class) field.setInt(entity, cursor.getInt(index));
                    else if (type == boolean.class) field.setBoolean(entity, cursor.getInt(index) != 0);
                    else field.set(entity, cursor.getString(index));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * The entity's table, created on first use.
     */
    private EntityTable table(Class<?> claxx) {
        EntityTable table = TableManager.getTable(claxx, true);
        if (createdTables.add(table.name)) {
            // Only CREATE TABLE IF NOT EXISTS is run, so a field added to an entity later never
            // becomes a column of an existing table, unlike LiteOrm, which adds new columns.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
            for (Field field : table.columns) {
                if (field != table.columns.get(0)) sql.append(", ");
                sql.append(field.getName());
                if (field == table.key) sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                else if (field.getType() == String.class) sql.append(" TEXT");
                else sql.append(" INTEGER");
            }
            log(sql.append(")").toString());
            db.execSQL(sql.toString());
        }
        return table;
    }

    private static ContentValues values(EntityTable table, Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : table.columns) {
                Object value = field.get(entity);
                if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(field.getName(), ((Number) value).longValue());
                else values.put(field.getName(), (String) value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static String[] keyArgs(EntityTable table, Object entity) {
        try {
            return new String[]{String.valueOf(table.key.get(entity))};
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void log(String sql) {
        if (config.debugged) Log.d(TAG, sql);
    }
}
