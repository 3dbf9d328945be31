/*
 * Stand-in for LiteOrm's QueryBuilder (com.litesuits.orm, not served): a SELECT on an entity's
 * table with where-clause and bound arguments, columns, descending order and limit.
 */
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    private final Class<T> claxx;
    private String[] columns;
    private String where;
    private String[] args;
    private String orderBy;
    private String limit;

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    /**
     * whereArgs are bound to the '?' in where.
     */
    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        this.where = where;
        if (whereArgs != null) {
            args = new String[whereArgs.length];
            for (int i = 0; i < whereArgs.length; i++) {
                args[i] = String.valueOf(whereArgs[i]);
            }
        }
        return this;
    }

    public QueryBuilder<T> columns(String[] columns) {
        this.columns = columns;
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
        return this;
    }

    public QueryBuilder<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    public String[] getArgs() {
        return args;
    }

    public String createSql(String table) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns == null ? "*" : String.join(", ", columns)).append(" FROM ").append(table);
        if (where != null) sql.append(" WHERE ").append(where);
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }
}
