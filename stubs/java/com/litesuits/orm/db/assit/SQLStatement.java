/*
 * Stand-in for LiteOrm's SQLStatement (com.litesuits.orm, not served): one SQL text that
 * LiteOrm.execute runs.
 */
package com.litesuits.orm.db.assit;

public class SQLStatement {
    public String sql;
}
