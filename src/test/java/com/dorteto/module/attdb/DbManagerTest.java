/*
 * Runs DbManager against databases under the app's files directory, each named by a string key
 * such as ATT_DB, after init returns 1. The first test takes users through insert, the three
 * queries, update and delete, and checks how ids are assigned. The second lowers the limit on
 * database count to 0 and checks that a key not yet opened gets -1 from insert and null from
 * queryAll.
 */
package com.dorteto.module.attdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorteto.module.attdb.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private static User user(String userId, String name) {
        User user = new User();
        user.setUserId(userId);
        user.setUserName(name);
        user.setImagePathLocal("/pic/" + userId + ".jpg");
        return user;
    }

    @Test
    public void insertQueryUpdateDeleteAndReset() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, DbManager.init(context, context.getFilesDir() + "/db", "ATT_DB"));

        // insert returns the id it assigned, so the two inserts give 1 and 2 and getNextID then
        // gives 3.
        assertEquals(1, DbManager.insert(user("u1", "alice"), "ATT_DB"));
        assertEquals(2, DbManager.insert(user("u2", "bob"), "ATT_DB"));
        assertEquals(3, DbManager.getNextID("ATT_DB"));

        User bob = DbManager.queryByUserId("u2", "ATT_DB").get(0);
        assertEquals(2, bob.getId());
        assertEquals("bob", bob.getUserName());
        assertEquals("/pic/u2.jpg", bob.getImagePathLocal());
        assertEquals("u1", DbManager.queryByName("alice", "ATT_DB").get(0).getUserId());

        bob.setServerSync(true);
        assertEquals(1, DbManager.updateUser(bob, "ATT_DB"));
        // queryById takes the id as a string.
        assertTrue(DbManager.queryById("2", "ATT_DB").get(0).isServerSync());

        assertEquals(1, DbManager.deleteByUser(bob, "ATT_DB"));
        assertEquals(1, DbManager.queryCount("ATT_DB"));
        assertEquals(0, DbManager.queryByName("bob", "ATT_DB").size());

        // deleteDb keeps the id sequence; resetDb restarts it.
        assertEquals(1, DbManager.deleteDb("ATT_DB"));
        // deleteDb removed every row, yet the next id is still 3.
        assertEquals(3, DbManager.insert(user("u3", "carol"), "ATT_DB"));
        DbManager.deleteDb("ATT_DB");
        DbManager.resetDb("ATT_DB");
        // deleteDb followed by resetDb brings the next id back to 1.
        assertEquals(1, DbManager.insert(user("u4", "dave"), "ATT_DB"));
    }

    @Test
    public void aPathPastTheCountLimitGivesTheNotInitialisedValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, DbManager.init(context, context.getFilesDir() + "/db", "ATT_DB"));
        DbManager.getLiteOrm("KEPT");
        DbManager.insert(user("k1", "kim"), "KEPT");
        // With the limit at 0, FULL, which has not been opened before, is refused.
        DbManager.setDbCount(0);
        try {
            assertEquals(-1, DbManager.insert(user("f1", "fay"), "FULL"));
            assertNull(DbManager.queryAll("FULL"));
        } finally {
            // Restored in finally so later tests get the limit of 2000 again.
            DbManager.setDbCount(2000);
        }
    }
}
