/*
 * User-table operations that DbManager forwards to after init, implemented by LiteOrmDbInterface;
 * every method takes the path that selects its database.
 */
package com.dorteto.module.attdb;

import com.dorteto.module.attdb.bean.User;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

/**
 * The path argument is passed to AttLiteOrm.getInstance, so it selects which database is used.
 */
public interface DbInterface {

    int deleteDb(String path);

    int deleteByUserBean(User bean, String path);

    int deleteByUserBean(List<User> bean, String path);

    long userInsert(User bean, String path);

    void resetDb(String path);

    int updateUser(User user, String path);

    long queryCount(String path);

    ArrayList<User> queryByUserId(String userId, String path);

    public ArrayList<User> queryById(String id, String path);

    public ArrayList<User> queryByName(String userName, String path);

    public List<User> queryAll(String path);

    /**
     * The LiteOrm implementation returns the highest stored id plus one, or 1 for an empty table.
     */
    long getNextID(String path);

    LiteOrm getLiteOrm(String path);

}
