package com.dorteto.module.attdb;

import com.dorteto.module.attdb.bean.User;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;

/**
 * The tableName argument is passed to AttLiteOrm.getInstance, so it selects which database is used
 * rather than a table.
 */
public interface DbInterface {

    int deleteDb(String tableName);

    int deleteByUserBean(User bean, String tableName);

    int deleteByUserBean(List<User> bean, String tableName);

    long userInsert(User bean, String tableName);

    void resetDb(String tableName);

    int updateUser(User user, String tableName);

    long queryCount(String tableName);

    ArrayList<User> queryByUserId(String name, String tableName);

    public ArrayList<User> queryById(String name, String tableName);

    public ArrayList<User> queryByName(String userName, String tableName);

    public List<User> queryAll(String tableName);

    long getNextID(String tableName);

    LiteOrm getLiteOrm(String tableName);

}
