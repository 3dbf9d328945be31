/*
 * Maps each DbInterface call onto a single LiteOrm operation on the User table of the database
 * chosen by path. Only resetDb and getNextID build their own SQL or query.
 */
package com.dorteto.module.attdb;

import com.dorteto.module.attdb.bean.User;
import com.dorteto.module.attdb.common.AttLiteOrm;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLStatement;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.litesuits.orm.db.model.EntityTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is cached here. Every call resolves its ORM through AttLiteOrm.getInstance(path); when
 * that is null (a new path past DbConstants.COUNT) it returns DbManager's not-initialised value.
 */
public class LiteOrmDbInterface implements DbInterface {

    @Override
    public long userInsert(User bean, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        // Abort makes a constraint conflict, such as a duplicate unique value, fail this insert
        // rather than replace the existing row.
        return liteOrm == null ? -1 : liteOrm.insert(bean, ConflictAlgorithm.Abort);
    }

    @Override
    public void resetDb(String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        if (liteOrm == null) return;
        // Looked up only for its table name, which is the key sqlite_sequence uses for the User
        // table.
        EntityTable table = TableManager.getTable(User.class,false);
        SQLStatement statement = new SQLStatement();
        // Dropping this row resets the AUTOINCREMENT counter, so SQLite numbers the next insert
        // from the largest remaining id plus one; after deleteDb that is 1.
        statement.sql = "DELETE FROM sqlite_sequence WHERE name = " + "'" + table.name + "'";
        liteOrm.execute(liteOrm.getWritableDatabase(), statement);
    }

    @Override
    public int deleteDb(String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        // Clears rows only; the table and its sqlite_sequence entry remain, so ids keep counting
        // up until resetDb runs.
        return liteOrm == null ? 0 : liteOrm.deleteAll(User.class);
    }

    @Override
    public int deleteByUserBean(User bean, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? 0 : liteOrm.delete(bean);
    }

    @Override
    public int deleteByUserBean(List<User> bean, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? 0 : liteOrm.delete(bean);
    }

    @Override
    public int updateUser(User user, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? -1 : liteOrm.update(user);
    }

    @Override
    public long queryCount(String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? 0 : liteOrm.queryCount(User.class);
    }

    @Override
    public ArrayList<User> queryByUserId(String userId, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        // userId is bound as a ? argument rather than spliced into the SQL.
        return liteOrm == null ? null : liteOrm.query(new QueryBuilder(User.class).where("userId=?", new String[]{userId}));
    }

    @Override
    public ArrayList<User> queryById(String id, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? null : liteOrm.query(new QueryBuilder(User.class).where("id=?", new String[]{id}));
    }

    @Override
    public ArrayList<User> queryByName(String userName, String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? null : liteOrm.query(new QueryBuilder(User.class).where("userName=?", new String[]{userName}));
    }

    @Override
    public List<User> queryAll(String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        return liteOrm == null ? null : liteOrm.query(User.class);
    }

    @Override
    public long getNextID(String path) {
        LiteOrm liteOrm = AttLiteOrm.getInstance(path);
        if (liteOrm == null) return 0;
        // Reads just the id column of the top row in descending id order: with ids 3, 5 and 7
        // stored, the result is 8.
        QueryBuilder queryBuilder = new QueryBuilder(User.class).columns(new String[]{"id"})
                .appendOrderDescBy("id").limit("1");
        ArrayList<User> userArrayList = liteOrm.query(queryBuilder);
        // It uses stored rows, not sqlite_sequence, so after the highest row is deleted the value
        // can be lower than the id SQLite assigns next.
        if (userArrayList == null || userArrayList.size() == 0) {
            return 1;
        } else {
            return userArrayList.get(0).getId() + 1;
        }
    }

    @Override
    public LiteOrm getLiteOrm(String path) {
        // May return null; directory creation for path is done by DbManager.getLiteOrm, not here.
        return AttLiteOrm.getInstance(path);
    }

}
