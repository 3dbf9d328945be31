/*
 * Repeats the queue checks for local photos. Photos are added with check times 1000, 3000 and
 * 2000. query must return the largest check time first and keep the pic URL and OBS URI as
 * written.
 */
package com.edu.attend.db.dao;

import static org.junit.Assert.assertEquals;

import com.edu.attend.db.DbUtilsTest;
import com.edu.attend.domain.LocalPhotoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotoInfoDaoTest {

    @Before
    public void setUp() throws Exception {
        DbUtilsTest.initDatabase();
    }

    @Test
    public void queueIsNewestFirstAndDeletesById() {
        LocalPhotoInfoDao dao = new LocalPhotoInfoDao();
        dao.add(photo(1000L, "a"));
        dao.add(photo(3000L, "c"));
        dao.add(photo(2000L, "b"));

        // A limit of 2 gives c (3000) then b (2000); a, added first, is left out.
        List<LocalPhotoInfo> queue = dao.query(2);
        assertEquals(2, queue.size());
        assertEquals("/photos/c.jpg", queue.get(0).getPicUrl());
        assertEquals("attend_photo/b.jpg", queue.get(1).getObsUri());

        // Deleting c by its database id leaves b and a, so b with 2000 leads the rest.
        dao.delete(queue.get(0).getId());
        List<LocalPhotoInfo> rest = dao.query(10);
        assertEquals(2, rest.size());
        assertEquals(Long.valueOf(2000L), rest.get(0).getCheckTime());
    }

    /**
     * Both paths come from one name; for example, "b" gives "/photos/b.jpg" and
     * "attend_photo/b.jpg".
     */
    private static LocalPhotoInfo photo(long checkTime, String name) {
        LocalPhotoInfo info = new LocalPhotoInfo();
        info.setCheckTime(checkTime);
        info.setPicUrl("/photos/" + name + ".jpg");
        info.setObsUri("attend_photo/" + name + ".jpg");
        return info;
    }
}
