/*
 * Stand-in for LiteOrm's TableManager (com.litesuits.orm, not served): an entity class's table,
 * read from its fields by reflection.
 */
package com.litesuits.orm.db;

import com.litesuits.orm.db.model.EntityTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class TableManager {

    private static final Map<Class<?>, EntityTable> tables = new HashMap<>();

    /**
     * The table is named after the class; its columns are the non-static, non-transient fields.
     * needPK is accepted as LiteOrm has it; a key is always looked for.
     */
    public static synchronized EntityTable getTable(Class<?> claxx, boolean needPK) {
        EntityTable table = tables.get(claxx);
        if (table == null) {
            table = new EntityTable();
            table.name = claxx.getSimpleName();
            for (Field field : claxx.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                table.columns.add(field);
                // LiteOrm picks the key by @PrimaryKey and throws when needPK finds none; here a
                // class without an id field keeps a null key.
                if (field.getName().equals("id")) table.key = field;
            }
            tables.put(claxx, table);
        }
        return table;
    }
}
