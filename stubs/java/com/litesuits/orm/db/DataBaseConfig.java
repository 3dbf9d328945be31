/*
 * Stand-in for LiteOrm's DataBaseConfig (com.litesuits.orm, not served): the context, the
 * database file (name or absolute path) and the debug switch.
 */
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {

    public Context context;
    public boolean debugged = false;
    public String dbName = "liteorm.db";

    public DataBaseConfig(Context context) {
        this.context = context.getApplicationContext();
    }
}
