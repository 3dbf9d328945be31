/*
 * Uses the attendance-record DAO as a queue of records on the shared test database. Three records
 * are added out of time order. A limited query must return the newest attend times first, and
 * deleting by a returned id removes exactly that record.
 */
package com.edu.attend.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.edu.attend.db.DbUtilsTest;
import com.edu.attend.domain.CheckInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInfoDaoTest {

    @Before
    public void setUp() throws Exception {
        DbUtilsTest.initDatabase();
    }

    @Test
    public void queueIsNewestFirstAndDeletesById() {
        CheckInfoDao dao = new CheckInfoDao();
        dao.add(checkInfo("2024-05-06 07:59:00", 36.6));
        dao.add(checkInfo("2024-05-06 08:01:00", null));
        dao.add(checkInfo("2024-05-05 17:00:00", 36.4));

        // With a limit of 2, the record with the oldest attend time is left out, and the newest
        // comes first.
        List<CheckInfo> queue = dao.query(2);
        assertEquals(2, queue.size());
        assertEquals("2024-05-06 08:01:00", queue.get(0).getAttendTime());
        // A null temperature must be stored and read back as null, not 0.
        assertNull(queue.get(0).getTemperature());
        assertEquals(Double.valueOf(36.6), queue.get(1).getTemperature());

        // The helper never sets an id, so the id used here is the one the database assigned on
        // add.
        dao.delete(queue.get(0).getId());
        assertEquals("2024-05-06 07:59:00", dao.query(10).get(0).getAttendTime());
        // Two of the three records remain, and the earlier morning record now leads.
        assertEquals(2, dao.query(10).size());
    }

    /**
     * The record added last has the oldest attend time, so a queue ordered by insertion would put
     * it first and fail the test.
     */
    private static CheckInfo checkInfo(String attendTime, Double temperature) {
        CheckInfo info = new CheckInfo();
        info.setPersonId(7L);
        info.setPersonName("张三");
        info.setOrganId(11L);
        info.setOrganName("一年级1班");
        info.setDeviceNo("A00000001");
        info.setDeviceName("校门");
        info.setIdentity(0);
        info.setAttendType(1);
        info.setInnerCode("1234567");
        info.setAttendTime(attendTime);
        info.setTemperature(temperature);
        info.setPushFlag(1);
        info.setSchoolId(1L);
        return info;
    }
}
