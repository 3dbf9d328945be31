/*
 * Stand-in for LiteOrm's EntityTable (com.litesuits.orm, not served): table name, columns, key.
 */
package com.litesuits.orm.db.model;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class EntityTable {
    public String name;
    public Field key;
    public ArrayList<Field> columns = new ArrayList<>();
}
